/*
 * Shows side-by-side statistics for a match between two teams as pairs of progress bars.
 * newInstance serialises the match to JSON with Gson and stores it in the arguments.
 * onActivityCreated parses it back and builds an ItemEstatistica only when the match has exactly
 * two teams. populateStatistics then inflates one row per entry into the content layout through
 * addStatisticRow, or shows the empty message when there are no entries. The loading and empty
 * views are looked up through the host activity rather than through the fragment's own view.
 */
package com.solvavik.activity.jogo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.AppUtils;
import app.util.DateUtils;

import com.google.gson.Gson;
import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.DetailedJogo;
import com.solvavik.models.ItemEstatistica;
import com.solvavik.models.ItemEstatistica.MarcacaoEspecifica;

public class JogoStatisticFragment extends Fragment {
    private static final String LOG_TAG = JogoStatisticFragment.class.getSimpleName();

    // Read from the fragment's arguments, where newInstance keeps it
    private DetailedJogo jogo;

    /**
     * Built in onActivityCreated; stays null when the match does not have exactly two teams.
     */
    private ItemEstatistica statistics;

    /**
     * Skips rows whose value is empty on either side. Both values are parsed as integers, so
     * non-numeric text throws NumberFormatException. Each bar shows that side's share of the sum
     * as a whole percent, using integer division: A=3 and B=1 give a sum of 4 and bars of 75 and
     * 25.
     */
    @SuppressLint("InflateParams")
    private void addStatisticRow(MarcacaoEspecifica statistic) {
        LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (factory != null) {
            View view = factory.inflate(R.layout.jogo_estatistica_item_layout, null);
            if (view != null && !TextUtils.isEmpty(statistic.mAvalue) && !TextUtils.isEmpty(statistic.mBvalue)) {
                int maxValue = Integer.valueOf(statistic.mAvalue) + Integer.valueOf(statistic.mBvalue);
                // Avoids dividing by zero when both sides are 0; both bars then show 0.
                if (maxValue == 0) {
                    maxValue = 1;
                }
                ProgressBar progressBarA = view.findViewById(R.id.progressA);
                progressBarA.getProgressDrawable()
                        .setColorFilter(statistic.mColorA, PorterDuff.Mode.MULTIPLY);
                if (progressBarA != null) {
                    int valueA = (Integer.valueOf(statistic.mAvalue) * 100) / maxValue;
                    Log.d(LOG_TAG, "Value A : " + valueA);
                    progressBarA.setProgress(valueA);
                }
                TextView textView = view.findViewById(R.id.item_valor_timeA);
                if (textView != null) {
                    // Parsing and printing again normalises the number, so "07" is shown as 7.
                    textView.setText(String.valueOf(Integer.valueOf(statistic.mAvalue)));
                }

                textView = view.findViewById(R.id.item);
                if (textView != null) {
                    textView.setText(statistic.mNome);
                }

                textView = view.findViewById(R.id.item_valor_timeB);
                if (textView != null) {
                    textView.setText(String.valueOf(Integer.valueOf(statistic.mBvalue)));
                }
                ProgressBar progressBarB = view.findViewById(R.id.progressB);
                if (progressBarB != null) {
                    progressBarB.getProgressDrawable().setColorFilter(statistic.mColorB, PorterDuff.Mode.MULTIPLY);
                    int valueB = Integer.valueOf(statistic.mBvalue) * 100 / maxValue;
                    Log.d(LOG_TAG, "Value B : " + valueB);
                    progressBarB.setProgress(valueB);
                }

                View rootView = getView();
                if (rootView != null) {
                    LinearLayout content =
                            rootView.findViewById(R.id.jogo_estatistica_progress_content);
                    if (content != null) {
                        // The row was inflated without a parent and has no layout params of its
                        // own, so full width, wrapped height and a 15dp top gap are set here
                        // before it is added.
                        LinearLayout.LayoutParams parentLayoutParam =
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                );
                        parentLayoutParam.setMargins(0, (int) AppUtils.dipToPx(15,
                                getActivity()),0, 0);
                        view.setLayoutParams(parentLayoutParam);
                        content.addView(view);
                    }
                }

            }
        }
    }

    /**
     * Needs the fragment view. When there is none, nothing happens, and the loading view is not
     * hidden either. Rows are appended, so each call adds to any rows already present.
     */
    private void populateStatistics() {
        View view = getView();
        if (view != null) {
            hideLoading();
            view = view.findViewById(R.id.jogo_estatistica_progress_content);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                if (statistics != null && !statistics.mMarcacoes.isEmpty()) {
                    for (int i = 0; i < statistics.mMarcacoes.size(); i++) {
                        MarcacaoEspecifica statistic = statistics.mMarcacoes.get(i);
                        addStatisticRow(statistic);
                    }
                } else {
                    showEmptyMessage(R.string.estatistica_no_estatisticas);
                }
            }
        }
    }

    /**
     * The match travels as a JSON string under the key onActivityCreated reads, so the fragment
     * works on its own parsed copy rather than on the caller's object.
     */
    public static JogoStatisticFragment newInstance(DetailedJogo selectedJogo) {
        Log.d(LOG_TAG, "Creating instance..");
        Bundle args = new Bundle();
        args.putString("jogo", new Gson().toJson(selectedJogo));
        JogoStatisticFragment fragment = new JogoStatisticFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses GONE rather than INVISIBLE, so the loading view gives up its space to the rows.
     */
    private void hideLoading() {
        Activity activity = getActivity();
        if (activity != null) {
            View view = activity.findViewById(R.id.jogo_estatistica_loading);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For a match whose start time is still in the future, the text is replaced with the
     * not-started message. Otherwise the empty view is shown with the text it already has.
     */
    private void showEmptyMessage(int message) {
        if (getActivity() == null) {
            return;
        }
        View view = getActivity().findViewById(R.id.jogo_estatistica_empty);
        if (view != null) {
            TextView textView = (TextView) view;
            if (jogo != null && DateUtils.parseDateTime(jogo.mData) > System.currentTimeMillis()) {
                textView.setText(getString(R.string.jogo_estatistica_not_started));
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only inflates the layout; the content is filled in from onActivityCreated, once getView is
     * available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        KnApplication application;
        if (activity != null && !activity.isFinishing()) {
            application = (KnApplication) activity.getApplication();
            application.showInterstitial(getActivity(), "JogoEstatistica");
        }

        return inflater.inflate(R.layout.jogo_especifico_estatistica, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "populateView..");
        jogo = new Gson().fromJson(getArguments().getString("jogo"), DetailedJogo.class);
        // Statistics compare exactly two teams, so any other team count, like a match that fails
        // to parse, goes to the empty state.
        if (jogo != null && jogo.mTimes != null && jogo.mTimes.size() == 2) {
            statistics = ItemEstatistica.fromJogo(jogo);
            populateStatistics();
        } else {
            hideLoading();
            showEmptyMessage(R.string.estatistica_no_estatisticas);
        }
        super.onActivityCreated(savedInstanceState);
    }
}
