/*
 * Fetches the event's version list from the server on a background thread, picks the entry for the
 * installed version code and reports it to an UpdateCallback on the main thread. doInBackground
 * downloads and parses the JSON array, then findMatchingUpdate chooses the entry. onPostExecute or
 * onCancelled turns the outcome into one callback call per run, or none when the listener is null.
 */
package app.update;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.util.AppInfo;
import app.util.AppUtils;
import app.network.RequestHelper;

import com.solvavik.general.KnApplication;
import com.solvavik.models.UpdateResult;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

public class UpdateCheckTask extends android.os.AsyncTask<String, Void, UpdateResult> {

    private static final String TAG = UpdateCheckTask.class.getSimpleName();

    /**
     * May be null; the result is then only logged.
     */
    private UpdateCallback listener;

    public UpdateCheckTask(UpdateCallback updateListener){
        this.listener = updateListener;
    }

    /**
     * Only entries whose getVersao equals the given version count. The first critical one among
     * them returns at once; otherwise the last non-critical match wins. Example with version 5 and
     * entries [5 normal A, 5 normal B, 7 critical C]: the result is B. Inserting a 5 critical D
     * after A returns D. No match, or a list hasItems rejects, gives null.
     */
    private UpdateResult findMatchingUpdate(List<UpdateResult> results, int version){

        UpdateResult criticalUpdate = null;
        UpdateResult updateAvailable = null;

        if (AppUtils.hasItems(results)){
            for (UpdateResult update : results){
                if (version == update.getVersao()) {
                    if (update.getTipo() == UpdateResult.UpdateTypes.CRITICA) {
                        criticalUpdate = update;
                        break;
                    }else{
                        updateAvailable = update;
                    }
                }
            }
        }

        return criticalUpdate == null ? updateAvailable : criticalUpdate;
    }

    @Override
    protected UpdateResult doInBackground(String... params) {
        RequestHelper requestHelper = new RequestHelper();
        // The event id from AppInfo is put into the JSON query parameter of the request.
        String url = "https://events.example/index.php?r=eventoApp/getVersions&json={\"eventoID\":selected_evento_id}"
                .replace("selected_evento_id",AppInfo.getEventId());

        JSONArray json = requestHelper.getJsonArray(url+"");

        List<UpdateResult> updateResults = null;
        // A null or empty response leaves the list null, which findMatchingUpdate turns into a
        // null result.
        if(json != null && json.length() > 0){
            Gson gson = new Gson();

            // TypeToken keeps the generic element type, so Gson builds UpdateResult objects rather
            // than maps.
            Type listType = new TypeToken<List<UpdateResult>>() {}.getType();
            updateResults = gson.fromJson(json.toString(),listType);
        }

        // The installed version code is the key matched against each entry's version.
        int versionCode = KnApplication.getVersionCode(KnApplication.getInstance().getApplicationContext());
        UpdateResult updateResult = findMatchingUpdate(updateResults, versionCode);
        return updateResult;
    }

    /**
     * Runs on the main thread. A null result, from no data or no match, is reported as no update.
     */
    @Override
    protected void onPostExecute(UpdateResult result) {
        Log.d(TAG, "onPostExecute : "+result);

        if (listener != null){
            if (result != null) {
                listener.onUpdateFound(result);
            }else{
                listener.onUpdateUnavailable();
            }
        }
    }

    /**
     * Cancellation is reported the same way as finding no update.
     */
    @Override
    protected void onCancelled() {
        Log.d(TAG, "onCancelled");

        if (listener != null){
            listener.onUpdateUnavailable();
        }
    }
}
