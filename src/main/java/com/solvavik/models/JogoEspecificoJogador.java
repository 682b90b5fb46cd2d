/*
 * Holds one player's entry in a dispute, built from JSON or directly from a value, university and
 * name.
 */
package com.solvavik.models;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JogoEspecificoJogador {

	private static final String TAG = JogoEspecificoJogador.class
			.getSimpleName();
	public String mValor;
	public String mUniversidade;
	public String mNome;
	public String mId;
	public String mClassificacao;
	private static final String FIELD_JOGADOR_ID = "ID";
	private static final String FIELD_JOGADOR_VALOR = "valor";
	private static final String FIELD_JOGADOR_UNI = "universidadeID";
	private static final String FIELD_JOGADOR_NOME = "nome";
	private static final String FIELD_JOGADOR_CLASSIFICACAO = "classificacao";

	public JogoEspecificoJogador(){}
	
	/**
	 * Sets mId to "" and leaves mClassificacao null.
	 */
	public JogoEspecificoJogador(String valor, String universidade, String nome) {
		mValor = valor;
		mUniversidade = universidade;
		mNome = nome;
		mId = "";
	}

	/**
	 * Converts a json object to a JogoEspecificoJogador
	 * 
	 * @param jsonObject
	 * @return
	 */
	public static JogoEspecificoJogador fromJson(JSONObject jsonObject) {
		// All five keys are required. A missing one is logged and yields null.
		try {
			JogoEspecificoJogador model = new JogoEspecificoJogador();
			model.mId = jsonObject.getString(FIELD_JOGADOR_ID);
			model.mValor = jsonObject.getString(FIELD_JOGADOR_VALOR);
			model.mUniversidade = jsonObject.getString(FIELD_JOGADOR_UNI);
			model.mNome = jsonObject.getString(FIELD_JOGADOR_NOME);
			model.mClassificacao = jsonObject.getString(FIELD_JOGADOR_CLASSIFICACAO);
			return model;
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			return null;
		}
	}

}
