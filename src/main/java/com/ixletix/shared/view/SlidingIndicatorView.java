/*
 * Draws a horizontal step indicator for a paged view. The layout's children only supply positions
 * and are then hidden, while onDraw paints grey connecting lines, small white step circles and a
 * large numbered white circle for the current step. A pager callback feeds onViewPagerPageChanged,
 * which stores the page and the swipe offset and then redraws. During a swipe the outgoing circle
 * shrinks while the incoming one grows and shows its number. mPreSelectedPosition, written only
 * when the view is at rest, tells onDraw which circle was last fully selected, and so which way
 * the swipe is going.
 */
package com.ixletix.shared.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.ixletix.DIApplication;
import com.ixletix.R;
import com.ixletix.shared.manager.FaithManager;

class SlidingIndicatorView extends LinearLayout {

private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFF33b5e5;
private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 2;
private static final byte DEFAULT_BOTTOM_BORDER_COLOR_ALPHA = 0x26;
private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;

private static final int DEFAULT_DIVIDER_THICKNESS_DIPS = 1;
private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;
private static final byte DEFAULT_DIVIDER_COLOR_ALPHA = 0x20;

  private final int mBottomBorderThickness;
    private final Paint mBottomBorderPaint;

  private final Paint mTextPaint;

  private final int mSelectedIndicatorThickness;
    private final Paint mSelectedIndicatorPaint;

private final Paint mDividerPaint;
private final float mDividerHeight;

  private final int mDefaultBottomBorderColor;

private int mSelectedPosition;
private float mSelectionOffset;

  private SlidingIndicatorLayout.TabColorizer mCustomTabColorizer;

  private final SimpleTabColorizer mDefaultTabColorizer;

  /**
   * -1 means no step has yet been drawn at rest; the shrinking branch in onDraw needs a value
   * above -1.
   */
  private int mPreSelectedPosition=-1;

SlidingIndicatorView(Context context) {
        this(context, null);
        }

SlidingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout skips onDraw by default, so without this call none of the indicator would
        // be painted.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;
        mWidth = FaithManager.shared().getDeviceWidth();
        // The same outValue is reused by each resolveAttribute call, so each color is read from it
        // before the next resolve overwrites it.
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        int colorForeground = outValue.data;
        new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorPrimary, outValue, true);
        int colorPrimary = outValue.data;
        new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, outValue, true);
        int colorAccent = outValue.data;


        mDefaultBottomBorderColor = setColorAlpha(colorForeground, DEFAULT_BOTTOM_BORDER_COLOR_ALPHA);

        // The default colorizer uses the accent color for indicators and the foreground color at
        // alpha 0x20 for dividers. It applies whenever no custom colorizer is set.
        mDefaultTabColorizer = new SimpleTabColorizer();
        mDefaultTabColorizer.setIndicatorColors(colorAccent);
        mDefaultTabColorizer.setDividerColors(setColorAlpha(colorForeground, DEFAULT_DIVIDER_COLOR_ALPHA));

        // Dips become pixels by multiplying by density, and the int cast truncates; at density 3
        // the 2dp border is 6 px.
        mBottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS * density);
        mBottomBorderPaint = new Paint();
        mBottomBorderPaint.setColor(mDefaultBottomBorderColor);

        mSelectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
        mSelectedIndicatorPaint = new Paint();

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.BLACK);

        mDividerHeight = DEFAULT_DIVIDER_HEIGHT;
        mDividerPaint = new Paint();
        mDividerPaint.setStrokeWidth(0);
        }

    /**
     * A non-null colorizer takes precedence over the default one when onDraw picks a colorizer.
     */
    void setCustomTabColorizer(SlidingIndicatorLayout.TabColorizer customTabColorizer) {
        mCustomTabColorizer = customTabColorizer;
        invalidate();
        }

        void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        mCustomTabColorizer = null;
        mDefaultTabColorizer.setIndicatorColors(colors);
        invalidate();
        }

        void setDividerColors(int... colors) {
        // Make sure that the custom colorizer is removed
        mCustomTabColorizer = null;
        mDefaultTabColorizer.setDividerColors(colors);
        invalidate();
        }

private int zoomOutRadius;
private int zoomTextOutRadius;
public void setCircleZoomOutRadius(int radius, int radiusText){
        this.zoomOutRadius=radius;
        this.zoomTextOutRadius=radiusText;
        invalidate();
        }


/**
 * This initializer runs when mSelectionOffset is still 0, so it starts at 9dp. onDraw overwrites
 * it on every swipe frame.
 */
private float zoomInRadius = (int)(FaithManager.shared().convertDpToPixel(9)+FaithManager.shared().convertDpToPixel(9)*mSelectionOffset);
private int zoomTextInRadius;

public void setCircleZoomInRadius(int radius){
        zoomInRadius=radius;
        invalidate();
        }

private int mWidth;

      /**
       * Expects ViewPager's scroll convention, where position is the left page of the visible pair
       * and positionOffset rises from 0 toward 1 as the next page comes in.
       */
      void onViewPagerPageChanged(int position, float positionOffset) {
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        invalidate();
        }

