// Stand-in for the Calldorado SDK's AdProfileModel: the ad unit id and provider of an ad slot.
// The stand-in never asks for the placeholder unit id and never allows a fill.
package com.calldorado.ad.data_models;

import android.content.Context;

public class AdProfileModel {
    private final String adUnitId;
    private final String provider;

    public AdProfileModel(String adUnitId, String provider) {
        this.adUnitId = adUnitId;
        this.provider = provider;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getProvider() {
        return provider;
    }

    public boolean usePlaceholderUnitId(Context context) {
        return false;
    }

    public boolean isFillAllowed() {
        return false;
    }

    public String getDescription() {
        return provider + " " + adUnitId;
    }
}
