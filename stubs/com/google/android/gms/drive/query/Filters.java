// Stand-in for the Drive Android API's Filters: equality and conjunction of metadata tests.
package com.google.android.gms.drive.query;

public class Filters {
    public static Filter eq(final SearchableField field, final Object value) {
        return m -> value.equals(field.valueOf(m));
    }

    public static Filter and(final Filter... filters) {
        return m -> {
            for (Filter f : filters) {
                if (!f.matches(m)) return false;
            }
            return true;
        };
    }
}
