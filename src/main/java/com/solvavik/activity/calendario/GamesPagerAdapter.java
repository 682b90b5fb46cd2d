/*
 * Supplies one CalendarioItemFragment per Dia to the calendar ViewPager, each created with that
 * day's game list. Each page's title is the localized "today" label at todayIndex, or the
 * day-month date otherwise. When the game lists change, refreshFragments finds the fragments the
 * FragmentManager already holds, by the tag FragmentPagerAdapter gives them, and pushes the new
 * lists in. Pages not yet created read the current dias when getItem runs.
 */
package com.solvavik.activity.calendario;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.util.DateUtils;

import com.solvavik.lhesp2020.R;
import com.solvavik.models.Dia;

import java.util.List;

public class GamesPagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = "GamesPagerAdapter";

    private CalendarioFragment calendarioFragment;
    private List<Dia> dias;
    /**
     * Page index of today, or -1 when no page is today.
     */
    int todayIndex;
    private FragmentManager fragmentManager;

    public GamesPagerAdapter(FragmentManager fm, List<Dia> dias, CalendarioFragment calendarioFragment, int todayIndex) {
        super(fm);
        this.fragmentManager = fm;
        this.dias = dias;
        this.calendarioFragment = calendarioFragment;
        this.todayIndex = todayIndex;
    }

    // Tag under which the pager's fragment for the given position is registered
    private String switcherTag(int position) {
        if (calendarioFragment != null) {
            return new StringBuilder("android:switcher:")
                    .append(calendarioFragment.mViewPager.getId()).append(":").append(position).toString();
        }
        return "";
    }

    @Override
    public int getCount() {
        return dias != null ? dias.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title = "";
        if (dias != null && position >= 0 && position < dias.size()) {
            if (todayIndex != -1 && position == todayIndex) {
                title = calendarioFragment.getString(R.string.calendario_today);
            } else {
                title = DateUtils.formatMillis(dias.get(position).mDateLong, DateUtils.dayMonthFormat);
            }
        }

        return title;
    }

    /**
     * Returns null for positions outside dias.
     */
    @Override
    public Fragment getItem(final int position) {
        Log.d(TAG, "Get item : " + position);
        CalendarioItemFragment fragment = null;
        if (position >= 0 && position < dias.size()) {
            fragment = CalendarioItemFragment.newInstance();
            fragment.setJogos(dias.get(position).mJogos);
        }

        return fragment;
    }


    /**
     * Updates only fragments that have already been added, giving each the list at the same index
     * of dias.
     */
    public void refreshFragments() {
        for (int i = 0; i < getCount(); i++) {
            String tag = switcherTag(i);
            if (fragmentManager != null) {
                CalendarioItemFragment fragment = (CalendarioItemFragment) fragmentManager.findFragmentByTag(tag);
                if (fragment != null) {
                    fragment.updateJogos(dias.get(i).mJogos);
                }
            }

        }
    }

}
