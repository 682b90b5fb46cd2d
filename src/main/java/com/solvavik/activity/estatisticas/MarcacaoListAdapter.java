/*
 * Lists MarcacaoTO stat entries as title and value rows, where the title is the name of the
 * TipoMarcacao that MarcacaoHelper finds for the entry's id. It is built either from an
 * EstatisticaModalidade, keeping only entries with a known type, or from a ready list plus a click
 * listener. Whether a listener is set when a view is created picks its layout:
 * estatistica_row_jogo without one, estatistica_row with one. Only a layout that has an
 * estatistica_more view gets a click handler.
 */
package com.solvavik.activity.estatisticas;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavik.lhesp2020.R;
import com.solvavik.models.EstatisticaModalidade;
import com.solvavik.models.MarcacaoTO;
import com.solvavik.models.TipoMarcacao;
import com.solvavik.models.Universidade;

import app.helpers.MarcacaoHelper;
import app.helpers.UniversidadeHelper;
import app.callbacks.OnItemClickListener;
import app.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class MarcacaoListAdapter extends RecyclerView.Adapter<MarcacaoListAdapter.MarcacaoViewHolder> {
    private List<MarcacaoTO> marcacoes;
    private OnItemClickListener listener = null;

    /**
     * Drops entries whose type id is unknown and also removes them from the modality's own list
     * through retainAll, so the passed object is changed in place. No listener is set here, so
     * rows use estatistica_row_jogo unless setListener runs before views are created.
     */
    public MarcacaoListAdapter(EstatisticaModalidade modalidade) {
        if (modalidade != null) {
            List<MarcacaoTO> marcacoes = new ArrayList<>();
            for (MarcacaoTO marcacao : modalidade.getMarcacoes()) {
                TipoMarcacao tipoMarcacao = MarcacaoHelper.getInstance().getTipoById(marcacao.id);
                if (tipoMarcacao != null) {
                    marcacoes.add(marcacao);
                }
            }
            modalidade.getMarcacoes().retainAll(marcacoes);
            this.marcacoes = marcacoes;
        } else {
            this.marcacoes = new ArrayList<>();
        }
    }

    /**
     * Keeps the caller's list as given; a null list shows zero rows.
     */
    public MarcacaoListAdapter(List<MarcacaoTO> marcacoes, OnItemClickListener listener) {
        this.listener = listener;
        this.marcacoes = marcacoes;
    }

    @Override
    public int getItemCount() {
        return marcacoes != null ? marcacoes.size() : 0;
    }

    @Override
    public void onBindViewHolder(MarcacaoViewHolder holder, int position) {
        MarcacaoTO marcacao = marcacoes.get(position);
        TipoMarcacao tipoMarcacao = MarcacaoHelper.getInstance().getTipoById(marcacao.id);
        // An unknown type leaves both text views as they are.
        if (tipoMarcacao != null) {
            holder.titleView.setText(tipoMarcacao.nome);
            holder.valueView.setText(marcacao.value);
        }
    }

    @Override
    public MarcacaoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(listener == null ? R.layout.estatistica_row_jogo : R.layout.estatistica_row, parent, false);
        return new MarcacaoViewHolder(view);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class MarcacaoViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView valueView;
        TextView moreView;

        public MarcacaoViewHolder(final View itemView) {
            super(itemView);
            // The more link is tinted with the mCor of the university saved in settings.
            String uniId = AppSettings.getUniversidadeId(itemView.getContext());
            Universidade uni = UniversidadeHelper.getInstance().findById(uniId);
            titleView = itemView.findViewById(R.id.estatistica_title);
            valueView = itemView.findViewById(R.id.estatistica_value);
            moreView = itemView.findViewById(R.id.estatistica_more);
            if (moreView != null) {
                moreView.setTextColor(Color.parseColor(uni.mCor));
                // listener is read at click time, so one set later through setListener still
                // receives the clicks.
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(itemView, getAdapterPosition());
                        }
                    }
                });
            }
        }
    }
}
