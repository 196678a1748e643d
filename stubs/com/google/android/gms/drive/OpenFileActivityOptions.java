// Stand-in for the Drive Android API's OpenFileActivityOptions: the folder the file picker opens in.
package com.google.android.gms.drive;

public class OpenFileActivityOptions {
    public static final String EXTRA_RESPONSE_DRIVE_ID = "response_drive_id";
    DriveId startFolder;

    public static class Builder {
        private final OpenFileActivityOptions options = new OpenFileActivityOptions();

        public Builder setActivityStartFolder(DriveId folder) {
            options.startFolder = folder;
            return this;
        }

        public OpenFileActivityOptions build() {
            return options;
        }
    }
}
