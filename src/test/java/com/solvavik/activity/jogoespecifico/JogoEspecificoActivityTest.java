/*
 * Robolectric tests for JogoEspecificoActivity, a modality's screen with info, streaming, one tab
 * per dispute, and comments. Each test calls `open` with its own fixture: it starts the stub
 * server, syncs through StartupManager, and launches the activity with the extras a row passes
 * (evtModID 1203, modality 9). Pages are read by selecting them and fetching the fragment's view
 * from the adapter.
 */
package com.solvavik.activity.jogoespecifico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.solvavik.AppTestSupport;
import com.solvavik.activity.jogo.JogoActivityTest;
import com.solvavik.general.StartupManager;
import com.solvavik.lhesp2020.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.EventServer;

/** An individual modality's disputes, opened from its row (calendar, Home) by evtModID. */
@RunWith(RobolectricTestRunner.class)
public class JogoEspecificoActivityTest {
    /**
     * A shared dispute prefix: the result field is a time in seconds sorted ascending, so the
     * lowest value ranks first.
     */
    static final String DISPUTE = "{\"evtModID\":\"1203\",\"localID\":\"33\",\"campo\":\"Tempo\",\"unidade\":\"s\",\"ordenamento\":\"ASC\",";
    /**
     * Dispute 61 is finished, with a time for every athlete except Caio (ID 4), whose value is
     * empty. Dispute 62 is a not-started final in the far future with a streaming link. There are
     * no universities.
     */
    static final String DATA = "{\"evento\":{\"ID\":\"242\"},\"divisoes\":[{\"ID\":\"4\",\"nome\":\"A\",\"nomeExibicao\":\"A\"}],"
            + "\"sexos\":[{\"ID\":\"1\",\"nome\":\"m\",\"nomeExibicao\":\"Masculino\"}],\"universidades\":[],\"tiposMarcacao\":[],"
            + "\"modalidades\":[{\"ID\":\"9\",\"nome\":\"Atletismo 100m\",\"tipos\":[],\"tempos\":[]}],"
            + "\"evtMods\":[{\"evtModID\":\"1203\",\"modalidadeID\":\"9\",\"divisaoID\":\"4\",\"sexoID\":\"1\",\"tipo\":\"individual\"}],"
            + "\"locais\":[{\"ID\":33,\"latitude\":\"0\",\"longitude\":\"0\",\"endereco\":\"R\",\"imagens\":[\"1\"],\"pracaesportiva\":{\"titulo_calendario\":\"Pista\",\"titulo_aba\":\"P\"}}],"
            + "\"jogadores\":[{\"ID\":\"1\",\"nome\":\"Lucas\"},{\"ID\":\"2\",\"nome\":\"Marcos\"},{\"ID\":\"3\",\"nome\":\"Rodrigo\"},{\"ID\":\"4\",\"nome\":\"Caio\"}],"
            + "\"disputas\":[" + DISPUTE + "\"ID\":\"61\",\"nome\":\"Eliminatória\",\"data\":\"2020-06-10 09:00:00\",\"status\":\"finalizado\","
            + "\"atletas\":{\"4\":\"\",\"1\":\"11.02\",\"2\":\"11.35\",\"3\":\"10.98\"}},"
            + DISPUTE + "\"ID\":\"62\",\"nome\":\"Final\",\"data\":\"2099-06-10 16:00:00\",\"status\":\"definido\","
            + "\"linkStreaming\":\"https://www.twitch.tv/lhesp\",\"atletas\":{\"1\":\"\",\"3\":\"\"}}]}";

    private EventServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private static View page(ViewPager pager, int position) {
        // Selecting the page and idling creates its fragment; instantiateItem then returns the
        // fragment so its view can be read.
        pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /** Opens the modality as its row does, after the event's sync. */
    private JogoEspecificoActivity open(String data) throws Exception {
        server = AppTestSupport.startServer(data);
        AtomicReference<Boolean> synced = new AtomicReference<>();
        new StartupManager(synced::set).startLoading();
        assertTrue(AppTestSupport.await(() -> synced.get() != null));
        // The row's extras give both the evtModID and the modality ID.
        Intent row = new Intent().putExtra("jogo_especifico_modalidade_evt_id", "1203").putExtra("jogo_especifico_modalidade_id", "9");
        JogoEspecificoActivity activity = Robolectric.buildActivity(JogoEspecificoActivity.class, row).setup().get();
        ViewPager pager = activity.findViewById(R.id.jogo_especifico_especial_view_pager);
        assertTrue(AppTestSupport.await(() -> pager.getAdapter() != null));
        return activity;
    }

    @Test
    public void aTabPerDisputeWithItsAthletesInClassificationOrder() throws Exception {
        JogoEspecificoActivity activity = open(DATA);
        ViewPager pager = activity.findViewById(R.id.jogo_especifico_especial_view_pager);

        List<String> tabs = new ArrayList<>();
        // Titles are trimmed, so surrounding spaces in the adapter's titles do not affect the
        // comparison.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) tabs.add(pager.getAdapter().getPageTitle(i).toString().trim());
        assertEquals(Arrays.asList("Informações", "Transmissão", "Eliminatória", "Final", "Comentários"), tabs);
        // The toolbar joins the modality name with the sex's display name.
        assertEquals("Atletismo 100m Masculino", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        TextView modality = page(pager, 0).findViewById(R.id.modalidade_desc);
        assertTrue(modality.isShown());
        assertEquals("Atletismo 100m", modality.getText().toString());
        WebView stream = page(pager, 1).findViewById(R.id.streaming_web_view);
        // The streaming link loads as stored, without conversion to another form.
        assertEquals("https://www.twitch.tv/lhesp", shadowOf(stream).getLastLoadedUrl());

        ListView athletes = page(pager, 2).findViewById(R.id.jogo_especifico_especial_item_list);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < athletes.getAdapter().getCount(); i++) {
            // getView with a null convertView builds each row directly from the ListView's
            // adapter.
            View line = athletes.getAdapter().getView(i, null, athletes);
            lines.add(((TextView) line.findViewById(R.id.jogo_especifico_jogador_uni)).getText() + " "
                    + ((TextView) line.findViewById(R.id.jogo_especifico_jogador_atleta)).getText() + " "
                    + ((TextView) line.findViewById(R.id.jogo_especifico_jogador_valor)).getText());
        }
        // Ascending order gives 10.98 < 11.02 < 11.35, so Rodrigo, Lucas and Marcos take places 1
        // to 3, with "s" added to each time. Caio, with no time, is listed last with "-" and an
        // empty value.
        assertEquals(Arrays.asList("1 Rodrigo 10.98s", "2 Lucas 11.02s", "3 Marcos 11.35s", "- Caio "), lines);
    }

    @Test
    public void aModalityNotStartedGoesToTheCalendarWithItsPlace() throws Exception {
        JogoActivityTest.installCalendarApp();
        // Moving the first dispute to a future date with "definido" status leaves no started or
        // past dispute, so the calendar item should show.
        JogoEspecificoActivity activity = open(DATA.replace("2020-06-10 09:00:00\",\"status\":\"finalizado", "2099-06-09 09:00:00\",\"status\":\"definido"));
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar_layout)).getMenu();
        assertTrue(menu.findItem(R.id.action_add_calendar).isVisible());

        menu.performIdentifierAction(R.id.action_add_calendar, 0);
        Intent event = shadowOf(activity).getNextStartedActivity();
        // The event title is the modality name, and the location is location 33's calendar title.
        assertEquals("Atletismo 100m", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Pista", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
    }
}
