/*
 * Parses a match score from JSON strings of the form "{id:points,id:points}" into two team ids and
 * their points, then reads the penalty string the same way. Team order comes from the score
 * string, and penalties are matched to teams by id. A missing score gives null, while a missing
 * penalty keeps the score and only clears hasPenalty.
 */
package com.solvavik.models;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Placar {
    private static final String FIELD_PENALTIES = "penalty";
    private static final String FIELD_PONTOS = "pontos";
    private static final String TAG = Placar.class.getSimpleName();
    public String mPontos;
    public String mUni1Id;
    public String mUni2Id;
    public String mUni1Pontos;
    public String mUni2Pontos;

    /**
     * Starts true and becomes false only when reading "penalty" throws, so it can stay true even
     * when the penalty string does not parse into two pairs.
     */
    public boolean hasPenalty = true;
    public String mPenalties;
    public String mUni1Penalty;
    public String mUni2Penalty;

    public static Placar fromJson(JSONObject jsonData) {
        Placar placar = null;
        if (jsonData != null) {
            try {
                placar = new Placar();
                // Only the braces are stripped. Example: "{12:3,15:1}" becomes "12:3,15:1", which
                // gives team 1 id "12" with "3" points and team 2 id "15" with "1" point.
                placar.mPontos = jsonData.getString(FIELD_PONTOS).replace("{", "").replace("}", "");

                String[] pontos = placar.mPontos.split(",");
                // Only a string with exactly two comma entries fills the teams; otherwise the ids
                // and points stay null but the object is still returned.
                if (pontos != null && pontos.length == 2) {
                    for (int i = 0; i < pontos.length; i++) {
                        String entry = pontos[i];
                        String[] uniPoints = entry.split(":");
                        if (uniPoints != null && uniPoints.length == 2) {
                            if (i == 0) {
                                placar.mUni1Id = uniPoints[0];
                                placar.mUni1Pontos = uniPoints[1];
                            } else if (i == 1) {
                                placar.mUni2Id = uniPoints[0];
                                placar.mUni2Pontos = uniPoints[1];
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A missing or unreadable "pontos" discards the whole score, and the check below
                // then skips penalty parsing.
                placar = null;
                Log.e(TAG, e.toString());
            }
            if (placar != null) {
                try {
                placar.mPenalties = jsonData.getString(FIELD_PENALTIES).replace("{", "").replace("}", "");

                String[] pontos = placar.mPenalties.split(",");
                if (pontos != null && pontos.length == 2) {
                    for (int i = 0; i < pontos.length; i++) {
                        String entry = pontos[i];
                        String[] uniPoints = entry.split(":");
                        if (uniPoints != null && uniPoints.length == 2) {
                            // An entry whose id equals team 1's id goes to team 1, and any other
                            // entry goes to team 2. Example: "12:4,15:5" after "{12:3,15:1}" gives
                            // mUni1Penalty "4" and mUni2Penalty "5".
                            if (uniPoints[0].equals(placar.mUni1Id)) placar.mUni1Penalty = uniPoints[1];
                            else placar.mUni2Penalty = uniPoints[1];
                        }
                    }
                }
                } catch (JSONException e) {
                    placar.hasPenalty = false;
                    Log.e(TAG, e.toString());
                }
            }
        }
        return placar;
    }
}
