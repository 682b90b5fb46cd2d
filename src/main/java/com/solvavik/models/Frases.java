/*
 * Turns a JSON object of keyed entries into a list of Frases, each read from an inner object's ID
 * and frase fields; null or empty input gives an empty list.
 */
package com.solvavik.models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Frases {
	
	private static final String FIELD_ID 	= "ID";
	private static final String FIELD_FRASE = "frase";
	
	int mId;
	String mFrase;
	
	public static List<Frases> fromJson(JSONObject json)throws JSONException{
        List<Frases> listaFrases = new ArrayList<Frases>();
		
		if(json != null && json.length() > 0){
			
	        Iterator<String> keys = json.keys();
	        
	        // Visits each key once and skips a blank key. A value that is not an object throws out
	        // of the method, since that lookup sits outside the try.
	        for(int i = 0; i < json.length(); i++ ){
	            String key = keys.next();
	            if(!TextUtils.isEmpty(key)){
	            	JSONObject element = json.getJSONObject(key);
	    			Frases frasesElement = new Frases();
	    			// An entry missing either field, or with an ID that can't be read as an int,
	    			// is dropped instead of failing the whole list.
	    			try{
	    				frasesElement.mId    = element.getInt(FIELD_ID);
	    				frasesElement.mFrase = element.getString(FIELD_FRASE);
	    			}catch(JSONException e){
	    				frasesElement = null;
	    			}
	            	if(frasesElement != null){
	            		listaFrases.add(frasesElement);
	            	}
	            }
	        }
		}
        
		
		return listaFrases;
	}
}
