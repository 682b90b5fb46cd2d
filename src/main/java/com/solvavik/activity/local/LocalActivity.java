/*
 * Opens the locations screen and puts a LocalFragment into its content frame. launchLocal copies
 * optional extras onto the intent, starts the activity with a fade transition, and only logs when
 * the start fails. onCreate enables back navigation and reuses a fragment already registered under
 * its tag before replacing the frame.
 */
package com.solvavik.activity.local;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import com.solvavik.general.KnActivity;
import com.solvavik.lhesp2020.R;

public class LocalActivity extends KnActivity {

    private final static String logTag = LocalActivity.class.getSimpleName();

    public static void launchLocal(Activity activity, Bundle extras) {
        // A null activity makes the call a no-op.
        if (activity != null) {
            Intent newIntent = new Intent(activity, LocalActivity.class);
            if (extras != null)
                newIntent.putExtras(extras);
            try {
                activity.startActivity(newIntent);
                activity.overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
            } catch (ActivityNotFoundException ex) {
                Log.e(logTag, "Activity not found");
            } catch (SecurityException ex) {
                Log.e(logTag, "Security exception");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableBackNavigation();
        String tag = "local_tag";
        // Reusing the tagged fragment keeps one restored after recreation instead of adding a new
        // instance.
        LocalFragment localsFragment = (LocalFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (localsFragment == null)
            localsFragment = new LocalFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, localsFragment, tag);
        fragmentTransaction.commit();
    }

}
