// Stand-in for TextDrawable's ColorGenerator: MATERIAL is the shared palette,
// getColor(key) gives the same colour of it for the same key.
package com.amulyakhare.textdrawable.util;

import android.graphics.Color;

public class ColorGenerator {
    /**
     * Fewer colours than the library's MATERIAL palette, so keys get other colours.
     */
    public static final ColorGenerator MATERIAL = new ColorGenerator(new int[]{
            Color.parseColor("#e57373"), Color.parseColor("#f06292"), Color.parseColor("#ba68c8"),
            Color.parseColor("#7986cb"), Color.parseColor("#4fc3f7"), Color.parseColor("#4db6ac"),
            Color.parseColor("#81c784"), Color.parseColor("#ffb74d"), Color.parseColor("#a1887f")});

    private final int[] colors;

    private ColorGenerator(int[] colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        return colors[Math.abs(key.hashCode() % colors.length)];
    }
}
