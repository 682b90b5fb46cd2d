/*
 * Shows a pull-to-refresh list of games loaded as a JSON array, and refreshes it on a timer while
 * visible. newInstance builds the request URL from the current event id and starts the loader.
 * onDataLoaded hands the array to a background GameLoadTask in a test environment, or shows the
 * empty state otherwise, and onGamesLoaded then fills the list or the empty view. Swipe and the
 * timed runnable share one refresh path, which disables the swipe layout until data arrives.
 * onStop and onStart pause and resume the timer so that a stop does not restart the countdown.
 * Tapping a row opens one of two detail screens.
 */
package com.solvavik.activity.jogos;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callbacks.GamesListener;
import app.callbacks.OnItemClickListener;
import app.loader.GameLoadTask;
import app.loaders.JsonArrayFragment;
import app.settings.AppSettings;
import app.util.AppInfo;
import app.ui.decoration.ListDivider;

import com.solvavik.activity.calendario.GamesAdapter;
import com.solvavik.activity.jogo.JogoActivity;
import com.solvavik.activity.jogoespecifico.JogoEspecificoActivity;
import com.solvavik.general.KnActivity;
import com.solvavik.general.ScreenId;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.DisplayJogo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class JogosFragment extends JsonArrayFragment implements OnItemClickListener, GamesListener {

    private static final String logTag = JogosFragment.class.getSimpleName();

    private SwipeRefreshLayout swipeLayout;
    private RecyclerView jogosList;
    /**
     * Replaced wholesale by each loaded result. onItemClick indexes into it, so it must stay the
     * same list the adapter shows.
     */
    private List<DisplayJogo> jogos = new ArrayList<>();
    private GamesAdapter jogosAdapter;
    private RecyclerView.LayoutManager layoutManager;

    // Auto refresh handler
    private Handler handler;
    /**
     * Zero until onStart reads a positive setting, and stays zero when auto refresh is off.
     */
    private long refreshIntervalMillis = 0;
    /**
     * Wall-clock time of the last onStop. While zero, the elapsed time computed in onStart is
     * huge, so the first start refreshes at once.
     */
    private long lastStopTime = 0;

    private Runnable autoRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(logTag, "onAutoRefresh");
            refreshJogos();
            if (handler != null) {
                // Re-posts itself after each refresh, so it keeps running until onStop removes it.
                handler.postDelayed(autoRefreshRunnable, refreshIntervalMillis);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        Log.d(logTag, "onStart");
        // A value of zero or less disables auto refresh and posts nothing.
        int timeInSeconds = AppSettings.getAutoRefreshTime(getContext());
        if (timeInSeconds > 0) {
            refreshIntervalMillis = (TimeUnit.SECONDS.toMillis(timeInSeconds));
            if (autoRefreshRunnable != null) {
                handler = new Handler();
                // Example: with a 60 s interval, a 20 s stop gives 20000 ms elapsed, so the next
                // refresh is posted 40000 ms later. A 90 s stop posts it at once.
                long timeFromLastStop = (System.currentTimeMillis() - lastStopTime);
                // Cleared after use so the stop time is read only once per stop.
                lastStopTime = 0;
                if (timeFromLastStop >= refreshIntervalMillis) {
                    handler.post(autoRefreshRunnable);
                } else {
                    handler.postDelayed(autoRefreshRunnable, (refreshIntervalMillis - timeFromLastStop));
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(logTag, "onStop");
        // Recorded so the next onStart can post only the remaining part of the interval.
        lastStopTime = System.currentTimeMillis();
        if (handler != null && autoRefreshRunnable != null) {
            // Without this removal, the runnable would keep refreshing while the fragment is
            // stopped.
            handler.removeCallbacks(autoRefreshRunnable);
        }
    }

    public static JogosFragment newInstance() {
        Bundle args = new Bundle();
        // Substitutes the current event id for the placeholder in the request URL, which is stored
        // under URL_KEY for the loader.
        String url = ""
                + "https://sports-server.example/index.php?r=site/resultados&eventoID=selected_evento_id&status=iniciado&json_=true"
                .replace("selected_evento_id", AppInfo.getEventId());
        args.putString("URL_KEY", url);
        JogosFragment fragment = new JogosFragment();
        // The JOGOS screen ordinal serves as the loader id.
        fragment.startLoader(args, ScreenId.JOGOS.ordinal());
        return fragment;
    }

    @Override
    protected void onDataLoaded(JSONArray json) {
        // Outside a test environment the data is not parsed, and the empty message is shown
        // instead.
        if (AppInfo.isTestEnvironment()) {
            parseJogosAsync(json);
        } else {
            hideLoading();
            showEmpty(R.string.jogos_empty);
        }
        // Ends the refresh started by refreshJogos and re-enables pull-to-refresh on either
        // branch.
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
            swipeLayout.setEnabled(true);
        }
    }

    private void parseJogosAsync(JSONArray json) {
        // Passes this fragment as the GamesListener, so results come back through onGamesLoaded.
        GameLoadTask task = new GameLoadTask(json, this, false);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onGamesLoaded(List<DisplayJogo> results) {
        // The task can finish after the fragment has left its activity, and the results are then
        // dropped.
        if (isAdded() && !isDetached()) {
            Log.d(logTag, "jogos ready!");
            if (results == null || results.isEmpty()) {
                Log.d(logTag, "jogos empty!");
                showEmpty(R.string.jogos_empty);
                hideLoading();
            } else {
                Log.d(logTag, "jogos not empty : " + results.size());
                showJogos(results);
            }
        }
    }

    private void showJogos(List<DisplayJogo> results) {
        if (getActivity() != null) {
            // Kept so that positions in onItemClick match the rows of the adapter built below.
            jogos = results;
            if (jogosList != null) {
                // A new adapter is built on every load, with this fragment as the row click
                // listener.
                jogosAdapter = new GamesAdapter(getActivity(), R.layout.jogo_row, jogos, true, this);
                int firstVisibleItem = jogosList.getTop();
                int optimalScrollValue = jogosList.getPaddingTop();
                jogosList.setAdapter(jogosAdapter);
                jogosList.setVisibility(View.VISIBLE);
            }
            // Looked up through the activity, so the fragment view must be attached for the empty
            // view to be found.
            View empty = getActivity().findViewById(R.id.jogos_empty);
            if (empty != null) {
                empty.setVisibility(View.GONE);
            }
        }
        // Runs even when the activity is gone, because hideLoading checks for that itself.
        hideLoading();
    }

    private void hideLoading() {
        Activity activity = getActivity();
        if (activity != null) {
            View loading = activity.findViewById(R.id.jogos_loading);
            if (loading != null) {
                loading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only makes the empty view visible. Callers hide the loading view separately.
     */
    private void showEmpty(int emptyTextResId) {
        if (getActivity() != null) {
            View empty = getActivity().findViewById(R.id.jogos_empty);
            if (empty != null) {
                empty.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.jogos_fragment, container, false);
        View titleLayout = result.findViewById(R.id.activity_title_layout);
        if (titleLayout != null) {
            // Casts the host to KnActivity, so this fragment must be hosted by one.
            titleLayout.setBackgroundColor(((KnActivity) getActivity()).getThemeColor());
        }
        jogosList = (RecyclerView) result.findViewById(R.id.jogos_list);
        // Divider decoration for the list rows
        ListDivider.Builder decorBuilder = ListDivider.with(getContext());
        decorBuilder.drawable(ContextCompat.getDrawable(getContext(), R.drawable.list_divider));
        decorBuilder.build().attachTo(jogosList);
        jogosList.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(getActivity());
        jogosList.setLayoutManager(layoutManager);
        TextView titleTextView = (TextView) result.findViewById(R.id.activity_title);
        if (titleTextView != null) {
            titleTextView.setText(R.string.jogos_ao_vivo);
        }
        swipeLayout = (SwipeRefreshLayout) result.findViewById(R.id.swipe_layout);
        int loadColor = ((KnActivity) getActivity()).getThemeColor();
        // The same theme color is used for all four spinner colors.
        swipeLayout.setColorSchemeColors(loadColor, loadColor, loadColor, loadColor);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d(logTag, "onRefresh");
                refreshJogos();
            }
        });
        jogosList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Pull-to-refresh is allowed only while the first row is fully visible. Otherwise
                // a downward swipe scrolls the list instead of reloading.
                swipeLayout.setEnabled(llm.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
        return result;
    }

    /**
     * Disables swipe until onDataLoaded re-enables it, which blocks further pulls while a load is
     * running.
     */
    private void refreshJogos() {
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(true);
            swipeLayout.setEnabled(false);
        }
        restartLoader();
    }

    @Override
    public void onItemClick(View view, int position) {
        if (jogosAdapter != null) {
            // The bounds check ignores positions that fall outside the current list.
            if (position >= 0 && position < jogos.size()) {
                DisplayJogo clickedJogo = jogos.get(position);
                if (clickedJogo != null) {
                    // Rows with special UI open the specific modality screen, keyed by the two
                    // modality ids. Other rows open the game screen with the game id and the whole
                    // DisplayJogo, passing the row view along.
                    if (clickedJogo.hasSpecialUI()) {
                        Bundle extras = new Bundle();
                        extras.putSerializable("jogo_especifico_modalidade_id", clickedJogo.mModalidadeIdFromServer);
                        extras.putSerializable("jogo_especifico_modalidade_evt_id", clickedJogo.mModalidadeEvtId);
                        JogoEspecificoActivity.start(getActivity(), extras);
                    } else {
                        Bundle extras = new Bundle();
                        extras.putSerializable("jogo_id", clickedJogo.mJogoId);
                        extras.putSerializable("jogo_display", clickedJogo);
                        JogoActivity.start(getActivity(), extras, view);
                    }
                }
            }
        }
    }
}
