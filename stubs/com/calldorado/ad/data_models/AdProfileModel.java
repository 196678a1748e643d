// Stand-in for the Calldorado SDK's AdProfileModel (names the code calls: D() ad unit id,
// n() provider, A(ctx) use the placeholder unit id, G() fill allowed, X() description). The stand-in
// never allows a fill.
package com.calldorado.ad.data_models;

import android.content.Context;

public class AdProfileModel {
    private final String adUnitId;
    private final String provider;

    public AdProfileModel(String adUnitId, String provider) {
        this.adUnitId = adUnitId;
        this.provider = provider;
    }

    public String D() {
        return adUnitId;
    }

    public String n() {
        return provider;
    }

    public boolean A(Context context) {
        return false;
    }

    public boolean G() {
        return false;
    }

    public String X() {
        return provider + " " + adUnitId;
    }
}
