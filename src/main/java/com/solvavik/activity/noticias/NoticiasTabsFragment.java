/*
 * Shows the news pages in a ViewPager, with a TabLayout bar colored from the user's settings.
 * onCreateView builds and styles the views, and onActivityCreated then attaches a
 * NoticiasPagerAdapter and links the tabs to the pager. This order matters because setupPager
 * needs the pager and the tab bar that onCreateView assigns.
 */
package com.solvavik.activity.noticias;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solvavik.lhesp2020.R;
import app.settings.AppSettings;
import app.util.ColorUtils;

public class NoticiasTabsFragment extends Fragment {
    private final static String TAG = NoticiasTabsFragment.class.getSimpleName();

    private NoticiasPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private void setupPager() {
        if (viewPager != null) {
            // The child fragment manager nests the page fragments under this fragment, so they
            // follow its lifecycle.
            pagerAdapter = new NoticiasPagerAdapter(this.getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    /**
     * Arguments are set only when a bundle is given, and NoticiasActivity passes null.
     */
    public static NoticiasTabsFragment newInstance(final Bundle args) {
        Log.d(TAG, "Creating instance..");

        NoticiasTabsFragment localFragment = new NoticiasTabsFragment();
        if (null != args) {
            localFragment.setArguments(args);
        }
        return localFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.noticias_fragment, container, false);
        viewPager = (ViewPager)rootView.findViewById(R.id.noticias_view_pager);
        // With two pages, a limit of 2 keeps both page fragments alive while switching tabs, so
        // neither page's view is torn down.
        viewPager.setOffscreenPageLimit(2);

        final int textColor = AppSettings.getSelectedTextColor(this.getActivity());
        // The stored color string is parsed, falling back to a default color when it cannot be
        // parsed.
        final int primaryColor = ColorUtils.parseColorOrDefault(AppSettings.getSelectedColor(this.getActivity().getApplicationContext()));
        tabLayout = (TabLayout)rootView.findViewById(R.id.sliding_tabs);
        tabLayout.setBackgroundColor(primaryColor);
        tabLayout.setSelectedTabIndicatorColor(textColor);
        // Unselected tab text uses the disabled white, while selected text uses the settings text
        // color, which also colors the tab indicator.
        tabLayout.setTabTextColors(ContextCompat.getColor(this.getContext(), R.color.whiteDisabled),
                textColor);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupPager();
    }
}
