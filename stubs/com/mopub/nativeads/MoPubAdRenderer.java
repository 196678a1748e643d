// Stand-in for MoPub's MoPubAdRenderer (the renderer type MoPubNative registers).
package com.mopub.nativeads;

/**
 * Declares nothing in this stub, while MoPub's interface declares createAdView, renderAdView and
 * supports.
 */
public interface MoPubAdRenderer {
}
