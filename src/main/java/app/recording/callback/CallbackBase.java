package app.recording.callback;

/**
 * Common supertype of the recording load callbacks.
 */
public interface CallbackBase {
}
