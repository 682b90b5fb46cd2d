/*
 * Parses a JSON array of ranking entries into EstatisticaMod objects; each field is optional and
 * stays 0 or null when its key is absent.
 */
package com.solvavik.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EstatisticaMod {

    private static final String ESTATISTICA_MOD_NOME = "nome";
    private static final String ESTATISTICA_MOD_UNI = "univID";
    private static final String ESTATISTICA_MOD_VALOR = "valor";
    private static final String ESTATISTICA_MOD_RANK = "rank";
    private static final String ESTATISTICA_MOD_JOGADOR_ID = "ID";
    private static final String ESTATISTICA_UNI = "uniID";

    /**
     * From the key "ID", read as an int.
     */
    private int jogadorID;

    private String nome;

    private int rank;

    /**
     * Read from the key "uniID", separate from univID, which comes from "univID"; getUniID and
     * getUnivID return these two different fields.
     */
    private String uniId;

    private String univID;

    private int valor;

    /**
     * Returns an empty list for a null or empty array. An element that is not an object, or that
     * holds a value of the wrong type, is skipped entirely while the other elements are still
     * read, e.g. [{"valor":3},{"valor":"x"}] yields one entry.
     */
    public static List<EstatisticaMod> fromJson(JSONArray json) {

        List<EstatisticaMod> list = new ArrayList<>();
        EstatisticaMod stats;
        JSONObject value;

        if (json != null && json.length() > 0) {
            for (int i = 0; i < json.length(); i++) {
                try {
                    stats = new EstatisticaMod();
                    value = json.getJSONObject(i);

                    if (value.has(ESTATISTICA_MOD_NOME)) {
                        stats.nome = value.getString(ESTATISTICA_MOD_NOME);
                    }

                    if (value.has(ESTATISTICA_MOD_UNI)) {
                        stats.univID = value.getString(ESTATISTICA_MOD_UNI);
                    }

                    if (value.has(ESTATISTICA_MOD_VALOR)) {
                        stats.valor = value.getInt(ESTATISTICA_MOD_VALOR);
                    }

                    if (value.has(ESTATISTICA_MOD_RANK)) {
                        stats.rank = value.getInt(ESTATISTICA_MOD_RANK);
                    }

                    if (value.has(ESTATISTICA_MOD_JOGADOR_ID)) {
                        stats.jogadorID = value.getInt(ESTATISTICA_MOD_JOGADOR_ID);
                    }

                    if (value.has(ESTATISTICA_UNI)) {
                        stats.uniId = value.getString(ESTATISTICA_UNI);
                    }

                    // Added only after every present key was read, so no partly filled entry
                    // enters the list.
                    list.add(stats);

                } catch (JSONException e) {}
            }
        }

        return list;
    }

    public int getJogadorID() {
        return jogadorID;
    }

    public String getNome() {
        return nome;
    }

    public int getRank() {
        return rank;
    }

    public String getUniID() {
        return uniId;
    }

    public String getUnivID() {
        return univID;
    }

    public int getValor() {
        return valor;
    }
}
