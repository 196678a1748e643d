// Stand-in for the ad engine's engine.app.listener.FullAdCacheListener (full-ad cache result callback).
package engine.app.listener;

public interface FullAdCacheListener {
    void onFullAdCached();

    void onFullAdFailed();
}
