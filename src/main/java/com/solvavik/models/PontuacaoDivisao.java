/*
 * Builds one university's standing in a division from JSON and names it through
 * UniversidadeHelper. The nested "classificacao" object supplies rank, percentage, points,
 * penalties and total, and fields that are absent keep the defaults "" or "0". The extra
 * classification object is kept as raw JSON. clone gives a copy that can be changed separately,
 * except for that JSON object.
 */
package com.solvavik.models;

import android.util.Log;

import app.helpers.UniversidadeHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PontuacaoDivisao {
    private static final String FIELD_DIVISAO_ID = "divisao";
    private static final String FIELD_CONFERENCIA = "conferencia";
    private static final String FIELD_UNI_ID = "evtUnivID";
    private static final String FIELD_PONTOS = "pontos";
    private static final String FIELD_CLASSIFICACAO = "classificacao";
    private static final String FIELD_PORCENTAGEM = "porcentagem";
    private static final String FIELD_PENALIDADES = "penalidades";
    private static final String FIELD_TOTAL = "total";
    private static final String FIELD_CLASSIFICACAO_EXTRA = "classificacaoExtra";
    private static final String TAG = PontuacaoDivisao.class.getSimpleName();

    public String mDivisao;
    public String mUniEvtId;
    public String mTitle;
    /**
     * These defaults stay in place when the input has no "classificacao" object.
     */
    public String mClassificacao = "";
    public String mPercentage = "0";
    public String mPontos = "0";
    public String mPen = "0";
    public String mTotal = "0";
    public String mConferencia;
    public JSONObject mExtra;

    @Override
    public PontuacaoDivisao clone() {
        PontuacaoDivisao pontuacao = new PontuacaoDivisao();
        pontuacao.mDivisao = mDivisao;
        pontuacao.mUniEvtId = mUniEvtId;
        pontuacao.mTitle = mTitle;
        pontuacao.mClassificacao = mClassificacao;
        pontuacao.mPercentage = mPercentage;
        pontuacao.mPontos = mPontos;
        pontuacao.mPen = mPen;
        pontuacao.mTotal = mTotal;
        pontuacao.mConferencia = mConferencia;
        pontuacao.mExtra = mExtra;

        return pontuacao;
    }

    /**
     * jsonData must not be null, since has is called on it directly. "divisao" and "evtUnivID" are
     * required, and any JSONException turns the result into null.
     */
    public static PontuacaoDivisao fromJson(JSONObject jsonData) {
        PontuacaoDivisao pontuacao = null;
        try {
            pontuacao = new PontuacaoDivisao();

            if (jsonData.has(FIELD_CONFERENCIA))
                pontuacao.mConferencia = jsonData.getString(FIELD_CONFERENCIA);
            pontuacao.mDivisao = jsonData.getString(FIELD_DIVISAO_ID);
            pontuacao.mUniEvtId = jsonData.getString(FIELD_UNI_ID);

            // Looks the university up by its event-university id; mTitle stays null when no match
            // is found.
            Universidade uni = UniversidadeHelper.getInstance().findByEventoIdLogged(pontuacao.mUniEvtId);
            if (uni != null)
                pontuacao.mTitle = uni.mNome;

            if (jsonData.has(FIELD_CLASSIFICACAO)) {
                JSONObject classObj = jsonData.getJSONObject(FIELD_CLASSIFICACAO);
                // The nested object repeats the key "classificacao" for the rank. Once the object
                // is present, all five keys are required, and one missing key makes the whole
                // result null.
                pontuacao.mClassificacao = classObj.getString(FIELD_CLASSIFICACAO);
                pontuacao.mPercentage = classObj.getString(FIELD_PORCENTAGEM);
                pontuacao.mPontos = classObj.getString(FIELD_PONTOS);
                pontuacao.mPen = classObj.getString(FIELD_PENALIDADES);
                pontuacao.mTotal = classObj.getString(FIELD_TOTAL);
            }

            if (jsonData.has(FIELD_CLASSIFICACAO_EXTRA))
                pontuacao.mExtra = jsonData.getJSONObject(FIELD_CLASSIFICACAO_EXTRA);
        } catch (JSONException e) {
            pontuacao = null;
            Log.e(TAG, e.toString());
        }
        return pontuacao;
    }
}
