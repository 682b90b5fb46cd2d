/*
 * Reads a JSON object into a TipoMarcacaoModalidade holding the values under "ID",
 * "tipomarcacaoID" and "modalidadeID" as strings.
 */
package com.solvavik.models;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TipoMarcacaoModalidade {
    private static final String TAG = TipoMarcacaoModalidade.class.getSimpleName();

    private static final String FIELD_ID = "ID";
    private static final String FIELD_TIPO = "tipomarcacaoID";
    private static final String FIELD_MODALIDADE = "modalidadeID";

    public String mId;
    public String mMarcacao;
    public String mModalidade;

    /**
     * A null input gives null without logging; a missing key logs the JSONException and also gives
     * null, so callers must check for null in both cases.
     */
    public static TipoMarcacaoModalidade fromJson(JSONObject jsonObject) {
        TipoMarcacaoModalidade tp = null;
        try {
            if (jsonObject != null) {
                tp = new TipoMarcacaoModalidade();
                tp.mId = jsonObject.getString(FIELD_ID);
                tp.mMarcacao = jsonObject.getString(FIELD_TIPO);
                tp.mModalidade = jsonObject.getString(FIELD_MODALIDADE);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            tp = null;
        }

        return tp;
    }
}
