/*
 * Advances the pager one page at a time on a timer that runs only while the view is attached.
 * Attaching posts the scroll task and detaching removes it. A touch cancels the task until the
 * finger lifts or the gesture is cancelled, and then the full wait starts again. The task reposts
 * itself after each run, so one posted instance keeps the cycle going.
 */
package com.calterio.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that moves to the next page every few seconds while it is on screen, wrapping from the
 * last page to the first. Scrolling pauses while the user touches it.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final long SCROLL_INTERVAL_MS = 4000;

    private final Runnable scrollToNext = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // The modulo wraps back to the first page: with 5 pages, item 4 goes to (4 + 1) %
                // 5 = 0.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            // The task is rescheduled even with no adapter or a single page, so paging starts on
            // its own once more pages arrive.
            postDelayed(this, SCROLL_INTERVAL_MS);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(scrollToNext);
        postDelayed(scrollToNext, SCROLL_INTERVAL_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollToNext);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(scrollToNext);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(scrollToNext);
            postDelayed(scrollToNext, SCROLL_INTERVAL_MS);
        }
        return super.dispatchTouchEvent(ev);
    }
}
