/*
 * Screen opened through start(), which forwards the caller's extras and uses fade transitions. It
 * turns on back navigation and sets the drawer title to the pontuacao_title string on every
 * resume.
 */
package com.solvavik.activity.pontuacao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solvavik.general.KnActivity;
import com.solvavik.lhesp2020.R;

public class PontuacaoActivity extends KnActivity {

    /**
     * Does nothing for a null activity; a null bundle starts the screen without extras.
     */
    public static void start(Activity activity, Bundle bundle) {
        if (activity != null) {
            Intent intent = new Intent(activity, PontuacaoActivity.class);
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
    }

    @Override
    protected void onResume() {
        super.onResume();

        setDrawerTitle(getString(R.string.pontuacao_title));
    }
}
