// Stand-in for TextDrawable's ColorGenerator (obfuscated name f.a.a.b.a): b is the shared palette,
// b(key) gives the same colour of it for the same key.
package f.a.a.b;

import android.graphics.Color;

public class a {
    public static final a b = new a(new int[]{
            Color.parseColor("#e57373"), Color.parseColor("#f06292"), Color.parseColor("#ba68c8"),
            Color.parseColor("#7986cb"), Color.parseColor("#4fc3f7"), Color.parseColor("#4db6ac"),
            Color.parseColor("#81c784"), Color.parseColor("#ffb74d"), Color.parseColor("#a1887f")});

    private final int[] colors;

    private a(int[] colors) {
        this.colors = colors;
    }

    public int b(Object key) {
        return colors[Math.abs(key.hashCode() % colors.length)];
    }
}
