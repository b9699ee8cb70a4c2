/*
 * Text label with a spinner at its start while work is running: startRotate shows and turns the
 * spinner, stopRotate and removeDrawable stop it and take it away. The spinner is an arc in
 * the text colour, as tall as the text.
 */
package com.ixletix.shared.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

public class ProgressTextView extends AppCompatTextView {
    private final Spinner spinner = new Spinner();
    /**
     * The animator runs 0 to 360 linearly over 1000ms and repeats without end, giving one full
     * turn per second.
     */
    private final ValueAnimator animator = ValueAnimator.ofFloat(0, 360);

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                spinner.angle = (float) animation.getAnimatedValue();
                // invalidateSelf redraws through the drawable's callback, which the TextView
                // supplies while the spinner is one of its compound drawables.
                spinner.invalidateSelf();
            }
        });
    }

    public void startRotate() {
        // The spinner has no intrinsic size, and setCompoundDrawables uses the bounds already set,
        // so the bounds must be set first. For 32px text the spinner is 32x32 with a 4px stroke
        // and 16px padding.
        int size = (int) getTextSize();
        spinner.setBounds(0, 0, size, size);
        spinner.paint.setColor(getCurrentTextColor());
        spinner.paint.setStrokeWidth(size / 8f);
        setCompoundDrawablePadding(size / 2);
        setCompoundDrawables(spinner, null, null, null);
        // A second call restarts the animation from 0 and re-reads the text size and colour.
        animator.start();
    }

    public void stopRotate() {
        removeDrawable();
    }

    public void removeDrawable() {
        // The animator is cancelled so it stops driving redraws of a drawable that is no longer
        // shown.
        animator.cancel();
        setCompoundDrawables(null, null, null, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animation repeats without end, so without this it would keep running after the view
        // leaves the window.
        animator.cancel();
        super.onDetachedFromWindow();
    }

    private static class Spinner extends Drawable {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final RectF oval = new RectF();
        float angle;

        Spinner() {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            // Inset by half the stroke so the round-capped stroke does not spill past the bounds.
            float inset = paint.getStrokeWidth() / 2;
            oval.set(getBounds());
            oval.inset(inset, inset);
            // The 270-degree arc leaves a 90-degree gap, and the gap is what makes the turning
            // visible.
            canvas.drawArc(oval, angle, 270, false, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
