/*
 * Shows one modality's statistics for the athlete stored on EstatisticasActivity: efficiency,
 * ranking, match and win counts, plus a two-column grid of MarcacaoTO items. setModality and
 * setHomeLayout have to be called before the view is created. onCreateView picks the layout from
 * homeLayout, and onActivityCreated builds the grid adapter and summary from modality. A follow
 * button toggles the followed athlete stored in AppSettings, and tapping a grid item opens an
 * EstatisticaModFragment dialog for that item.
 */
package com.solvavik.activity.estatisticas;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavik.lhesp2020.R;
import com.solvavik.models.EstatisticaModalidade;
import com.solvavik.models.MarcacaoTO;
import com.solvavik.models.TipoMarcacao;

import app.helpers.MarcacaoHelper;
import app.callbacks.OnItemClickListener;
import app.settings.AppSettings;

public class EstatisticasModalidadeFragment extends Fragment implements OnItemClickListener {

    private static final String TAG = EstatisticasModalidadeFragment.class.getSimpleName();

    private RecyclerView recycler;

    private EstatisticaModalidade modality;
    private boolean homeLayout;

    public static EstatisticasModalidadeFragment newInstance(){

        Log.d(TAG, "Creating instance..");
        Bundle bundle = new Bundle();
        EstatisticasModalidadeFragment fragment = new EstatisticasModalidadeFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Reads the athlete id that EstatisticasAtletaFragment stored on the host activity. Under any
     * other host it returns "-1", the same value the follow toggle writes when nobody is followed.
     */
    private String getAthleteId() {

        if (getActivity() instanceof EstatisticasActivity) {

            EstatisticasActivity activity = (EstatisticasActivity) getActivity();
            return activity.getAtletaId();
        }

        return "-1";
    }

    /**
     * Like getAthleteId, this method and getUniversityName fall back to an empty string outside
     * EstatisticasActivity.
     */
    private String getAthleteName() {

        if(getActivity() instanceof EstatisticasActivity) {
            EstatisticasActivity activity = (EstatisticasActivity) getActivity();
            return activity.getAtletaNome();
        }

        return "";
    }

    private String getUniversityName(){

        if(getActivity() instanceof EstatisticasActivity){
            EstatisticasActivity activity = (EstatisticasActivity) getActivity();
            return activity.getAtletaUni();
        }

        return "";
    }

    /**
     * Compares the current athlete id with the followed id saved under "atleta_acompanhar". For
     * example, saved "57" and current "57" give true, and a missing saved value gives false.
     */
    private boolean isFollowingAthlete() {

        String id = getAthleteId();
        final String atletaId = AppSettings.readString(getContext(), "atleta_acompanhar");
        return id.equals(atletaId);
    }

    private void showStats() {

        View rootView = getView();

        // show stats...
        if(rootView != null && modality != null){

            // Each view is null-checked, so a layout without one of these fields is skipped.
            TextView pts = (TextView) rootView.findViewById(R.id.estatistica_atleta_efi_value);

            if(pts != null){
                pts.setText(modality.getEficiencia() + "");
            }

            TextView rank = (TextView) rootView.findViewById(R.id.estatistica_atleta_rank_value);

            if(rank != null){
                rank.setText(modality.getRanking() + "");
            }

            TextView partidas = (TextView) rootView.findViewById(R.id.estatistica_atleta_partidas_value);

            if(partidas != null){
                // The match count is the size of the modality's game list.
                partidas.setText(modality.getJogos().size() + "");
            }

            TextView vitorias = (TextView) rootView.findViewById(R.id.estatistica_atleta_vit_value);

            if(vitorias != null){
                vitorias.setText(modality.getVitorias() + "");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // homeLayout must be set before this runs, because it chooses between the home layout and
        // the athlete item layout.
        View view = inflater.inflate(homeLayout ? R.layout.estatistica_item_fragment_home
                                                : R.layout.estatistica_atleta_item_fragment, container, false);

        recycler = (RecyclerView) view.findViewById(R.id.marcacoes_list);

        // Both layouts must contain this button, because it is used without a null check; on the
        // home layout it is hidden below.
        final TextView btnFollow = (TextView) view.findViewById(R.id.estatistica_atleta_acompanhar);
        btnFollow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // toggle the followed athlete...
                final boolean following = isFollowingAthlete();
                // Toggles across three keys. Following stores this athlete's id, name and
                // university; unfollowing writes "-1" and two empty strings. For example, tapping
                // while following id 57 writes "-1", and the label then reads "Acompanhar atleta".
                AppSettings.writeString("atleta_acompanhar", following ? "-1" : getAthleteId());
                AppSettings.writeString("atleta_acompanhar_name", following ? "" : getAthleteName());
                AppSettings.writeString("atleta_acompanhar_uni", following ? "" : getUniversityName());

                // update button text
                btnFollow.setText(isFollowingAthlete() ? "Atleta sendo acompanhado" : "Acompanhar atleta");

            } // end OnClick
        });

        btnFollow.setBackgroundColor(Color.parseColor(AppSettings.getSelectedColor(getContext())));
        btnFollow.setTextColor(AppSettings.getSelectedTextColor(getContext()));

        // home layout doesn't allow following.
        btnFollow.setVisibility(homeLayout ? View.GONE : View.VISIBLE);
        // The initial label reflects the saved follow state at view creation.
        btnFollow.setText(isFollowingAthlete() ? "Atleta sendo acompanhado" : "Acompanhar atleta");

        return view;
    }

    /**
     * Must be set before onActivityCreated, which passes the modality to the grid adapter and to
     * showStats.
     */
    public void setModality(EstatisticaModalidade modality) {

        this.modality = modality;
    }

    public void setHomeLayout(boolean homeLayout) {

        this.homeLayout = homeLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (recycler != null) {

            // Uses a two-column grid. setHasFixedSize lets RecyclerView skip measuring itself
            // again when items change.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(),2);
            recycler.setHasFixedSize(true);
            recycler.setLayoutManager(layoutManager);

            // Populate lists
            MarcacaoListAdapter mAdapter;
            // The adapter receives the whole modality and reports taps to onItemClick.
            mAdapter = new MarcacaoListAdapter(modality);
            mAdapter.setListener(this); // Callback
            recycler.setAdapter(mAdapter);
        }

        // ** Load Stats into UI
        showStats();
    }

    @Override
    public void onItemClick(View view, int position) {

        EstatisticaModFragment dialog;

        // Only positions inside the modality's MarcacaoTO list open a dialog; any other tap is
        // ignored.
        if (modality != null && modality.getMarcacoes() != null && position >= 0 && position < modality.getMarcacoes().size()) {

            //find mod name by ID.
            final MarcacaoTO marcacaoTO  = modality.getMarcacoes().get(position);
            if(marcacaoTO != null){
                // Looks up the TipoMarcacao by the item's id, so the dialog gets its name as the
                // title instead of the id.
                final TipoMarcacao tipoMar   = MarcacaoHelper.getInstance().getTipoById(marcacaoTO.id);
                dialog = new EstatisticaModFragment();
                Bundle extras = new Bundle();
                extras.putString("bundle_key_marcacao_id", marcacaoTO.id);
                extras.putString("bundle_key_evt_mod_id",modality.getModalidadeId());
                extras.putString("bundle_key_mod_title",tipoMar.nome); //pass in name instead of ID
                dialog.setArguments(extras);
                // Shown through the child fragment manager under a fixed tag.
                dialog.show(getChildFragmentManager(), "est_mod_dialog_tag");
            }
        }
    }
}
