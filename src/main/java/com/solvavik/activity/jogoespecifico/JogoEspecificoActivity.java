/*
 * Hosts the screen for one event's results. A caller launches it through start with a bundle
 * carrying the event id, and onCreate puts a JogoEspecificoFragment built for that id into
 * content_frame. The fragment later reports a title back through updateTitle, and onResume applies
 * the stored title again.
 */
package com.solvavik.activity.jogoespecifico;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;

import androidx.fragment.app.FragmentTransaction;

import com.solvavik.general.KnActivity;
import com.solvavik.lhesp2020.R;

public class JogoEspecificoActivity extends KnActivity {
    private static final String TAG = JogoEspecificoActivity.class.getSimpleName();
    private JogoEspecificoFragment fragment;
    /**
     * Starts empty, so an onResume before the fragment reports a title passes an empty string,
     * which updateTitle ignores.
     */
    private String title = "";

    /**
     * Copies the caller's bundle onto the intent and plays a fade transition. A null activity
     * makes this do nothing, and launch failures are only logged.
     */
    public static void start(Activity activity, Bundle bundle) {
        if (activity != null) {
            Intent intent = new Intent(activity, JogoEspecificoActivity.class);
            if (bundle != null) {
                intent.putExtras(bundle);
            }

            try {
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, e.toString());
            } catch (SecurityException e) {
                Log.e(TAG, e.toString());
            }
        }

    }

    /**
     * Empty or null titles are ignored, so the drawer keeps the title last set. For example, a
     * fragment that passes "" leaves the previous text in place.
     */
    public void updateTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
            this.setDrawerTitle(this.title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate JogoEspecificoActivity");
        // After a configuration change the fragment manager already holds the tagged fragment, so
        // that one is reused. A new fragment, with its own loader, is built only when none is
        // found.
        this.fragment = (JogoEspecificoFragment) this.getSupportFragmentManager().findFragmentByTag("jogo_especifico_tag");
        this.setupToolbar(true);
        Bundle extras = this.getIntent().getExtras();
        String evtId = "";
        if (extras != null) {
            evtId = extras.getString("jogo_especifico_modalidade_evt_id");
        }

        if (this.fragment == null) {
            this.fragment = JogoEspecificoFragment.newInstance(evtId);
        }

        if (this.fragment != null) {
            FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, this.fragment, "jogo_especifico_tag");
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_share).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        this.updateTitle(this.title);
        super.onResume();
    }
}
