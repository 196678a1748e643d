// Stand-in for the VuMeter library's VuMeterView: a few level bars of changing height, drawn on each redraw.
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class VuMeterView extends View {
    private static final int BARS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();

    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#3f51b5"));
    }

    /**
     * Bar heights change only when something else redraws the view, unlike the library's
     * VuMeterView, which animates by itself.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (BARS * 2f - 1);
        for (int i = 0; i < BARS; i++) {
            float h = getHeight() * (0.2f + 0.8f * random.nextFloat());
            canvas.drawRect(i * 2 * w, getHeight() - h, i * 2 * w + w, getHeight(), paint);
        }
    }
}
