/*
 * Shows the comment thread for one match, identified by the id that newInstance puts in the
 * fragment arguments, and lets a logged-in user post to it. onActivityCreated either starts a load
 * or, without a Facebook login, shows the not-logged panel; that panel's button logs in and then
 * loads. Loading runs a CommentLoadTask with this fragment as its CommentListener, and
 * onCommentsLoaded replaces the loading panel with the list or the empty message. Posting runs a
 * CommentTask and keeps the send image disabled until onCommentPosted, which reloads the thread
 * after a successful post.
 */
package com.solvavik.activity.jogo;

import android.app.Activity;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.FacebookLoginHelper;
import app.callbacks.CommentListener;
import app.callbacks.LoginCallback;
import app.loader.CommentLoadTask;
import app.loader.CommentTask;
import app.settings.AppSettings;
import app.util.AppUtils;
import app.util.ColorUtils;

import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.Comment;

import java.util.List;

public class JogoCommentsFragment extends Fragment implements CommentListener {

    private static final String LOG_TAG = JogoCommentsFragment.class.getSimpleName();

    // Read from the fragment's arguments, where newInstance keeps them
    private String jogoId;
    private boolean showAllComments;

    /**
     * Holds the most recent load task; loadComments overwrites it on every call.
     */
    private CommentLoadTask commentsTask;
    /**
     * A new adapter is built for each non-empty load result instead of updating the old one in
     * place.
     */
    private CommentAdapter commentsAdapter;


    /**
     * Stores both values as arguments so they survive the framework recreating the fragment;
     * onCreateView reads them back under the same keys.
     */
    public static JogoCommentsFragment newInstance(String jogoId, boolean allStages) {
        Log.d(LOG_TAG, "Creating instance..");
        Bundle args = new Bundle();
        args.putString("jogo_id", jogoId);
        args.putBoolean("all_stages", allStages);
        JogoCommentsFragment fragment = new JogoCommentsFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Puts the panels back into the loading state before the task starts, so a reload after login
     * or after posting hides the list, empty and not-logged panels. The thread pool executor keeps
     * the task from queueing behind other AsyncTasks on the default serial executor.
     */
    private void loadComments() {
        setViewVisibility(R.id.jogo_comentario_loading, true);
        setViewVisibility(R.id.jogo_comentario_empty, false);
        setViewVisibility(R.id.jogo_comentario_not_logged, false);
        setViewVisibility(R.id.jogo_comentario_content,false);

        commentsTask = new CommentLoadTask(this, jogoId, showAllComments);
        commentsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Uses INVISIBLE rather than GONE, so hidden panels keep their layout space. Does nothing when
     * the fragment has no view yet or the id is not in the layout.
     */
    private void setViewVisibility(int resourceId, boolean visible) {
        View view = getView();
        if (view != null) {
            view = view.findViewById(resourceId);
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments must be non-null here, which holds for instances built by newInstance.
        jogoId = getArguments().getString("jogo_id");
        showAllComments = getArguments().getBoolean("all_stages");
        Activity activity = getActivity();
        KnApplication application;
        // The interstitial is only requested while the host activity exists and is not finishing.
        if (activity != null && !activity.isFinishing()) {
            application = (KnApplication) activity.getApplication();
            application.showInterstitial(getActivity(), "JogoComentarios");
        }

        View rootView = inflater.inflate(R.layout.fragment_jogo_comentarios, container, false);

        View view = rootView.findViewById(R.id.jogo_comentario_not_logged_btn);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // A successful login goes straight to loadComments, which also hides the
                    // not-logged panel.
                    FacebookLoginHelper.getInstance().login(getActivity(), new LoginCallback() {
                        @Override public void onLoginFailure() {
                            Toast.makeText(getActivity(), R.string.facebook_connect_error, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        @Override public void onLoginSuccess() {
                            loadComments();
                        }
                    });
                }
            });
        }

        RecyclerView recyclerView = rootView.findViewById(R.id.jogo_comentario_list);
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
        }

        final ImageView insertImage = rootView.findViewById(R.id.jogo_comentario_insert_img);
        if (insertImage != null) {
            // The send image starts greyed out because the input field starts empty.
            insertImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.blackDisabled),
                    PorterDuff.Mode.MULTIPLY);

