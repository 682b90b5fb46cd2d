/*
 * Displays one game's live result from a JSON loader and keeps it current. newInstance builds the
 * request from the game id and starts the loader. onDataLoaded parses a DetailedJogo, binds the
 * header row when `needsFullBind` is set, and forwards the game 500 ms later to the
 * JogoTabsFragment tagged "secondJogoFragment". refreshData sets `needsFullBind` and restarts the
 * loader; it is triggered by a swipe or by a Handler timer that onStart schedules and onStop
 * cancels. A DisplayJogo given through setDisplayJogo is bound in onActivityCreated before any
 * network data arrives.
 */
package com.solvavik.activity.jogo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.loaders.JsonObjectFragment;
import app.settings.AppSettings;
import app.util.ColorUtils;
import app.util.ImageLoader;

import com.solvavik.general.KnActivity;
import com.solvavik.general.ScreenId;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.Adversario;
import com.solvavik.models.DetailedJogo;
import com.solvavik.models.DisplayJogo;
import com.solvavik.models.Resultado;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

// Shows the live result of a single game and refreshes it periodically
public class JogoLiveFragment extends JsonObjectFragment {

    private static final String TAG = JogoLiveFragment.class.getSimpleName();

    /**
     * Last title given to updateTitle, reapplied in onResume.
     */
    private String title = "";

    private SwipeRefreshLayout swipeLayout;

    /**
     * Summary data bound in onActivityCreated, and the fallback sent to the second fragment when a
     * response cannot be parsed.
     */
    private DisplayJogo displayJogo = null;
    /**
     * Starts true and is set again by refreshData; bindJogoRow clears it only after binding a
     * non-null game into a non-null view.
     */
    private boolean needsFullBind = true;

    /**
     * Created in onStart only when the configured refresh time is positive; while it is null, no
     * timer runs.
     */
    private Handler refreshHandler;
    private long refreshIntervalMs = -1;
    /**
     * Holds 0 until the first onStop. On the first start, `now - 0` exceeds any interval, so the
     * first refresh is posted at once.
     */
    private long lastStopTime = 0;

