/*
 * Opens the live games screen and hosts its list fragment. launchJogos picks the target by
 * environment: in a test environment it starts this activity, otherwise the calendar activity,
 * then copies any extras onto the intent and applies a fade transition. onCreate sets up sharing
 * and back navigation, then places a JogosFragment into the content frame, reusing one already
 * registered under the same tag.
 */
package com.solvavik.activity.jogos;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import app.util.AppInfo;

import com.solvavik.activity.calendario.CalendarioActivity;
import com.solvavik.general.KnActivity;
import com.solvavik.lhesp2020.R;

public class JogosActivity extends KnActivity {

    private final static String logTag = JogosActivity.class.getSimpleName();

    /**
     * Does nothing when activity is null. A missing target or a denied start is only logged, so
     * callers get no error.
     */
    public static void launchJogos(Activity activity, Bundle extras) {
        if (activity != null) {
            Intent newIntent;
            if (AppInfo.isTestEnvironment()) {
                newIntent = new Intent(activity, JogosActivity.class);
            } else {
                newIntent = new Intent(activity, CalendarioActivity.class);
            }
            if (extras != null)
                newIntent.putExtras(extras);
            try {
                activity.startActivity(newIntent);
                // The transition override has to follow startActivity to apply to this launch.
                activity.overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
            } catch (ActivityNotFoundException | SecurityException ex) {
                Log.e(logTag, ex.toString());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createShareIntent("www.sports-server.example/juca/aovivo");
        enableBackNavigation();
        // Passing false means the drawer is never opened from here.
        showJogosFragment(false);
        Log.d(logTag, "onCreate JogosActivity");
    }

    private void showJogosFragment(boolean isNavigationDrawerEnabled) {
        if (drawerManager != null) {
            if (isNavigationDrawerEnabled)
                drawerManager.openDrawerDelayed();
        }
        // Looking up the tag first lets a fragment restored by the fragment manager after
        // recreation be reused instead of building a new one.
        JogosFragment jogosFragment = (JogosFragment) getSupportFragmentManager().findFragmentByTag("jogos_tag");
        if (jogosFragment == null) {
            jogosFragment = JogosFragment.newInstance();
        }
        if (jogosFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // replace removes whatever the content frame held, so only one games fragment is
            // shown.
            fragmentTransaction.replace(R.id.content_frame, jogosFragment, "jogos_tag");
            fragmentTransaction.commit();
        }
    }

}
