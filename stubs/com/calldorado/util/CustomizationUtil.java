// Stand-in for the Calldorado SDK's CustomizationUtil (darken(color, factor) = the colour darkened by factor).
package com.calldorado.util;

import android.content.Context;
import android.graphics.Color;

public final class CustomizationUtil {
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int convertDpToPixel(int dp, Context context) {
        return dpToPx(context, dp);
    }

    public static int darken(int color, float factor) {
        return Color.argb(Color.alpha(color), Math.round(Color.red(color) * factor),
                Math.round(Color.green(color) * factor), Math.round(Color.blue(color) * factor));
    }
}
