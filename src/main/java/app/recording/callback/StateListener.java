/*
 * Reports a recorder state code together with a flag for encoding.
 */
package app.recording.callback;

public interface StateListener {

    void onStateChanged(int state, boolean encoding);
}
