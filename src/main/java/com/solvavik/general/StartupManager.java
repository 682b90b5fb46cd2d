/*
 * Runs the startup data sync. startLoading refreshes games and, if universities are already
 * stored, reports success at once. It then submits four sync tasks and a watcher to a five-thread
 * pool. The watcher polls the task futures until all are done, records whether this was a first
 * load, saves an Evento row on a first load and notifies the listener, so the listener hears back
 * at most once per manager. A connectivity receiver starts a fresh manager when the network
 * returns.
 */
package com.solvavik.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import app.helpers.JogoHelper;
import app.callbacks.LoadListener;
import app.loader.ModalidadeSyncTask;
import app.loader.TipoSyncTask;
import app.loader.UniversidadeSyncTask;
import app.loader.VenueSyncTask;
import app.settings.AppSettings;
import app.util.AppInfo;
import app.util.AppUtils;
import app.util.DataUtils;

import com.solvavik.models.Evento;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class StartupManager implements LoadListener {
	private final static String TAG = "StartupManager";

	private ModalidadeSyncTask modalidadeTask;

	private UniversidadeSyncTask universidadeTask;

	private VenueSyncTask venueTask;

	private TipoSyncTask tipoTask;

	private LoadListener listener;

	/**
	 * Five threads let the four sync tasks and the watcher run at the same time, so the watcher
	 * never waits for a free thread.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(5);

	private List<Future> futures = new ArrayList<Future>();

	/**
	 * Clears appStarted, so this run's watcher sees a first load unless the flag is set before it
	 * finishes.
	 */
	public StartupManager(final LoadListener listener) {
		KnApplication.setAppStarted(false);

		this.listener = listener;
		venueTask = new VenueSyncTask();
		modalidadeTask = new ModalidadeSyncTask();
		universidadeTask = new UniversidadeSyncTask();
		tipoTask = new TipoSyncTask();
	}

	/**
	 * When connectivity returns, it starts a fresh manager that reports to this one, whose
	 * onLoadFinished does nothing. It then unregisters itself so that it fires only once.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

			if (networkInfo != null && networkInfo.isConnected()) {
				StartupManager manager = new StartupManager(StartupManager.this);
				manager.startLoading();

				KnApplication.getInstance().unregisterReceiver(networkReceiver);
			}
		}
	};

	/**
	 * Marks the data as not downloaded, and registers for connectivity changes only when no
	 * network is available.
	 */
	private void registerNetworkWatcher() {
		Context context = KnApplication.getInstance()
				.getApplicationContext();

		AppSettings.setDataDownloaded(context, false);

		if (!AppUtils.isNetworkAvailable(context)) {
			IntentFilter intent = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(networkReceiver, intent);
		}
	}

	/**
	 * Call this only once per manager: the executor is shut down after submitting, so a second
	 * call's submissions would be rejected.
	 */
	public void startLoading() {
		JogoHelper.getInstance()
				.refreshJogos();

		boolean hasDatabase = DataUtils.hasUniversities(AppInfo
				.getEventId());

		Log.d(TAG, "it database exist? " + hasDatabase);

		// With stored data the listener is told true immediately and then dropped, so the watcher
		// skips its own notification. The tasks still run, without the refresh flag.
		if (hasDatabase) {
			Log.d(TAG, "database already found init app");

			if (listener != null) {
				listener.onLoadFinished(true);

				listener = null;
			}
		}

		if (executor != null) {
			KnApplication.getInstance().clearRequestCache();

			// Without stored data all four tasks are forced to refresh.
			if (!hasDatabase) {
				Log.d(TAG, "database not found init helpers together");
				universidadeTask.setRefresh(true);
				modalidadeTask.setRefresh(true);
				venueTask.setRefresh(true);
				tipoTask.setRefresh(true);
			}

			futures.add(executor.submit(universidadeTask));
			futures.add(executor.submit(modalidadeTask));
			futures.add(executor.submit(venueTask));
			futures.add(executor.submit(tipoTask));

			executor.submit(watcher);

			// shutdown accepts no new work but lets the queued tasks and the watcher finish.
			executor.shutdown();
		}
	}

	// Waits for all loading tasks, then stores the result and notifies the listener.
	private Runnable watcher = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "Watcher thread ready to start");

			if (futures != null) {
				boolean doneAll = false;

				// Loops without sleeping until every future is done, counting null entries as
				// done. If the pool has already terminated, it returns without notifying the
				// listener.
				while (!doneAll) {
					boolean everyThingIsDone = true;

					if (executor.isTerminated()) {
						return;
					}

					for (Future f : futures) {
						if (!(f == null || f.isDone())) {
							everyThingIsDone = false;
						}
					}

					doneAll = everyThingIsDone;
				}

				Log.d(TAG, "Everything is done!!");

				// True while appStarted is still false; the value is stored as the data-downloaded
				// setting and passed to the listener.
				boolean firstLoad = !KnApplication.isAppStarted();

				AppSettings.setDataDownloaded(KnApplication.getInstance()
						.getApplicationContext(), firstLoad);

				Log.d(TAG, "Everything is done2!!");

				String eventId = AppInfo.getEventId();

				Log.d(TAG, "Everything is done21!!");

				// On a first load with a known event id an Evento row is saved; a failed save is
				// only logged.
				if (firstLoad && !TextUtils.isEmpty(eventId)) {
					Log.d(TAG, "Everything is done22!!");

					Evento evento = new Evento();
					evento.setEvtId(eventId);

					Log.d(TAG, "Everything is done23!!");

					try {
						evento.save();
					} catch (Exception e) {
						Log.d(TAG, "Everything is exception!!");
					}

					Log.d(TAG, "Everything is done24!!");
				}

				Log.d(TAG, "Everything is done25!!");

				if (listener != null) {
					Log.d(TAG, "Everything is done26!!");

					listener.onLoadFinished(firstLoad);

					Log.d(TAG, "Everything is done27!!");
				}

				Log.d(TAG, "Everything is done3!!");

				executor.shutdown();

				Log.d(TAG, "Everything is done4!!");

				// The network watcher is registered only if appStarted was set while the sync ran.
				if (KnApplication.isAppStarted()) {
					registerNetworkWatcher();
				}
			}
		}
	};

	@Override
	public void onLoadFinished(final boolean firstLoad) {
		// no action needed here
	}
}
