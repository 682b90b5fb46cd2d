/*
 * Text view for card headings that forces one look: primary color from ColorUtils, all caps, 14dp
 * bold, left gravity and one line ending in an ellipsis.
 */
package com.solvavik.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.ColorUtils;

public class CustomCardTitle extends AppCompatTextView {

    public CustomCardTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, so these values override the same attributes given in the layout.
        this.applyStyle();
    }

    private void applyStyle() {
        this.setTextColor(ColorUtils.getPrimaryColor());
        this.setAllCaps(true);
        this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        this.setMaxLines(1);
        this.setEllipsize(TextUtils.TruncateAt.END);
        this.setGravity(Gravity.LEFT);
        this.setTypeface(Typeface.DEFAULT_BOLD);
    }

}
