/*
 * Hosts a single EstatisticasHeaderFragment in content_frame, built from the Intent extras, and
 * shows a share action in the menu. start is the entry point used by other screens: it copies the
 * caller's Bundle into the Intent extras and opens this screen with a fade. setInfo stores an
 * athlete's name, id and university for later reading through the getters; nothing in this class
 * calls it itself.
 */
package com.solvavik.activity.estatisticas;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import androidx.fragment.app.FragmentTransaction;

import com.solvavik.general.KnActivity;
import com.solvavik.lhesp2020.R;

public class EstatisticasActivity extends KnActivity

{
    private static final String TAG = EstatisticasActivity.class.getSimpleName();
    private EstatisticasHeaderFragment estatisticaFragment;
    private String atletaNome;
    private String atletaId;
    private String atletaUni;

    /**
     * A null activity does nothing. Launch failures from a missing or forbidden activity are
     * logged and not rethrown.
     */
    public static void start(Activity act, Bundle bundle) {
        if (act != null) {
            Intent intent = new Intent(act, EstatisticasActivity.class);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            try {
                act.startActivity(intent);
                // Called right after startActivity so the fade applies to this transition.
                act.overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, e.toString());
            } catch (SecurityException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    public String getAtletaId() {
        return atletaId;
    }

    public String getAtletaNome() {
        return atletaNome;
    }

    public String getAtletaUni() {
        return atletaUni;
    }

    public void setInfo(String atletaNome, String atletaId, String atletaUni) {
        this.atletaNome = atletaNome;
        this.atletaId = atletaId;
        this.atletaUni = atletaUni;
    }

    /**
     * Called when the activity is first created.
     *
     * @param savedInstances Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        String url = "www.sportsleague.example/evento/estatisticas";
        createShareIntent(url);
        enableBackNavigation();
        Log.d(TAG, "onCreate EstatisticaActivity");
        // After recreation the manager already holds the fragment under this tag, so it is reused
        // instead of being built again from the extras.
        estatisticaFragment = (EstatisticasHeaderFragment) getSupportFragmentManager().findFragmentByTag("estatistica_tag");
        if (estatisticaFragment == null) {
            estatisticaFragment = EstatisticasHeaderFragment.newInstance(getIntent() != null ? getIntent().getExtras() : null);
        }
        if (estatisticaFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // replace, not add, keeps one fragment in the container when a found fragment is
            // committed again.
            fragmentTransaction.replace(R.id.content_frame, estatisticaFragment, "estatistica_tag");
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Expects the menu to already contain action_share, since findItem returns null for an
        // absent id.
        menu.findItem(R.id.action_share).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }
}
