/*
 * Opens a screen that hosts a single contact fragment. start() builds the launching intent with
 * any extras and a fade transition, and onCreate() puts the fragment in the content frame once the
 * base activity is set up.
 */
package com.solvavik.activity.fale;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import com.solvavik.general.KnActivity;
import com.solvavik.lhesp2020.R;

public class FaleActivity extends KnActivity {
    private static final String tag = FaleActivity.class.getSimpleName();

    private FaleFragment fragment;

    /**
     * A null context makes this a no-op, and launch failures are only logged, so callers never see
     * an exception.
     */
    public static void start(Activity context, Bundle bundle) {
        if (context != null) {
            Intent intent = new Intent(context, FaleActivity.class);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            try {
                context.startActivity(intent);
                // This has to follow startActivity so that the fade pair replaces the default
                // transition.
                context.overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
            } catch (ActivityNotFoundException e) {
                Log.e(tag, e.toString());
            } catch (SecurityException e) {
                Log.e(tag, e.toString());
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableBackNavigation();

        if (fragment == null) {
            fragment = new FaleFragment();
        }
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // replace() removes whatever the content frame holds, so the tag marks the one
            // fragment that remains.
            transaction.replace(
                    R.id.content_frame, fragment, "fale_tag");
            transaction.commit();
        }

    }

}
