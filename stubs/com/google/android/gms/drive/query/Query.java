// Stand-in for the Drive Android API's Query: the filters a child item must pass.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.List;

public class Query {
    private final List<Filter> filters = new ArrayList<>();

    public boolean matches(Metadata metadata) {
        for (Filter f : filters) {
            if (!f.matches(metadata)) return false;
        }
        return true;
    }

    public static class Builder {
        private final Query query = new Query();

        public Builder addFilter(Filter filter) {
            query.filters.add(filter);
            return this;
        }

        public Query build() {
            return query;
        }
    }
}
