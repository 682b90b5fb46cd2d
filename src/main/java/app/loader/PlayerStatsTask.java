/*
 * Loads one player's statistics for the current event on a background thread and passes them to a
 * PlayerListener on the main thread. A null player, a missing or empty response, or a JSON error
 * all deliver null.
 */
package app.loader;

import android.os.AsyncTask;

import app.callbacks.PlayerListener;
import app.network.RequestHelper;
import app.util.AppInfo;

import com.solvavik.models.EstatisticaAtleta;
import com.solvavik.models.JogadorBusca;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerStatsTask extends AsyncTask<JogadorBusca, Void, Void> {
    private EstatisticaAtleta stats = null;
    private PlayerListener listener = null;

    public PlayerStatsTask(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(JogadorBusca... jogadorBusca) {
        if (jogadorBusca[0] != null) {
            try {
                // Only the first argument is read, and its player id goes into the payload
                // unquoted, as a JSON number.
                JSONObject root = new RequestHelper().getJsonObject("https://api.league.example/index.php?r=evento/getEstatisticasJogador&json={\"eventoID\":{ID},\"jogadorID\":{ID2}}".replace("{ID}", AppInfo.getEventId()).replace("{ID2}", jogadorBusca[0].getJogadorID()));
                if (root != null && root.length() > 0) {
                    this.stats = EstatisticaAtleta.fromJson(root);
                }
            } catch (JSONException e) {
                // The failure is only printed, so stats stays null for the listener.
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (this.listener != null) {
            this.listener.onPlayerStatsLoaded(this.stats);
        }
    }
}
