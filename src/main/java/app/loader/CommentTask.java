/*
 * Posts a user's comment to the league API on a background thread and reports success to a
 * CommentListener on the main thread. The payload is a JSON object built inside the request URL.
 * It combines the comment text, the optional game id, the login helper's user id and name, the
 * event id and the stored university id. encodeValue is also used by PlayerSearchTask, so free
 * text is escaped the same way in both requests.
 */
package app.loader;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.helpers.FacebookLoginHelper;
import app.callbacks.CommentListener;
import app.network.RequestHelper;
import app.settings.AppSettings;
import app.util.AppInfo;

import com.solvavik.general.KnApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class CommentTask extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = CommentTask.class.getSimpleName();
    private CommentListener listener;
    private String gameId;
    /**
     * Picks the key the game id is sent under: evtModID when true, jogoID when false. It is
     * ignored when gameId is empty.
     */
    private boolean fromUniversity;
    private String text;

    public CommentTask(CommentListener listener, String text, String gameId, boolean fromUniversity) {
        Log.d(TAG, "Creating task..");
        this.listener = listener;
        this.text = text;
        this.gameId = gameId;
        this.fromUniversity = fromUniversity;
    }

    /**
     * Fits a value inside a JSON string literal that itself sits in a URL. JSONObject.quote
     * escapes it and adds surrounding quotes, the substring drops those quotes, and the URL
     * encoding's + for spaces becomes %20. Example: Ana "Bo" becomes Ana \"Bo\" and then
     * Ana%20%5C%22Bo%5C%22.
     */
    static String encodeValue(String value) {
        String quoted = JSONObject.quote(value);
        String escaped = quoted.substring(1, quoted.length() - 1);
        try {
            return URLEncoder.encode(escaped, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // This fallback only swaps spaces and leaves the rest as quote escaped it.
            return escaped.replace(" ", "%20");
        }
    }

    @Override
    protected Boolean doInBackground(String... commentJsonUrl) {
        Log.d(TAG, "doInBackground..");
        RequestHelper request = new RequestHelper();
        String url;
        String name = encodeValue(FacebookLoginHelper.getInstance().getName());
        String comment = encodeValue(this.text);
        // There are four payload shapes. An empty gameId sends no game key. A stored university id
        // of "-999" sends no universidadeID, and any other value is sent as universidadeID.
        if (TextUtils.isEmpty(this.gameId)) {
            if ("-999".equals(AppSettings.getUniversidadeId(KnApplication.getInstance()))) {
                url = "https://api.league.example/index.php?r=eventoComentario/inserir&json={\"eventoID\":{ID},\"fbuserid\":\"{ID2}\",\"nomeCompleto\":\"{ID3}\",\"comentario\":\"{ID4}\"}";
                // "{ID}" with its closing brace never occurs inside "{ID2}" and the others, so the
                // placeholders don't clash. The encoded name and comment carry their braces as
                // %7B/%7D, so they can't form a placeholder for a later replace.
                url = url.replace("{ID}", AppInfo.getEventId()).replace("{ID2}", FacebookLoginHelper.getInstance().getUserId()).replace("{ID3}", name).replace("{ID4}", comment);
            } else {
                url = "https://api.league.example/index.php?r=eventoComentario/inserir&json={\"eventoID\":{ID},\"fbuserid\":\"{ID2}\",\"nomeCompleto\":\"{ID3}\",\"comentario\":\"{ID4}\",\"universidadeID\":{ID6}}";
                url = url.replace("{ID}", AppInfo.getEventId()).replace("{ID2}", FacebookLoginHelper.getInstance().getUserId()).replace("{ID3}", name).replace("{ID4}", comment);
                url = url.replace("{ID6}", AppSettings.getUniversidadeId(KnApplication.getInstance()));
            }
        } else if ("-999".equals(AppSettings.getUniversidadeId(KnApplication.getInstance()))) {
            // The game id's key is chosen inline here. The event, university and game ids go in
            // unquoted, as JSON numbers.
            url = "https://api.league.example/index.php?r=eventoComentario/inserir&json={\"eventoID\":{ID},\"fbuserid\":\"{ID2}\",\"nomeCompleto\":\"{ID3}\",\"comentario\":\"{ID4}\",\"" + (this.fromUniversity ? "evtModID" : "jogoID") + "\":{ID5}}";
            url = url.replace("{ID}", AppInfo.getEventId()).replace("{ID2}", FacebookLoginHelper.getInstance().getUserId()).replace("{ID3}", name).replace("{ID4}", comment).replace("{ID5}", this.gameId);
        } else {
            if (this.fromUniversity) {
                url = "https://api.league.example/index.php?r=eventoComentario/inserir&json={\"eventoID\":{ID},\"fbuserid\":\"{ID2}\",\"nomeCompleto\":\"{ID3}\",\"comentario\":\"{ID4}\",\"evtModID\":{ID5},\"universidadeID\":{ID6}}";
            } else {
                url = "https://api.league.example/index.php?r=eventoComentario/inserir&json={\"eventoID\":{ID},\"fbuserid\":\"{ID2}\",\"nomeCompleto\":\"{ID3}\",\"comentario\":\"{ID4}\",\"jogoID\":{ID5},\"universidadeID\":{ID6}}";
            }
            url = url.replace("{ID}", AppInfo.getEventId()).replace("{ID2}", FacebookLoginHelper.getInstance().getUserId()).replace("{ID3}", name).replace("{ID4}", comment).replace("{ID5}", this.gameId);
            url = url.replace("{ID6}", AppSettings.getUniversidadeId(KnApplication.getInstance()));
        }
        String response = request.postString(url);
        // A reply counts as success only if it is exactly sucesso once all double quotes are
        // removed, so "sucesso" in quotes passes. A null reply is a failure.
        if (response == null || !"sucesso".equals(response.replace("\"", ""))) {
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Log.d(TAG, "onPostExecute..");
        if (this.listener != null) {
            this.listener.onCommentPosted(result);
        }
    }
}
