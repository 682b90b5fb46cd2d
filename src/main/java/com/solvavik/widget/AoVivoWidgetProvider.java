/*
 * Schedules, draws and cleans up the live-score home-screen widget. onUpdate sets a repeating
 * alarm for each widget id that starts AoVivoWidgetService. The service fetches a match, caches it
 * and broadcasts DATA_FETCHED, and onReceive turns that broadcast into a fresh RemoteViews for the
 * one widget it names. The match and the colour choice are read from the DisplayJogoCache
 * singleton, which is the only state the configure activity, the service and this provider share,
 * keyed by widget id. onDeleted cancels the alarms by rebuilding PendingIntents that match the
 * ones scheduleUpdates created.
 */
package com.solvavik.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.AppWidgetTarget;
import app.helpers.DisplayJogoCache;
import app.helpers.DivisaoHelper;
import app.util.AppInfo;

import com.solvavik.activity.jogo.JogoActivity;
import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.DisplayJogo;
import com.solvavik.models.StatusJogo;

import java.util.concurrent.TimeUnit;

public class AoVivoWidgetProvider extends AppWidgetProvider {

	private static final String TAG = AoVivoWidgetProvider.class.getSimpleName();
	/**
	 * Five minutes, which is 300000 ms, between background fetches.
	 */
	private static final long REFRESH_INTERVAL_MS = TimeUnit.MINUTES.toMillis(5);

