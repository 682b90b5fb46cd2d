/*
 * Callback contract for delivering a JSON array response to a listener.
 */
package com.solvavik.activity.estatisticas;

import org.json.JSONArray;

public interface JsonArrayListener {

  void onJsonArray(JSONArray response);

}
