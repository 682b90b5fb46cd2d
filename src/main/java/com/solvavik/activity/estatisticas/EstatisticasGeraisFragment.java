/*
 * Loads the event's general statistics as JSON and presents them with two pagers. newInstance puts
 * the request URL into the arguments and starts the loader. onDataLoaded parses the response into
 * ui and mods, fills the top pager of modalities and selects the first one. Each selection sets
 * the title and fetches that modality's statistics from ui. After a short loading delay, those
 * statistics go into the lower pager with tabs, one EstatisticaModItemFragment per entry. The
 * fields ui and mods are shared by the load path and the selection path.
 */
package com.solvavik.activity.estatisticas;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.callbacks.DataLoadListener;
import app.loaders.JsonObjectFragment;
import app.settings.AppSettings;
import app.util.AppInfo;
import app.util.ColorUtils;

import com.google.android.material.tabs.TabLayout;
import com.solvavik.activity.setup.UniversidadePagerAdapter;
import com.solvavik.general.KnApplication;
import com.solvavik.general.ScreenId;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.Estatistica;
import com.solvavik.models.Estatistica.EstMod;
import com.solvavik.models.EstatisticaUI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class EstatisticasGeraisFragment extends JsonObjectFragment
        implements DataLoadListener<Estatistica.EstMod> {

  public static final String TAG = EstatisticasGeraisFragment.class.getSimpleName();
  /**
   * Adapter for the lower, tabbed pager. A new one replaces it on every selection.
   */
  private EstatisticaModPagerAdapter adapter;
  /**
   * Lower pager, set up in onCreateView. It must exist before bindPager runs.
   */
  public ViewPager viewPager;
  private EstatisticaUI ui;
  private List<Estatistica.EstMod> mods;
  private TabLayout tabLayout;

  private void parseResponse(JSONObject response) {
    ui = EstatisticaUI.fromJson(response);
    // A null parse result gives an empty list, so the sort and size checks that follow still work.
    mods = ui != null ? ui.getEstatisticasUnicas() : new ArrayList<Estatistica.EstMod>();
  }

  private void setupPager() {
    View rootView = getView();
    if (rootView == null) {
      return;
    }
    View topLayout = rootView.findViewById(R.id.estatisticas_mod_first_layout);
    topLayout.setBackgroundColor(ColorUtils.getPrimaryColor());
    ViewPager mPager = (ViewPager) rootView.findViewById(R.id.estatisticas_mod_pager);
    // Names containing the fixed marker compare as greater, and the rest sort by name ascending.
    // After the reverse, marker names come first and the others follow in descending name order.
    // For example, "A", "B" and one marker name end up as the marker name, "B", "A".
    Collections.sort(mods, new Comparator<EstMod>() {
      @Override
      public int compare(EstMod m1, EstMod m2) {
        int liga = Boolean.compare(m1.getNome().toUpperCase().contains("LIGA BENEDITINA"),
                m2.getNome().toUpperCase().contains("LIGA BENEDITINA"));
        if (liga != 0) {
          return liga;
        }
        return m1.getNome().compareTo(m2.getNome());
      }
    });
    Collections.reverse(mods);

    // This adapter drives the top pager, and this fragment is its listener.
    UniversidadePagerAdapter adapter =
            new UniversidadePagerAdapter<EstMod>(getChildFragmentManager(), mods,
                    this, 1.2f, 0.5f,
                    UniversidadePagerAdapter.UniversidadeType.MOD, true);
    int position = 0;
    adapter.setSelectedPosition(position);
    if (mPager != null) {
      mPager.setAdapter(adapter);
      mPager.addOnPageChangeListener(adapter);
      mPager.setOffscreenPageLimit(5);
      // The dimension is negated, so adjacent pages overlap by that amount.
      int paddingInPx = (int) -getResources()
              .getDimension(R.dimen.estatistica_setup_space_between_uni);
      mPager.setPageMargin(paddingInPx);
      mPager.setCurrentItem(position);
      // Called directly so the first modality's title and statistics load without waiting for a
      // page change.
      onPageSelected(position);
    }
  }

  private void bindPager(List<EstMod> statistics) {
    // The bind runs after an asynchronous delay, so it is skipped when the fragment is no longer
    // added.
    if (isAdded()) {
      adapter = new EstatisticaModPagerAdapter(getChildFragmentManager(), statistics);
      viewPager.setAdapter(adapter);
      tabLayout.setupWithViewPager(viewPager);
    }
  }

  public static EstatisticasGeraisFragment newInstance(Bundle args) {
    Log.d(TAG, "Creating instance..");
    EstatisticasGeraisFragment fragment = new EstatisticasGeraisFragment();
    args = args != null ? args : new Bundle();
    // The placeholder inside the URL template is replaced with the current event id.
    args.putString("URL_KEY",
            "https://stats-service.example/?r=evento/getEstatisticasGerais&json={\"eventoID\":selected_evento_id}"
                    .replace("selected_evento_id", AppInfo.getEventId()));
    // The screen ordinal identifies this loader. The response arrives later through onDataLoaded.
    fragment.startLoader(args, ScreenId.ESTATISTICA.ordinal());
    return fragment;
  }

  private void setSectionVisible(int viewId, boolean visible) {
    View rootView = getView();
    if (rootView == null) {
      return;
    }
    View sectionView = rootView.findViewById(viewId);
    if (sectionView != null) {
      sectionView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  private void loadStatistics(final List<Estatistica.EstMod> statistics) {
    // onPreExecute hides the tabs and the lower pager and shows the loading view. onPostExecute
    // reverses that and binds, so each selection briefly shows a loader.
    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
      @Override
      protected void onPreExecute() {
        setSectionVisible(R.id.estatistica_loading, true);
        setSectionVisible(R.id.estatistica_empty, false);
        setSectionVisible(R.id.estatisticas_mod_first_layout, true);
        setSectionVisible(R.id.sliding_tabs, false);
        setSectionVisible(R.id.estatisticas_view_pager, false);
        setSectionVisible(R.id.toolbar_shadow, true);
      }

      @Override
      protected Void doInBackground(Void... voids) {
        try {
          // The pause only keeps the loading view visible. No work happens off the main thread.
          Thread.sleep(500);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        setSectionVisible(R.id.estatistica_loading, false);
        setSectionVisible(R.id.estatistica_empty, false);
        setSectionVisible(R.id.estatisticas_mod_first_layout, true);
        setSectionVisible(R.id.estatisticas_view_pager, true);

        // The tab visibility follows the outer modality list, not the statistics being bound.
        boolean hasModalities = mods != null && mods.size() >= 1;
        setSectionVisible(R.id.sliding_tabs, hasModalities);
        setSectionVisible(R.id.toolbar_shadow, true);

        bindPager(statistics);
      }
    };
    task.execute();
  }

  private void setTitle(String title) {
    View rootView = getView();
    if (rootView == null) {
      return;
    }
    TextView titleTextView = (TextView) rootView.findViewById(R.id.estatisticas_mod_title);
    if (titleTextView != null) {
      titleTextView.setText(title);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                 Bundle savedInstanceState) {
    Activity activity = getActivity();
    if (null != activity && !activity.isFinishing()) {
      ((KnApplication) activity.getApplication()).showInterstitial(getActivity(), "EstatisticasModalidade");
    }
    View fragmentView = inflater.inflate(R.layout.estatistica_modalidade_fragment, container, false);
    viewPager = (ViewPager) fragmentView.findViewById(R.id.estatisticas_view_pager);
    viewPager.setOffscreenPageLimit(5);
    int selectedTextColor = AppSettings.getSelectedTextColor(getActivity());
    int selectedColor = ColorUtils.parseColorOrDefault(AppSettings.getSelectedColor(getActivity()));
    tabLayout = (TabLayout) fragmentView.findViewById(R.id.sliding_tabs);
    tabLayout.setBackgroundColor(selectedColor);
    tabLayout.setSelectedTabIndicatorColor(selectedTextColor);
    tabLayout.setTabTextColors(
            ContextCompat.getColor(getContext(), R.color.whiteDisabled),
            selectedTextColor);
    return fragmentView;
  }

  @Override
  protected void onDataLoaded(JSONObject response) {
    parseResponse(response);

    setupPager();
    // Empty data shows only the empty view and hides the header, tabs, pager and shadow.
    boolean hasModalities = mods != null && mods.size() > 0;
    setSectionVisible(R.id.estatistica_loading, false);
    setSectionVisible(R.id.estatistica_empty, !hasModalities);
    setSectionVisible(R.id.estatisticas_mod_first_layout, hasModalities);
    setSectionVisible(R.id.sliding_tabs, mods != null && mods.size() >= 1);
    setSectionVisible(R.id.estatisticas_view_pager, hasModalities);
    setSectionVisible(R.id.toolbar_shadow, hasModalities);
  }

  @Override
  public void onItemSelected(EstMod m) {

  }

  @Override
  public void onPageSelected(int position) {
    // Needs both the parsed ui and a valid index, so a call before data has loaded does nothing.
    if (mods != null && position >= 0 && position < mods.size() && ui != null) {
      Estatistica.EstMod mod = mods.get(position);
      setTitle(mod.getNome().toUpperCase());
      // The lower pager shows the statistics grouped under the selected modality's id, not the
      // selected entry alone.
      List<Estatistica.EstMod> list = ui.getEstatisticasMod(mod.getModID());
      loadStatistics(list);
    }
  }
}
