/*
 * Holds a game of one modality together with its disputas. fromJson fills the ids and name and
 * parses each dispute into a JogoEspecificoInfo. The date and venue getters read only the first
 * dispute, while the status looks at all of them.
 */
package com.solvavik.models;

import android.text.TextUtils;
import android.util.Log;

import app.helpers.GinasioHelper;
import app.util.AppUtils;

import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JogoEspecifico {

	private static final String TAG = JogoEspecifico.class.getSimpleName();
	private static final String FIELD_MOD_ID = "modalidadeID";
	private static final String FIELD_EVT_MOD_ID = "evtModID";
	private static final String FIELD_DIVISAO_ID = "divisaoID";
	private static final String FIELD_SEXO_ID = "sexoID";
	public String mEvtModId;
	public String mModalidadeId;
	public String mDivisaoId;
	public String mSexoId;
	public String mModalidade;
	public ArrayList<JogoEspecificoInfo> mInfos;
	private static final String FIELD_MODALIDADE = "modalidade";
	private static final String FIELD_DISPUTAS = "disputas";
	
	
	/**
	 * mInfos starts empty, so fromJson can add to it and the getters see an empty list, not null.
	 */
	public JogoEspecifico(){
		mInfos = new ArrayList<JogoEspecificoInfo>();
	}
	
	/**
	 * Converts a json object into a JogoEspecifico
	 * @param jsonObject
	 * @return
	 */
	public static JogoEspecifico fromJson(JSONObject jsonObject){
		
		// The five fields and the disputas array are required. A missing one is logged and yields
		// null, and any dispute that fails to parse is skipped.
		try {
			JogoEspecifico model = new JogoEspecifico();
			model.mEvtModId = jsonObject.getString(FIELD_EVT_MOD_ID);
			model.mModalidadeId = jsonObject.getString(FIELD_MOD_ID);
			model.mDivisaoId = jsonObject.getString(FIELD_DIVISAO_ID);
			model.mSexoId = jsonObject.getString(FIELD_SEXO_ID);
			model.mModalidade = jsonObject.getString(FIELD_MODALIDADE);
			
			JSONArray disputas = jsonObject.getJSONArray(FIELD_DISPUTAS);
			if(disputas != null){
				for(int i = 0; i< disputas.length(); i++){
					JogoEspecificoInfo info = JogoEspecificoInfo.fromJson(disputas.getJSONObject(i));
					if(info != null){
						model.mInfos.add(info);
					}
				}				
			}			
			return model;
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			return null;
		}
	}
	
	/**
	 * Returns null when there are no disputes. It returns the placeholder text when the first
	 * dispute has an empty date.
	 */
	public String getData(){
		String data = null;
		if(mInfos != null && mInfos.size() > 0){
			data = mInfos.get(0).mData;
			if(TextUtils.isEmpty(data)){
				data = AppUtils.getNotDefinedText();
			}			
		}
		return data;
	}
	
	/**
	 * Looks up the venue name of the first dispute by id. An empty result becomes the "not
	 * defined" string, and the method returns null with no disputes.
	 */
	public String getGinasioNome(){
		String result = null;
		if(mInfos != null && mInfos.size() > 0){
			String ginasioNome = null;
			String ginasioId = mInfos.get(0).mGinasioId;
			ginasioNome = GinasioHelper.getInstance().getGinasioNome(ginasioId);
			if(TextUtils.isEmpty(ginasioNome)){
				ginasioNome = KnApplication.getStringById(R.string.nao_definido);
			}
			result = ginasioNome;
		}
		return result;
	}
	
	/**
	 * Returns the status shared by all disputes, or ANDAMENTO if there are none
	 * or at least one of them has a different status.
	 * @return
	 */
	public StatusJogo getStatus(){
		StatusJogo status = StatusJogo.ANDAMENTO;
		if(mInfos != null && mInfos.size() > 0){
			// The flag is true only while every dispute has the same status as the first. For
			// example, ["X","X"] maps "X" through fromStringStart, while ["X","Y"] stays
			// ANDAMENTO.
			boolean allConcluido = true;
			String firstStatus = mInfos.get(0).mStatus;
			for(JogoEspecificoInfo jogo : mInfos){
				if(!firstStatus.equals(jogo.mStatus)){
					allConcluido = false;
				}
			}
			if(allConcluido){
				status = StatusJogo.fromStringStart(firstStatus);
			}
		}
		return status;
	}
}
