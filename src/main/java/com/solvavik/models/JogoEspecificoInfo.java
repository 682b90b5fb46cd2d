/*
 * Holds one dispute of a game: its date, name, field, unit, status, venue id, order value,
 * optional streaming link and its players. fromJson reads each of these from one JSON object.
 */
package com.solvavik.models;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JogoEspecificoInfo {

	private static final String TAG = JogoEspecificoInfo.class.getSimpleName();

	/**
	 * mData, mStatus and mGinasioId are the fields JogoEspecifico reads from the first dispute for
	 * its date, status and venue.
	 */
	public String mData;
	public String mNome;
	public String mCampo;
	public String mUnidade;
	public String mStatus;
	public String mGinasioId;
	public ArrayList<JogoEspecificoJogador> mJogadores;
	private String mOrdenamento;
	private String mStreamingUrl;

	private static final String FIELD_DATA = "data";
	private static final String FIELD_NOME = "nome";
	private static final String FIELD_CAMPO = "campo";
	private static final String FIELD_UNIDADE = "unidade";
	private static final String FIELD_STATUS = "status";
	private static final String FIELD_ORDENAMENTO = "ordenamento";
	private static final String FIELD_STREAMING = "linkStreaming";
	private static final String FIELD_GINASIO = "pracaesportivaID";
	private static final String FIELD_JOGADORES = "jogadores";

	public JogoEspecificoInfo() {
		mJogadores = new ArrayList<JogoEspecificoJogador>();
	}

	/**
	 * Converts a json object to the JogoEspecificoInfo model
	 * 
	 * @param jsonObject
	 * @return
	 */
	public static JogoEspecificoInfo fromJson(JSONObject jsonObject) {
		// Seven keys are required, and a missing one is logged and yields null. linkStreaming and
		// jogadores are optional, so mStreamingUrl can stay null.
		try {
			JogoEspecificoInfo model = new JogoEspecificoInfo();
			model.mData = jsonObject.getString(FIELD_DATA);
			model.mGinasioId = jsonObject.getString(FIELD_GINASIO);
			model.mNome = jsonObject.getString(FIELD_NOME);
			model.mCampo = jsonObject.getString(FIELD_CAMPO);
			model.mUnidade = jsonObject.getString(FIELD_UNIDADE);
			model.mStatus = jsonObject.getString(FIELD_STATUS);
			model.mOrdenamento = jsonObject.getString(FIELD_ORDENAMENTO);
			if(jsonObject.has(FIELD_STREAMING)){
				model.mStreamingUrl = jsonObject.getString(FIELD_STREAMING);
			}

			// jogadores is an object keyed by arbitrary ids. Values that are not JSON objects, and
			// players that fail to parse, are skipped.
			if (jsonObject.has(FIELD_JOGADORES)) {

				JSONObject jogadoresJsonObject = jsonObject
						.getJSONObject(FIELD_JOGADORES);
				if (jogadoresJsonObject != null) {
					Iterator<String> iterator = jogadoresJsonObject.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						if (jogadoresJsonObject.get(key) instanceof JSONObject) {
							JogoEspecificoJogador jogador = JogoEspecificoJogador.fromJson((JSONObject) jogadoresJsonObject.get(key));
							if (jogador != null) {
								model.mJogadores.add(jogador);
							}
						}

					}

				}
			}
			return model;
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			return null;
		}
	}

	public String getOrdenamento() {
		return mOrdenamento;
	}

	public String getStreaming() {
		return mStreamingUrl;
	}
}
