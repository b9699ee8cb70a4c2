/*
 * Lottie animation view whose animation is set in the layout. startLottiView plays it once and
 * the listener hears complete() when it ends.
 */
package com.ixletix.shared.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

public class BlockchainView extends LottieAnimationView {
    private blockchainListener listener;

    public interface blockchainListener {
        void complete();
    }

    public BlockchainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.complete();
                }
            }
        });
    }

    public void setListener(blockchainListener listener) {
        this.listener = listener;
    }

    public void startLottiView() {
        playAnimation();
    }
}
