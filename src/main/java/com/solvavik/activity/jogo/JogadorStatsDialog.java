/*
 * Shows one player's card in a dialog: photo, name, shirt number, university name and colours, a
 * four-column grid of per-type counts, and close, previous and next buttons. The player and the
 * first/last flags come from the arguments in onViewCreated, but the counts list arrives only
 * through setMarcacoes or updatePlayer. setupViews wires the grid and then calls loadPhoto,
 * populateHeader and setupControls, each of which finds its views through getView(). Previous and
 * next hand control to the NavigationListener, which can call updatePlayer to refill this same
 * dialog with another player.
 */
package com.solvavik.activity.jogo;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.UniversidadeHelper;
import app.core.listeners.NavigationListener;
import app.util.ColorUtils;
import app.util.ImageLoader;

import com.solvavik.activity.estatisticas.EstatisticasActivity;
import com.solvavik.activity.estatisticas.MarcacaoListAdapter;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.Jogador;
import com.solvavik.models.JogadorBusca;
import com.solvavik.models.MarcacaoTO;
import com.solvavik.models.Universidade;

import java.util.List;

public class JogadorStatsDialog extends DialogFragment {

    private Jogador jogador;
    /**
     * The next button is hidden when isLast is true and the previous button when isFirst is true.
     * getBoolean yields false for a missing key, so both buttons show when the arguments omit
     * these flags.
     */
    private boolean isLast;
    private boolean isFirst;
    /**
     * Receives previous/next clicks. It is not stored in the arguments, and clicks do nothing
     * while it is null.
     */
    private NavigationListener navigationListener;
    /**
     * Counts for the grid, set only by setMarcacoes or updatePlayer and never read from the
     * arguments. It must be set before the view is created for the first grid to have data.
     */
    private List<MarcacaoTO> marcacoes;
    private View previousButton, nextButton;

    /**
     * The photo is loaded only when the player's university is found by event id; otherwise the
     * image view keeps what the layout gives it. The player id is substituted into the URL
     * template, and the person icon serves as both the placeholder and the error image.
     */
    private void loadPhoto() {
        if (this.jogador != null) {
            final ImageView photoView = (ImageView) getView().findViewById(R.id.estatisticas_atleta_jogador_image);
            if (photoView != null) {
                Universidade universidade = UniversidadeHelper.getInstance().findByEventoId(this.jogador.mEventoUniId);
                if (universidade != null) {
                    ImageLoader.loadImageWithPlaceholder("https://media.example/index.php?r=jogador/exibirFoto&id={ID}".replace("{ID}", this.jogador.mId), photoView, R.drawable.icon_pessoa, R.drawable.icon_pessoa);
                }
            }
        }
    }

    /**
     * Expects jogador to be set, because it reads the university id without a null check. Views
     * and listeners are looked up again on each call, so switching players also refreshes the
     * button visibility.
     */
    private void setupControls() {
        if (getView() != null) {
            View controls = getView().findViewById(R.id.estatistica_dialog_controls);
            final Universidade universidade = UniversidadeHelper.getInstance().findByEventoId(this.jogador.mEventoUniId);
            if (universidade != null) {
                // mCor must be a colour string that Color.parseColor accepts, such as #RRGGBB;
                // otherwise parseColor throws IllegalArgumentException.
                controls.setBackgroundColor(Color.parseColor(universidade.mCor));
            }

            final View close = getView().findViewById(R.id.estatistica_dialog_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (JogadorStatsDialog.this.getDialog() != null) {
                        JogadorStatsDialog.this.getDialog().dismiss();
                    }
                }
            });

