/*
 * Parses comments tied to a game period from a JSON object keyed by entry. Each comment keeps ID,
 * text, period ID, university and time as strings behind read-only getters. fromJson is private,
 * so instances are built only through listFromJson.
 */
package com.solvavik.models;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Comentario {
	private static final String ID_FIELD = "ID";
	private static final String COMMENT_FIELD = "comentario";
	private static final String TEMPO_ID_FIELD = "jogo_tempoID";
	private static final String UNI_FIELD = "universidade";
	private static final String HOUR_FIELD = "horario";

	private String mId, mComment, jogoTempoId, university, hour;

	/**
	 * A null object gives null without logging. Any of the five keys missing gives null with an
	 * error log, and listFromJson then drops the entry.
	 */
	private static Comentario fromJson(JSONObject jsonObj) {
		Comentario obj = null;
		if (jsonObj != null) {
			try {
				obj = new Comentario();
				obj.mId = jsonObj.getString(ID_FIELD);
				obj.mComment = jsonObj.getString(COMMENT_FIELD);
				obj.jogoTempoId = jsonObj.getString(TEMPO_ID_FIELD);
				obj.university = jsonObj.getString(UNI_FIELD);
				obj.hour = jsonObj.getString(HOUR_FIELD);
			} catch (JSONException e) {
				obj = null;
				Log.e(Comentario.class.getSimpleName(), e.toString());
			}
		}
		return obj;
	}

	public static List<Comentario> listFromJson(JSONObject json)
			throws JSONException {
		List<Comentario> comentarios = new ArrayList<Comentario>();
		// Reads exactly json.length() keys from one iterator, skipping empty keys. A value that is
		// not an object makes getJSONObject throw, aborting the whole list.
		if (json != null && json.length() > 0) {
			Iterator<String> iterator = json.keys();
			for (int i = 0; i < json.length(); i++) {
				String key = iterator.next();
				if (!TextUtils.isEmpty(key)) {
					JSONObject obj = json.getJSONObject(key);
					Comentario comentario = Comentario.fromJson(obj);
					if (comentario != null)
						comentarios.add(comentario);
				}
			}
		}
		return comentarios;
	}

	public String getComment() {
		return mComment;
	}

	public String getHour() {
		return hour;
	}

	public String getId() {
		return mId;
	}

	public String getJogoTempoId() {
		return jogoTempoId;
	}

	public String getUniversity() {
		return university;
	}
}
