/*
 * Hosts the static company information screen. start() launches it with optional extras and a fade
 * transition. onCreate reuses a fragment already registered under company_tag or builds a new one,
 * then commits it to the content frame. Each resume sets the drawer title back to the app name.
 */
package com.solvavik.activity.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import com.solvavik.general.KnActivity;
import com.solvavik.lhesp2020.R;

public class CompanyActivity extends KnActivity {

    private final static String TAG = CompanyActivity.class.getSimpleName();
    private CompanyFragment companyFragment;

    /**
     * Unlike the chat launcher, this one does not catch launch failures, so they reach the caller.
     */
    public static void start(Activity activity, Bundle bundle) {
        if (activity != null) {

            Intent intent = new Intent(activity, CompanyActivity.class);
            if (bundle != null) intent.putExtras(bundle);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableBackNavigation();

        Log.d(TAG,"onCreate CompanyActivity");

        // Looking up the tag first lets a fragment restored after a configuration change be reused
        // instead of building a duplicate.
        companyFragment = (CompanyFragment) getSupportFragmentManager().findFragmentByTag("company_tag");
        if (companyFragment == null) {
            companyFragment = CompanyFragment.newInstance();
        }

        if (companyFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, companyFragment, "company_tag");
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, so any title set while the screen was in the background is
        // replaced.
        setDrawerTitle(getString(R.string.app_name));
    }
}
