/*
 * Shows a university's overall statistics: a horizontal pager of universities at the top, match
 * and win counts, and one tab per modality below. onActivityCreated sets up the university pager
 * and then the tab bar. Selecting a page, the initial one included, stores selectedUniversidade,
 * clears the header values and starts a UniversityStatsTask on the thread-pool executor.
 * onUniversityStatsLoaded ignores results whose event-university id no longer matches the
 * selection, so a late answer for a page already scrolled past is dropped; otherwise it fills the
 * counts and attaches a ModalidadePagerAdapter to the lower pager.
 */
package com.solvavik.activity.estatisticas;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.EstatisticaUniversidade;
import com.solvavik.models.Universidade;

import app.helpers.ModalidadeHelper;
import app.helpers.UniversidadeHelper;
import app.callbacks.DataLoadListener;
import app.callbacks.OnTabSelectListener;
import app.loader.UniversityStatsTask;
import app.settings.AppSettings;
import app.util.ColorUtils;
import com.solvavik.activity.setup.UniversidadePagerAdapter;

import java.util.List;

public class EstatisticasUniFragment extends Fragment implements OnTabSelectListener, DataLoadListener<Universidade> {

    public static final String TAG = EstatisticasUniFragment.class.getSimpleName();
    /**
     * Set only by onPageSelected; the load callback compares results against it.
     */
    private Universidade selectedUniversidade;
    /**
     * The lower pager of modality tabs, not the university pager built in setupPager.
     */
    private ViewPager pager;
    private TabLayout tabLayout;

    public static EstatisticasUniFragment newInstance() {
        Log.d(TAG, "Creating instance..");
        EstatisticasUniFragment fragment = new EstatisticasUniFragment();
        return fragment;
    }

    /**
     * Returns the saved university's position in the filtered list. If no id matches, the loop
     * runs to the end and the result equals the list size, e.g. 5 for a 5-item list, which
     * onPageSelected ignores as out of range. A null or empty list gives 0.
     */
    private int indexOfSelected() {
        UniversidadeHelper helper = UniversidadeHelper.getInstance();
        int selectedIndex = 0;
        List<Universidade> universidades = helper.getUniversidadesFiltradas(false);
        if (universidades != null) {
            String selectedId = AppSettings.getUniversidadeId(getContext());
            for (Universidade u : universidades) {
                if (u.mId.equals(selectedId)) {
                    break;
                }
                selectedIndex++;
            }
        }
        return selectedIndex;
    }

    private void setViewVisible(int layoutId, boolean visible) {
        View root = getView();
        if (root != null) {
            View view = root.findViewById(layoutId);
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Clears the previous university's numbers and hides the tabs before fetching, so old values
     * do not show during the load. Earlier tasks keep running; their results are filtered out in
     * onUniversityStatsLoaded.
     */
    private void loadData(String id) {
        // update title, reset the rest..
        updateHeader();
        bindUniStats(null);
        setViewVisible(R.id.estatistica_uni_loading, true);
        setViewVisible(R.id.estatistica_uni_empty, false);
        setViewVisible(R.id.sliding_tabs, false);
        UniversityStatsTask task = new UniversityStatsTask(id, this);
        // The thread-pool executor lets loads run in parallel instead of queuing behind other
        // AsyncTasks on the serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setupPager(View view) {
        if (view != null) {
            View bottomLayout = view.findViewById(R.id.estatisticas_uni_first_layout);
            String colorText = AppSettings.getSelectedColor(getActivity().getApplicationContext());
            // Falls back to a fixed dark color when no theme color is saved; Color.parseColor
            // throws IllegalArgumentException on a string it cannot parse.
            String color = TextUtils.isEmpty(colorText) ? "#2F3D4D" : colorText;
            bottomLayout.setBackgroundColor(Color.parseColor(color));
            ViewPager pager = view.findViewById(R.id.estatisticas_uni_pager);
            int selectedIndex = indexOfSelected();
            // Built from the same filtered list that indexOfSelected and onPageSelected read, so
            // page positions map to the same universities.
            UniversidadePagerAdapter pagerAdapter = new UniversidadePagerAdapter(getChildFragmentManager(), UniversidadeHelper.getInstance().getUniversidadesFiltradas(false), this, 0.45f, 0.25f, UniversidadePagerAdapter.UniversidadeType.UNI, true);
            pagerAdapter.setSelectedPosition(selectedIndex);
            if (pager != null) {
                pager.setAdapter(pagerAdapter);
                pager.setCurrentItem(selectedIndex);
                // The pager adapter itself listens to page changes and received this fragment as
                // its listener, so later swipes reach onPageSelected.
                pager.addOnPageChangeListener(pagerAdapter);
                // The page-change listener is added after setCurrentItem, so the initial page is
                // not reported to it; the first load is started by hand here.
                onPageSelected(pager.getCurrentItem());
                pager.setOffscreenPageLimit(3);
                // A negative page margin makes neighbouring pages overlap, so several universities
                // are visible at once.
                pager.setPageMargin((int) -getResources().getDimension(R.dimen.estatistica_setup_space_between_uni));
            }
        }
    }

    private void updateHeader() {
        View root = getView();
        if (root != null) {
            TextView title = root.findViewById(R.id.estatisticas_uni_title);
            if (title != null) {
                if (selectedUniversidade != null) {
                    title.setText(selectedUniversidade.mNome);
                    title.setTextColor(ColorUtils.getAccentColor());
                }
            }
        }
    }

    private void setupTabs(View view) {
        pager = view.findViewById(R.id.estatisticas_uni_view_pager);
        // The selected text color drives both the tab indicator and the selected label; unselected
        // labels use whiteDisabled.
        int selectedTextColor = AppSettings.getSelectedTextColor(getActivity());
        String colorText = AppSettings.getSelectedColor(getActivity().getApplicationContext());
        String defaultColor = TextUtils.isEmpty(colorText) ? "#2F3D4D" : colorText;
        tabLayout = view.findViewById(R.id.sliding_tabs);
        int backColor = ColorUtils.parseColorOrDefault(defaultColor);
        tabLayout.setBackgroundColor(backColor);
        tabLayout.setSelectedTabIndicatorColor(selectedTextColor);
        tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.whiteDisabled), selectedTextColor);
        ModalidadeHelper modalidadeHelper = ModalidadeHelper.getInstanceForMode(ModalidadeHelper.ViewMode.CALENDARIO);
        // Hidden when the calendar-mode modality helper reports no options.
        tabLayout.setVisibility(modalidadeHelper.hasOptions(false) ? View.VISIBLE : View.GONE);
    }

