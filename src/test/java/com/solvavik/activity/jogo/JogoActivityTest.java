/*
 * Robolectric tests for the game detail screen (JogoActivity), run against a local stub server
 * that serves the DATA fixture. Before each test, StartupManager syncs the event from that server.
 * `open` then fetches the site/resultados rows from the same server and passes the matching
 * DisplayJogo in the intent, as a result row would. The helpers turn tab titles and visible texts
 * into plain string lists, writing "<hidden>" for any view that is not VISIBLE. The five fixture
 * games share one modality and both opponents, so each test picks the game whose status, date,
 * score, W.O. or penalties it checks.
 */
package com.solvavik.activity.jogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.util.DateUtils;

import com.solvavik.AppTestSupport;
import com.solvavik.activity.calendario.CalendarioActivityTest;
import com.solvavik.general.KnApplication;
import com.solvavik.general.StartupManager;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.DisplayJogo;
import com.solvavik.models.JogadorBusca;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.EventServer;

/** A game's detail opened from a game row (Home, calendar): score card, tabs, refresh, players, calendar item. */
@RunWith(RobolectricTestRunner.class)
public class JogoActivityTest {
    /**
     * An unclosed JSON object prefix shared by every game: modality 1201, location 31, opponents
     * 501 and 502. Each game in DATA appends its own ID, date and status and closes the brace.
     */
    static final String GAME = "{\"evtModID\":\"1201\",\"nome\":\"J\",\"localID\":\"31\",\"nivel\":\"2\",\"adv1\":\"501\",\"adv2\":\"502\",";
    /**
     * The fixture's IDs must line up: evtUnivID 501 and 502 match the games' adv1/adv2 and placar
     * keys, evtMod 1201 joins modality 3, division 4 and sex 1, and location 31 supplies the
     * calendar location. The five games are: 1, live at 2-1 with streaming and a referee; 2, not
     * started, far future; 3, not started but past; 4, finished by W.O. of 501; 5, a 2-2 draw
     * decided 3-5 on penalties. JogoCommentsTest builds its fixture by text replacement on this
     * string.
     */
    static final String DATA = "{\"evento\":{\"ID\":\"242\"},\"divisoes\":[{\"ID\":\"4\",\"nome\":\"A\",\"nomeExibicao\":\"A\"}],"
            + "\"sexos\":[{\"ID\":\"1\",\"nome\":\"m\",\"nomeExibicao\":\"Masculino\"}],"
            + "\"universidades\":[{\"ID\":\"11\",\"evtUnivID\":\"501\",\"nome\":\"Unicamp\",\"cor\":\"#B71C1C\",\"corfonte\":\"#FFFFFF\",\"divisaoID\":\"4\"},"
            + "{\"ID\":\"12\",\"evtUnivID\":\"502\",\"nome\":\"USP\",\"cor\":\"#FDD835\",\"corfonte\":\"#000000\",\"divisaoID\":\"4\"}],"
            + "\"tiposMarcacao\":[{\"ID\":1,\"nome\":\"Gol\",\"sigla\":\"G\",\"pontos\":\"1\",\"pontosAdversario\":\"0\"}],"
            + "\"modalidades\":[{\"ID\":\"3\",\"nome\":\"Futsal\",\"tipos\":[1],\"tempos\":[{\"ID\":\"1\",\"nome\":\"1º\",\"ordinal\":\"1\",\"resultadoTipo\":\"pontos\",\"duracao\":\"20\"}]}],"
            + "\"evtMods\":[{\"evtModID\":\"1201\",\"modalidadeID\":\"3\",\"divisaoID\":\"4\",\"sexoID\":\"1\",\"tipo\":\"chaveamento\"}],"
            + "\"locais\":[{\"ID\":31,\"latitude\":\"0\",\"longitude\":\"0\",\"endereco\":\"R\",\"imagens\":[\"1\"],\"pracaesportiva\":{\"titulo_calendario\":\"Ginásio Multi\",\"titulo_aba\":\"M\"}}],"
            + "\"jogadores\":[{\"ID\":\"701\",\"pessoaID\":\"1\",\"evtUniID\":\"501\",\"nome\":\"Lucas\",\"numero\":\"7\",\"evtMods\":[\"1201\"]},"
            + "{\"ID\":\"702\",\"pessoaID\":\"2\",\"evtUniID\":\"501\",\"nome\":\"Pedro\",\"numero\":\"10\",\"evtMods\":[\"1201\"]}],\"jogos\":["
            + GAME + "\"ID\":\"1\",\"data\":\"2020-12-10 19:00:00\",\"status\":\"iniciado\",\"placar\":{\"501\":2,\"502\":1},"
            + "\"linkStreaming\":\"https://www.youtube.com/watch?v=abc123\",\"arbitragem\":[{\"nome\":\"Carlos\",\"funcao\":\"Árbitro\"}]},"
            + GAME + "\"ID\":\"2\",\"data\":\"2099-06-10 15:00:00\",\"status\":\"definido\"},"
            + GAME + "\"ID\":\"3\",\"data\":\"2020-06-10 15:00:00\",\"status\":\"definido\"},"
            + GAME + "\"ID\":\"4\",\"data\":\"2020-06-09 15:00:00\",\"status\":\"finalizado\",\"wo\":\"501\",\"placar\":{\"501\":0,\"502\":1}},"
            + GAME + "\"ID\":\"5\",\"data\":\"2020-06-09 17:00:00\",\"status\":\"finalizado\",\"placar\":{\"501\":2,\"502\":2},\"penaltis\":{\"501\":3,\"502\":5}}]}";

