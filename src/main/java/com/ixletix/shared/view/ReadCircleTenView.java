/*
 * Draws a ring of ten beads: a hexagon at the top for position 1 and nine circles for positions 2
 * to 10 around the rest of the ring. Each bead's look depends on readCount. Beads below it are
 * filled with readColor, the bead equal to it gets a readColor highlight sized by zoomOutRadius
 * over a translucent white base, and beads above it are translucent white. Both setters store
 * their value and call invalidate, so onDraw always reads the latest state. onMeasure accepts only
 * exact sizes.
 */
package com.ixletix.shared.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixletix.DIApplication;
import com.ixletix.R;
import com.ixletix.shared.manager.FaithManager;

import java.util.List;

public class ReadCircleTenView extends View implements ReadCircleView {
    private int mHeight;
    private int mWidth;
    /**
     * Starts at 0, so no bead is filled or highlighted until setReadCount is called.
     */
    private int readCount = 0;
    /**
     * Radius in pixels of the highlight on the current bead. At its default of 0 the inner circle
     * has no size.
     */
    private int zoomOutRadius;
    /**
     * Resolved once per instance from the application context, not from the context passed to the
     * constructor.
     */
    private int readColor = ContextCompat.getColor(DIApplication.getInstance().getApplicationContext(), R.color.tintColor);
    /**
     * Bead circle radius and hexagon half-width. In onDraw a local variable of the same name
     * shadows this field, so the code there reaches this value only through this.radius.
     */
    float radius = FaithManager.shared().convertDpToPixel(12f);

    public ReadCircleTenView(Context context) {
        this(context, null);
    }

    public ReadCircleTenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadCircleTenView(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setZoomOutRadius(int radius) {
        this.zoomOutRadius = radius;
        invalidate();
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Under UNSPECIFIED neither branch runs, so mWidth keeps its previous value, which is 0 on
        // the first measure.
        if (widthMode == MeasureSpec.EXACTLY) {
            mWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            throw new IllegalArgumentException("width must be EXACTLY,you should set like"
                    + " android:width=\"200dp\"");
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            mHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            throw new IllegalArgumentException("height must be EXACTLY,you should set like"
                    + " android:height=\"200dp\"");
        }
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // This local radius only scales the horizontal offsets of the ring. For example, with
        // radius 126 px and space 42 px, bead 6 sits at (startX, startY + 525).
        int radius = FaithManager.shared().convertDpToPixel(42f);
        int space = FaithManager.shared().convertDpToPixel(14f);
        int startX = mWidth / 2;
        int startY = FaithManager.shared().convertDpToPixel(12f);
        paint.setColor(Color.WHITE);
        paint.setAlpha(160);
        Log.d("dd", "readCount: " + readCount);
        int r = (int) this.radius;
        // Hexagon marking the first bead at the top
        Path path = new Path();
        // With r = 36 the vertices are: top at startY - 36, upper sides at startY - 6, lower sides
        // at startY + 30 and the bottom at startY + 60, so the shape hangs mostly below startY.
        path.moveTo(startX, startY - r);
        path.lineTo(startX + (int) this.radius, (startY - r) + r - 6);
        path.lineTo(startX + (int) this.radius, (startY - r) + (2 * r) - 6);
        path.lineTo(startX, (startY - r) + 3 * r - 12);
        path.lineTo(startX - (int) this.radius, (startY - r) + 2 * r - 6);
        path.lineTo(startX - (int) this.radius, (startY - r) + r - 6);
        path.close();
        // A faint white base layer goes down first. The branches below paint the state-specific
        // fill on top of it.
        paint.setAlpha(100);
        canvas.drawPath(path, paint);
        // For the current bead, the side vertices of path2 scale with zoomOutRadius while the top
        // and bottom points stay fixed to r, so the highlight widens and deepens inside the same
        // outline.
        if(readCount == 1){
            canvas.drawPath(path, paint);
            Path path2 = new Path();
            path2.moveTo(startX, startY - r);
            path2.lineTo(startX + zoomOutRadius, (startY - r) + zoomOutRadius - 6);
            path2.lineTo(startX + zoomOutRadius, (startY - r) + (2 * zoomOutRadius) - 6);
            path2.lineTo(startX, (startY - r) + 3 * r - 12);
            path2.lineTo(startX - zoomOutRadius, (startY - r) + (2 * zoomOutRadius) - 6);
            path2.lineTo(startX - zoomOutRadius, (startY - r) + zoomOutRadius - 6);
            path2.close();
            paint.setColor(readColor);
            paint.setAlpha(255);
            canvas.drawPath(path2, paint);
        }else if(readCount > 1){
            paint.setColor(readColor);
            paint.setAlpha(255);
            canvas.drawPath(path, paint);
        }else{
            paint.setColor(Color.WHITE);
            paint.setAlpha(160);
            canvas.drawPath(path, paint);
        }

        // The nine circles run clockwise from upper right to upper left, with mirrored x offsets.
        // The first argument is the position that drawcircle compares with readCount.
        drawcircle(2, (float) (startX + 1.3 * radius), (float) (startY + space * 1.4), canvas, paint);
        drawcircle(3, (float) (startX + 2.02 * radius), (float) (startY + space * 4.8), canvas, paint);
        drawcircle(4, (float) (startX + 1.95 * radius), (float) (startY + space * 8.6), canvas, paint);
        drawcircle(5, (float) (startX + 1.2 * radius), (float) (startY + space * 11.4), canvas, paint);
        drawcircle(6, (float) startX, (float) (startY + space * 12.5), canvas, paint);
        drawcircle(7, (float) (startX - 1.2 * radius), (float) (startY + space * 11.4), canvas, paint);
        drawcircle(8, (float) (startX - 1.95 * radius), (float) (startY + space * 8.6), canvas, paint);
        drawcircle(9, (float) (startX - 2.02 * radius), (float) (startY + space * 4.8), canvas, paint);
        drawcircle(10, (float) (startX - 1.3 * radius), (float) (startY + space * 1.4), canvas, paint);
    }

    /**
     * The Paint is shared across all calls and mutated. Each branch sets the color before the
     * alpha, because setColor replaces the whole ARGB value and would undo an alpha set earlier.
     */
    private void drawcircle(int index, float startX, float startY, Canvas canvas, Paint paint) {
        // The current bead is drawn twice: first a full-size translucent white circle, then a
        // readColor circle of radius zoomOutRadius on top.
        if (readCount == index) {
            paint.setColor(Color.WHITE);
            paint.setAlpha(160);
            canvas.drawCircle(startX, startY, this.radius, paint);
            paint.setColor(readColor);
            paint.setAlpha(255);
            canvas.drawCircle(startX, startY, zoomOutRadius, paint);
        } else if (readCount > index) {
            paint.setColor(readColor);
            paint.setAlpha(255);
            canvas.drawCircle(startX, startY, this.radius, paint);
        } else {
            paint.setColor(Color.WHITE);
            paint.setAlpha(160);
            canvas.drawCircle(startX, startY, this.radius, paint);
        }

    }

    /**
     * Only triggers a redraw; the given times are not used.
     */
    public void setPropitiousTime(List<PropitiousTime> propitious) {
        invalidate();
    }

    /**
     * A mutable pair of start and end ints with plain getters and setters.
     */
    public static class PropitiousTime {

        private int start;
        private int end;

        public PropitiousTime(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getEnd() {
            return end;
        }

        public void setEnd(int end) {
            this.end = end;
        }
    }
}
