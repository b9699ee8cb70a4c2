/*
 * A circular Shape that draws itself at posX, posY in one of three states. Unread draws in the
 * default paint, read draws in the color paint, and reading draws a default circle overlaid with a
 * color circle of zoomOutRadius.
 */
package com.ixletix.shared.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class Sphere extends Shape {

	public Sphere(Context context) {
		this(context, null);
	}

	public Sphere(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Sphere(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Sets radius after the superclass constructor and requests a redraw so the new size is used.
	 */
	public Sphere(Context context, int circleRadius) {
		super(context, circleRadius);
		this.radius = circleRadius;
		this.invalidate();

	}

	@Override
	public void concreteUnRead(Canvas canvas) {

		canvas.drawCircle(posX, posY, radius, paintDefault);
	}

	@Override
	public void concreteReaded(Canvas canvas) {
		canvas.drawCircle(posX, posY, radius, paintColor);
	}

	@Override
	public void concreteReading(Canvas canvas) {
		canvas.drawCircle(posX, posY, radius, paintDefault);
		// This circle is drawn second, so it covers the default circle wherever the two overlap.
		canvas.drawCircle(posX, posY, zoomOutRadius, paintColor);
	}
}
