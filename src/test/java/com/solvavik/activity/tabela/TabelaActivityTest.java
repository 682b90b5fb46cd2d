/*
 * Robolectric tests of the standings screen, reached from the home drawer against a local stub
 * event server that serves the calendar test's data. Each test seeds preferences, including
 * whether the first-use showcase was seen, starts the server and opens TabelaActivity. It then
 * reads the phase tabs through `phases`, which first waits for loading to end. Filter panel steps
 * go through `click`, which idles the main looper long enough for the panel animation to finish.
 * The `@After` hook stops whichever server the test stored in `server`, so every test must assign
 * that field. Some tests add semifinal games by string-replacing the opening of the "jogos" array.
 */
package com.solvavik.activity.tabela;

import static com.solvavik.activity.calendario.CalendarioActivityTest.data;
import static com.solvavik.activity.calendario.CalendarioActivityTest.fromDrawer;
import static com.solvavik.activity.calendario.CalendarioActivityTest.popup;
import static com.solvavik.activity.calendario.CalendarioActivityTest.shown;
import static com.solvavik.activity.calendario.CalendarioActivityTest.startHome;
import static com.solvavik.activity.calendario.CalendarioActivityTest.tapShowcase;
import static com.solvavik.activity.calendario.CalendarioActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.settings.AppSettings;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.solvavik.AppTestSupport;
import com.solvavik.activity.home.HomeActivity;
import com.solvavik.activity.jogo.JogoActivity;
import com.solvavik.lhesp2020.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.EventServer;

@RunWith(RobolectricTestRunner.class)
public class TabelaActivityTest {
    private EventServer server;

