/*
 * Covers the settings screen, using a small inline event as the stub server's data. A
 * request-finished listener records every URL the app's request queue completes, so tests can
 * count calls by URL fragment. Before each test, a chosen university, its color and the
 * drawer-learned flag are stored; after each test, the server is stopped and the language reset.
 * The tests check that the news switch and refresh time persist and are used by the push service
 * and the live-games timer. They also check that picking another university reaches Home, the
 * drawer header and the toolbar colors. A language change must save the choice and schedule a
 * restart, while a security manager blocks the process exit.
 */
package com.solvavik.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import app.settings.AppSettings;

import com.google.android.material.navigation.NavigationView;
import com.solvavik.AppTestSupport;
import com.solvavik.activity.home.HomeActivity;
import com.solvavik.activity.jogos.JogosActivity;
import com.solvavik.activity.noticias.NoticiasActivity;
import com.solvavik.activity.setup.SetupActivity;
import com.solvavik.activity.splash.SplashActivity;
import com.solvavik.general.KnActivity;
import com.solvavik.general.KnApplication;
import com.solvavik.general.StartupManager;
import com.solvavik.lhesp2020.R;
import com.solvavik.notification.MyFirebaseMessagingService;

import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.EventServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * A minimal event with two universities, each with its own background and font color, so a
     * university change shows up in the toolbar colors.
     */
    static final String DATA = "{\"evento\":{\"ID\":\"242\",\"nome\":\"LHESP\",\"cidade\":\"Campinas\",\"dataInicio\":\"2026-12-08 08:00:00\","
            + "\"dataTermino\":\"2026-12-13 20:00:00\",\"imagemID\":\"900\"},"
            + "\"divisoes\":[{\"ID\":\"4\",\"nome\":\"A\",\"nomeExibicao\":\"Divisão A\"}],"
            + "\"sexos\":[{\"ID\":\"1\",\"nome\":\"masculino\",\"nomeExibicao\":\"Masculino\"}],"
            + "\"universidades\":[{\"ID\":\"11\",\"evtUnivID\":\"501\",\"nome\":\"Unicamp\",\"cor\":\"#B71C1C\",\"corfonte\":\"#FFFFFF\",\"divisaoID\":\"4\"},"
            + "{\"ID\":\"12\",\"evtUnivID\":\"502\",\"nome\":\"USP\",\"cor\":\"#FDD835\",\"corfonte\":\"#000000\",\"divisaoID\":\"4\"}],"
            + "\"tiposMarcacao\":[{\"ID\":1,\"nome\":\"Gol\",\"sigla\":\"G\",\"pontos\":\"1\",\"pontosAdversario\":\"0\"}],"
            + "\"modalidades\":[{\"ID\":\"3\",\"nome\":\"Futsal\",\"tipos\":[1],\"tempos\":[]}],"
            + "\"evtMods\":[{\"evtModID\":\"1201\",\"modalidadeID\":\"3\",\"divisaoID\":\"4\",\"sexoID\":\"1\",\"tipo\":\"grupo\"}]}";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list lets the listener append while a test streams over the URLs.
     */
    private final List<String> requested = new CopyOnWriteArrayList<>();
    private EventServer server;

    @Before
    public void startServer() throws Exception {
        server = AppTestSupport.startServer(DATA);
        KnApplication.getInstance().getRequestQueue().addRequestFinishedListener(request -> requested.add(request.getUrl()));
        AppSettings.setUniversidadeId(app, "11");
        AppSettings.setUniversidadeName(app, "Unicamp");
        AppSettings.setSelectedColor(app, "#B71C1C");
        AppSettings.setDrawerLearned(app, true);
    }

    @After
    public void stopServer() {
        server.stop();
        // The language is reset so a choice made by the language test does not carry over to other
        // tests.
        AppSettings.setLanguage(app, "");
    }

    private long requestsTo(String part) {
        // Repeats are counted: each completed request whose URL contains the fragment adds one.
        return requested.stream().filter(url -> url.contains(part)).count();
    }

    private static String text(KnActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the drawer's settings item on {@code screen}, and the screen it starts. */
    private SettingsActivity openSettingsFrom(KnActivity screen) {
        NavigationView drawer = screen.findViewById(R.id.navigation_drawer);
        drawer.getMenu().performIdentifierAction(R.id.drawer_settings, 0);
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    private static AlertDialog shownDialog() {
        // The looper is idled first so a dialog posted by the last click exists before the latest
        // one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newsSwitchAndAutoRefreshTimeAreSavedAndReadBackByTheirScreens() throws Exception {
        AppSettings.setNotificationNewsEnabled(app, false);
        SettingsActivity settings = openSettingsFrom(Robolectric.buildActivity(HomeActivity.class).setup().get());

        ((Switch) settings.findViewById(R.id.about_notif_news)).performClick();
        settings.findViewById(R.id.about_refresh).performClick();
        shadowOf(shownDialog().getListView()).performItemClick(1); // 15 seconds
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("15 segundos", text(settings, R.id.refresh_time));

        // A fresh screen built with no intent shows that both values come from saved settings.
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((Switch) reopened.findViewById(R.id.about_notif_news)).isChecked());
        assertEquals("15 segundos", text(reopened, R.id.refresh_time));

        // The extras stand for a push about event 242 of the news type.
        Intent news = new Intent().putExtra("evento", "242").putExtra("tipo", "noticias").putExtra("msg", "Nova notícia");
        Robolectric.buildService(MyFirebaseMessagingService.class, news).create().startCommand(0, 1);
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // The content intent carries several intents, and the one at index 1 must open the news
        // screen.
        assertEquals(NoticiasActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntents()[1].getComponent().getClassName());

        // The live games load, refresh at once, and then every 15 seconds (not the default 30).
        Robolectric.buildActivity(JogosActivity.class).setup();
        // At least two loads are expected: the first load plus the immediate refresh.
        assertTrue(AppTestSupport.await(() -> requestsTo("status=iniciado") >= 2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // Exactly one more load after 15 seconds shows the saved interval is used; with a
        // 30-second interval, no load would have come yet.
        assertTrue(AppTestSupport.await(() -> requestsTo("status=iniciado") == 3));
    }

    @Test
    public void aNewUniversityReachesHomeAndTheToolbar() throws Exception {
        AtomicReference<Boolean> synced = new AtomicReference<>();
        new StartupManager(synced::set).startLoading();
        // The event is synced first so the setup list has universities to offer.
        assertTrue(AppTestSupport.await(() -> synced.get() != null));
        SettingsActivity settings = openSettingsFrom(Robolectric.buildActivity(HomeActivity.class).setup().get());
        assertEquals("Unicamp", text(settings, R.id.change_university));

        settings.findViewById(R.id.about_university).performClick();
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView universities = setup.findViewById(R.id.setup_universidade_list);
        // Clicks each row whose text is "USP"; the data has one such row.
        for (int i = 0; i < universities.getCount(); i++) {
            if ("USP".equals(universities.getItemAtPosition(i))) {
                shadowOf(universities).performItemClick(i);
            }
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(setup).getNextStartedActivity()).setup().get();

        NavigationView drawer = home.findViewById(R.id.navigation_drawer);
        assertEquals("USP", ((TextView) drawer.getHeaderView(0).findViewById(R.id.drawer_uni_user_uni)).getText().toString());
        // Waits for a completed request whose URL carries the new university id, 12.
        assertTrue(AppTestSupport.await(() -> requestsTo("\"universidadeID\":12") >= 1));
        SettingsActivity next = openSettingsFrom(home);
        // The toolbar takes the new university's color, and its title takes that university's
        // black font color.
        assertEquals(Color.parseColor("#FDD835"), ((ColorDrawable) next.findViewById(R.id.toolbar_layout).getBackground()).getColor());
        assertEquals(Color.BLACK, ((TextView) next.findViewById(R.id.toolbar_title)).getCurrentTextColor());
        assertEquals("USP", text(next, R.id.change_university));
    }

    /** restartApp ends the process; the test's JVM refuses that exit and goes on. */
    private static final class NoExit extends SecurityManager {
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    public void languageIsAskedForThenSavedAndAppliedOnTheNextScreen() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.about_language).performClick();
        AlertDialog confirmation = shownDialog();
        assertEquals(app.getString(R.string.settings_close_confirmation), shadowOf(confirmation).getTitle().toString());
        confirmation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView languages = shownDialog().getListView();
        // The manager is installed only around the click and removed in finally, so nothing
        // afterwards is blocked from exiting.
        System.setSecurityManager(new NoExit());
        try {
            assertThrows(SecurityException.class, () -> shadowOf(languages).performItemClick(2)); // Español
        } finally {
            System.setSecurityManager(null);
        }

        // The language was saved before the blocked exit.
        assertEquals("es", AppSettings.getLanguage(app));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The restart is an alarm whose pending intent opens the splash screen.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        SettingsActivity next = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A screen built after the change runs with the saved Spanish locale and Spanish strings.
        assertEquals("es", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Español", text(next, R.id.language_name));
        assertEquals("Configuración", text(next, R.id.toolbar_title));
    }
}
