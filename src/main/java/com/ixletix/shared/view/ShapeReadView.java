/*
 * Horizontal row of Sphere markers, rebuilt from scratch by initView whenever setCount or
 * setTintColor is called. setRadius only stores the size, so it must come before those calls to
 * affect the markers. initState marks a leading run of markers as read. invokeClick puts one
 * marker into the reading state and grows its zoom radius from 0 to the full radius over 300 ms.
 */
package com.ixletix.shared.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.ixletix.shared.listener.ReadShapeInterface;
import com.ixletix.shared.manager.FaithManager;
import com.ixletix.shared.utilities.Logger;

public class ShapeReadView  extends LinearLayout implements ReadShapeInterface {
    private int totalCount=1;
    /**
     * Marker radius in pixels, 12dp by default. A color of 0 below means no tint.
     */
    private int radius=FaithManager.shared().convertDpToPixel(12);
    private int color=0;
    private Context cTxt;
    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }

    public ShapeReadView(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        cTxt=context;
        setOrientation(HORIZONTAL);
    }
    public ShapeReadView(Context context, AttributeSet attrs){
        this(context,attrs,0);
        cTxt=context;
    }
    public ShapeReadView(Context context){
        super(context);
        cTxt=context;
    }
    public void invokeClick(int index){
        // Indexes past the last child are ignored; a negative index makes getChildAt return null,
        // so it also does nothing.
        if(index>getChildCount()-1)return;
        View v= getChildAt(index);
        if(v!=null && v instanceof Shape){
            Shape mShape = ((Shape) v);
            mShape.setState(Shape.STATE_READING);
            // The animation calls setZoomOutRadius on every frame, and the invalidate in that call
            // is what makes the new reading state visible.
            zoomOutAnimation zoomOutAnim = new zoomOutAnimation(mShape, 0, radius);
            zoomOutAnim.setDuration((long) (300));
            v.startAnimation(zoomOutAnim);
        }
    }
    public void initState(int count){
        // Stops at the child count, so a larger count is clamped; no redraw is requested here.
        for(int i=0;i<count&&i<getChildCount();i++){
            View v= getChildAt(i);
            if(v!=null && v instanceof Shape){
                 ((Shape) v).setState(Shape.STATE_READED);
            }
        }
    }
    public void initView(){
        removeAllViews();
        Logger.d("initView color "+color);
        for(int i=0;i<totalCount;i++){
            // Each marker takes 2r by 2r plus an r margin on each side, so 4r of width: with r =
            // 12 and five markers the row needs 240 pixels.
            LinearLayout.LayoutParams lp = new LayoutParams(radius*2,radius*2);
            lp.setMargins(radius,0,radius,0);
            Sphere sphere= new  Sphere(cTxt,radius);
            if(color!=0) sphere.setPaintColor(color);
            this.addView(sphere,i,lp);
            invalidate();
        }
    }
    @Override
    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    public void setTintColor(int color) {
        this.color = color;
        initView();
    }

    @Override
    public void setCount(int count) {
        this.totalCount = count;
        initView();
    }

    public class zoomOutAnimation extends Animation {

        private float from;
        private float to;
        private Shape shape;

        public zoomOutAnimation(Shape shape, float from, float to) {
            this.shape = shape;
            this.from = from;
            this.to = to;
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Linear in interpolatedTime: going from 0 to 24, an interpolatedTime of 0.5 gives 12,
            // which is truncated to int on the next line.
            float radius = from + (to - from) * interpolatedTime;
            {
                shape.setZoomOutRadius((int) (radius));
            }
        }

    }
}