            final EditText insertEdit = rootView.findViewById(R.id.jogo_comentario_insert_edt);
            // Tints the send button with the selected color while there is text
            insertEdit.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!TextUtils.isEmpty(s)) {
                        int selectedColor = ColorUtils.parseColorOrDefault(AppSettings.getSelectedColor(KnApplication.getInstance()));
                        insertImage.setColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY);
                    } else {
                        insertImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.blackDisabled),
                                PorterDuff.Mode.MULTIPLY);
                    }
                }
                @Override public void afterTextChanged(Editable s) { }
            });

            insertImage.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // A toast appears on every tap: the empty-comment message when the field is
                    // blank, otherwise the sending message.
                    int message = R.string.jogo_comentario_vazio;
                    if (!TextUtils.isEmpty(insertEdit.getText().toString())) {
                        message = R.string.jogo_comentario_enviando;
                        // The text is captured into the task before the field is cleared below.
                        CommentTask commentTask = new CommentTask(JogoCommentsFragment.this,
                                insertEdit.getText().toString(), jogoId, showAllComments);

                        commentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        // Disabled to block duplicate sends until onCommentPosted enables it
                        // again.
                        insertImage.setEnabled(false);
                        insertEdit.setText("");
                        AppUtils.hideKeyboard(getActivity(), insertEdit);
                    }
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }


        return rootView;
    }

    /**
     * Called by CommentLoadTask when loading ends. The content panel is shown in both branches. A
     * non-empty list gets a new adapter and is scrolled to its last item, e.g. index 4 for five
     * comments. A null or empty result turns on the empty message instead.
     */
    @Override
    public void onCommentsLoaded(List<Comment> result) {
        setViewVisibility(R.id.jogo_comentario_loading,false);
        setViewVisibility(R.id.jogo_comentario_not_logged, false);
        setViewVisibility(R.id.jogo_comentario_content,true);
        if (result != null && result.size() > 0) {
            commentsAdapter = new CommentAdapter(result);
            View view = getView();
            if (view != null) {
                RecyclerView recyclerView = view.findViewById(R.id.jogo_comentario_list);
                recyclerView.setAdapter(commentsAdapter);
                recyclerView.scrollToPosition(result.size() -1);
            }
            Log.d(LOG_TAG, "onCommentsLoaded :  " + result.size());
            setViewVisibility(R.id.jogo_comentario_empty, false);
        } else {
            Log.d(LOG_TAG , "onCommentsLoaded NULL");
            setViewVisibility(R.id.jogo_comentario_empty, true);
        }
    }

    /**
     * Called by CommentTask when posting ends, whatever the outcome. The send image is enabled
     * first so a failed post can be retried. The toast uses the application context, so it does
     * not depend on the fragment still being attached.
     */
    @Override
    public void onCommentPosted(boolean success) {
        View view = getView();
        if (view != null) {
            view = view.findViewById(R.id.jogo_comentario_insert_img);
            if (view != null) {
                view.setEnabled(true);
            }
        }
        Toast.makeText(KnApplication.getInstance(), success ? R.string.jogo_comentario_enviado : R.string.jogo_comentario_falha_ao_enviar, Toast.LENGTH_SHORT).show();
        if (success) {
            loadComments();
        }
        Log.d(LOG_TAG, "onCommentPosted : " + success );
    }

    /**
     * Runs after onCreateView, so getView is set and setViewVisibility can reach the panels.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d(LOG_TAG, "onActivityCreated..");
        if (FacebookLoginHelper.getInstance().isLoggedIn()) {
            loadComments();
        } else {
            setViewVisibility(R.id.jogo_comentario_not_logged, true);
        }
    }
}
