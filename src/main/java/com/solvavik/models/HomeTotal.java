/*
 * Holds one label and value pair shown on a home totals card, read from the label and valor keys.
 */
package com.solvavik.models;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeTotal {

    private static final String TAG = HomeTotal.class.getSimpleName();
    private static final String LABEL_TAG = "label";
    private static final String VALUE_TAG = "valor";

    private String mLabel;
    private String mValor;

    /**
     * Logs and returns null when either key is missing or null in the JSON, and Home skips such
     * entries.
     */
    public static HomeTotal fromJSON(JSONObject json) {
        try {
            HomeTotal obj = new HomeTotal();

            obj.mLabel = json.getString(LABEL_TAG);
            obj.mValor = json.getString(VALUE_TAG);
            return obj;
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing Home Total : " + e.toString());
        }
        return null;
    }

    public String getmLabel() {
        return mLabel;
    }

    public String getmValor() {
        return mValor;
    }

    public void setmLabel(String mLabel) {
        this.mLabel = mLabel;
    }

    public void setmValor(String mValor) {
        this.mValor = mValor;
    }
}