    /** Waits until the standings are loaded and returns their phase tabs (none when hidden). */
    private static List<String> phases(TabelaActivity tabela) throws Exception {
        // The non-null check comes first because the loading view may not be inflated yet when
        // polling starts. Calling getVisibility on null would throw instead of simply retrying.
        assertTrue(AppTestSupport.await(() -> tabela.findViewById(R.id.tabela_loading) != null
                && tabela.findViewById(R.id.tabela_loading).getVisibility() == View.GONE));
        // Loading ending does not mean the tabs are built yet, so a short idle lets the work
        // posted after it run before the tabs are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TabLayout tabs = tabela.findViewById(R.id.sliding_tabs);
        List<String> titles = new ArrayList<>();
        // Visibility is part of the loop condition, so a hidden TabLayout yields an empty list.
        // The empty-view case relies on this.
        for (int i = 0; tabs.getVisibility() == View.VISIBLE && i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    /** Clicks the view {@code id} (the filter menu item for 0) and lets the panel's animation run. */
    private static void click(TabelaActivity tabela, int id) {
        // Here 0 stands for the toolbar filter action, since that is a menu item rather than a
        // view. clickMenuItem returns false if the item was not handled, which fails the test.
        if (id == 0) {
            assertTrue(shadowOf(tabela).clickMenuItem(R.id.action_filtrar));
        } else {
            tabela.findViewById(id).performClick();
        }
        // Two seconds covers the panel's open and close animation, so the visibility checks that
        // follow see the final state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String shownIn(TabelaActivity tabela, int id) {
        return shown(tabela.findViewById(id));
    }

    private TabelaActivity open(boolean showcaseSeen) throws Exception {
        // Clearing the prefs keeps one test's stored filter choices from leaking into the next.
        // The commit is synchronous, so the showcase flag is in place before the activity reads
        // it.
        AppSettings.getPrefs().edit().clear().putBoolean("settings_tabela_learned", showcaseSeen).commit();
        // Stored in the field so the @After hook can stop it.
        server = AppTestSupport.startServer(data());
        return fromDrawer(startHome(server), R.id.drawer_tabela, TabelaActivity.class);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void fromTheDrawerTheStandingsShowAGroupTableInPositionOrderAndAnAcceptedChoiceReloadsThem() throws Exception {
        // The showcase has not been seen, so it must be dismissed before the filter can be used.
        TabelaActivity tabela = open(false);
        tapShowcase(tabela);
        // The default choice, Vôlei Masculino, has a single Final phase in this data.
        assertEquals(Arrays.asList("Final"), phases(tabela));
        assertEquals("Tabela: Vôlei Masculino", title(tabela));

        // Opens the panel, opens the modality list, picks Futsal from its popup and accepts.
        click(tabela, 0);
        click(tabela, R.id.tabela_filter_mod_options);
        popup("Futsal");
        click(tabela, R.id.tabela_filter_accept);

        assertEquals(Arrays.asList("Fase de grupos", "Final"), phases(tabela));
        assertEquals("Tabela: Futsal Masculino", title(tabela));
        assertEquals(View.GONE, tabela.findViewById(R.id.tabela_filter_root).getVisibility());
        // Accepting stores the modality id and marks the setup as done.
        assertEquals("3", AppSettings.getString("settings_mod_tabela_selected", null));
        assertTrue(AppSettings.getBoolean("setup_done", false));
        // The header is read from the parent of the name view so that every column label is joined
        // into one string.
        assertEquals("Grupo A P J V D SG GP GC", shown((View) tabela.findViewById(R.id.tabela_grupo_header_name).getParent()));
        ViewGroup table = tabela.findViewById(R.id.tabela_grupo_row_grid);
        // Unicamp and Unesp tie on 3 points and a goal difference of 2. Unicamp is listed first,
        // with 3 goals for against Unesp's 2.
        assertEquals(Arrays.asList("Unicamp 3 1 1 0 2 3 1", "Unesp 3 1 1 0 2 2 0", "USP 0 2 0 2 -4 1 5"),
                Arrays.asList(shown(table.getChildAt(0)), shown(table.getChildAt(1)), shown(table.getChildAt(2))));

        ListView games = tabela.findViewById(R.id.tabela_item_jogo_list);
        assertEquals(1, games.getCount());
        assertEquals("Final Unicamp Unesp", shown(games.getChildAt(0)));
        // Tapping a game row starts JogoActivity with the game id passed as a serializable extra.
        games.performItemClick(games.getChildAt(0), 0, 0);
        Intent game = shadowOf(tabela).getNextStartedActivity();
        assertEquals(JogoActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("1013", game.getSerializableExtra("jogo_id"));
    }

    @Test
    public void cancelRestoresTheEarlierChoiceBackClosesThePanelAndAChoiceWithoutPhasesShowsTheEmptyView() throws Exception {
        // The showcase is marked as seen, so the screen can be used without tapping it away.
        TabelaActivity tabela = open(true);
        assertEquals(Arrays.asList("Final"), phases(tabela));

        click(tabela, 0);
        ((ViewGroup) tabela.findViewById(R.id.tabela_filter_sexo_options)).getChildAt(1).performClick();
        // Choosing a sex option writes its id at once, before any accept. This is why cancel has
        // something to restore.
        assertEquals("2", AppSettings.getString("settings_sex_tabela_selected", null));
        assertEquals("Futsal", shownIn(tabela, R.id.tabela_filter_mod_selected));
        // Cancel puts back the earlier sex "1" and modality "5", and the panel label returns to
        // Vôlei.
        click(tabela, R.id.tabela_filter_cancel);
        assertEquals(View.GONE, tabela.findViewById(R.id.tabela_filter_root).getVisibility());
        assertEquals("1", AppSettings.getString("settings_sex_tabela_selected", null));
        assertEquals("5", AppSettings.getString("settings_mod_tabela_selected", null));
        assertEquals("Vôlei", shownIn(tabela, R.id.tabela_filter_mod_selected));
        assertEquals("Tabela: Vôlei Masculino", title(tabela));

        click(tabela, 0);
        // With the panel open, back closes the panel instead of finishing the activity.
        tabela.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, tabela.findViewById(R.id.tabela_filter_root).getVisibility());
        assertFalse(tabela.isFinishing());

        click(tabela, 0);
        ((ViewGroup) tabela.findViewById(R.id.tabela_filter_sexo_options)).getChildAt(1).performClick();
        // Futsal Feminino has no phases, so the tabs are hidden and the empty view is shown.
        click(tabela, R.id.tabela_filter_accept);
        assertEquals(Arrays.asList(), phases(tabela));
        assertEquals(View.VISIBLE, tabela.findViewById(R.id.tabela_empty).getVisibility());
        assertEquals("Tabela: Futsal Feminino", title(tabela));
    }

    @Test
    public void aPhaseWithAnUnnamedGameStillListsTheNamedOnesInNameOrder() throws Exception {
        AppSettings.getPrefs().edit().clear().putBoolean("settings_tabela_learned", true).commit();
        // The template takes an ID suffix and a name. Single quotes are used for readability and
        // swapped for double quotes once the three games are built. The second game gets an empty
        // name.
        String semi = "{'ID':'102%s','evtModID':'1202','nome':'%s','nivel':'2','data':'2020-01-01 10:00:00','localID':'31',"
                + "'adv1':'501','adv2':'502','status':'definido'},";
        // The three semifinals are inserted at the front of the existing games array.
        server = AppTestSupport.startServer(data().replace("\"jogos\":[", ("\"jogos\":[" + String.format(semi, 1, "Semi 1")
                + String.format(semi, 2, "") + String.format(semi, 3, "Semi 2")).replace('\'', '"')));
        TabelaActivity tabela = fromDrawer(startHome(server), R.id.drawer_tabela, TabelaActivity.class);

        // Games with nivel 2 form a Semifinal tab, placed ahead of the Final.
        assertEquals(Arrays.asList("Semifinal", "Final"), phases(tabela));
        ListView games = tabela.findViewById(R.id.tabela_item_jogo_list);
        // The unnamed game comes first and shows only the team names, because shown joins the
        // row's texts. The named games follow in name order.
        assertEquals(Arrays.asList("Unicamp USP", "Semi 1 Unicamp USP", "Semi 2 Unicamp USP"),
                Arrays.asList(shown(games.getChildAt(0)), shown(games.getChildAt(1)), shown(games.getChildAt(2))));
    }

    @Test
    public void aRecreatedStandingsScreenKeepsNoPagesOfItsFormerOneBehind() throws Exception {
        AppSettings.getPrefs().edit().clear().putBoolean("settings_tabela_learned", true).commit();
        server = AppTestSupport.startServer(data());
        HomeActivity home = startHome(server);
        ((NavigationView) home.findViewById(R.id.navigation_drawer)).getMenu().performIdentifierAction(R.id.drawer_tabela, 0);
        // The screen is built from the intent the drawer recorded, so the test holds a controller
        // that can recreate it.
        ActivityController<TabelaActivity> controller = Robolectric.buildActivity(TabelaActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        assertEquals(Arrays.asList("Final"), phases(controller.get()));
        // Recreation restores fragments from the saved state. Reading the phases again waits until
        // the new instance has loaded.
        controller.recreate();
        assertEquals(Arrays.asList("Final"), phases(controller.get()));
        List<Fragment> fragments = controller.get().getSupportFragmentManager().getFragments();
        // A single fragment means no pages of the former instance were left behind. Passing the
        // list as the message shows any extra fragments if the check fails.
        assertEquals(fragments.toString(), 1, fragments.size());
    }

    @Test
    public void anUnplayedGameShownInARowThatHeldAPlayedOneIsNotStyledAsDecided() throws Exception {
        AppSettings.getPrefs().edit().clear().putBoolean("settings_tabela_learned", true).commit();
        // Vôlei's semifinals: one played, one not
        String semi = "{\"ID\":\"102%s\",\"evtModID\":\"1202\",\"nome\":\"Semi %s\",\"nivel\":\"2\",\"localID\":\"31\",\"adv1\":\"501\","
                + "\"adv2\":\"502\",\"data\":\"2020-06-10 10:00:00\",";
        // Semi 1 is finished with a 1–3 score, while Semi 2 is only scheduled ("definido").
        server = AppTestSupport.startServer(data().replace("\"jogos\":[", "\"jogos\":[" + String.format(semi, 1, 1)
                + "\"status\":\"finalizado\",\"placar\":{\"501\":1,\"502\":3}}," + String.format(semi, 2, 2) + "\"status\":\"definido\"},"));
        TabelaActivity tabela = fromDrawer(startHome(server), R.id.drawer_tabela, TabelaActivity.class);
        assertEquals(Arrays.asList("Semifinal", "Final"), phases(tabela));
        ListView games = tabela.findViewById(R.id.tabela_item_jogo_list);
        // Passing null as the convertView builds fresh rows for the played and the unplayed game.
        View played = games.getAdapter().getView(0, null, games), unplayed = games.getAdapter().getView(1, null, games);
        // Passing the played row as convertView reproduces ListView recycling a row for the
        // unplayed game.
        View recycled = games.getAdapter().getView(1, played, games);
        for (int id : new int[] {R.id.tabela_jogo_top_universidade, R.id.tabela_jogo_bottom_universidade}) {
            // Team-name colours in the recycled row must match those of a freshly built unplayed
            // row.
            assertEquals(((TextView) unplayed.findViewById(id)).getCurrentTextColor(), ((TextView) recycled.findViewById(id)).getCurrentTextColor());
        }
        for (int id : new int[] {R.id.tabela_jogo_top_image, R.id.tabela_jogo_bottom_image}) {
            // The logos in the recycled row must be fully opaque.
            assertEquals(1f, recycled.findViewById(id).getAlpha(), 0f);
        }
    }
}