@Override
protected void onDraw(Canvas canvas) {
    final int height = getHeight();
    final int childCount = getChildCount();
    final int dividerHeightPx = (int) (Math.min(Math.max(0f, mDividerHeight), 1f) * height);
    final SlidingIndicatorLayout.TabColorizer tabColorizer = mCustomTabColorizer != null ? mCustomTabColorizer : mDefaultTabColorizer;

    mSelectedIndicatorPaint.setAntiAlias(true);
    mTextPaint.setAntiAlias(true);
    // Text color and font are fetched from the application context and assets on every draw pass.
    mTextPaint.setColor(ContextCompat.getColor(DIApplication.getInstance().getApplicationContext(), R.color.textColorStepBall));
    mTextPaint.setTypeface(Typeface.createFromAsset(DIApplication.getInstance().getApplicationContext().getAssets(), "font/Times_New_Roman_Bold_Italic.ttf"));
    // Clearing no flags and setting anti-alias and bitmap filtering makes every paint drawn on
    // this canvas smooth, whatever its own flags.
    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
    // Connecting lines and step circles; the children themselves are hidden
        for (int i = 0; i < childCount-1; i++) {
        View child = getChildAt(i);

            mSelectedIndicatorPaint.setAntiAlias(true);
            mSelectedIndicatorPaint.setStrokeWidth(6);
            Log.d("ddd","mPreSelectedPosition: "+mPreSelectedPosition+", SelectedPosition:"+mSelectedPosition+", "+childCount);
// The loop stops before the last child and this guard skips index 0, so only children 1 through
// childCount-2 get a line and a circle.
if(i>0) {
         mSelectedIndicatorPaint.setColor(Color.LTGRAY);
        mSelectedIndicatorPaint.setAlpha(160);

            // The first and last drawn steps get half lines that start or end at their centers, so
            // the track never runs past the end circles.
            if(i==1)
        canvas.drawLine(child.getLeft()+child.getWidth()/2, height / 2, child.getRight(), height / 2, mSelectedIndicatorPaint);
                else if (i == childCount-2) {
                canvas.drawLine(child.getLeft(), height / 2, child.getRight()-child.getWidth()/2, height / 2, mSelectedIndicatorPaint);

        } else
        canvas.drawLine(child.getLeft(), height / 2, child.getRight(), height / 2, mSelectedIndicatorPaint);

    mSelectedIndicatorPaint.setColor(Color.WHITE);
    mSelectedIndicatorPaint.setAlpha(255);
    // This is the circle that was fully selected before the swipe began, and it shrinks as the
    // swipe moves on.
    if(mSelectionOffset>0 && mPreSelectedPosition>-1 && mPreSelectedPosition==i) {
            // Backward from p to p-1, the offset falls from 1 to 0, giving 9dp+11dp*offset;
            // forward, at offset 0.25, the radius is 9+11*0.75 = 17.25dp. Both cases shrink from
            // 20dp to 9dp.
            if (mPreSelectedPosition > mSelectedPosition)
                zoomInRadius = (int)(FaithManager.shared().convertDpToPixel(9)+FaithManager.shared().convertDpToPixel(11)*mSelectionOffset);
            else
                zoomInRadius = (int)(FaithManager.shared().convertDpToPixel(9)+FaithManager.shared().convertDpToPixel(11)*(1-mSelectionOffset));
            canvas.drawCircle(child.getLeft() + child.getWidth() / 2, height / 2, zoomInRadius, mSelectedIndicatorPaint);
    } else {

        mTextPaint.setAntiAlias(true);
        // Shifting by half of ascent plus descent, which is negative for typical fonts, centres
        // the label on the circle; x takes the same shift horizontally.
        float x = child.getLeft() + child.getWidth() / 2 + (mTextPaint.descent() + mTextPaint.ascent()) / 2;


        float y = (height - mSelectedIndicatorThickness) / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2;

        Log.d("mSelectionOffset", "mSelectionOffset: " + mSelectionOffset + ", mPreSelectedPosition: " + mPreSelectedPosition + " " + mSelectedPosition + ", i: " + i);
        // These values are computed for every circle, but only the incoming circle at 210 or 213
        // draws with them.
        if (mSelectionOffset > 0) {
            // Backward swipe: the incoming step is mSelectedPosition. At offset 0.75 the radius is
            // 9+12*0.25 = 12dp and the text is 6dp.
            if (mPreSelectedPosition > mSelectedPosition) {
                zoomInRadius = (int) (FaithManager.shared().convertDpToPixel(9) + FaithManager.shared().convertDpToPixel(12) * (1 - mSelectionOffset));
                zoomTextInRadius = (int) (FaithManager.shared().convertDpToPixel(0) + FaithManager.shared().convertDpToPixel(24) * (1 - mSelectionOffset));
                // Two-digit labels move left by up to 4dp and single digits move right by up to 2
                // px, both scaled by swipe progress.
                if (mSelectedPosition >= 10)
                    x = x - FaithManager.shared().convertDpToPixel(4) * (1 - mSelectionOffset);
                else
                    x = x + 2 * (1 - mSelectionOffset);
            } else {
                // Forward swipe: the incoming step is mSelectedPosition+1, so its digit count
                // decides the nudge.
                if (mSelectedPosition + 1 >= 10)
                    x = x - FaithManager.shared().convertDpToPixel(4) * (mSelectionOffset);
                else
                    x = x + 2 * (mSelectionOffset);
                // At offset 0.5 the incoming circle has radius 9+12*0.5 = 15dp and a 12dp label;
                // at offset 1 these reach 21dp and 24dp, the sizes of the at-rest circle.
                zoomInRadius = (int) (FaithManager.shared().convertDpToPixel(9) + FaithManager.shared().convertDpToPixel(12) * (mSelectionOffset));
                zoomTextInRadius = (int) (FaithManager.shared().convertDpToPixel(0) + FaithManager.shared().convertDpToPixel(24) * (mSelectionOffset));
            }
        }

        mTextPaint.setTextSize(zoomTextInRadius);

                Log.d("zoomInRadius", "zoomInRadius " + zoomInRadius + ", zoomTextOutRadius: " + zoomTextOutRadius);
        if (i == mSelectedPosition && mPreSelectedPosition > mSelectedPosition && mSelectionOffset > 0) {
            canvas.drawCircle(child.getLeft() + child.getWidth() / 2, height / 2, zoomInRadius, mSelectedIndicatorPaint);
            canvas.drawText(String.valueOf(mSelectedPosition), x, y, mTextPaint);
        }else if (i == mSelectedPosition + 1 && mSelectionOffset > 0) {
            canvas.drawCircle(child.getLeft() + child.getWidth() / 2, height / 2, zoomInRadius, mSelectedIndicatorPaint);
            canvas.drawText(String.valueOf(mSelectedPosition + 1), x, y, mTextPaint);
        }else {
            // Steps not involved in the swipe are plain 9dp circles without a label.
            canvas.drawCircle(child.getLeft() + child.getWidth() / 2, height / 2, FaithManager.shared().convertDpToPixel(9), mSelectedIndicatorPaint);
        }

        }

}
// Children keep their layout positions for the geometry above but are hidden, so only the painted
// indicator shows.
child.setVisibility(View.INVISIBLE);
        }
    if(childCount>0) {
    View child = getChildAt(mSelectedPosition);
    int left = child.getLeft();
    int selectedRight = child.getRight();

        // At rest (offset 0), or when the last child is selected, the large 21dp circle with a
        // 24dp label marks the current step. During a swipe this block is skipped, and the loop's
        // growing and shrinking circles stand in for it.
        if (!(mSelectionOffset > 0f) || !(mSelectedPosition < getChildCount() - 1)) {
            //====================Selected Seg===============================
    Log.d("ddd","b mPreSelectedPosition: "+mPreSelectedPosition+", SelectedPosition:"+mSelectedPosition+", "+childCount);

                // This is recorded only at rest, so later swipe frames compare against the step
                // that was fully selected before the swipe began.
                mPreSelectedPosition=mSelectedPosition;
            mSelectedIndicatorPaint.setAntiAlias(true);
            mSelectedIndicatorPaint.setColor(Color.WHITE);
            canvas.drawCircle(left + child.getWidth() / 2, height / 2, FaithManager.shared().convertDpToPixel(21), mSelectedIndicatorPaint);

            mTextPaint.setTextSize(FaithManager.shared().convertDpToPixel(24));
            float x = left + (selectedRight - left) / 2 + (mTextPaint.descent() + mTextPaint.ascent()) / 2;


            float y = (height - mSelectedIndicatorThickness) / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2;

            if (mSelectedPosition >= 10)
                x = x - FaithManager.shared().convertDpToPixel(4);
            else
                x = x + 2;
            canvas.drawText(String.valueOf(mSelectedPosition), x, y, mTextPaint);

        }

    }

}

    /**
     * Set the alpha value of the {@code color} to be the given {@code alpha} value.
     */
private static int setColorAlpha(int color, byte alpha) {
        // For example, an opaque black foreground with alpha 0x26 gives 0x26000000.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        }

        /**
         * Blend {@code color1} and {@code color2} using the given ratio.
         *
         * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
         *              0.0 will return {@code color2}.
         */
        private static int blendColors(int color1, int color2, float ratio) {
// For example, red channels 200 and 100 at ratio 0.25 give 200*0.25+100*0.75 = 125. The result is
// always opaque because Color.rgb drops alpha.
final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
        }

/**
 * The setters store the varargs arrays as given, so an array passed in directly stays shared with
 * the caller.
 */
private static class SimpleTabColorizer implements SlidingIndicatorLayout.TabColorizer {
    private int[] mIndicatorColors;
    private int[] mDividerColors;

    @Override
    public final int getIndicatorColor(int position) {
        // Colors cycle by position; with three colors, position 4 uses index 1. An empty array
        // makes the modulo throw ArithmeticException.
        return mIndicatorColors[position % mIndicatorColors.length];
    }


    void setIndicatorColors(int... colors) {
        mIndicatorColors = colors;
    }

    void setDividerColors(int... colors) {
        mDividerColors = colors;
    }

}
    }
