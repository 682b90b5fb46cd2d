/*
 * Holds one attack average for a university, sport and sex, parsed from JSON with every field kept
 * as a string.
 */
package com.solvavik.models;

import android.util.Log;

import org.json.JSONObject;

public class Ataque {
	private static final String TAG = Ataque.class.getSimpleName();

	/**
	 * Kept as text; the JSON getString call turns a numeric media into its string form.
	 */
	public String mMedia;
	public String mUniversidadeId;
	public String mModalidadeId;
	public String mSexoId;

	// Keys
	private static final String FIELD_MEDIA = "media";
	private static final String FIELD_UNI_ID = "universidadeID";
	private static final String FIELD_MODALIDADE_ID = "modalidadeID";
	private static final String FIELD_SEXO_ID = "sexoID";

	/**
	 * Parser
	 */
	public static Ataque fromJson(JSONObject json) {
		// All four keys are required. Any exception, including one from a null json, is logged as
		// an error and yields null.
		Ataque obj = null;
		try {
			obj = new Ataque();
			obj.mMedia = json.getString(FIELD_MEDIA);
			obj.mUniversidadeId = json.getString(FIELD_UNI_ID);
			obj.mModalidadeId = json.getString(FIELD_MODALIDADE_ID);
			obj.mSexoId = json.getString(FIELD_SEXO_ID);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			obj = null;
		}
		return obj;
	}

}
