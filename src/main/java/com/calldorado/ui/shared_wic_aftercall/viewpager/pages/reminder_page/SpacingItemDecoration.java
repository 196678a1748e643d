/*
 * RecyclerView decoration that pads each child with one spacing value on its left, right and
 * bottom, and gives the child at position 0 no top offset.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.reminder_page;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        // Layout position, not adapter position, decides which child counts as first.
        if (parent.getChildLayoutPosition(view) == 0) {
            rect.top = 0;
        }
        rect.left = spacing;
        rect.right = spacing;
        rect.bottom = spacing;
    }
}
