/*
 * Hosts the about screen: launch opens it with a fade, and onCreate enables back navigation,
 * prepares a share intent for a fixed link and places AboutFragment in the content frame under a
 * fixed tag.
 */
package com.solvavik.activity.sobre;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import com.solvavik.general.KnActivity;
import com.solvavik.lhesp2020.R;

public class SobreActivity extends KnActivity {

    private static final String TAG = SobreActivity.class.getSimpleName();

    private AboutFragment aboutFragment;

    /**
     * A null activity launches nothing; extras are copied into the intent only when a bundle is
     * given.
     */
    public static void launch(Activity activity, Bundle bundle) {
        if(activity != null) {
            Intent intent = new Intent(activity, SobreActivity.class);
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

        Log.d(TAG, "onCreate SobreActivity");
        String link = "www.eventapp.example/app/sobre";
        createShareIntent(link);

        // After recreation the fragment manager restores the fragment under this tag, so looking
        // it up reuses that instance instead of making a second.
        aboutFragment = (AboutFragment) getSupportFragmentManager().findFragmentByTag("sobre_tag");

        if (aboutFragment == null) {
            aboutFragment = AboutFragment.newInstance();
        }

        if(aboutFragment!= null) {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.replace(R.id.content_frame, aboutFragment, "sobre_tag");
            t.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done on each resume so the drawer shows this screen's title whenever it comes back to
        // the front.
        setDrawerTitle(getString(R.string.sobre));
    }

}
