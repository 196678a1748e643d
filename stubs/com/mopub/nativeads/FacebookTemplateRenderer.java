// Stand-in for MoPub's FacebookTemplateRenderer.
package com.mopub.nativeads;

import com.facebook.ads.NativeAdViewAttributes;

public class FacebookTemplateRenderer implements MoPubAdRenderer {
    /**
     * Attributes are ignored here.
     */
    public FacebookTemplateRenderer(NativeAdViewAttributes attributes) {
    }
}
