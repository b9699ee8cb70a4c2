/*
 * Progress ring around the play button of an audio prayer page; same drawing as
 * CircleProgressView.
 */
package com.ixletix.shared.view;

import android.content.Context;
import android.util.AttributeSet;

public class MusicCircleProgressView extends CircleProgressView {

    public MusicCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
