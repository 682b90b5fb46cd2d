/*
 * Turns a stage's player list into rows showing ranking, athlete name, value and university logo.
 * Inflated rows are reused through a ViewHolder kept in each row's tag. The unit given at
 * construction is appended only to the values of ranked players.
 */
package com.solvavik.activity.jogoespecifico;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.helpers.UniversidadeHelper;
import app.util.ImageLoader;

import com.solvavik.lhesp2020.R;
import com.solvavik.models.JogoEspecificoJogador;
import com.solvavik.models.Universidade;

import java.util.List;

public class JogoEspecificoPlayerAdapter extends ArrayAdapter<JogoEspecificoJogador> {
    private Context context;
    private int layoutResource;
    private String unit;
    private LayoutInflater inflater;

    public JogoEspecificoPlayerAdapter(Context context, int layoutResource, List<JogoEspecificoJogador> players, String unit) {
        super(context, layoutResource, players);
        this.context = context;
        this.unit = unit;
        this.layoutResource = layoutResource;
        // The inflater is fetched once here and reused for every new row.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JogoEspecificoPlayerAdapter.ViewHolder viewHolder = null;
        // A recycled row already carries its holder, so the lookups by id happen only when a row
        // is first inflated.
        if (convertView == null) {
            convertView = this.inflater.inflate(this.layoutResource, parent, false);
            viewHolder = new JogoEspecificoPlayerAdapter.ViewHolder();
            viewHolder.university = (TextView) convertView.findViewById(R.id.jogo_especifico_jogador_uni);
            viewHolder.athlete = (TextView) convertView.findViewById(R.id.jogo_especifico_jogador_atleta);
            viewHolder.value = (TextView) convertView.findViewById(R.id.jogo_especifico_jogador_valor);
            viewHolder.universityImage = (ImageView) convertView.findViewById(R.id.jogo_especifico_jogador_uni_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (JogoEspecificoPlayerAdapter.ViewHolder) convertView.getTag();
        }

        JogoEspecificoJogador player = this.getItem(position);
        if (player != null) {
            boolean hasUniversity = true;
            // The view with the _uni id shows the ranking text. For example, ranking 2, value 12.5
            // and unit s show 2 and 12.5s, while a blank or literal "null" ranking shows a dash
            // and the raw value.
            if (!TextUtils.isEmpty(player.mClassificacao) && !player.mClassificacao.equals("null")) {
                viewHolder.university.setText(player.mClassificacao);
                viewHolder.value.setText(player.mValor + this.unit);
            } else {
                viewHolder.university.setText("-");
                viewHolder.value.setText(player.mValor);
            }

            // A player whose university id is not found hides the logo. Otherwise the logo URL
            // goes to ImageLoader along with R.drawable.jogo_no_icon.
            Universidade universidade = UniversidadeHelper.getInstance().findById(player.mUniversidade);
            if (universidade == null) {
                hasUniversity = false;
            }

            viewHolder.universityImage.setVisibility(hasUniversity ? View.VISIBLE : View.GONE);
            if (universidade != null) {
                ImageLoader.loadImageByUrl(this.context, universidade.mLogoUrl, viewHolder.universityImage, R.drawable.jogo_no_icon);
            }

            viewHolder.athlete.setText(player.mNome);
        }

        return convertView;
    }

    /**
     * Caches the four views looked up by id for one inflated row.
     */
    static class ViewHolder {
        TextView athlete;
        TextView university;
        TextView value;
        ImageView universityImage;

        ViewHolder() {
        }
    }
}
