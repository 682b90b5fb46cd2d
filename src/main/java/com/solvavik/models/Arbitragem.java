/*
 * Parses officials, each with a name and a role, from a JSON object whose values are keyed
 * entries, producing one Arbitragem per entry.
 */
package com.solvavik.models;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Arbitragem implements Serializable {
	private static final long serialVersionUID = -8078271956777452003L;
	private static final String TAG = Arbitragem.class.getSimpleName();

	// Keys
	private static final String FIELD_NOME = "nome";
	private static final String FIELD_FUNCAO = "funcao";

	public String mNome;
	public String mFuncao;

	/**
	 * Both nome and funcao are required; a missing one is logged at debug level and yields null.
	 */
	public static Arbitragem fromJson(JSONObject json) {
		Arbitragem obj = null;
		try {
			obj = new Arbitragem();
			obj.mNome = json.getString(FIELD_NOME);
			obj.mFuncao = json.getString(FIELD_FUNCAO);
		} catch (JSONException e) {
			obj = null;
			Log.d(TAG, e.toString());
		}
		return obj;
	}

	public static List<Arbitragem> listFromJson(JSONObject json)
			throws JSONException {
		List<Arbitragem> arbitragens = new ArrayList<Arbitragem>();
		// Null or empty input gives an empty list. The loop reads each key once, skips empty keys
		// and drops entries that parse to null. A value that is not an object throws JSONException
		// to the caller.
		if (json != null && json.length() > 0) {
			Iterator<String> iterator = json.keys();
			for (int i = 0; i < json.length(); i++) {
				String key = iterator.next();
				if (!TextUtils.isEmpty(key)) {
					JSONObject obj = json.getJSONObject(key);
					Arbitragem arbitragem = Arbitragem.fromJson(obj);
					if (arbitragem != null)
						arbitragens.add(arbitragem);
				}
			}
		}
		return arbitragens;
	}

}
