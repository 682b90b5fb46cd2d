/*
 * Background loader that fetches a JSONObject from the URL passed under "URL_KEY" using
 * RequestHelper. It downloads afresh each time loading starts, cancels when stopped and caches no
 * result between starts.
 */
package app.loaders;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import app.network.RequestHelper;

import org.json.JSONObject;

public class JsonObjectLoader extends AsyncTaskLoader<JSONObject> {

    private static final String TAG = JsonObjectLoader.class.getSimpleName();
    private String url;

    public JsonObjectLoader(Context context, Bundle args) {
        super(context);
        if (args != null) {
            this.url = args.getString("URL_KEY");
        }
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public JSONObject loadInBackground() {
        Log.d(TAG, "URL to download : " + this.url);
        // When no bundle was given or the URL is empty, it returns null instead of making a
        // request.
        if (TextUtils.isEmpty(this.url)) {
            return null;
        }
        return new RequestHelper().getJsonObject(this.url);
    }
}
