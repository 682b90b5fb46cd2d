/*
 * Placeholder layout with an icon and a message, set from the CustomEmptyView attributes emptyIcon
 * and emptyText. With no network it ignores those and shows the no-internet icon and message;
 * setText can later replace the message.
 */
package com.solvavik.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;

import com.solvavik.lhesp2020.R;

public class EmptyView extends LinearLayout {

    private int iconResId;
    private String text;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomEmptyView);
        if (attributes != null) {
            try {
                // Without an emptyIcon attribute the no-internet drawable is used; a missing
                // emptyText leaves text null.
                iconResId = attributes.getResourceId(R.styleable.CustomEmptyView_emptyIcon, R.drawable.ic_no_internet);
                text = attributes.getString(R.styleable.CustomEmptyView_emptyText);
            } finally {
                attributes.recycle();
            }
            this.initView();
        } else {
            iconResId = R.drawable.ic_no_internet;
            text = context.getString(R.string.internet_error);
        }
    }

    private void initView() {
        inflate(getContext(), R.layout.empty_view, this);
        TextView textView = (TextView) findViewById(R.id.empty_text);
        ImageView imageView = (ImageView) findViewById(R.id.empty_img);
        // Connectivity is checked only once, at inflation, and the view does not follow later
        // network changes.
        if (AppUtils.isNetworkAvailable(getContext())) {
            textView.setText(text);
            imageView.setImageResource(iconResId);
        } else {
            imageView.setImageResource(R.drawable.ic_no_internet);
            textView.setText(R.string.internet_error);
        }
    }

    public void setText(int resId) {
        TextView textView = (TextView) findViewById(R.id.empty_text);
        // The null check covers a layout that was never inflated.
        if (textView != null) textView.setText(resId);
    }

}
