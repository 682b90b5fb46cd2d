/*
 * Shows a ranked list of per-player statistics in a RecyclerView, one destaque_row per entry with
 * rank, university logo, name and value. The owner fills it through setItems, which copies the
 * given list into the adapter's own list and redraws every row. onBindViewHolder reads that list
 * by position and resolves the logo through UniversidadeHelper. Taps on the name cell go to the
 * OnItemClickListener given at construction, with the adapter position, so the listener must index
 * the same data it supplied.
 */
package com.solvavik.activity.estatisticas;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.EstatisticaMod;
import com.solvavik.models.Universidade;

import app.helpers.UniversidadeHelper;
import app.callbacks.OnItemClickListener;
import app.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class EstatisticaModAdapter extends RecyclerView.Adapter<EstatisticaModAdapter.EstatisticaModViewHolder> {

    /**
     * May be null; the click handler checks it before each call.
     */
    private final OnItemClickListener listener;
    /**
     * Owned by the adapter and never replaced, only cleared and refilled, so the caller's list
     * object is not held.
     */
    private final List<EstatisticaMod> items;

    EstatisticaModAdapter(OnItemClickListener listener) {
        this.listener = listener;
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null list leaves the adapter empty. notifyDataSetChanged rebinds every row, because no
     * finer change set is computed.
     */
    void setItems(List<EstatisticaMod> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(EstatisticaModViewHolder holder, int position) {
        EstatisticaMod estatistica = items.get(position);
        // The empty-string concatenation turns the rank into text and so selects the CharSequence
        // overload of setText, not the int one that takes a resource id.
        holder.rankView.setText("" + estatistica.getRank());
        // The lookup is by event-university id; a miss returns null and falls to the else branch.
        Universidade universidade = UniversidadeHelper.getInstance().findByEventoId(estatistica.getUnivID());
        if (universidade != null) {
            ImageLoader.loadImageByUrl(KnApplication.getInstance().getApplicationContext(), universidade.mLogoUrl, holder.logoView, R.drawable.jogo_no_icon);
        } else {
            // A university that is not found still gets a loader call, with a null URL and the
            // same placeholder drawable, so every bind goes through the loader.
            ImageLoader.loadImageByUrl(KnApplication.getInstance().getApplicationContext(), null, holder.logoView, R.drawable.jogo_no_icon);
        }
        holder.logoView.setVisibility(View.VISIBLE);
        holder.nameView.setText(estatistica.getNome());
        holder.pointsView.setText("" + estatistica.getValor());
    }

    @Override
    public EstatisticaModViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.destaque_row, parent, false);
        return new EstatisticaModViewHolder(view);
    }

    class EstatisticaModViewHolder extends RecyclerView.ViewHolder {
        private final TextView rankView;
        private final ImageView logoView;
        private final TextView nameView;
        private final TextView pointsView;

        EstatisticaModViewHolder(final View itemView) {
            super(itemView);
            rankView = itemView.findViewById(R.id.destaque_row_rank);
            logoView = itemView.findViewById(R.id.destaque_row_img);
            nameView = itemView.findViewById(R.id.destaque_row_name);
            // Only the name view is clickable, not the whole row. getAdapterPosition is read at
            // click time, so it reflects the row's current place, and it can be
            // RecyclerView.NO_POSITION (-1) while data changes; the fragment's listener
            // range-checks it.
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(itemView, getAdapterPosition());
                    }
                }
            });
            pointsView = itemView.findViewById(R.id.destaque_row_points);
        }
    }
}
