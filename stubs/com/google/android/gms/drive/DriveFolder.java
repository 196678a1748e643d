// Stand-in for the Drive Android API's DriveFolder.
package com.google.android.gms.drive;

public class DriveFolder extends DriveResource {
    public static final String MIME_TYPE = "application/vnd.google-apps.folder";

    DriveFolder(DriveId id) {
        super(id);
    }
}
