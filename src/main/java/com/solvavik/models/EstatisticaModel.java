/*
 * Maps one JSON row of mark counts by university, modality, mark type and sex into public string
 * fields.
 */
package com.solvavik.models;

import android.util.Log;

import org.json.JSONObject;

public class EstatisticaModel {

    private static final String TAG = EstatisticaModel.class.getSimpleName();

    private static final String FIELD_UNI_ID = "universidadeID";

    private static final String FIELD_MODALIDADE_ID = "modalidadeID";

    private static final String FIELD_TIPO_MARCACAO_ID = "tipoMarcacaoID";

    private static final String FIELD_SEXO_ID = "sexoID";

    /**
     * The key is "coun" as written; the count is kept as text.
     */
    private static final String FIELD_COUNT = "coun";

    public String mUniversidadeId;

    public String mModalidadeId;

    public String mTipoMarcacaoId;

    public String mSexoId;

    public String mCount;

    /**
     * All five keys must be present and readable as strings. Any failure, including a null
     * argument, is logged and yields null rather than a partly filled model.
     */
    public static EstatisticaModel fromJson(JSONObject json) {

        EstatisticaModel model = null;

        try {
            model = new EstatisticaModel();
            model.mCount = json.getString(FIELD_COUNT);
            model.mUniversidadeId = json.getString(FIELD_UNI_ID);
            model.mTipoMarcacaoId = json.getString(FIELD_TIPO_MARCACAO_ID);
            model.mModalidadeId = json.getString(FIELD_MODALIDADE_ID);
            model.mSexoId = json.getString(FIELD_SEXO_ID);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            model = null;
        }

        return model;
    }
}