    private EventServer server;

    @Before
    public void syncEvent() throws Exception {
        server = AppTestSupport.startServer(DATA);
        AtomicReference<Boolean> finished = new AtomicReference<>();
        // The callback's argument is only stored, so any reported outcome, success or not, ends
        // the wait below.
        new StartupManager(finished::set).startLoading();
        assertTrue(AppTestSupport.await(() -> finished.get() != null));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens a game as a Home or calendar row does: its id and the row's DisplayJogo (from site/resultados). */
    static JogoActivity open(EventServer server, String jogoId, ActivityController<?>[] keep) throws Exception {
        JSONArray rows;
        // The same query a Home or calendar row reads, so the DisplayJogo built here matches what
        // the app would pass.
        try (InputStream in = new URL(server.url() + "/index.php?r=site/resultados&eventoID=242&json_=true").openStream()) {
            rows = new JSONArray(new String(in.readAllBytes(), "UTF-8"));
        }
        Bundle row = new Bundle();
        // The loop does not stop at a match: a duplicate id keeps the last row, and an unknown id
        // leaves the bundle empty, so the activity opens with no extras.
        for (int i = 0; i < rows.length(); i++) {
            DisplayJogo jogo = DisplayJogo.fromJson(rows.getJSONObject(i));
            if (jogoId.equals(jogo.mJogoId)) {
                row.putSerializable("jogo_id", jogo.mJogoId);
                row.putSerializable("jogo_display", jogo);
            }
        }
        // setup() drives the activity through create, start, resume and visible before the load is
        // awaited.
        ActivityController<JogoActivity> controller = Robolectric.buildActivity(JogoActivity.class, new Intent().putExtras(row)).setup();
        JogoActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.jogo_tabs_view_pager);
        // Waits for both the adapter and the end of the spinner, so callers see tabs filled from
        // the first load, not an empty pager.
        assertTrue(AppTestSupport.await(() -> pager.getAdapter() != null
                && !((SwipeRefreshLayout) activity.findViewById(R.id.swipe_layout)).isRefreshing()));
        // keep is an out-parameter handing the controller to callers that drive the lifecycle
        // (pause, stop, recreate); null skips it.
        if (keep != null) keep[0] = controller;
        return activity;
    }

    private JogoActivity open(String jogoId) throws Exception {
        return open(server, jogoId, null);
    }

