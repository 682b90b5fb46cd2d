/*
 * Hosts the settings screen as one SettingsFragment placed in the content frame under the tag
 * "settings_tag". It also exposes that fragment so that dialogs opened from it can refresh its
 * views.
 */
package com.solvavik.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.solvavik.general.KnActivity;
import com.solvavik.lhesp2020.R;

public class SettingsActivity extends KnActivity {

    private SettingsFragment settingsFragment;

    /**
     * Does nothing for a null activity. Any extras in params are copied onto the intent, and the
     * fade animations replace the default transition.
     */
    public static void start(Activity activity, Bundle params) {
        if (activity != null) {
            Intent intent = new Intent(activity, SettingsActivity.class);
            if (params != null) {
                intent.putExtras(params);
            }
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
        }
    }

    protected SettingsFragment getSettingsFragment() {
        return settingsFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableBackNavigation();

        // After recreation the fragment manager restores the earlier fragment under this tag, so
        // that instance is reused instead of a new one. The replace below puts whichever instance
        // was found or created into the content frame.
        settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("settings_tag");

        if (settingsFragment == null) {
            settingsFragment = SettingsFragment.newInstance();
        }

        if (null != settingsFragment) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, settingsFragment, "settings_tag");
            ft.commit();
        }

    }

}
