// Stand-in for the ad engine's engine.app.listener.InAppUpdateListener (in-app update results).
package engine.app.listener;

public interface InAppUpdateListener {
    void onUpdateAvailable();

    void onUpdateNotAvailable();

    void onUpdateFailed();

    void onUpdateDownloaded();

    void onUpdateInstalled();

    void onUpdateStatus(int status);
}
