// Stand-in for the Calldorado SDK's ViewUtil: drawable tinting.
package com.calldorado.util;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public final class ViewUtil {
    public static void tintDrawable(Drawable drawable, int color) {
        DrawableCompat.setTint(drawable, color);
    }

    public static Drawable copyWithTint(Drawable drawable, int color) {
        Drawable copy = drawable.getConstantState() != null
                ? drawable.getConstantState().newDrawable().mutate() : drawable.mutate();
        DrawableCompat.setTint(copy, color);
        return copy;
    }
}
