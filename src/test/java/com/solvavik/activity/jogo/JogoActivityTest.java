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
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.util.DateUtils;

import com.solvavik.AppTestSupport;
import com.solvavik.activity.estatisticas.EstatisticasActivity;
import com.solvavik.general.StartupManager;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.DisplayJogo;
import com.solvavik.models.JogadorBusca;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.EventServer;

/** A game's detail opened from a game row (Home, calendar): the score card, the tabs, the refresh and the calendar item. */
@RunWith(RobolectricTestRunner.class)
public class JogoActivityTest {
    static final String DATA = "{\"evento\":{\"ID\":\"242\",\"nome\":\"LHESP\"},"
            + "\"divisoes\":[{\"ID\":\"4\",\"nome\":\"A\",\"nomeExibicao\":\"Divisão A\"}],"
            + "\"sexos\":[{\"ID\":\"1\",\"nome\":\"masculino\",\"nomeExibicao\":\"Masculino\"}],"
            + "\"universidades\":[{\"ID\":\"11\",\"evtUnivID\":\"501\",\"nome\":\"Unicamp\",\"cor\":\"#B71C1C\",\"corfonte\":\"#FFFFFF\",\"divisaoID\":\"4\"},"
            + "{\"ID\":\"12\",\"evtUnivID\":\"502\",\"nome\":\"USP\",\"cor\":\"#FDD835\",\"corfonte\":\"#000000\",\"divisaoID\":\"4\"}],"
            + "\"tiposMarcacao\":[{\"ID\":1,\"nome\":\"Gol\",\"sigla\":\"G\",\"pontos\":\"1\",\"pontosAdversario\":\"0\"}],"
            + "\"modalidades\":[{\"ID\":\"3\",\"nome\":\"Futsal\",\"tipos\":[1],\"tempos\":[{\"ID\":\"1\",\"nome\":\"1º Tempo\",\"ordinal\":\"1\",\"resultadoTipo\":\"pontos\",\"duracao\":\"20\"}]}],"
            + "\"evtMods\":[{\"evtModID\":\"1201\",\"modalidadeID\":\"3\",\"divisaoID\":\"4\",\"sexoID\":\"1\",\"tipo\":\"chaveamento\"}],"
            + "\"locais\":[{\"ID\":31,\"latitude\":\"-22.8\",\"longitude\":\"-47.0\",\"endereco\":\"Av. 1\",\"imagens\":[\"301\"],"
            + "\"pracaesportiva\":{\"titulo_calendario\":\"Ginásio Multi\",\"titulo_aba\":\"Multi\"}}],"
            + "\"jogadores\":[{\"ID\":\"701\",\"pessoaID\":\"9701\",\"evtUniID\":\"501\",\"nome\":\"Lucas\",\"numero\":\"7\",\"evtMods\":[\"1201\"]},"
            + "{\"ID\":\"702\",\"pessoaID\":\"9702\",\"evtUniID\":\"501\",\"nome\":\"Pedro\",\"numero\":\"10\",\"evtMods\":[\"1201\"]}],"
            + "\"jogos\":["
            + "{\"ID\":\"1\",\"evtModID\":\"1201\",\"nome\":\"Final\",\"data\":\"2020-12-10 19:00:00\",\"localID\":\"31\",\"nivel\":\"1\",\"adv1\":\"501\",\"adv2\":\"502\","
            + "\"status\":\"iniciado\",\"placar\":{\"501\":2,\"502\":1},\"linkStreaming\":\"https://www.youtube.com/watch?v=abc123\","
            + "\"arbitragem\":[{\"nome\":\"Carlos\",\"funcao\":\"Árbitro\"}],"
            + "\"marcacoes\":[{\"ID\":\"1\",\"jogadorID\":\"702\",\"tipo\":1,\"tempo\":1,\"horario\":\"2020-12-10 19:06:00\"}]},"
            + "{\"ID\":\"2\",\"evtModID\":\"1201\",\"nome\":\"Semi\",\"data\":\"2099-06-10 15:00:00\",\"localID\":\"31\",\"nivel\":\"2\",\"adv1\":\"501\",\"adv2\":\"502\",\"status\":\"definido\"},"
            + "{\"ID\":\"3\",\"evtModID\":\"1201\",\"nome\":\"Semi\",\"data\":\"2020-06-10 15:00:00\",\"localID\":\"31\",\"nivel\":\"2\",\"adv1\":\"501\",\"adv2\":\"502\",\"status\":\"definido\"},"
            + "{\"ID\":\"4\",\"evtModID\":\"1201\",\"nome\":\"Quartas\",\"data\":\"2020-06-09 15:00:00\",\"localID\":\"31\",\"nivel\":\"4\",\"adv1\":\"501\",\"adv2\":\"502\","
            + "\"status\":\"finalizado\",\"wo\":\"501\",\"placar\":{\"501\":0,\"502\":1}},"
            + "{\"ID\":\"5\",\"evtModID\":\"1201\",\"nome\":\"Quartas\",\"data\":\"2020-06-09 17:00:00\",\"localID\":\"31\",\"nivel\":\"4\",\"adv1\":\"501\",\"adv2\":\"502\","
            + "\"status\":\"finalizado\",\"placar\":{\"501\":2,\"502\":2},\"penaltis\":{\"501\":3,\"502\":5}}]}";

