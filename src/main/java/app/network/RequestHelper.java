package app.network;

import android.os.Looper;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import com.solvavik.general.KnApplication;

import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestHelper {

	private static final String TAG = RequestHelper.class.getSimpleName();
	private JSONArray lastArray;
	private JSONObject lastObject;
	private String lastString;
	private int timeout;
	private boolean hasError = false;

	public RequestHelper() {
		this.timeout = 7000;
	}

	public RequestHelper(int timeoutInMilis) {
		this.timeout = timeoutInMilis;
	}

	private boolean isOnMainThread() {
		boolean result = false;
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			result = true;
		}
		return result;
	}

	public JSONArray getJsonArray(String url) {
		url = url.replaceAll(" ", "%20");

		if (isOnMainThread()) {
			throw new RuntimeException("Do NOT do request on " +
					"UI thread mothafocka");
		}

		final Semaphore request_semaphore = new Semaphore(1);
		hasError = false;

		JsonArrayRequest jsArrayRequest = new JsonArrayRequest(url,
																new Response.Listener<JSONArray>() {
																	@Override
																	public void onResponse(JSONArray response) {
																		lastArray = response;

																		Log.d(TAG, response.toString());

																		request_semaphore.release();
																	}
																}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d(TAG, "Error: "
						+ error.getMessage());
				lastArray = null;
				hasError = true;
				request_semaphore.release();
			}
		});

		jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, 2, 2f));

		try {
			request_semaphore.acquire();
			KnApplication.getInstance().addToRequestQueue(jsArrayRequest);
			request_semaphore.acquire();
		} catch (Exception ex) {
			Log.e(TAG, "Error : " + ex.toString());
			return null;
		}

		return lastArray;
	}

	public JSONArray getJsonArrayWithCache(String url, boolean shouldCache) {
		url = url.replaceAll(" ", "%20");

		if (isOnMainThread()) {
			throw new RuntimeException("Do NOT do request on " +
					"UI thread mothafocka");
		}

		final Semaphore request_semaphore = new Semaphore(1);
		hasError = false;

		JsonArrayRequest jsArrayRequest = new JsonArrayRequest(url,
																new Response.Listener<JSONArray>() {
																	@Override
																	public void onResponse(JSONArray response) {
																		lastArray = response;

																		Log.d(TAG, response.toString());

																		request_semaphore.release();
																	}
																}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d(TAG, "Error: "
						+ error.getMessage());
				lastArray = null;
				hasError = true;
				request_semaphore.release();
			}
		});

		jsArrayRequest.setShouldCache(shouldCache);

		jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, 2, 2f));

		try {
			request_semaphore.acquire();
			KnApplication.getInstance().addToRequestQueue(jsArrayRequest);
			request_semaphore.acquire();
		} catch (Exception ex) {
			Log.e(TAG, "Error : " + ex.toString());
			return null;
		}

		return lastArray;
	}

	public JSONObject getJsonObject(String url) {
		url = url.replaceAll(" ", "%20");

		if (isOnMainThread()) {
			throw new RuntimeException("Do NOT do request on " +
					"UI thread mothafocka");
		}

		final Semaphore request_semaphore = new Semaphore(1);
		hasError = false;

		JsonObjectRequest jsObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
																			null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				lastObject = response;

				Log.d(TAG, response.toString());

				request_semaphore.release();

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "Error: " + error.getMessage());
				lastObject = null;
				hasError = true;
				request_semaphore.release();
			}
		});

		jsObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeout,
																			2, 2f));

		try {
			request_semaphore.acquire();
			KnApplication.getInstance().addToRequestQueue(jsObjectRequest);
			request_semaphore.acquire();
		} catch (Exception ex) {
			Log.e(TAG, "Error : " + ex.toString());
			return null;
		}

		return lastObject;
	}

	public JSONObject getJsonObjectWithCache(String url, boolean shouldCache) {
		url = url.replaceAll(" ", "%20");

		if (isOnMainThread()) {
			throw new RuntimeException("Do NOT do request on " +
					"UI thread mothafocka");
		}

		final Semaphore request_semaphore = new Semaphore(1);
		hasError = false;

		JsonObjectRequest jsObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
																			null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				lastObject = response;

				Log.d(TAG, response.toString());

				request_semaphore.release();

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "Error: " + error.getMessage());
				lastObject = null;
				hasError = true;
				request_semaphore.release();
			}
		});

		jsObjectRequest.setShouldCache(shouldCache);

		jsObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeout,
																			2, 2f));

		try {
			request_semaphore.acquire();
			KnApplication.getInstance().addToRequestQueue(jsObjectRequest);
			request_semaphore.acquire();
		} catch (Exception ex) {
			Log.e(TAG, "Error : " + ex.toString());
			return null;
		}

		return lastObject;
	}

	public JSONObject postJsonObject(String url) {
		url = url.replaceAll(" ", "%20");

		if (isOnMainThread()) {
			throw new RuntimeException("Do NOT do request on " +
					"UI thread mothafocka");
		}

		final Semaphore request_semaphore = new Semaphore(1);
		hasError = false;

		JsonObjectRequest jsObjectRequest = new JsonObjectRequest(Request.Method.POST, url,
																			null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				lastObject = response;

				Log.d(TAG, response.toString());

				request_semaphore.release();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "Error: " + error.getMessage());
				lastObject = null;
				hasError = true;
				request_semaphore.release();
			}
		});

		jsObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		try {
			request_semaphore.acquire();
			KnApplication.getInstance().addToRequestQueue(jsObjectRequest);
			request_semaphore.acquire();
		} catch (Exception ex) {
			Log.e(TAG, "Error : " + ex.toString());
			return null;
		}

		return lastObject;
	}

	public String getString(String url) {
		url = url.replaceAll(" ", "%20");

		if (isOnMainThread()) {
			throw new RuntimeException("Do NOT do request on " +
					"UI thread mothafocka");
		}

		final Semaphore request_semaphore = new Semaphore(1);
		hasError = false;

		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
																									  new Response.Listener<String>() {
																										  @Override
																										  public void onResponse(String
																												  		  response) {
																											  lastString = response;
																											  Log.d(TAG, response.toString());
																											  request_semaphore.release();
																										  }
																									  }, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				Log.d(TAG, "Error: " + error.getMessage());
				lastString = null;
				hasError = true;
				request_semaphore.release();
			}
		});

		stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, 2, 2f));

		try {
			request_semaphore.acquire();
			KnApplication.getInstance().addToRequestQueue(stringRequest);
			request_semaphore.acquire();
		} catch (Exception ex) {
			Log.e(TAG, "Error : " + ex.toString());
			return null;
		}

		return lastString;
	}

	public String postString(String url) {
		url = url.replaceAll(" ", "%20");

		if (isOnMainThread()) {
			throw new RuntimeException("Do NOT do request on " +
					"UI thread mothafocka");
		}

		final Semaphore request_semaphore = new Semaphore(1);
		hasError = false;

		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
																								  new Response.Listener<String>() {
																									  @Override
																									  public void onResponse(String
																											  		  response) {
																										  lastString = response;
																										  Log.d(TAG, response.toString());
																										  request_semaphore.release();
																									  }
																								  }, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "Error: " + error.getMessage());
				lastString = null;
				hasError = true;
				request_semaphore.release();
			}
		});

		stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		try {
			request_semaphore.acquire();
			KnApplication.getInstance().addToRequestQueue(stringRequest);
			request_semaphore.acquire();
		} catch (Exception ex) {
			Log.e(TAG, "Error : " + ex.toString());
			return null;
		}

		return lastString;
	}

	public boolean hasErrorFlag() {
		return hasError;
	}
}
