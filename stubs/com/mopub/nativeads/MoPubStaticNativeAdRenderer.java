// Stand-in for MoPub's MoPubStaticNativeAdRenderer.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {
    /**
     * ViewBinder ignored here.
     */
    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
