/*
 * Checks the live-games screen end to end under Robolectric against a stub event server. The test
 * first waits for the empty text after the first load. It then hides that text and checks that a
 * swipe refresh brings it back, and separately that the auto-refresh timer does too. Last, it
 * checks that the launch helper starts the calendar screen. Hiding the empty view between steps
 * means each later wait can only pass after a new load shows it again.
 */
package com.solvavik.activity.jogos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.settings.AppSettings;

import com.solvavik.AppTestSupport;
import com.solvavik.activity.calendario.CalendarioActivity;
import com.solvavik.activity.calendario.CalendarioActivityTest;
import com.solvavik.lhesp2020.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.EventServer;

@RunWith(RobolectricTestRunner.class)
public class JogosActivityTest {
    private EventServer server;

    @After
    public void stopServer() {
        // The server is assigned inside the test body, so it is still null if the test fails
        // before that line.
        if (server != null) {
            server.stop();
        }
    }

    /** Outside the test environment (AppInfo.isTestEnvironment() is false) the live list shows its empty text. */
    @Test
    public void theLiveListShowsItsEmptyTextAgainOnEachSwipeAndTimerRefreshAndLaunchingItOpensTheCalendar() throws Exception {
        // The prefs are cleared first so no setting left by another test changes the refresh
        // interval read later.
        AppSettings.getPrefs().edit().clear().commit();
        server = AppTestSupport.startServer(CalendarioActivityTest.data());
        JogosActivity live = Robolectric.buildActivity(JogosActivity.class).setup().get();
        View empty = live.findViewById(R.id.jogos_empty);
        SwipeRefreshLayout swipe = live.findViewById(R.id.swipe_layout);
        assertTrue(AppTestSupport.await(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals("Nenhum jogo no momento", ((TextView) empty.findViewById(R.id.empty_text)).getText().toString());
        assertEquals(View.GONE, live.findViewById(R.id.jogos_loading).getVisibility());

        empty.setVisibility(View.GONE);
        // The swipe layout's private listener is called directly, as a pull gesture would call it,
        // because no drag is simulated here.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // The layout must report refreshing at once, before the load ends; the next wait then
        // requires that flag to drop.
        assertTrue(swipe.isRefreshing());
        assertTrue(AppTestSupport.await(() -> empty.getVisibility() == View.VISIBLE && !swipe.isRefreshing()));

        empty.setVisibility(View.GONE);
        // Advancing the main looper's clock by exactly the configured interval makes the timer
        // refresh fire inside this test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AppSettings.getAutoRefreshTime(live)));
        assertTrue(AppTestSupport.await(() -> empty.getVisibility() == View.VISIBLE));

        JogosActivity.launchJogos(live, null);
        assertEquals(CalendarioActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }
}
