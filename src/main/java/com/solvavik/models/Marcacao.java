package com.solvavik.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Marcacao {

    public String mId;
    public String mJogoId;
    public String mUniversidadeId;
    public String mHorario;
    private String mComentario;
    public int mTipoId;
    public String mJogadorId;
    public String mTempo;

    private static final String TAG = "Marcacao";

    // region Fields names
    private static final String FIELD_ID = "ID";
    private static final String FIELD_JODO_ID = "jogoID";
    private static final String FIELD_UNIVERSIDADE_ID = "evento_universidadeID";
    private static final String FIELD_HORARIO = "horario";
    private static final String FIELD_TIPO_ID = "tipoMarcacaoID";
    private static final String FIELD_COMENTARIO = "comentario";
    private static final String FIELD_JOGADOR = "jogador_jogoID";
    private static final String FIELD_TEMPO = "jogo_tempoID";
    // endregion

    public String getComentario() {
        return mComentario;
    }

    /**
     * Creates an instance of Marcacao based on a JSON.
     *
     * @param marcacaoJson Json to be converted to a Marcação
     * @return The Marcação created, or null if it cannot be parsed
     */
    public static Marcacao fromJson(final JSONObject marcacaoJson) {

        Marcacao ret = null;

        if (marcacaoJson != null) {

            try {

                ret = new Marcacao();

                ret.mId = marcacaoJson.getString(FIELD_ID);
                ret.mJogoId = marcacaoJson.getString(FIELD_JODO_ID);
                ret.mUniversidadeId = marcacaoJson.getString(FIELD_UNIVERSIDADE_ID);
                ret.mHorario = marcacaoJson.getString(FIELD_HORARIO);
                // The isNull check matters because getInt throws on a JSON null, which would
                // discard the whole marking. When tipoMarcacaoID is absent or null, mTipoId stays
                // 0.
                if (marcacaoJson.has(FIELD_TIPO_ID) && !marcacaoJson.isNull(FIELD_TIPO_ID)) {
                    ret.mTipoId = marcacaoJson.getInt(FIELD_TIPO_ID);
                }
                ret.mJogadorId = marcacaoJson.getString(FIELD_JOGADOR);
                ret.mTempo = marcacaoJson.getString(FIELD_TEMPO);

                // An absent or null comentario leaves mComentario null.
                if (marcacaoJson.has(FIELD_COMENTARIO) && !marcacaoJson.isNull(FIELD_COMENTARIO)) {
                    ret.mComentario = marcacaoJson.getString(FIELD_COMENTARIO);
                }
            } catch (JSONException ignored) {
                ret = null;
            }
        }

        return ret;
    }

    /**
     * Returns a list of Marcacao based on a JSON array.
     *
     * @param arrayJson JSONArray used to generate the markings.
     * @return List of Marcacao created.
     * @throws JSONException
     */
    public static List<Marcacao> listFromJson(final JSONArray arrayJson) throws JSONException {

        final List<Marcacao> ret = new ArrayList<>();
        if (arrayJson != null && arrayJson.length() > 0) {

            for (int x = 0; x < arrayJson.length(); x++) {

                final Marcacao marcacao = fromJson(arrayJson.getJSONObject(x));

                if (marcacao != null) {

                    ret.add(marcacao);
                }
            }
        }

        return ret;
    }
}
