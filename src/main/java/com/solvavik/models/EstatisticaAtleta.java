/*
 * Builds one athlete's statistics from a JSON object keyed by modality ID, producing one
 * EstatisticaModalidade per key, and sums games and wins across them. Each modality value holds
 * nested objects. Every nested object appends its jogos, jogosGanhos and marcacoes to the same
 * modality and overwrites eficiencia, ranking and vitorias. So with several nested objects the
 * lists accumulate, while those three numbers keep the last object's values.
 */
package com.solvavik.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EstatisticaAtleta {

    private static final String EFICIENCIA_KEY = "eficiencia";

    private static final String JOGOS_GANHOS_KEY = "jogosGanhos";

    private static final String JOGOS_KEY = "jogos";

    private static final String MARCACOES_KEY = "marcacoes";

    private static final String RANKING_KEY = "ranking";

    private static final String VITORIAS_KEY = "vitorias";

    private List<EstatisticaModalidade> mStats = new ArrayList<>();

    /**
     * Throws JSONException when a nested object lacks jogos, jogosGanhos, eficiencia, ranking or
     * vitorias, or when a value is not an object; only marcacoes is optional, handled by the try
     * below.
     */
    public static EstatisticaAtleta fromJson(JSONObject json) throws JSONException {

        EstatisticaAtleta object = new EstatisticaAtleta();

        String modalidadeID = null;
        EstatisticaModalidade modalidade;

        JSONObject jsonObj;
        JSONObject jsonObjMod;
        JSONObject jsonObjValore;

        JSONArray modlidadeKeys;
        JSONArray estatisticasKeys;
        JSONArray marcacoesKeys;

        JSONArray jogos;
        JSONArray jogosGanhos;

        modlidadeKeys = json.names();

        for (int i = 0; i < modlidadeKeys.length(); i++) {
            modalidade = new EstatisticaModalidade();
            modalidadeID = json.names().getString(i);
            modalidade.setModalidadeId(modalidadeID);

            jsonObj = json.getJSONObject(modalidadeID);
            estatisticasKeys = jsonObj.names();

            for (int j = 0; j < estatisticasKeys.length(); j++) {
                jsonObjMod = jsonObj.getJSONObject(jsonObj.names().getString(j));

                jogos = jsonObjMod.getJSONArray(JOGOS_KEY);

                for (int k = 0; k < jogos.length(); k++) {
                    modalidade.addJogos(jogos.getString(k));
                }

                // Reset for each nested object so that marks from the previous one are not added
                // again when this one has none.
                jsonObjValore = null;
                try {
                    jsonObjValore = jsonObjMod.getJSONObject(MARCACOES_KEY);
                }
                catch (JSONException e) { }

                if (jsonObjValore != null) {
                    marcacoesKeys = jsonObjValore.names();

                    for (int k = 0; k < jsonObjValore.length(); k++) {
                        String valoresKey = marcacoesKeys.getString(k);
                        modalidade.addMarcacoes(valoresKey, jsonObjValore.getString(valoresKey));
                    }
                }

                jogosGanhos = jsonObjMod.getJSONArray(JOGOS_GANHOS_KEY);

                for (int k = 0; k < jogosGanhos.length(); k++) {
                    modalidade.addJogosGanhos(jogosGanhos.getString(k));
                }

                modalidade.setEficiencia(jsonObjMod.getInt(EFICIENCIA_KEY));
                modalidade.setRanking(jsonObjMod.getInt(RANKING_KEY));
                modalidade.setVitorias(jsonObjMod.getInt(VITORIAS_KEY));
            }

            // Added only after all its nested objects are merged into it, so each modality key
            // appears once.
            object.mStats.add(modalidade);
        }

        return object;
    }

    public List<EstatisticaModalidade> getEstatisticas() {
        return mStats;
    }

    public void setEstatisticas(List<EstatisticaModalidade> stats) {
        this.mStats = stats;
    }

    /**
     * Counts game IDs across all modalities, e.g. modalities with 3 and 2 entries in jogos give 5;
     * a duplicate ID is counted each time it appears.
     */
    public int getTotalPartidas() {

        int total = 0;

        for (EstatisticaModalidade modalidade : mStats) {
            total += modalidade.getJogos().size();
        }

        return total;
    }

    /**
     * Sums the stored vitorias values rather than counting jogosGanhos entries.
     */
    public int getTotalVitorias() {

        int total = 0;

        for (EstatisticaModalidade modalidade : mStats) {
            total += modalidade.getVitorias();
        }

        return total;
    }
}
