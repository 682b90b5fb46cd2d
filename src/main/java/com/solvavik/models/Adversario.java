/*
 * Builds an opponent from a JSON object. It resolves the display name and logo against the
 * university lookup in UniversidadeHelper, keyed by the event university ID. It delegates player
 * and marking lists to the Jogador and Marcacao parsers, and sorts the players by name before
 * returning.
 */
package com.solvavik.models;

import android.text.TextUtils;
import android.util.Log;

import app.helpers.UniversidadeHelper;
import app.util.AppUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Adversario implements Serializable {
	private static final long serialVersionUID = -8078271956777452003L;
	private static final String TAG = Adversario.class.getSimpleName();

	// Keys
	private static final String FIELD_ID = "ID";
	private static final String FIELD_EVT_UNI_ID = "evtUnivID";
	private static final String FIELD_COR = "cor";
	private static final String FIELD_TORCIDA = "torcida";
	private static final String FIELD_NOME = "nome";
	private static final String FIELD_JOGADORES_ID = "jogadores";
	private static final String FIELD_MARCACOES_ID = "marcacoes";

	public String mId;
	public String mEvtUniId;
	public String mNome;
	public List<Jogador> mJogadores;
	public List<Marcacao> mMarcacoes;
	public String mCor;
	public int mTorcida;
	/**
	 * Set only by fromJson or setDefined; fromJson sets it true only when the event university ID
	 * matched a known university.
	 */
	private boolean mDefinido;
	public String mLogoUrl;

	/**
	 * Returns null when a read throws JSONException: nome missing while ID is present, or a
	 * malformed cor, torcida, jogadores or marcacoes value. Input without ID still yields an
	 * object with the not-defined name, the placeholder logo and every other field at its default.
	 */
	public static Adversario fromJson(JSONObject json) {
		Adversario obj = null;
		try {
			obj = new Adversario();

			if (json.has(FIELD_ID)) {
				obj.mId = json.getString(FIELD_ID);
				// Without evtUnivID the opponent's own ID is used both for the university lookup
				// and for isClickable.
				obj.mEvtUniId = json.has(FIELD_EVT_UNI_ID) ? json
						.getString(FIELD_EVT_UNI_ID) : obj.mId;
				obj.mNome = json.getString(FIELD_NOME);

				Universidade universidade = UniversidadeHelper.getInstance().findByEventoId(
						obj.mEvtUniId);
				if (universidade != null) {
					obj.mDefinido = true;
					obj.mLogoUrl = universidade.mLogoUrl;
				} else {
					obj.mDefinido = false;
					// The nome read above is overwritten, so an unknown university always shows
					// the not-defined text.
					obj.mNome = AppUtils.getNotDefinedText();
					obj.mLogoUrl = "jogo_no_icon";
				}

				if (json.has(FIELD_COR))
					obj.mCor = json.getString(FIELD_COR);

				if (json.has(FIELD_TORCIDA))
					obj.mTorcida = json.getInt(FIELD_TORCIDA);

				if (json.has(FIELD_JOGADORES_ID)) {
					obj.mJogadores = Jogador.listFromJson(json
							.getJSONObject(FIELD_JOGADORES_ID));

					/**
					 * Ordena
					 */
					class JogadorComparator implements Comparator<Jogador> {

						@Override
						public int compare(Jogador lhs, Jogador rhs) {
							// Null or nameless entries sort after named ones.
							// Boolean.compare(true, false) is 1, so a nameless lhs against rhs
							// "Ana" moves lhs later. Two nameless entries compare equal.
							if (lhs == null || rhs == null
									|| TextUtils.isEmpty(lhs.mNome)
									|| TextUtils.isEmpty(rhs.mNome))
								return Boolean.compare(lhs == null || TextUtils.isEmpty(lhs.mNome),
										rhs == null || TextUtils.isEmpty(rhs.mNome));
							// Case-sensitive order, so "ana" sorts after "Zeca".
							return lhs.mNome.compareTo(rhs.mNome);
						}

					}
					Collections.sort(obj.mJogadores, new JogadorComparator());
				}

				if (json.has(FIELD_MARCACOES_ID))
					obj.mMarcacoes = Marcacao.listFromJson(json
							.getJSONArray(FIELD_MARCACOES_ID));
			} else {
				obj.mNome = AppUtils.getNotDefinedText();
				obj.mLogoUrl = "jogo_no_icon";
			}

		} catch (JSONException e) {
			obj = null;
			Log.d(TAG, e.toString());
		}
		return obj;
	}

	public boolean isClickable() {
		// Objects parsed without an ID never set mEvtUniId, so they report not clickable.
		return !TextUtils.isEmpty(mEvtUniId);
	}

	public boolean isDefined() {
		return mDefinido;
	}

	public void setDefined(boolean definido) {
		this.mDefinido = definido;
	}

}
