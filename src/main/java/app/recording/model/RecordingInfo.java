/*
 * Plain holder for one recording's name, path, size, duration, last-modified time and optional
 * Drive Metadata. The fragment's storage scan fills it through setters; sorting, the player launch
 * and the info dialog read it through getters. Nothing is checked on set, so each value is
 * whatever the caller passed.
 */
package app.recording.model;

import com.google.android.gms.drive.Metadata;

import app.recording.callback.RecordingBase;

import java.io.Serializable;

/**
 * Recording info object represents a audio recording info in device storage.
 */
public class RecordingInfo extends RecordingBase implements Serializable {

    private String name;
    private String path;
    /**
     * Byte length, taken from File.length in the scan.
     */
    private long size;
    /**
     * Milliseconds, as returned by MediaPlayer.getDuration in the scan.
     */
    private int duration;
    /**
     * Epoch milliseconds from File.lastModified; it is RecordingSorter's sort key.
     */
    private long lastModified;
    private Metadata metadata;

    public int getDuration() {
        return duration;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getSize() {
        return size;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
