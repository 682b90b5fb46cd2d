/*
 * Feeds a RecyclerView with one row per DisplayJogo, using one of two row kinds. Games with
 * mHasTime get the generic layout, which shows a multi-line title plus either a live marker or the
 * status text. All other games get the caller's rowLayout, which shows the title, both sides'
 * names and logos, the status, the score and, for some modalidades, penalties or sets.
 * onBindViewHolder runs the bind helpers in a fixed order on recycled holders, so each helper puts
 * every view it touches back into a known state. Both holder types forward taps to the shared
 * OnItemClickListener with the adapter position.
 */
package com.solvavik.activity.calendario;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.helpers.DivisaoHelper;
import app.helpers.SexoHelper;
import app.util.AppInfo;
import app.util.ColorUtils;
import app.util.ImageLoader;
import app.callbacks.OnItemClickListener;

import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.DisplayJogo;
import com.solvavik.models.Resultado;
import com.solvavik.models.StatusJogo;

import java.util.ArrayList;
import java.util.List;

public class GamesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Optional; both holders skip the callback when it is null.
     */
    private OnItemClickListener clickListener;
    /**
     * Layout resource inflated for NORMAL rows; GameRowHolder looks up its views in it, and the
     * bind helpers null-check the views a given layout may lack.
     */
    private int rowLayout;
    private List<DisplayJogo> jogos;
    /**
     * When true, penalties are shown for any game whose result has a penalty, not only for the ids
     * in supportedModalidades.
     */
    private boolean alwaysShowPenalties;
    // Modalidade ids (as sent by the server) whose penalties and sets are shown
    private ArrayList<String> supportedModalidades = new ArrayList<String>();

    /**
     * The list is kept as given, not copied, and is read again on every count and bind.
     */
    public GamesAdapter(Context applicationContext, int rowLayout, List<DisplayJogo> jogos,
                        boolean alwaysShowPenalties, OnItemClickListener clickListener) {
        this.jogos = jogos;
        this.rowLayout = rowLayout;
        this.alwaysShowPenalties = alwaysShowPenalties;
        // Matched by string equality against DisplayJogo.mModalidadeIdFromServer in
        // onBindViewHolder, so "01" would not match "1".
        supportedModalidades.add("1");
        supportedModalidades.add("4");
        supportedModalidades.add("12");
        this.clickListener = clickListener;
    }

    /**
     * Sets up the status area. Finished and live games show the result layout, with the W.O.
     * marker when the result type contains "wo". Scheduled and undefined games show the status
     * text, or a tinted icon in its place when that text equals the localized INDEFINIDO label.
     * Rows whose layout lacks statusTimeView are left untouched, and statuses outside these four
     * get only the resets at the top.
     */
    private void bindStatus(GameRowHolder viewHolder, DisplayJogo jogo) {
        if (viewHolder.statusTimeView == null) {
            return;
        }

        // Reset first, because the holder may come from a recycled row that showed these views.
        viewHolder.woView.setVisibility(View.GONE);
        viewHolder.statusTimeImage.setVisibility(View.GONE);

        // The live icon is the default image; it is replaced below only for close (acirrada) live
        // games.
        viewHolder.statusImage.setVisibility(jogo.mStatus == StatusJogo.ANDAMENTO ? View.VISIBLE : View.GONE);
        viewHolder.statusImage.setImageResource(R.drawable.live_game);

        if (jogo.mStatus == StatusJogo.FINALIZADO || jogo.mStatus == StatusJogo.ANDAMENTO) {
            viewHolder.statusTimeView.setVisibility(View.GONE);
            viewHolder.statusTimeImage.setVisibility(View.GONE);

            viewHolder.statusValueLayout.setVisibility(View.VISIBLE);

            // Reads mJogoResultado.mTipo, so finished and live games must carry a result.
            if (jogo.mJogoResultado.mTipo.contains("wo")) {
                viewHolder.woView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.woView.setVisibility(View.GONE);
            }

            // A live, close game swaps the live icon for the acirrada image in the same view.
            if (jogo.mStatus == StatusJogo.ANDAMENTO && jogo.mJogoResultado.mAcirrada) {
                viewHolder.statusImage.setImageResource(R.drawable.acirrada_button);
                viewHolder.statusImage.setVisibility(View.VISIBLE);
            }
        } else if (jogo.mStatus == StatusJogo.DEFINIDO) {

            viewHolder.statusTimeView.setText(jogo.mStatusText);
            viewHolder.statusValueLayout.setVisibility(View.GONE);
            viewHolder.statusTimeView.setVisibility(View.VISIBLE);
            // This compares against the resource text, not the status: a DEFINIDO game whose
            // mStatusText holds the INDEFINIDO label still gets the icon instead of the text.
            if (KnApplication.getInstance().getString(StatusJogo.INDEFINIDO.getStringId()).equals(jogo.mStatusText)) {
                viewHolder.statusTimeImage.setVisibility(View.VISIBLE);
                viewHolder.statusTimeImage.setColorFilter(ColorUtils.getPrimaryColor());
                viewHolder.statusTimeView.setVisibility(View.GONE);
            }
        } else if (jogo.mStatus == StatusJogo.INDEFINIDO) {
            viewHolder.statusTimeView.setText(jogo.mStatusText);
            viewHolder.statusValueLayout.setVisibility(View.GONE);
            viewHolder.statusTimeView.setVisibility(View.VISIBLE);
            if (KnApplication.getInstance().getString(StatusJogo.INDEFINIDO.getStringId()).equals(jogo.mStatusText)) {
                viewHolder.statusTimeImage.setVisibility(View.VISIBLE);
                viewHolder.statusTimeImage.setColorFilter(ColorUtils.getPrimaryColor());
                viewHolder.statusTimeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a one-line header from the modalidade, then the sex label only when SexoHelper
     * reports more than one, then " - " and a division label when the app has several divisions.
     * The division label falls back from the DivisaoHelper name for mDivisaoId, to mDivisaoName,
     * to the raw id. With modalidade "A", sex "B" and helper name "C", the text is "A B - C".
     */
    private void bindTitle(GameRowHolder viewHolder, DisplayJogo jogo) {
        StringBuilder topTitle = new StringBuilder();
        if (!TextUtils.isEmpty(jogo.mModalidade)) {
            topTitle.append(jogo.mModalidade);
        }

        if (!TextUtils.isEmpty(jogo.mSexoNomeExibicao) && SexoHelper.getInstance().hasMultiple()) {
            topTitle.append(" ");
            topTitle.append(jogo.mSexoNomeExibicao);
        }

        if (AppInfo.hasMultipleDivisoes()) {
            if (!TextUtils.isEmpty(DivisaoHelper.getInstance().getDivisaoNome(jogo.mDivisaoId))) {
                topTitle.append(" - ").append(DivisaoHelper.getInstance().getDivisaoNome(jogo.mDivisaoId));
            } else if (!TextUtils.isEmpty(jogo.mDivisaoName)) {
                topTitle.append(" - ").append(jogo.mDivisaoName);
            } else if (!TextUtils.isEmpty(jogo.mDivisaoId)) {
                topTitle.append(" - ").append(jogo.mDivisaoId);
            }
        }

        viewHolder.modalidadeView.setText(topTitle.toString());

    }

    /**
     * Each view is optional in rowLayout. Logos load through ImageLoader with the application
     * context and the jogo_no_icon drawable.
     */
    private void bindAdversaries(GameRowHolder viewHolder, DisplayJogo jogo) {
        if (viewHolder.uni1Name != null) {
            viewHolder.uni1Name.setText(jogo.mJogoAdv1.mNome);
        }

        if (viewHolder.uni1Logo != null) {
            ImageLoader.loadImageByUrl(KnApplication.getInstance().getApplicationContext(), jogo.mJogoAdv1.mLogoUrl, viewHolder.uni1Logo, R.drawable.jogo_no_icon);
        }

        if (viewHolder.uni2Name != null) {
            viewHolder.uni2Name.setText(jogo.mJogoAdv2.mNome);
        }

        if (viewHolder.uni2Logo != null) {
            ImageLoader.loadImageByUrl(KnApplication.getInstance().getApplicationContext(), jogo.mJogoAdv2.mLogoUrl, viewHolder.uni2Logo, R.drawable.jogo_no_icon);
        }

    }

    /**
     * Holder for HAS_TIME rows inflated from jogo_row_generico. Its views are looked up once, and
     * its icons are tinted once at creation rather than on each bind.
     */
    public class GenericRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView modalidadeView;
        private TextView timeView;
        private View statusLayout;
        private ImageView liveIcon;
        private ImageView acirradaIcon;

        public GenericRowHolder(View itemView) {
            super(itemView);
            modalidadeView = itemView.findViewById(R.id.jogo_row_generic_mod);
            timeView = itemView.findViewById(R.id.jogo_row_generic_time);
            statusLayout = itemView.findViewById(R.id.jogo_row_generic_status_layout);
            liveIcon = itemView.findViewById(R.id.jogo_row_generic_live);
            // MULTIPLY blends the primary color with the icon's pixels instead of replacing them.
            liveIcon.setColorFilter(ColorUtils.getPrimaryColor(), PorterDuff.Mode.MULTIPLY);
            acirradaIcon = itemView.findViewById(R.id.jogo_row_generic_acirrada);
            acirradaIcon.setColorFilter(ColorUtils.getPrimaryColor(), PorterDuff.Mode.MULTIPLY);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION while the item is being
                // removed or before layout settles; the listener receives that value as it is.
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Holder for NORMAL rows. Any view missing from rowLayout stays null, and the bind helpers
     * check the ones they may not find. The fields are package-private so the adapter's bind
     * methods can read them directly.
     */
    public class GameRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View statusValueLayout;
        TextView modalidadeView;
        TextView statusTimeView;
        ImageView uni1Logo;
        ImageView uni2Logo;
        TextView uni1Name;
        TextView uni2Name;
        TextView goal1View;
        TextView goal2View;
        TextView penalti1View;
        TextView penalti2View;
        TextView setTitleView;
        View statusSetLayout;
        ImageView statusImage;
        ImageView statusTimeImage;
        View woView;


        public GameRowHolder(View itemView) {
            super(itemView);

            statusValueLayout = itemView.findViewById(R.id.jogo_row_status_value_layout);
            modalidadeView = itemView.findViewById(R.id.jogo_row_modalidade);
            statusTimeView = itemView.findViewById(R.id.jogo_row_status_time);
            uni1Logo = itemView.findViewById(R.id.jogo_row_uni_1_img);
            uni2Logo = itemView.findViewById(R.id.jogo_row_uni_2_img);
            uni1Name = itemView.findViewById(R.id.jogo_row_uni_1_title);
            uni2Name = itemView.findViewById(R.id.jogo_row_uni_2_title);
            goal1View = itemView.findViewById(R.id.jogo_row_goal_1);
            goal2View = itemView.findViewById(R.id.jogo_row_goal_2);
            penalti1View = itemView.findViewById(R.id.jogo_row_penalti_uni_1);
            penalti2View = itemView.findViewById(R.id.jogo_row_penalti_uni_2);
            setTitleView = itemView.findViewById(R.id.jogo_row_set_title);
            statusSetLayout = itemView.findViewById(R.id.jogo_row_status_set_layout);
            statusImage = itemView.findViewById(R.id.jogo_row_status_img);
            // Tinted once here; the image changes on each bind, but the filter stays.
            statusImage.setColorFilter(ColorUtils.getPrimaryColor(), PorterDuff.Mode.MULTIPLY);
            statusTimeImage = itemView.findViewById(R.id.jogo_row_status_time_img);
            woView = itemView.findViewById(R.id.jogo_row_wo);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }


    }

    /**
     * Uses the same header pieces and division fallback as bindTitle, but puts each piece after
     * the first on its own line, e.g. "A\nB\nC". A live game hides the time text and shows the
     * status layout with the live icon; every other status shows mStatusText and hides the status
     * layout.
     */
    private void bindGenericRow(GenericRowHolder viewHolder, DisplayJogo jogo) {
        StringBuilder topTitle = new StringBuilder();
        if (!TextUtils.isEmpty(jogo.mModalidade)) {
            topTitle.append(jogo.mModalidade);
        }

        if (!TextUtils.isEmpty(jogo.mSexoNomeExibicao) && SexoHelper.getInstance().hasMultiple()) {
            topTitle.append("\n");
            topTitle.append(jogo.mSexoNomeExibicao);
        }

        if (AppInfo.hasMultipleDivisoes()) {
            if (!TextUtils.isEmpty(DivisaoHelper.getInstance().getDivisaoNome(jogo.mDivisaoId))) {
                topTitle.append("\n").append(DivisaoHelper.getInstance().getDivisaoNome(jogo.mDivisaoId));
            } else if (!TextUtils.isEmpty(jogo.mDivisaoName)) {
                topTitle.append("\n").append(jogo.mDivisaoName);
            } else if (!TextUtils.isEmpty(jogo.mDivisaoId)) {
                topTitle.append("\n").append(jogo.mDivisaoId);
            }
        }

        viewHolder.modalidadeView.setText(topTitle.toString());

        if (jogo.mStatus == StatusJogo.ANDAMENTO) {
            viewHolder.timeView.setVisibility(View.GONE);
            viewHolder.statusLayout.setVisibility(View.VISIBLE);
            viewHolder.liveIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.timeView.setText(jogo.mStatusText);
            viewHolder.timeView.setVisibility(View.VISIBLE);
            viewHolder.statusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles both penalty views together and does nothing if the holder or either view is
     * missing, so callers need no null checks.
     */
    private void setPenaltyVisibility(GameRowHolder viewHolder, boolean visible) {
        if (viewHolder != null && viewHolder.penalti1View != null && viewHolder.penalti2View != null) {
            viewHolder.penalti1View.setVisibility(visible ? View.VISIBLE : View.GONE);
            viewHolder.penalti2View.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing for layouts without a set area.
     */
    private void hideSetLayout(GameRowHolder viewHolder) {
        if (viewHolder != null && viewHolder.statusSetLayout != null) {
            viewHolder.statusSetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Puts each penalty count beside the matching side: the winner's count goes beside the side
     * whose mEvtUniId equals mUniVencedorId. For example, if side 2 won and the winner scored 5
     * penalties to the loser's 4, penalti1View gets the string with 4 and penalti2View the string
     * with 5. Without a result or a penalty flag, both views are hidden.
     */
    private void bindPenalties(GameRowHolder viewHolder, DisplayJogo jogo) {
        if (viewHolder.penalti1View != null && viewHolder.penalti2View != null) {
            Resultado resultado = jogo.mJogoResultado;
            if (resultado == null || !resultado.hasPenalty) {
                setPenaltyVisibility(viewHolder, false);
                return;
            }

            // Any winner id that does not match side 1, including one matching neither side, puts
            // the loser's count on side 1.
            if (jogo.mJogoAdv1.mEvtUniId.equals(resultado.mUniVencedorId)) {
                viewHolder.penalti1View.setText(KnApplication.getInstance().getString(R.string.penalti_string, jogo.mJogoResultado.mUniVencedorPenalty));
                viewHolder.penalti2View.setText(KnApplication.getInstance().getString(R.string.penalti_string, jogo.mJogoResultado.mUniPerdedorPenalty));
            } else {
                viewHolder.penalti1View.setText(KnApplication.getInstance().getString(R.string.penalti_string, jogo.mJogoResultado.mUniPerdedorPenalty));
                viewHolder.penalti2View.setText(KnApplication.getInstance().getString(R.string.penalti_string, jogo.mJogoResultado.mUniVencedorPenalty));
            }
            setPenaltyVisibility(viewHolder, true);
        }
    }

    /**
     * Shows both scores only when the result has a non-empty mPlacar. The values come from
     * mUniVencedorPontos and mUniPerdedorPontos, ordered by which side won: if side 1 won 3 to 1,
     * goal1 gets "3" and goal2 gets "1". When side 1 is not the winner, including when the id
     * matches neither side, side 1 gets the loser's points.
     */
    private void bindScore(GameRowHolder viewHolder, DisplayJogo jogo) {
        if (viewHolder.goal1View != null && viewHolder.goal2View != null) {
            int visibility;
            Resultado resultado = jogo.mJogoResultado;
            if (resultado != null && !TextUtils.isEmpty(resultado.mPlacar)) {
                if (jogo.mJogoAdv1.mEvtUniId.equals(jogo.mJogoResultado.mUniVencedorId)) {
                    viewHolder.goal1View.setText(jogo.mJogoResultado.mUniVencedorPontos);
                    viewHolder.goal2View.setText(jogo.mJogoResultado.mUniPerdedorPontos);
                } else {
                    viewHolder.goal1View.setText(jogo.mJogoResultado.mUniPerdedorPontos);
                    viewHolder.goal2View.setText(jogo.mJogoResultado.mUniVencedorPontos);
                }
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }

            // Both score views always share one visibility.
            viewHolder.goal1View.setVisibility(visibility);
            viewHolder.goal2View.setVisibility(visibility);
        }
    }

    /**
     * Shows the set summary only for a result with hasSet and a non-empty mSetsText, in a layout
     * that has the set views. Otherwise it returns and leaves the set area as onBindViewHolder
     * left it, which is hidden. mSetsText is used when side 1 is the winner, and mSetsTextInvert
     * otherwise.
     */
    private void bindSets(GameRowHolder viewHolder, DisplayJogo jogo) {
        Resultado resultado = jogo.mJogoResultado;
        if (resultado == null || !resultado.hasSet
                || TextUtils.isEmpty(resultado.mSetsText)
                || viewHolder.setTitleView == null
                || viewHolder.statusSetLayout == null) {
            return;
        }

        viewHolder.statusSetLayout.setVisibility(View.VISIBLE);
        // Penalties stay hidden whenever sets are shown.
        setPenaltyVisibility(viewHolder, false);

        boolean isUniVencedora = jogo.mJogoAdv1.mEvtUniId.equals(jogo.mJogoResultado.mUniVencedorId);
        viewHolder.setTitleView.setText(isUniVencedora
                ? jogo.mJogoResultado.mSetsText
                : jogo.mJogoResultado.mSetsTextInvert);
    }

    @Override
    public int getItemCount() {
        return jogos != null ? jogos.size() : 0;
    }

    /**
     * The ordinals serve as the view-type ints: NORMAL is 0 and HAS_TIME is 1. Both
     * getItemViewType and onCreateViewHolder use ordinal(), so the two sides stay consistent.
     */
    private enum RowType {NORMAL, HAS_TIME}

    @Override
    public int getItemViewType(int position) {
        DisplayJogo jogo = jogos.get(position);
        // A null entry is treated as NORMAL.
        return (jogo != null && jogo.mHasTime ? RowType.HAS_TIME : RowType.NORMAL).ordinal();
    }

    /**
     * Binds in a fixed order: title, sides, status, then score. It then hides penalties and sets
     * so a recycled row starts clean, and shows at most one of them. A result with a penalty shows
     * penalties if alwaysShowPenalties is set or the modalidade id is in supportedModalidades; a
     * result without one shows sets only for a supported id. For example, id "4" with no penalty
     * and hasSet with text gives visible sets and hidden penalties.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DisplayJogo jogo = jogos.get(position);

        if (holder instanceof GameRowHolder) {
            GameRowHolder rowHolder = (GameRowHolder) holder;
            bindTitle(rowHolder, jogo);
            bindAdversaries(rowHolder, jogo);
            bindStatus(rowHolder, jogo);
            bindScore(rowHolder, jogo);


            setPenaltyVisibility(rowHolder, false);
            hideSetLayout(rowHolder);
            if (jogo.mJogoResultado != null) {
                if (jogo.mJogoResultado.hasPenalty) {
                    if (alwaysShowPenalties || supportedModalidades.contains(jogo.mModalidadeIdFromServer)) {
                        bindPenalties(rowHolder, jogo);
                    }
                } else {
                    if (supportedModalidades.contains(jogo.mModalidadeIdFromServer)) {
                        bindSets(rowHolder, jogo);
                    }
                }
            }
        } else if (holder instanceof GenericRowHolder) {
            bindGenericRow((GenericRowHolder) holder, jogo);
        }
    }


    /**
     * viewType is the ordinal from getItemViewType, and any value other than HAS_TIME gets
     * rowLayout. attachToRoot is false because RecyclerView attaches rows itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == RowType.HAS_TIME.ordinal()) {
            return new GenericRowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.jogo_row_generico, parent, false));
        }

        return new GameRowHolder(LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false));
    }

}
