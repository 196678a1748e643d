// Stand-in for the Calldorado SDK's RoundedCheckBox: a round box drawn with a stroke ring and,
// when checked (or always, if inverted), an inner disc of the inner colour.
package com.calldorado.ui.views.checkbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RoundedCheckBox extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private boolean inverted;
    private int strokeWidth = 2;
    private int strokeColor;
    private int innerColor;
    private float innerSizeFactor = 0.6f;

    public RoundedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
        invalidate();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    public void setInnerColor(int innerColor) {
        this.innerColor = innerColor;
        invalidate();
    }

    public void setInnerSizeFactor(float innerSizeFactor) {
        this.innerSizeFactor = innerSizeFactor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - strokeWidth;
        // Inverted: the inner disc always shows its colour and the ring marks the checked state.
        if (inverted || checked) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(innerColor);
            canvas.drawCircle(cx, cy, radius * innerSizeFactor, paint);
        }
        if (!inverted || checked) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
