/*
 * Robolectric tests check the Home screen against a stub event server: the full sample event, an
 * event that ended with nothing to show, the countdown before an event starts, and the countdown
 * timer threads. openHome marks the drawer as learned, starts the server, and syncs through
 * StartupManager. It then saves the chosen university on the not-yet-created activity before
 * setting it up, and waits for the loading view to disappear. Prefs are cleared before each test;
 * afterwards Home is finished and the server stopped. eventOnly and at build minimal events whose
 * dates are relative to the current time.
 */
package com.solvavik.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.helpers.UniversidadeHelper;
import app.settings.AppSettings;

import com.solvavik.AppTestSupport;
import com.solvavik.activity.jogo.JogoActivity;
import com.solvavik.activity.noticias.NoticiasActivity;
import com.solvavik.general.KnApplication;
import com.solvavik.general.StartupManager;
import com.solvavik.lhesp2020.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.EventServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private EventServer server;
    private ActivityController<HomeActivity> controller;
    private View root;

    @Before
    public void freshInstall() {
        // commit writes synchronously, so the cleared prefs are in effect before the test body
        // runs.
        AppSettings.getPrefs().edit().clear().commit(); // AppSettings keeps its prefs object across tests
    }

    @After
    public void tearDown() {
        // Both are null when a test fails before openHome assigns them.
        if (controller != null) {
            controller.get().finish(); // the countdown's timer stops posting once Home is finishing
        }
        if (server != null) {
            server.stop();
        }
    }

    /** An event with only its name, image, city and dates, and one university. */
    private static String eventOnly(String start, String end) {
        return "{\"evento\":{\"ID\":\"242\",\"nome\":\"LHESP\",\"imagemID\":\"900\",\"cidade\":\"Campinas\",\"dataInicio\":\"" + start
                + "\",\"dataTermino\":\"" + end + "\"},\"universidades\":[{\"ID\":\"11\",\"evtUnivID\":\"501\","
                + "\"nome\":\"Unicamp\",\"cor\":\"#B71C1C\",\"corfonte\":\"#FFFFFF\",\"divisaoID\":\"4\"}]}";
    }

    private static String at(long millis) {
        // Formats in the default time zone with the "yyyy-MM-dd HH:mm:ss" pattern used for the
        // event dates; Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /** Starts the server, syncs as the splash screen does, chooses the university and opens Home (after its tutorial). */
    private HomeActivity openHome(String json, String universidadeId) throws Exception {
        // Set before Home starts, so its drawer tutorial counts as already seen.
        AppSettings.setDrawerLearned(KnApplication.getInstance(), true);
        server = AppTestSupport.startServer(json);
        AtomicReference<Boolean> synced = new AtomicReference<>();
        new StartupManager(synced::set).startLoading();
        assertTrue(AppTestSupport.await(() -> synced.get() != null));
        controller = Robolectric.buildActivity(HomeActivity.class);
        // get() before setup returns the activity before onCreate, so the university is saved
        // before Home's first load.
        HomeActivity home = controller.get();
        home.saveUniversity(UniversidadeHelper.getInstance().findById(universidadeId));
        controller.setup();
        // The loading view turning GONE marks the end of Home's load.
        assertTrue(AppTestSupport.await(() -> home.findViewById(R.id.home_loading).getVisibility() == View.GONE));
        root = home.getWindow().getDecorView();
        return home;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static boolean shown(View parent, int id) {
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void homeShowsTheEventFromTheServerAndAGameRowOpensTheGame() throws Exception {
        AppSettings.writeString("atleta_acompanhar", "701"); // followed on the statistics screen
        AppSettings.writeString("atleta_acompanhar_name", "Lucas Andrade");
        AppSettings.writeString("atleta_acompanhar_uni", "501");
        // Nineteen launches are stored, so this launch is the twentieth, which brings the rate-me
        // dialog checked below.
        AppSettings.getPrefs().edit().putInt("rate_me_launches", 19).apply();
        String sample = new String(Files.readAllBytes(Paths.get("stubs/server/sample-data.json")), StandardCharsets.UTF_8);
        HomeActivity home = openHome(sample, "13"); // Unesp: one live and one next game

        assertTrue(shown(root, R.id.home_main));
        assertEquals("LHESP 2020", text(root, R.id.home_info_title));
        assertEquals("Campinas - SP", text(root, R.id.home_info_place));
        // Only the prefix is checked; the month name follows it.
        assertTrue(text(root, R.id.home_info_date).startsWith("8 a 13 de "));
        // card_totais: the totals replace the countdown
        assertTrue(!shown(root, R.id.home_info_remaining_day_value));
        ViewGroup totais = home.findViewById(R.id.home_info_other_info);
        // Four totals cards; the first counts five universities.
        assertEquals(4, totais.getChildCount());
        assertEquals("5", text(totais.getChildAt(0), R.id.home_total_title));
        assertEquals("Universidades", text(totais.getChildAt(0), R.id.home_total_subtitle));
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.home_next_games_layout)).getChildCount());
        assertTrue(shown(root, R.id.home_next_event) && shown(root, R.id.home_alojamento));
        assertEquals("Semifinais do futsal definidas", text(root, R.id.noticia_row_title));
        View estatistica = home.findViewById(R.id.home_estatistica);
        assertTrue(shown(root, R.id.home_estatistica));
        assertEquals("Lucas Andrade", text(estatistica, R.id.estatisticas_atleta_nome));
        assertEquals("Unicamp", text(estatistica, R.id.estatisticas_atleta_uni));
        assertTrue(shown(root, R.id.home_site) && !shown(root, R.id.home_wp));
        // Home's own toolbar: transparent, black title
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) home.findViewById(R.id.toolbar_layout).getBackground()).getColor());
        assertEquals(Color.BLACK, ((TextView) home.findViewById(R.id.toolbar_title)).getCurrentTextColor());
        // the 20th launch brings the rate-me dialog
        AlertDialog rateMe = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rateMe.isShowing());
        rateMe.dismiss();

        View live = ((ViewGroup) home.findViewById(R.id.home_live_games_layout)).getChildAt(0);
        assertEquals("PUC-Campinas", text(live, R.id.home_game_row_uni_1));
        assertEquals("Unesp", text(live, R.id.home_game_row_uni_2));
        assertEquals("1", text(live, R.id.home_game_row_uni_1_value));
        live.performClick();
        Intent game = shadowOf(home).getNextStartedActivity();
        assertEquals(JogoActivity.class.getName(), game.getComponent().getClassName());
        // The game screen receives the game's id as the "jogo_id" extra.
        assertEquals("1007", game.getStringExtra("jogo_id"));

        home.findViewById(R.id.home_noticia_all).performClick();
        assertEquals(NoticiasActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.home_fb).performClick();
        Intent facebook = shadowOf(home).getNextStartedActivity();
        // The Facebook button targets the Facebook app's package with the page's link.
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertEquals("https://facebook.com/lhesp", facebook.getDataString());
    }

    @Test
    public void whenTheServerHasNothingToShowTheEmptyTextShows() throws Exception {
        // An event that started 30 days ago and lasted two days has ended.
        long past = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30);
        // the neutral choice: the server has no score of it either
        HomeActivity home = openHome(eventOnly(at(past), at(past + TimeUnit.DAYS.toMillis(2))), "-999");

        assertTrue(shown(root, R.id.home_empty));
        assertTrue(!shown(root, R.id.home_main));
        assertEquals("Não há informações no LHESP 2020 no momento.", text(root, R.id.home_empty));
    }

    @Test
    public void beforeTheStartTheCountdownShowsTheDaysHoursAndMinutesLeft() throws Exception {
        // Starts 2 days, 3 hours, 4 minutes and 30 seconds ahead; the extra 30 seconds leave room
        // for setup, so the minutes still read 4.
        long start = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(2) + TimeUnit.HOURS.toMillis(3)
                + TimeUnit.MINUTES.toMillis(4) + TimeUnit.SECONDS.toMillis(30);
        HomeActivity home = openHome(eventOnly(at(start), at(start + TimeUnit.DAYS.toMillis(5))), "11");

        assertTrue(shown(root, R.id.home_main)); // the dates and city alone are data before the start
        assertTrue(shown(root, R.id.home_info_remaining_day_value));
        assertTrue(!shown(root, R.id.home_info_other_info));
        assertEquals("2", text(root, R.id.home_info_remaining_day));
        assertEquals("3", text(root, R.id.home_info_remaining_hour));
        assertEquals("4", text(root, R.id.home_info_remaining_min));
    }

    private static long timerThreads() {
        // Counts live threads whose names start with "Timer-", the default name of a
        // java.util.Timer thread.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** Each resume reloads Home and starts the countdown anew: the earlier countdown stops, and the last one stops with Home. */
    @Test
    public void countdownTimersStopWhenReplacedAndWhenHomeIsDestroyed() throws Exception {
        // The count is taken before Home starts, so timers from elsewhere do not affect the
        // comparison.
        long before = timerThreads();
        long start = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(2);
        HomeActivity home = openHome(eventOnly(at(start), at(start + TimeUnit.DAYS.toMillis(5))), "11");
        for (int i = 0; i < 2; i++) {
            // Each pause and resume reloads Home and starts a new countdown; the loop runs two
            // cycles.
            controller.pause().resume();
            assertTrue(AppTestSupport.await(() -> home.findViewById(R.id.home_loading).getVisibility() == View.GONE));
        }
        controller.pause().stop().destroy();
        // Getting back to the starting count means each countdown started here has ended.
        assertTrue(AppTestSupport.await(() -> timerThreads() == before));
    }
}
