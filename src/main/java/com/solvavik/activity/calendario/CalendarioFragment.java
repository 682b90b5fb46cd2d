/*
 * Calendar content: fetches the event's games for the active filter (UNIVERSIDADE, MODALIDADE,
 * GINASIO, DIVISAO or SEM_FILTRO) and pages them by day with tabs. newInstance picks the filter
 * from the arguments or the saved choice, builds the results URL and starts loading. onDataLoaded
 * passes the JSON, or a URL reload, to ScheduleLoadTask, which reports back through onDaysLoaded;
 * there the pager adapter is built and the tab for today or the next day is selected. Filter
 * changes arrive through selectFilter: no filter reloads at once, while the others open a
 * SortDialogFragment whose answer comes back in onSortSelected. The chosen filter lives in a
 * static field shared by every instance.
 */
package com.solvavik.activity.calendario;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.callbacks.SortListener;
import app.callbacks.ScheduleListener;
import app.helpers.DivisaoHelper;
import app.helpers.JogoHelper;
import app.helpers.GinasioHelper;
import app.helpers.ModalidadeHelper;
import app.helpers.UniversidadeHelper;
import app.loader.ScheduleLoadTask;
import app.loaders.JsonArrayFragment;
import app.settings.AppSettings;
import app.util.AppInfo;
import app.util.ColorUtils;

