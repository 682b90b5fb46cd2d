/*
 * Shows one university's statistics within one modality: the totals of games, wins, draws and
 * losses, a grid of statistic types, and the full list of highlighted players. The caller sets the
 * modality and the university through setters before the view is created. onCreateView shows an
 * interstitial and then binds everything at once. A tap on a grid cell opens
 * EstatisticaModFragment as a child dialog, and the university is passed to it.
 */
package com.solvavik.activity.estatisticas;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.MarcacaoHelper;

import app.callbacks.OnItemClickListener;
import app.ui.decoration.ListDivider;

import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.Destaque;
import com.solvavik.models.EstatisticaModalidade;
import com.solvavik.models.MarcacaoTO;
import com.solvavik.models.TipoMarcacao;
import com.solvavik.models.Universidade;

public class EstatisticaUniversidadeFragment extends Fragment
      implements OnItemClickListener {
  /**
   * Source for every bound value and for click lookups. It must be set before onCreateView runs.
   */
  private EstatisticaModalidade modalidade;
  /**
   * Not displayed here. It is only forwarded to the dialog opened by onItemClick.
   */
  private Universidade universidade;

  public EstatisticaUniversidadeFragment() {
  }

  /**
   * Does nothing without a modality. Each text view is filled only when the layout contains it.
   */
  private void bindTotals(View rootView) {
    if (rootView == null || modalidade == null) {
      return;
    }

    TextView total = (TextView) rootView.findViewById(R.id.estatistica_uni_total_value);
    if (total != null) {
      // The total is the size of the games list, not a stored count.
      total.setText("" + modalidade.getJogos().size());
    }

    TextView vitorias = (TextView) rootView.findViewById(R.id.estatistica_uni_vitorias_value);
    if (vitorias != null) {
      vitorias.setText("" + modalidade.getVitorias());
    }

    TextView empates = (TextView) rootView.findViewById(R.id.estatistica_uni_empates_value);
    if (empates != null) {
      empates.setText("" + modalidade.getEmpates());
    }

    TextView derrotas = (TextView) rootView.findViewById(R.id.estatistica_uni_derrotas_value);
    if (derrotas != null) {
      derrotas.setText("" + modalidade.getDerrotas());
    }
  }

  private void bindDestaques(View rootView) {
    if (rootView == null) {
      return;
    }

    //<editor-fold desc="Bind highlights detail info">
    LinearLayout destaquesLinearLayout = (LinearLayout) rootView.findViewById(R.id.estatistica_uni_destaques_layout);
    LayoutInflater inflater = LayoutInflater.from(getContext());

    // Unlike the per-modality page, there is no cap: every highlight gets a row, and nothing is
    // hidden when the list is empty.
    if (modalidade != null && modalidade.getDestaques() != null) {
      int count = 0;
      for (Destaque destaque : modalidade.getDestaques()) {
        count++;

        View row = inflater.inflate(R.layout.destaque_row, destaquesLinearLayout, false);

        TextView rankView = (TextView) row.findViewById(R.id.destaque_row_rank);
        if (rankView != null) {
          // count is incremented before use, so the ranks start at 1.
          rankView.setText("" + count);
        }

        TextView nomeView = (TextView) row.findViewById(R.id.destaque_row_name);
        if (nomeView != null) {
          String nome = destaque.getJogador();
          if (nome != null) {
            // Keeps the first and last words only. "João Pedro Lima" shows as "João Lima".
            String[] split = nome.trim().split(" ");
            if (split != null && split.length > 0) {
              StringBuilder nomeBuilder = new StringBuilder();
              nomeBuilder.append(split[0]);
              if (split.length > 1) {
                nomeBuilder.append(" ");
                nomeBuilder.append(split[split.length - 1]);
              }
              nomeView.setText(nomeBuilder.toString());
            }
          }
        }

        TextView pontosView = (TextView) row.findViewById(R.id.destaque_row_points);
        if (pontosView != null) {
          pontosView.setText("" + destaque.getEficiencia());
        }

        destaquesLinearLayout.addView(row);
      }
    }
    //</editor-fold>
  }

  private void bindStatsGrid(View rootView) {
    if (rootView == null) {
      return;
    }

    //<editor-fold desc="Bind stats grid">
    RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.estatistica_uni_estatisticas_grid);
    if (mRecyclerView == null) {
      return;
    }

    mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
    // The adapter is built from the whole modality, and clicks come back through setListener.
    // Positions are expected to match modalidade.getMarcacoes().
    MarcacaoListAdapter adapter = new MarcacaoListAdapter(modalidade);
    adapter.setListener(this);
    mRecyclerView.setAdapter(adapter);
    ListDivider.Builder divider = ListDivider.with(getContext());
    divider.size(10);
    divider.color(0);
    divider.build().attachTo(mRecyclerView);
    //</editor-fold>
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                 Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.estatistica_uni_mod_fragment, container, false);
    Activity activity = getActivity();
    // The interstitial is skipped when the fragment is detached or its activity is finishing.
    if (null != activity && !activity.isFinishing()) {
      ((KnApplication) activity.getApplication()).showInterstitial(getActivity(), "EstatisticaModalidade");
    }

    //<editor-fold desc="Bind data">
    bindTotals(rootView);
    bindStatsGrid(rootView);
    bindDestaques(rootView);
    //</editor-fold>

    return rootView;
  }

  /**
   * Takes effect only for views created after the call.
   */
  public void setModalidade(EstatisticaModalidade modalidade) {
    this.modalidade = modalidade;
  }

  public void setUniversidade(Universidade universidade) {
    this.universidade = universidade;
  }

  @Override
  public void onItemClick(View view, int position) {
    // Ignores clicks that do not map to an entry of the modality's statistic list.
    if (modalidade == null || modalidade.getMarcacoes() == null || position < 0 || position >= modalidade.getMarcacoes().size()) {
      return;
    }

    MarcacaoTO marcacao = modalidade.getMarcacoes().get(position);
    if (marcacao == null) {
      return;
    }

    TipoMarcacao tipo = MarcacaoHelper.getInstance().getTipoById(marcacao.id);
    EstatisticaModFragment dialogFragment = new EstatisticaModFragment();
    // The university goes to the dialog through a setter, not through the arguments bundle.
    dialogFragment.setUniversidade(universidade);
    Bundle args = new Bundle();
    args.putString("bundle_key_marcacao_id", marcacao.id);
    // Here the modality id is sent under the event-modality key.
    args.putString("bundle_key_evt_mod_id", modalidade.getModalidadeId());
    args.putString("bundle_key_mod_title", tipo.nome);
    dialogFragment.setArguments(args);
    dialogFragment.show(getChildFragmentManager(), "est_mod_dialog_tag");
  }

}
