/*
 * Turns a JSON object keyed by university id into a list of max, min and ranking values. Each key
 * whose value is an object becomes one entry, and the key is stored as uniId.
 */
package com.solvavik.models;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PontuacaoMaxMin {
    private static final String TAG = "PontuacaoMaxMin";

    private int max;
    private int min;
    private int ranking;
    private String uniId;

    /**
     * Never returns null: null input gives an empty list. After a JSONException the list keeps the
     * entries parsed before the failure.
     */
    public static List<PontuacaoMaxMin> fromJson(JSONObject jsonData) {
        List<PontuacaoMaxMin> list = new ArrayList<>();
        if (jsonData != null) {
            try {
                Iterator<String> ids = jsonData.keys();

                while(ids.hasNext()) {
                    PontuacaoMaxMin pontuacao = new PontuacaoMaxMin();
                    String id = ids.next();

                    // Keys whose values are not JSON objects are skipped without adding an entry.
                    if (jsonData.get(id) instanceof JSONObject) {
                        JSONObject pontosMaxMin = jsonData.getJSONObject(id);
                        if (pontosMaxMin != null) {
                            // Missing "max", "min" or "ranking" keys leave the int at 0.
                            if (pontosMaxMin.has("max")) pontuacao.max = pontosMaxMin.getInt("max");
                            if (pontosMaxMin.has("min")) pontuacao.min = pontosMaxMin.getInt("min");
                            if (pontosMaxMin.has("ranking")) pontuacao.ranking = pontosMaxMin.getInt("ranking");
                            pontuacao.uniId = id;

                            list.add(pontuacao);
                        }
                    }
                }

            } catch (JSONException e) {
                Log.e(TAG, "Error : " + e.toString());
            }
        }
        return list;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public int getRanking() {
        return ranking;
    }

    public String getUniId() {
        return uniId;
    }
}