import com.google.android.material.tabs.TabLayout;
import com.solvavik.activity.tabela.SortDialogFragment;
import com.solvavik.activity.tabela.TabelaActivity;
import com.solvavik.general.KnActivity;
import com.solvavik.general.KnApplication;
import com.solvavik.general.ScreenId;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.Dia;
import com.solvavik.models.Divisao;
import com.solvavik.models.Modalidade;
import com.solvavik.models.Universidade;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class CalendarioFragment extends JsonArrayFragment implements ScheduleListener, SortListener {
    /**
     * Days currently paged. findTodayIndex and findNextIndex read it, so it must be set before
     * they run.
     */
    private List<Dia> mDias;

    private static final String TAG = CalendarioFragment.class.getSimpleName();
    public ViewPager mViewPager;
    private GamesPagerAdapter mAdapter;
    private TabLayout mTabLayout;
    /**
     * When true, the next selectFilter call is swallowed and the flag is reset to false.
     */
    private boolean mIgnoreNextSelection = false;
    /**
     * Static, so the last choice outlives fragment recreation and can be read by the static
     * newInstance and buildResultsUrl. It stays null until a valid ordinal or a selection sets it.
     */
    private static TabelaActivity.TabelaFilter sSelectedFilter;

    /**
     * With a found entry, the drawer title becomes the calendar title, a colon and the entry's
     * name. SEM_FILTRO, a null filter or a failed lookup leave the plain title. Only applies
     * inside a KnActivity.
     */
    private void updateTitle() {
        if (getActivity() instanceof KnActivity) {
            StringBuilder builder = new StringBuilder();
            builder.append(getString(R.string.calendario_title));
            if (sSelectedFilter != null) {
                switch (sSelectedFilter) {
                    case UNIVERSIDADE: {
                        // The calendar-specific university setting falls back to the user's own
                        // university id when it was never set.
                        String uniId = AppSettings.getUniversidadeId(KnApplication.getInstance().getApplicationContext());
                        uniId = AppSettings.getString("settings_uni_calendar_selected", uniId);
                        Universidade uni = UniversidadeHelper.getInstance().findById(uniId);
                        if (uni != null) {
                            builder.append(": ").append(uni.mNome);
                        }
                    } break;
                    case MODALIDADE: {
                        String modalidadeId = AppSettings.getString("settings_mod_calendar_selected", "-1");
                        Modalidade modalidade = ModalidadeHelper.getInstance().getModalidadeById(modalidadeId);
                        if (modalidade != null) {
                            builder.append(": ").append(modalidade.mNome);
                        }
                    } break;
                    case GINASIO: {
                        String ginId = AppSettings.getString("settings_gin_calendar_selected", "-1");
                        String nome = GinasioHelper.getInstance().getGinasioNome(ginId);
                        if (!TextUtils.isEmpty(nome)) {
                            builder.append(": ").append(nome);
                        }
                    } break;
                    case DIVISAO: {
                        String divId = AppSettings.getString("settings_div_calendar_selected", "-1");
                        Divisao div = DivisaoHelper.getInstance().getDivisaoByServerId(divId);
                        if (div != null) {
                            builder.append(": ").append(div.mNome);
                        }
                    } break;
                }
            }
            ((KnActivity) getActivity()).setDrawerTitle(builder.toString());
        }
    }

    private void setupAdapter(List<Dia> dias) {
        if (getActivity() != null) {
            mDias = dias;
            // mDias is assigned first because findTodayIndex, whose result goes to the adapter,
            // reads it. The attached check guards getChildFragmentManager, which needs a host.
            mAdapter = new GamesPagerAdapter(getChildFragmentManager(), mDias, this, findTodayIndex());
        }
    }

    /**
     * Parses already fetched JSON on the thread pool executor, so it can run alongside other
     * AsyncTasks. A null mode falls back to UNIVERSIDADE.
     */
    private void loadResultsFromArray(JSONArray results, TabelaActivity.TabelaFilter baseMode) {
        // check params
        if (baseMode == null) {
            baseMode = TabelaActivity.TabelaFilter.UNIVERSIDADE;
        }
        new ScheduleLoadTask(results, this, false, baseMode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Hides the empty view and shows the loading view, then lets ScheduleLoadTask fetch the URL
     * itself; the URL goes in as its execute parameter, with no array.
     */
    private void loadResultsFromUrl(String url, TabelaActivity.TabelaFilter baseMode) {
        // check params
        if (baseMode == null) {
            baseMode = TabelaActivity.TabelaFilter.UNIVERSIDADE;
        }
        setEmptyVisibility(View.GONE);
        setLoadingVisibility(View.VISIBLE);
        new ScheduleLoadTask(null, this, true, baseMode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Fills the {ID} and selected_evento_id placeholders. For example, DIVISAO with saved id 5 and
     * event id 9 gives ...eventoID=9&divisaoID=5&json_=true. Unset ids become -1, except
     * UNIVERSIDADE, which falls back to the user's university.
     */
    private static String buildResultsUrl(TabelaActivity.TabelaFilter baseMode) {
        String url = null;
        String encodedUrl = null;
        try {
            // check params
            if (baseMode == null) {
                baseMode = TabelaActivity.TabelaFilter.UNIVERSIDADE;
            }

            switch (baseMode) {
                case UNIVERSIDADE: {
                    String uniId = AppSettings.getUniversidadeId(KnApplication.getInstance().getApplicationContext());
                    uniId = AppSettings.getString("settings_uni_calendar_selected", uniId);
                    Log.d(TAG, "Uni selected : " + uniId);
                    final String jogosUrl = "https://events.example/index.php?" +
                            "r=site/resultados&eventoID=" +
                            "selected_evento_id" +
                            "&universidadeID={ID}&json_=true";
                    url = jogosUrl.replace("{ID}", uniId + "");
                    url = url.replace("selected_evento_id", AppInfo.getEventId());
                    // The encoded form is only logged. url is assigned before encoding, so the
                    // unencoded value is returned even if encoding throws.
                    encodedUrl = URLEncoder.encode(url, "utf-8");
                    break;
                }
                case MODALIDADE: {
                    String modalidadeId = AppSettings.getString("settings_mod_calendar_selected", "-1");
                    Log.d(TAG, "Mod selected : " + modalidadeId);
                    final String jogosUrl = "https://events.example/index.php?" +
                            "r=site/resultados&eventoID=" +
                            "selected_evento_id" +
                            "&modalidadeID={ID}&json_=true";
                    url = jogosUrl.replace("{ID}", modalidadeId + "");
                    url = url.replace("selected_evento_id", AppInfo.getEventId());
                    encodedUrl = URLEncoder.encode(url, "utf-8");
                    break;
                }
                case GINASIO: {
                    String ginId = AppSettings.getString("settings_gin_calendar_selected", "-1");
                    Log.d(TAG, "Ginasio selected : " + ginId);
                    final String jogosUrl = "https://events.example/index.php?" +
                            "r=site/resultados&eventoID=" +
                            "selected_evento_id" +
                            "&ginasioID={ID}&json_=true";
                    url = jogosUrl.replace("{ID}", ginId + "");
                    url = url.replace("selected_evento_id", AppInfo.getEventId());
                    encodedUrl = URLEncoder.encode(url, "utf-8");

                    break;
                }
                case DIVISAO: {
                    String divId = AppSettings.getString("settings_div_calendar_selected", "-1");
                    Log.d(TAG, "Divisao selected : " + divId);
                    final String jogosUrl = "https://events.example/index.php?" +
                            "r=site/resultados&eventoID=" +
                            "selected_evento_id" +
                            "&divisaoID={ID}&json_=true";
                    url = jogosUrl.replace("{ID}", divId + "");
                    url = url.replace("selected_evento_id", AppInfo.getEventId());
                    encodedUrl = URLEncoder.encode(url, "utf-8");
                    break;
                }
                // Only the event id is sent, so the results are not narrowed by any filter.
                case SEM_FILTRO: {
                    final String jogosUrl = "https://events.example/index.php?" +
                            "r=site/resultados&eventoID=" +
                            "selected_evento_id" +
                            "&json_=true";
                    url = jogosUrl.replace("selected_evento_id", AppInfo.getEventId());
                    encodedUrl = URLEncoder.encode(url, "utf-8");
                    break;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "Builded URL NOT Encoded : " + url);
        Log.d(TAG, "Builded URL : " + encodedUrl);
        return url;
    }

    /**
     * The adapter is set and its pages refreshed before setupWithViewPager, so the tabs are built
     * from the new pages; the current page is chosen last.
     */
    private void updatePager() {
        if (mViewPager != null && mAdapter != null) {
            mViewPager.setAdapter(mAdapter);
            mViewPager.getAdapter().notifyDataSetChanged();
            mAdapter.refreshFragments();
            if (mTabLayout != null) {
                mTabLayout.setupWithViewPager(mViewPager);

                final int todayIdx = findTodayIndex();
                final int nextIdx = findNextIndex();
                // Today's tab wins; otherwise the first day not yet past is used. For example,
                // days at 10:00 on the 3rd, 4th and 5th, with now the 4th at 15:00, give index 1
                // from findTodayIndex.
                int toGoIdx = todayIdx == -1 ? nextIdx : todayIdx;
                mViewPager.setCurrentItem(toGoIdx);
            }
        }
    }

    /**
     * The saved filter is the default, but any args bundle replaces it: args without "selected"
     * give SEM_FILTRO, not the saved value. An ordinal outside the enum leaves the static filter
     * as it was.
     */
    public static CalendarioFragment newInstance(Bundle args) {
        Log.d(TAG, "Creating instance..");
        final CalendarioFragment fragment = new CalendarioFragment();
        int toGoId = AppSettings.getInt("calendar_last_selected", TabelaActivity.TabelaFilter.SEM_FILTRO.ordinal());
        if (args != null) {
            toGoId = args.getInt("selected", TabelaActivity.TabelaFilter.SEM_FILTRO.ordinal());
        }
        if (toGoId >= 0 && toGoId < TabelaActivity.TabelaFilter.values().length) {
            sSelectedFilter = TabelaActivity.TabelaFilter.values()[toGoId];
        }
        Bundle newArgs = args == null ? new Bundle() : args;
        // When a bundle is given, that same bundle is reused. It gains URL_KEY with the results
        // URL before startLoader receives it together with the calendar screen id.
        newArgs.putString("URL_KEY", buildResultsUrl(sSelectedFilter));

        fragment.startLoader(newArgs, ScreenId.CALENDARIO.ordinal());
        return fragment;
    }

    /**
     * Matches day of month, month and year in the device's default time zone, so any time on
     * today's date counts. Returns the first match, or -1 when there is none or no days are
     * loaded.
     */
    private int findTodayIndex() {
        final long nowLong = System.currentTimeMillis();
        final Date now = new Date(nowLong);
        final Calendar todayCal = Calendar.getInstance();
        todayCal.setTime(now);
        if (mDias != null) {
            for (int i = 0; i < mDias.size(); i++) {
                final Dia dia = mDias.get(i);
                final Date diaDt = new Date(dia.mDateLong);
                final Calendar diaCal = Calendar.getInstance();
                diaCal.setTime(diaDt);
                if (diaCal.get(Calendar.DAY_OF_MONTH) == todayCal.get(Calendar.DAY_OF_MONTH) &&
                        diaCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR) &&
                        diaCal.get(Calendar.MONTH) == todayCal.get(Calendar.MONTH)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the first day whose timestamp is at or after now, or 0 when none is, so a finished
     * event opens on its first tab. A day stamped earlier today counts as past by this test, which
     * is why updatePager tries findTodayIndex first.
     */
    private int findNextIndex() {
        final long nowLong = System.currentTimeMillis();
        final Date now = new Date(nowLong);
        final Calendar todayCal = Calendar.getInstance();
        todayCal.setTime(now);
        if (mDias != null) {
            for (int i = 0; i < mDias.size(); i++) {
                final Dia dia = mDias.get(i);
                final Date diaDt = new Date(dia.mDateLong);
                final Calendar diaCal = Calendar.getInstance();
                diaCal.setTime(diaDt);
                if (diaDt.getTime() >= now.getTime()) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Persists the ordinal that newInstance reads back. sSelectedFilter must be non-null here.
     */
    private void saveSelectedFilter() {
        AppSettings.writeInt(getContext(), "calendar_last_selected", sSelectedFilter.ordinal());
    }

    /**
     * Does nothing before the view exists or when the layout lacks the view; setLoadingVisibility
     * below follows the same rule.
     */
    private void setEmptyVisibility(int visibility) {
        View view = getView();
        if (view != null) {
            View emptyView = view.findViewById(R.id.calendario_empty);
            if (emptyView != null) {
                emptyView.setVisibility(visibility);
            }
        }
    }

    private void setLoadingVisibility(int visibility) {
        View view = getView();
        if (view != null) {
            View loadingView = view.findViewById(R.id.calendario_loading);
            if (loadingView != null) {
                loadingView.setVisibility(visibility);
            }
        }
    }

    /**
     * position is only logged. Nothing loads unless the fragment is attached, and a null selection
     * loads the UNIVERSIDADE URL.
     */
    private void setupContent(TabelaActivity.TabelaFilter selection, int position) {
        Log.d(TAG, "setupContent : " + position);
        if (selection == null) {
            selection = TabelaActivity.TabelaFilter.UNIVERSIDADE;
        }

        if (isAdded()) {
            String url = buildResultsUrl(selection);

            loadResultsFromUrl(url, selection);
        }
    }

    /**
     * Stores the selection before the dialog opens, so onSortSelected later saves this filter. A
     * dialog already shown under tabela_tag blocks a second one. This fragment is registered as
     * the dialog's listener.
     */
    private synchronized void showTabelaFragment(TabelaActivity.TabelaFilter selection) {
        FragmentActivity activity = getActivity();
        if (selection == null) {
            selection = TabelaActivity.TabelaFilter.UNIVERSIDADE;
        }
        sSelectedFilter = selection;
        if (activity != null) {
            SortDialogFragment sortFrag = new SortDialogFragment();
            sortFrag.setShowPrefix(true);
            sortFrag.setCategory(ModalidadeHelper.ViewMode.CALENDARIO);
            sortFrag.setSortField(selection);
            sortFrag.setListener(this);
            Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("tabela_tag");
            if (prev == null) {
                sortFrag.show(activity.getSupportFragmentManager(), "tabela_tag");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.calendario_fragment, container, false);

        mViewPager = (ViewPager) layout.findViewById(R.id.calendario_view_pager);
        // Keeps up to four pages on each side of the current one alive, so moving between nearby
        // days does not rebuild their lists.
        mViewPager.setOffscreenPageLimit(4);

        final int selectedTextColor = AppSettings.getSelectedTextColor(getActivity());
        final int bgColor = ColorUtils.parseColorOrDefault(AppSettings.getSelectedColor(getActivity().getApplicationContext()));
        mTabLayout = (TabLayout) layout.findViewById(R.id.sliding_tabs);
        mTabLayout.setBackgroundColor(bgColor);
        mTabLayout.setSelectedTabIndicatorColor(selectedTextColor);
        // Unselected tabs use whiteDisabled. The selected tab text and the indicator use the
        // chosen text color, over the chosen background color.
        mTabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.whiteDisabled), selectedTextColor);

        return layout;
    }

    @Override
    public void onResume() {
        // Refreshes the drawer title on every resume so it reflects the current static filter.
        updateTitle();
        super.onResume();
    }

    @Override
    protected void onDataLoaded(JSONArray jogos) {
        if (jogos != null && jogos.length() > 0) {
            loadResultsFromArray(jogos, sSelectedFilter);
        } else if (jogos == null && sSelectedFilter == TabelaActivity.TabelaFilter.GINASIO) {
            loadResultsFromUrl("justanemptyurlwontbeused", sSelectedFilter);
        } else if (jogos == null && (sSelectedFilter == TabelaActivity.TabelaFilter.UNIVERSIDADE ||
                sSelectedFilter == TabelaActivity.TabelaFilter.MODALIDADE)) {
            loadResultsFromArray(null, sSelectedFilter);
        } else {
            setLoadingVisibility(View.GONE);
            setEmptyVisibility(View.VISIBLE);
        }
    }

    public void selectFilter(int filterId) {
        // Unknown codes do nothing. Only code 3 takes effect at once and saves itself; the others
        // wait for the sort dialog, and their save happens in onSortSelected.
        if (!mIgnoreNextSelection) {
            // 0 - universidade, 1 - modalidade, 2 - ginasio, 3 - sem filtro, 4 - divisao
            TabelaActivity.TabelaFilter selection = TabelaActivity.TabelaFilter.UNIVERSIDADE;
            if (filterId == 2) {
                selection = TabelaActivity.TabelaFilter.GINASIO;
            } else if (filterId == 0) {
                selection = TabelaActivity.TabelaFilter.UNIVERSIDADE;
            } else if (filterId == 1) {
                selection = TabelaActivity.TabelaFilter.MODALIDADE;
            } else if (filterId == 3) {
                selection = TabelaActivity.TabelaFilter.SEM_FILTRO;
                sSelectedFilter = selection;
                saveSelectedFilter();
                updateTitle();
                // Same URL that buildResultsUrl gives for SEM_FILTRO.
                String url = "https://events.example/index.php?" +
                                "r=site/resultados&eventoID=" +
                                "selected_evento_id" +
                                "&json_=true";
                url = url.replace("selected_evento_id", AppInfo.getEventId());
                loadResultsFromUrl(url, selection);
                return;
            } else if (filterId == 4) {
                selection = TabelaActivity.TabelaFilter.DIVISAO;
            } else {
                return;
            }
            showTabelaFragment(selection);
        } else {
            mIgnoreNextSelection = false;
        }
    }

    @Override
    public void onDaysLoaded(List<Dia> dias) {
        // Results can arrive after the fragment has left its activity, and they are dropped then.
        if (isAdded() && !isDetached()) {
            if (dias != null && !dias.isEmpty()) {
                setupAdapter(dias);
                updatePager();
                setLoadingVisibility(View.GONE);
            } else {
                // An empty result for a modalidade with special UI is rebuilt locally from
                // JogoHelper using that modalidade's mId. Only if that also yields no days is the
                // empty view shown.
                if (sSelectedFilter == TabelaActivity.TabelaFilter.MODALIDADE) {
                    String modalidadeId = AppSettings.getString("settings_mod_calendar_selected", "-1");
                    if (ModalidadeHelper.getInstanceForMode(ModalidadeHelper.ViewMode.CALENDARIO).hasSpecialUI(modalidadeId)) {
                        Modalidade modalidade = ModalidadeHelper.getInstanceForMode(ModalidadeHelper.ViewMode.CALENDARIO).getModalidadeById(modalidadeId);
                        mDias = modalidade != null ? JogoHelper.getInstance().buildDias(modalidade.mId) : new ArrayList<Dia>();
                        setupAdapter(mDias);
                        updatePager();
                        setLoadingVisibility(View.GONE);
                        if (mDias != null && !mDias.isEmpty()) {
                            return;
                        }
                    }
                    else {
                        setLoadingVisibility(View.GONE);
                    }
                }
                else {
                    setLoadingVisibility(View.GONE);
                }
                setEmptyVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSortSelected(TabelaActivity.TabelaFilter selection, int position) {
        saveSelectedFilter();
        setupContent(selection, position);
        updateTitle();
    }
}
