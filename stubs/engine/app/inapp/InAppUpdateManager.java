// Stand-in for the ad engine's engine.app.inapp.InAppUpdateManager: no store here, so every check
// reports that no update is available.
package engine.app.inapp;

import android.app.Activity;

import engine.app.listener.AppHostListener;
import engine.app.listener.InAppUpdateListener;

public class InAppUpdateManager {

    public InAppUpdateManager(Activity activity) {
    }

    public void checkForUpdate(InAppUpdateListener listener) {
        listener.onUpdateNotAvailable();
    }

    public void checkForUpdate(AppHostListener listener) {
        listener.onUpdateNotAvailable();
    }

    /** No update flow is ever started, so there is nothing to cancel or resume. */
    public void cancelUpdate() {
    }

    public void onUpdateCanceled() {
    }

    public void resumeUpdate() {
    }

    public void onResume() {
    }
}
