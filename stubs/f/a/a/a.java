// Stand-in for TextDrawable (obfuscated name f.a.a.a): a letter on a coloured round shape.
// a() gives the builder, b() picks the round shape, c_2.a(text, colour) builds the drawable.
package f.a.a;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class a extends Drawable {
    private final String text;
    private final boolean round;
    private final Paint shape = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letter = new Paint(Paint.ANTI_ALIAS_FLAG);

    a(String text, int color, boolean round) {
        this.text = text;
        this.round = round;
        shape.setColor(color);
        letter.setColor(Color.WHITE);
        letter.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder a() {
        return new Builder();
    }

    public interface c_2 {
        a a(String text, int color);
    }

    public static class Builder implements c_2 {
        private boolean round;

        public c_2 b() {
            round = true;
            return this;
        }

        @Override
        public a a(String text, int color) {
            return new a(text, color, round);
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