    private EventServer server;

    @Before
    public void syncEvent() throws Exception {
        server = AppTestSupport.startServer(DATA);
        AtomicReference<Boolean> finished = new AtomicReference<>();
        new StartupManager(finished::set).startLoading();
        assertTrue(AppTestSupport.await(() -> finished.get() != null));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens a game as a Home or calendar row does: its id and the row's DisplayJogo (from site/resultados). */
    private ActivityController<JogoActivity> open(String jogoId) throws Exception {
        JSONArray rows;
        try (InputStream in = new URL(server.url() + "/index.php?r=site/resultados&eventoID=242&json_=true").openStream()) {
            rows = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        Bundle bundle = new Bundle();
        for (int i = 0; i < rows.length(); i++) {
            DisplayJogo row = DisplayJogo.fromJson(rows.getJSONObject(i));
            if (jogoId.equals(row.mJogoId)) {
                bundle.putSerializable("jogo_id", row.mJogoId);
                bundle.putSerializable("jogo_display", row);
            }
        }
        ActivityController<JogoActivity> controller =
                Robolectric.buildActivity(JogoActivity.class, new Intent().putExtras(bundle)).setup();
        ViewPager pager = controller.get().findViewById(R.id.jogo_tabs_view_pager);
        assertTrue(AppTestSupport.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0
                && !((SwipeRefreshLayout) controller.get().findViewById(R.id.swipe_layout)).isRefreshing()));
        return controller;
    }

    private static List<String> tabs(JogoActivity activity) {
        ViewPager pager = activity.findViewById(R.id.jogo_tabs_view_pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    private static String text(JogoActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "<hidden>";
    }

    @Test
    public void liveGameShowsScoreLiveTabsAndRefreshesOnlyWhileShown() throws Exception {
        ActivityController<JogoActivity> controller = open("1");
        JogoActivity activity = controller.get();

        assertEquals("Unicamp", text(activity, R.id.jogo_row_uni_1_title));
        assertEquals("USP", text(activity, R.id.jogo_row_uni_2_title));
        assertEquals("2", text(activity, R.id.jogo_row_goal_1));
        assertEquals("1", text(activity, R.id.jogo_row_goal_2));
        assertEquals("<hidden>", text(activity, R.id.jogo_row_wo));
        assertEquals(Arrays.asList("Informações", "Transmissão", "Lance a lance", "Estatísticas", "Jogadores", "Comentários"),
                tabs(activity));
        WebView video = activity.findViewById(R.id.youtube_web_view);
        assertEquals("https://www.youtube.com/embed/abc123", shadowOf(video).getLastLoadedUrl());
        assertEquals("Carlos", text(activity, R.id.a1_desc));

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_layout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue("auto_refresh_time (30 s) reloads the game", swipe.isRefreshing());
        assertTrue(AppTestSupport.await(() -> !swipe.isRefreshing()));
        assertEquals("2", text(activity, R.id.jogo_row_goal_1));

        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertFalse("no refresh once the screen is left", swipe.isRefreshing());
    }

    @Test
    public void playerOpensTheStatsDialogWithNextAndTheAthletesStatistics() throws Exception {
        JogoActivity activity = open("1").get();
        ViewPager pager = activity.findViewById(R.id.jogo_tabs_view_pager);
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView players = activity.findViewById(R.id.jogo_estatistica_atletas_list);
        players.measure(0, 0);
        players.layout(0, 0, 480, 800);
        players.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        JogadorStatsDialog dialog =
                (JogadorStatsDialog) activity.getSupportFragmentManager().findFragmentByTag("jogador_dialog");
        View view = dialog.getView();
        assertEquals("Lucas", text(view, R.id.estatisticas_atleta_nome));
        assertEquals(View.GONE, view.findViewById(R.id.estatistica_dialog_previous).getVisibility());
        view.findViewById(R.id.estatistica_dialog_next).performClick();
        assertEquals("Pedro", text(view, R.id.estatisticas_atleta_nome));
        assertEquals(View.GONE, view.findViewById(R.id.estatistica_dialog_next).getVisibility());

        view.findViewById(R.id.jogo_estatistica_jogador_dialog_all).performClick();
        Intent stats = shadowOf(activity).getNextStartedActivity();
        assertEquals(EstatisticasActivity.class.getName(), stats.getComponent().getClassName());
        assertEquals("702", ((JogadorBusca) stats.getSerializableExtra("jogador")).getJogadorID());
    }

    @Test
    public void notStartedGameHasNoStreamingTabAndNoScore() throws Exception {
        JogoActivity activity = open("2").get();

        assertEquals(Arrays.asList("Informações", "Lance a lance", "Estatísticas", "Jogadores", "Comentários"), tabs(activity));
        assertEquals("<hidden>", text(activity, R.id.jogo_row_goal_1));
        assertEquals("<hidden>", text(activity, R.id.jogo_row_penalti_uni_1));
    }

    @Test
    public void woAndPenaltiesShowOnTheirTeamsSide() throws Exception {
        JogoActivity wo = open("4").get();
        assertEquals("W.O.", text(wo, R.id.jogo_row_wo));
        assertEquals("0", text(wo, R.id.jogo_row_goal_1));
        assertEquals("1", text(wo, R.id.jogo_row_goal_2));

        JogoActivity penalties = open("5").get(); // the second team won on penalties
        assertEquals("<hidden>", text(penalties, R.id.jogo_row_wo));
        assertEquals("2", text(penalties, R.id.jogo_row_goal_1));
        assertEquals("(3)", text(penalties, R.id.jogo_row_penalti_uni_1));
        assertEquals("(5)", text(penalties, R.id.jogo_row_penalti_uni_2));
    }

    private static boolean calendarItemShown(JogoActivity activity) {
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar_layout);
        return toolbar.getMenu().findItem(R.id.action_add_calendar).isVisible();
    }

    @Test
    public void addToCalendarOnlyForAFutureGameNotStartedWithACalendarApp() throws Exception {
        assertFalse("no calendar app", calendarItemShown(open("2").get()));

        ComponentName calendar = new ComponentName("com.example.calendar", "com.example.calendar.Edit");
        IntentFilter filter = new IntentFilter(Intent.ACTION_INSERT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(calendar);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(calendar, filter);

        assertFalse("live", calendarItemShown(open("1").get()));
        assertFalse("not started, but in the past", calendarItemShown(open("3").get()));
        JogoActivity future = open("2").get();
        assertTrue(calendarItemShown(future));

        Toolbar toolbar = future.findViewById(R.id.toolbar_layout);
        assertTrue(future.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_add_calendar)));
        Intent insert = shadowOf(future).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertTrue(insert.getStringExtra(CalendarContract.Events.TITLE), insert.getStringExtra(CalendarContract.Events.TITLE).startsWith("Unicamp vs USP"));
        assertEquals("Ginásio Multi", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertEquals(DateUtils.dateTimeFormat.parse("2099-06-10 15:00:00").getTime(),
                insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }
}
