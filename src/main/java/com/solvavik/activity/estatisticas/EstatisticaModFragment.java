/*
 * Shows, in a title-less dialog, the statistics ranking for one modality and stat type, loaded
 * over the network. The fragment's argument Bundle supplies the modality id, stat type id and
 * title. onViewCreated builds the list and starts a StatisticsFetchTask, whose onPostExecute calls
 * onJsonArray on the main thread. The parsed entries, narrowed to the university given through
 * setUniversidade when one is set, are kept in estatisticas and pushed to the adapter. A tap on a
 * row's name indexes that same list to open the player's statistics in EstatisticasActivity.
 */
package com.solvavik.activity.estatisticas;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavik.lhesp2020.R;
import com.solvavik.models.EstatisticaMod;
import com.solvavik.models.JogadorBusca;
import com.solvavik.models.Modalidade;
import com.solvavik.models.Universidade;

import app.helpers.ModalidadeHelper;
import app.callbacks.OnItemClickListener;
import app.network.RequestHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class EstatisticaModFragment extends DialogFragment implements JsonArrayListener, OnItemClickListener {
    private EstatisticaModAdapter adapter;
    /**
     * The list handed to the adapter, so positions from click callbacks index it directly. Stays
     * null until the first response is handled.
     */
    private List<EstatisticaMod> estatisticas;
    /**
     * When set, only entries whose university id matches are shown; it must be set before the
     * fetch completes to take effect.
     */
    private Universidade universidade;

    private void hideLoading(View v) {
        if (v != null) {
            v.findViewById(R.id.estatistica_mod_loading).setVisibility(View.GONE);
        }
    }

    /**
     * execute runs the task on AsyncTask's default serial executor, so it queues behind other
     * AsyncTasks started that way.
     */
    private void loadStatistics() {
        StatisticsFetchTask task = new StatisticsFetchTask(getModalidadeId(), getMarcacaoId(), this);
        task.execute();
    }

    /**
     * Missing arguments or a missing key give an empty string, which the task then puts into the
     * request unchanged.
     */
    private String getModalidadeId() {
        String evtModId = "";
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("bundle_key_evt_mod_id")) {
                evtModId = args.getString("bundle_key_evt_mod_id");
            }
        }
        return evtModId;
    }

    private String getMarcacaoId() {
        String marcacaoId = "";
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("bundle_key_marcacao_id")) {
                marcacaoId = args.getString("bundle_key_marcacao_id");
            }
        }
        return marcacaoId;
    }

    private String getModTitle() {
        String modTitle = "";
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("bundle_key_mod_title")) {
                modTitle = args.getString("bundle_key_mod_title");
            }
        }
        return modTitle;
    }

    /**
     * Does nothing if the list was never set up. Parses the whole array, then keeps entries whose
     * getUniID equals the selected university's mId.
     */
    private void handleResponse(JSONArray response) {
        if (adapter != null) {
            estatisticas = EstatisticaMod.fromJson(response);
            if (universidade != null) {
                List<EstatisticaMod> filteredList = new ArrayList<>();
                for (EstatisticaMod estatistica : estatisticas) {
                    if (estatistica.getUniID().equals(universidade.mId)) {
                        filteredList.add(estatistica);
                    }
                    estatisticas = filteredList;
                }
            }
            adapter.setItems(estatisticas);
        }
    }

    /**
     * The adapter is created before the load starts because handleResponse drops the result while
     * adapter is null.
     */
    private void setupList(View v) {
        if (v != null) {
            RecyclerView recycler = v.findViewById(R.id.estatistica_mod_list);
            recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter = new EstatisticaModAdapter(this);
            recycler.setAdapter(adapter);
            loadStatistics();
        }
    }

    private void setupTitle(View v) {
        if (v != null) {
            TextView topText = v.findViewById(R.id.estatistica_mod_title);
            topText.setText(getModTitle());
        }
    }

    private void showEmpty(View v) {
        if (v != null) {
            v.findViewById(R.id.estatistica_mod_empty).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_estatistica_mod, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupList(view);
        setupTitle(view);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // FEATURE_NO_TITLE is requested here, before any content view is set on the dialog window,
        // which Window requires for requestFeature.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public void onJsonArray(JSONArray response) {
        handleResponse(response);
        hideLoading(getView());
        if (response == null || response.length() == 0) {
            showEmpty(getView());
        }
    }

    public void setUniversidade(Universidade uni) {
        universidade = uni;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Rejects NO_POSITION (-1) and positions past the end of the current list.
        if (position < 0 || position >= estatisticas.size()) {
            return;
        }
        EstatisticaMod estatistica = estatisticas.get(position);
        // Builds a minimal JogadorBusca from the tapped row and passes it under the key "jogador"
        // as the next activity's extras.
        Bundle args = new Bundle();
        JogadorBusca jogador = new JogadorBusca();
        jogador.setEvtUniID(estatistica.getUnivID());
        jogador.setJogadorID("" + estatistica.getJogadorID());
        jogador.setNome(estatistica.getNome());
        args.putSerializable("jogador", jogador);
        EstatisticasActivity.start(getActivity(), args);
    }

    /**
     * Static nested class, so the task holds no implicit reference to the fragment; it reaches it
     * only through the listener.
     */
    private static class StatisticsFetchTask extends AsyncTask<Void, Void, Void> {

        private final RequestHelper requestHelper = new RequestHelper();
        private JsonArrayListener listener;
        private JSONArray result;
        private final String url;

        StatisticsFetchTask(String modalidadeId, String marcacaoId, JsonArrayListener listener) {
            // If the helper knows the modality, its mId fills the {ID} placeholder, otherwise the
            // raw argument does; the stat type id fills the second placeholder.
            Modalidade modalidade = ModalidadeHelper.getInstance().getModalidadeById(modalidadeId);
            url = "https://sportsleague.example/index.php?r=site/destaquesStats&evtModID={ID}&tipoMarcacaoID=selected_evento_id"
                    .replace("{ID}", modalidade != null ? modalidade.mId : modalidadeId)
                    .replace("selected_evento_id", marcacaoId);
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread; the result is kept in a field and delivered later in
            // onPostExecute on the main thread.
            this.result = requestHelper.getJsonArray(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (listener != null) {
                listener.onJsonArray(this.result);
            }
        }
    }
}
