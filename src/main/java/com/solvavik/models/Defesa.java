/*
 * Parses a defence ranking for one sport and sex, keeping only the university with the lowest
 * media among its entries.
 */
package com.solvavik.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Defesa {
	private static final String FIELD_UNIVERSIDADES = "universidades";
	private static final String FIELD_ID = "ID";
	private static final String FIELD_MEDIA = "media";
	private static final String FIELD_MODALIDADE_ID = "modalidadeID";
	private static final String FIELD_SEXO_ID = "sexoID";

	public double mMelhorMedia;
	public String mMelhorUniId;
	public String mModalidadeId;
	public String mSexoId;

	/**
	 * Parser
	 */
	public static Defesa fromJson(JSONObject json) {
		Defesa obj = null;
		try {
			obj = new Defesa();
			obj.mSexoId = json.getString(FIELD_SEXO_ID);
			obj.mModalidadeId = json.getString(FIELD_MODALIDADE_ID);

			JSONArray array = json.getJSONArray(FIELD_UNIVERSIDADES);
			if (array != null && array.length() > 0) {
				// Starting the minimum at Integer.MAX_VALUE lets the first entry win. Strict <
				// keeps the earliest of tied lows, so medias 3.5, 2.0, 2.0 pick the second entry.
				// An empty array leaves mMelhorMedia at 0.0 and mMelhorUniId null.
				double menor = Integer.MAX_VALUE;
				for (int i = 0; i < array.length(); i++) {
					double temp = array.getJSONObject(i)
							.getDouble(FIELD_MEDIA);
					if (temp < menor) {
						obj.mMelhorMedia = temp;
						obj.mMelhorUniId = array.getJSONObject(i).getString(
								FIELD_ID);
						menor = temp;
					}
				}
			}
		} catch (JSONException e) {
			// A missing key or a non-numeric media drops the whole object, returning null without
			// logging.
			obj = null;
		}
		return obj;
	}
}
