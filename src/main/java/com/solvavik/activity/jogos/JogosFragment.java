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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.base.BaseFragment;
import app.core.listeners.GamesListener;
import app.core.listeners.OnItemClickListener;
import app.loader.GameLoadTask;
import app.settings.AppSettings;
import app.util.AppInfo;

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

public class JogosFragment extends BaseFragment implements OnItemClickListener, GamesListener {

    private static final String logTag = JogosFragment.class.getSimpleName();

    private SwipeRefreshLayout swipeLayout;
    private RecyclerView jogosList;
    private List<DisplayJogo> jogos = new ArrayList<>();
    private GamesAdapter jogosAdapter;
    private RecyclerView.n layoutManager;

    // Auto refresh handler
    private Handler handler;
    private long refreshIntervalMillis = 0;
    private long lastStopTime = 0;

    private Runnable autoRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(logTag, "onAutoRefresh");
            refreshJogos();
            if (handler != null) {
                handler.postDelayed(autoRefreshRunnable, refreshIntervalMillis);
            }
        }
    };

    @Override
    public void W0() {
        super.W0();
        Log.d(logTag, "onStart");
        int timeInSeconds = AppSettings.getAutoRefreshTime(I());
        if (timeInSeconds > 0) {
            refreshIntervalMillis = (TimeUnit.SECONDS.toMillis(timeInSeconds));
            if (autoRefreshRunnable != null) {
                handler = new Handler();
                long timeFromLastStop = (System.currentTimeMillis() - lastStopTime);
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
    public void X0() {
        super.X0();
        Log.d(logTag, "onStop");
        lastStopTime = System.currentTimeMillis();
        if (handler != null && autoRefreshRunnable != null) {
            handler.removeCallbacks(autoRefreshRunnable);
        }
    }

    public static JogosFragment newInstance() {
        Bundle args = new Bundle();
        String url = ""
                + "https://sports-server.example/index.php?r=site/resultados&eventoID=selected_evento_id&status=iniciado&json_=true"
                .replace("selected_evento_id", AppInfo.getEventId());
        args.putString("URL_KEY", url);
        JogosFragment fragment = new JogosFragment();
        fragment.initArguments(args, ScreenId.JOGOS.ordinal());
        return fragment;
    }

    @Override
    protected void onJsonReceived(JSONArray json) {
        if (AppInfo.isTestEnvironment()) {
            parseJogosAsync(json);
        } else {
            hideLoading();
            showEmpty(R.string.jogos_empty);
        }
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
            swipeLayout.setEnabled(true);
        }
    }

    private void parseJogosAsync(JSONArray json) {
        GameLoadTask task = new GameLoadTask(json, this, false);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    @Override
    public void onJogosLoaded(List<DisplayJogo> results) {
        if (k0() && !l0()) {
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
        if (B() != null) {
            jogos = results;
            if (jogosList != null) {
                jogosAdapter = new GamesAdapter(B(), R.layout.jogo_row, jogos, true, this);
                int firstVisibleItem = jogosList.getTop();
                int optimalScrollValue = jogosList.getPaddingTop();
                jogosList.setAdapter(jogosAdapter);
                jogosList.setVisibility(View.VISIBLE);
            }
        }
        hideLoading();
    }

    private void hideLoading() {
        Activity activity = B();
        if (activity != null) {
            View loading = activity.findViewById(R.id.jogos_loading);
            if (loading != null) {
                loading.setVisibility(View.GONE);
            }
        }
    }

    private void showEmpty(int emptyTextResId) {
        if (B() != null) {
            View empty = B().findViewById(R.id.jogos_empty);
            if (empty != null) {
                empty.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View D0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.jogos_fragment, container, false);
        View titleLayout = result.findViewById(R.id.activity_title_layout);
        if (titleLayout != null) {
            titleLayout.setBackgroundColor(((KnActivity) B()).getThemeColor());
        }
        jogosList = (RecyclerView) result.findViewById(R.id.jogos_list);
        // Divider decoration for the list rows
        c.c.b.a_2.b_2 decorBuilder = c.c.b.a_2.m(I());
        decorBuilder.c(androidx.core.content.a_2.c(I(), R.drawable.list_divider));
        decorBuilder.a().j(jogosList);
        jogosList.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(B());
        jogosList.setLayoutManager(layoutManager);
        TextView titleTextView = (TextView) result.findViewById(R.id.activity_title);
        if (titleTextView != null) {
            titleTextView.setText(R.string.jogos_ao_vivo);
        }
        swipeLayout = (SwipeRefreshLayout) result.findViewById(R.id.swipe_layout);
        int loadColor = ((KnActivity) B()).getThemeColor();
        swipeLayout.setColorSchemeColors(loadColor, loadColor, loadColor, loadColor);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.j() {
            @Override
            public void a() {
                Log.d(logTag, "onRefresh");
                refreshJogos();
            }
        });
        jogosList.l(new RecyclerView.s() {
            @Override
            public void a(RecyclerView recyclerView, int newState) {
                super.a(recyclerView, newState);
            }

            @Override
            public void b(RecyclerView recyclerView, int dx, int dy) {
                super.b(recyclerView, dx, dy);
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                swipeLayout.setEnabled(llm.X1() == 0);
            }
        });
        return result;
    }

    private void refreshJogos() {
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(true);
            swipeLayout.setEnabled(false);
        }
        loadData();
    }

    @Override
    public void onItemClick(View view, int position) {
        if (jogosAdapter != null) {
            if (position >= 0 && position < jogos.size()) {
                DisplayJogo clickedJogo = jogos.get(position);
                if (clickedJogo != null) {
                    if (clickedJogo.hasSpecialUI()) {
                        Bundle extras = new Bundle();
                        extras.putSerializable("jogo_especifico_modalidade_id", clickedJogo.mModalidadeIdFromServer);
                        extras.putSerializable("jogo_especifico_modalidade_evt_id", clickedJogo.mModalidadeEvtId);
                        JogoEspecificoActivity.start(B(), extras);
                    } else {
                        Bundle extras = new Bundle();
                        extras.putSerializable("jogo_id", clickedJogo.mJogoId);
                        extras.putSerializable("jogo_display", clickedJogo);
                        JogoActivity.start(B(), extras, view);
                    }
                }
            }
        }
    }
}
