// Stand-in for the Drive Android API's Metadata: title, MIME type, starred and trashed of one item.
package com.google.android.gms.drive;

public class Metadata {
    final DriveId id;
    final String title;
    final String mimeType;
    final boolean starred;
    final boolean trashed;

    Metadata(DriveId id, String title, String mimeType, boolean starred, boolean trashed) {
        this.id = id;
        this.title = title;
        this.mimeType = mimeType;
        this.starred = starred;
        this.trashed = trashed;
    }

    public String getTitle() {
        return title;
    }

    public String getMimeType() {
        return mimeType;
    }

    public boolean isFolder() {
        return DriveFolder.MIME_TYPE.equals(mimeType);
    }

    public boolean isTrashed() {
        return trashed;
    }

    public DriveId getDriveId() {
        return id;
    }
}
