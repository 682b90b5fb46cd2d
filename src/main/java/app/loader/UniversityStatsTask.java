/*
 * Fetches one university team's statistics for the current event on a background thread. Each
 * top-level key of the JSON reply becomes an EstatisticaModalidade added to an
 * EstatisticaUniversidade. onPostExecute tags that object with the university id and hands it to
 * the callback on the main thread.
 */
package app.loader;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.callbacks.OnTabSelectListener;
import app.network.RequestHelper;
import app.util.AppInfo;

import com.solvavik.models.EstatisticaModalidade;
import com.solvavik.models.EstatisticaUniversidade;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UniversityStatsTask extends AsyncTask<Void, Void, Void> {
    private final static String TAG = UniversityStatsTask.class.getSimpleName();
    private EstatisticaUniversidade stats = null;
    private OnTabSelectListener callback;
    private String uniId;

    public UniversityStatsTask(String uniId, OnTabSelectListener callback) {
        this.uniId = uniId;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        int i;
        String key;
        RequestHelper helper = new RequestHelper();
        // Created before the request, so a failed or empty reply still yields an empty stats
        // object rather than null.
        this.stats = new EstatisticaUniversidade();
        String url = "https://api.league.example/index.php?r=evento/getEstatisticasEquipe&json={\"eventoID\":{ID},\"evtUniID\":{ID2}}";
        url = url.replace("{ID}", AppInfo.getEventId()).replace("{ID2}", this.uniId);
        JSONObject root = helper.getJsonObject(url);
        if (root != null && root.length() > 0) {
            Iterator<String> keys = root.keys();
            i = 0;
            // Steps the key iterator exactly root.length() times, once per key. Each key's object,
            // the university id and the key itself go to fromJson. Empty keys, parse errors and
            // null results are skipped.
            while (i < root.length()) {
                key = keys.next();
                if (!TextUtils.isEmpty(key)) {
                    EstatisticaModalidade est = null;
                    try {
                        est = EstatisticaUniversidade.fromJson(root.getJSONObject(key), this.uniId, key);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                    if (est != null) {
                        this.stats.addEstatisticaModalidade(est);
                    }
                }
                i++;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (this.callback != null) {
            // The id is set here on the main thread, just before delivery, and only when a
            // callback exists.
            this.stats.setEvtUniId(this.uniId);
            this.callback.onUniversityStatsLoaded(this.stats);
        }
    }
}
