/*
 * Parses a finished match into winner and loser ids, points, penalties and per-set text. The score
 * and penalty strings are split into "id:value" pairs and assigned by comparing each id with the
 * winner's id. Sets are sorted by their key and joined into two display strings, one from the
 * winner's side and one from the loser's side. A set failure resets only the set fields, while a
 * missing status or team id discards the whole result.
 */
package com.solvavik.models;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Resultado implements Serializable
{

    private static final long serialVersionUID = -6908410755554868637L;
    private static final String FIELD_PONTOS = "pontos";
    private static final String FIELD_PERDEDOR_ID = "perdedorID";
    private static final String FIELD_VENCEDOR_ID = "vencedorID";
    private static final String FIELD_STATUS = "status";
    private static final String FIELD_TIPO = "tipo";
    private static final String FIELD_ACIRRADA = "_acirrada";
    private static final String TAG = Resultado.class.getSimpleName();
    private static final String FIELD_PENALTY = "penalty";
    private static final String FIELD_SET = "pontosSet";

    public String mPlacar;
    public String mStatus;
    public String mUniVencedorId;
    public String mUniPerdedorId;
    public String mTipo;
    public boolean mAcirrada;
	
	public boolean hasPenalty = false;
	public String mUniVencedorPenalty;
	public String mUniPerdedorPenalty;
	
	public String mUniVencedorPontos;
    public String mUniPerdedorPontos;
	
    public boolean hasSet = false;
    /**
     * Both texts start empty so that the loop below can append to them; they stay empty when there
     * are no sets.
     */
    public String mSetsText = "";
    public String mSetsTextInvert = "";

	/**
	 * existing must not be null. "status", "vencedorID" and "perdedorID" are required, and a
	 * JSONException from them or from score or penalty parsing returns null.
	 */
	public static Resultado fromJson(JSONObject existing)
    {
        Resultado placar = null;
        try
        {
            placar = new Resultado();
            placar.mStatus = existing.getString(Resultado.FIELD_STATUS);
            placar.mUniVencedorId = existing.getString(Resultado.FIELD_VENCEDOR_ID);
            placar.mUniPerdedorId = existing.getString(Resultado.FIELD_PERDEDOR_ID);
            if (existing.has(Resultado.FIELD_TIPO))
                placar.mTipo = existing.getString(Resultado.FIELD_TIPO);
            if (existing.has(Resultado.FIELD_ACIRRADA))
                placar.mAcirrada = Boolean.parseBoolean(existing.getString(Resultado.FIELD_ACIRRADA));
            if (existing.has(Resultado.FIELD_PONTOS))
            {
                placar.mPlacar = existing.getString(Resultado.FIELD_PONTOS).replace("{", "").replace("}", "");

                // Braces and double quotes are removed before splitting. Example:
                // "{\"7\":\"21\",\"9\":\"18\"}" with winner 7 gives winner points "21" and loser
                // points "18". Any id that does not equal the winner's goes to the loser.
                String[] pontos = placar.mPlacar.replace("\"", "").split(",");
                if (pontos != null && pontos.length == 2)
                {
                    for (int i = 0; i < pontos.length; i++)
                    {
                        String entry = pontos[i];
                        String[] uniPoints = entry.split(":");
                        if (uniPoints != null && uniPoints.length == 2)
                        {
                            if (uniPoints[0].equals(placar.mUniVencedorId))
                                placar.mUniVencedorPontos = uniPoints[1];
                            else
                                placar.mUniPerdedorPontos = uniPoints[1];
                        }
                    }
                }
            }
			
			if (existing.has(Resultado.FIELD_PENALTY))
			{
				// Set as soon as the key exists, even when the string does not split into two
				// pairs and both penalty values stay null.
				placar.hasPenalty = true;
                String penalty = existing.getString(Resultado.FIELD_PENALTY).replace("{", "").replace("}", "");

                String[] pontos = penalty.replace("\"", "").split(",");
                if (pontos != null && pontos.length == 2)
                {
                    for (int i = 0; i < pontos.length; i++)
                    {
                        String entry = pontos[i];
                        String[] uniPoints = entry.split(":");
                        if (uniPoints != null && uniPoints.length == 2)
                        {
                            if (uniPoints[0].equals(placar.mUniVencedorId))
                                placar.mUniVencedorPenalty = uniPoints[1];
                            else
                                placar.mUniPerdedorPenalty = uniPoints[1];
                        }
                    }
                }
			}
			
			if (existing.has(Resultado.FIELD_SET))
            {
                // A nested try block, so that a broken set block clears only the set fields and
                // keeps the rest of the result.
                try
                {
                    JSONObject pontosSet = existing.getJSONObject(FIELD_SET);
                    List<JSONObject> list = new ArrayList<>();

                    Iterator<String> ids = pontosSet.keys();

                    while(ids.hasNext()) {
                        placar.hasSet = true;
                        String id = ids.next();

                        JSONObject obj = (JSONObject) pontosSet.get(id);
                        // Writes each key into its set object as "ID" so the sort can still use
                        // it. This changes the parsed JSON objects.
                        obj.put("ID", id);
                        list.add(obj);
                    }

                    // Keys are compared as text, ignoring letter case, so "10" sorts before "2".
                    // If a comparison throws, it returns 1.
                    Collections.sort(list, new Comparator<JSONObject>() {
                        @Override
                        public int compare(JSONObject lhs, JSONObject rhs) {
                            try {
                                return lhs.getString("ID").compareToIgnoreCase(rhs.getString("ID"));
                            } catch (Exception e) {
                                return 1;
                            }
                        }
                    });

                    for (int i = 0; i < list.size(); i++) {
                        // Each set reads the points at the winner's and loser's id keys. Example:
                        // sets 1 {7:25, 9:20} and 2 {7:23, 9:25} give "25x20 | 23x25" and the
                        // inverted text "20x25 | 25x23".
                        placar.mSetsText += list.get(i).getString(placar.mUniVencedorId) + "x" + list
                                .get(i).getString(placar.mUniPerdedorId);
                        placar.mSetsTextInvert += list.get(i).getString(placar.mUniPerdedorId) + "x" + list
                                .get(i).getString(placar.mUniVencedorId);

                        if (i < list.size() - 1) {
                            placar.mSetsText += " | ";
                            placar.mSetsTextInvert += " | ";
                        }
                    }
                } catch (JSONException e1)
                {
                    // If a set lacks either team's key, all set output is reset, so no partial
                    // text is left behind.
                    placar.hasSet = false;
                    placar.mSetsText = "";
                    placar.mSetsTextInvert = "";
                }
            }
        } catch (JSONException e)
        {
            placar = null;
            Log.d(Resultado.TAG, e.toString());
        }
        return placar;
    }
}
