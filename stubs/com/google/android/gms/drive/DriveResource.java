// Stand-in for the Drive Android API's DriveResource: a file or folder by its DriveId.
package com.google.android.gms.drive;

public class DriveResource {
    final DriveId id;

    DriveResource(DriveId id) {
        this.id = id;
    }

    public DriveId getDriveId() {
        return id;
    }
}
