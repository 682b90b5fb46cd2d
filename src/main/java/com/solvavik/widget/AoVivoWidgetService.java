/*
 * Fetches the match shown by one widget, on the IntentService worker thread, handling one intent
 * at a time. For the widget id in the intent it reads the stored university and requests the live
 * games. If that list is non-empty it picks the first game involving the university's event id.
 * Otherwise it requests the university's results and picks the first game whose date is not in the
 * past. A found game is cached under the widget id. DATA_FETCHED is broadcast whenever the id is
 * present, even if nothing was found, so the provider can always clear its loading view.
 */
package com.solvavik.widget;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.helpers.DisplayJogoCache;
import app.helpers.UniversidadeHelper;
import app.network.RequestHelper;
import app.util.AppInfo;
import app.util.DateUtils;

import com.solvavik.models.DisplayJogo;
import com.solvavik.models.Universidade;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AoVivoWidgetService extends IntentService {

	private static final String TAG = AoVivoWidgetService.class.getSimpleName();

	public AoVivoWidgetService() {
		super(TAG);
	}

	private DisplayJogo buildLiveJogo(JSONArray jsonJogos, String uniId) {
		Log.d(TAG, "buildJogoAoVivo ");
		List<DisplayJogo> jogos = new ArrayList<>();
		if (jsonJogos != null) {
			for (int i = 0; i < jsonJogos.length(); i++) {
				DisplayJogo jogo = null;
				try {
					// A malformed entry is logged and skipped. Its jogo stays null and is not
					// added to the list.
					jogo = DisplayJogo.fromJson(jsonJogos.getJSONObject(i));
				} catch (JSONException e) {
					Log.d(TAG, e.toString());
				}
				if (jogo != null) {
					jogos.add(jogo);
				}
			}
		}

		// Live games are matched on the event-scoped university id, mEventoUniversidadeId, not on
		// mId.
		return findJogoByUniversity(jogos, uniId);
	}

	private DisplayJogo buildCalendarJogo(JSONArray jsonCalendario) {
		Log.d(TAG, "buildJogoCalendario");
		List<DisplayJogo> jogos = new ArrayList<>();
		if (jsonCalendario != null) {
			for (int i = 0; i < jsonCalendario.length(); i++) {
				DisplayJogo jogo = null;
				try {
					jogo = DisplayJogo.fromJson(jsonCalendario.getJSONObject(i));
				} catch (JSONException e) {
					Log.d(TAG, e.toString());
				}
				if (jogo != null) {
					jogos.add(jogo);
				}
			}
		}

		// Only interested in the next match
		for (DisplayJogo jogo : jogos) {
			Date now = null;
			try {
				// The first entry in response order whose date parses and is not earlier than now
				// is returned. Entries with dates that cannot be parsed are skipped.
				now = DateUtils.dateTimeFormat.parse(jogo.mData);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}

			if (now != null && (now.getTime() >= System.currentTimeMillis())) {
				return jogo;
			}
		}

		return null;
	}

	private DisplayJogo findJogoByUniversity(List<DisplayJogo> jogos, String uniId) {
		Log.d(TAG, "findJogoByUniversity");
		if (jogos != null) {
			for (DisplayJogo jogo : jogos) {
				// Side 1 is checked before side 2. A side that is null is passed over, and the
				// first game with either side matching is returned.
				if (jogo.mJogoAdv1 != null && jogo.mJogoAdv1.mEvtUniId.equals(uniId)) {
					return jogo;
				} else if (jogo.mJogoAdv2 != null && jogo.mJogoAdv2.mEvtUniId.equals(uniId)) {
					return jogo;
				}
			}
		}

		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null && intent.getExtras() != null) {
			int widgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

			Log.d(TAG, "onHandleIntent : " + widgetId);

			// When the extra is missing the default -1 applies, and nothing is fetched or
			// broadcast.
			if (widgetId != -1) {
				DisplayJogo jogo = null;

				String uniId = DisplayJogoCache.getInstance().getWidgetUni(widgetId);
				Log.d(TAG, "onHandleIntent UNI ID : " + uniId);

				if (!TextUtils.isEmpty(uniId)) {
					Universidade uni = UniversidadeHelper.getInstance().findById(uniId);

					if (uni != null) {
						RequestHelper request = new RequestHelper();
						JSONArray jogosAoVivo = request.getJsonArray("https://scores.example/index.php?r=site/tempoReal&jogoID={ID}&json_=true");
						// A null or empty live list falls back to the university's results
						// request.
						if (jogosAoVivo != null && jogosAoVivo.length() != 0) {
							jogo = buildLiveJogo(jogosAoVivo, uni.mEventoUniversidadeId);
						} else {
							// {ID} becomes the university's mId, and the event placeholder becomes
							// AppInfo.getEventId().
							String calendario_url = "https://scores.example/index.php?r=site/resultados&eventoID=selected_evento_id&universidadeID={ID}&json_=true"
									.replace("{ID}", uni.mId)
									.replace("selected_evento_id", AppInfo.getEventId());

							JSONArray jsonCalendario = request.getJsonArray(calendario_url);
							jogo = buildCalendarJogo(jsonCalendario);
						}
					}
				}

				if (jogo != null) {
					DisplayJogoCache.getInstance().put(widgetId, jogo);
				}

				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.solvavik.widget.DATA_FETCHED");
				// Restricting the broadcast to this package keeps it from reaching receivers in
				// other apps.
				broadcastIntent.setPackage(getPackageName());
				broadcastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				sendBroadcast(broadcastIntent);
			}


		}
	}
}
