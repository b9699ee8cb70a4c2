/*
 * Horizontally scrolling step indicator for a ViewPager. It hosts one SlidingIndicatorView, gives
 * it one fixed-width child per page (rebuilt when the adapter's data changes), forwards the
 * pager's scrolling to it and keeps the current step centred.
 */
package com.ixletix.shared.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

public class SlidingIndicatorLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * Each step is 48dp wide, which is 96px at density 2.
     */
    private static final int STEP_WIDTH_DIPS = 48;
    private final SlidingIndicatorView strip;
    private ViewPager viewPager;

    public SlidingIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // The strip is stretched to at least the viewport's width, so a few steps still fill the
        // bar.
        setFillViewport(true);
        strip = new SlidingIndicatorView(context);
        addView(strip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The pager's adapter is read straight away, so it must be set before this call.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                populateSteps();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                strip.onViewPagerPageChanged(position, positionOffset);
                // The strip and the scroll both follow the pager's fractional position, so the
                // highlight and centring move smoothly during a swipe.
                scrollToStep(position, positionOffset);
            }
        });
        populateSteps();
    }

    private void populateSteps() {
        // The steps are rebuilt from scratch, so a changed page count gives exactly one child per
        // page.
        strip.removeAllViews();
        int count = viewPager.getAdapter().getCount();
        int width = (int) (STEP_WIDTH_DIPS * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            strip.addView(new View(getContext()), new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The stored position is clamped into range. With no pages, count - 1 is -1 and the result
        // is 0; getChildAt(0) is then null, so scrollToStep does nothing.
        final int position = Math.max(0, Math.min(viewPager.getCurrentItem(), count - 1));
        strip.onViewPagerPageChanged(position, 0f);
        // The scroll is deferred with post so it runs after the steps just added have been laid
        // out. Done at once, getLeft would still be 0 for every step.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToStep(position, 0f);
            }
        });
    }

    private void scrollToStep(int position, float offset) {
        View step = strip.getChildAt(position);
        if (step != null) {
            // This places the step's centre, plus offset steps, at the viewport's centre. Steps
            // are 96px and the viewport is 480px; at position 3 with offset 0.5 that gives 288 +
            // 48 - 192 = 144. HorizontalScrollView's scrollTo clamps x to the scrollable range, so
            // the first and last steps stop at the edges.
            int x = step.getLeft() + (int) (offset * step.getWidth()) - (getWidth() - step.getWidth()) / 2;
            scrollTo(x, 0);
        }
    }
}
