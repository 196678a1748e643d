// Stand-in for MoPub's NativeAd. The stand-in never loads one, so nothing creates it.
package com.mopub.nativeads;

import android.view.View;

public final class NativeAd {
    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    private boolean destroyed;

    private NativeAd() {
    }

    /**
     * In this stub the listener is dropped, while MoPub's NativeAd reports impressions and clicks
     * to it.
     */
    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
    }
}
