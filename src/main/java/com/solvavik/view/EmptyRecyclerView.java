/*
 * RecyclerView that trades places with a separate placeholder view whenever its adapter is empty.
 * An observer on the current adapter rechecks the item count on full changes, inserts and
 * removals, hiding this list and showing the placeholder at zero items, and doing the reverse
 * otherwise. setAdapter moves the observer from the old adapter to the new one and runs the check
 * once.
 */
package com.solvavik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {

    private RecyclerView.AdapterDataObserver dataObserver;
    private View emptyView;

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                RecyclerView.Adapter adapter = EmptyRecyclerView.this.getAdapter();
                // With no adapter or no placeholder nothing changes, so setEmptyView must come
                // before setAdapter or a data change for the first check to have effect.
                if (adapter != null && EmptyRecyclerView.this.emptyView != null) {
                    if (adapter.getItemCount() == 0) {
                        EmptyRecyclerView.this.emptyView.setVisibility(View.VISIBLE);
                        EmptyRecyclerView.this.setVisibility(View.GONE);
                    } else {
                        EmptyRecyclerView.this.emptyView.setVisibility(View.GONE);
                        EmptyRecyclerView.this.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }
        };
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);

        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }

        dataObserver.onChanged();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

}
