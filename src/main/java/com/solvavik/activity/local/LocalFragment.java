/*
 * Shows locations as tabs over a view pager, with one page per location type that has entries.
 * onCreateView inflates the layout and colors the tab strip from the primary and accent colors.
 * onActivityCreated then builds a LocalPagerAdapter and either binds it to the pager and tabs or,
 * when the adapter reports no pages, hides both and shows the empty view.
 */
package com.solvavik.activity.local;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.util.ColorUtils;

import com.google.android.material.tabs.TabLayout;
import com.solvavik.lhesp2020.R;

public class LocalFragment extends Fragment {

    private final static String logTag = LocalFragment.class.getSimpleName();

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(logTag, "onCreateView");
        View result = inflater.inflate(R.layout.local_fragment, container, false);
        viewPager = (ViewPager) result.findViewById(R.id.local_view_pager);
        // The adapter reports at most three pages, so keeping three off screen keeps every page
        // alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        int indicatorColor = ColorUtils.getAccentColor();
        tabLayout = (TabLayout) result.findViewById(R.id.local_sliding_tabs);
        tabLayout.setBackgroundColor(ColorUtils.getPrimaryColor());
        tabLayout.setSelectedTabIndicatorColor(indicatorColor);
        int normalColor = androidx.core.content.ContextCompat.getColor(getContext(), R.color.whiteDisabled);
        // Unselected tabs use the disabled white, and the selected tab uses the same accent color
        // as the indicator.
        tabLayout.setTabTextColors(normalColor, indicatorColor);
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because setupTabs calls getView, which returns the
        // view only after onCreateView has returned.
        setupTabs();
    }

    private void setupTabs() {
        if (getActivity() != null) {
            // Pages are child fragments, so they are owned by this fragment's child manager.
            LocalPagerAdapter adapter = new LocalPagerAdapter(getChildFragmentManager());
            // Zero pages means none of gyms, lodgings or partners reported data.
            if (adapter.getCount() == 0) {
                getView().findViewById(R.id.local_empty).setVisibility(View.VISIBLE);
                this.viewPager.setVisibility(View.GONE);
                this.tabLayout.setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.local_empty).setVisibility(View.GONE);
                this.viewPager.setVisibility(View.VISIBLE);
                this.tabLayout.setVisibility(View.VISIBLE);
                this.viewPager.setAdapter(adapter);
                // Tab titles come from the adapter's getPageTitle.
                this.tabLayout.setupWithViewPager(this.viewPager);
            }
        }
    }

}
