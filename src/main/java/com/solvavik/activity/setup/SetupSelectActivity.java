/*
 * Shows a single EventSelectFragment in content_frame, with back navigation on. start() forwards
 * extras and uses fade transitions.
 */
package com.solvavik.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.solvavik.general.KnActivity;
import com.solvavik.lhesp2020.R;

public class SetupSelectActivity extends KnActivity {

    private EventSelectFragment eventSelectFragment;

    public static void start(Activity activity, Bundle bundle) {
        if (activity != null) {
            Intent intent = new Intent(activity, SetupSelectActivity.class);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableBackNavigation();

        // After recreation, the fragment manager has already restored the tagged fragment, so it
        // is reused instead of a second instance being created.
        eventSelectFragment = (EventSelectFragment) getSupportFragmentManager().findFragmentByTag("setup_select_tag");

        if (eventSelectFragment == null) {
            eventSelectFragment = new EventSelectFragment();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in content_frame, so the frame holds just this one.
        transaction.replace(R.id.content_frame, eventSelectFragment, "setup_select_tag");
        transaction.commit();
    }
}
