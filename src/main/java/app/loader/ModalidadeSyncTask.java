/*
 * Synchronizes the current event's modality list from the server into local storage, reporting
 * progress through the RunnableFuture flags. run downloads and parses the list and orders it with
 * the league entry first. It then stores the list for the event id when the request reported no
 * error and, with refresh set, reloads the modality, sex and division helpers. get returns result
 * at once without blocking and cancel does nothing, so callers check isDone before reading get.
 */
package app.loader;

import android.util.Log;

import com.solvavik.general.KnApplication;
import com.solvavik.models.Modalidade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import app.helpers.DivisaoHelper;
import app.helpers.ModalidadeHelper;
import app.helpers.SexoHelper;
import app.network.RequestHelper;
import app.util.AppInfo;

public class ModalidadeSyncTask implements RunnableFuture {
    private static final String TAG = ModalidadeSyncTask.class.getSimpleName();
    boolean done = false;
    boolean result = false;

    /**
     * Must be set before run; when true, the in-memory helpers are reloaded after storing.
     */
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
        helper = new RequestHelper();
        JSONObject response = null;
        String url;
        url = "https://events.example/index.php?r=evento%2FgetModalidades&id=selected_evento_id"
                .replace("selected_evento_id", AppInfo.getEventId());
        response = helper.getJsonObjectWithCache(url, false);
        // result starts as true, so a null or empty response still counts as success; only a
        // JSONException makes it false.
        result = true;
        List<Modalidade> modalidades = new ArrayList<>();
        if (response != null && response.length() > 0) {
            Log.d(TAG, "Response : " + response.toString());
            try {
                modalidades = Modalidade.fromJson(response);
                // sort by name and reverse; the league entry ends up in front
                if (modalidades != null) {
                    // The league entry compares greater than any other name, so after the
                    // ascending sort it is last; the reverse then moves it to the front and leaves
                    // the others in descending order. For example, Volei, Liga Beneditina, Futsal
                    // sorts to Futsal, Volei, Liga Beneditina and reverses to Liga Beneditina,
                    // Volei, Futsal.
                    Comparator<Modalidade> customCompare = new Comparator<Modalidade>() {
                        @Override
                        public int compare(Modalidade m1, Modalidade m2) {
                            if (m1.mNome.toUpperCase().equals("LIGA BENEDITINA")) {
                                return m2.mNome.toUpperCase().equals("LIGA BENEDITINA") ? 0 : 1;
                            }
                            if (m2.mNome.toUpperCase().equals("LIGA BENEDITINA")) {
                                return -1;
                            }
                            return m1.mNome.compareToIgnoreCase(m2.mNome);
                        }
                    };
                    Collections.sort(modalidades, customCompare);
                    Collections.reverse(modalidades);
                }
                result = true;
            } catch (JSONException e) {
                result = false;
            }
        }
        Log.d(TAG, "After parse");
        // Stores only when the request raised no error flag. An empty list is still passed to
        // insertAll when the response was empty or failed to parse.
        if (!helper.hasErrorFlag()) {
            String eventId = AppInfo.getEventId();
            Modalidade.insertAll(modalidades, eventId);

            if (refresh) {
                // load local in memory
                ModalidadeHelper.getInstance().loadModalidades(eventId);
                SexoHelper.getInstance().loadSexos(eventId);
                DivisaoHelper.getInstance().loadDivisoes(eventId);
            }
        }
        done = true;
        // A parse failure marks the application as started.
        if (!result) {
            KnApplication.setAppStarted(true);
        }
    }
}
