/*
 * Full-screen image overlay: pinch to zoom (1x to 4x), drag to pan while zoomed, double tap to
 * switch between 1x and 2x. A single tap removes the view from its parent and tells the listener.
 */
package com.ixletix.shared.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {
    /**
     * The zoom is kept between 1x, which is the fitted size, and 4x.
     */
    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * The zoom is relative to the fitted image. The matrix also holds the fit scale, so this is
     * not the matrix's own scale.
     */
    private float scale = 1f;
    private touchListener listener;

    public interface touchListener {
        void onDismissView();
    }

    public TouchImageView(Context context) {
        super(context);
        // MATRIX scale type makes the view draw with the matrix set through setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the change since the last event, so zoom multiplies it into
                // the running scale.
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                dismiss();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When zoomed in, the factor 1/scale brings scale to exactly 1, and zoom then
                // refits. At 1x, the factor 2 goes to 2x around the tap point.
                zoom(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy are the finger's distance since the last event, so the image moves by
                // minus that. applyMatrix then undoes any move past an edge or off-centre.
                matrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }
        });
    }

    public void setListener(touchListener listener) {
        this.listener = listener;
    }

    private void dismiss() {
        // The view is removed first and the listener told after, so the listener sees it already
        // detached.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onDismissView();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Every event is consumed so the detectors receive the whole gesture, from the down
        // through to the up.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image replaces any zoom and pan with the fitted 1x view.
        fitToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToView();
    }

    /** Centres the image, scaled to fit the view, at zoom 1x. */
    private void fitToView() {
        Drawable d = getDrawable();
        // Before layout the width is 0, and a drawable with no intrinsic size cannot be mapped;
        // onSizeChanged calls this again once the size is known.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        scale = 1f;
        setImageMatrix(matrix);
    }

    private void zoom(float factor, float focusX, float focusY) {
        // The requested factor is clamped, then recomputed as the step that reaches the clamped
        // value. At 3x a pinch of 2 gives target 4 and a factor of 4/3.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = target / scale;
        scale = target;
        // Returning to 1x refits from scratch rather than scaling, so the image is exactly centred
        // again.
        if (scale == 1f) {
            fitToView();
            return;
        }
        matrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /** Keeps the image covering the view where it is larger, and centred where it is smaller. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        // Along each axis, an image that fits is centred. A larger one gets its gap at either edge
        // closed. With a 1000px view: left 100, right 2100 moves by -100. Left -1500, right 500
        // moves by +500.
        float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
                : Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
        float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
                : Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
