/*
 * Application object that starts shared services once per process. onCreate publishes itself as
 * the static instance and initialises ActiveAndroid, the Facebook login callback, the interstitial
 * manager and the event helper. It also preloads helper caches when universities are already
 * stored for the current event, and it installs the default font through ViewPump. Other code
 * reaches it statically for string lookup, version info, the lazily built Volley queue and the
 * appStarted flag that StartupManager reads and writes.
 */
package com.solvavik.general;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import app.ads.view.interstitial.InterstitialManager;
import app.helpers.AlojamentoHelper;
import app.helpers.DivisaoHelper;
import app.helpers.EventoHelper;
import app.helpers.FacebookLoginHelper;
import app.helpers.FestaHelper;
import app.helpers.GinasioHelper;
import app.helpers.MarcacaoHelper;
import app.helpers.ModalidadeHelper;
import app.helpers.ParceiroHelper;
import app.helpers.SexoHelper;
import app.helpers.UniversidadeHelper;
import app.network.BitmapLruCache;
import app.settings.AppSettings;
import app.util.AppInfo;
import app.util.DataUtils;

import com.activeandroid.ActiveAndroid;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.solvavik.lhesp2020.R;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

public class KnApplication extends Application {
	private final static String TAG = KnApplication.class.getSimpleName();

	/**
	 * Set in onCreate. Static helpers that dereference it, such as getStringById, throw
	 * NullPointerException if called earlier.
	 */
	private static KnApplication instance;

	private RequestQueue requestQueue;

	/**
	 * Static bitmap cache that onLowMemory empties.
	 */
	private static BitmapLruCache memoryCache = new BitmapLruCache();

	private InterstitialManager interstitialManager;

	public static String getStringById(final int id) {
		return instance.getString(id);
	}

	/**
	 * Returns 0 when the package info lookup fails.
	 */
	public static int getVersionCode(final Context context) {
		PackageManager manager = context.getPackageManager();

		try {
			return manager.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// Nothing to do
		}

		return 0;
	}

	/**
	 * Falls back to the version code as text, for example "0" when both lookups fail.
	 */
	public static String getVersionName(final Context context) {
		PackageManager manager = context.getPackageManager();

		try {
			return manager.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "" + getVersionCode(context);
		}
	}

	public static synchronized KnApplication getInstance() {
		return instance;
	}

	/**
	 * Reset to false in onCreate and by each new StartupManager; the startup watcher treats false
	 * as a first load.
	 */
	private static boolean appStarted;

	public static boolean isAppStarted() {
		return appStarted;
	}

	public static void setAppStarted(final boolean value) {
		appStarted = value;
	}

	/**
	 * Every request gets the same tag, the class's simple name, so they can be handled as one
	 * group through the queue.
	 */
	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	@Override
	protected void attachBaseContext(final Context base) {
		super.attachBaseContext(base);
		// MultiDex.install in attachBaseContext sets up the secondary dex files before onCreate
		// runs any code that needs them.
		MultiDex.install(this);
	}

	/**
	 * Clears the queue's cache, building the queue first if it does not exist yet.
	 */
	public void clearRequestCache() {
		getRequestQueue().getCache().clear();
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			final String serverUrl = AppSettings.getServerUrl(this);
			requestQueue = TextUtils.isEmpty(serverUrl) ? Volley.newRequestQueue(getApplicationContext())
					: Volley.newRequestQueue(getApplicationContext(), new HurlStack(
							url -> serverUrl + url.replaceFirst("^[a-zA-Z]+://[^/]+", "")));
		}

		return requestQueue;
	}

	/**
	 * Does nothing until onCreate has created the manager.
	 */
	public void showInterstitial(final Activity handle, final String unitId) {
		if (interstitialManager != null) {
			interstitialManager.show(handle, unitId, null);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;

		ActiveAndroid.initialize(this);
		FacebookLoginHelper.getInstance().registerLoginCallback();
		interstitialManager = InterstitialManager
				.getInstance(this);
		EventoHelper.getInstance().init();

		String eventoTorneioID = AppInfo.getEventId();

		// Helpers preload only when the local database already holds universities for the event;
		// StartupManager forces a refresh of the data otherwise.
		if (DataUtils.hasUniversities(eventoTorneioID)) {
			UniversidadeHelper.getInstance().loadUniversidades(eventoTorneioID);
			GinasioHelper.getInstance().loadGinasios(eventoTorneioID);
			AlojamentoHelper.getInstance().loadAlojamentos(eventoTorneioID);
			FestaHelper.getInstance().loadFestas(eventoTorneioID);
			ParceiroHelper.getInstance().loadParceiros(eventoTorneioID);
			ModalidadeHelper.getInstance().loadModalidades(eventoTorneioID);
			SexoHelper.getInstance().loadSexos(eventoTorneioID);
			DivisaoHelper.getInstance().loadDivisoes(eventoTorneioID);
			MarcacaoHelper.getInstance().loadTipos();
		}

		// Views inflated through a ViewPump-wrapped context get proxima_regular.otf unless their
		// fontPath attribute names another font.
		ViewPump.Builder config = ViewPump.builder();
		config.addInterceptor(new CalligraphyInterceptor(
				new CalligraphyConfig.Builder().setDefaultFontPath("proxima_regular.otf")
						.setFontAttrId(R.attr.fontPath).build()));

		ViewPump.init(config.build());

		appStarted = false;
	}

	@Override
	public void onLowMemory() {
		Log.d(TAG, "onLowMemory");

		// Eviction frees the static bitmap cache; images load again on demand.
		if (memoryCache != null) {
			memoryCache.evictAll();
		}

		super.onLowMemory();
	}
}
