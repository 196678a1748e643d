// Stand-in for the ad engine's engine.app.listener.BannerAdListener (banner result callback).
package engine.app.listener;

public interface BannerAdListener {
    void onBannerAdLoaded();

    void onBannerAdFailed();
}
