/*
 * Progress ring: a faint full circle with an arc from 12 o'clock covering progress percent
 * (0..100) of it. The arc takes android:color from the layout, else the accent colour.
 */
package com.ixletix.shared.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixletix.R;

public class CircleProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The array has one entry, so index 0 below reads android:color.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.color});
        progressPaint.setColor(a.getColor(0, ContextCompat.getColor(context, R.color.colorAccent)));
        a.recycle();
        // setColor also sets the alpha from the colour, so the alpha of 60 out of 255 must be
        // applied after it, or it would be overwritten.
        trackPaint.setColor(progressPaint.getColor());
        trackPaint.setAlpha(60);
        trackPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the smaller side. A 120px square gives a 10px stroke and a
        // 110px oval inset by 5px, so the whole stroke stays inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        oval.set(left, top, left + size, top + size);
        canvas.drawOval(oval, trackPaint);
        // Angles run clockwise from 3 o'clock, so -90 starts at the top. Each percent is 3.6
        // degrees; for example, 25 sweeps 90 degrees, to 3 o'clock.
        if (progress > 0) {
            canvas.drawArc(oval, -90, progress * 3.6f, false, progressPaint);
        }
    }
}
