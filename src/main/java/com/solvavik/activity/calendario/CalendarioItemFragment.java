/*
 * One day's page of the calendar: a list of games drawn with a divider and CustomLayoutManager.
 * The list is handed in through setJogos, wrapped in a GamesAdapter once the activity exists, and
 * later refilled in place by updateJogos. A tap opens either JogoEspecificoActivity or
 * JogoActivity, depending on the game.
 */
package com.solvavik.activity.calendario;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.OnItemClickListener;
import app.ui.decoration.ListDivider;

import com.solvavik.activity.CustomLayoutManager;
import com.solvavik.activity.jogo.JogoActivity;
import com.solvavik.activity.jogoespecifico.JogoEspecificoActivity;
import com.solvavik.activity.jogos.JogosActivity;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.DisplayJogo;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment represents each game list of calendar
 */
public class CalendarioItemFragment extends Fragment implements OnItemClickListener {

    private static final String TAG = CalendarioItemFragment.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private GamesAdapter mAdapter;

    /**
     * The things to show.
     */
    private List<DisplayJogo> mJogos;

    public static CalendarioItemFragment newInstance() {
        Log.d(TAG, "Creating instance..");
        return new CalendarioItemFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.calendario_item_fragment, container, false);
        mRecyclerView = (RecyclerView) layout.findViewById(R.id.calendario_list);
        mRecyclerView.setHasFixedSize(false);

        // divider between the list rows
        ListDivider.Builder itemDec = ListDivider.with(getContext());
        itemDec.drawable(ContextCompat.getDrawable(getContext(), R.drawable.list_divider));
        itemDec.build().attachTo(mRecyclerView);

        CustomLayoutManager layoutManager = new CustomLayoutManager(getActivity());
        mLayoutManager = layoutManager;
        mRecyclerView.setLayoutManager(layoutManager);

        return layout;
    }

    /**
     * Must be called before onActivityCreated, which hands this list to the adapter, and before
     * updateJogos, which does nothing while the list is null.
     */
    public void setJogos(List<DisplayJogo> jogos) {
        mJogos = jogos;
    }
    /**
     * Copies jogos first because it may be the very list held here, which clear would empty. The
     * held list object is kept rather than replaced, the adapter is notified, and the view scrolls
     * back to the top at CustomLayoutManager's slower pace. jogos must not be null.
     */
    public void updateJogos(List<DisplayJogo> jogos) {
        if (mJogos != null) {
            List<DisplayJogo> copy = new ArrayList<>(jogos);
            mJogos.clear();
            mJogos.addAll(copy);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            if (mRecyclerView != null) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions outside the list and null entries are ignored.
        if (mJogos != null && position >= 0 && position < mJogos.size()) {
            DisplayJogo jogo = mJogos.get(position);
            if (jogo != null) {
                // Games with special UI open the specific screen, keyed by modalidade event id and
                // server modalidade id. Others pass the game id, the whole serialized DisplayJogo
                // and the tapped view.
                if (jogo.hasSpecialUI()) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("jogo_especifico_modalidade_evt_id", jogo.mModalidadeEvtId);
                    bundle.putSerializable("jogo_especifico_modalidade_id", jogo.mModalidadeIdFromServer);
                    JogoEspecificoActivity.start(getActivity(), bundle);
                }
                else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("jogo_id", jogo.mJogoId);
                    bundle.putSerializable("jogo_display", jogo);
                    JogoActivity.start(getActivity(), bundle, view);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Built here because onCreateView has already created the RecyclerView. If setAdapter
        // throws, the games list screen is opened and this activity is closed instead.
        mAdapter = new GamesAdapter(getActivity(), R.layout.jogo_row, mJogos, false, this);
        if (mRecyclerView != null) {
            try {
                mRecyclerView.setAdapter(mAdapter);
            } catch (Exception e) {
                JogosActivity.launchJogos(getActivity(), null);
                getActivity().finish();
            }
        }
        super.onActivityCreated(savedInstanceState);
    }
}
