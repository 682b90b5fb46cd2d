/*
 * Shows the statistics of one modality as a single page: up to five highlighted athletes, a
 * two-column grid of statistic types, the best attack and the best defense with their team logos,
 * and an empty-state layout. The modality comes in through setMod before the view exists.
 * onViewCreated then runs the bind methods, and each one shows or hides its own section.
 * updateEmptyState runs last and reads those visibilities. Tapping a grid cell opens
 * EstatisticaModFragment as a child dialog for the tapped statistic type.
 */
package com.solvavik.activity.estatisticas;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.MarcacaoHelper;
import app.helpers.UniversidadeHelper;
import app.util.ImageLoader;
import app.callbacks.OnItemClickListener;
import app.ui.decoration.ListDivider;

import com.solvavik.lhesp2020.R;
import com.solvavik.models.Estatistica;
import com.solvavik.models.MarcacaoTO;
import com.solvavik.models.TipoMarcacao;
import com.solvavik.models.Universidade;

public class EstatisticaModItemFragment extends Fragment
        implements OnItemClickListener {

  private static final String TAG = EstatisticaModItemFragment.class.getSimpleName();
  /**
   * Set only through setMod and never written to the arguments bundle. Every bind method and
   * onItemClick reads it and guards against null.
   */
  private Estatistica.EstMod mod;

  /**
   * Creates a new instance of this fragment.
   *
   * @return A new instance of this fragment.
   */
  public static EstatisticaModItemFragment newInstance() {
    Log.d(TAG, "Creating instance..");
    // The bundle stays empty on purpose, because the modality is handed over through setMod and
    // not through arguments.
    Bundle args = new Bundle();
    EstatisticaModItemFragment fragment = new EstatisticaModItemFragment();
    fragment.setArguments(args);
    return fragment;
  }

  public EstatisticaModItemFragment() {
  }

  /**
   * Shows the empty layout only when all four sections are GONE. It must run after the bind
   * methods, because it reads the visibility they set.
   */
  private void updateEmptyState(View rootView) {
    View ataqueView = rootView.findViewById(R.id.estatistica_mod_ataque);
    View defesaView = rootView.findViewById(R.id.estatistica_mod_defesa);
    View destaquesView = rootView.findViewById(R.id.estatistica_mod_destaques);
    View statsView = rootView.findViewById(R.id.estatistica_mod_estatisticas_grid);
    boolean allAreHidden = (ataqueView.getVisibility() == View.GONE)
            && (defesaView.getVisibility() == View.GONE)
            && (destaquesView.getVisibility() == View.GONE)
            && (statsView.getVisibility() == View.GONE);
    View emptyLayout = rootView.findViewById(R.id.estatistica_item_empty);
    emptyLayout.setVisibility(allAreHidden ? View.VISIBLE : View.GONE);
  }

  private void bindBestAttack(View rootView) {
    if (rootView == null || mod == null) {
      return;
    }

    //<editor-fold desc="Bind best attack info">
    View attackLayout = rootView.findViewById(R.id.estatistica_mod_ataque);
    // The section is shown only when a best-attack id exists. The figures below are still written
    // into its hidden views when it does not.
    boolean hasId = !TextUtils.isEmpty(mod.getMelhorAtaqueId());
    attackLayout.setVisibility(hasId ? View.VISIBLE : View.GONE);
    // The logo is loaded only when a university matches the event id. Otherwise the image view
    // keeps whatever the layout gives it.
    Universidade universidade = UniversidadeHelper.getInstance().findByEventoId(mod.getMelhorAtaqueId());
    if (universidade != null) {
      ImageView imgView = (ImageView) rootView.findViewById(R.id.estatistica_mod_ataque_img);
      ImageLoader.loadImageByUrl(getContext(), universidade.mLogoUrl, imgView, R.drawable.jogo_no_icon);
    }

    TextView pontosView = (TextView) rootView.findViewById(R.id.estatistica_mod_ataque_marcados);
    // String.format uses the default locale, so a decimal comma is swapped for a dot. For example,
    // 3.456 gives "3,46" under such a locale and is shown as "3.46".
    pontosView.setText(String.format("%.2f", mod.getMelhorAtaquePts()).replace(",", "."));
    TextView pontosJogoView = (TextView) rootView.findViewById(R.id.estatistica_mod_ataque_marcados_partida);
    pontosJogoView.setText(String.format("%.2f", mod.getMelhorAtaquePtsMedia()).replace(",", "."));
    //</editor-fold>
  }

  private void bindBestDefense(View rootView) {
    if (rootView == null || mod == null) {
      return;
    }

    //<editor-fold desc="Bind best defense info">
    View defenseLayout = rootView.findViewById(R.id.estatistica_mod_defesa);
    // Same rules as the best attack: an empty id hides the section, and the logo loads only when a
    // university is found.
    boolean hasId = !TextUtils.isEmpty(mod.getMelhorDefesaId());
    defenseLayout.setVisibility(hasId ? View.VISIBLE : View.GONE);
    Universidade universidade = UniversidadeHelper.getInstance().findByEventoId(mod.getMelhorDefesaId());
    if (universidade != null) {
      ImageView imgView = (ImageView) rootView.findViewById(R.id.estatistica_mod_defesa_img);
      ImageLoader.loadImageByUrl(getContext(), universidade.mLogoUrl, imgView, R.drawable.jogo_no_icon);
    }

    TextView pontosView = (TextView) rootView.findViewById(R.id.estatistica_mod_defesa_sofridos);
    pontosView.setText(String.format("%.2f", mod.getMelhorDefesaPts()).replace(",", "."));
    TextView pontosJogoView = (TextView) rootView.findViewById(R.id.estatistica_mod_defesa_sofridos_partida);
    pontosJogoView.setText(String.format("%.2f", mod.getMelhorDefesaPtsMedia()).replace(",", "."));
    //</editor-fold>
  }

  private void bindHighlights(View rootView) {
    if (rootView == null) {
      return;
    }

    //<editor-fold desc="Bind highlights detail info">
    LinearLayout destaquesLinearLayout = (LinearLayout) rootView.findViewById(R.id.estatistica_mod_destaques_layout);
    LayoutInflater inflater = LayoutInflater.from(getContext());

    // A missing modality, a null athlete list or an empty one hides the whole highlights section,
    // and no rows are added.
    if (mod == null || mod.getAtletas() == null ||
            mod.getAtletas().size() <= 0) {
      rootView.findViewById(R.id.estatistica_mod_destaques).setVisibility(View.GONE);
    } else {
      int max = mod.getAtletas().size();
      // At most five rows are shown. A list of 8 athletes gives max = 5, and a list of 3 gives max
      // = 3.
      max = max > 5 ? 5 : max;

      for (int i = 0; i < max; i++) {
        Estatistica.EstAthlete destaque = mod.getAtletas().get(i);

        View row = inflater.inflate(R.layout.destaque_row, destaquesLinearLayout, false);

        ImageView imgView = (ImageView) row.findViewById(R.id.destaque_row_img);
        if (imgView != null) {
          imgView.setVisibility(View.VISIBLE);
          Universidade universidade = UniversidadeHelper.getInstance().findByEventoId(destaque.getEventoUniversidadeID());
          if (universidade != null) {
            ImageLoader.loadImageByUrl(getContext(), universidade.mLogoUrl, imgView, R.drawable.jogo_no_icon);
          }
        }

        TextView rankView = (TextView) row.findViewById(R.id.destaque_row_rank);
        if (rankView != null) {
          // The rank is 1-based and follows list order, so it assumes the athletes arrive already
          // ranked.
          rankView.setText("" + (i + 1));
        }

        TextView nomeView = (TextView) row.findViewById(R.id.destaque_row_name);
        if (nomeView != null) {
          String nome = destaque.getNome();
          if (nome != null) {
            // Only the first and last space-separated words are kept. "Ana Maria Souza" shows as
            // "Ana Souza", and "Ana" stays "Ana".
            String[] split = nome.trim().split(" ");
            if (split.length > 0) {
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
    RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.estatistica_mod_estatisticas_grid);
    if (mRecyclerView == null) {
      return;
    }

    mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
    // The grid is hidden when there are no statistic entries, and also when MarcacaoHelper has no
    // types loaded, since the cells depend on those types.
    if (mod == null || mod.getMarcacoes() == null || mod.getMarcacoes().size() <= 0
            || !MarcacaoHelper.getInstance().hasTipos()) {
      mRecyclerView.setVisibility(View.GONE);
    } else {
      // Positions in this adapter are the indexes into mod.getMarcacoes(), and onItemClick relies
      // on that when this fragment receives the clicks.
      MarcacaoListAdapter adapter = new MarcacaoListAdapter(mod.getMarcacoes(), this);
      mRecyclerView.setAdapter(adapter);
      ListDivider.Builder divider = ListDivider.with(getContext());
      divider.size(10);
      divider.color(0);
      divider.build().attachTo(mRecyclerView);
    }
    //</editor-fold>
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                 Bundle savedInstanceState) {
    View fragmentView = inflater.inflate(R.layout.estatistica_item_fragment, container, false);
    return fragmentView;
  }

  @Override
  public void onViewCreated(View rootView, Bundle savedInstanceState) {
    super.onViewCreated(rootView, savedInstanceState);

    // updateEmptyState has to stay last, because it judges emptiness from the visibility the four
    // bind calls leave behind.
    bindHighlights(rootView);
    bindStatsGrid(rootView);
    bindBestAttack(rootView);
    bindBestDefense(rootView);
    updateEmptyState(rootView);
  }

  /**
   * Must be called before the view is created, because the bind methods read the modality only
   * once, in onViewCreated.
   */
  public void setMod(Estatistica.EstMod mod) {
    this.mod = mod;
  }

  @Override
  public void onItemClick(View view, int position) {
    // Rejects a click when no modality is set, when the list is missing, or when the position
    // falls outside the list the grid was built from.
    if (mod == null || mod.getMarcacoes() == null || position < 0 || position >= mod.getMarcacoes().size()) {
      return;
    }

    MarcacaoTO marcacao = mod.getMarcacoes().get(position);
    if (marcacao == null) {
      return;
    }

    TipoMarcacao tipo = MarcacaoHelper.getInstance().getTipoById(marcacao.id);
    EstatisticaModFragment dialogFragment = new EstatisticaModFragment();
    Bundle args = new Bundle();
    args.putString("bundle_key_marcacao_id", marcacao.id);
    args.putString("bundle_key_evt_mod_id", mod.getId());
    // When no type matches the id, the dialog gets an empty title instead of null.
    args.putString("bundle_key_mod_title", tipo != null ? tipo.nome : "");
    dialogFragment.setArguments(args);
    // Uses the child fragment manager, so the dialog is tied to this fragment's lifecycle.
    dialogFragment.show(getChildFragmentManager(), "est_mod_dialog_tag");
  }
}
