/*
 * Drives the live-score home-screen widget end to end: a local event server serves DATA,
 * StartupManager syncs it, and the configuration activity picks a university and colour. The alarm
 * then scheduled starts AoVivoWidgetService, which fills the widget's views. The helpers keep that
 * order: configure syncs once per test, fetch pops the next alarm and runs its service, and loaded
 * polls until the loading view is hidden. Tests check the shown game and its tap, the empty state,
 * two widgets side by side, removal, and a widget that gets no update from its host.
 */
package com.solvavik.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import app.helpers.DisplayJogoCache;

import com.solvavik.AppTestSupport;
import com.solvavik.activity.jogo.JogoActivity;
import com.solvavik.general.StartupManager;
import com.solvavik.lhesp2020.R;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import stubs.server.EventServer;

@RunWith(RobolectricTestRunner.class)
public class AoVivoWidgetTest {
    // Unicamp (11/501) and USP (12/502) play a live game; Unesp (13/503) has none.
    static final String DATA = "{\"evento\":{\"ID\":\"242\",\"nome\":\"LHESP\"},"
            + "\"divisoes\":[{\"ID\":\"4\",\"nome\":\"A\",\"nomeExibicao\":\"Divisão A\"}],"
            + "\"sexos\":[{\"ID\":\"1\",\"nome\":\"masculino\",\"nomeExibicao\":\"Masculino\"}],"
            + "\"universidades\":[{\"ID\":\"11\",\"evtUnivID\":\"501\",\"nome\":\"Unicamp\",\"cor\":\"#B71C1C\",\"corfonte\":\"#FFFFFF\",\"divisaoID\":\"4\"},"
            + "{\"ID\":\"12\",\"evtUnivID\":\"502\",\"nome\":\"USP\",\"cor\":\"#FDD835\",\"corfonte\":\"#000000\",\"divisaoID\":\"4\"},"
            + "{\"ID\":\"13\",\"evtUnivID\":\"503\",\"nome\":\"Unesp\",\"cor\":\"#1565C0\",\"corfonte\":\"#FFFFFF\",\"divisaoID\":\"4\"}],"
            + "\"tiposMarcacao\":[{\"ID\":1,\"nome\":\"Gol\",\"sigla\":\"G\",\"pontos\":\"1\",\"pontosAdversario\":\"0\"}],"
            + "\"modalidades\":[{\"ID\":\"3\",\"nome\":\"FUTSAL\",\"tipos\":[1],\"tempos\":[]}],"
            + "\"evtMods\":[{\"evtModID\":\"1201\",\"modalidadeID\":\"3\",\"divisaoID\":\"4\",\"sexoID\":\"1\",\"tipo\":\"grupo\"}],"
            + "\"jogos\":[{\"ID\":\"1001\",\"evtModID\":\"1201\",\"nome\":\"Jogo 1\",\"data\":\"2026-12-10 10:00:00\",\"localID\":\"31\","
            + "\"nivel\":\"7\",\"adv1\":\"501\",\"adv2\":\"502\",\"status\":\"iniciado\",\"placar\":{\"501\":1,\"502\":2}}]}";

    /**
     * Started on the first configure of a test and reused by later ones in that test. JUnit makes
     * a new instance for each test, so each test starts and syncs its own server, and stopServer
     * shuts it down.
     */
    private EventServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /** Adds a widget (the host's first update) and configures it for {@code uniName} in the second colour. */
    private int configuredWidget(String uniName) throws Exception {
        return configure(widgets.createWidget(AoVivoWidgetProvider.class, R.layout.aovivo_widget_layout), uniName);
    }

