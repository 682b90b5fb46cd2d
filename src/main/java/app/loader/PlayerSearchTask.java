/*
 * Searches the current event's players by name on a background thread and hands the matching
 * JogadorBusca list to a PlayerListener on the main thread. Only the first query argument is used.
 */
package app.loader;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.callbacks.PlayerListener;
import app.network.RequestHelper;
import app.util.AppInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvavik.models.JogadorBusca;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PlayerSearchTask extends AsyncTask<String, Void, Void> {
    private List<JogadorBusca> results = new ArrayList();
    private PlayerListener listener = null;

    public PlayerSearchTask(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Delegates to CommentTask so the name is escaped and percent-encoded exactly like comment
     * text.
     */
    private String encodeValue(String in) {
        return CommentTask.encodeValue(in);
    }

    @Override
    protected Void doInBackground(String... query) {
        // Cleared first, so an empty query, a failed request or an empty reply all deliver an
        // empty list rather than null. An empty query skips the request entirely.
        this.results.clear();
        if (!TextUtils.isEmpty(query[0])) {
            String subst = encodeValue(query[0]);
            JSONArray jsonResults = new RequestHelper().getJsonArray("https://api.league.example/index.php?r=evento/getJogadores&json={\"eventoID\":{ID},\"nome\":\"{ID2}\"}".replace("{ID}", AppInfo.getEventId()).replace("{ID2}", subst));
            if (jsonResults != null && jsonResults.length() > 0) {
                // Gson maps the array's text straight into the typed list, replacing the cleared
                // one.
                this.results = new Gson().fromJson(jsonResults.toString(), new TypeToken<List<JogadorBusca>>() {}.getType());
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (this.listener != null) {
            this.listener.onPlayersFound(this.results);
        }
    }
}
