/*
 * Reads the home-screen score summary (rank, percentage, points, penalties and total) from a flat
 * JSON object into read-only fields. Every key is optional, and a missing key leaves its default
 * of "" for the rank or "0" for the rest.
 */
package com.solvavik.models;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PontuacaoHome {
    private static final String FIELD_PONTOS = "pontos";
    private static final String FIELD_CLASSIFICACAO = "classificacao";
    private static final String FIELD_PORCENTAGEM = "porcentagem";
    private static final String FIELD_PENALIDADES = "penalidades";
    private static final String FIELD_TOTAL = "total";
    private static final String TAG = PontuacaoHome.class.getSimpleName();

    private String mClassificacao = "";
    private String mPercentage = "0";
    private String mPontos = "0";
    private String mPen = "0";
    private String mTotal = "0";

    /**
     * jsonData must not be null, since has is called on it directly. Each value is read only after
     * has confirms its key exists; a JSONException from getString still discards the whole object
     * and returns null.
     */
    public static PontuacaoHome fromJson(JSONObject jsonData) {
        PontuacaoHome pontuacao = null;
        try {
            pontuacao = new PontuacaoHome();

            if (jsonData.has(FIELD_CLASSIFICACAO))
                pontuacao.mClassificacao = jsonData.getString(FIELD_CLASSIFICACAO);
            if (jsonData.has(FIELD_PORCENTAGEM))
                pontuacao.mPercentage = jsonData.getString(FIELD_PORCENTAGEM);
            if (jsonData.has(FIELD_PONTOS))
                pontuacao.mPontos = jsonData.getString(FIELD_PONTOS);
            if (jsonData.has(FIELD_PENALIDADES))
                pontuacao.mPen = jsonData.getString(FIELD_PENALIDADES);
            if (jsonData.has(FIELD_TOTAL))
                pontuacao.mTotal = jsonData.getString(FIELD_TOTAL);
        } catch (JSONException e) {
            pontuacao = null;
            Log.e(TAG, e.toString());
        }
        return pontuacao;
    }

    public String getClassificacao() {
        return mClassificacao;
    }

    public String getPercentage() {
        return mPercentage;
    }

    public String getPontos() {
        return mPontos;
    }

    public String getPen() {
        return mPen;
    }

    public String getTotal() {
        return mTotal;
    }
}
