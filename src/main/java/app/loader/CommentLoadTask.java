/*
 * Loads the comments for a game, a modality or a whole event on a background thread, or parses
 * comment JSON that is passed in, then hands the list to a CommentListener. The constructor fixes
 * the source. A game id makes doInBackground build a request URL, while the JSONArray constructor
 * makes no network call. doInBackground fills the comments field, oldest first, and onPostExecute
 * passes that same list to the listener on the main thread.
 */
package app.loader;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvavik.activity.jogo.JogoCommentsFragment;
import com.solvavik.models.Comment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

import app.network.RequestHelper;
import app.util.AppInfo;
import app.util.DateUtils;

public class CommentLoadTask extends AsyncTask<String, Void, Void> {
    private static final String TAG = CommentLoadTask.class.getSimpleName();
    /**
     * Starts empty, so the listener gets an empty list rather than null when there is no data or
     * the array is empty.
     */
    private List<Comment> comments = new ArrayList<>();
    private app.callbacks.CommentListener listener;
    private String gameId;
    private JSONArray jsonData;
    private boolean forEvent;
    private boolean byModality;

    /**
     * Network mode. forEvent is set so that a null or empty gameId still falls back to loading
     * every comment of the current event.
     */
    public CommentLoadTask(app.callbacks.CommentListener commentListener,
                           String gameId,
                           boolean byModality) {
        Log.d(TAG, "Creating task..");
        this.listener = commentListener;
        this.gameId = gameId;
        this.jsonData = null;
        this.forEvent = true;
        this.byModality = byModality;
    }

    /**
     * Preparsed mode. gameId is null and forEvent is false, so doInBackground makes no request and
     * byModality has no effect.
     */
    public CommentLoadTask(app.callbacks.CommentListener commentListener, JSONArray data, boolean byModality) {
        Log.d(TAG, "Creating task..");
        this.listener = commentListener;
        this.jsonData = data;
        this.gameId = null;
        this.forEvent = false;
        this.byModality = byModality;
    }

    @Override
    protected Void doInBackground(String... params) {
        Log.d(TAG, "doInBackground..");
        RequestHelper requestHelper = new RequestHelper();
        if (!TextUtils.isEmpty(this.gameId)) {
            String url;
            // byModality decides which JSON key carries the id: evtModID for a modality, jogoID
            // for a single game. The event id comes from AppInfo in both cases.
            if (byModality) {
                url = "https://events.example/index.php?r=eventoComentario/getComentarios&json={\"eventoID\":{ID},\"evtModID\":{ID2}}"
                        .replace("{ID}", AppInfo.getEventId())
                        .replace("{ID2}", this.gameId);

            } else {
                url = "https://events.example/index.php?r=eventoComentario/getComentarios&json={\"eventoID\":{ID},\"jogoID\":{ID2}}"
                        .replace("{ID}", AppInfo.getEventId())
                        .replace("{ID2}", this.gameId);
            }
            jsonData = requestHelper.getJsonArray(url);
        } else {
            if (forEvent) {
                // A JogoCommentsFragment listener never gets the event-wide list; with no game id
                // it ends up with the empty list.
                if (!(listener instanceof JogoCommentsFragment)) {
                    String url = "https://events.example/index.php?r=eventoComentario/getComentarios&json={\"eventoID\":{ID}}"
                            .replace("{ID}", AppInfo.getEventId());
                    jsonData = requestHelper.getJsonArray(url);
                }
            }
        }
        if (jsonData != null) {
            if (jsonData.length() > 0) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<Comment>>(){}.getType();
                // Gson maps each array element onto a Comment through the TypeToken, which keeps
                // the generic List type available at run time.
                comments = gson.fromJson(jsonData.toString(), listType);
                // Sorts ascending by the parsed date, so the oldest comment comes first. The
                // comparator uses branches instead of subtracting the two long timestamps, because
                // the difference could overflow an int.
                Collections.sort(comments, new Comparator<Comment>() {
                    public int compare(Comment c1, Comment c2){
                        long c1Timestamp = DateUtils.parseDateTime(c1.getDataRaw());
                        long c2Timestamp = DateUtils.parseDateTime(c2.getDataRaw());
                        if (c1Timestamp > c2Timestamp){
                            return 1;
                        } else if (c1Timestamp < c2Timestamp) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        Log.d(TAG, "onPostExecute..");
        // notify listener
        if (listener != null) {
            listener.onCommentsLoaded(comments);
        }
        super.onPostExecute(param);
    }
}