	private void scheduleUpdates(Context context, int widgetId) {

		Log.d(TAG, "loadDataService : " + widgetId);

		Intent intent = new Intent(context.getApplicationContext(), AoVivoWidgetService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// The widget id is the request code, so each widget gets its own PendingIntent. Intents
		// that differ only in their extras would otherwise be treated as the same one.
		// FLAG_UPDATE_CURRENT refreshes the extra if the intent already exists.
		PendingIntent pi = PendingIntent.getService(context.getApplicationContext(), widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		// A trigger time of 0 on the elapsed-realtime clock is already past, so the first fetch is
		// due immediately. ELAPSED_REALTIME does not wake the device, and the inexact repeat lets
		// the system batch the alarms.
		am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, 0, REFRESH_INTERVAL_MS, pi);
	}

	private void applyColorTheme(RemoteViews remoteViews, int widgetId, Context context) {
		int prefColor = DisplayJogoCache.getInstance().getWidgetColor(widgetId);

		int background = Color.WHITE;
		int color;
		// Any value other than 2, including the default 1, gives a white background with black
		// text.
		if (prefColor != 2) {
			color = Color.BLACK;
		} else {
			background = ContextCompat.getColor(context, R.color.aovivo_widget_background);
			color = Color.WHITE;
		}

		remoteViews.setInt(R.id.aovivo_widget_main_layout, "setBackgroundColor", background);
		// The divider takes the text colour so it contrasts with the background in both themes.
		remoteViews.setInt(R.id.aovivo_widget_divider, "setBackgroundColor", color);

		remoteViews.setTextColor(R.id.aovivo_widget_goal_1, color);
		remoteViews.setTextColor(R.id.aovivo_widget_goal_2, color);

		remoteViews.setTextColor(R.id.aovivo_widget_uni_1_title, color);
		remoteViews.setTextColor(R.id.aovivo_widget_uni_2_title, color);

		remoteViews.setTextColor(R.id.aovivo_widget_mod_text, color);
		remoteViews.setTextColor(R.id.aovivo_widget_status_text, color);

		remoteViews.setTextColor(R.id.aovivo_widget_versus, color);

	}

	private void bindClickIntent(RemoteViews remoteViews, DisplayJogo jogo, Context context, int widgetId) {
		Intent intent = new Intent(context, JogoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("jogo_id", jogo.mJogoId);
		intent.putExtras(bundle);

		// The per-widget request code keeps one widget's tap target separate from another's.
		// FLAG_CANCEL_CURRENT replaces the previous intent so the new jogo_id extra takes effect.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.aovivo_widget_main_layout, pendingIntent);
	}

	private void bindScores(RemoteViews remoteViews, DisplayJogo jogo) {
		// Scores are set only when the result has a non-empty placar. Otherwise the goal views
		// keep their layout defaults, because the RemoteViews is rebuilt from scratch on every
		// update.
		if (jogo != null && jogo.mJogoResultado != null && !TextUtils.isEmpty(jogo.mJogoResultado.mPlacar)) {
			String goal2;
			// The result stores winner and loser points, not points per side, so they are mapped
			// back by comparing the first side's id with the winner id. For example, if side 1 is
			// "7", the winner is "7", and the points are "3" and "1", then goal_1 shows "3" and
			// goal_2 shows "1". If the winner is another id, goal_1 shows the loser's "1".
			if (jogo.mJogoAdv1.mEvtUniId.equals(jogo.mJogoResultado.mUniVencedorId)) {
				remoteViews.setTextViewText(R.id.aovivo_widget_goal_1, jogo.mJogoResultado.mUniVencedorPontos);
				goal2 = jogo.mJogoResultado.mUniPerdedorPontos;
			} else {
				remoteViews.setTextViewText(R.id.aovivo_widget_goal_1, jogo.mJogoResultado.mUniPerdedorPontos);
				goal2 = jogo.mJogoResultado.mUniVencedorPontos;
			}
			remoteViews.setTextViewText(R.id.aovivo_widget_goal_2, goal2);
		}
	}

	private void bindStatusText(RemoteViews remoteViews, DisplayJogo jogo, Context context) {
		// Only ANDAMENTO gets the live label. Every other status shows the calendar label.
		remoteViews.setTextViewText(R.id.aovivo_widget_status_text,
				context.getString(jogo.mStatus == StatusJogo.ANDAMENTO ?
						R.string.widget_text_ao_vivo : R.string.widget_text_calendario));
	}

	private void bindModalityText(RemoteViews remoteViews, DisplayJogo jogo) {
		StringBuilder modText = new StringBuilder();
		if (!TextUtils.isEmpty(jogo.mModalidade)) {
			// Keeps the first character and lowercases the rest, so "FUTSAL" becomes "Futsal". A
			// sex label such as "F" then gives "Futsal F".
			modText.append(jogo.mModalidade.substring(0, 1)).append(jogo.mModalidade.substring(1).toLowerCase());
			if (!TextUtils.isEmpty(jogo.mSexoNomeExibicao)) {
				modText.append(" ").append(jogo.mSexoNomeExibicao);
			}
			if (AppInfo.hasMultipleDivisoes()) {
				modText.append(" - ").append(DivisaoHelper.getInstance().getDivisaoNome(jogo.mDivisaoId));
			}
			// When the modality is empty, the text view is not set at all.
			remoteViews.setTextViewText(R.id.aovivo_widget_mod_text, modText.toString());
		}
	}

	private void bindTeamsAndLogos(RemoteViews remoteViews, DisplayJogo jogo, int widgetId) {
		remoteViews.setTextViewText(R.id.aovivo_widget_uni_1_title, jogo.mJogoAdv1.mNome);
		remoteViews.setTextViewText(R.id.aovivo_widget_uni_2_title, jogo.mJogoAdv2.mNome);

		// Glide loads the logos asynchronously, after onReceive has returned. Each AppWidgetTarget
		// pushes its bitmap into its view and updates the widget by id itself.
		AppWidgetTarget img1 = new AppWidgetTarget(KnApplication.getInstance(), remoteViews, R.id.aovivo_widget_uni_1_img, widgetId);
		AppWidgetTarget img2 = new AppWidgetTarget(KnApplication.getInstance(), remoteViews, R.id.aovivo_widget_uni_2_img, widgetId);

		Glide.with(KnApplication.getInstance()).load(jogo.mJogoAdv1.mLogoUrl).asBitmap().into(img1);
		Glide.with(KnApplication.getInstance()).load(jogo.mJogoAdv2.mLogoUrl).asBitmap().into(img2);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		for (int appWidgetId : appWidgetIds) {
			Intent intent = new Intent(context.getApplicationContext(), AoVivoWidgetService.class);
			// This must use the same component and request code as scheduleUpdates, or cancel will
			// not match the alarm.
			am.cancel(PendingIntent.getService(context.getApplicationContext(), appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

		Log.d(TAG, "onEnabled");

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The superclass dispatches the standard widget actions to onUpdate and onDeleted. Only
		// the custom DATA_FETCHED action is handled below.
		super.onReceive(context, intent);

		if (intent != null && "com.solvavik.widget.DATA_FETCHED".equals(intent.getAction())) {
			int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

			Log.d(TAG, "onReceive: " + intent.getAction() + "id : " + widgetId);

			// A new RemoteViews built from the layout replaces the widget's whole view, so every
			// visibility and text must be set again here.
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.aovivo_widget_layout);

			remoteViews.setViewVisibility(R.id.widget_loading, View.GONE);

			// The service stores only non-null matches, so a fetch that finds nothing leaves any
			// earlier match in the cache, and that match is drawn again.
			DisplayJogo jogo = DisplayJogoCache.getInstance().get(widgetId);
			if (jogo != null) {

				remoteViews.setViewVisibility(R.id.aovivo_widget_data_layout, View.VISIBLE);

				bindTeamsAndLogos(remoteViews, jogo, widgetId);

				bindClickIntent(remoteViews, jogo, context, widgetId);

				// The colour theme is applied only when a match exists. The empty state keeps the
				// layout's own colours.
				applyColorTheme(remoteViews, widgetId, context);

				bindStatusText(remoteViews, jogo, context);

				bindModalityText(remoteViews, jogo);

				bindScores(remoteViews, jogo);

			} else {
				remoteViews.setViewVisibility(R.id.aovivo_widget_empty_text, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.aovivo_widget_data_layout, View.GONE);
			}

			AppWidgetManager mgr = AppWidgetManager.getInstance(context);
			mgr.updateAppWidget(widgetId, remoteViews);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Log.d(TAG, "onUpdate");

		if (appWidgetIds != null) {
			for (int appWidgetId : appWidgetIds) {
				scheduleUpdates(context, appWidgetId);
			}
		}
	}

}
