/*
 * Synchronizes the current event's universities into local storage and fills the image cache with
 * their logos. run fetches and parses the array and starts a Glide download of each logo at 300 by
 * 300. It then stores the list for the event id when the request raised no error and, with refresh
 * set, reloads UniversidadeHelper. Completion is reported only through the done and result flags.
 */
package app.loader;

import android.util.Log;

import com.bumptech.glide.Glide;
import com.solvavik.general.KnApplication;
import com.solvavik.models.Universidade;

import java.util.List;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

import app.helpers.UniversidadeHelper;
import app.network.RequestHelper;
import app.util.AppInfo;

public class UniversidadeSyncTask implements RunnableFuture {
    private static final String TAG = UniversidadeSyncTask.class.getSimpleName();
    boolean done = false;
    boolean result = false;

    boolean refresh = false;

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public Object get() {
        return result;
    }

    @Override
    public Object get(long timeout, TimeUnit unit) {
        return result;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public void run() {
        Log.d(TAG, "Started run..");
        // variables
        RequestHelper helper;
        // init variables
        helper = new RequestHelper(20 * 1000);
        JSONArray response = null;
        String url = "https://events.example/index.php?r=evento/getUniversidades&id=selected_evento_id"
                .replace("selected_evento_id", AppInfo.getEventId());
        response = helper.getJsonArrayWithCache(url, false);
        // A null or empty response leaves result true and universidades null; only a parse error
        // sets it false.
        result = true;
        List<Universidade> universidades = null;
        if (response != null && response.length() > 0) {
            Log.d(TAG, "Response : " + response.toString());
            try {
                universidades = Universidade.fromJson(response);
                result = true;
            } catch (JSONException e) {
                Log.e(TAG, "Error : " + e.toString());
                result = false;
            }
        }
        Log.d(TAG, "After parse");

        // download universidade logo
        Log.d(TAG, "starting universidade logo download");
        // Without a parsed list nothing is downloaded, stored or reloaded, and insertAll is not
        // called.
        if(universidades != null) {
            for(Universidade universidade : universidades) {
                Log.d(TAG, "will start download for universidade: " + universidade.mNome);

                // Uses the application context, so the requests are not tied to any screen;
                // downloadOnly fetches the logo into Glide's cache without displaying it.
                Glide.with(KnApplication.getInstance().getApplicationContext())
                        .load(universidade.mLogoUrl)
                        .downloadOnly(300, 300);
            }

            Log.d(TAG, "universidade logo download finished");

            if (!helper.hasErrorFlag()) {
                String eventId = AppInfo.getEventId();
                Universidade.insertAll(universidades, eventId);

                if (refresh) {
                    // load local in memory
                    UniversidadeHelper.getInstance().loadUniversidades(eventId);
                }
            }
        }

        done = true;
        // A parse failure marks the application as started.
        if (!result) {
            KnApplication.setAppStarted(true);
        }
    }
}
