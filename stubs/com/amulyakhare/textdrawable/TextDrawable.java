// Stand-in for TextDrawable: a letter on a coloured round shape.
// builder() gives the builder, round() picks the round shape, build(text, colour) builds the drawable.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {
    private final String text;
    private final boolean round;
    private final Paint shape = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letter = new Paint(Paint.ANTI_ALIAS_FLAG);

    TextDrawable(String text, int color, boolean round) {
        this.text = text;
        this.round = round;
        shape.setColor(color);
        letter.setColor(Color.WHITE);
        // The letter keeps the default typeface; the library's builder defaults to
        // sans-serif-light.
        letter.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    public interface IBuilder {
        TextDrawable build(String text, int color);
    }

    public static class Builder implements IBuilder {
        private boolean round;

        public IBuilder round() {
            round = true;
            return this;
        }

        @Override
        public TextDrawable build(String text, int color) {
            return new TextDrawable(text, color, round);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        if (round) canvas.drawOval(r.left, r.top, r.right, r.bottom, shape);
        else canvas.drawRect(r, shape);
        letter.setTextSize(Math.min(r.width(), r.height()) / 2f);
        float y = r.exactCenterY() - (letter.descent() + letter.ascent()) / 2f;
        canvas.drawText(text, r.exactCenterX(), y, letter);
    }

    @Override
    public void setAlpha(int alpha) {
        shape.setAlpha(alpha);
        letter.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        shape.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
