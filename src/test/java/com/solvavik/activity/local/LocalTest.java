/*
 * Exercises the places and parties screens, opened from Home's drawer after a full startup sync
 * against the stub server. The server serves the sample event file, optionally edited by plain
 * text replacement. The helpers sync and open Home, follow the intent the drawer started into the
 * target activity, find a list row by its title text, and tap a row to expand or collapse it and
 * wait for the new state. The tests check tab titles, expanded fields, and the intents each button
 * starts: a map route, the venue's calendar, a partner's order link or dialer, and a ticket link.
 */
package com.solvavik.activity.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.settings.AppSettings;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.solvavik.AppTestSupport;
import com.solvavik.activity.calendario.CalendarioActivity;
import com.solvavik.activity.festa.FestaActivity;
import com.solvavik.activity.home.HomeActivity;
import com.solvavik.general.StartupManager;
import com.solvavik.lhesp2020.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.EventServer;

/** Places (venues, lodging, partners) and parties, opened from the drawer after a sync of the sample event. */
@RunWith(RobolectricTestRunner.class)
public class LocalTest {
    /**
     * This is the end of a partner entry in the sample data; the partner test replaces it with
     * itself followed by a new partner object. If the text stops matching the file, the
     * replacement changes nothing and the wait for the added row fails.
     */
    private static final String PIZZARIA = "\"pedido\": \"https://pizzariadobarao.example/pedido\", \"botao\": \"Peça já\"}}";

    private EventServer server;

    @After
    public void stopServer() {
        // Every test here calls syncAndOpenHome, which sets the server, so no null check is
        // needed.
        server.stop();
    }

