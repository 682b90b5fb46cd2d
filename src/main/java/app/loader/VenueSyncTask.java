/*
 * Synchronizes the event's places from the server and stores them as Ginasio, Alojamento, Festa
 * and Parceiro records. Locais.createLocais splits the single response into those four kinds. Each
 * kind is stored for the event id when the request raised no error, and with refresh set the four
 * matching helpers reload. Completion is reported through the done and result flags.
 */
package app.loader;

import android.util.Log;

import com.solvavik.general.KnApplication;
import com.solvavik.models.Alojamento;
import com.solvavik.models.Festa;
import com.solvavik.models.Ginasio;
import com.solvavik.models.Locais;
import com.solvavik.models.Parceiro;

import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

import app.helpers.AlojamentoHelper;
import app.helpers.FestaHelper;
import app.helpers.GinasioHelper;
import app.helpers.ParceiroHelper;
import app.network.RequestHelper;
import app.util.AppInfo;

public class VenueSyncTask implements RunnableFuture {
    private static final String TAG = VenueSyncTask.class.getSimpleName();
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
        // A new Locais is created on every run, so nothing parsed in an earlier run is reused.
        Locais locais;
        // init variables
        locais = new Locais();
        helper = new RequestHelper();
        JSONArray response = null;
        String url = "https://events.example/index.php?r=local/getLocais&eventoID=selected_evento_id"
                .replace("selected_evento_id", AppInfo.getEventId());
        response = helper.getJsonArrayWithCache(url, true);
        // result stays true for a null or empty response; only a JSONException makes it false.
        result = true;
        if (response != null && response.length() > 0) {
            Log.d(TAG, "Response : " + response.toString());
            try {
                locais.createLocais(response);
                result = true;
            } catch (JSONException e) {
                Log.e(TAG, "Error : " + e.toString());
                result = false;
            }
        }
        Log.d(TAG, "After parse");

        // The four kinds are stored even when the response was empty or failed to parse, using
        // whatever the new Locais holds.
        if (!helper.hasErrorFlag()) {
            String eventId = AppInfo.getEventId();
            Ginasio.insertAll(locais.getGinasios(), eventId);
            Alojamento.insertAll(locais.getAlojamentos(), eventId);
            Festa.insertAll(locais.getFestas(), eventId);
            Parceiro.insertAll(locais.getParceiros(), eventId);

            if (refresh) {
                // load local in memory
                GinasioHelper.getInstance().loadGinasios(eventId);
                AlojamentoHelper.getInstance().loadAlojamentos(eventId);
                FestaHelper.getInstance().loadFestas(eventId);
                ParceiroHelper.getInstance().loadParceiros(eventId);
            }
        }
        done = true;
        // A parse failure marks the application as started.
        if (!result) {
            KnApplication.setAppStarted(true);
        }
    }
}
