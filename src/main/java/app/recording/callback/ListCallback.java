/*
 * Hands a listener the finished list of RecordingInfo recordings.
 */
package app.recording.callback;

import app.recording.model.RecordingInfo;

import java.util.List;

public interface ListCallback extends CallbackBase {
    public abstract void onRecordingsReady(List<RecordingInfo> itemsList);
}
