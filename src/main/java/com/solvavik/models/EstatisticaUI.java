/*
 * Flattens statistics nested by division and then by sex into one list of Estatistica.EstMod. For
 * each division entry with a "sexo" object, each sex entry that is an object gets a fresh
 * Estatistica holding the division's and that sex's display names. That entry's "evtMods" go
 * through getModalidades, and the results are appended. The list can then be read whole, filtered
 * by modID, or reduced to the first entry per modID.
 */
package com.solvavik.models;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EstatisticaUI {

    private static final String TAG = "EstatisticaUI";

    private List<Estatistica.EstMod> mEstatisticas = new ArrayList<Estatistica.EstMod>();

    /**
     * Returns null for null input or when any JSONException escapes the walk; errors inside
     * getModalidades are caught there and do not cause null.
     */
    public static EstatisticaUI fromJson(JSONObject json){

        EstatisticaUI object = null;
        EstatisticaUI result;
        String sexoID = null;
        String evtdivID = null;
        JSONObject jsonObj = null;
        JSONObject jsonObjEvtDiv = null;
        JSONObject jsonObjSexo = null;
        JSONObject jsonObjInfo = null;
        Iterator<String> evtDivKeys = null;
        Iterator<String> sexoKeys = null;
        Estatistica estatistica;

        if(json != null){
            try {
                result = new EstatisticaUI();

                evtDivKeys = json.keys();

                while (evtDivKeys.hasNext()) {
                    evtdivID = evtDivKeys.next();

                    // Division entries that are not objects, or that lack "sexo", contribute
                    // nothing.
                    if (json.get(evtdivID) instanceof JSONObject) {
                        jsonObj = json.getJSONObject(evtdivID);

                        if(jsonObj != null && jsonObj.has("sexo")){
                            jsonObjEvtDiv = jsonObj.getJSONObject("sexo");

                            if(jsonObjEvtDiv != null){
                                sexoKeys = jsonObjEvtDiv.keys();

                                while (sexoKeys.hasNext()) {
                                    estatistica = new Estatistica();

                                    // The division name is read again for each sex entry so that
                                    // every new Estatistica carries it.
                                    if(jsonObj.has("info")){
                                        jsonObjInfo = jsonObj.getJSONObject("info");

                                        if(jsonObjInfo != null && jsonObjInfo.has("nomeExibicao")){
                                            estatistica.setDivisaoName(jsonObjInfo.getString("nomeExibicao"));
                                        }
                                    }

                                    sexoID = sexoKeys.next();
                                    // A non-object sex entry is skipped; one without evtMods adds
                                    // no modalities.
                                    if (jsonObjEvtDiv.get(sexoID) instanceof JSONObject) {

                                        jsonObjSexo = jsonObjEvtDiv.getJSONObject(sexoID);

                                        if(jsonObjSexo != null && jsonObjSexo.has("info")){
                                            jsonObjInfo = jsonObjSexo.getJSONObject("info");

                                            if(jsonObjInfo != null && jsonObjInfo.has("nomeExibicao")){
                                                estatistica.setmSexoName(jsonObjInfo.getString("nomeExibicao"));
                                            }
                                        }

                                        if(jsonObjSexo != null && jsonObjSexo.has("evtMods")){
                                            // Appended in order, so one modality can appear
                                            // several times, once per division and sex.
                                            result.mEstatisticas.addAll(estatistica.getModalidades(jsonObjSexo.getJSONObject("evtMods")));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // only hand out the result once parsing finished without errors
                object = result;
            }
            catch (JSONException e){
                Log.d(TAG, "Exception " + e.toString());
            }
        }

        return object;
    }

    public List<Estatistica.EstMod> getEstatisticas(){
        return mEstatisticas;
    }

    /**
     * Keeps, in list order, every entry whose modID equals the argument.
     */
    public List<Estatistica.EstMod> getEstatisticasMod(String modID){

        List<Estatistica.EstMod> list = new ArrayList<Estatistica.EstMod>();

        if(mEstatisticas != null) {
            for (Estatistica.EstMod e : mEstatisticas) {
                if (e.getModID().equals(modID)) {
                    list.add(e);
                }
            }
        }

        return list;
    }

    /**
     * Keeps the first entry seen for each modID and drops later ones by comparing each entry
     * against all those kept so far, e.g. modIDs A, B, A give the first A and B.
     */
    public List<Estatistica.EstMod> getEstatisticasUnicas(){

        boolean avaliable = false;

        List<Estatistica.EstMod> list = new ArrayList<Estatistica.EstMod>();

        if(mEstatisticas != null) {
            for (Estatistica.EstMod e : mEstatisticas) {

                avaliable = false;

                for(Estatistica.EstMod i : list){
                    if(i.getModID().equals(e.getModID())){
                        avaliable = true;
                        break;
                    }
                }

                if(!avaliable){
                    list.add(e);
                }
            }
        }

        return list;
    }
}
