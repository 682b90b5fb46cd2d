/*
 * Robolectric tests open the statistics screen from Home's drawer and check its modality,
 * university and athlete pages against the sample event from the stub server. Before each test the
 * sample data, with its player list reversed, is served and synced through StartupManager, and the
 * university and colour settings are written; after each test the server stops. The helpers follow
 * a user's route: openStatistics starts Home, fires the drawer item and builds the activity from
 * the Intent Home started, while selectAthlete opens the search, waits for one suggestion and
 * picks it. Some tests delete a local mark type or change the served JSON to cover data the screen
 * does not know.
 */
package com.solvavik.activity.estatisticas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.MarcacaoHelper;
import app.settings.AppSettings;

import com.activeandroid.query.Delete;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvavik.AppTestSupport;
import com.solvavik.activity.home.HomeActivity;
import com.solvavik.general.StartupManager;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.TipoMarcacao;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.EventServer;

/** Statistics by modality, by university and by athlete, opened from the drawer, against the sample event. */
@RunWith(RobolectricTestRunner.class)
public class EstatisticasTest {
    private EventServer server;

    @Before
    public void syncSampleEvent() throws Exception {
        // The players listed in reverse: the server still sends its player lists in ranking order.
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/sample-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // Gson's asList is a view backed by the array, so reversing it reverses the players in the
        // JSON that is served.
        Collections.reverse(data.getAsJsonArray("jogadores").asList());
        server = AppTestSupport.startServer(data.toString());
        // Stays null until StartupManager's callback runs; the await ends on any reported value,
        // true or false.
        AtomicReference<Boolean> done = new AtomicReference<>();
        new StartupManager(done::set).startLoading();
        assertTrue(AppTestSupport.await(() -> done.get() != null));
        // Written after the sync; tests that need another university overwrite universidade_id
        // before opening the screen.
        AppSettings.writeString("universidade_id", "11");
        AppSettings.writeString("selected_color", "#B71C1C");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads through the decor view so views anywhere in the activity's window are found.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Home, then the drawer's statistics item, as a user does. */
    private EstatisticasActivity openStatistics() {
        // Home is fully set up and its drawer item fired; the Intent Home started is then used to
        // build the statistics activity, so any extras Home adds are kept.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.navigation_drawer)).getMenu().performIdentifierAction(R.id.drawer_estatistica, 0);
        return Robolectric.buildActivity(EstatisticasActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private AutoCompleteTextView openAthleteSearch(EstatisticasActivity act) throws Exception {
        act.findViewById(R.id.header_atleta).performClick();
        // The search view appears only after the athlete header is tapped. This await's result is
        // not asserted, so a missing view fails at the lookup below instead.
        AppTestSupport.await(() -> act.findViewById(R.id.estatistica_atleta_search) != null);
        // search_src_text is the AutoCompleteTextView inside the appcompat SearchView, whose
        // adapter holds the suggestions.
        return act.findViewById(R.id.estatistica_atleta_search).findViewById(androidx.appcompat.R.id.search_src_text);
    }

    private static void search(EstatisticasActivity act, String query, boolean submit, int expectedResults) throws Exception {
        AutoCompleteTextView box = act.findViewById(androidx.appcompat.R.id.search_src_text);
        ((SearchView) act.findViewById(R.id.estatistica_atleta_search)).setQuery(query, submit);
        // The query is the assertion message, so a failure names the search step that did not
        // reach the expected count.
        assertTrue(query, AppTestSupport.await(() -> box.getAdapter().getCount() == expectedResults));
    }

    /** Searches a name and picks the first suggestion; returns once the athlete's modality pages are shown. */
    private void selectAthlete(EstatisticasActivity act, String name) throws Exception {
        AutoCompleteTextView box = openAthleteSearch(act);
        search(act, name, false, 1);
        // Calls the suggestion listener directly for position 0 with null views and ids, so the
        // pick depends only on the position.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertTrue(AppTestSupport.await(() -> act.findViewById(R.id.estatistica_atleta_acompanhar) != null));
    }

    @Test
    public void modalityShowsLeadersAndAMarkTypeRanksItsAthletes() throws Exception {
        EstatisticasActivity act = openStatistics();
        // The leaders' attack value is shown only once the modality data has loaded, so its view
        // marks the end of the load.
        assertTrue(AppTestSupport.await(() -> act.findViewById(R.id.estatistica_mod_ataque_marcados) != null));
        assertEquals("VÔLEI", text(act, R.id.estatisticas_mod_title));
        assertEquals("2.00", text(act, R.id.estatistica_mod_ataque_marcados));
        ViewGroup destaques = act.findViewById(R.id.estatistica_mod_destaques_layout);
        assertEquals("Beatriz Santos", text(destaques.getChildAt(0), R.id.destaque_row_name));
        RecyclerView grid = act.findViewById(R.id.estatistica_mod_estatisticas_grid);
        // The first modality lists two mark types, Ace first.
        assertTrue(AppTestSupport.await(() -> grid.getChildCount() == 2));
        assertEquals("Ace", text(grid.getChildAt(0), R.id.estatistica_title));

        // The "more" view of a mark type opens a dialog that ranks the athletes for that type.
        grid.getChildAt(0).findViewById(R.id.estatistica_more).performClick();
        assertTrue(AppTestSupport.await(() -> ShadowDialog.getLatestDialog() != null));
        Dialog ranking = ShadowDialog.getLatestDialog();
        RecyclerView list = ranking.findViewById(R.id.estatistica_mod_list);
        // The Ace ranking holds a single athlete.
        assertTrue(AppTestSupport.await(() -> list.getChildCount() == 1));
        assertEquals("Ace", text(ranking.getWindow().getDecorView(), R.id.estatistica_mod_title));
        // Tapping the athlete in the ranking starts the statistics screen for that athlete; the
        // started Intent is replayed to build a second activity.
        list.getChildAt(0).findViewById(R.id.destaque_row_name).performClick();

        Intent athlete = shadowOf(act).getNextStartedActivity();
        EstatisticasActivity stats = Robolectric.buildActivity(EstatisticasActivity.class, athlete).setup().get();
        assertTrue(AppTestSupport.await(() -> stats.findViewById(R.id.estatistica_atleta_partidas_value) != null));
        assertEquals("Beatriz Santos", text(stats, R.id.estatisticas_atleta_nome));
        assertEquals("USP", text(stats, R.id.estatisticas_atleta_uni));
    }

    /** Mackenzie is the carousel's first card: its statistics load without a swipe. */
    @Test
    public void universityTabShowsTheUsersUniversityByModality() throws Exception {
        // Overwrites the university before the screen opens, so the university tab shows Mackenzie
        // instead of university 11.
        AppSettings.writeString("universidade_id", "15");
        EstatisticasActivity act = openStatistics();
        act.findViewById(R.id.header_universidade).performClick();
        assertTrue(AppTestSupport.await(() -> act.findViewById(R.id.estatistica_uni_total_value) != null));
        assertEquals("Mackenzie", text(act, R.id.estatisticas_uni_title));
        assertEquals("3", text(act, R.id.estatisticas_uni_partidas_value));
        TabLayout tabs = act.findViewById(R.id.sliding_tabs);
        // The tabs list the university's modalities in this order.
        assertEquals("Atletismo 100m Masculino", tabs.getTabAt(0).getText().toString());
        assertEquals("Futsal Masculino", tabs.getTabAt(1).getText().toString());
        assertEquals("1", text(act, R.id.estatistica_uni_total_value));
        assertEquals("0", text(act, R.id.estatistica_uni_derrotas_value));
    }

    @Test
    public void athleteFoundByNameIsFollowedAndShownOnHome() throws Exception {
        EstatisticasActivity act = openStatistics();
        // Lower-case "lucas" finds "Lucas Andrade", so the name search ignores case.
        selectAthlete(act, "lucas");
        assertEquals("Lucas Andrade", text(act, R.id.estatisticas_atleta_nome));
        assertEquals("Unicamp", text(act, R.id.estatisticas_atleta_uni));
        assertEquals("4", text(act, R.id.estatisticas_atleta_partidas_pts));
        assertEquals("Futsal", ((TabLayout) act.findViewById(R.id.sliding_tabs)).getTabAt(0).getText().toString());
        assertEquals("3", text(act, R.id.estatistica_atleta_vit_value));
        assertEquals("100", text(act, R.id.estatistica_atleta_efi_value));

        TextView follow = act.findViewById(R.id.estatistica_atleta_acompanhar);
        // Following stores the athlete; the new Home built below reads it and shows the athlete's
        // card.
        follow.performClick();
        assertEquals("Atleta sendo acompanhado", follow.getText().toString());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View card = home.findViewById(R.id.home_estatistica);
        // Home's statistics card is hidden until its data loads.
        assertTrue(AppTestSupport.await(() -> card.getVisibility() == View.VISIBLE));
        assertEquals("Lucas Andrade", text(card, R.id.estatisticas_atleta_nome));
        assertEquals("Unicamp", text(card, R.id.estatisticas_atleta_uni));
    }

    /** Typing searches past three letters (and clears below), a submit searches any text, a name with no match finds nobody.
     *  Each step ends with its last search delivered: a search left waiting would hold the AsyncTask queue of later tests. */
    @Test
    public void searchThresholdSubmitAndNoMatch() throws Exception {
        EstatisticasActivity act = openStatistics();
        openAthleteSearch(act);
        // Four typed letters start a search; one athlete matches.
        search(act, "Luca", false, 1);
        search(act, "Zuleica", false, 0);
        // Three letters are searched only because the query is submitted.
        search(act, "Ana", true, 1);
        // Three typed letters are below the threshold, so the earlier suggestion is cleared and
        // the count drops to 0.
        search(act, "Luc", false, 0);
    }

    /** A mark type missing from the local types is left out of the grid; the rows shown open their own ranking.
     *  (A phone's height: on Robolectric's default 470dp screen the athlete's page leaves the grid no room.) */
    @Test
    @Config(qualifiers = "+w360dp-h780dp")
    public void markTypeUnknownLocallyIsLeftOutAndTheOthersOpenTheirOwnRanking() throws Exception {
        // Removes mark type 4 from the local database and reloads MarcacaoHelper's types, so the
        // screen no longer knows that type.
        new Delete().from(TipoMarcacao.class).where("tmarcacao_id = ?", 4).execute();
        MarcacaoHelper.getInstance().loadTipos();
        EstatisticasActivity act = openStatistics();
        selectAthlete(act, "Beatriz");
        RecyclerView grid = act.findViewById(R.id.marcacoes_list);
        assertTrue(AppTestSupport.await(() -> grid.getChildCount() == 1));
        // Checks the adapter too, so the missing type is truly left out and not just off screen.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("Bloqueio", text(grid.getChildAt(0), R.id.estatistica_title));

        grid.getChildAt(0).findViewById(R.id.estatistica_more).performClick();
        assertTrue(AppTestSupport.await(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals("Bloqueio", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.estatistica_mod_title));
    }

    /** The league leads the modality carousel wherever the server lists it. */
    @Test
    public void theLeagueLeadsTheModalities() throws Exception {
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/sample-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // Gson's parseString is lenient and accepts the single quotes. A league modality is added,
        // and its evtMod is inserted at the front of evtMods.
        data.getAsJsonArray("modalidades").add(JsonParser.parseString("{'ID':'7','nome':'Liga Beneditina','imagemQuadraID':'71','tipos':[],'tempos':[]}"));
        data.getAsJsonArray("evtMods").asList().add(0, JsonParser.parseString(
                "{'evtModID':'1207','modalidadeID':'7','divisaoID':'4','sexoID':'1','tipo':'grupo','tipoMarcacao':'estatistica'}"));
        server.stop();
        // Restarting on the previous port keeps the address the first server had, so the app's
        // requests reach the changed data.
        server = EventServer.startWithJson(data.toString(), server.port());
        EstatisticasActivity act = openStatistics();
        // The title view can exist before its text is set, so the wait also requires non-empty
        // text.
        assertTrue(AppTestSupport.await(() -> act.findViewById(R.id.estatisticas_mod_title) != null
                && !text(act, R.id.estatisticas_mod_title).isEmpty()));
        assertEquals("LIGA BENEDITINA", text(act, R.id.estatisticas_mod_title));
    }

    /** A mark type missing from the local types, listed on the modality page, still opens its ranking. */
    @Test
    public void modalityMarkOfATypeUnknownLocallyOpensItsRanking() throws Exception {
        new Delete().from(TipoMarcacao.class).where("tmarcacao_id = ?", 4).execute();
        MarcacaoHelper.getInstance().loadTipos();
        EstatisticasActivity act = openStatistics();
        // Unlike the athlete grid, the modality grid still holds both mark types after type 4 is
        // deleted.
        assertTrue(AppTestSupport.await(() -> act.findViewById(R.id.estatistica_mod_estatisticas_grid) != null
                && ((RecyclerView) act.findViewById(R.id.estatistica_mod_estatisticas_grid)).getChildCount() == 2));
        ((RecyclerView) act.findViewById(R.id.estatistica_mod_estatisticas_grid)).getChildAt(0).findViewById(R.id.estatistica_more).performClick();
        assertTrue(AppTestSupport.await(() -> ShadowDialog.getLatestDialog() != null));
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.estatistica_mod_list);
        assertTrue(AppTestSupport.await(() -> list.getChildCount() == 1));
        // The ranking of the unknown type still lists its athlete.
        assertEquals("Beatriz Santos", text(list.getChildAt(0), R.id.destaque_row_name));
    }

    /** A recreate (a rotation) on the university tab: the restored modality pages have no data of their own, the screen comes back. */
    @Test
    public void statisticsComeBackAfterARecreateOnTheUniversityTab() throws Exception {
        AppSettings.writeString("universidade_id", "15");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.navigation_drawer)).getMenu().performIdentifierAction(R.id.drawer_estatistica, 0);
        ActivityController<EstatisticasActivity> controller =
                Robolectric.buildActivity(EstatisticasActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        controller.get().findViewById(R.id.header_universidade).performClick();
        assertTrue(AppTestSupport.await(() -> controller.get().findViewById(R.id.estatistica_uni_total_value) != null));
        // Recreates the activity while the university tab is shown; the screen is expected to come
        // back on the modality page.
        controller.recreate();
        EstatisticasActivity act = controller.get();
        assertTrue(AppTestSupport.await(() -> act.findViewById(R.id.estatistica_mod_ataque_marcados) != null));
        assertEquals("VÔLEI", text(act, R.id.estatisticas_mod_title));
    }
}
