/*
 * Turns one JSON object into a SpecialGame holding nine string fields, each read from a fixed key
 * named by a FIELD_ constant. fromJson is the only entry point, and it either fills every field or
 * returns null, so callers never receive a partly populated instance.
 */
package com.solvavik.models;

import android.util.Log;

import org.json.JSONObject;

public class SpecialGame {
    private static final String TAG = SpecialGame.class.getSimpleName();

    private static final String FIELD_DATA = "data";
    private static final String FIELD_GINASIO_ID = "localID";
    private static final String FIELD_MODALIDADE_ID = "modalidadeID";
    private static final String FIELD_EVT_MODALIDADE_ID = "evtModID";
    private static final String FIELD_MODALIDADE_NOME = "modalidadeNome";
    private static final String FIELD_SEXO_ID = "sexoID";
    private static final String FIELD_SEXO_NOME = "sexoNome";
    private static final String FIELD_DIV_ID = "divisaoID";
    private static final String FIELD_DIV_NOME = "divisaoNome";

    public String mData;
    public String mModalidadeId;
    public String mModalidadeNome;
    public String mEvtModalidadeId;
    public String mGinasioId;
    public String mSexoId;
    public String mSexoNome;
    public String mDivId;
    public String mDivNome;

    /**
     * Every key is required: a missing key, or a null jsonObject (its NullPointerException is
     * caught by the broad catch), logs the error and yields null. getString also accepts
     * non-string values, so a numeric "localID" of 5 is stored as "5".
     */
    public static SpecialGame fromJson(JSONObject jsonObject) {
        SpecialGame _special = null;
        try {
            _special = new SpecialGame();
            _special.mData = jsonObject.getString(FIELD_DATA);
            _special.mGinasioId = jsonObject.getString(FIELD_GINASIO_ID);
            _special.mModalidadeId = jsonObject.getString(FIELD_MODALIDADE_ID);
            _special.mEvtModalidadeId = jsonObject.getString(FIELD_EVT_MODALIDADE_ID);
            _special.mModalidadeNome = jsonObject.getString(FIELD_MODALIDADE_NOME);
            _special.mSexoId = jsonObject.getString(FIELD_SEXO_ID);
            _special.mSexoNome = jsonObject.getString(FIELD_SEXO_NOME);
            _special.mDivId = jsonObject.getString(FIELD_DIV_ID);
            _special.mDivNome = jsonObject.getString(FIELD_DIV_NOME);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            _special = null;
        }
        return _special;
    }

}
