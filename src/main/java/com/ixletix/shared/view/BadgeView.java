/*
 * Small red dot that marks an available update, e.g. next to the bead firmware version. show and
 * hide only toggle its visibility; the dot fills the smaller side of the view.
 */
package com.ixletix.shared.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixletix.R;

public class BadgeView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.inbox_red));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
