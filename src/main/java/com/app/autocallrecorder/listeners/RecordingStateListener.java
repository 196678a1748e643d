package com.app.autocallrecorder.listeners;

/**
 * Receives recording lifecycle events; onStateChanged carries a raw int state.
 */
public interface RecordingStateListener {

    void onStateChanged(int state);

    void onRecordingReady();

    void onRecordingPaused();

    void onRecordingResumed();

    void onRecordingFinished();

    void onRecordingFailed();
}