    private static List<String> tabs(JogoActivity activity) {
        ViewPager pager = activity.findViewById(R.id.jogo_tabs_view_pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add(pager.getAdapter().getPageTitle(i).toString());
        return titles;
    }

    private static String text(Object root, int id) {
        // Accepts either a View (a dialog or tab root) or the activity; any other type fails the
        // cast.
        View view = root instanceof View ? ((View) root).findViewById(id) : ((JogoActivity) root).findViewById(id);
        // INVISIBLE and GONE both give "<hidden>" without reading the text; a visible view must be
        // a TextView.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "<hidden>";
    }

    @Test
    public void liveGameShowsScoreLiveTabsAndRefreshesOnlyWhileShown() throws Exception {
        ActivityController<?>[] controller = new ActivityController<?>[1];
        JogoActivity activity = open(server, "1", controller);

        // Goals come from placar keyed by evtUnivID (501 gives 2, 502 gives 1), and the W.O. label
        // stays hidden because game 1 has no "wo".
        assertEquals(Arrays.asList("Unicamp", "2", "1", "USP", "<hidden>"), Arrays.asList(text(activity, R.id.jogo_row_uni_1_title),
                text(activity, R.id.jogo_row_goal_1), text(activity, R.id.jogo_row_goal_2), text(activity, R.id.jogo_row_uni_2_title),
                text(activity, R.id.jogo_row_wo)));
        // A live game with a streaming link gets six tabs, "Transmissão" second.
        assertEquals(Arrays.asList("Informações", "Transmissão", "Lance a lance", "Estatísticas", "Jogadores", "Comentários"), tabs(activity));
        // The stored watch link is expected in embed form with the same video id, abc123.
        assertEquals("https://www.youtube.com/embed/abc123", shadowOf((WebView) activity.findViewById(R.id.streaming_web_view)).getLastLoadedUrl());
        assertEquals("Carlos", text(activity, R.id.a1_desc));

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_layout);
        // The listener records the URL of every finished request, so the check below only needs a
        // URL containing "tempoReal".
        List<String> requested = new CopyOnWriteArrayList<>(); // a reload may answer before idleFor returns
        KnApplication.getInstance().getRequestQueue().addRequestFinishedListener(request -> requested.add(request.getUrl()));
        // Advancing the main looper clock by 30 s fires the auto-refresh timer without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue("auto_refresh_time (30 s) reloads the game",
                AppTestSupport.await(() -> requested.stream().anyMatch(url -> url.contains("tempoReal"))));
        assertTrue(AppTestSupport.await(() -> !swipe.isRefreshing()));
        // After leaving the screen, 90 s covers three refresh periods, and none may turn the
        // spinner on.
        controller[0].pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertFalse("no refresh once the screen is left", swipe.isRefreshing());
    }

    @Test
    public void aPlayerOpensHisStatsWithNextAndAllHisStatistics() throws Exception {
        JogoActivity activity = open("1");
        ((ViewPager) activity.findViewById(R.id.jogo_tabs_view_pager)).setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView players = activity.findViewById(R.id.jogo_estatistica_atletas_list);
        // The RecyclerView creates rows only after measure and layout; without them getChildAt(0)
        // returns null.
        players.measure(0, 0);
        players.layout(0, 0, 480, 800);
        players.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View dialog = activity.getSupportFragmentManager().findFragmentByTag("jogador_dialog").getView();
        assertEquals("Lucas", text(dialog, R.id.estatisticas_atleta_nome));
        // Lucas is the first player, so the previous button is hidden; next moves to Pedro in
        // fixture order.
        assertEquals("<hidden>", text(dialog, R.id.estatistica_dialog_previous));
        dialog.findViewById(R.id.estatistica_dialog_next).performClick();
        assertEquals("Pedro", text(dialog, R.id.estatisticas_atleta_nome));
        dialog.findViewById(R.id.jogo_estatistica_jogador_dialog_all).performClick();
        // "All statistics" starts an activity for the player now shown, so the JogadorBusca
        // carries Pedro's ID 702, not Lucas's 701.
        assertEquals("702", ((JogadorBusca) shadowOf(activity).getNextStartedActivity().getSerializableExtra("jogador")).getJogadorID());
    }

    @Test
    public void aGameNotStartedHasNoStreamingTabAndNoScore() throws Exception {
        JogoActivity activity = open("2");

        // A game without a streaming link loses the "Transmissão" tab and has five.
        assertEquals(Arrays.asList("Informações", "Lance a lance", "Estatísticas", "Jogadores", "Comentários"), tabs(activity));
        assertEquals("<hidden>", text(activity, R.id.jogo_row_goal_1));
    }

    @Test
    public void woAndPenaltiesShowOnTheirTeamsSide() throws Exception {
        JogoActivity wo = open("4");
        // Game 4 shows the W.O. label, and its goals still come from placar, 0 for 501 and 1 for
        // 502.
        assertEquals(Arrays.asList("W.O.", "0", "1"), Arrays.asList(text(wo, R.id.jogo_row_wo), text(wo, R.id.jogo_row_goal_1),
                text(wo, R.id.jogo_row_goal_2)));

        JogoActivity penalties = open("5"); // the second team won on penalties
        // Each penalty count shows in parentheses on its own team's side, 3 for 501 and 5 for 502,
        // around the 2-2 goals.
        assertEquals(Arrays.asList("<hidden>", "(3)", "2", "2", "(5)"), Arrays.asList(text(penalties, R.id.jogo_row_wo),
                text(penalties, R.id.jogo_row_penalti_uni_1), text(penalties, R.id.jogo_row_goal_1),
                text(penalties, R.id.jogo_row_goal_2), text(penalties, R.id.jogo_row_penalti_uni_2)));
    }

    /**
     * Registers an activity answering ACTION_INSERT on content URIs in Robolectric's package
     * manager, so a calendar insert intent resolves; JogoEspecificoActivityTest reuses it.
     */
    public static void installCalendarApp() throws Exception {
        ComponentName calendar = new ComponentName("com.example.calendar", "com.example.calendar.Edit");
        IntentFilter insert = new IntentFilter(Intent.ACTION_INSERT);
        insert.addCategory(Intent.CATEGORY_DEFAULT);
        insert.addDataScheme("content");
        // The activity is registered before its filter is attached; "IfNotPresent" lets several
        // tests call this in turn.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(calendar);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(calendar, insert);
    }

    private static boolean calendarItemShown(JogoActivity activity) {
        // Invalidating and idling makes the menu be prepared again, so visibility reflects the
        // current state, such as a calendar app installed after the screen opened.
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar_layout)).getMenu().findItem(R.id.action_add_calendar).isVisible();
    }

    @Test
    public void addToCalendarOnlyForAFutureGameNotStartedWithACalendarApp() throws Exception {
        // Without an app to take the insert, even the future, not-started game hides the item.
        assertFalse("no calendar app", calendarItemShown(open("2")));
        installCalendarApp();

        // Game 1 is excluded for being live and game 3 for being in the past; only game 2 passes
        // both checks.
        assertFalse("live", calendarItemShown(open("1")));
        assertFalse("not started, but past", calendarItemShown(open("3")));
        JogoActivity future = open("2");
        assertTrue(calendarItemShown(future));

        ((Toolbar) future.findViewById(R.id.toolbar_layout)).getMenu().performIdentifierAction(R.id.action_add_calendar, 0);
        Intent event = shadowOf(future).getNextStartedActivity();
        assertEquals(Events.CONTENT_URI, event.getData());
        // The failure message prints the actual title; only the "Unicamp vs USP" prefix is fixed.
        assertTrue(event.getStringExtra(Events.TITLE), event.getStringExtra(Events.TITLE).startsWith("Unicamp vs USP"));
        assertEquals("Ginásio Multi", event.getStringExtra(Events.EVENT_LOCATION));
        // The expected begin time is parsed with the app's own DateUtils format, so both sides use
        // the same time zone.
        assertEquals(DateUtils.dateTimeFormat.parse("2099-06-10 15:00:00").getTime(), event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void aFailedRefreshStopsTheSpinnerAndTheUserCanPullAgain() throws Exception {
        JogoActivity activity = open("1");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_layout);
        // With the server down, the refresh request must fail.
        server.stop();
        // The pull gesture is skipped by calling the private listener directly; the assertion
        // after it shows that listener turns the spinner on itself.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertTrue(swipe.isRefreshing());
        // After the failure the spinner stops and the layout stays enabled, so the user can pull
        // again.
        assertTrue(AppTestSupport.await(() -> !swipe.isRefreshing() && swipe.isEnabled()));
    }

    private static String laidOut(View view) {
        // An exact 480×800 measure and layout give every child a size before
        // CalendarioActivityTest.shown reads the view.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return CalendarioActivityTest.shown(view);
    }

    /** The texts of the first five tabs of a game's screen, its third tab selected (so that all five are kept). */
    private static List<String> tabTexts(JogoActivity activity) {
        ViewPager pager = activity.findViewById(R.id.jogo_tabs_view_pager);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        // Fetches the first five fragments through the adapter; for live game 1 they run from
        // "Informações" to "Jogadores", for game 2 they are all its tabs.
        for (int i = 0; i < 5; i++) texts.add(laidOut(((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView()));
        return texts;
    }

    @Test
    public void aGameRecreatedAfterAnotherGameWasOpenedStillShowsItsOwnGameInEachTab() throws Exception {
        // game 1 with a goal, on the same address
        server = AppTestSupport.restartServer(server, DATA.replace("\"status\":\"iniciado\",", "\"status\":\"iniciado\","
                + "\"marcacoes\":[{\"ID\":\"9\",\"jogadorID\":\"701\",\"tipo\":1,\"tempo\":\"1\",\"horario\":\"19:05:00\",\"comentario\":\"Gol de Lucas\"}],"));
        // This game's controller is kept so the same screen can be recreated later.
        ActivityController<?>[] first = new ActivityController<?>[1];
        List<String> shown = tabTexts(open(server, "1", first));
        // Building another game's tabs in between checks that the recreated screen does not take
        // that game's data.
        tabTexts(open("2")); // a second game's screen, its five tabs built

        // recreate() rebuilds the activity as on a configuration change, so get() returns the new
        // instance.
        first[0].recreate();
        JogoActivity recreated = (JogoActivity) first[0].get();
        ViewPager pager = recreated.findViewById(R.id.jogo_tabs_view_pager);
        assertTrue(AppTestSupport.await(() -> pager.getAdapter() != null));
        // Every tab must show the same texts as before recreation.
        assertEquals(shown, tabTexts(recreated));

        // Tab 4 is "Jogadores"; its first row is Lucas, who scored the goal added to the fixture.
        RecyclerView players = ((Fragment) pager.getAdapter().instantiateItem(pager, 4)).getView().findViewById(R.id.jogo_estatistica_atletas_list);
        players.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected text is Lucas's dialog: university, number 7, one "Gol" from the added
        // marcacao, then the buttons. No previous label appears because he is first.
        assertEquals("Lucas Unicamp 7 1 Gol Ver todos Fechar Próximo",
                laidOut(recreated.getSupportFragmentManager().findFragmentByTag("jogador_dialog").getView()));
    }
}
