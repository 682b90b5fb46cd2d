/*
 * Robolectric tests for a game's comments tab, plus direct runs of CommentTask and
 * CommentLoadTask. DATA is JogoActivityTest.DATA with a "comentarios" array for game 1 spliced in
 * before "jogos". Each test starts the stub server, clears the access token and sets the stored
 * university to 11; tests that need a login set USER afterwards. Tab tests reach the last tab of a
 * screen opened through JogoActivityTest.open and wait for rows to load before acting. Task tests
 * pass a listener that stores whichever callback arrives first.
 */
package com.solvavik.activity.jogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.callbacks.CommentListener;
import app.loader.CommentLoadTask;
import app.loader.CommentTask;
import app.settings.AppSettings;

import com.facebook.AccessToken;
import com.solvavik.AppTestSupport;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.Comment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.server.EventServer;

/** A game's COMMENTS tab, and the comment tasks behind it and the event chat. */
@RunWith(RobolectricTestRunner.class)
public class JogoCommentsTest {
    /**
     * An unclosed prefix shared by both comments: event 242, game 1, author fbuserid 3. That
     * differs from USER's id, so neither comment shows in the user's own column.
     */
    static final String COMMENT = "{\"eventoID\":\"242\",\"jogoID\":\"1\",\"fbuserid\":\"3\",";
    /**
     * The comments are stored newest first (19:20, then 19:01), so the list check also proves the
     * tab orders them by time.
     */
    static final String DATA = JogoActivityTest.DATA.replace("\"jogos\":[", "\"comentarios\":["
            + COMMENT + "\"ID\":\"1\",\"nomeCompleto\":\"Bia\",\"comentario\":\"Vai USP\",\"data\":\"2020-12-10 19:20:00\"},"
            + COMMENT + "\"ID\":\"2\",\"nomeCompleto\":\"Ana\",\"comentario\":\"Começou\",\"data\":\"2020-12-10 19:01:00\"}],\"jogos\":[");
    /**
     * The third argument, user id 10099, is the fbuserid that posted comments are expected to
     * carry.
     */
    static final AccessToken USER = new AccessToken("t", "0", "10099", Collections.singleton("email"), null, null, null, null, null, null);

    private EventServer server;

    @Before
    public void start() throws Exception {
        server = AppTestSupport.startServer(DATA);
        // The current token is static state, so clearing it here and in @After keeps one test's
        // login out of the next.
        AccessToken.setCurrentAccessToken(null);
        // 11 is the university ID that posts are expected to carry.
        AppSettings.setUniversidadeId(RuntimeEnvironment.getApplication(), "11");
    }

    @After
    public void stopServer() {
        server.stop();
        AccessToken.setCurrentAccessToken(null);
    }

    /** The COMMENTS tab of game 1, opened from its row. */
    private View commentsTab() throws Exception {
        JogoActivity activity = JogoActivityTest.open(server, "1", null);
        ViewPager pager = activity.findViewById(R.id.jogo_tabs_view_pager);
        // Comments are always the last tab, whatever the count.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The window's root view is returned so the insert field and button can be found from it.
        return activity.findViewById(R.id.jogo_comentario_list).getRootView();
    }

    /** Each comment row as "name: text (date hour)", or "me: text" in the logged-in user's column. */
    private static List<String> lines(View tab) {
        RecyclerView list = tab.findViewById(R.id.jogo_comentario_list);
        // A tall 2000 px layout binds every row, so getChildCount covers the whole list.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The visibility of the "mine" block decides which column's views the row is read
            // from.
            lines.add(row.findViewById(R.id.jogo_row_comment_other_mine).getVisibility() == View.VISIBLE
                    ? "me: " + text(row, R.id.jogo_row_comment_comment_2)
                    : text(row, R.id.jogo_row_comment_name_1) + ": " + text(row, R.id.jogo_row_comment_comment_1)
                    + " (" + text(row, R.id.jogo_row_comment_date_1) + text(row, R.id.jogo_row_comment_hour_1) + ")");
        }
        return lines;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void send(View tab, String text) {
        ((EditText) tab.findViewById(R.id.jogo_comentario_insert_edt)).setText(text);
        tab.findViewById(R.id.jogo_comentario_insert_img).performClick();
    }

