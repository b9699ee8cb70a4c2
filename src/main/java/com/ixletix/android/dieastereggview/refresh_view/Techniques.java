/*
 * Named view animations that DIAnimation can play; each builds its animator for a target view.
 */
package com.ixletix.android.dieastereggview.refresh_view;

import android.animation.ObjectAnimator;
import android.view.View;

public enum Techniques {
    /** Swings the view about its pivot like a bell, dying down and coming to rest upright. */
    Swing {
        @Override
        ObjectAnimator animator(View target) {
            return ObjectAnimator.ofFloat(target, View.ROTATION, 0, 10, -10, 6, -6, 3, -3, 0);
        }
    };

    abstract ObjectAnimator animator(View target);
}
