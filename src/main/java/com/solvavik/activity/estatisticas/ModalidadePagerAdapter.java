/*
 * Supplies one EstatisticaUniversidadeFragment per modality statistic, with tabs sorted by the
 * modality's display name. The constructor sorts the given list in place, so the caller's list
 * order changes too; titles and pages both index that sorted list, keeping tab labels and pages
 * aligned. setUniversidade must be called before pages are created, since getItem hands the stored
 * university to each new fragment.
 */
package com.solvavik.activity.estatisticas;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.EstatisticaModalidade;
import com.solvavik.models.Modalidade;
import com.solvavik.models.Universidade;

import app.helpers.ModalidadeHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ModalidadePagerAdapter extends FragmentStatePagerAdapter {
    private Universidade universidade;
    private List<EstatisticaModalidade> modalidades;

    public ModalidadePagerAdapter(FragmentManager fm, List<EstatisticaModalidade> tabela) {
        super(fm);
        modalidades = tabela;
        // Compares the full display names; modalities the helper cannot find all compare equal
        // under the fallback title, and since Collections.sort is stable they keep their original
        // relative order.
        Comparator<EstatisticaModalidade> comparator = new Comparator<EstatisticaModalidade>() {
            @Override
            public int compare(EstatisticaModalidade o1, EstatisticaModalidade o2) {
                // sort by modality name..
                return getModalidadeName(o1.getModalidadeId()).compareTo(getModalidadeName(o2.getModalidadeId()));
            }
        };
        Collections.sort(modalidades, comparator);
    }

    private String getModalidadeName(String modId) {
        // Looks the modality up in FULL mode by database id; a found modality with mNome "X" and
        // mNomeExibicao "Y" gives "X Y".
        ModalidadeHelper helper = ModalidadeHelper.getInstanceForMode(ModalidadeHelper.ViewMode.FULL);
        Modalidade modalidade = helper.getModalidadeByDbId(modId);
        return modalidade != null ? modalidade.mNome + " " +
                modalidade.mSexo.mNomeExibicao : KnApplication.getStringById(R.string.tabela_modalidade_title);
    }

    @Override
    public int getCount() {
        return modalidades != null ? modalidades.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (modalidades != null && position >= 0 && position < modalidades.size()) {
            // get modality name..
            return getModalidadeName(modalidades.get(position).getModalidadeId());
        }
        return KnApplication.getStringById(R.string.tabela_modalidade_title);
    }

    @Override
    public Fragment getItem(int p) {
        // FragmentStatePagerAdapter calls this only when it has no fragment for position p; the
        // data is passed through setters, not through fragment arguments.
        EstatisticaUniversidadeFragment fragment = new EstatisticaUniversidadeFragment();
        fragment.setModalidade(modalidades.get(p));
        fragment.setUniversidade(universidade);
        return fragment;
    }

    public void setUniversidade(Universidade universidade) {
        this.universidade = universidade;
    }
}
