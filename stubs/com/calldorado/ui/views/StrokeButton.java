// Part of the Calldorado stand-in: the reminder page's cancel button, a button whose shape
// background takes a stroke colour.
package com.calldorado.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class StrokeButton extends Button {
    public StrokeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrokeColor(int color) {
        Drawable background = getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background.mutate()).setStroke(Math.round(2 * getResources().getDisplayMetrics().density), color);
        }
    }
}
