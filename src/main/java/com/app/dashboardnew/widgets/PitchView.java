/*
 * The pixel width of one column is fixed at construction from the screen density and used both as
 * the line's stroke width and by positionAt, so drawing and hit-testing share one scale.
 */
package com.app.dashboardnew.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The recording's timeline, one column of COLUMN_DP per recorded frame from the left edge.
 * It draws its middle line red while recording and grey once stopped.
 */
public class PitchView extends View {
    private static final float COLUMN_DP = 2f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float columnWidth;
    private boolean stopped;

    public PitchView(Context context) {
        this(context, null);
    }

    public PitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Example: density 3 gives 2 × 3 = 6 px per column.
        columnWidth = COLUMN_DP * context.getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(columnWidth);
    }

    /**
     * The frame shown at x pixels from the left edge.
     */
    public long positionAt(float x) {
        // Truncates toward zero: with 6 px columns, x = 29 gives frame 4 and x = 30 gives frame 5.
        return (long) (x / columnWidth);
    }

    public void stop() {
        // Nothing sets stopped back to false, so the grey state lasts for this view's life.
        // invalidate makes onDraw run again with the new colour.
        stopped = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(stopped ? Color.GRAY : Color.RED);
        float y = getHeight() / 2f;
        canvas.drawLine(0, y, getWidth(), y, paint);
    }
}
