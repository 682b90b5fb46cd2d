/*
 * Tests the calendar screen through the whole app. data() builds an event whose game dates are
 * relative to today, and a stub server serves it. startHome syncs that event with StartupManager
 * and picks a university before opening the home screen. The helpers open screens from the drawer,
 * tap away the first-visit showcase, read visible texts, and choose items from popups and filter
 * dialogs. The tests check the day tabs, the rows under each tab, the venue filter and its memory
 * across reopening, and the empty view. They also check the days ScheduleLoadTask builds and how a
 * recycled row is rebound. Settings are cleared before each test and the server is stopped after
 * it.
 */
package com.solvavik.activity.calendario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.helpers.JogoHelper;
import app.loader.ScheduleLoadTask;
import app.settings.AppSettings;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.solvavik.AppTestSupport;
import com.solvavik.activity.home.HomeActivity;
import com.solvavik.activity.jogo.JogoActivity;
import com.solvavik.activity.jogoespecifico.JogoEspecificoActivity;
import com.solvavik.activity.local.LocalActivity;
import com.solvavik.activity.tabela.TabelaActivity.TabelaFilter;
import com.solvavik.general.StartupManager;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.Dia;
import com.solvavik.models.DisplayJogo;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.EventServer;

@RunWith(RobolectricTestRunner.class)
public class CalendarioActivityTest {
    /**
     * Set by home() or by a test that starts its own server, and stopped by stopServer.
     */
    private EventServer server;

