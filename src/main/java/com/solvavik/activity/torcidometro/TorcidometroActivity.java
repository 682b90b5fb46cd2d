/*
 * Opens the torcidometro screen: start launches this activity with optional extras and a fade
 * transition. onCreate enables back navigation, sets up a share intent, then places a
 * TorcidometroFragment into the content frame under the tag torcidometro_tag. onPrepareOptionsMenu
 * makes the share action visible whenever the menu is prepared.
 */
package com.solvavik.activity.torcidometro;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solvavik.general.KnActivity;
import com.solvavik.lhesp2020.R;

public class TorcidometroActivity extends KnActivity {

    private static final String TAG = TorcidometroActivity.class.getSimpleName();

    private TorcidometroFragment torcidometroFragment;

    /**
     * Does nothing when activity is null, and a non-null bundle becomes the intent's extras. If
     * the launch throws ActivityNotFoundException or SecurityException, the error is only logged
     * and the fade is skipped, because overridePendingTransition follows startActivity in the same
     * try.
     */
    public static void start(Activity activity, Bundle bundle) {
        if (activity != null) {
            Intent intent = new Intent(activity, TorcidometroActivity.class);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            try {
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
            } catch (ActivityNotFoundException exception) {
                Log.e(TAG, exception.toString());
            } catch (SecurityException exception) {
                Log.e(TAG, exception.toString());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        enableBackNavigation();

        Log.d(TAG, "onCreate TorcidometroActivity");
        createShareIntent("www.events.example/juca/torcidometro");
        // Reuse the fragment kept by the fragment manager, if any
        torcidometroFragment = (TorcidometroFragment) getSupportFragmentManager().findFragmentByTag("torcidometro_tag");
        if (torcidometroFragment == null) {
            // No tagged fragment exists yet, so a new one is built, and newInstance also calls
            // startLoader on it.
            torcidometroFragment = TorcidometroFragment.newInstance();

        }
        if (torcidometroFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Replacing under the same tag is what lets the lookup above find this fragment again
            // when the activity is recreated.
            fragmentTransaction.replace(R.id.content_frame, torcidometroFragment, "torcidometro_tag");
            fragmentTransaction.commit();

        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_share)
                .setVisible(true);

        return super.onPrepareOptionsMenu(menu);
    }

}
