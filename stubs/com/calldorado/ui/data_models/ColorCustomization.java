// Stand-in for the Calldorado SDK's ColorCustomization: plain readable colours, the accent from the
// app theme's colorAccent (the ad button colour).
package com.calldorado.ui.data_models;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

public final class ColorCustomization {
    private final Context context;

    public ColorCustomization(Context context) {
        this.context = context;
    }

    public int getTextColor() {
        return Color.parseColor("#212121");
    }

    public int getBackgroundColor() {
        return Color.WHITE;
    }

    public int getButtonTextColor() {
        return Color.WHITE;
    }

    public int getAccentColor(Context context) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int color = a.getColor(0, Color.parseColor("#1565C0"));
        a.recycle();
        return color;
    }
}
