package com.solvavik.activity.noticias;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.loaders.JsonArrayFragment;
import com.solvavik.general.ScreenId;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.Noticia;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NoticiasListFragment extends JsonArrayFragment {

    private static final String TAG = NoticiasListFragment.class.getSimpleName();

    private List<Noticia> news = new ArrayList<>();
    private RecyclerView recyclerView;
    private String eventTag = null;
    /**
     * Creates an instance of this fragment.
     * @param args Provide a non null {@link Bundle}.
     * @return An instance of this fragment ready to be displayed.
     */
    public static NoticiasListFragment newInstance(Bundle args) {
        Log.d(TAG, "Creating instance..");

        if (args == null) {
            throw new IllegalArgumentException("Missing Bundle args");
        }

        NoticiasListFragment localFragment = new NoticiasListFragment();
        localFragment.startLoader(args, ScreenId.NOTICIAS.ordinal());
        return localFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.noticia_fragment_item, container, false);

        // Setup recycler view
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.noticias_list);
        LinearLayoutManager llm = new LinearLayoutManager(this.getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        this.recyclerView.setLayoutManager(llm);
        Bundle args = this.getArguments();
        if (args != null) {
            // Stored for setEmptyVisibility. "event_team_tag" marks the university-only tab.
            this.eventTag = args.getString("event_tag");
        }
        // The adapter is set once the JSON data arrives.
        return rootView;
    }

    /**
     * A null or zero-length array shows the empty view. If every entry fails to parse, the list is
     * shown empty instead of the empty view.
     */
    @Override
    protected void onDataLoaded(final JSONArray results) {
        if (null != results && results.length() > 0) {
            // Only parse JSON is there is something to parse...
            this.addNews(results);

            // Hide the loading and show the news list.
            this.setLoadingVisibility(View.GONE);

            final NoticiasAdapter adapter = new NoticiasAdapter(news, getActivity());
            // The view may not exist yet when data arrives. The adapter is attached only when
            // recyclerView is set.
            if (this.recyclerView != null) {
                this.recyclerView.setAdapter(adapter);
                this.recyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            // Hide the loading and show the empty view.
            this.setLoadingVisibility(View.GONE);
            this.setEmptyVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses the news and adds them to the list.
     * @param rawNews JSON array of news entries
     */
    private void addNews(JSONArray rawNews) {
        // Entries that throw JSONException, or for which fromJSON returns null, are skipped. The
        // list can therefore be shorter than the array.
        for (int i = 0; i < rawNews.length(); i++) {
            Noticia noticia = null;
            try {
                noticia = Noticia.fromJSON(rawNews.getJSONObject(i));
            } catch (JSONException e) {
                //Do nothing
            }
            if (noticia != null) {
                this.news.add(noticia);
            }
        }
    }

    /**
     * Show or hide the empty view.
     * @param visibility visibility to apply to the empty view
     */
    private void setEmptyVisibility(int visibility) {
        // getView() is null before onCreateView and after the view is destroyed. The call is then
        // a no-op.
        View rootView = this.getView();
        this.getString(R.string.noticias_empty_evento);
        if ("event_team_tag".equals(this.eventTag)) {
            this.getString(R.string.noticias_empty_team);
        }
        if (rootView != null) {
            View emptyView = rootView.findViewById(R.id.noticias_empty);
            if (emptyView != null) {
                emptyView.setVisibility(visibility);
            }
        }
    }

    /**
     * Show or hide the loading view.
     * @param visibility visibility to apply to the loading view
     */
    private void setLoadingVisibility(int visibility) {
        View rootView = this.getView();
        if (rootView != null) {
            View loadingView = rootView.findViewById(R.id.noticias_loading);
            if (loadingView != null) {
                loadingView.setVisibility(visibility);
            }
        }
    }


}
