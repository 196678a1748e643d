package com.app.autocallrecorder.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.android.gms.drive.Metadata;

import app.recording.callback.RecordingBase;

import java.io.File;

/**
 * One call recording in the recordings folder. Number, direction, time, favourite and note come
 * from the file name (see AppUtils); the contact name and photo are filled in later.
 */
public class CallRecord extends RecordingBase {
    public File file;
    public String number;
    public String normalizedNumber;
    public String name;
    public String note;
    public String subtitle;
    /** Formatted date of the call. */
    public String date;
    /** Formatted length, mm:ss. */
    public String duration;
    /** Start of the call in epoch milliseconds. */
    public long time;
    public boolean incoming;
    public boolean favorite;
    /** Set once number, direction, date, note and contact name are read. */
    public boolean detailsLoaded;
    /** Set once ImageLoader has filled the row's name and photo. */
    public boolean loaded;
    public boolean markedForDelete;
    public transient Bitmap photo;
    public transient Drawable avatarDrawable;
    public transient Metadata metadata;
}
