/*
 * Supplies one EstatisticasModalidadeFragment per modality in an athlete's statistics, each tab
 * titled with the modality name. The count, titles and pages all read the same
 * atleta.getEstatisticas() list by position, and showAll is passed to every page through
 * setHomeLayout.
 */
package com.solvavik.activity.estatisticas;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.EstatisticaAtleta;
import com.solvavik.models.EstatisticaModalidade;
import com.solvavik.models.Modalidade;

import app.helpers.ModalidadeHelper;

public class ModalidadeStatsPagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "ModalidadeStatsPagerAdapter";
    private EstatisticaAtleta atleta;
    private boolean showAll;

    public ModalidadeStatsPagerAdapter(FragmentManager fm, EstatisticaAtleta estatisticas, boolean showAll) {
        super(fm);
        this.atleta = estatisticas;
        this.showAll = showAll;
    }

    @Override
    public int getCount() {
        // A null athlete gives no pages; otherwise one page per statistics entry.
        return atleta != null ? atleta.getEstatisticas().size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (atleta != null && position >= 0 && position < atleta.getEstatisticas().size()) {
            ModalidadeHelper modalidadeHelper = ModalidadeHelper.getInstanceForMode(ModalidadeHelper.ViewMode.FULL);
            EstatisticaModalidade modalidadeStatistic = atleta.getEstatisticas().get(position);
            Modalidade modalidade = modalidadeHelper.getModalidadeByDbId(modalidadeStatistic.getModalidadeId());
            // Unlike ModalidadePagerAdapter, the title omits the gender label; unknown modalities
            // and out-of-range positions fall back to the generic modality title.
            return modalidade != null ? modalidade.mNome : KnApplication.getStringById(R.string.tabela_modalidade_title);
        }
        return KnApplication.getStringById(R.string.tabela_modalidade_title);
    }

    @Override
    public Fragment getItem(int p) {
        Log.d(TAG, "Get item : " + p);
        // Created only when the pager has no fragment for position p; the modality and layout flag
        // are passed through setters.
        EstatisticasModalidadeFragment fragment = EstatisticasModalidadeFragment.newInstance();
        fragment.setModality(atleta.getEstatisticas().get(p));
        fragment.setHomeLayout(showAll);
        return fragment;
    }
}