    /** Syncs the event (once) and configures widget {@code widgetId} for {@code uniName} in the second colour. */
    private int configure(int widgetId, String uniName) throws Exception {
        if (server == null) {
            server = AppTestSupport.startServer(DATA);
            AtomicReference<Boolean> synced = new AtomicReference<>();
            // The callback's value is only tested for null, so the await ends once loading reports
            // back, whether it succeeded or not.
            new StartupManager(synced::set).startLoading();
            assertTrue(AppTestSupport.await(() -> synced.get() != null));
        }

        DisplayJogoCache.getInstance().put(widgetId, null); // a new widget: no game cached by an earlier test

        Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        AoVivoConfigureActivity activity = Robolectric.buildActivity(AoVivoConfigureActivity.class, configure).setup().get();
        Spinner spinner = activity.findViewById(R.id.widget_configuration_uni_spinner);
        // The loop has no break, so the last matching item wins; with no match, the spinner keeps
        // its default selection.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (uniName.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        AppTestSupport.await(() -> true); // the spinner reports its selection on layout
        // Chooses the second colour option, then confirms.
        activity.findViewById(R.id.widget_configuration_color_2).performClick();
        activity.findViewById(R.id.widget_configuration_finaliza_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result must carry the same widget ID back, as a widget host expects from a
        // configuration activity.
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        return widgetId;
    }

    /** Runs the service that the update's alarm starts, and waits until the widget is filled. */
    private View fetch(int widgetId) throws Exception {
        // getNextScheduledAlarm removes the alarm it returns, so each fetch consumes one alarm.
        // The two-widget test uses getScheduledAlarms instead.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Intent service = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AoVivoWidgetService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AoVivoWidgetService.class, service).create().startCommand(0, 1);
        assertTrue(AppTestSupport.await(() -> loaded(widgetId)));
        return widgets.getViewFor(widgetId);
    }

    private boolean loaded(int widgetId) {
        View widget = widgets.getViewFor(widgetId);
        // The view is null until the widget's first RemoteViews is applied. The widget counts as
        // loaded once its loading indicator is GONE.
        return widget != null && widget.findViewById(R.id.widget_loading).getVisibility() == View.GONE;
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetShowsTheLiveGameOfItsUniversityAndOpensIt() throws Exception {
        int widgetId = configuredWidget("USP");

        View widget = fetch(widgetId);

        assertEquals(View.VISIBLE, widget.findViewById(R.id.aovivo_widget_data_layout).getVisibility());
        assertEquals("Unicamp", text(widget, R.id.aovivo_widget_uni_1_title));
        assertEquals("USP", text(widget, R.id.aovivo_widget_uni_2_title));
        assertEquals("1", text(widget, R.id.aovivo_widget_goal_1));
        assertEquals("2", text(widget, R.id.aovivo_widget_goal_2));
        // Status iniciado in DATA must show the live label from widget_text_ao_vivo.
        assertEquals(app.getString(R.string.widget_text_ao_vivo), text(widget, R.id.aovivo_widget_status_text));
        // Built from the modality name FUTSAL and the sex's nomeExibicao; the expected text shows
        // FUTSAL displayed as Futsal.
        assertEquals("Futsal Masculino", text(widget, R.id.aovivo_widget_mod_text));
        // Unicamp's corfonte in DATA is #FFFFFF, which equals Color.WHITE.
        assertEquals(Color.WHITE, ((TextView) widget.findViewById(R.id.aovivo_widget_uni_1_title)).getCurrentTextColor());

        // Tapping the main layout must open JogoActivity for game 1001.
        widget.findViewById(R.id.aovivo_widget_main_layout).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(JogoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1001", opened.getStringExtra("jogo_id"));
    }

    @Test
    public void widgetOfAUniversityWithNoGameSaysSo() throws Exception {
        int widgetId = configuredWidget("Unesp");

        View widget = fetch(widgetId);

        // Unesp (evtUnivID 503) is neither adv1 nor adv2 of any game, so the empty text shows and
        // the data layout is hidden.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.aovivo_widget_empty_text).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.aovivo_widget_data_layout).getVisibility());
    }

    @Test
    public void twoWidgetsShowEachItsOwnUniversity() throws Exception {
        // The second call reuses the server and sync of the first.
        int usp = configuredWidget("USP");
        int unesp = configuredWidget("Unesp");

        // Runs the service of every scheduled alarm without removing any. The assertions then show
        // that each run fills only its own widget.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Robolectric.buildService(AoVivoWidgetService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
        }

        assertTrue(AppTestSupport.await(() -> loaded(usp) && loaded(unesp)));
        assertEquals("USP", text(widgets.getViewFor(usp), R.id.aovivo_widget_uni_2_title));
        assertEquals(View.VISIBLE, widgets.getViewFor(unesp).findViewById(R.id.aovivo_widget_empty_text).getVisibility());
    }

    @Test
    public void removingAWidgetStopsItsUpdates() throws Exception {
        int widgetId = configuredWidget("USP");

        Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The deletion broadcast goes straight to the widget's provider, as the host would send
        // it.
        widgets.getAppWidgetProviderFor(widgetId).onReceive(app, deleted);

        // The alarm set when the widget was configured must be cancelled, leaving none.
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void aWidgetIsFilledOnceConfiguredWithNoUpdateFromTheHost() throws Exception {
        int widgetId = 99; // the host binds a new widget and opens its configuration, and sends it no update of its own
        // Bound without createWidget, so the provider gets no update before configuration.
        widgets.bindAppWidgetId(widgetId, new ComponentName(app, AoVivoWidgetProvider.class));

        configure(widgetId, "USP");
        // peekNextScheduledAlarm leaves the alarm in place for fetch. The wait allows the alarm to
        // be set some time after configure returns.
        assertTrue(AppTestSupport.await(() -> shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm() != null));
        View widget = fetch(widgetId);

        assertEquals("USP", text(widget, R.id.aovivo_widget_uni_2_title));
    }
}
