/*
 * Background loader that downloads a JSONArray from the URL passed under "URL_KEY" using
 * RequestHelper. It starts a fresh download each time loading starts, cancels on stop and keeps no
 * cached result.
 */
package app.loaders;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import app.network.RequestHelper;

import org.json.JSONArray;

public class JsonArrayLoader extends AsyncTaskLoader<JSONArray> {

    private static final String TAG = "JsonArrayLoader";
    private String url;

    public JsonArrayLoader(Context context, Bundle args) {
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
    public JSONArray loadInBackground() {
        Log.d(TAG, "URL to download : " + this.url);
        // When there is no bundle or the URL is empty, it delivers null instead of making a
        // request.
        if (TextUtils.isEmpty(this.url)) {
            return null;
        }
        return new RequestHelper().getJsonArray(this.url);
    }
}
