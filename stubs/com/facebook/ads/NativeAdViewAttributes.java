// Stand-in for Facebook Audience Network's NativeAdViewAttributes (template look of a native ad).
package com.facebook.ads;

import android.content.Context;

public class NativeAdViewAttributes {
    public NativeAdViewAttributes(Context context) {
    }
}
