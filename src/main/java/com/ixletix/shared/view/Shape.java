/*
 * Abstract view that draws one marker in one of three states: unread, reading or read. Every
 * constructor funnels into the three-argument one, which sets a default radius of 12dp in pixels,
 * centres the drawing at (radius, radius) and loads the tint colour. The other constructors then
 * repeat the translucent white paint setup. onDraw picks the subclass hook that matches state,
 * while setState, setPaintColor and setZoomOutRadius change what the next draw shows. onMeasure
 * accepts only exact sizes, so the view must be given fixed dimensions.
 */
package com.ixletix.shared.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixletix.DIApplication;
import com.ixletix.R;
import com.ixletix.shared.manager.FaithManager;

public abstract class Shape extends View implements ReadCircleView {
    /**
     * State codes read by onDraw; any value other than STATE_READED or STATE_READING is drawn as
     * unread.
     */
    public static final int STATE_UN_READ = 0;
    public static final int STATE_READED = 1;
    public static final int STATE_READING = 2;
    /**
     * Translucent white fill, alpha 160 of 255, anti-aliased; every constructor sets it up the
     * same way.
     */
    protected Paint paintDefault = new Paint();
    /**
     * Gets a colour only in the radius constructor or through setPaintColor; otherwise it keeps
     * Paint's default colour.
     */
    protected Paint paintColor = new Paint();
    protected int readColor;
    protected float posX;
    protected float posY;
    protected float radius;
    /**
     * Starts at 0 and is changed only through setZoomOutRadius, and each change triggers a redraw.
     */
    protected int zoomOutRadius;
    protected int state = STATE_UN_READ;
    private int mWidth;

    private int mHeight;

    public Shape(Context context) {
        this(context, null);
        paintDefault.setColor(Color.WHITE);
        paintDefault.setAlpha(160);
        paintDefault.setAntiAlias(true);
        paintDefault.setStyle(Paint.Style.FILL);
    }

    /**
     * A positive radius replaces the 12dp default and moves the centre to match: 24 gives radius
     * 24 and centre (24, 24), the middle of a 48-pixel square. Zero or a negative value keeps the
     * default.
     */
    public Shape(Context context, int radius) {
        this(context, null);
        if (radius > 0) this.radius=this.posX= this.posY=radius;
        paintDefault.setColor(Color.WHITE);
        paintDefault.setAlpha(160);
        paintDefault.setAntiAlias(true);
        paintDefault.setStyle(Paint.Style.FILL);
        // readColor was already loaded by the chained constructor, so the fill starts as the tint
        // colour at full opacity.
        paintColor.setColor(readColor);
        paintColor.setAlpha(255);
    }

    public Shape(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        paintDefault.setColor(Color.WHITE);
        paintDefault.setAlpha(160);
        paintDefault.setAntiAlias(true);
        paintDefault.setStyle(Paint.Style.FILL);
    }

    public Shape(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = FaithManager.shared().convertDpToPixel(12);
        posX=posY=radius;
        readColor = ContextCompat.getColor(DIApplication.getInstance().getApplicationContext(),
                R.color.tintColor);
        paintDefault.setColor(Color.WHITE);
        paintDefault.setAlpha(160);
        paintDefault.setAntiAlias(true);
        paintDefault.setStyle(Paint.Style.FILL);
    }

    public void setPaintColor(int color) {
        readColor = color;
        paintColor.setColor(color);
        invalidate();
    }

    /**
     * Does not invalidate, so the new state appears only when something else requests a redraw,
     * such as setZoomOutRadius.
     */
    public void setState(int state) {
        this.state = state;
    }

    public void setZoomOutRadius(int zoomOutRadius) {

        this.zoomOutRadius = zoomOutRadius;
        invalidate();
    }

    @Override

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Only an EXACTLY spec stores a size; an AT_MOST width is rejected with an exception.
        if (widthMode == MeasureSpec.EXACTLY) {
            mWidth = widthSize;
        }
        else if (widthMode == MeasureSpec.AT_MOST) {
            throw new IllegalArgumentException("width must be EXACTLY,you should set like android:width=\"200dp\"");
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            mHeight = heightSize;
        }
        else if (widthMeasureSpec == MeasureSpec.AT_MOST) {
            throw new IllegalArgumentException("height must be EXACTLY,you should set like android:height=\"200dp\"");
        }

        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Forces anti-aliasing and bitmap filtering for every paint used on this canvas, whatever
        // flags the subclass paints carry.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        switch (state) {
            case STATE_READED:
                concreteReaded(canvas);
                break;
            case STATE_READING:
                concreteReading(canvas);
                break;
            case STATE_UN_READ:
            default:
                concreteUnRead(canvas);
                break;
        }
    }

    /**
     * Hooks that subclasses implement to draw each state; they receive the canvas with the draw
     * filter already set.
     */
    protected abstract void concreteReading(Canvas canvas);

    protected abstract void concreteUnRead(Canvas canvas);

    protected abstract void concreteReaded(Canvas canvas);
}