    /**
     * A null argument clears both values while still applying the text color and the 0.7 alpha to
     * the labels.
     */
    private void bindUniStats(EstatisticaUniversidade estatisticaUniversidade) {
        View view = getView();
        if (view != null) {
            int textColor = AppSettings.getSelectedTextColor(getContext());
            TextView partidasTitle = view.findViewById(R.id.estatisticas_uni_partidas);
            partidasTitle.setTextColor(textColor);
            partidasTitle.setAlpha(0.7f);
            TextView partidasValue = view.findViewById(R.id.estatisticas_uni_partidas_value);
            partidasValue.setTextColor(textColor);
            partidasValue.setText(estatisticaUniversidade != null ? estatisticaUniversidade.getJogos() + "" : "");
            TextView vitoriasTitle = view.findViewById(R.id.estatisticas_uni_vitorias);
            vitoriasTitle.setTextColor(textColor);
            vitoriasTitle.setAlpha(0.7f);
            TextView vitoriasValue = view.findViewById(R.id.estatisticas_uni_vitorias_value);
            vitoriasValue.setTextColor(textColor);
            vitoriasValue.setText(estatisticaUniversidade != null ? estatisticaUniversidade.getVitorias() + "" : "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        // Skips the interstitial when there is no activity or it is finishing.
        if (activity != null && !activity.isFinishing()) {
            ((KnApplication) activity.getApplication()).showInterstitial(getActivity(), "EstatisticaUniversidade");
        }
        return inflater.inflate(R.layout.estatistica_uni_fragment, container, false);
    }

    @Override
    public void onItemSelected(Universidade universidade) {
        // no-op, when the page changes we get the model id and load data for it
    }

    @Override
    public void onUniversityStatsLoaded(EstatisticaUniversidade data) {
        // isAdded guards against callbacks after the fragment is detached, and the id check drops
        // results for a university that is no longer selected.
        if (isAdded() && data != null && data.getEvtUniId().equals(selectedUniversidade.mEventoUniversidadeId)) {
            setViewVisible(R.id.estatistica_uni_loading, false);
            if (data.getEstatisticasModalidades() != null && data.getEstatisticasModalidades().size() > 0) {
                setViewVisible(R.id.sliding_tabs, true);
                bindUniStats(data);
                // A new adapter per load, on the child fragment manager because the pages are
                // nested fragments.
                ModalidadePagerAdapter adapter = new ModalidadePagerAdapter(getChildFragmentManager(), data.getEstatisticasModalidades());
                adapter.setUniversidade(selectedUniversidade);
                pager.setAdapter(adapter);
                // Linking the tabs again after each adapter change rebuilds the tab titles from
                // the new adapter.
                tabLayout.setupWithViewPager(pager);
            } else {
                setViewVisible(R.id.estatistica_uni_empty, true);
            }
        }
    }

    /**
     * Also called directly from setupPager for the initial page. Out-of-range positions, such as
     * indexOfSelected's no-match result, do nothing.
     */
    @Override
    public void onPageSelected(int position) {
        List<Universidade> universidades = UniversidadeHelper.getInstance().getUniversidadesFiltradas(false);
        if (universidades != null && position >= 0 && position < universidades.size()) {
            Universidade uni = universidades.get(position);
            if (uni != null) {
                selectedUniversidade = uni;
                loadData(selectedUniversidade.mEventoUniversidadeId);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        if (view != null) {
            setupPager(view);
            setupTabs(view);
        }
    }
}
