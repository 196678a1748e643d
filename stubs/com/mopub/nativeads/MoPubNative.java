// Stand-in for MoPub's MoPubNative: every request ends in NETWORK_NO_FILL.
package com.mopub.nativeads;

import android.content.Context;

public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd ad);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final MoPubNativeNetworkListener listener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
    }

    public void makeRequest(RequestParameters parameters) {
        // In this stub the failure is reported before makeRequest returns, while MoPub answers
        // only after its network request.
        listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
    }

    public void destroy() {
    }
}
