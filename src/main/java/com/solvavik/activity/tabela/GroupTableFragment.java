/*
 * Draws a standings table for each group of a phase, one CardView per group, stacked into the
 * layout's main LinearLayout. onCreateView builds the cards from the Fase given earlier through
 * setFase. updateFase swaps the Fase and, if the view already exists, clears and rebuilds every
 * card; without a view it only stores the Fase for the next onCreateView. The header and each team
 * row fill cells in the same slot order: the five fixed columns P, J, V, E, D, then the
 * comma-separated custom fields. Any cell whose slot ends up empty is hidden.
 */
package com.solvavik.activity.tabela;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.helpers.UniversidadeHelper;
import app.util.ImageLoader;

import com.solvavik.lhesp2020.R;
import com.solvavik.models.Fase;
import com.solvavik.models.FaseGrupoUniversidade;
import com.solvavik.models.JogoFaseGrupo;
import com.solvavik.models.Universidade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupTableFragment extends Fragment {

    /**
     * Read only while cards are built; a null Fase, or one without groups, gives a page with no
     * cards.
     */
    private Fase fase;

    /**
     * Builds one group card: a header of column titles, the group label, then one row per team
     * appended to the card's grid. Header titles come from the first team's
     * ordemCamposPersonalizados, so the list must hold at least one entry, and every team is taken
     * to share that column order.
     */
    private void buildGroupCard(LinearLayout container, List<FaseGrupoUniversidade> universidades, String grupoLabel) {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        CardView cardView = (CardView) inflater.inflate(R.layout.tabela_grupo_row, null);
        // The card is inflated without a parent, so it gets its layout params here, with the
        // margin_8 dimension on every side.
        int margin = (int) getActivity().getResources().getDimension(R.dimen.margin_8);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);
        cardView.setLayoutParams(params);

        // Fixed titles fill slots 0 to 4 and custom titles follow from slot 5. With
        // ordemCamposPersonalizados "SG,GP" the list is P,J,V,E,D,SG,GP, so SG goes to the saldo
        // header, GP to t7, and t8 to t12 are hidden.
        List<String> camposPersonalizados = new ArrayList<>();
        camposPersonalizados.add("P");
        camposPersonalizados.add("J");
        camposPersonalizados.add("V");
        camposPersonalizados.add("E");
        camposPersonalizados.add("D");

        FaseGrupoUniversidade universidade = universidades.get(0);
        if (!TextUtils.isEmpty(universidade.ordemCamposPersonalizados)) {
            // split drops trailing empty pieces, but an empty piece between two commas still takes
            // a slot and leaves that column hidden.
            String[] tempStr = universidade.ordemCamposPersonalizados.split(",");
            camposPersonalizados.addAll(Arrays.asList(tempStr));
        }

        TextView t1HeaderCampo = (TextView) cardView.findViewById(R.id.t1);
        t1HeaderCampo.setText(camposPersonalizados.size() > 0 ? camposPersonalizados.get(0) : "");
        // A header cell with no title is GONE, so the header shows only as many columns as there
        // are titles.
        t1HeaderCampo.setVisibility((TextUtils.isEmpty(t1HeaderCampo.getText()) ? View.GONE : View.VISIBLE));

        TextView t2HeaderCampo = (TextView) cardView.findViewById(R.id.t2);
        t2HeaderCampo.setText(camposPersonalizados.size() > 1 ? camposPersonalizados.get(1) : "");
        t2HeaderCampo.setVisibility((TextUtils.isEmpty(t2HeaderCampo.getText()) ? View.GONE : View.VISIBLE));

        TextView t3HeaderCampo = (TextView) cardView.findViewById(R.id.t3);
        t3HeaderCampo.setText(camposPersonalizados.size() > 2 ? camposPersonalizados.get(2) : "");
        t3HeaderCampo.setVisibility((TextUtils.isEmpty(t3HeaderCampo.getText()) ? View.GONE : View.VISIBLE));

        // The E header is hidden whatever its text; the row's empates cell below is hidden the
        // same way, so the two stay aligned.
        TextView t4HeaderCampo = (TextView) cardView.findViewById(R.id.tabela_empate_title);
        t4HeaderCampo.setText(camposPersonalizados.size() > 3 ? camposPersonalizados.get(3) : "");
        t4HeaderCampo.setVisibility(View.GONE);

        TextView t5HeaderCampo = (TextView) cardView.findViewById(R.id.t5);
        t5HeaderCampo.setText(camposPersonalizados.size() > 4 ? camposPersonalizados.get(4) : "");
        t5HeaderCampo.setVisibility((TextUtils.isEmpty(t5HeaderCampo.getText()) ? View.GONE : View.VISIBLE));

        // Slot 5, the first custom title, goes to the view with the saldo id.
        TextView t6HeaderCampo = (TextView) cardView.findViewById(R.id.tabela_grupo_header_saldo);
        t6HeaderCampo.setText(camposPersonalizados.size() > 5 ? camposPersonalizados.get(5) : "");
        t6HeaderCampo.setVisibility((TextUtils.isEmpty(t6HeaderCampo.getText()) ? View.GONE : View.VISIBLE));

        TextView t7HeaderCampo = (TextView) cardView.findViewById(R.id.t7);
        t7HeaderCampo.setText(camposPersonalizados.size() > 6 ? camposPersonalizados.get(6) : "");
        t7HeaderCampo.setVisibility((TextUtils.isEmpty(t7HeaderCampo.getText()) ? View.GONE : View.VISIBLE));

        TextView t8HeaderCampo = (TextView) cardView.findViewById(R.id.t8);
        t8HeaderCampo.setText(camposPersonalizados.size() > 7 ? camposPersonalizados.get(7) : "");
        t8HeaderCampo.setVisibility((TextUtils.isEmpty(t8HeaderCampo.getText()) ? View.GONE : View.VISIBLE));

        TextView t9HeaderCampo = (TextView) cardView.findViewById(R.id.t9);
        t9HeaderCampo.setText(camposPersonalizados.size() > 8 ? camposPersonalizados.get(8) : "");
        t9HeaderCampo.setVisibility((TextUtils.isEmpty(t9HeaderCampo.getText()) ? View.GONE : View.VISIBLE));

        TextView t10HeaderCampo = (TextView) cardView.findViewById(R.id.t10);
        t10HeaderCampo.setText(camposPersonalizados.size() > 9 ? camposPersonalizados.get(9) : "");
        t10HeaderCampo.setVisibility((TextUtils.isEmpty(t10HeaderCampo.getText()) ? View.GONE : View.VISIBLE));

        TextView t11HeaderCampo = (TextView) cardView.findViewById(R.id.t11);
        t11HeaderCampo.setText(camposPersonalizados.size() > 10 ? camposPersonalizados.get(10) : "");
        t11HeaderCampo.setVisibility((TextUtils.isEmpty(t11HeaderCampo.getText()) ? View.GONE : View.VISIBLE));

        TextView t12HeaderCampo = (TextView) cardView.findViewById(R.id.t12);
        t12HeaderCampo.setText(camposPersonalizados.size() > 11 ? camposPersonalizados.get(11) : "");
        t12HeaderCampo.setVisibility((TextUtils.isEmpty(t12HeaderCampo.getText()) ? View.GONE : View.VISIBLE));

        // Team rows are appended to this grid, below the header that is already part of the card
        // layout.
        LinearLayout innerLinearLayout = (LinearLayout) cardView.findViewById(R.id.tabela_grupo_row_grid);
        innerLinearLayout.setGravity(Gravity.CENTER);

        TextView groupNameTextView = cardView.findViewById(R.id.tabela_grupo_header_name);
        if (groupNameTextView != null) groupNameTextView.setText(grupoLabel);

        // Each team row is inflated fresh, so no value or logo from another row can carry over.
        for (FaseGrupoUniversidade rowUniversidade : universidades) {

            // Row values use the header's slot order. With pontos 7, jogos 3, vitorias 2, empates
            // 1, derrotas 0 and camposPersonalizadosRaw "4,9", the slots are 7,3,2,1,0,4,9: 4 goes
            // to the saldo cell, under header slot 5, and 9 to the row's t6 cell, under header
            // slot 6.
            List<String> camposPersonalizadosRow = new ArrayList<>();
            camposPersonalizadosRow.add("" + rowUniversidade.pontos);
            camposPersonalizadosRow.add("" + rowUniversidade.jogos);
            camposPersonalizadosRow.add("" + rowUniversidade.vitorias);
            camposPersonalizadosRow.add("" + rowUniversidade.empates);
            camposPersonalizadosRow.add("" + rowUniversidade.derrotas);

            if (!TextUtils.isEmpty(rowUniversidade.camposPersonalizadosRaw)) {
                String[] tempStrRow = rowUniversidade.camposPersonalizadosRaw.split(",");
                camposPersonalizadosRow.addAll(Arrays.asList(tempStrRow));
            }

            LinearLayout row = (LinearLayout) inflater.inflate(R.layout.tabela_grupo_row_uni, null);

            TextView geTabelaNameTextView = row.findViewById(R.id.tabela_grupo_item_name);
            TextView geTabelaTabelaPoints = row.findViewById(R.id.tabela_grupo_item_points);
            TextView geTabelaJogos = row.findViewById(R.id.tabela_grupo_item_jogos);
            TextView geTabelaVitorias = row.findViewById(R.id.tabela_grupo_item_vitorias);
            TextView geTabelaEmpates = row.findViewById(R.id.tabela_grupo_item_empates);
            TextView geTabelaDerrotas = row.findViewById(R.id.tabela_grupo_item_derrotas);
            TextView geTabelaSaldo = row.findViewById(R.id.tabela_grupo_item_saldo);
            TextView t6 = row.findViewById(R.id.t6);
            TextView t7 = row.findViewById(R.id.t7);
            TextView t8 = row.findViewById(R.id.t8);
            TextView t9 = row.findViewById(R.id.t9);
            TextView t10 = row.findViewById(R.id.t10);
            TextView t11 = row.findViewById(R.id.t11);
            ImageView geTabelaImageView = row.findViewById(R.id.tabela_grupo_item_img);

            geTabelaNameTextView.setText(rowUniversidade.nome);

            geTabelaTabelaPoints.setText(camposPersonalizadosRow.size() > 0 ? camposPersonalizadosRow.get(0) : "");
            geTabelaTabelaPoints.setVisibility((TextUtils.isEmpty(geTabelaTabelaPoints.getText()) ? View.GONE : View.VISIBLE));

            geTabelaJogos.setText(camposPersonalizadosRow.size() > 1 ? camposPersonalizadosRow.get(1) : "");
            geTabelaJogos.setVisibility((TextUtils.isEmpty(geTabelaJogos.getText()) ? View.GONE : View.VISIBLE));

            geTabelaVitorias.setText(camposPersonalizadosRow.size() > 2 ? camposPersonalizadosRow.get(2) : "");
            geTabelaVitorias.setVisibility((TextUtils.isEmpty(geTabelaVitorias.getText()) ? View.GONE : View.VISIBLE));

            geTabelaEmpates.setText(camposPersonalizadosRow.size() > 3 ? camposPersonalizadosRow.get(3) : "");
            // Always hidden, to match the hidden E header.
            geTabelaEmpates.setVisibility(View.GONE);

            geTabelaDerrotas.setText(camposPersonalizadosRow.size() > 4 ? camposPersonalizadosRow.get(4) : "");
            geTabelaDerrotas.setVisibility((TextUtils.isEmpty(geTabelaDerrotas.getText()) ? View.GONE : View.VISIBLE));

            geTabelaSaldo.setText(camposPersonalizadosRow.size() > 5 ? camposPersonalizadosRow.get(5) : "");
            geTabelaSaldo.setVisibility((TextUtils.isEmpty(geTabelaSaldo.getText()) ? View.GONE : View.VISIBLE));

            t6.setText(camposPersonalizadosRow.size() > 6 ? camposPersonalizadosRow.get(6) : "");
            t6.setVisibility((TextUtils.isEmpty(t6.getText()) ? View.GONE : View.VISIBLE));

            t7.setText(camposPersonalizadosRow.size() > 7 ? camposPersonalizadosRow.get(7) : "");
            t7.setVisibility((TextUtils.isEmpty(t7.getText()) ? View.GONE : View.VISIBLE));

            t8.setText(camposPersonalizadosRow.size() > 8 ? camposPersonalizadosRow.get(8) : "");
            t8.setVisibility((TextUtils.isEmpty(t8.getText()) ? View.GONE : View.VISIBLE));

            t9.setText(camposPersonalizadosRow.size() > 9 ? camposPersonalizadosRow.get(9) : "");
            t9.setVisibility((TextUtils.isEmpty(t9.getText()) ? View.GONE : View.VISIBLE));

            t10.setText(camposPersonalizadosRow.size() > 10 ? camposPersonalizadosRow.get(10) : "");
            t10.setVisibility((TextUtils.isEmpty(t10.getText()) ? View.GONE : View.VISIBLE));

            t11.setText(camposPersonalizadosRow.size() > 11 ? camposPersonalizadosRow.get(11) : "");
            t11.setVisibility((TextUtils.isEmpty(t11.getText()) ? View.GONE : View.VISIBLE));

            // The logo is looked up by the row's evtUniID. With no match, the image view keeps
            // whatever the row layout sets; otherwise jogo_no_icon is passed as the fallback
            // drawable.
            final Universidade universidadeModel = UniversidadeHelper.getInstance().findByEventoId(rowUniversidade.evtUniID);
            if (universidadeModel != null) {
                ImageLoader.loadImageByUrl(getContext(), universidadeModel.mLogoUrl, geTabelaImageView, R.drawable.jogo_no_icon);
            }
            innerLinearLayout.addView(row);
        }


        container.addView(cardView);
    }

    /**
     * Adds one card per JogoFaseGrupo, in list order; a missing group list adds nothing.
     */
    private void addGroupCards(LinearLayout container) {
        if (fase != null && fase.mGrupos != null) {
            for (JogoFaseGrupo grupo : fase.mGrupos) {
                buildGroupCard(container, grupo.evtUnivs, grupo.grupoLabel);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain tabela_grupo_item_jogo_main_layout, which updateFase
        // also looks up when it rebuilds the cards.
        View tabelaJogoView = inflater.inflate(R.layout.tabela_grupo_item_jogo, container, false);
        LinearLayout linearLayout = (LinearLayout) tabelaJogoView.findViewById(R.id.tabela_grupo_item_jogo_main_layout);
        addGroupCards(linearLayout);
        return tabelaJogoView;
    }

    /**
     * Only stores the Fase and redraws nothing, so it must be called before the view is created.
     */
    public void setFase(Fase fase) {
        this.fase = fase;
    }

    public void updateFase(Fase fase) {
        this.fase = fase;

        // Update grupos layout
        final View view = getView();
        if(view != null) {
            final LinearLayout linearLayout = view.findViewById(R.id.tabela_grupo_item_jogo_main_layout);
            // Old cards are removed first; without this, each update would stack a second set of
            // group cards under the first.
            linearLayout.removeAllViews();
            addGroupCards(linearLayout);
        }
    }
}