    /**
     * Offsets now by whole days of 86,400,000 ms and formats the result in the default time zone.
     * For example, day(1, "dd/MM") gives tomorrow's tab label.
     */
    public static String day(int days, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() + days * 86_400_000L));
    }

    /** Futsal (groups, a final) and Vôlei (a final) for men, Futsal for women (no games), an athletics dispute today. */
    public static String data() {
        // y, t and n are yesterday, today and tomorrow. at closes the date and opens localID, so
        // "...10:00:00" + at + "1" gives localID 31.
        String y = day(-1, "yyyy-MM-dd"), t = day(0, "yyyy-MM-dd"), n = day(1, "yyyy-MM-dd"), at = "','localID':'3";
        // Each entry lacks the opening "{'ID':'" and the closing brace, which the loop below adds.
        // One group game has an all-zero date and no fixed teams.
        String[] games = {"1001','evtModID':'1201','nome':'J1','grupo':1,'nivel':'7','data':'" + y + " 10:00:00" + at
                + "1','adv1':'501','adv2':'502','status':'finalizado','placar':{'501':3,'502':1}",
                "1002','evtModID':'1201','nome':'J2','grupo':1,'nivel':'7','data':'" + t + " 10:00:00" + at
                + "2','adv1':'502','adv2':'503','status':'finalizado','placar':{'502':0,'503':2}",
                "1003','evtModID':'1201','nome':'J3','grupo':1,'nivel':'7','data':'" + n + " 10:00:00" + at
                + "1','adv1':'501','adv2':'503','status':'definido'",
                "1012','evtModID':'1201','nome':'J4','grupo':1,'nivel':'7','data':'0000-00-00 00:00:00" + at
                + "1','adv1':'503','adv2':'502','status':'naoDefinido'",
                "1013','evtModID':'1201','nome':'Final','nivel':'1','data':'" + n + " 18:00:00" + at
                + "1','adv1':'501','adv2':'503','status':'definido'",
                "1011','evtModID':'1202','nome':'Final','nivel':'1','data':'" + n + " 16:00:00" + at
                + "1','adv1':'501','adv2':'502','status':'definido'"};
        // Written with single quotes, which the last replace turns into double quotes, so the
        // names must not contain an apostrophe.
        StringBuilder json = new StringBuilder("{'evento':{'ID':'242','nome':'LHESP'},'tiposMarcacao':[],"
                + "'divisoes':[{'ID':'4','nome':'A','nomeExibicao':'Divisão A'}],'sexos':[{'ID':'1','nome':'masculino',"
                + "'nomeExibicao':'Masculino'},{'ID':'2','nome':'feminino','nomeExibicao':'Feminino'}],'universidades':[");
        // Event university ids 501, 502 and 503 are the ids the games' adv1, adv2 and placar refer
        // to.
        String[] unis = {"11','evtUnivID':'501','nome':'Unicamp", "12','evtUnivID':'502','nome':'USP", "13','evtUnivID':'503','nome':'Unesp"};
        for (String uni : unis) {
            // Every entry ends in a comma, and the trailing ",]" is removed by the final replace.
            json.append("{'ID':'").append(uni).append("','cor':'#B71C1C','corfonte':'','divisaoID':'4'},");
        }
        json.append("],'modalidades':[{'ID':'3','nome':'Futsal'},{'ID':'5','nome':'Vôlei'},{'ID':'9','nome':'Atletismo'}],'evtMods':[");
        // Mod 1203 only has the dispute, and mod 1204, the women's one, has no games at all.
        String[] mods = {"1201','modalidadeID':'3','sexoID':'1','tipo':'grupo", "1202','modalidadeID':'5','sexoID':'1','tipo':'chaveamento",
                "1203','modalidadeID':'9','sexoID':'1','tipo':'individual", "1204','modalidadeID':'3','sexoID':'2','tipo':'grupo"};
        for (String mod : mods) {
            json.append("{'divisaoID':'4','evtModID':'").append(mod).append("'},");
        }
        json.append("],'grupos':[{'evtModID':'1201','grupoNome':1,'grupoLabel':'Grupo A','evtUnivs':['501','502','503']}],'locais':[");
        // Venue ids 31, 32 and 33 are numbers, and each string opens a pracaesportiva object that
        // the "}}" below closes.
        String[] places = {"31,'pracaesportiva':{'titulo_calendario':'Ginásio Multidisciplinar','titulo_aba':'Multi'",
                "32,'pracaesportiva':{'titulo_calendario':'Ginásio da FEF','titulo_aba':'FEF'",
                "33,'pracaesportiva':{'titulo_calendario':'Pista','titulo_aba':'Pista'"};
        for (String place : places) {
            json.append("{'latitude':'-22.8','longitude':'-47.0','endereco':'Av. 1','ID':").append(place).append("}},");
        }
        json.append("],'jogos':[");
        for (String game : games) {
            json.append("{'ID':'").append(game).append("},");
        }
        // A dispute at venue 32 today at 09:00, so today's tab and that venue's filter both show
        // it next to game 1002.
        return json.append("],'disputas':[{'ID':'61','evtModID':'1203','nome':'Final','data':'").append(t)
                .append(" 09:00:00','localID':'32','status':'definido','atletas':{}}]}").toString().replace(",]", "]").replace('\'', '"');
    }

    /** Syncs the event from the server, chooses Unicamp and opens the home screen (showing its drawer tutorial). */
    public static HomeActivity startHome(EventServer server) throws Exception {
        // Clears the cached games so the wait below can only succeed after this sync loads them.
        JogoHelper.getInstance().setJogos(null);
        AtomicReference<Boolean> finished = new AtomicReference<>();
        // finished is filled by the manager's callback. The wait needs both that callback and a
        // non-empty game list.
        new StartupManager(finished::set).startLoading();
        assertTrue(AppTestSupport.await(() -> finished.get() != null && !JogoHelper.getInstance().getJogos().isEmpty()));
        // Local id 11 is the university with event id 501, the home side of several games.
        AppSettings.setUniversidadeId(null, "11");
        AppSettings.setUniversidadeName(null, "Unicamp");
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Acts as if the drawer item were tapped, then builds the activity that the tap started.
     */
    public static <T extends Activity> T fromDrawer(Activity from, int item, Class<T> type) {
        ((NavigationView) from.findViewById(R.id.navigation_drawer)).getMenu().performIdentifierAction(item, 0);
        return started(from, type);
    }

    public static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when the next started activity is of another type.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search. It returns the view itself when it matches, otherwise the first
        // match among its children in order, or null when nothing matches.
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? type.cast(view) : null;
    }

    /** Taps the target of the first-visit showcase once its animation has run. */
    public static void tapShowcase(Activity activity) {
        // Waits three seconds for the showcase animation, then sends a down and an up event at the
        // centre of the target it highlights.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View target = activity.findViewById(R.id.showcase_view_notification_calendar);
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        View showcase = find(activity.getWindow().getDecorView(), TapTargetView.class);
        long now = SystemClock.uptimeMillis();
        showcase.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        showcase.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static String title(Activity activity) {
        return shown(activity.findViewById(R.id.toolbar_title));
    }

    /** The texts shown in {@code view} and its children, joined by spaces. */
    public static String shown(View view) {
        // Children that are not VISIBLE add nothing, and runs of spaces collapse to one. A text, a
        // hidden child and another text give "a b", while newlines inside a text stay.
        StringBuilder texts = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(' ').append(((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE ? shown(((ViewGroup) view).getChildAt(i)) : "");
        }
        return texts.toString().trim().replaceAll(" +", " ");
    }

    /** Clicks the item titled {@code title} of the popup menu on screen (the last window). */
    public static void popup(String title) {
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the window manager's list of root views by reflection, and the last one added is
        // taken as the popup.
        List<View> windows = ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(Looper.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance"), "mViews");
        ListView menu = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Clicks every row whose text equals the title. When none matches, nothing is clicked.
            if (title.equals(shown(menu.getChildAt(i)))) {
                menu.performItemClick(menu.getChildAt(i), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the calendar is loaded (the loading view gone) and returns its day tabs. */
    private static List<String> tabs(Activity calendar) throws Exception {
        // The loading view may not exist yet, so the check allows for null before reading its
        // visibility.
        assertTrue(AppTestSupport.await(() -> calendar.findViewById(R.id.calendario_loading) != null
                && calendar.findViewById(R.id.calendario_loading).getVisibility() == View.GONE));
        TabLayout tabs = calendar.findViewById(R.id.sliding_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    private static RecyclerView rows(CalendarioActivity calendar, int position) {
        // Gives the pager a moment to attach its pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewPager pager = calendar.findViewById(R.id.calendario_view_pager);
        // Pager pages live in the child fragment manager of the fragment tagged calendario_tag.
        // FragmentPagerAdapter tags them "android:switcher:<pager id>:<position>".
        return calendar.getSupportFragmentManager().findFragmentByTag("calendario_tag").getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position)
                .getView().findViewById(R.id.calendario_list);
    }

    private static List<String> games(CalendarioActivity calendar, int position) {
        List<String> games = new ArrayList<>();
        // Only rows laid out as children are read, not every item in the adapter.
        for (int i = 0; i < rows(calendar, position).getChildCount(); i++) {
            games.add(shown(rows(calendar, position).getChildAt(i)));
        }
        return games;
    }

    /** Opens the calendar's filter menu, picks {@code kind} and returns the choices of the dialog that follows. */
    private static ListView filter(Activity calendar, String kind) {
        // clickMenuItem returns true only when the activity handled the menu item.
        assertTrue(shadowOf(calendar).clickMenuItem(R.id.action_filtrar));
        popup(kind);
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static String checked(ListView choices) {
        for (int i = 0; i < choices.getCount(); i++) {
            // Builds a fresh row for each position to read its checked state. Returns the first
            // checked option, or null when none is checked.
            if (((CheckedTextView) choices.getAdapter().getView(i, null, choices)).isChecked()) {
                return (String) choices.getItemAtPosition(i);
            }
        }
        return null;
    }

    private static void choose(ListView choices, String option) {
        for (int i = 0; i < choices.getCount(); i++) {
            if (option.equals(choices.getItemAtPosition(i))) {
                choices.performItemClick(choices.getAdapter().getView(i, null, choices), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Passing false leaves the calendar showcase to appear, and the test that does so taps it away
     * itself.
     */
    private HomeActivity home(boolean showcaseSeen) throws Exception {
        server = AppTestSupport.startServer(data());
        HomeActivity home = startHome(server);
        AppSettings.setCalendarLearned(home, showcaseSeen);
        return home;
    }

    /** AppSettings keeps its SharedPreferences in a static field, which outlives each test's application. */
    @Before
    public void clearSettings() {
        // commit writes synchronously, so the prefs are empty before the test starts.
        AppSettings.getPrefs().edit().clear().commit();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void fromTheDrawerTheCalendarShowsEachDaysGamesAndAVenueChoiceNarrowsThem() throws Exception {
        CalendarioActivity calendar = fromDrawer(home(false), R.id.drawer_calendario, CalendarioActivity.class);
        tapShowcase(calendar);

        // Yesterday, "Hoje" and tomorrow are the three dated days. The undated game makes no tab,
        // and the pager opens on today at index 1.
        assertEquals(Arrays.asList(day(-1, "dd/MM"), "Hoje", day(1, "dd/MM")), tabs(calendar));
        assertEquals(1, ((ViewPager) calendar.findViewById(R.id.calendario_view_pager)).getCurrentItem());
        assertEquals(Arrays.asList("Futsal Masculino Unicamp 3 x 1 USP"), games(calendar, 0));
        // The 09:00 dispute comes before the 10:00 game on today's tab.
        assertEquals(Arrays.asList("Atletismo\nMasculino 09:00", "Futsal Masculino USP 0 x 2 Unesp"), games(calendar, 1));
        assertEquals(Arrays.asList("Futsal Masculino Unicamp 10:00 Unesp",
                "Vôlei Masculino Unicamp 16:00 USP", "Futsal Masculino Unicamp 18:00 Unesp"), games(calendar, 2));

        // Venue 32 only has today's dispute and game 1002, so only one tab remains.
        choose(filter(calendar, "Local"), "Ginásio da FEF");
        assertEquals(Arrays.asList("Hoje"), tabs(calendar));
        assertEquals(Arrays.asList("Atletismo\nMasculino 09:00", "Futsal Masculino USP 0 x 2 Unesp"), games(calendar, 0));
        assertEquals("Calendário: Ginásio da FEF", title(calendar));

        // Row 1 is game 1002, which opens JogoActivity with its id, and row 0 is the dispute,
        // which opens JogoEspecificoActivity.
        rows(calendar, 0).getChildAt(1).performClick();
        Intent game = shadowOf(calendar).getNextStartedActivity();
        assertEquals(JogoActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("1002", game.getSerializableExtra("jogo_id"));
        rows(calendar, 0).getChildAt(0).performClick();
        assertEquals(JogoEspecificoActivity.class.getName(), shadowOf(calendar).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVenueFromItsPlaceIsRememberedAcrossAReopenAndOneWithoutGamesShowsTheEmptyView() throws Exception {
        // The second place is venue 32, and its first expanded button opens the calendar filtered
        // to it.
        LocalActivity places = fromDrawer(home(true), R.id.drawer_locais, LocalActivity.class);
        RecyclerView list = find(places.findViewById(R.id.content_frame), RecyclerView.class);
        assertEquals("Ginásio da FEF", shown(list.getChildAt(1).findViewById(R.id.local_row_title)));
        list.getChildAt(1).findViewById(R.id.local_row_expanded_btn_1).performClick();
        CalendarioActivity calendar = started(places, CalendarioActivity.class);
        assertEquals(Arrays.asList("Hoje"), tabs(calendar));
        assertEquals("Calendário: Ginásio da FEF", title(calendar));

        // Opening the calendar again from the drawer keeps the chosen venue.
        CalendarioActivity reopened = fromDrawer(calendar, R.id.drawer_calendario, CalendarioActivity.class);
        assertEquals(Arrays.asList("Hoje"), tabs(reopened));
        assertEquals("Calendário: Ginásio da FEF", title(reopened));
        ListView venues = filter(reopened, "Local");
        assertEquals("Ginásio da FEF", checked(venues));

        // Venue 33 has no games, so the tabs are empty, the empty view shows, and the choice is
        // kept on the next opening.
        choose(venues, "Pista");
        tabs(reopened);
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.calendario_empty).getVisibility());
        CalendarioActivity again = fromDrawer(reopened, R.id.drawer_calendario, CalendarioActivity.class);
        assertEquals(Arrays.asList(), tabs(again));
        assertEquals(View.VISIBLE, again.findViewById(R.id.calendario_empty).getVisibility());
        assertEquals("Calendário: Pista", title(again));
    }

    @Test
    public void daysAreBuiltFromTheGamesDatesInOrderWithTheDisputesMergedAndUndatedGamesLeftOut() throws Exception {
        // A dispute already held by JogoHelper, which must be merged into the days.
        DisplayJogo dispute = new DisplayJogo();
        dispute.mData = "2026-12-10 08:00:00";
        JogoHelper.getInstance().setJogos(Arrays.asList(dispute));
        JSONArray games = new JSONArray();
        // The dates are out of order and one is all zeros. The expected days come out sorted, with
        // the times sorted within each day and the undated game dropped.
        for (String date : new String[] {"2026-12-11 16:00:00", "2026-12-09 10:00:00", "0000-00-00 00:00:00", "2026-12-11 09:00:00"}) {
            games.put(new JSONObject("{'paiID':'','nivel':'7','pracaesportivaID':'31','sexo':{},'modalidade':{},'jogo':{'ID':'1',"
                    + "'nome':'J','data':'" + date + "','adv1':{},'adv2':{},'resultado':{'status':'definido','vencedorID':'','perdedorID':''}}}"));
        }
        AtomicReference<List<Dia>> built = new AtomicReference<>();
        // Runs on the thread pool, and the result reaches built on the main looper, which the wait
        // idles.
        new ScheduleLoadTask(games, built::set, false, TabelaFilter.SEM_FILTRO).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        assertTrue(AppTestSupport.await(() -> built.get() != null));

        List<String> days = new ArrayList<>();
        for (Dia dia : built.get()) {
            // Characters 8 to 10 of a date are the day of the month and 11 to 16 the hours and
            // minutes, so each entry reads like "11: 09:00 16:00".
            StringBuilder times = new StringBuilder(dia.mJogos.get(0).mData.substring(8, 10) + ":");
            for (DisplayJogo jogo : dia.mJogos) {
                times.append(' ').append(jogo.mData.substring(11, 16));
            }
            days.add(times.toString());
        }
        assertEquals(Arrays.asList("09: 10:00", "10: 08:00", "11: 09:00 16:00"), days);
    }

    @Test
    public void aRowThatShowedAGameWithoutATimeShowsNoTimeIconForAGameWithOne() throws Exception {
        // Moves tomorrow's 18:00 final to 00:00, which the calendar treats as a game without a
        // time, and it becomes the first row of tomorrow's tab.
        server = AppTestSupport.startServer(data().replace(day(1, "yyyy-MM-dd") + " 18:00:00", day(1, "yyyy-MM-dd") + " 00:00:00"));
        HomeActivity home = startHome(server);
        AppSettings.setCalendarLearned(home, true);
        CalendarioActivity calendar = fromDrawer(home, R.id.drawer_calendario, CalendarioActivity.class);
        tabs(calendar);
        RecyclerView list = rows(calendar, 2);
        RecyclerView.ViewHolder untimed = list.getChildViewHolder(list.getChildAt(0));
        assertEquals(View.VISIBLE, untimed.itemView.findViewById(R.id.jogo_row_status_time_img).getVisibility());
        // Rebinds the same holder to the 10:00 game as a recycled row, so the time icon left
        // visible by the untimed game must be hidden again.
        list.getAdapter().bindViewHolder(untimed, 1);
        assertEquals("Futsal Masculino Unicamp 10:00 Unesp", shown(untimed.itemView));
        assertEquals(View.GONE, untimed.itemView.findViewById(R.id.jogo_row_status_time_img).getVisibility());
    }
}
