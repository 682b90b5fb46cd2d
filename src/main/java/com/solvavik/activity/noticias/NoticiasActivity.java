/*
 * Hosts the news tabs. The static start method launches this activity with optional extras and a
 * fade transition. onCreate sets up sharing and back navigation, then places a
 * NoticiasTabsFragment in the content frame under a fixed tag. Looking the fragment up by that tag
 * first means a fragment the fragment manager restored after recreation is reused rather than
 * replaced by a new one.
 */
package com.solvavik.activity.noticias;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import com.solvavik.general.KnActivity;
import com.solvavik.lhesp2020.R;

public class NoticiasActivity extends KnActivity {

    private final static String TAG = NoticiasActivity.class.getSimpleName();

    private NoticiasTabsFragment tabsFragment;

    /**
     * Does nothing for a null activity. If the launch fails because no matching activity is found
     * or because of a security denial, the error is logged rather than thrown.
     */
    public static void start(final Activity activity, final Bundle args) {
        if (null != activity) {
            final Intent intent = new Intent(activity, NoticiasActivity.class);
            if (args != null) {
                intent.putExtras(args);
            }

            try {
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
            } catch (final ActivityNotFoundException e) {
                Log.e(TAG, e.toString());
            } catch (final SecurityException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createShareIntent("www.app.example/evento/noticias");
        enableBackNavigation();

        Log.d(TAG, "onCreate NoticiasActivity");

        // Reuse the TabFragment if it already exists.
        this.tabsFragment = (NoticiasTabsFragment) this.getSupportFragmentManager()
                .findFragmentByTag("noticias_tag");
        if (this.tabsFragment == null) {
            this.tabsFragment = NoticiasTabsFragment.newInstance(null);
        }

        // Loads the TabFragment.
        if (this.tabsFragment != null) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Replacing under the same tag keeps the tag lookup above working the next time the
            // activity is recreated.
            transaction.replace(R.id.content_frame, this.tabsFragment, "noticias_tag");
            transaction.commit();
        }
    }
}