    /**
     * Reschedules itself on every run, even when auto refresh is disabled. Disabling therefore
     * skips loads without stopping the timer; only onStop's removeCallbacks ends the cycle.
     */
    private Runnable autoRefreshRunnable = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "onAutoRefresh");
            if (autoRefreshEnabled) {
                refreshData();
            }
            if (refreshHandler != null) {
                refreshHandler.postDelayed(autoRefreshRunnable,
                        refreshIntervalMs);
            }
        }
    };
    private boolean autoRefreshEnabled = true;

    /**
     * The title is stored only when the host is a KnActivity, and an empty title is never pushed
     * to the drawer.
     */
    private void updateTitle(String newTitle) {
        FragmentActivity activity = getActivity();
        if (activity instanceof KnActivity) {
            title = newTitle;
            if (!TextUtils.isEmpty(title)) {
                ((KnActivity) activity).setDrawerTitle(title);
            }
        }
    }

    /**
     * Binds the background, the teams and the goals, then either penalties or sets depending on
     * `hasPenalty`. The W.O. marker is set from whether the result type contains "wo".
     */
    private void bindJogoRow(DetailedJogo jogo, View rootView) {
        if (jogo != null && rootView != null) {
            View mainLayout = rootView
                    .findViewById(R.id.jogo_row_detailed_main_layout);
            if (mainLayout != null) {
                mainLayout.setBackgroundColor(ColorUtils
                        .parseColorOrDefault(AppSettings
                                .getSelectedColor(getActivity())));
            }
            bindTeams(rootView, jogo);

            bindGoals(rootView, jogo);

            if (jogo.mJogoResultado != null) {
                if (jogo.mJogoResultado.hasPenalty) {
                    bindPenalties(rootView, jogo);
                } else {
                    bindSets(rootView, jogo);
                }
            }
            needsFullBind = false;
        }

        if (rootView != null && jogo != null && jogo.mJogoResultado != null) {
            rootView.findViewById(R.id.jogo_row_wo).setVisibility(
                    jogo.mJogoResultado.mTipo.contains("wo") ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reuses the tabs fragment already registered under the tag if there is one, otherwise creates
     * a new one. Either way it is placed into `second_content_frame` under that same tag, so
     * notifySecondFragment can find it later.
     */
    private void showSecondFragment() {
        JogoTabsFragment previousFragment = (JogoTabsFragment) getActivity()
                .getSupportFragmentManager().findFragmentByTag(
                        "secondJogoFragment");

        if (previousFragment == null) {
            previousFragment = JogoTabsFragment.newInstance(null);
        }
        if (previousFragment != null) {
            FragmentTransaction
                    fragmentTransaction = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.replace(
                    R.id.second_content_frame,
                    previousFragment,
                    "secondJogoFragment");
            fragmentTransaction.commit();
        }
    }

    /**
     * Returns null for a null or empty id, so callers must check the result. Otherwise `{ID}` in
     * the template is replaced by the id, and the loader is started with the URL under "URL_KEY"
     * and the JOGO screen ordinal.
     */
    public static JogoLiveFragment newInstance(String jogoId) {
        Log.d(TAG, "Creating fragment...");
        Bundle args = new Bundle();
        if (TextUtils.isEmpty(jogoId)) {
            return null;
        }
        String url = "https://live.example/index.php?r=site/tempoReal&jogoID={ID}&json_=true"
                .replace("{ID}", jogoId);
        Log.d(TAG, "URL " + url);
        args.putString("URL_KEY", url);
        JogoLiveFragment fragment = new JogoLiveFragment();
        fragment.startLoader(args, ScreenId.JOGO.ordinal());
        return fragment;
    }

    // Updates the second fragment after a short delay
    private void notifySecondFragment(final DetailedJogo jogo) {
        // The tabs fragment is looked up now, at call time. After a 500 ms background sleep,
        // onPostExecute runs on the main thread and calls updateJogo; if no fragment was found,
        // nothing is updated.
        final JogoTabsFragment previousFragment = (JogoTabsFragment) getActivity()
                .getSupportFragmentManager().findFragmentByTag(
                        "secondJogoFragment");
        AsyncTask<Void, Void, Void> previousFragmentUpdateTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (previousFragment != null) {
                    previousFragment.updateJogo(jogo);
                }
            }

        };
        // THREAD_POOL_EXECUTOR lets the sleep run in parallel instead of queueing behind other
        // AsyncTasks on the default serial executor.
        previousFragmentUpdateTask.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Disabling the swipe while the spinner shows blocks a second pull during the load;
     * onDataLoaded turns the swipe back on.
     */
    private void refreshData() {
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(true);
            swipeLayout.setEnabled(false);
        }
        needsFullBind = true;
        restartLoader();
    }

    private void bindPenalties(View rootView, DetailedJogo jogo) {
        TextView textView1 = (TextView) rootView
                .findViewById(R.id.jogo_row_penalti_uni_1);
        TextView textView2 = (TextView) rootView
                .findViewById(R.id.jogo_row_penalti_uni_2);

        if (textView1 != null && textView2 != null) {
            textView1.setTextColor(AppSettings.getSelectedTextColor(getActivity()));
            textView2.setTextColor(AppSettings.getSelectedTextColor(getActivity()));

            if (jogo.mJogoResultado == null || !jogo.mJogoResultado.hasPenalty) {
                textView1.setVisibility(View.INVISIBLE);
                textView2.setVisibility(View.INVISIBLE);
                return;
            }

            // The left view belongs to team 1. If team 1's id equals the winner id, as with "7"
            // and "7", the winner's penalties go on the left; otherwise the loser's do.
            if (jogo.mEventoUniversidadeId1.equals(jogo.mJogoResultado.mUniVencedorId)) {
                textView1.setText(getString(R.string.penalti_string, jogo.mJogoResultado.mUniVencedorPenalty));
                textView2.setText(getString(R.string.penalti_string, jogo.mJogoResultado.mUniPerdedorPenalty));

            } else {
                textView1.setText(getString(R.string.penalti_string, jogo.mJogoResultado.mUniPerdedorPenalty));
                textView2.setText(getString(R.string.penalti_string, jogo.mJogoResultado.mUniVencedorPenalty));

            }

            textView1.setVisibility(View.VISIBLE);
            textView2.setVisibility(View.VISIBLE);
        }

    }

    private void bindGoals(View rootView, DetailedJogo jogo) {
        TextView textView1 = (TextView) rootView
                .findViewById(R.id.jogo_row_goal_1);
        TextView textView2 = (TextView) rootView
                .findViewById(R.id.jogo_row_goal_2);
        ImageView imageView = (ImageView) rootView
                .findViewById(R.id.jogo_row_versus);
        if (imageView != null) {
            imageView.setColorFilter(AppSettings.getSelectedTextColor(getActivity()));
        }

        if (textView1 != null && textView2 != null) {
            textView1.setTextColor(AppSettings.getSelectedTextColor(getActivity()));
            textView2.setTextColor(AppSettings.getSelectedTextColor(getActivity()));

            // Both score views stay GONE unless the result has a non-empty score. When shown, the
            // scores use the same mapping as penalties: a winner equal to team 1 puts the winner's
            // points in `textView1`.
            int visibility = View.GONE;
            if (jogo.mJogoResultado != null && !TextUtils.isEmpty(jogo.mJogoResultado.mPlacar)) {
                visibility = View.VISIBLE;
                if (jogo.mEventoUniversidadeId1.equals(jogo.mJogoResultado.mUniVencedorId)) {
                    textView1.setText(jogo.mJogoResultado.mUniVencedorPontos);
                    textView2.setText(jogo.mJogoResultado.mUniPerdedorPontos);
                } else {
                    textView1.setText(jogo.mJogoResultado.mUniPerdedorPontos);
                    textView2.setText(jogo.mJogoResultado.mUniVencedorPontos);
                }

            }
            textView1.setVisibility(visibility);
            textView2.setVisibility(visibility);
        }
    }

    /**
     * Shows the set layout only when the result has sets and set text. The inverted text is used
     * when team 1 is not the winner, so the text stays in left-to-right team order.
     */
    private void bindSets(View rootView, DetailedJogo jogo) {
        if (jogo.mJogoResultado != null && jogo.mJogoResultado.hasSet
                && !TextUtils.isEmpty(jogo.mJogoResultado.mSetsText)) {
            TextView setView = (TextView) rootView
                    .findViewById(R.id.jogo_row_set_title);
            View setLayout = rootView
                    .findViewById(R.id.jogo_row_status_set_layout);
            if (setView != null && setLayout != null) {
                setView.setTextColor(AppSettings.getSelectedTextColor(getActivity()));
                setLayout.setVisibility(View.VISIBLE);
                if (jogo.mEventoUniversidadeId1.equals(jogo.mJogoResultado.mUniVencedorId)) {
                    setView.setText(jogo.mJogoResultado.mSetsText);
                } else {
                    setView.setText(jogo.mJogoResultado.mSetsTextInvert);
                }
            }
        }
    }

    /**
     * Reads `mTimes` indexes 0 and 1, so the list needs at least two entries. `jogo_no_icon` is
     * passed to ImageLoader as the fallback drawable for each logo.
     */
    private void bindTeams(View rootView, DetailedJogo jogo) {
        if (jogo != null && rootView != null) {
            ImageView image1 = (ImageView) rootView
                    .findViewById(R.id.jogo_row_uni_1_img);
            ImageView image2 = (ImageView) rootView
                    .findViewById(R.id.jogo_row_uni_2_img);
            TextView title1 = (TextView) rootView
                    .findViewById(R.id.jogo_row_uni_1_title);
            TextView title2 = (TextView) rootView
                    .findViewById(R.id.jogo_row_uni_2_title);

            List<Adversario> times = jogo.mTimes;
            if (times != null) {

                Adversario team = times.get(0);

                if (team != null) {
                    if (title1 != null) {
                        title1.setTextColor(AppSettings
                                .getSelectedTextColor(getActivity()));
                        title1.setText(team.mNome);
                    }
                    if (image1 != null) {
                        ImageLoader
                                .loadImageByUrl(getContext(), team.mLogoUrl,
                                        image1,
                                        R.drawable.jogo_no_icon);

                    }
                }

                team = jogo.mTimes.get(1);

                if (team != null) {
                    if (title2 != null) {
                        title2.setTextColor(AppSettings
                                .getSelectedTextColor(getActivity()));
                        title2.setText(team.mNome);
                    }

                    if (image2 != null) {
                        ImageLoader
                                .loadImageByUrl(getContext(), team.mLogoUrl,
                                        image2,
                                        R.drawable.jogo_no_icon);

                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.jogo_especifico_fragment,
            container, false);

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);

        // The host activity must be a KnActivity for this cast; the theme colour fills all four
        // spinner colour slots.
        int themeColor = ((KnActivity)getActivity()).getThemeColor();
        swipeLayout.setColorSchemeColors(themeColor, themeColor, themeColor, themeColor);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d(TAG, "onRefresh");
                // A pull-to-refresh runs the same path as the timer, including a full rebind.
                refreshData();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        // Reapplies the stored title whenever the fragment resumes.
        updateTitle(title);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        int refreshTime = AppSettings.getAutoRefreshTime(getContext());
        if (refreshTime > 0) {
            // Converts the configured seconds to milliseconds; for example, 30 becomes 30000.
            refreshIntervalMs = TimeUnit.SECONDS.toMillis(refreshTime);
            if (autoRefreshRunnable != null) {
                refreshHandler = new Handler();

                // Resume the refresh cycle, counting the time spent stopped
                long elapsedTime = System.currentTimeMillis() - lastStopTime;
                lastStopTime = 0;

                // If the fragment was stopped for 20 s with a 30 s interval, the next refresh is
                // posted after 10 s. If it was stopped for 45 s, the refresh is posted
                // immediately.
                if (elapsedTime >= refreshIntervalMs) {
                    refreshHandler.post(autoRefreshRunnable);
                } else {
                    refreshHandler.postDelayed(autoRefreshRunnable,
                            refreshIntervalMs - elapsedTime);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        // Records the stop time so onStart can subtract the stopped time from the next delay.
        // Removing the callback leaves no refresh pending while the fragment is stopped.
        lastStopTime = System.currentTimeMillis();
        if (refreshHandler != null && autoRefreshRunnable != null) {
            refreshHandler.removeCallbacks(autoRefreshRunnable);
        }
    }

    @Override
    protected void onDataLoaded(JSONObject response) {
        DetailedJogo jogo = null;

        if (response != null) {
            // When the response is null or does not parse, the else branch still notifies the tabs
            // fragment, using the summary data instead.
            jogo = DetailedJogo.fromJSON(response);
        }

        if (jogo != null) {
            updateTitle(jogo.mModalidadeDisplay);
            if (needsFullBind) {
                bindJogoRow(jogo, getView());
            }
            notifySecondFragment(jogo);
        } else {
            notifySecondFragment(DetailedJogo.fromDisplayJogo(displayJogo));
        }
        // The spinner is cleared and the swipe re-enabled on both paths, ending the state set by
        // refreshData.
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
            swipeLayout.setEnabled(true);
        }
    }

    public void setAutoRefreshEnabled(boolean enabled) {
        autoRefreshEnabled = enabled;
        if (swipeLayout != null) {
            // While a refresh is running the swipe stays disabled whatever `enabled` is, so a
            // second pull cannot start.
            if (!swipeLayout.isRefreshing()) {
                swipeLayout.setEnabled(enabled);
            } else {
                swipeLayout.setEnabled(false);
            }
        }
    }

    /**
     * To affect the first bind, this must be called before onActivityCreated.
     */
    public void setDisplayJogo(DisplayJogo displayJogo) {
        this.displayJogo = displayJogo;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Binds the summary first so the row has content before the loader delivers data. The tabs
        // fragment is then attached so later loads have a fragment to notify.
        if (displayJogo != null) {
            DetailedJogo jogo = DetailedJogo.fromDisplayJogo(displayJogo);
            bindJogoRow(jogo, getView());
            updateTitle(displayJogo.mModalidadeNome);
        }
        showSecondFragment();

        super.onActivityCreated(savedInstanceState);
    }
}
