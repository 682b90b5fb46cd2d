/*
 * Shows the current event's comment thread and lets a logged-in user post to it. newInstance puts
 * the event's comment URL into the loader arguments and starts the JSON loader. When a logged-in
 * user is present, onDataLoaded passes the array to CommentLoadTask, and the CommentListener
 * callbacks fill the list and react to posts. The loading, empty, not-logged and content views are
 * switched by id through setViewVisible, and pull-to-refresh restarts the loader.
 */
package com.solvavik.activity.chat;

import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.loaders.JsonArrayFragment;
import app.helpers.FacebookLoginHelper;
import app.callbacks.CommentListener;
import app.callbacks.LoginCallback;
import app.loader.CommentLoadTask;
import app.loader.CommentTask;
import app.settings.AppSettings;
import app.util.AppInfo;
import app.util.AppUtils;
import app.util.ColorUtils;

import com.solvavik.activity.jogo.CommentAdapter;
import com.solvavik.general.KnActivity;
import com.solvavik.general.KnApplication;
import com.solvavik.general.ScreenId;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.Comment;
import com.solvavik.view.EmptyRecyclerView;

import java.util.List;

import org.json.JSONArray;

public class ChatFragment extends JsonArrayFragment implements CommentListener {

    private static final String TAG = ChatFragment.class.getSimpleName();
    private CommentAdapter adapter;
    private SwipeRefreshLayout swipeLayout;

    public static ChatFragment newInstance(Bundle bundle) {
        Log.d(TAG, "Creating instance..");
        ChatFragment fragment = new ChatFragment();
        bundle = (bundle == null ? new Bundle() : bundle);
        // {ID} is filled with AppInfo's event id when the fragment is created, and the result is
        // stored under URL_KEY for the loader base class.
        String url = "https://portal.example/index.php?r=eventoComentario/getComentarios&json={\"eventoID\":{ID}}";
        bundle.putString("URL_KEY", url.replace("{ID}", AppInfo.getEventId()));
        // The loader id is ScreenId.CHAT's ordinal, so it depends on the declaration order of that
        // enum.
        fragment.startLoader(bundle, ScreenId.CHAT.ordinal());
        return fragment;
    }

    /**
     * Used after a successful login or post. It shows only the loading view, then starts a comment
     * load with an empty string where onDataLoaded passes the JSON array. The results arrive in
     * onCommentsLoaded.
     */
    private void loadComments() {

        setViewVisible(R.id.chat_loading, true);
        setViewVisible(R.id.chat_empty, false);
        setViewVisible(R.id.chat_not_logged, false);
        setViewVisible(R.id.chat_content, false);

        new CommentLoadTask(this, "", false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Does nothing before the view exists or when the id is not in the layout. Hiding uses
     * INVISIBLE, so hidden views still take up their layout space.
     */
    private void setViewVisible(int id, boolean visible) {
        View view = getView();
        if (view != null) {
            View v = view.findViewById(id);
            if (v != null) v.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_chat, container, false);

        // Not Logged
        View logBtn = view.findViewById(R.id.chat_not_logged_btn);
        // A successful login reloads the comments. A failed one only shows a short error toast and
        // leaves the not-logged view in place.
        if(logBtn != null) logBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FacebookLoginHelper.getInstance().login(getActivity(), new LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        loadComments();
                    }

                    @Override
                    public void onLoginFailure() {
                        Toast.makeText(getActivity(), R.string.facebook_connect_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // The chat_empty view is handed to the list as its empty view, and the list is laid out
        // top to bottom.
        EmptyRecyclerView recyclerView = (EmptyRecyclerView) view.findViewById(R.id.chat_list);
// Set empty view
        if (recyclerView != null) {
            recyclerView.setEmptyView(view.findViewById(R.id.chat_empty));
            LinearLayoutManager mgr = new LinearLayoutManager(getActivity());
            mgr.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(mgr);

        }



        final ImageView insertImage = (ImageView) view.findViewById(R.id.chat_insert_img);
        if (insertImage != null) {

            // The send icon starts out greyed. The watcher below tints it with the user's selected
            // color while the field holds text and greys it again when the field is empty.
            insertImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.blackDisabled), PorterDuff.Mode.MULTIPLY);

            final EditText text = (EditText) view.findViewById(R.id.chat_insert_edt);
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    if (!TextUtils.isEmpty(charSequence)) {
                        int color = ColorUtils.parseColorOrDefault(AppSettings.getSelectedColor(KnApplication.getInstance()));
                        insertImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                    } else {
                        insertImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.blackDisabled), PorterDuff.Mode.MULTIPLY);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            insertImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Empty input only shows a toast. Otherwise the icon is disabled until
                    // onCommentPosted enables it again, which blocks repeat sends while a post is
                    // pending. Clearing the field also fires the watcher, which greys the icon.
                    if (!TextUtils.isEmpty(text.getText().toString())) {
                        new CommentTask(ChatFragment.this, text.getText().toString(), null, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        insertImage.setEnabled(false);
                        text.setText("");
                        AppUtils.hideKeyboard(getActivity(), text);
                        Toast.makeText(getActivity(), R.string.jogo_comentario_enviando, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.jogo_comentario_vazio, Toast.LENGTH_SHORT).show();

                    }
                }
            });

        }

