/*
 * Shows the players of one of a game's two teams, with the game passed in as JSON. newInstance
 * stores the game as JSON in the arguments, and onCreateView parses it back before binding the two
 * team name headers. onViewCreated fires a click on the first header, so the first team is
 * selected at start. Each header click then toggles `selectedTeam`, refills the RecyclerView
 * through showPlayers and recolours the headers through highlightTeam. onActivityCreated sorts the
 * game's marking types by ID and hides the loading view, or shows an empty message when the game
 * has none.
 */
package com.solvavik.activity.jogo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.UniversidadeHelper;
import app.util.ColorUtils;
import app.util.DateUtils;
import app.ui.decoration.ListDivider;

import com.google.gson.Gson;
import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.Adversario;
import com.solvavik.models.DetailedJogo;
import com.solvavik.models.Jogador;
import com.solvavik.models.TipoMarcacao;
import com.solvavik.models.Universidade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class JogoAthleteStatsFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = JogoAthleteStatsFragment.class.getSimpleName();
    /**
     * Stops the divider from being attached more than once, since showPlayers runs on every header
     * click and each attach would stack another decoration.
     */
    private boolean decorationAdded = false;
    /**
     * Which team is shown: -1 for none, or 0 or 1 as an index into `jogo.mTimes`.
     */
    private int selectedTeam = -1;

    // Read from the fragment's arguments, where newInstance keeps it
    private DetailedJogo jogo;

    /**
     * The game goes into the arguments Bundle as a Gson JSON string under "jogo". onCreateView
     * rebuilds it from that string, so the fragment works on a parsed object rather than the
     * instance passed here.
     */
    public static JogoAthleteStatsFragment newInstance(DetailedJogo jogo) {
        Log.d(TAG, "Creating instance..");

        Bundle args = new Bundle();
        args.putString("jogo", new Gson().toJson(jogo));
        JogoAthleteStatsFragment fragment = new JogoAthleteStatsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Orders marking types by ascending ID for the sort in onActivityCreated.
     */
    private static class TipoMarcacaoIdComparator implements Comparator<TipoMarcacao> {

        @Override
        public int compare(TipoMarcacao first, TipoMarcacao second) {
            if (first.ID < second.ID) {
                return -1;
            }
            return 1;
        }
    }

    /**
     * Searches the activity's view hierarchy rather than the fragment's, and does nothing once the
     * fragment is detached.
     */
    private void hideLoading() {
        Activity activity = getActivity();
        if (activity != null) {
            View loading = activity.findViewById(R.id.jogo_estatistica_atleta_loading);
            if (loading != null) {
                loading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * If the game's parsed date is later than now, the not-started text replaces the requested
     * string. For example, a game scheduled for tomorrow shows "not started" instead of the
     * empty-statistics message.
     */
    private void showEmptyMessage(int stringId) {
        if (getActivity() != null) {
            TextView empty = (TextView) getActivity().findViewById(R.id.jogo_estatistica_atleta_empty);
            if (empty != null) {
                if (jogo != null && DateUtils.parseDateTime(jogo.mData) > System.currentTimeMillis()) {
                    empty.setText(getString(R.string.jogo_estatistica_atleta_not_started));
                } else {
                    empty.setText(stringId);
                }
                empty.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The selected header gets the team's parsed colour and the other header turns grey. onClick
     * passes -1 as `selected` when deselecting; findViewById(-1) returns null, so only the grey
     * step runs.
     */
    private void highlightTeam(int selected, int notSelected, String color) {
        int selectedColor = ColorUtils.parseColorOrDefault(color);

        View view = getView();
        if (view != null) {
            View selectedView = view.findViewById(selected);
            if (selectedView != null) {
                selectedView.setBackgroundColor(selectedColor);
            }

            View notSelectedView = view.findViewById(notSelected);
            if (notSelectedView != null) {
                notSelectedView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey));
            }
        }
    }

    /**
     * Builds a new layout manager and adapter on each call. Passing an empty list clears the list
     * shown.
     */
    private void showPlayers(List<Jogador> jogadores) {
        View rootView = getView();
        if (rootView != null) {
            RecyclerView jogadorList = (RecyclerView) rootView.findViewById(R.id.jogo_estatistica_atletas_list);
            if (jogadorList != null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                jogadorList.setLayoutManager(layoutManager);

                if (!decorationAdded) {
                    ListDivider.Builder dividerBuilder = ListDivider.with(getContext());
                    dividerBuilder.color(0);
                    dividerBuilder.size(10);
                    dividerBuilder.build().attachTo(jogadorList);
                    decorationAdded = true;
                }

                JogadoresAdapter adapter = new JogadoresAdapter(jogadores, getActivity().getSupportFragmentManager(), jogo);
                jogadorList.setAdapter(adapter);
            }
        }
    }

    /**
     * Binds only when there are exactly two teams. Each header is named from a UniversidadeHelper
     * lookup by the team's `mEvtUniId`. A click listener is set only when the lookup succeeds, so
     * a header whose university was not found stays blank and cannot be clicked.
     */
    private void bindTeamViews(View rootView) {
        if (jogo != null) {
            List<Adversario> times = jogo.mTimes;
            if (times != null && times.size()==2) {
                TextView uni1 = (TextView) rootView.findViewById(R.id.jogo_estatistica_atleta_uni_1);
                if (uni1 != null) {
                    Universidade universidade = UniversidadeHelper.getInstance()
                            .findByEventoIdLogged(jogo.mTimes.get(0).mEvtUniId);
                    if (universidade != null) {
                        uni1.setText(universidade.mNome);
                        uni1.setOnClickListener(this);
                    } else {
                        uni1.setText("");
                    }
                }
                TextView uni2 = (TextView) rootView.findViewById(R.id.jogo_estatistica_atleta_uni_2);
                if (uni2 != null) {
                    Universidade universidade = UniversidadeHelper.getInstance()
                            .findByEventoIdLogged(jogo.mTimes.get(1).mEvtUniId);
                    if (universidade != null) {
                        uni2.setText(universidade.mNome);
                        uni2.setOnClickListener(this);
                    } else {
                        uni2.setText("");
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires the "jogo" argument written by newInstance; parsing runs here, before any view
        // is bound.
        jogo = new Gson().fromJson(getArguments().getString("jogo"), DetailedJogo.class);
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            KnApplication application = (KnApplication) activity.getApplication();
            application.showInterstitial(getActivity(), "JogoEstatisticaJogador");
        }

        View rootView = inflater.inflate(R.layout.jogo_estatistica_atleta, container, false);

        bindTeamViews(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView textView = view.findViewById(R.id.jogo_estatistica_atleta_uni_1);
        if (textView != null) {
            // callOnClick runs onClick only if a listener was set in bindTeamViews, so the first
            // team is preselected only when its university was found.
            textView.callOnClick();
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // Tapping the selected header deselects it, and tapping the other header switches to it.
        // For example, with `selectedTeam` 0, tapping uni_1 gives -1 and an empty list, while
        // tapping uni_2 gives 1 and the second team's players.
        if (view.getId() == R.id.jogo_estatistica_atleta_uni_1) {
            if (jogo == null) {
                return;
            }
            List<Adversario> times = jogo.mTimes;
            // Size guard before reading index 0; the uni_2 branch checks for at least two entries
            // before reading index 1.
            if (times == null || times.size() <= 0) {
                return;
            }

            if (selectedTeam == 0) {
                selectedTeam = -1;
                showPlayers(new ArrayList<>());
                highlightTeam(-1, R.id.jogo_estatistica_atleta_uni_1, jogo.mTimes.get(0).mCor);

            } else {
                selectedTeam = 0;
                showPlayers(jogo.mTimes.get(0).mJogadores);
                highlightTeam(R.id.jogo_estatistica_atleta_uni_1, R.id.jogo_estatistica_atleta_uni_2, jogo.mTimes.get(0).mCor);
            }
        } else if (view.getId() == R.id.jogo_estatistica_atleta_uni_2) {
            if (jogo == null) {
                return;
            }
            List<Adversario> times = jogo.mTimes;
            if (times == null || times.size() <= 1) {
                return;
            }
            if (selectedTeam == 1) {
                selectedTeam = -1;
                showPlayers(new ArrayList<Jogador>());
                highlightTeam(-1, R.id.jogo_estatistica_atleta_uni_2, jogo.mTimes.get(1).mCor);
            } else {
                selectedTeam = 1;
                showPlayers(jogo.mTimes.get(1).mJogadores);
                highlightTeam(R.id.jogo_estatistica_atleta_uni_2, R.id.jogo_estatistica_atleta_uni_1, jogo.mTimes.get(1).mCor);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (jogo != null && jogo.mTipoMarcacao != null) {
            List<TipoMarcacao> tmList = jogo.mTipoMarcacao;
            // Sorts the game's own list in place, so `jogo.mTipoMarcacao` stays ordered by ID
            // afterwards.
            Collections.sort(tmList, new TipoMarcacaoIdComparator());

            hideLoading();


        } else {
            // The loading view is hidden on both paths; the empty message appears only when the
            // game has no marking types.
            hideLoading();
            showEmptyMessage(R.string.jogo_estatistica_atleta_empty);
        }

    }
}
