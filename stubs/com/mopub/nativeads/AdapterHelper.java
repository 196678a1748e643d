// Stand-in for MoPub's AdapterHelper: with no ad to draw, the ad view is an empty placeholder.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class AdapterHelper {
    private final Context context;

    public AdapterHelper(Context context, int start, int interval) {
        this.context = context;
    }

    /**
     * In this stub each call builds a new view and ignores convertView, while MoPub reuses a
     * fitting convertView.
     */
    public View getAdView(View convertView, ViewGroup parent, NativeAd nativeAd, ViewBinder viewBinder) {
        return new FrameLayout(context);
    }
}
