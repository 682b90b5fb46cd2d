/*
 * Lists a match's players sorted by shirt number and opens a stats dialog for the one that is
 * tapped. A row click, next() and previous() all move the shared selectedIndex and then call
 * showPlayerDialog. showPlayerDialog counts that player's marks per mark type, then either
 * refreshes the open dialog found by its tag or shows a new one with this adapter as its
 * NavigationListener. Because the dialog's buttons call back into next() and previous(),
 * navigation walks the same sorted list that the rows show.
 */
package com.solvavik.activity.jogo;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.UniversidadeHelper;
import app.core.listeners.NavigationListener;
import app.util.ColorUtils;

import com.solvavik.lhesp2020.R;
import com.solvavik.models.Adversario;
import com.solvavik.models.DetailedJogo;
import com.solvavik.models.Jogador;
import com.solvavik.models.Marcacao;
import com.solvavik.models.MarcacaoTO;
import com.solvavik.models.TipoMarcacao;
import com.solvavik.models.Universidade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class JogadoresAdapter extends RecyclerView.Adapter<JogadoresAdapter.PlayerViewHolder> implements NavigationListener {

    /**
     * The constructor sorts this list in place, so the caller's list is reordered as well.
     */
    private List<Jogador> jogadores;
    private FragmentManager fragmentManager;
    /**
     * Index in jogadores of the player currently in the dialog. Row clicks, next and previous all
     * share it, and it starts at 0.
     */
    private int selectedIndex = 0;
    private DetailedJogo jogo;

    public JogadoresAdapter(List<Jogador> jogadores, FragmentManager fragmentManager, DetailedJogo jogo) {
        this.jogadores = jogadores;
        this.fragmentManager = fragmentManager;
        this.jogo = jogo;
        if (this.jogadores != null) {
            // Collections.sort is stable, so players whose numbers all fall back to the same value
            // keep their incoming order. Example: "10", "7" and "A" sort as 7, 10, A, which is
            // numeric order rather than text order.
            Collections.sort(this.jogadores, new Comparator<Jogador>() {
                @Override
                public int compare(Jogador u1, Jogador u2) {
                    // a shirt number that is not a number goes after all the others
                    int num1 = Integer.MAX_VALUE, num2 = Integer.MAX_VALUE;
                    try {
                        num1 = Integer.parseInt(u1.mNumero);
                    } catch (Exception e) {
                    }
                    try {
                        num2 = Integer.parseInt(u2.mNumero);
                    } catch (Exception e) {
                    }
                    return Integer.compare(num1, num2);
                }
            });
        }
    }

    @Override
    public PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.jogo_estatistica_jogador_row, parent, false);
        return new PlayerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PlayerViewHolder holder, int position) {
        // getItemCount returns 0 for a null list, so binding only happens when a list exists.
        if (position >= 0 && position < this.jogadores.size()) {
            final Jogador jogador = this.jogadores.get(position);
            if (jogador != null) {
                bindPlayer(holder, jogador);
            }
        }
    }

    @Override
    public void next() {
        // Example: with three players and selectedIndex at 2, the test 3 < 3 fails and nothing
        // happens.
        if (this.jogadores != null && selectedIndex + 1 < this.jogadores.size()) {
            selectedIndex++;
            final Jogador jogador = this.jogadores.get(selectedIndex);
            if (jogador != null) {
                showPlayerDialog(jogador, selectedIndex);
            }
        }
    }

    @Override
    public void previous() {
        // Stops at index 0, the mirror of the bound in next().
        if (this.jogadores != null && selectedIndex - 1 >= 0) {
            selectedIndex--;
            final Jogador jogador = this.jogadores.get(selectedIndex);
            if (jogador != null) {
                showPlayerDialog(jogador, selectedIndex);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.jogadores != null ? this.jogadores.size() : 0;
    }

    public class PlayerViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, rankView, shirtTextView;
        ImageView shirtView;

        public PlayerViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.jogo_estatistica_jogador_name);
            rankView = (TextView) itemView.findViewById(R.id.jogo_estatistica_jogador_rank);
            shirtView = (ImageView) itemView.findViewById(R.id.jogo_estatistica_jogador_shirt);
            shirtTextView = (TextView) itemView.findViewById(R.id.jogo_estatistica_jogador_shirt_text);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's current adapter position becomes the selection, so next and
                    // previous continue from the tapped row.
                    selectedIndex = getAdapterPosition();
                    final Jogador jogador = jogadores.get(selectedIndex);
                    showPlayerDialog(jogador, selectedIndex);
                }
            });
        }

    }

    /**
     * Every field is set on each bind because holders are reused across rows. The shirt image is
     * tinted with MULTIPLY using the university colour, or the app's primary colour when no
     * university matches.
     */
    private void bindPlayer(PlayerViewHolder playerViewHolder, Jogador jogador) {
        playerViewHolder.nameView.setText(jogador.mNome);
        playerViewHolder.rankView.setText("");

        final Universidade universidade = UniversidadeHelper.getInstance().findByEventoId(jogador.mEventoUniId);
        if (universidade != null) {
            playerViewHolder.shirtView.setColorFilter(Color.parseColor(universidade.mCor), PorterDuff.Mode.MULTIPLY);
            playerViewHolder.shirtTextView.setText(jogador.mNumero);
            playerViewHolder.shirtTextView.setTextColor(universidade.mCorTexto);
        } else {
            playerViewHolder.shirtView.setColorFilter(ColorUtils.getPrimaryColor(), PorterDuff.Mode.MULTIPLY);
            playerViewHolder.shirtTextView.setText(jogador.mNumero);
            playerViewHolder.shirtTextView.setTextColor(ColorUtils.getAccentColor());
        }
    }

    private void showPlayerDialog(Jogador jogador, final int index) {
        // The player's team is the first entry of mTimes when the event ids match, and the second
        // entry otherwise. Only that team's marks are counted.
        final Adversario adv = jogador.mEventoUniId.equals(this.jogo.mTimes.get(0).mEvtUniId) ? this.jogo.mTimes.get(0) : this.jogo.mTimes.get(1);
        final List<Marcacao> marcacoes = adv.mMarcacoes;
        final List<MarcacaoTO> topMarcacoes = buildMarcacoes(jogador.mJogadorJogoId, marcacoes, this.jogo.mTipoMarcacao);

        final boolean isFirst = index == 0;
        final boolean isLast = index == jogadores.size() - 1;

        // Reusing the dialog found by its tag lets previous and next swap the player in place
        // instead of opening a new dialog for each step.
        final Fragment fragment = this.fragmentManager.findFragmentByTag("jogador_dialog");
        if (fragment instanceof JogadorStatsDialog) {
            ((JogadorStatsDialog) fragment).updatePlayer(jogador, topMarcacoes, isFirst, isLast);
        } else {
            final JogadorStatsDialog dialog = new JogadorStatsDialog();
            dialog.setNavigationListener(this);
            final Bundle bundle = new Bundle();
            bundle.putSerializable("jogador", jogador);
            bundle.putBoolean("isLast", isLast);
            bundle.putBoolean("isFirst", isFirst);
            dialog.setArguments(bundle);
            // The counts go through the setter rather than the bundle, and they must be set before
            // show so that the first view creation has them.
            dialog.setMarcacoes(topMarcacoes);
            dialog.show(fragmentManager, "jogador_dialog");
        }
    }

    /**
     * Produces one entry per mark type, in type order and including zero counts, by scanning every
     * result for each type. Example: with types 1 and 2, and results where this player has two
     * marks of type 1, the output is (id "1", value "2") then (id "2", value "0"). A null results
     * or types list gives an empty list.
     */
    private List<MarcacaoTO> buildMarcacoes(String jogadorJogoId, List<Marcacao> results, List<TipoMarcacao> quantidadeList) {
        final List<MarcacaoTO> marcacoesNumber = new ArrayList<>();
        if (results != null && quantidadeList != null) {
            for (int i = 0; i < quantidadeList.size(); i++) {
                int value = 0;
                for (int j = 0; j < results.size(); j++) {
                    if (quantidadeList.get(i).ID == results.get(j).mTipoId && results.get(j).mJogadorId.equals(jogadorJogoId)) {
                        ++value;
                    }
                }
                final MarcacaoTO marcacaoResult = new MarcacaoTO();
                marcacaoResult.value = value + "";
                marcacaoResult.id = quantidadeList.get(i).ID + "";
                marcacoesNumber.add(marcacaoResult);
            }
        }
        return marcacoesNumber;
    }

}