    private static boolean toasted(int id) {
        // Compares only the latest toast, so each check must follow the action that raised it.
        return RuntimeEnvironment.getApplication().getString(id).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPostedCommentShowsInTheReloadedList() throws Exception {
        AccessToken.setCurrentAccessToken(USER);
        View tab = commentsTab();
        assertTrue(AppTestSupport.await(() -> lines(tab).size() == 2));
        // Ana's 19:01 comment comes first, and each date is formatted as day, abbreviated month
        // and hour.
        assertEquals(Arrays.asList("Ana: Começou ( 10 dez. , 19:01)", "Bia: Vai USP ( 10 dez. , 19:20)"), lines(tab));
        // the user's picture shows the person placeholder until Facebook's picture loads
        RecyclerView list = tab.findViewById(R.id.jogo_comentario_list);
        ImageView picture = list.getChildAt(0).findViewById(R.id.jogo_row_comment_user_img_1);
        // NATIVE graphics mode gives the placeholder a real bitmap to check.
        assertNotNull(((RoundedBitmapDrawable) picture.getDrawable()).getBitmap());

        send(tab, "Que jogo, Unicamp!");
        // The "sending" toast is expected right after the click, before the server answers.
        assertTrue(toasted(R.string.jogo_comentario_enviando));
        assertTrue(AppTestSupport.await(() -> lines(tab).size() == 3));
        // The new comment comes last and in the user's column, because its fbuserid matches the
        // logged-in USER.
        assertEquals("me: Que jogo, Unicamp!", lines(tab).get(2));
        assertTrue(toasted(R.string.jogo_comentario_enviado));
    }

    @Test
    public void withoutLoginTheTabAsksToLogIn() throws Exception {
        View tab = commentsTab();
        assertTrue(tab.findViewById(R.id.jogo_comentario_not_logged).isShown());
        assertFalse(tab.findViewById(R.id.jogo_comentario_content).isShown());
    }

    @Test
    public void anEmptyTextIsNotSentAndAFailedPostIsReported() throws Exception {
        AccessToken.setCurrentAccessToken(USER);
        View tab = commentsTab();
        assertTrue(AppTestSupport.await(() -> lines(tab).size() == 2));

        // An empty text raises the "empty" toast and leaves the send button enabled.
        send(tab, "");
        assertTrue(toasted(R.string.jogo_comentario_vazio));
        assertTrue(tab.findViewById(R.id.jogo_comentario_insert_img).isEnabled());
        // With the server stopped, the post fails: a failure toast, the button enabled again and
        // the list still at two rows.
        server.stop();
        send(tab, "Vai!");
        assertTrue(AppTestSupport.await(() -> toasted(R.string.jogo_comentario_falha_ao_enviar)));
        assertTrue(tab.findViewById(R.id.jogo_comentario_insert_img).isEnabled());
        assertEquals(2, lines(tab).size());
    }

    /** Runs the app's CommentTask (post) or CommentLoadTask and returns what its listener got. */
    private static Object run(boolean post, String text, String id, boolean byModality) throws Exception {
        // Stays null until a callback, which stores a Boolean for a post or the list for a load.
        AtomicReference<Object> got = new AtomicReference<>();
        CommentListener listener = new CommentListener() {
            @Override
            public void onCommentPosted(boolean success) {
                got.set(success);
            }

            @Override
            public void onCommentsLoaded(List<Comment> comments) {
                got.set(comments);
            }
        };
        (post ? new CommentTask(listener, text, id, byModality) : new CommentLoadTask(listener, id, byModality)).execute();
        assertTrue(AppTestSupport.await(() -> got.get() != null));
        return got.get();
    }

    @SuppressWarnings("unchecked")
    private static Comment posted(String text, String id, boolean byModality) throws Exception {
        // After a successful post, a load of the same target must end with that text by user
        // 10099, so the newest comment is expected last.
        assertEquals(true, run(true, text, id, byModality));
        List<Comment> comments = (List<Comment>) run(false, null, id, byModality);
        Comment last = comments.get(comments.size() - 1);
        assertEquals(text, last.getComentario());
        assertEquals("10099", last.getFbuserid());
        return last;
    }

    @Test
    public void aPostCarriesTheUniversityUnlessTheUserHasNone() throws Exception {
        AccessToken.setCurrentAccessToken(USER);
        // A game comment uses the game id with byModality false; a modality comment uses evtModID
        // 1201 with true.
        assertEquals("11", posted("na partida", "1", false).getUniversidadeID());
        assertEquals("11", posted("na modalidade", "1201", true).getUniversidadeID());

        // With the stored university set to -999, both kinds of post are expected to carry no
        // university.
        AppSettings.setUniversidadeId(RuntimeEnvironment.getApplication(), "-999");
        assertNull(posted("neutro na partida", "1", false).getUniversidadeID());
        assertNull(posted("neutro na modalidade", "1201", true).getUniversidadeID());
    }

    /** The COMMENTS tab of {@code jogoId}'s screen. */
    private View commentsTab(String jogoId, ActivityController<?>[] keep) throws Exception {
        ViewPager pager = JogoActivityTest.open(server, jogoId, keep).findViewById(R.id.jogo_tabs_view_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the tab fragment's own view, so later lookups stay in this screen even when
        // another game's screen exists.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getAdapter().getCount() - 1)).getView();
    }

    @Test
    public void aCommentSentFromAGameAfterAnotherGamesCommentsWereOpenedGoesToItsOwnGame() throws Exception {
        AccessToken.setCurrentAccessToken(USER);
        View tab = commentsTab("1", null);
        assertTrue(AppTestSupport.await(() -> lines(tab).size() == 2));
        // Opening game 2's comments afterwards must not redirect a post sent from game 1's tab.
        commentsTab("2", null);

        send(tab, "Vai Unicamp!");
        assertTrue(AppTestSupport.await(() -> lines(tab).size() == 3));
        assertEquals("me: Vai Unicamp!", lines(tab).get(2));
    }

    @Test
    public void aCommentSentJustBeforeLeavingTheGameIsStillReported() throws Exception {
        AccessToken.setCurrentAccessToken(USER);
        ActivityController<?>[] game = new ActivityController<?>[1];
        View tab = commentsTab("1", game);
        assertTrue(AppTestSupport.await(() -> lines(tab).size() == 2));

        send(tab, "Até logo");
        // The screen is destroyed right after sending, and the "sent" toast must still appear.
        game[0].pause().stop().destroy();
        assertTrue(AppTestSupport.await(() -> toasted(R.string.jogo_comentario_enviado)));
    }
}
