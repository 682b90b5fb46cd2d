/*
 * Supplies one EstatisticaModItemFragment per modality to a ViewPager and builds each tab title
 * from the modality's sex name and division name. The constructor sorts the list it is given in
 * place, so the caller's list order changes too.
 */
package com.solvavik.activity.estatisticas;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.helpers.SexoHelper;
import app.helpers.DivisaoHelper;

import com.solvavik.models.Estatistica.EstMod;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EstatisticaModPagerAdapter extends FragmentStatePagerAdapter {
  private static final String TAG = "EstatisticaModPagerAdapter";
  private List<EstMod> mods;

  public EstatisticaModPagerAdapter(FragmentManager fm, List<EstMod> mods) {
    super(fm);
    this.mods = mods;

    //<editor-fold desc="Sort modalities">
    Collections.sort(mods, new Comparator<EstMod>() {
      @Override
      public int compare(EstMod m1, EstMod m2) {
        int id1 = Integer.MAX_VALUE;
        int id2 = Integer.MAX_VALUE;

        try {
          id1 = Integer.valueOf(m1.getId());
        } catch (Exception ex) {}
        try {
          id2 = Integer.valueOf(m2.getId());
        } catch (Exception ex) {}

        return Integer.compare(id2, id1);
      }
    });
    //</editor-fold>
  }

  @Override
  public int getCount() {
    return mods != null ? mods.size() : 0;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    if (mods == null || position < 0 || position >= mods.size()) return "";

    EstMod modalidade = mods.get(position);
    StringBuilder builder = new StringBuilder();
    // The sex part appears only when several sexes exist, and the division part only when
    // divisions have options. When both appear they are joined by " - ".
    if (SexoHelper.getInstance().hasMultiple()) {
      builder.append(modalidade.getmSexoName());
    }
    if (DivisaoHelper.getInstance().hasOptions(false)) {
      builder.append(builder.length() > 0 ? " - " : "").append(modalidade.getmDivisaoName());
    }
    return builder.toString();
  }

  @Override
  public Fragment getItem(int position) {
    Log.d(TAG, "Get item : " + position);
    EstatisticaModItemFragment toReturn = null;

    // Each position gets a fresh fragment with its modality already set through setMod.
    if (position >= 0 && position < mods.size()) {
      EstMod mod = mods.get(position);
      toReturn = EstatisticaModItemFragment.newInstance();
      toReturn.setMod(mod);
    }

    return toReturn;
  }
}
