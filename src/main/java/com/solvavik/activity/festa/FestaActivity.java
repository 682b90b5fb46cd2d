/*
 * Opens a list screen limited to one category of places. start() launches it with any extras and a
 * fade, and onCreate() gives a list fragment the FESTAS type and shows it in the content frame.
 */
package com.solvavik.activity.festa;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import com.solvavik.activity.local.LocalListFragment;
import com.solvavik.general.KnActivity;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.Local;

public class FestaActivity extends KnActivity {

    private static final String tag = FestaActivity.class.getSimpleName();

    public static void start(Activity context, Bundle bundle) {
        if (context != null) {
            Intent intent = new Intent(context, FestaActivity.class);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            try {
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
            } catch (ActivityNotFoundException e) {
                // Launch failures are only logged, so the caller stays on its current screen.
                Log.e(tag, "Activity not found");
            } catch (SecurityException e) {
                Log.e(tag, "Security exception");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableBackNavigation();

        // After a configuration change the fragment manager may already hold the list under this
        // tag. Reusing it avoids stacking a second instance.
        LocalListFragment fragment = (LocalListFragment) getSupportFragmentManager().findFragmentByTag("local_tag");
        if (fragment == null) {
            fragment = new LocalListFragment();
        }
        // The type is set on each creation, for a new or a reused fragment, before the transaction
        // commits.
        fragment.setType(Local.LocalTypes.FESTAS);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment, "local_tag");
        transaction.commit();
    }


}
