/*
 * Aggregates per-modalidade statistics for one university entry: the static fromJson builds one
 * EstatisticaModalidade from a JSON block, callers add each result with addEstatisticaModalidade,
 * and getJogos and getVitorias sum over the collected list. The instance holds only the id from
 * setEvtUniId and that list, which getEstatisticasModalidades returns directly, so changes made
 * through it also change the totals.
 */
package com.solvavik.models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EstatisticaUniversidade {
	private static final String JOGOS_GANHOS_KEY 	  = "jogosGanhos";
    private static final String JOGOS_EMPATADOS_KEY   = "jogosEmpatados";
	private static final String JOGOS_KEY 			  = "jogos";
	private static final String VITORIAS_KEY		  = "vitorias";
	private static final String EMPATES_KEY 		  = "empates";
	private static final String DERROTAS_KEY 		  = "derrotas";
	private static final String MARCACOES_KEY 		  = "marcacoes";
	private static final String DESTAQUES_KEY		  = "destaques";
	
	private String mEvtUniId;
	private List<EstatisticaModalidade> mStats;
	
	public EstatisticaUniversidade() {
		mStats = new ArrayList<EstatisticaModalidade>();
	}
	
	/**
	 * Reads the object under modKey. jogos, jogosGanhos and destaques are required, and a missing
	 * one throws JSONException. jogosEmpatados, marcacoes, vitorias, empates and derrotas are
	 * optional and keep their defaults when absent or unreadable.
	 */
	public static EstatisticaModalidade fromJson(JSONObject json, String modKey, String modId)throws JSONException{
		EstatisticaModalidade esModalidade = new EstatisticaModalidade();
		
		esModalidade.setModalidadeId(modId);
		
		json = json.getJSONObject(modKey);
		
		JSONArray jogos = json.getJSONArray(JOGOS_KEY);
		for (int j = 0; j < jogos.length(); j++) {
			esModalidade.addJogos(jogos.getString(j));
		}
		
		jogos = json.getJSONArray(JOGOS_GANHOS_KEY);
		for (int j = 0; j < jogos.length(); j++) {
			esModalidade.addJogosGanhos(jogos.getString(j));
		}

        try{
            jogos = json.getJSONArray(JOGOS_EMPATADOS_KEY);
            for (int j = 0; j < jogos.length(); j++) {
                esModalidade.addJogosEmpatados(jogos.getString(j));
            }
        }catch(Exception e){

        }
		// Stays null when marcacoes is missing, which skips the loop below; an empty object has
		// length 0, so its names array is never read.
		JSONObject jsonMarcacoes = null;
		try{
			jsonMarcacoes = json.getJSONObject(MARCACOES_KEY);
		}catch(JSONException e){
			
		}
		
		if(jsonMarcacoes != null){
		   JSONArray names =  jsonMarcacoes.names();
		      for (int j = 0; j < jsonMarcacoes.length(); j++) {
		    	  String name = names.getString(j);
				 esModalidade.addMarcacoes(name, jsonMarcacoes.getString(name));
		      }
		}
		
		// Gson turns the destaques array into a List<Destaque> through the anonymous TypeToken,
		// which keeps the generic element type.
		JSONArray destaques = json.getJSONArray(DESTAQUES_KEY);
		Gson gson = new Gson();
	    Type listType = new TypeToken<List<Destaque>>(){}.getType();

	    esModalidade.addDestaques(gson.fromJson(destaques.toString(), listType));
		
		try {
			esModalidade.setVitorias(json.getInt(VITORIAS_KEY));
		} catch (Exception e) {
		}
		try {
			esModalidade.setEmpates(json.getInt(EMPATES_KEY));
		} catch (Exception e) {
		}
		try {
			esModalidade.setDerrotas(json.getInt(DERROTAS_KEY));
		} catch (Exception e) {
		}
		return esModalidade;
	}
	
	public void addEstatisticaModalidade(EstatisticaModalidade esModElem){
		mStats.add(esModElem);
	}
	
	public void setEvtUniId(String evtUniId){
		mEvtUniId = evtUniId;
	}
	
	public String getEvtUniId(){
		return mEvtUniId;
	}
	
	public List<EstatisticaModalidade> getEstatisticasModalidades(){
		return mStats;
	}
	
	/**
	 * Counts game ids, not modalidades: two entries with 3 and 2 games give 5.
	 */
	public int getJogos(){
		int countAllJogos = 0;
		
		if(mStats != null){
			for (EstatisticaModalidade esModElem : mStats) {
				countAllJogos += esModElem.getJogos().size();
			}
		}
		
		return countAllJogos;
	}
	
	public int getVitorias(){
		int countAllVitorias = 0;
		
		if(mStats != null){
			for (EstatisticaModalidade esModElem : mStats) {
				countAllVitorias += esModElem.getVitorias();
			}
		}
		
		return countAllVitorias;
	}
	
}