    /** Syncs the sample event, each {@code edits} pair replacing a text of it, and returns Home. */
    private HomeActivity syncAndOpenHome(String... edits) throws Exception {
        // The path is resolved against the working directory the tests run in.
        String data = Files.readString(Paths.get("stubs/server/sample-data.json"), StandardCharsets.UTF_8);
        // The edits are taken as search-and-replacement pairs; for example ("\"festa\": {",
        // "\"festaX\": {") is one pair and runs only the step with i = 0.
        for (int i = 0; i < edits.length; i += 2) {
            data = data.replace(edits[i], edits[i + 1]);
        }
        server = AppTestSupport.startServer(data);
        AtomicReference<Boolean> done = new AtomicReference<>();
        // The callback receives a Boolean, so a non-null value means loading finished; whether it
        // succeeded is not checked here.
        new StartupManager(done::set).startLoading();
        assertTrue(AppTestSupport.await(() -> done.get() != null));
        // The university id is written after the sync and before Home is built, so Home opens for
        // a user of that university.
        AppSettings.writeString("universidade_id", "11");
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static <T extends Activity> T openFromDrawer(HomeActivity home, int item, Class<T> type) {
        ((NavigationView) home.findViewById(R.id.navigation_drawer)).getMenu().performIdentifierAction(item, 0);
        // Performing the drawer action only records the intent; the target activity is built from
        // that recorded intent.
        return Robolectric.buildActivity(type, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The list row (as laid out now) whose title reads {@code title}, or null. */
    private static View row(View root, String title) {
        // A match needs both the row-title id and the exact text, so the same text in another view
        // does not count.
        if (root instanceof TextView && root.getId() == R.id.local_row_title && title.equals(((TextView) root).getText().toString())) {
            View row = root;
            // Climbs from the title until the parent is the RecyclerView, so the view returned is
            // the row's item view.
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            return row;
        }
        // This is a depth-first search where the first match wins. The instanceof test is repeated
        // on each pass, so a leaf view runs no iterations.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = row(((ViewGroup) root).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the row titled {@code title} and returns it once it shows {@code expanded}. */
    private static View tap(Activity act, String title, boolean expanded) throws Exception {
        View root = act.findViewById(R.id.content_frame);
        // A collapsed row is opened by its collapsed header, and an expanded row is closed by its
        // expanded part.
        row(root, title).findViewById(expanded ? R.id.local_row_collapsed_layout : R.id.local_expanded_layout).performClick();
        // The row is looked up again on each poll, so the check follows whichever view shows that
        // title after the click.
        assertTrue(AppTestSupport.await(() -> row(root, title).findViewById(R.id.local_expanded_layout).getVisibility() == (expanded ? View.VISIBLE : View.GONE)));
        return row(root, title);
    }

    private static Intent nextStarted() {
        // Reads the next start recorded for the application, which is where the tests find starts
        // made from buttons inside rows.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void venueRowExpandsCollapsesRoutesAndOpensTheCalendarOfThatVenue() throws Exception {
        LocalActivity act = openFromDrawer(syncAndOpenHome(), R.id.drawer_locais, LocalActivity.class);
        TabLayout tabs = act.findViewById(R.id.local_sliding_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Jogos", tabs.getTabAt(0).getText().toString());
        assertEquals("Alojamentos", tabs.getTabAt(1).getText().toString());
        assertEquals("Parceiros", tabs.getTabAt(2).getText().toString());
        // The search covers the whole content frame, so rows of any page already laid out are
        // found.
        assertTrue(AppTestSupport.await(() -> row(act.findViewById(R.id.content_frame), "Moradia Estudantil") != null));

        View fef = tap(act, "Ginásio da FEF", true);
        assertEquals("Futsal, Vôlei", ((TextView) fef.findViewById(R.id.local_row_expanded_2_subtitle)).getText().toString());
        // Collapsing and expanding again checks the toggle both ways and leaves the row open for
        // the button checks.
        tap(act, "Ginásio da FEF", false);
        fef = tap(act, "Ginásio da FEF", true);

        fef.findViewById(R.id.local_row_expanded_btn_trajeto).performClick();
        // The destination must be this venue's coordinates; the \d* parts accept any number of
        // further decimal digits.
        assertTrue(nextStarted().getDataString().matches("http://maps\\.google\\.com/maps\\?daddr=-22\\.8178\\d*,-47\\.069\\d*"));

        fef.findViewById(R.id.local_row_expanded_btn_1).performClick();
        Intent calendar = nextStarted();
        assertEquals(CalendarioActivity.class.getName(), calendar.getComponent().getClassName());
        // Opening the venue's calendar also finishes the places screen.
        assertTrue(act.isFinishing());
        // The learned flag is set before the calendar is built, so it is already on when that
        // screen sets up.
        AppSettings.setCalendarLearned(act, true);
        CalendarioActivity shown = Robolectric.buildActivity(CalendarioActivity.class, calendar).setup().get();
        assertEquals("Calendário: Ginásio da FEF", ((TextView) shown.findViewById(R.id.toolbar_title)).getText().toString());
    }

    /** The server has no game at the athletics track: its calendar lists the venue's disputes from the local tables. */
    @Test
    public void aVenueWithOnlyDisputesListsThemInItsCalendar() throws Exception {
        LocalActivity act = openFromDrawer(syncAndOpenHome(), R.id.drawer_locais, LocalActivity.class);
        assertTrue(AppTestSupport.await(() -> row(act.findViewById(R.id.content_frame), "Pista de Atletismo") != null));
        tap(act, "Pista de Atletismo", true).findViewById(R.id.local_row_expanded_btn_1).performClick();
        AppSettings.setCalendarLearned(act, true);
        CalendarioActivity shown = Robolectric.buildActivity(CalendarioActivity.class, nextStarted()).setup().get();
        // The empty view is read only after loading has ended, so a view not yet filled cannot
        // pass as a non-empty list.
        assertTrue(AppTestSupport.await(() -> shown.findViewById(R.id.calendario_loading).getVisibility() == View.GONE));
        assertEquals(View.GONE, shown.findViewById(R.id.calendario_empty).getVisibility());
        assertEquals(1, ((TabLayout) shown.findViewById(R.id.sliding_tabs)).getTabCount()); // the athletics row, on its first day
    }

    /** A partner's button opens its order link when it has one, and dials its phone otherwise. */
    @Test
    public void partnerButtonOpensTheOrderLinkOrDials() throws Exception {
        // The added partner has empty coordinates and an empty order link, which covers the hidden
        // route button and the dial fallback in one row.
        LocalActivity act = openFromDrawer(syncAndOpenHome(PIZZARIA, PIZZARIA + ",\n{\"ID\": 38, \"latitude\": \"\", \"longitude\": \"\", \"endereco\": \"Rua 2\", "
                + "\"parceiro\": {\"nome\": \"Açaí da Praça\", \"localIDR\": \"38\", \"horarios\": \"10h às 22h\", \"categoria\": \"Lanches\", "
                + "\"telefone\": \"(19) 3289-0000\", \"pedido\": \"\"}}"), R.id.drawer_locais, LocalActivity.class);
        assertTrue(AppTestSupport.await(() -> row(act.findViewById(R.id.content_frame), "Açaí da Praça") != null));

        View pizzaria = tap(act, "Pizzaria do Barão", true);
        TextView order = pizzaria.findViewById(R.id.local_row_expanded_btn_1);
        assertEquals("Peça já", order.getText().toString());
        order.performClick();
        assertEquals("https://pizzariadobarao.example/pedido", nextStarted().getDataString());

        View acai = tap(act, "Açaí da Praça", true);
        // With no coordinates, the route button is hidden.
        assertEquals(View.GONE, acai.findViewById(R.id.local_row_expanded_btn_trajeto).getVisibility());
        acai.findViewById(R.id.local_row_expanded_btn_1).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The phone text goes into the dial URI as written, including parentheses and spaces.
        assertEquals("tel:(19) 3289-0000", dial.getDataString());
    }

    @Test
    public void partiesShowDrinksAttractionsAndTheTicketLink() throws Exception {
        FestaActivity act = openFromDrawer(syncAndOpenHome(),
                R.id.drawer_festas, FestaActivity.class);
        assertTrue(AppTestSupport.await(() -> row(act.findViewById(R.id.content_frame), "Festa de Encerramento") != null));
        View festa = tap(act, "Festa de Encerramento", true);
        // On a party row, expanded subtitles 3 and 4 hold the attractions and the drinks.
        assertEquals("DJ Bruno e Bateria Unicamp", ((TextView) festa.findViewById(R.id.local_row_expanded_3_subtitle)).getText().toString());
        assertEquals("Open bar (cerveja, refrigerante e água)", ((TextView) festa.findViewById(R.id.local_row_expanded_4_subtitle)).getText().toString());
        festa.findViewById(R.id.local_row_expanded_btn_1).performClick();
        assertEquals("https://ingressos.example/festa-encerramento", nextStarted().getDataString());
    }

    @Test
    public void partiesItemIsHiddenWhenTheEventHasNone() throws Exception {
        // Renaming the key leaves the event with no parties object, and the drawer item must then
        // be hidden.
        HomeActivity home = syncAndOpenHome("\"festa\": {", "\"festaX\": {");
        assertFalse(((NavigationView) home.findViewById(R.id.navigation_drawer)).getMenu().findItem(R.id.drawer_festas).isVisible());
    }

    /** A recreate (a rotation) restores the places' pages by themselves: they list their places again. */
    @Test
    public void placesComeBackAfterARecreate() throws Exception {
        HomeActivity home = syncAndOpenHome();
        ((NavigationView) home.findViewById(R.id.navigation_drawer)).getMenu().performIdentifierAction(R.id.drawer_locais, 0);
        // The controller is kept so the activity can be recreated; get() after recreate returns
        // the new instance.
        ActivityController<LocalActivity> controller = Robolectric.buildActivity(LocalActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        controller.recreate();
        LocalActivity act = controller.get();
        // Rows that both titles name must reappear, so more than the first page is rebuilt.
        assertTrue(AppTestSupport.await(() -> row(act.findViewById(R.id.content_frame), "Ginásio da FEF") != null
                && row(act.findViewById(R.id.content_frame), "Moradia Estudantil") != null));
    }
}
