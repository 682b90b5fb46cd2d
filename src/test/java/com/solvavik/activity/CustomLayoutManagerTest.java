/*
 * Checks that CustomLayoutManager can smooth scroll back up a long list. A RecyclerView of 50
 * fixed-height text rows is laid out at row 40. It is then smoothly scrolled to row 0 while the
 * looper runs for ten seconds. Row 0 must end up as the first completely visible row.
 */
package com.solvavik.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomLayoutManagerTest {

    /** A list scrolled down and smoothly scrolled back to its first row (as the calendar does on new games) shows it again. */
    @Test
    public void smoothScrollReachesARowAbove() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        CustomLayoutManager layoutManager = new CustomLayoutManager(activity);
        list.setLayoutManager(layoutManager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemCount() {
                return 50;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // At 100 pixels each, 50 rows are far taller than the screen, so row 40 starts
                // well below the top.
                row.setHeight(100);
                return new RecyclerView.ViewHolder(row) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("Row " + position);
            }
        });
        activity.setContentView(list);
        list.scrollToPosition(40);
        // Lays the list out at row 40 before the smooth scroll begins.
        shadowOf(Looper.getMainLooper()).idle();

        list.smoothScrollToPosition(0);
        // Advancing the clock by ten seconds lets the scroll's animation frames run to the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, layoutManager.findFirstCompletelyVisibleItemPosition());
    }
}
