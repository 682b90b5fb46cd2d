/*
 * Progress bar that, once created, animates its progress from 0 up to the value it was inflated
 * with over 1.5 seconds.
 */
package com.solvavik.view;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class TorcidometroProgressBar extends ProgressBar {

    public TorcidometroProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getProgress already holds the progress from XML, since super applied the attributes.
        ObjectAnimator animation = ObjectAnimator.ofInt(this, "progress", 0, this.getProgress());
        animation.setEvaluator(new ArgbEvaluator());
        animation.setDuration(1500);
        animation.start();
    }

}