        //refreshLayout
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        // The cast requires the host to be a KnActivity. Its theme color is used for all four
        // refresh spinner colors.
        int color = ((KnActivity)getActivity()).getThemeColor();
        swipeLayout.setColorSchemeColors(color, color, color, color);
        swipeLayout.setOnRefreshListener(new swipeRefresh());

        return view;
    }

    /**
     * Called when the URL loader delivers the array. For a logged-out user no comments are loaded,
     * but the spinner is still stopped and swiping is re-enabled, which undoes the lock set in
     * onRefresh.
     */
    @Override
    protected void onDataLoaded(JSONArray json) {
        boolean loggedIn = FacebookLoginHelper.getInstance().isLoggedIn();

        // Refresh comments
        if (loggedIn) new CommentLoadTask(this, json, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
            swipeLayout.setEnabled(true);
        }
    }

    @Override
    public void onCommentsLoaded(List<Comment> comments) {

        setViewVisible(R.id.chat_loading, false);
        setViewVisible(R.id.chat_not_logged, false);
        setViewVisible(R.id.chat_content, true);

        // Only a non-empty list gets a new adapter. A null or empty list just shows the empty view
        // and leaves the list's current adapter in place.
        if (comments != null && comments.size() > 0) {

            adapter = new CommentAdapter(comments);
            View view = getView();
            if (view != null) {
                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.chat_list);
                recyclerView.setAdapter(adapter);
                // Jumps to the last item: with 5 comments it scrolls to index 4.
                recyclerView.scrollToPosition(comments.size()-1);
            }

            Log.d(TAG, "onCommentsLoaded :  " + comments.size());
            setViewVisible(R.id.chat_empty, false);

        } else {
            Log.d(TAG, "onCommentsLoaded NULL");
            setViewVisible(R.id.chat_empty, true);
        }


    }

    @Override
    public void onCommentPosted(boolean sucess) {

        View view = getView();

        if (view != null) {
            View img = view.findViewById(R.id.chat_insert_img);
            if (img != null) img.setEnabled(true);
        }

        // The toast uses the application context, so it does not need the fragment to still be
        // attached. Only a successful post reloads the list, but the icon is re-enabled in both
        // cases.
        Toast.makeText(KnApplication.getInstance(), (sucess ? R.string.jogo_comentario_enviado : R.string.jogo_comentario_falha_ao_enviar), Toast.LENGTH_SHORT).show();
        // Refresh comments
        if (sucess) loadComments();
        Log.d(TAG, "onCommentPosted : " + sucess);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the views exist. Logged-in users keep the loading view until
        // comments arrive. Logged-out users see the login prompt instead of the spinner.
        boolean loggedIn = FacebookLoginHelper.getInstance().isLoggedIn();
        if (loggedIn) {
            setViewVisible(R.id.chat_not_logged, false);
        } else {
            setViewVisible(R.id.chat_not_logged, true);
            setViewVisible(R.id.chat_loading, false);
        }
    }

    // SwipeRefreshLayout

    private class swipeRefresh implements SwipeRefreshLayout.OnRefreshListener {
        /**
         * Disabling the swipe while loading stops a second refresh from starting. onDataLoaded
         * turns it back on.
         */
        @Override
        public void onRefresh() {
            Log.d(TAG, "onRefresh");
            if (swipeLayout != null){
                swipeLayout.setRefreshing(true);
                swipeLayout.setEnabled(false);
            }
            restartLoader();
        }
    }
}
