/*
 * Loads the event's disputes twice, first the full list and then the live list, and stores each as
 * display games in JogoHelper. Each fetchDisputas call overwrites the shared response field, so
 * each fetch must be followed by processResponse before the next one, as doInBackground does. The
 * full list goes to setJogos and the live list to setJogosFiltrados.
 */
package app.loader;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.solvavik.models.DisplayJogo;
import com.solvavik.models.SpecialGame;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.helpers.JogoHelper;
import app.network.RequestHelper;
import app.util.AppInfo;

public class SpecialGamesTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = SpecialGamesTask.class.getSimpleName();

    /**
     * Holds the latest response. It is null after a failed request, and then the matching
     * JogoHelper list is not updated.
     */
    JSONArray response = null;

    /**
     * Keeps one game per mEvtModalidadeId: the first one, in response order, that converts and has
     * a date other than the all-zero date string. The list of seen ids causes later entries for
     * the same modality to be dropped. Elements that fail to parse are logged and skipped.
     */
    protected void processResponse(boolean live) {
        if (response != null) {
            List<DisplayJogo> jogos = new ArrayList<>();
            List<String> list = new ArrayList<>();
            Log.d(TAG, "Response : " + response.toString());
            for (int i = 0; i < response.length(); i++) {
                SpecialGame special = null;
                try {
                    special = SpecialGame.fromJson(response.getJSONObject(i));
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
                if (special != null) {
                    DisplayJogo jogo = DisplayJogo.fromSpecial(special);
                    if (jogo != null) {
                        if (!"0000-00-00 00:00:00".equals(special.mData)) {
                            if (!list.contains(special.mEvtModalidadeId)) {
                                list.add(special.mEvtModalidadeId);
                                jogos.add(jogo);
                            }
                        }
                    }
                }
            }
            if (live) {
                JogoHelper.getInstance().setJogosFiltrados(jogos);
            } else {
                JogoHelper.getInstance().setJogos(jogos);
            }
        } else {
            Log.d(TAG, "Response null!");
        }
    }

    @Override
    protected Void doInBackground(Void... param) {
        fetchDisputas(false);
        // process response
        processResponse(false);
        // load live matches
        fetchDisputas(true);
        // process response
        processResponse(true);
        return null;
    }

    protected void fetchDisputas(boolean live) {
        RequestHelper requestHelper = new RequestHelper();
        String url;
        if (live) {
            url = "https://events.example/?r=evento%2FgetDisputas&id=selected_evento_id&aovivo_=true"
                    .replace("selected_evento_id", AppInfo.getEventId());
        } else {
            url = "https://events.example/?r=evento%2FgetDisputas&id=selected_evento_id"
                    .replace("selected_evento_id", AppInfo.getEventId());
        }
        // The URL is never empty here, so response is always reassigned, with null when the
        // request fails.
        if (!TextUtils.isEmpty(url)) {
            response = requestHelper.getJsonArray(url);
        }
    }
}
