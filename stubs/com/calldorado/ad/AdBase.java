// Stand-in for the Calldorado SDK's AdBase, base of a native ad: its context, profile, listener
// and event tracking (tracking goes to Logcat).
package com.calldorado.ad;

import android.content.Context;
import android.view.ViewGroup;

import ads.mopub.AdEvent;
import ads.mopub.Logger;

import com.calldorado.ad.data_models.AdProfileModel;

public abstract class AdBase {
    public static final String TAG = "AdBase";

    public interface Listener {
        void onLoaded();

        void onError(String error);
    }

    protected Context context;
    protected AdProfileModel adProfile;
    protected Listener adListener;

    public AdBase(Context context, AdProfileModel adProfile) {
        this.context = context;
        this.adProfile = adProfile;
    }

    public abstract void loadAd(Context context);

    public abstract ViewGroup getContainer();

    public abstract boolean isLoaded();

    public abstract void destroy();

    public void trackEvent(Context context, AdProfileModel profile, String event, String provider, String adUnitId, String extra) {
        Logger.d(TAG, event + " " + provider + " " + adUnitId + " " + extra);
    }

    public void trackClick(Context context, AdProfileModel profile, String provider, String adUnitId, String extra) {
        Logger.d(TAG, "click " + provider + " " + adUnitId + " " + extra);
    }

    public void recordClick(Context context, String provider) {
        Logger.d(TAG, "click " + provider);
    }

    public void logEvent(AdEvent event) {
        Logger.d(TAG, String.valueOf(event));
    }
}
