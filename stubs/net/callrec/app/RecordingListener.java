// Stand-in for the call-recording library's listener: onRecordingStarted(), onMaxAudioLimit() time limit reached,
// onRecordingError().
package net.callrec.app;

public interface RecordingListener {
    void onRecordingStarted();

    void onMaxAudioLimit();

    void onRecordingError();
}