            nextButton = getView().findViewById(R.id.estatistica_dialog_next);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (JogadorStatsDialog.this.navigationListener != null) {
                        JogadorStatsDialog.this.navigationListener.next();
                    }
                }
            });
            // Example: when the dialog shows the last player, isLast is true and next is GONE, so
            // the last card cannot reach the listener's next().
            nextButton.setVisibility(isLast ? View.GONE : View.VISIBLE);

            previousButton = getView().findViewById(R.id.estatistica_dialog_previous);
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (JogadorStatsDialog.this.navigationListener != null) {
                        JogadorStatsDialog.this.navigationListener.previous();
                    }
                }
            });
            previousButton.setVisibility(isFirst ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The background falls back to the app's primary colour, and the button text to the accent
     * colour, when no university matches the player's event id.
     */
    private void populateHeader() {
        if (this.jogador != null && getView() != null) {
            final Universidade universidade = UniversidadeHelper.getInstance().findByEventoId(this.jogador.mEventoUniId);
            int color = ColorUtils.getPrimaryColor();
            if (universidade != null)
                color = Color.parseColor(universidade.mCor);

            final TextView viewAllButton = (TextView) getView().findViewById(R.id.jogo_estatistica_jogador_dialog_all);
            if (viewAllButton != null) {
                viewAllButton.setBackgroundColor(color);
                viewAllButton.setTextColor(universidade != null ? universidade.mCorTexto : ColorUtils.getAccentColor());
                viewAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The statistics screen receives a JogadorBusca built from the player's
                        // event id, player id and name, stored under the key jogador.
                        final Bundle bundle = new Bundle();
                        final JogadorBusca jogadorBusca = new JogadorBusca();

                        jogadorBusca.setEvtUniID(JogadorStatsDialog.this.jogador.mEventoUniId);
                        jogadorBusca.setJogadorID(JogadorStatsDialog.this.jogador.mId);
                        jogadorBusca.setNome(JogadorStatsDialog.this.jogador.mNome);
                        bundle.putSerializable("jogador", jogadorBusca);

                        EstatisticasActivity.start(getActivity(), bundle);
                    }
                });
            }

            final TextView totalPontosView = (TextView) getView().findViewById(R.id.estatisticas_atleta_partidas_pts);
            if (totalPontosView != null) {
                // Whatever its id suggests, this view receives the player's shirt number, and the
                // view below it is cleared.
                totalPontosView.setText(this.jogador.mNumero);
            }
            final TextView mediaPontosView = (TextView) getView().findViewById(R.id.estatisticas_atleta_vitoria_pts);
            if (mediaPontosView != null) {
                mediaPontosView.setText("");
            }
            final View second = getView().findViewById(R.id.estatisticas_atleta_second);
            second.setBackgroundColor(color);

            final TextView nome = (TextView) getView().findViewById(R.id.estatisticas_atleta_nome);
            nome.setText(this.jogador.mNome);

            final TextView uniName = (TextView) getView().findViewById(R.id.estatisticas_atleta_uni);
            uniName.setText(universidade != null ? universidade.mNome : "");
        }
    }

    /**
     * Does nothing when view is null, which happens if updatePlayer runs before the dialog's view
     * exists; in that case only the fields change. A new adapter is built on each call, so the
     * grid shows the current marcacoes list.
     */
    private void setupViews(View view) {
        if (view != null) {
            final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.jogo_estatistica_jogador_dialog_list);
            if (recyclerView != null) {
                final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(layoutManager);
                final MarcacaoListAdapter adapter = new MarcacaoListAdapter(this.marcacoes, null);
                recyclerView.setAdapter(adapter);
            }
            loadPhoto();
            populateHeader();
            setupControls();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.jogo_estatistica_jogador_dialog, container);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments are read here rather than earlier because setupViews and its helpers need the
        // created view to look up their widgets.
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            this.jogador = (Jogador) getArguments().getSerializable("jogador");
            this.isLast = getArguments().getBoolean("isLast");
            this.isFirst = getArguments().getBoolean("isFirst");
        }
        setupViews(view);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before the dialog receives content. The dialog from
        // super has no content yet, which is why the request is made here.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Lets the adapter switch players in a dialog that is already open. The fields are replaced
     * first, and then every view is refilled from them.
     */
    public void updatePlayer(Jogador jogador, List<MarcacaoTO> marcacoes, boolean isFirst, boolean isLast) {
        this.jogador = jogador;
        this.isLast = isLast;
        this.marcacoes = marcacoes;
        this.isFirst = isFirst;
        setupViews(getView());
    }

    public void setNavigationListener(NavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    public void setMarcacoes(List<MarcacaoTO> marcacoes) {
        this.marcacoes = marcacoes;
    }
}
