/*
 * Linear layout manager whose smooth scrolls run slower than the stock ones.
 * smoothScrollToPosition first calls the parent version, then starts its own LinearSmoothScroller
 * toward the same position, and that scroller asks this manager for the scroll direction.
 */
package com.solvavik.activity;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CustomLayoutManager extends LinearLayoutManager {
    private Context mContext;

    public CustomLayoutManager(Context context) {
        super(context);
        mContext = context;
    }
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        super.smoothScrollToPosition(recyclerView, state, position);

        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {
            // Returning 50 over the screen dpi gives milliseconds per pixel. At 160 dpi that is
            // 0.3125 ms, so 1000 pixels take about 312 ms.
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // slower scrolling than the default speed
                return 50f/displayMetrics.densityDpi;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to LinearLayoutManager, so the vector follows this list's orientation
                // and layout direction.
                return CustomLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };

        smoothScroller.setTargetPosition(position);

        startSmoothScroll(smoothScroller);
    }
}
