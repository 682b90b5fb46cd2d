/*
 * Hosts the table screen. onCreate builds a TabelaFragment, and onPrepareOptionsMenu places it in
 * content_frame under the tag "tabela_setup_tag", either directly or after a first-run tutorial
 * when the filter menu is enabled. The filter menu item and the back key look the fragment up by
 * that tag to open or close its filter panel. Back closes an open panel before leaving the screen.
 * TabelaFilter names the fields the sort dialog can filter by.
 */
package com.solvavik.activity.tabela;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.helpers.ModalidadeHelper;
import app.settings.AppSettings;
import app.util.ColorUtils;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.solvavik.general.KnActivity;
import com.solvavik.lhesp2020.R;

public class TabelaActivity extends KnActivity {
    private static final String TAG = TabelaActivity.class.getSimpleName();
    private TabelaFragment setupFragment;

    /**
     * Each constant has a non-empty label, so toString returns it (UNIVERSIDADE gives "Equipe");
     * the enum name is used only for an empty or null label.
     */
    public enum TabelaFilter {
        MODALIDADE("Modalidade"), DIVISAO("Divisão"), SEXO("Sexo"), UNIVERSIDADE("Equipe"), GINASIO("Local"), SEM_FILTRO("Sem Filtro");

        private String label;

        TabelaFilter(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            if (!TextUtils.isEmpty(label)) {
                return label;
            }
            return super.toString();
        }
    }

    private void showTutorialOrSetup() {
        // The learned flag is saved before the tutorial is shown, so it appears at most once even
        // if the screen is left midway.
        boolean learned = AppSettings.getBoolean("settings_tabela_learned", false);
        if (!learned) {
            AppSettings.putBoolean("settings_tabela_learned", true);
            TapTarget showcaseView = TapTarget.forView(findViewById(R.id.showcase_view_notification_calendar), getString(R.string.sc_calendar_desc));
            showcaseView.transparentTarget(true);
            showcaseView.outerCircleColorInt(ColorUtils.getPrimaryColor());
            // Because the showcase cannot be cancelled, the fragment is shown from the target
            // click alone.
            showcaseView.cancelable(false);
            TapTargetView.showFor(this, showcaseView, new TapTargetView.Listener() {
                @Override
                public void onTargetClick(final TapTargetView showcase) {
                    super.onTargetClick(showcase);
                    showSetupFragment();
                }
            });
        } else {
            showSetupFragment();
        }
    }

    private void showSetupFragment() {
        // setupFragment is null until onCreate runs. The fixed tag is what toggleFilter and
        // onBackPressed use to find it.
        if (setupFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, setupFragment, "tabela_setup_tag");
            ft.commit();
        }
    }

    /**
     * Método para iniciar essa Activity.
     */
    public static void start(Activity activity, Bundle extras) {
        // A null activity is ignored, and extras are copied onto the intent only when present.
        if (activity != null) {
            Intent intent = new Intent(activity, TabelaActivity.class);
            if (extras != null) {
                intent.putExtras(extras);
            }
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
        }
    }

    private void toggleFilter() {
        // The instanceof check also covers the case where no fragment is registered under the tag
        // yet.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("tabela_setup_tag");
        if (fragment instanceof TabelaFragment) {
            ((TabelaFragment) fragment).toggleFilter();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("tabela_setup_tag");
        // An open filter panel is closed first, and the key press is consumed without leaving the
        // activity.
        if (fragment instanceof TabelaFragment) {
            TabelaFragment tf = (TabelaFragment) fragment;
            if (tf.isFilterVisible()) {
                tf.toggleFilter();
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createShareIntent("www.solvavik.grupokn.com.br/juca/tabela");
        enableBackNavigation();
        Log.d(TAG, "onCreate TabelaActivity");

        // The fragment is only created here and is attached later from onPrepareOptionsMenu.
        setupFragment = TabelaFragment.newInstance();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_filtrar) {
            toggleFilter();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem filtrarMenuItem = menu.findItem(R.id.action_filtrar);
        // When filtering is enabled for TABELA, the menu item is shown and the tutorial-or-setup
        // path runs; otherwise the fragment is attached directly.
        boolean enableMenu = isMenuEnabled(ModalidadeHelper.ViewMode.TABELA);
        filtrarMenuItem.setVisible(enableMenu);
        if (enableMenu) {
            showTutorialOrSetup();
        } else {
            showSetupFragment();
        }
        return super.onPrepareOptionsMenu(menu);
    }

}
