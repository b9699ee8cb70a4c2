/*
 * Row of dots, one per page of the ViewPager given to setViewPager; the dot of the selected page
 * is drawn in the accent colour, the others in the disabled text colour.
 */
package com.ixletix.shared.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.ixletix.R;

/**
 * Each dot takes a slot three radii wide: a dot two radii across plus one radius of gap.
 */
public class CirclePageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final int selectedColor;
    private final int color;
    private ViewPager viewPager;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4dp in pixels. At density 2 it is 8px, so each slot is 24px.
        radius = 4 * getResources().getDisplayMetrics().density;
        selectedColor = ContextCompat.getColor(context, R.color.colorAccent);
        color = ContextCompat.getColor(context, R.color.textColorDisabled);
    }

    /**
     * This replaces the stored pager, but any listener added to an earlier pager stays on that
     * pager.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Only the selection is watched, so a change in the adapter's page count shows at the next
        // measure or draw.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        // The dot count may have changed, which changes the measured width, so the view asks for a
        // new layout as well as a redraw.
        requestLayout();
        invalidate();
    }

    private int getCount() {
        // With no pager or no adapter this gives 0, so the draw loop never calls viewPager.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (getCount() * radius * 3 + getPaddingLeft() + getPaddingRight());
        int height = (int) (radius * 2 + getPaddingTop() + getPaddingBottom());
        // resolveSize keeps the wanted size unless the parent's spec limits or fixes it.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        float step = radius * 3;
        // This is the centre of the first dot, with the row centred in the view. At width 200 with
        // five 24px slots: (200 - 120) / 2 + 12 = 52, so the centres fall at 52, 76, 100, 124 and
        // 148.
        float x = (getWidth() - count * step) / 2 + step / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == viewPager.getCurrentItem() ? selectedColor : color);
            canvas.drawCircle(x + i * step, y, radius, paint);
        }
    }
}
