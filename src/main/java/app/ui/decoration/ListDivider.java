/*
 * Item decoration for a RecyclerView that reserves a band of size pixels below every row and
 * paints a drawable into that band. The band spans the list's width inside its left and right
 * padding. Instances come only from the Builder, which starts with a 1-pixel, mostly transparent
 * black line. attachTo registers the decoration on a list.
 */
package app.ui.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider drawn under each row of a vertical list.
 */
public class ListDivider extends RecyclerView.ItemDecoration {

    private final Drawable drawable;
    private final int size;

    private ListDivider(Drawable drawable, int size) {
        this.drawable = drawable;
        this.size = size;
    }

    public static Builder with(Context context) {
        return new Builder();
    }

    public void attachTo(RecyclerView recyclerView) {
        recyclerView.addItemDecoration(this);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every row, the last one included, gets size pixels of bottom offset; onDraw fills
        // exactly that gap.
        outRect.set(0, 0, 0, size);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // For a row ending at y = 100 with size 2, the band covers y 100 to 102.
            drawable.setBounds(parent.getPaddingLeft(), child.getBottom(),
                    parent.getWidth() - parent.getPaddingRight(), child.getBottom() + size);
            drawable.draw(canvas);
        }
    }

    public static class Builder {
        private Drawable drawable = new ColorDrawable(0x1F000000);
        private int size = 1;

        /**
         * color and drawable replace each other, so whichever is called last wins.
         */
        public Builder color(int color) {
            this.drawable = new ColorDrawable(color);
            return this;
        }

        public Builder drawable(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public ListDivider build() {
            return new ListDivider(drawable, size);
        }
    }
}
