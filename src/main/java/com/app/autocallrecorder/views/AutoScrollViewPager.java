/*
 * Advances pages with a main-thread Handler. startAutoScroll posts the advance runnable after a
 * delay, and each run moves one page and reposts itself after interval. In non-cycle mode the
 * chain ends at the last page until startAutoScroll is called again. Detaching from the window
 * cancels pending runs.
 */
package com.app.autocallrecorder.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * A ViewPager that moves to the next page every interval once startAutoScroll has run.
 * Slide border mode 1 (cycle) goes back to the first page after the last; any other mode stops
 * at the last page. The scroll duration factor stretches each page-change animation.
 */
public class AutoScrollViewPager extends ViewPager {
    public static final int SLIDE_BORDER_MODE_CYCLE = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks can find and cancel it.
     */
    private final Runnable advance = this::scrollOnce;
    private long interval = 1500;
    private int slideBorderMode;
    private double scrollFactor = 1.0;

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setSlideBorderMode(int mode) {
        slideBorderMode = mode;
    }

    /**
     * ViewPager keeps its Scroller private, so a stretching one is put in its place.
     */
    public void setScrollDurationFactor(double factor) {
        scrollFactor = factor;
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            // The ease-out curve is (t-1)^5+1, so at half the time (t=0.5) the page is already
            // 96.9% of the way there.
            field.set(this, new Scroller(getContext(), t -> {
                t -= 1.0f;
                return t * t * t * t * t + 1.0f;
            }) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    // Every scroll duration is scaled, for example 200 ms with factor 2.5 becomes
                    // 500 ms; the int cast drops fractions.
                    super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
                }
            });
        } catch (ReflectiveOperationException e) {
            // If the field can't be reached, the default scroller stays and the factor has no
            // effect.
            Log.w("AutoScrollViewPager", "scroll duration unchanged", e);
        }
    }

    public void startAutoScroll(int delayMillis) {
        // Removing first stops repeated calls from running two chains at once.
        handler.removeCallbacks(advance);
        handler.postDelayed(advance, delayMillis);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // With 0 or 1 pages nothing moves, but the chain keeps polling every interval, so pages
        // added later still scroll.
        if (count > 1) {
            int next = getCurrentItem() + 1;
            if (next >= count) {
                if (slideBorderMode != SLIDE_BORDER_MODE_CYCLE) return;
                next = 0;
            }
            setCurrentItem(next, true);
        }
        handler.postDelayed(advance, interval);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(advance);
        super.onDetachedFromWindow();
    }
}
