// Stand-in for the Calldorado SDK's AdInterstitial, base of a full-screen ad: its context, profile,
// listener, event tracker and event recording (to Logcat).
package com.calldorado.ad.interstitial;

import android.content.Context;

import ads.mopub.AdEventTracker;
import ads.mopub.AdLoadListener;
import ads.mopub.Logger;

import com.calldorado.ad.data_models.AdProfileModel;

public abstract class AdInterstitial {
    protected Context context;
    protected AdProfileModel adProfile;
    protected AdLoadListener listener;
    protected AdEventTracker eventTracker;

    public abstract void requestAd(Context context);

    public abstract boolean show();

    public abstract boolean isLoading();

    public abstract void destroy();

    public void recordEvent(Context context, String event, String provider, String adUnitId, String extra) {
        Logger.d("AdInterstitial", event + " " + provider + " " + adUnitId + " " + extra);
    }
}
