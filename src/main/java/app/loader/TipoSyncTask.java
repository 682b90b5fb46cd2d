/*
 * Synchronizes the list of mark types from the server into local storage and reports completion
 * through the RunnableFuture flags. run fetches the array, maps it with Gson onto TipoMarcacao
 * objects and stores them when the request raised no error. With refresh set, it then reloads
 * MarcacaoHelper. get returns result at once and cancel has no effect.
 */
package app.loader;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.solvavik.general.KnApplication;
import com.solvavik.models.TipoMarcacao;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import app.helpers.MarcacaoHelper;
import app.network.RequestHelper;

public class TipoSyncTask implements RunnableFuture {
    private static final String TAG = TipoSyncTask.class.getSimpleName();
    boolean done = false;
    boolean result = false;
    boolean refresh = false;
    /**
     * Starts empty, so insertAll receives an empty list when the response is null or empty.
     */
    private List<TipoMarcacao> tipos = new ArrayList<>();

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
        JSONArray response = null;
        String url;
        url = "https://events.example/index.php?r=tipomarcacao/getTipos";
        response = helper.getJsonArrayWithCache(url, true);
        // Unlike the other sync tasks, a null or empty response counts as failure here.
        if (response != null) {
            if (response.length() > 0) {
                GsonBuilder builder = new GsonBuilder();
                // Final, transient and static fields of TipoMarcacao are left out of the mapping.
                builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
                builder.serializeNulls();
                Gson gson = builder.create();
                Type listType = new TypeToken<List<TipoMarcacao>>(){}.getType();
                tipos = gson.fromJson(response.toString(), listType);
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        // The list is stored even when result is false, as long as the request raised no error
        // flag.
        if (!helper.hasErrorFlag()) {
            TipoMarcacao.insertAll(tipos);

            if (refresh) {
                // load local in memory
                MarcacaoHelper.getInstance().loadTipos();
            }
        }
        done = true;
        // Any failure marks the application as started.
        if (!result) {
            KnApplication.setAppStarted(true);
        }
    }
}
