/*
 * Supplies one ViewPager page per Fase in the list: GRUPO phases get a GroupTableFragment, and
 * every other phase, or a null entry, gets a TabelaGameListFragment. Because getItemPosition
 * always answers POSITION_NONE, notifyDataSetChanged makes the pager drop every page and rebuild
 * it through getItem. refreshFragments instead hands each live page its Fase again without
 * recreating it. Both paths index the same fases list, so page i shows fases.get(i).
 */
package com.solvavik.activity.tabela;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.solvavik.models.Fase;

import java.util.List;

public class FasePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Held by reference, so changes the caller makes to this list show up on the next getItem or
     * refreshFragments call.
     */
    private List<Fase> fases;
    private TabelaFragment tabelaFragment;
    private FragmentManager fragmentManager;

    public FasePagerAdapter(FragmentManager fragmentManager, List<Fase> fases, TabelaFragment tabelaFragment) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.fases = fases;
        this.tabelaFragment = tabelaFragment;
    }

    // Each page this state adapter holds is kept under "f" + its position in its saved state
    private String pageTag(int position) {
        return "f" + position;
    }

    @Override
    public int getCount() {
        return fases != null ? fases.size() : 0;
    }

    @Override
    public int getItemPosition(Object object){
        // Reports every page as gone, so the pager recreates all of them after
        // notifyDataSetChanged even when the phase list is unchanged.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (fases != null && position >= 0 && position < fases.size()) ? fases.get(position).mName : "";
    }

    @Override
    public Fragment getItem(int position) {

        // An out-of-range position yields an empty list page with no Fase set.
        if (position < 0 || position >= fases.size()) {
            return new TabelaGameListFragment();
        }

        final Fase fase = fases.get(position);
        if(fase != null && fase.mType == Fase.FaseType.GRUPO) {
            GroupTableFragment fragment = new GroupTableFragment();
            fragment.setFase(fase);

            return fragment;
        } else {
            TabelaGameListFragment fragment = new TabelaGameListFragment();
            fragment.setFase(fase);

            return fragment;
        }
    }

    public void refreshFragments(){
        // getFragment reads each live page back from this bundle by its tag. A position with no
        // live page comes back null, matches neither branch below and is skipped.
        final Bundle pages = (Bundle) saveState();
        for (int i = 0; i < getCount(); ++i) {
            final String tag  = pageTag(i);
            if(fragmentManager != null && pages != null) {
                Fragment page = fragmentManager.getFragment(pages, tag);

                if (page instanceof TabelaGameListFragment) {
                    ((TabelaGameListFragment) page).setFase(fases.get(i));
                } else if (page instanceof GroupTableFragment){
                    ((GroupTableFragment) page).updateFase(fases.get(i));
                }
            }
        }
    }
}
