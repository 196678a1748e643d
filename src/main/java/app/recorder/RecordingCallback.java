package app.recorder;

/**
 * Hooks told when a recording finishes (onStart) and when the capture stops (onStop); nothing more
 * to do by default.
 */
public class RecordingCallback {
    public void onStart() {
    }
    public void onStop() {
    }
}
