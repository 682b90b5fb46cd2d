/*
 * Hosts the tab bar and the pager for one game. updateJogo may arrive before or after the views
 * exist, so the game is kept in a field and applied once the pager and tab bar are both ready.
 * Each update installs a new JogoPagerAdapter built from the game and re-links the tabs to it.
 */
package com.solvavik.activity.jogo;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.settings.AppSettings;
import app.util.ColorUtils;

import com.google.android.material.tabs.TabLayout;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.DetailedJogo;

// Tabs of a single game, shown under the score card of JogoLiveFragment
public class JogoTabsFragment extends Fragment {

    private static final String TAG = JogoTabsFragment.class.getSimpleName();

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private JogoPagerAdapter pagerAdapter;
    /**
     * The latest game passed to updateJogo, kept so that onActivityCreated can apply one that
     * arrived before the views existed.
     */
    private DetailedJogo jogo;

    public static JogoTabsFragment newInstance(Bundle args) {
        Log.d(TAG, "Creating instance..");
        JogoTabsFragment fragment = new JogoTabsFragment();
        // A null bundle leaves the fragment without arguments.
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.jogo_tabs_fragment, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.jogo_tabs_view_pager);
        // Keeps two pages on each side of the current one alive instead of recreating them on
        // every swipe.
        viewPager.setOffscreenPageLimit(2);

        // The bar takes the selected color as its background. The indicator and the chosen tab use
        // the selected text color; the other tabs use whiteDisabled.
        final int textColor = AppSettings.getSelectedTextColor(getActivity());
        final int primaryColor = ColorUtils.parseColorOrDefault(AppSettings.getSelectedColor(getActivity()));
        tabLayout = (TabLayout) rootView.findViewById(R.id.jogo_tabs_sliding_tabs);
        tabLayout.setBackgroundColor(primaryColor);
        tabLayout.setSelectedTabIndicatorColor(textColor);
        tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.whiteDisabled), textColor);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (jogo != null) {
            updateJogo(jogo);
        }
    }

    // Rebuilds the tabs for the given game, keeping the selected tab
    public void updateJogo(DetailedJogo jogo) {
        this.jogo = jogo;
        // Before onCreateView, or while detached, only the field is updated.
        if (viewPager != null && tabLayout != null && isAdded()) {
            // Read before the adapter is replaced, because the new adapter would otherwise open at
            // its first page.
            int currentItem = viewPager.getCurrentItem();
            // Uses the child fragment manager, so the tab pages belong to this fragment rather
            // than to the activity.
            pagerAdapter = new JogoPagerAdapter(getChildFragmentManager(), jogo);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            // If the new game has fewer tabs, for example three tabs while index 3 was shown, the
            // pager stays on its first page.
            if (currentItem < pagerAdapter.getCount()) {
                viewPager.setCurrentItem(currentItem);
            }
        }
    }
}
