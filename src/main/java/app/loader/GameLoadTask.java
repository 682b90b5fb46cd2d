/*
 * Collects the games that are in progress, from a JSON array passed in or fetched again, and hands
 * them to a GamesListener. The constructor asks JogoHelper to fetch its games, and doInBackground
 * can replace jsonData with the array from the URL in params[0]. loadGames then filters the parsed
 * games into games and appends JogoHelper's list, and onPostExecute delivers games on the main
 * thread.
 */
package app.loader;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.solvavik.models.DisplayJogo;
import com.solvavik.models.StatusJogo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.helpers.JogoHelper;
import app.network.RequestHelper;

public class GameLoadTask extends AsyncTask<String, Void, Void> {
    private static final String TAG = GameLoadTask.class.getSimpleName();
    private boolean refresh;
    private List<DisplayJogo> games = new ArrayList<>();
    private app.callbacks.GamesListener listener;
    private JSONArray jsonData;


    /**
     * Calls JogoHelper.fetchJogos on the thread that creates the task, before execute; the
     * helper's games are read back at the end of loadGames.
     */
    public GameLoadTask(JSONArray data, app.callbacks.GamesListener gamesListener, boolean refresh) {
        Log.d(TAG, "Creating task..");
        this.jsonData = data;
        this.listener = gamesListener;
        this.refresh = refresh;
        JogoHelper helper = JogoHelper.getInstance();
        if (helper != null) {
            helper.fetchJogos();
        }
    }

    /**
     * Accepts a game only if it has an id, its status is ANDAMENTO and no game with the same
     * mJogoId is already in games. The linear search makes each add cost the current list size.
     */
    private void addGame(DisplayJogo jogo) {
        if (games == null || jogo == null) return;
        if (TextUtils.isEmpty(jogo.mJogoId)) return;
        if (jogo.mStatus != StatusJogo.ANDAMENTO) {
            return;
        }
        if (!games.isEmpty()) {
            boolean found = false;
            for (int index = 0; index < games.size(); index++) {
                String gameId = games.get(index).mJogoId;
                if (jogo.mJogoId.equals(gameId)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                return;
            }
        }
        games.add(jogo);
    }

    private void loadGames() {
        if (jsonData != null) {
            for (int i = 0; i < jsonData.length(); i++) {
                DisplayJogo jogo = null;
                try {
                    jogo = DisplayJogo.fromJson(jsonData.getJSONObject(i));
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                }
                if (jogo != null) {
                    addGame(jogo);
                }
            }
        }
        if (games != null) {
            // The helper's games are appended as they are, after the filtered ones, with no status
            // or id check.
            games.addAll(JogoHelper.getInstance().getJogos());
            Log.d(TAG, "Jogos size : " + games.size());
        }
    }

    private JSONArray fetchJson(String url) {
        JSONArray root = null;
        if (!TextUtils.isEmpty(url)) {
            RequestHelper helper = new RequestHelper();
            root = helper.getJsonArray(url);
            if (root != null) {
                Log.d(TAG, "Response : " + root.toString());
            } else {
                Log.d(TAG, "Response null!");
            }
        }
        return root;
    }

    @Override
    protected Void doInBackground(String... params) {
        Log.d(TAG, "doInBackground..");
        // With refresh set, the caller must pass the URL as the first parameter. A failed fetch
        // leaves jsonData null, so only the helper's games are delivered.
        if (refresh) {
            jsonData = fetchJson(params[0]);
        }
        loadGames();

        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        Log.d(TAG, "onPostExecute..");
        // notify listener
        if (listener != null) {
            listener.onGamesLoaded(games);
        }
        super.onPostExecute(param);
    }
}
