package app.recorder;

/**
 * Calling either method always ends in an exception, never a normal return.
 */
public class RecordingCallback {
    // both callbacks throw a NullPointerException
    public void onStart() {
        throw null;
    }
    public void onStop() {
        throw null;
    }
}
