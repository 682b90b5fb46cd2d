/*
 * Progress bar drawn rotated 180 degrees about its center, so its fill runs the opposite way.
 */
package com.solvavik.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class InvertedProgressBar extends ProgressBar {

    public InvertedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // save and restore keep the rotation to this draw pass.
        canvas.save();
        canvas.rotate(180, (float) getWidth() / 2, (float) getHeight() / 2);
        super.onDraw(canvas);
        canvas.restore();
    }
}
