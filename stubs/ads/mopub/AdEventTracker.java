// Stand-in for the Calldorado SDK's interstitial event tracker (ads.mopub.AdEventTracker): events to Logcat.
package ads.mopub;

public class AdEventTracker {
    public static final String TAG = "AdEventTracker";

    public void onLoaded() {
        Logger.d(TAG, "loaded");
    }

    public void onFailed(int errorCode) {
        Logger.d(TAG, "failed " + errorCode);
    }

    public void onDismissed() {
        Logger.d(TAG, "dismissed");
    }
}
