/*
 * Callback that receives an integer progress value from ongoing work.
 */
package app.callback;

public interface ProgressListener {
    public void onProgress(int progress);
}
