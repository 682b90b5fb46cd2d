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
    public View D0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(logTag, "onCreateView");
        View result = inflater.inflate(R.layout.local_fragment, container, false);
        viewPager = (ViewPager) result.findViewById(R.id.local_view_pager);
        viewPager.setOffscreenPageLimit(3);
        int indicatorColor = ColorUtils.getAccentColor();
        tabLayout = (TabLayout) result.findViewById(R.id.local_sliding_tabs);
        tabLayout.setBackgroundColor(ColorUtils.getPrimaryColor());
        tabLayout.setSelectedTabIndicatorColor(indicatorColor);
        int normalColor = androidx.core.content.a_2.a(I(), R.color.whiteDisabled);
        tabLayout.H(normalColor, indicatorColor);
        return result;
    }

    @Override
    public void t0(Bundle savedInstanceState) {
        super.t0(savedInstanceState);
        setupTabs();
    }

    private void setupTabs() {
        if (B() != null) {
            LocalPagerAdapter adapter = new LocalPagerAdapter(B().r());
            if (adapter.f() == 0) {
                g0().findViewById(R.id.local_empty).setVisibility(View.VISIBLE);
                this.viewPager.setVisibility(View.GONE);
                this.tabLayout.setVisibility(View.GONE);
            } else {
                g0().findViewById(R.id.local_empty).setVisibility(View.GONE);
                this.viewPager.setVisibility(View.VISIBLE);
                this.tabLayout.setVisibility(View.VISIBLE);
                this.viewPager.setAdapter(adapter);
                this.tabLayout.setupWithViewPager(this.viewPager);
            }
        }
    }

}
