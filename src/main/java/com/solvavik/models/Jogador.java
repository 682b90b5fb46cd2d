/*
 * Holds one player read from the server JSON. fromJson fills a Jogador from a single object.
 * listFromJson reads an object whose values are player objects under arbitrary keys.
 */
package com.solvavik.models;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Jogador implements Serializable {

	public String mId;
	public String mPessoaId;
	public String mEventoUniId;
	public String mNome;
	public String mNumero;
	private static final String FIELD_JOGADOR_JOGO_ID = "jogador_jogoID";
	public String mJogadorJogoId;
	private static final String FIELD_ID = "ID";
	private static final String FIELD_PESSOA_ID = "pessoaID";
	private static final String FIELD_UNIVERSIDADE_ID = "evento_universidadeID";
	private static final String FIELD_NOME_ID = "nome";
	private static final String FIELD_NUMERO_ID = "numero";
	
	
	/**
	 * All six keys are required. If any is missing or not readable as a string, the method returns
	 * null and no partial player is made.
	 */
	public static Jogador fromJson(JSONObject json) {
		try {
			Jogador jogador = new Jogador();
			jogador.mId = json.getString(FIELD_ID);
			jogador.mPessoaId = json.getString(FIELD_PESSOA_ID);
			jogador.mEventoUniId = json.getString(FIELD_UNIVERSIDADE_ID);
			jogador.mNome = json.getString(FIELD_NOME_ID);
			jogador.mNumero = json.getString(FIELD_NUMERO_ID);
			jogador.mJogadorJogoId = json.getString(FIELD_JOGADOR_JOGO_ID);
			return jogador;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Visits each key once, using length() as the count. It skips empty keys and entries that fail
	 * fromJson. A value that is not a JSON object throws JSONException to the caller.
	 */
	public static List<Jogador> listFromJson(JSONObject jsonObject)
			throws JSONException {
		Jogador jogador;
		List<Jogador> jogadores = new ArrayList<Jogador>();
		Iterator<String> iterator;
		if (jsonObject != null && jsonObject.length() > 0) {
			iterator = jsonObject.keys();
			for (int i = 0; i < jsonObject.length(); i++) {
				String key = iterator.next();
				if (!TextUtils.isEmpty(key)) {
					jogador = fromJson(jsonObject.getJSONObject(key));
					if (jogador != null) {
						jogadores.add(jogador);
					}
				}
			}
		}
		return jogadores;
	}

}
