/*
 * Lists the games of one tournament phase and, when the first game has level "1", shows a champion
 * header above them. setFase copies the phase's games into the list the adapter reads. It can
 * therefore be called before the view exists, in which case the adapter is later built over the
 * filled list, or after, in which case the adapter is notified. A tap opens a dedicated screen for
 * games with special UI, and the general game screen for all others.
 */
package com.solvavik.activity.tabela;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.helpers.UniversidadeHelper;
import app.util.ImageLoader;

import com.solvavik.activity.jogo.JogoActivity;
import com.solvavik.activity.jogoespecifico.JogoEspecificoActivity;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.DisplayJogo;
import com.solvavik.models.Fase;
import com.solvavik.models.StatusJogo;
import com.solvavik.models.Universidade;

import java.util.ArrayList;
import java.util.List;

public class TabelaGameListFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Shared with the adapter; setFase changes this list in place, never replaces it, so the
     * adapter always sees the current games.
     */
    List<DisplayJogo> jogos = new ArrayList<DisplayJogo>();

    private ListView listView;
    private JogoAdapter adapter;

    /**
     * False for an empty list; otherwise only the first game's level is checked against "1".
     */
    private boolean hasChampion() {
        if(jogos != null && !jogos.isEmpty() && jogos.get(0).mNivel.equals("1"))
            return true;
        return false;
    }

    /**
     * Without a university only the placeholder logo is set, and the indicator and name keep their
     * layout defaults.
     */
    private void bindChampion(View root, Universidade universidade) {
        if(universidade != null) {
            TextView indicator = (TextView)root.findViewById(R.id.campeao_title_indicator);
            if(indicator != null) {
                indicator.setVisibility(View.VISIBLE);
            }

            TextView universidadeName = (TextView)root.findViewById(R.id.campeao_universidade_title);
            if(universidadeName != null) {
                universidadeName.setText(universidade.mNome);
            }

            ImageView logo = (ImageView)root.findViewById(R.id.campeao_image);
            if(logo != null) {
                ImageLoader.loadImageByUrl(getContext(), universidade.mLogoUrl, logo, R.drawable.jogo_no_icon);
            }
        }
        else {
            ImageView logo = (ImageView)root.findViewById(R.id.campeao_image);
            if(logo != null) {
                ImageLoader.loadImageById(R.drawable.jogo_no_icon, logo);
            }
        }
    }

    /**
     * The block is made visible first and filled only when the first game is finished and has both
     * a score and a winner id. If the winner is not found, bindChampion shows the placeholder
     * logo.
     */
    private void showChampion(View root) {

        if(root == null)
            return;

        View campeaoRoot = root.findViewById(R.id.campeao_layout);
        if(campeaoRoot == null) {
            return;
        }

        campeaoRoot.setVisibility(View.VISIBLE);

        if(jogos == null || jogos.isEmpty())
            return;

        DisplayJogo j = jogos.get(0);
        if(j == null || j.mJogoResultado == null || TextUtils.isEmpty(j.mJogoResultado.mPlacar) || j.mStatus != StatusJogo.FINALIZADO || TextUtils.isEmpty(j.mJogoResultado.mUniVencedorId)) {
            return;
        }

        Universidade champion = UniversidadeHelper.getInstance().findByEventoIdLogged(j.mJogoResultado.mUniVencedorId);

        bindChampion(campeaoRoot, champion);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // hasChampion is checked only here, so the header reflects the games present when the view
        // is created.
        View root = inflater.inflate(R.layout.tabela_item_jogo, container, false);

        listView = (ListView)root.findViewById(R.id.tabela_item_jogo_list);
        adapter = new JogoAdapter(getActivity().getApplicationContext(), jogos);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

        if(hasChampion()) {
            showChampion(root);
        }

        return root;
    }

    /**
     * A null phase leaves the current games. The adapter is notified only once it exists, that is,
     * after onCreateView.
     */
    public void setFase(Fase fase) {

        if(fase == null)
            return;

        if(jogos != null) {
            jogos.clear();
            jogos.addAll(fase.mJogos);

            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Special-UI games open JogoEspecificoActivity with the two modality ids. Others open
     * JogoActivity with the game id and the whole game as serializable extras.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if(adapter != null) {
            DisplayJogo jogo = (DisplayJogo) adapter.getItem(position);

            if(jogo == null)
                return;

            if(jogo.hasSpecialUI()) {
                Bundle extras = new Bundle();
                extras.putSerializable("jogo_especifico_modalidade_id", jogo.mModalidadeIdFromServer);
                extras.putSerializable("jogo_especifico_modalidade_evt_id", jogo.mModalidadeEvtId);
                JogoEspecificoActivity.start(getActivity(), extras);
            }
            else {
                Bundle extras = new Bundle();
                extras.putSerializable("jogo_id", jogo.mJogoId);
                extras.putSerializable("jogo_display", jogo);
                JogoActivity.start(getActivity(), extras, null);
            }
        }
    }
}
