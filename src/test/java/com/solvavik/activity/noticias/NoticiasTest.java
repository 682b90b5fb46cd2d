/*
 * Checks the news screen against the sample event, with one news text swapped for an HTML version,
 * synced before each test. openNews stores the user's university, opens news from Home's drawer,
 * and checks the two tab titles. It then waits until the pager holds both pages with their loading
 * indicators hidden, and returns those pages. The tests read each page's list: the event's news on
 * the first page, the user's university news on the second, and the empty view when a page has
 * none.
 */
package com.solvavik.activity.noticias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.settings.AppSettings;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.solvavik.AppTestSupport;
import com.solvavik.activity.home.HomeActivity;
import com.solvavik.general.StartupManager;
import com.solvavik.lhesp2020.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.EventServer;

/** News, opened from the drawer, against the sample event (one news text in HTML). */
@RunWith(RobolectricTestRunner.class)
public class NoticiasTest {
    private EventServer server;

    @Before
    public void syncSampleEvent() throws Exception {
        String sample = Files.readString(Paths.get("stubs/server/sample-data.json"), StandardCharsets.UTF_8);
        // The searched text must match the sample exactly. The HTML tags test that the row shows
        // the text with its markup removed.
        server = AppTestSupport.startServer(sample.replace("\"Cinco universidades abrem hoje os jogos em Campinas.\"",
                "\"<p>Cinco <b>universidades</b> abrem hoje os jogos.</p>\""));
        AtomicReference<Boolean> done = new AtomicReference<>();
        new StartupManager(done::set).startLoading();
        // A non-null value only means the startup load finished.
        assertTrue(AppTestSupport.await(() -> done.get() != null));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the news from Home's drawer as the user of university {@code uniId}; returns the two tabs' pages once loaded. */
    private View[] openNews(String uniId) throws Exception {
        // The id is stored before Home is built, so the second tab lists that university's news.
        AppSettings.writeString("universidade_id", uniId);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.navigation_drawer)).getMenu().performIdentifierAction(R.id.drawer_news, 0);
        NoticiasActivity act = Robolectric.buildActivity(NoticiasActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TabLayout tabs = act.findViewById(R.id.sliding_tabs);
        assertEquals("Gerais", tabs.getTabAt(0).getText().toString());
        assertEquals("Minha equipe", tabs.getTabAt(1).getText().toString());
        ViewPager pager = act.findViewById(R.id.noticias_view_pager);
        // Both pages must be attached and done loading before their lists are read.
        assertTrue(AppTestSupport.await(() -> pager.getChildCount() == 2
                && pager.getChildAt(0).findViewById(R.id.noticias_loading).getVisibility() == View.GONE
                && pager.getChildAt(1).findViewById(R.id.noticias_loading).getVisibility() == View.GONE));
        return new View[] {pager.getChildAt(0), pager.getChildAt(1)};
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eventAndUniversityNewsWithTitleDateAndText() throws Exception {
        View[] tabs = openNews("11");
        RecyclerView event = tabs[0].findViewById(R.id.noticias_list);
        // Two event news items are expected, in display order: the semifinal item first, then the
        // opening.
        assertTrue(AppTestSupport.await(() -> event.getChildCount() == 2));
        assertEquals("Semifinais do futsal definidas", text(event.getChildAt(0), R.id.noticia_row_title));
        View opening = event.getChildAt(1);
        assertEquals("Abertura da LHESP 2020", text(opening, R.id.noticia_row_title));
        // The text is trimmed because rendering an HTML paragraph leaves trailing line breaks.
        assertEquals("Cinco universidades abrem hoje os jogos.", text(opening, R.id.noticia_row_description).trim());
        // The date view holds the day and month followed by a comma and a space; the time is in a
        // separate view.
        assertEquals("08 dez., ", text(opening, R.id.noticia_row_date));
        assertEquals("10:00", text(opening, R.id.noticia_row_hour));
        assertEquals(View.VISIBLE, opening.findViewById(R.id.noticia_row_image).getVisibility());

        RecyclerView team = tabs[1].findViewById(R.id.noticias_list);
        assertTrue(AppTestSupport.await(() -> team.getChildCount() == 1));
        assertEquals("Unicamp na final do futsal", text(team.getChildAt(0), R.id.noticia_row_title));
    }

    /** A university with no news of its own: its tab shows the empty view. */
    @Test
    public void tabWithNoNewsShowsItsEmptyView() throws Exception {
        // The sample has no news for university 12, so the second page must show its empty view.
        View[] tabs = openNews("12");
        assertEquals(View.VISIBLE, tabs[1].findViewById(R.id.noticias_empty).getVisibility());
        // The general page still lists news, which shows the emptiness comes from the university
        // filter.
        assertEquals(View.GONE, tabs[0].findViewById(R.id.noticias_empty).getVisibility());
    }
}
