/*
 * Robolectric tests drive the event chat screen against a local stub event server that serves the
 * DATA string. A Facebook access token and a university id are set before the activity is built.
 * The first test checks several steps in turn: only the comment with no jogoID is listed, and
 * posting adds the user's own row and a toast. A comment inserted straight on the server then
 * appears once the swipe listener fires, and the drawer's chat item starts the chat again. The
 * second test checks that the sent toast still arrives when the activity is torn down right after
 * the click. The server and the token are reset after each test.
 */
package com.solvavik.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.settings.AppSettings;

import com.facebook.AccessToken;
import com.google.android.material.navigation.NavigationView;
import com.solvavik.AppTestSupport;
import com.solvavik.lhesp2020.R;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.EventServer;

/** The event chat (the drawer's drawer_chat): the comments without a game, posting, and swipe to refresh. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * One event and two comments by the same user; only the first has no jogoID, and it is the
     * only line expected when the chat first loads.
     */
    static final String DATA = "{\"evento\":{\"ID\":\"242\",\"nome\":\"LHESP\"},\"comentarios\":["
            + "{\"ID\":\"1\",\"eventoID\":\"242\",\"fbuserid\":\"3\",\"nomeCompleto\":\"Ana\",\"comentario\":\"Bom dia\",\"data\":\"2020-12-10 08:00:00\"},"
            + "{\"ID\":\"2\",\"eventoID\":\"242\",\"jogoID\":\"1\",\"fbuserid\":\"3\",\"nomeCompleto\":\"Ana\",\"comentario\":\"Gol!\",\"data\":\"2020-12-10 09:00:00\"}]}";

    /**
     * Assigned at the start of each test and stopped in stopServer.
     */
    private EventServer server;

    @After
    public void stopServer() {
        server.stop();
        // Clears the static current token so the login set by one test does not carry into the
        // next.
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Turns each bound row into text: "me: <comment>" when the row's own-comment view is visible,
     * otherwise "<name>: <comment>", so assertions can tell the user's posts from others'.
     */
    private static List<String> lines(ChatActivity activity) {
        RecyclerView list = activity.findViewById(R.id.chat_list);
        // Measuring and laying out by hand in a 480 by 2000 frame makes the RecyclerView create
        // its child rows, so getChildCount counts them.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            lines.add(row.findViewById(R.id.jogo_row_comment_other_mine).getVisibility() == View.VISIBLE
                    ? "me: " + ((TextView) row.findViewById(R.id.jogo_row_comment_comment_2)).getText()
                    : ((TextView) row.findViewById(R.id.jogo_row_comment_name_1)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.jogo_row_comment_comment_1)).getText());
        }
        return lines;
    }

    @Test
    public void theChatShowsTheEventsCommentsPostsAndRefreshesOnSwipe() throws Exception {
        server = AppTestSupport.startServer(DATA);
        AccessToken.setCurrentAccessToken(new AccessToken("token", "0", "10099", Collections.singleton("email"), null, null, null, null, null, null));
        AppSettings.setUniversidadeId(RuntimeEnvironment.getApplication(), "11");
        // The token and the university id are set before setup so they are in place when the
        // activity is created.
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // The comments load asynchronously, so the test waits until the single comment without a
        // game is shown.
        assertTrue(AppTestSupport.await(() -> lines(activity).size() == 1));
        assertEquals(Arrays.asList("Ana: Bom dia"), lines(activity));

        ((EditText) activity.findViewById(R.id.chat_insert_edt)).setText("Boa tarde");
        activity.findViewById(R.id.chat_insert_img).performClick();
        assertTrue(AppTestSupport.await(() -> lines(activity).size() == 2));
        assertEquals("me: Boa tarde", lines(activity).get(1));
        assertEquals(activity.getString(R.string.jogo_comentario_enviado), ShadowToast.getTextOfLatestToast());

        // Inserts a comment through the server's insert URL, outside the app, so the list can only
        // show it after a refresh; the JSON goes into the query unencoded.
        try (InputStream posted = new URL(server.url() + "/index.php?r=eventoComentario/inserir&json="
                + "{\"eventoID\":242,\"fbuserid\":\"3\",\"nomeCompleto\":\"Ana\",\"comentario\":\"Oi\"}").openStream()) {
            // Reading the whole response makes the insert finish before the refresh is fired.
            posted.readAllBytes();
        }
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_layout);
        // SwipeRefreshLayout offers no public way to fire its refresh listener, so the private
        // mListener field is read by reflection and called as a swipe would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Waits for both the third row and the end of the spinner, so the refresh has fully
        // finished before the new row is read.
        assertTrue(AppTestSupport.await(() -> lines(activity).size() == 3 && !swipe.isRefreshing()));
        assertEquals("Ana: Oi", lines(activity).get(2));

        ((NavigationView) activity.findViewById(R.id.navigation_drawer)).getMenu().performIdentifierAction(R.id.drawer_chat, 0);
        assertEquals(ChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCommentSentJustBeforeLeavingTheChatIsStillReported() throws Exception {
        server = AppTestSupport.startServer(DATA);
        AccessToken.setCurrentAccessToken(new AccessToken("token", "0", "10099", Collections.singleton("email"), null, null, null, null, null, null));
        AppSettings.setUniversidadeId(RuntimeEnvironment.getApplication(), "11");
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class).setup();
        assertTrue(AppTestSupport.await(() -> lines(chat.get()).size() == 1));

        ((EditText) chat.get().findViewById(R.id.chat_insert_edt)).setText("Até logo");
        chat.get().findViewById(R.id.chat_insert_img).performClick();
        // The activity is paused, stopped and destroyed right after the send click; afterwards it
        // is only used for getString while the toast is awaited.
        chat.pause().stop().destroy();
        assertTrue(AppTestSupport.await(() -> chat.get().getString(R.string.jogo_comentario_enviado).equals(ShadowToast.getTextOfLatestToast())));
    }
}
