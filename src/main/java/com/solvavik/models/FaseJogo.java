/*
 * Parses one game from JSON into public fields and returns null instead of throwing when the data
 * doesn't fit. The input holds a nivel string next to a nested jogo object. That object's adv1,
 * adv2 and resultado objects supply the two university ids, the score, winner, loser and status.
 */
package com.solvavik.models;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FaseJogo{
	
	private static final String TAG = "FaseJogo";
	
	private static final String FIELD_JOGO_NIVEL 	   = "nivel";
	private static final String FIELD_JOGO			   = "jogo";
	private static final String FIELD_JOGO_NOME 	   = "nome";
	private static final String FIELD_JOGO_ID 		   = "ID";
	private static final String FIELD_UNI1_ID 		   = "adv1";
	private static final String FIELD_UNI2_ID 		   = "adv2";
	private static final String FIELD_JOGO_RESULTADO   = "resultado";
	private static final String FIELD_VENCEDOR_ID      = "vencedorID";
	private static final String FIELD_PERDEDOR_ID      = "perdedorID";
	private static final String FIELD_STATUS    	   = "status";
	private static final String FIELD_UNI_ID           = "ID";
	
	public String mNivel;
	
	public String mUni1Id;
	public String mUni2Id;
	
	public String mJogoNome;
	public String mId;
	
	public Placar mPlacar;
	public StatusJogo mStatus;
	
	public String mVencedorId;
	public String mPerdedorId;
	
	/**
	 * Any missing required key fails the whole parse. The failure is logged under TAG and the
	 * result becomes null, so callers must check for null.
	 */
	public static FaseJogo fromJson(JSONObject jobj){
		FaseJogo fJogo = null;
		
		try{
			fJogo = new FaseJogo();
			
			
			fJogo.mNivel = jobj.getString(FIELD_JOGO_NIVEL);
			// From here on, jobj points at the nested game object, not the outer one.
			jobj = jobj.getJSONObject(FIELD_JOGO);
			
			JSONObject uni1 = jobj.getJSONObject(FIELD_UNI1_ID);
			JSONObject uni2 = jobj.getJSONObject(FIELD_UNI2_ID);
			JSONObject result = jobj.getJSONObject(FIELD_JOGO_RESULTADO);
			
			fJogo.mJogoNome = jobj.getString(FIELD_JOGO_NOME);
			fJogo.mId       = jobj.getString(FIELD_JOGO_ID);
			
			fJogo.mPlacar = Placar.fromJson(result);
			
			fJogo.mVencedorId = result.getString(FIELD_VENCEDOR_ID);
			fJogo.mPerdedorId = result.getString(FIELD_PERDEDOR_ID);
			
			fJogo.mStatus = StatusJogo.fromString(result.getString(FIELD_STATUS));
			
			// An empty adv object leaves the matching id null rather than failing the parse.
			if(uni1 != null && uni1.length() > 0){
				fJogo.mUni1Id = uni1.getString(FIELD_UNI_ID);
			}
			
			if(uni2 != null && uni2.length() > 0){
				fJogo.mUni2Id = uni2.getString(FIELD_UNI_ID);
			}
			
		}catch(JSONException e){
			fJogo = null;
			Log.e(TAG, e.toString());
		}catch(Exception e){
			fJogo = null;
			Log.e(TAG, e.toString());
		}
		
		return fJogo;
	}
}
