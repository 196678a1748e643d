// Stand-in for the Drive Android API's MetadataChangeSet: title, MIME type and starred of a new item.
package com.google.android.gms.drive;

public class MetadataChangeSet {
    String title;
    String mimeType;
    boolean starred;

    public static class Builder {
        private final MetadataChangeSet set = new MetadataChangeSet();

        public Builder setTitle(String title) {
            set.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            set.mimeType = mimeType;
            return this;
        }

        public Builder setStarred(boolean starred) {
            set.starred = starred;
            return this;
        }

        public MetadataChangeSet build() {
            return set;
        }
    }
}
