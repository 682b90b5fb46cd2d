/*
 * Base fragment that fetches a JSONArray through a JsonArrayLoader and hands the result to the
 * subclass through onDataLoaded. A caller puts the URL under "URL_KEY" in a Bundle and passes it
 * to startLoader before the activity is created. onActivityCreated then starts the loader with the
 * id stored under "LOADER_ID_KEY". The argument bundle is written into the saved state so the
 * loader can be set up again after recreation. The delivered flag lets only one result through
 * until restartLoader or onDestroy clears it.
 */
package app.loaders;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import org.json.JSONArray;

public abstract class JsonArrayFragment extends Fragment implements LoaderManager.LoaderCallbacks<JSONArray> {

    /**
     * Assigned in onCreateLoader and null until the loader manager calls it.
     */
    protected Loader<JSONArray> loader;

    /**
     * Bundle from setArguments, or the saved state if none was set. It carries the URL and the
     * loader id.
     */
    private Bundle loaderArgs;
    // Set once a result has been handed to the subclass; cleared when loading again
    private boolean delivered = false;

    protected abstract void onDataLoaded(JSONArray data);

    @Override
    public void onDestroy() {
        this.delivered = false;
        Loader<JSONArray> current = this.loader;
        // Abandons only a loader that has started, so its result is not delivered to a destroyed
        // fragment.
        if (current != null && current.isStarted()) {
            this.loader.abandon();
        }
        super.onDestroy();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        this.loaderArgs = args;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Falls back to the saved state, which onSaveInstanceState filled, when setArguments was
        // not called on this instance.
        if (this.loaderArgs == null) {
            this.loaderArgs = savedInstanceState;
        }
        if (this.loaderArgs != null) {
            // With no bundle nothing loads. For an id it already holds, initLoader reuses the
            // existing loader instead of creating one.
            LoaderManager.getInstance(this).initLoader(this.loaderArgs.getInt("LOADER_ID_KEY"), this.loaderArgs, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.loaderArgs != null) {
            // Copies the URL and loader id into the saved state so that onActivityCreated can find
            // them after recreation.
            outState.putAll(this.loaderArgs);
        }
    }

    /**
     * Only records the id, because the load begins in onActivityCreated. For example,
     * startLoader(b, 3) stores 3 under LOADER_ID_KEY, and initLoader is later called with id 3.
     */
    public void startLoader(Bundle args, int loaderId) {
        args.putInt("LOADER_ID_KEY", loaderId);
        setArguments(args);
    }

    /**
     * Reloads with the existing loader and does nothing before onCreateLoader has run. Clearing
     * delivered lets the fresh result reach onDataLoaded.
     */
    public void restartLoader() {
        Loader<JSONArray> current = this.loader;
        if (current != null) {
            this.delivered = false;
            current.forceLoad();
        }
    }

    @Override
    public void onStop() {
        Loader<JSONArray> current = this.loader;
        if (current != null) {
            // JsonArrayLoader cancels any running download when it is stopped.
            current.stopLoading();
        }
        super.onStop();
    }

    @Override
    public Loader<JSONArray> onCreateLoader(int id, Bundle args) {
        this.loader = new JsonArrayLoader(getActivity(), args);
        return this.loader;
    }

    @Override
    public void onLoadFinished(Loader<JSONArray> finishedLoader, JSONArray data) {
        // Passes on only the first result. A later result, such as one from the reload that starts
        // when the fragment becomes visible again, is dropped until restartLoader or onDestroy
        // clears the flag.
        if (!this.delivered) {
            this.delivered = true;
            onDataLoaded(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<JSONArray> resetLoader) {
    }
}
