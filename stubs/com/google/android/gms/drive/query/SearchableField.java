// Stand-in for the Drive Android API's SearchableField: the metadata fields a query can test.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public abstract class SearchableField {
    public static final SearchableField MIME_TYPE = new SearchableField() {
        @Override
        Object valueOf(Metadata m) {
            return m.getMimeType();
        }
    };
    public static final SearchableField TRASHED = new SearchableField() {
        @Override
        Object valueOf(Metadata m) {
            return m.isTrashed();
        }
    };

    abstract Object valueOf(Metadata m);
}
