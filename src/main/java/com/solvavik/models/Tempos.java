/*
 * Parses a JSON object whose values are per-period records into a list of Tempos. listFromJson
 * walks the keys and hands each value to the private fromJson. fromJson reads seven required
 * string fields plus an optional nested comments object through Comentario.listFromJson. Records
 * that fail to parse are dropped rather than aborting the list.
 */
package com.solvavik.models;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Tempos {
    private static final String TAG = Tempos.class.getSimpleName();

    private static final String FIELD_ID = "ID";
    private static final String FIELD_NOME = "nome";
    private static final String FIELD_MODALIDADE_ID = "modalidadeID";
    private static final String FIELD_ORDINAL = "ordinal";
    private static final String FIELD_RES_TIPO = "resultadoTipo";
    private static final String FIELD_DURACAO = "duracao";
    private static final String FIELD_JOGO_TMP_ID = "jogo_tempoID";
    private static final String FIELD_JOGO_COMENTARIOS = "comentarios";

    String mId;
    String mNome;
    String mModalidadeId;
    String mOrdinal;
    String mResultadoTipo;
    String mDuracao;
    String mJogoTempoId;
    /**
     * Null when the "comentarios" key is absent or its contents cannot be parsed.
     */
    List<Comentario> mComentarios;

    /**
     * Returns null for a null input or when any of the seven required keys is missing. A failure
     * limited to the comments leaves the record valid with mComentarios set to null, because the
     * inner catch absorbs it first.
     */
    private static Tempos fromJson(JSONObject jsonObject) {
        Tempos _t = null;

        try {
            if (jsonObject != null) {
                _t = new Tempos();

                _t.mId = jsonObject.getString(FIELD_ID);
                _t.mNome = jsonObject.getString(FIELD_NOME);
                _t.mModalidadeId = jsonObject.getString(FIELD_MODALIDADE_ID);
                _t.mOrdinal = jsonObject.getString(FIELD_ORDINAL);
                _t.mResultadoTipo = jsonObject.getString(FIELD_RES_TIPO);
                _t.mDuracao = jsonObject.getString(FIELD_DURACAO);
                _t.mJogoTempoId = jsonObject.getString(FIELD_JOGO_TMP_ID);
                try {
                    _t.mComentarios = Comentario.listFromJson(jsonObject.getJSONObject(FIELD_JOGO_COMENTARIOS));
                } catch (Exception e) {
                    _t.mComentarios = null;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            _t = null;
        }

        return _t;
    }

    public static List<Tempos> listFromJson(JSONObject jsonObject) throws JSONException {
        List<Tempos> _tempos = new ArrayList<>();

        if (jsonObject != null && jsonObject.length() > 0) {
            Iterator<String> keys = jsonObject.keys();
            // Loops length() times and advances the key iterator once per pass, so each key is
            // visited once; empty keys are skipped. A value that is not a JSON object makes
            // getJSONObject throw, and that JSONException escapes to the caller.
            for (int i = 0; i < jsonObject.length(); i++) {
                String curKey = keys.next();
                if (!TextUtils.isEmpty(curKey)) {
                    Tempos tempo = Tempos.fromJson(jsonObject.getJSONObject(curKey));
                    if (tempo != null) {
                        _tempos.add(tempo);
                    }
                }
            }
        }

        return _tempos;
    }
}
