/*
 * Binds knockout game rows in a list: each row shows the game name, two sides and their logos,
 * plus the scores and any penalty result once a game with a score is under way or finished.
 * getView runs a fixed sequence on each recycled row. bindTeams fills placeholder labels and icons
 * from the child games, bindUniversities replaces them with real teams when they are known, and
 * applyWinnerStyle dims the losing side. Then either the scores are cleared, or bindScores and
 * bindPenalties fill them. The top side is mJogoAdv1 and the bottom mJogoAdv2, and the result's
 * winner id decides which side gets the winner's values.
 */
package com.solvavik.activity.tabela;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.helpers.FaseHelper;
import app.helpers.UniversidadeHelper;
import app.util.ImageLoader;

import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.DisplayJogo;
import com.solvavik.models.Fase;
import com.solvavik.models.Resultado;
import com.solvavik.models.StatusJogo;
import com.solvavik.models.Universidade;

import java.util.ArrayList;
import java.util.List;

class JogoAdapter extends BaseAdapter {

    /**
     * The constructor's list replaces this empty default, so a null argument leaves jogos null,
     * which getCount and getItem treat as no rows.
     */
    private List<DisplayJogo> jogos = new ArrayList<>();
    private LayoutInflater inflater;

    JogoAdapter(Context context, List<DisplayJogo> jogos) {
        this.jogos = jogos;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return jogos != null ? jogos.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return (jogos != null && i >= 0 && i < jogos.size()) ? jogos.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they change whenever the list changes.
        return i;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DisplayJogo jogo = (DisplayJogo) getItem(position);
        JogoViewHolder holder;

        // New rows cache their views in a JogoViewHolder tag and recycled rows reuse it, so every
        // bind step must overwrite what an earlier game left in those views.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tabela_jogo, parent, false);
            holder = new JogoViewHolder();
            holder.nome = convertView.findViewById(R.id.tabela_jogo_nome);
            holder.topUniversidade = convertView.findViewById(R.id.tabela_jogo_top_universidade);
            holder.bottomUniversidade = convertView.findViewById(R.id.tabela_jogo_bottom_universidade);
            holder.topPlacar = convertView.findViewById(R.id.tabela_jogo_placar_top_value);
            holder.bottomPlacar = convertView.findViewById(R.id.tabela_jogo_placar_bottom_value);
            holder.topImage = convertView.findViewById(R.id.tabela_jogo_top_image);
            holder.bottomImage = convertView.findViewById(R.id.tabela_jogo_bottom_image);
            convertView.setTag(holder);
        } else {
            holder = (JogoViewHolder) convertView.getTag();
        }
        if (jogo != null) {

            bindTeams(holder, jogo);
            bindUniversities(holder, jogo);

            // Styling runs before the score step because bindScores only sets text and visibility
            // and keeps the colours chosen here.
            applyWinnerStyle(holder, jogo);

            // Scores show only for ANDAMENTO or FINALIZADO games with a non-empty mPlacar; for any
            // other status the score text is blanked even if a result exists.
            if (jogo.mJogoResultado == null || TextUtils.isEmpty(jogo.mJogoResultado.mPlacar)
                    || !(jogo.mStatus == StatusJogo.ANDAMENTO || jogo.mStatus == StatusJogo.FINALIZADO)) {

                clearScores(holder);
            } else {

                bindScores(holder, jogo);
                // Must follow bindScores, since it appends to the score text that bindScores has
                // just set.
                bindPenalties(holder, jogo);
            }
        }
        return convertView;
    }

    /**
     * Sets the game name and a placeholder label for each side from the child games' names. The
     * phase is found through FaseHelper by mNivel: in a TERCEIROEQUARTO phase each side gets the
     * tabela_perdedor string, otherwise tabela_vencedor. Both icons are reset to jogo_no_icon,
     * which clears a logo a recycled row may still show.
     */
    private void bindTeams(JogoViewHolder jogoViewHolder, DisplayJogo jogo) {
        jogoViewHolder.nome.setText(jogo.mJogoNome);

        Fase fase = FaseHelper.getInstance().getFaseById(jogo.mNivel);

        if (fase != null && fase.mType == Fase.FaseType.TERCEIROEQUARTO) {
            jogoViewHolder.topUniversidade.setText(KnApplication.getInstance().getString(R.string.tabela_perdedor, jogo.mJogoChildNome1));
            jogoViewHolder.bottomUniversidade.setText(KnApplication.getInstance().getString(R.string.tabela_perdedor, jogo.mJogoChildNome2));
        } else {
            jogoViewHolder.topUniversidade.setText(KnApplication.getInstance().getString(R.string.tabela_vencedor, jogo.mJogoChildNome1));
            jogoViewHolder.bottomUniversidade.setText(KnApplication.getInstance().getString(R.string.tabela_vencedor, jogo.mJogoChildNome2));
        }

        ImageLoader.loadImageById(R.drawable.jogo_no_icon, jogoViewHolder.topImage);
        ImageLoader.loadImageById(R.drawable.jogo_no_icon, jogoViewHolder.bottomImage);
    }

    private void clearScores(JogoViewHolder jogoViewHolder) {
        jogoViewHolder.topPlacar.setText("");
        jogoViewHolder.bottomPlacar.setText("");
    }

    /**
     * Appends the penalty text after each score. For example, with Adv1 as the penalty winner and
     * a top score of "2", the top becomes "2 " plus the penalti string formatted with
     * mUniVencedorPenalty, and the bottom gets the one formatted with mUniPerdedorPenalty.
     */
    private void bindPenalties(JogoViewHolder jogoViewHolder, DisplayJogo jogo) {
        if (jogo.mJogoResultado == null || !jogo.mJogoResultado.hasPenalty) {
            return;
        }

        String vencedorPenal = KnApplication.getInstance().getString(R.string.penalti, jogo.mJogoResultado.mUniVencedorPenalty);
        String perdedorPenal = KnApplication.getInstance().getString(R.string.penalti, jogo.mJogoResultado.mUniPerdedorPenalty);

        if (jogo.mJogoAdv1.mEvtUniId.equals(jogo.mJogoResultado.mUniVencedorId)) {
            jogoViewHolder.topPlacar.setText(jogoViewHolder.topPlacar.getText() + " " + vencedorPenal);
            jogoViewHolder.bottomPlacar.setText(jogoViewHolder.bottomPlacar.getText() + " " + perdedorPenal);
        } else {
            jogoViewHolder.topPlacar.setText(jogoViewHolder.topPlacar.getText() + " " + perdedorPenal);
            jogoViewHolder.bottomPlacar.setText(jogoViewHolder.bottomPlacar.getText() + " " + vencedorPenal);
        }
    }

    /**
     * The top side gets the winner's points when mJogoAdv1's mEvtUniId equals mUniVencedorId,
     * otherwise the loser's. A 3 to 1 game won by Adv1 shows 3 on top and 1 below; if Adv2 won, 1
     * is on top and 3 below.
     */
    private void bindScores(JogoViewHolder jogoViewHolder, DisplayJogo jogo) {
        // Show scores
        boolean showPlacar = jogo.mJogoResultado != null && !TextUtils.isEmpty(jogo.mJogoResultado.mPlacar);
        if (showPlacar) {
            if (jogo.mJogoAdv1.mEvtUniId.equals(jogo.mJogoResultado.mUniVencedorId)) {
                jogoViewHolder.topPlacar.setText(jogo.mJogoResultado.mUniVencedorPontos);
                jogoViewHolder.bottomPlacar.setText(jogo.mJogoResultado.mUniPerdedorPontos);
            } else {
                jogoViewHolder.topPlacar.setText(jogo.mJogoResultado.mUniPerdedorPontos);
                jogoViewHolder.bottomPlacar.setText(jogo.mJogoResultado.mUniVencedorPontos);
            }
        }

        jogoViewHolder.topPlacar.setVisibility(showPlacar ? View.VISIBLE : View.GONE);
        jogoViewHolder.bottomPlacar.setVisibility(showPlacar ? View.VISIBLE : View.GONE);
    }

    /**
     * Teams are looked up by mId, not by mEvtUniId; when the id is empty or not found, the
     * placeholder label and icon from bindTeams stay. A non-empty mNome on the adversary takes
     * precedence over the university's own name.
     */
    private void bindUniversities(JogoViewHolder jogoViewHolder, DisplayJogo displayJogo) {
        if (!TextUtils.isEmpty(displayJogo.mJogoAdv1.mId)) {
            Universidade universidade = UniversidadeHelper.getInstance().findById(displayJogo.mJogoAdv1.mId);
            if (universidade != null) {
                jogoViewHolder.topUniversidade.setText(TextUtils.isEmpty(displayJogo.mJogoAdv1.mNome) ? universidade.mNome : displayJogo.mJogoAdv1.mNome);
                ImageLoader.loadImageByUrl(KnApplication.getInstance().getApplicationContext(), universidade.mLogoUrl, jogoViewHolder.topImage, R.drawable.jogo_no_icon);
            }
        }

        if (!TextUtils.isEmpty(displayJogo.mJogoAdv2.mId)) {
            Universidade universidade = UniversidadeHelper.getInstance().findById(displayJogo.mJogoAdv2.mId);
            if (universidade != null) {
                jogoViewHolder.bottomUniversidade.setText(TextUtils.isEmpty(displayJogo.mJogoAdv2.mNome) ? universidade.mNome : displayJogo.mJogoAdv2.mNome);
                ImageLoader.loadImageByUrl(KnApplication.getInstance().getApplicationContext(), universidade.mLogoUrl, jogoViewHolder.bottomImage, R.drawable.jogo_no_icon);
            }
        }
    }

    /**
     * Without a result, both names take the game name's text colours and both logos full opacity,
     * so a recycled row loses any earlier dimming.
     */
    private void applyWinnerStyle(JogoViewHolder jogoViewHolder, DisplayJogo jogo) {
        if (jogo.mJogoResultado == null || TextUtils.isEmpty(jogo.mJogoResultado.mPlacar) ) {
            // No result: both sides undimmed, in the text colour of the game's name, as in a new row
            jogoViewHolder.topUniversidade.setTextColor(jogoViewHolder.nome.getTextColors());
            jogoViewHolder.bottomUniversidade.setTextColor(jogoViewHolder.nome.getTextColors());
            jogoViewHolder.topImage.setAlpha(1.0f);
            jogoViewHolder.bottomImage.setAlpha(1.0f);
            return;
        }

        // The winner's score and name turn black with a fully opaque logo, while the loser's are
        // drawn in blackDisabled with the logo at 0.54 alpha.
        if (jogo.mJogoAdv1.mEvtUniId.equals(jogo.mJogoResultado.mUniVencedorId)) {
            jogoViewHolder.topPlacar.setTextColor(Color.BLACK);
            jogoViewHolder.bottomPlacar.setTextColor(ContextCompat.getColor(KnApplication.getInstance(), R.color.blackDisabled));
            jogoViewHolder.topUniversidade.setTextColor(Color.BLACK);
            jogoViewHolder.bottomUniversidade.setTextColor(ContextCompat.getColor(KnApplication.getInstance(), R.color.blackDisabled));
            jogoViewHolder.topImage.setAlpha(1.0f);
            jogoViewHolder.bottomImage.setAlpha(0.54f);
        } else {
            jogoViewHolder.topPlacar.setTextColor(ContextCompat.getColor(KnApplication.getInstance(), R.color.blackDisabled));
            jogoViewHolder.bottomPlacar.setTextColor(Color.BLACK);
            jogoViewHolder.topUniversidade.setTextColor(ContextCompat.getColor(KnApplication.getInstance(), R.color.blackDisabled));
            jogoViewHolder.bottomUniversidade.setTextColor(Color.BLACK);
            jogoViewHolder.bottomImage.setAlpha(1.0f);
            jogoViewHolder.topImage.setAlpha(0.54f);
        }
    }

    /**
     * Caches a row's views so findViewById runs only when that row is first inflated.
     */
    static class JogoViewHolder {
        TextView nome;
        TextView topUniversidade;
        TextView bottomUniversidade;
        TextView topPlacar;
        TextView bottomPlacar;
        ImageView topImage;
        ImageView bottomImage;
    }
}
