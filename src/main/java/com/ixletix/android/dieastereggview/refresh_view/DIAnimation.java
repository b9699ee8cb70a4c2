/*
 * Builder that plays a Techniques animation on a view:
 * DIAnimation.with(t).duration(ms).repeat(n).pivot(x, y).interpolate(i).playOn(view).
 * A pivot of Float.MAX_VALUE keeps the view's own pivot (its centre by default). playOn returns a
 * DIAnimationControl whose stop() ends the animation at its final state.
 */
package com.ixletix.android.dieastereggview.refresh_view;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

public class DIAnimation {
    private final Techniques technique;
    private long duration = 1000;
    private int repeat;
    private float pivotX = Float.MAX_VALUE;
    private float pivotY = Float.MAX_VALUE;
    private Interpolator interpolator;

    private DIAnimation(Techniques technique) {
        this.technique = technique;
    }

    public static DIAnimation with(Techniques technique) {
        return new DIAnimation(technique);
    }

    public DIAnimation duration(long duration) {
        this.duration = duration;
        return this;
    }

    /** Number of extra runs after the first. */
    public DIAnimation repeat(int times) {
        this.repeat = times;
        return this;
    }

    public DIAnimation pivot(float pivotX, float pivotY) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        return this;
    }

    public DIAnimation interpolate(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public DIAnimationControl playOn(View target) {
        if (pivotX != Float.MAX_VALUE) {
            target.setPivotX(pivotX);
        }
        if (pivotY != Float.MAX_VALUE) {
            target.setPivotY(pivotY);
        }
        ObjectAnimator animator = technique.animator(target);
        animator.setDuration(duration);
        animator.setRepeatCount(repeat);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.start();
        return new DIAnimationControl(animator);
    }

    public static class DIAnimationControl {
        private final ObjectAnimator animator;

        DIAnimationControl(ObjectAnimator animator) {
            this.animator = animator;
        }

        public void stop() {
            animator.end();
        }
    }
}
