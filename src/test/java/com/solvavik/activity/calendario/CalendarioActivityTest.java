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

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.helpers.DivisaoHelper2;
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
    private static final long DAY = 86_400_000L;

    private EventServer server;

    /** "yyyy-MM-dd" (or another pattern) of today plus {@code days}. */
    public static String day(int days, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() + days * DAY));
    }

    /** A group and a knockout modality and an individual one, three venues; games yesterday, today and tomorrow. */
    public static String data() {
        String y = day(-1, "yyyy-MM-dd"), t = day(0, "yyyy-MM-dd"), n = day(1, "yyyy-MM-dd");
        return ("{'evento':{'ID':'242','nome':'LHESP'},'divisoes':[{'ID':'4','nome':'A','nomeExibicao':'Divisão A'}],"
                + "'sexos':[{'ID':'1','nome':'masculino','nomeExibicao':'Masculino'}],'universidades':["
                + "{'ID':'11','evtUnivID':'501','nome':'Unicamp','cor':'#B71C1C','corfonte':'#FFFFFF','divisaoID':'4'},"
                + "{'ID':'12','evtUnivID':'502','nome':'USP','cor':'#FDD835','corfonte':'#000000','divisaoID':'4'},"
                + "{'ID':'13','evtUnivID':'503','nome':'Unesp','cor':'#1565C0','corfonte':'#FFFFFF','divisaoID':'4'}],"
                + "'tiposMarcacao':[{'ID':1,'nome':'Gol','sigla':'G','pontos':'1','pontosAdversario':'0'}],'modalidades':["
                + "{'ID':'3','nome':'Futsal','tipos':[1],'tempos':[]},{'ID':'5','nome':'Vôlei','tipos':[],'tempos':[]},"
                + "{'ID':'9','nome':'Atletismo','tipos':[],'tempos':[]}],'evtMods':["
                + "{'evtModID':'1201','modalidadeID':'3','divisaoID':'4','sexoID':'1','tipo':'grupo'},"
                + "{'evtModID':'1202','modalidadeID':'5','divisaoID':'4','sexoID':'1','tipo':'chaveamento'},"
                + "{'evtModID':'1203','modalidadeID':'9','divisaoID':'4','sexoID':'1','tipo':'individual'}],"
                + "'grupos':[{'evtModID':'1201','grupoNome':1,'grupoLabel':'Grupo A','evtUnivs':['501','502','503']}],'locais':["
                + "{'ID':31,'latitude':'-22.8','longitude':'-47.0','endereco':'Av. 1','imagens':['301'],"
                + "'pracaesportiva':{'titulo_calendario':'Ginásio Multidisciplinar','titulo_aba':'Multi'}},"
                + "{'ID':32,'latitude':'-22.8','longitude':'-47.0','endereco':'Av. 2','imagens':['302'],"
                + "'pracaesportiva':{'titulo_calendario':'Ginásio da FEF','titulo_aba':'FEF'}},"
                + "{'ID':33,'latitude':'-22.8','longitude':'-47.0','endereco':'Av. 3','imagens':['303'],"
                + "'pracaesportiva':{'titulo_calendario':'Pista','titulo_aba':'Pista'}}],'jogos':["
                + "{'ID':'1001','evtModID':'1201','nome':'J1','data':'" + y + " 10:00:00','localID':'31','nivel':'7','grupo':1,"
                + "'adv1':'501','adv2':'502','status':'finalizado','placar':{'501':3,'502':1}},"
                + "{'ID':'1002','evtModID':'1201','nome':'J2','data':'" + t + " 10:00:00','localID':'32','nivel':'7','grupo':1,"
                + "'adv1':'502','adv2':'503','status':'finalizado','placar':{'502':0,'503':2}},"
                + "{'ID':'1003','evtModID':'1201','nome':'J3','data':'" + n + " 10:00:00','localID':'31','nivel':'7','grupo':1,"
                + "'adv1':'501','adv2':'503','status':'definido'},"
                + "{'ID':'1011','evtModID':'1202','nome':'Final','data':'" + n + " 16:00:00','localID':'31','nivel':'1',"
                + "'adv1':'501','adv2':'502','status':'definido'},{'ID':'1012','evtModID':'1202','nome':'3º lugar',"
                + "'data':'0000-00-00 00:00:00','localID':'31','nivel':'-1','adv1':'503','status':'naoDefinido'}],'disputas':["
                + "{'ID':'61','evtModID':'1203','nome':'Final','data':'" + t + " 09:00:00','localID':'32','campo':'Tempo',"
                + "'unidade':'s','status':'definido','ordenamento':'ASC','atletas':{}}]}").replace('\'', '"');
    }

    /** Syncs the event from the server, chooses Unicamp and opens the home screen (showing its drawer tutorial). */
    public static HomeActivity startHome(EventServer server) throws Exception {
        DivisaoHelper2.getInstance().setJogos(null);
        AtomicReference<Boolean> finished = new AtomicReference<>();
        new StartupManager(finished::set).startLoading();
        assertTrue(AppTestSupport.await(() -> finished.get() != null && !DivisaoHelper2.getInstance().getJogos().isEmpty()));
        AppSettings.setUniversidadeId(null, "11");
        AppSettings.setUniversidadeName(null, "Unicamp");
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Picks a drawer item of {@code from} and starts the activity it asks for. */
    public static <T extends Activity> T fromDrawer(Activity from, int item, Class<T> type) {
        ((NavigationView) from.findViewById(R.id.navigation_drawer)).getMenu().performIdentifierAction(item, 0);
        return started(from, type);
    }

    public static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the target of the first-visit showcase once its animation has run. */
    public static void tapShowcase(Activity activity) {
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
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /** Waits until the calendar is loaded (the loading view gone) and returns its day tabs. */
    private static List<String> tabs(Activity calendar) throws Exception {
        assertTrue(AppTestSupport.await(() -> calendar.findViewById(R.id.calendario_loading) != null
                && calendar.findViewById(R.id.calendario_loading).getVisibility() == View.GONE));
        TabLayout tabs = calendar.findViewById(R.id.sliding_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    /** The rows of the day page at {@code position}: "team score|status team", or a dispute's modality. */
    private static List<View> rows(FragmentActivity calendar, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewPager pager = calendar.findViewById(R.id.calendario_view_pager);
        RecyclerView list = calendar.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position).getView().findViewById(R.id.calendario_list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String describe(View row) {
        if (row.findViewById(R.id.jogo_row_generic_mod) != null) {
            return text(row, R.id.jogo_row_generic_mod) + " " + text(row, R.id.jogo_row_generic_time);
        }
        String middle = row.findViewById(R.id.jogo_row_goal_1).getVisibility() == View.VISIBLE
                ? text(row, R.id.jogo_row_goal_1) + "x" + text(row, R.id.jogo_row_goal_2) : text(row, R.id.jogo_row_status_time);
        return text(row, R.id.jogo_row_uni_1_title) + " " + middle + " " + text(row, R.id.jogo_row_uni_2_title);
    }

    private static List<String> games(FragmentActivity calendar, int position) {
        List<String> games = new ArrayList<>();
        for (View row : rows(calendar, position)) {
            games.add(describe(row));
        }
        return games;
    }

    /** Clicks the item titled {@code title} of the popup menu on screen. */
    public static void popup(String title) {
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(Looper.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance"), "mViews");
        ListView menu = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (title.equals(text(menu.getChildAt(i), androidx.appcompat.R.id.title))) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the calendar's filter menu, picks {@code kind} and returns the list of the dialog that follows. */
    private static ListView filter(Activity calendar, String kind) {
        assertTrue(shadowOf(calendar).clickMenuItem(R.id.action_filtrar));
        popup(kind);
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static String checked(ListView choices) {
        for (int i = 0; i < choices.getCount(); i++) {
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

    /** AppSettings keeps its SharedPreferences in a static field, which outlives each test's application. */
    @Before
    public void clearSettings() {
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
        server = AppTestSupport.startServer(data());
        CalendarioActivity calendar = fromDrawer(startHome(server), R.id.drawer_calendario, CalendarioActivity.class);
        tapShowcase(calendar);

        assertEquals(Arrays.asList(day(-1, "dd/MM"), "Hoje", day(1, "dd/MM")), tabs(calendar));
        assertEquals(1, ((ViewPager) calendar.findViewById(R.id.calendario_view_pager)).getCurrentItem());
        assertEquals(Arrays.asList("Unicamp 3x1 USP"), games(calendar, 0));
        assertEquals(Arrays.asList("Atletismo 09:00", "USP 0x2 Unesp"), games(calendar, 1));
        assertEquals(Arrays.asList("Unicamp 10:00 Unesp", "Unicamp 16:00 USP"), games(calendar, 2));
        choose(filter(calendar, "Local"), "Ginásio da FEF");

        assertEquals(Arrays.asList("Hoje"), tabs(calendar));
        assertEquals(Arrays.asList("Atletismo 09:00", "USP 0x2 Unesp"), games(calendar, 0));
        assertEquals("Calendário: Ginásio da FEF", title(calendar));
        rows(calendar, 0).get(1).performClick();
        Intent game = shadowOf(calendar).getNextStartedActivity();
        assertEquals(JogoActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("1002", game.getSerializableExtra("jogo_id"));
        rows(calendar, 0).get(0).performClick();
        assertEquals(JogoEspecificoActivity.class.getName(), shadowOf(calendar).getNextStartedActivity().getComponent().getClassName());

    }

    @Test
    public void aVenueChosenFromItsPlaceIsRememberedAcrossAReopen() throws Exception {
        server = AppTestSupport.startServer(data());
        HomeActivity home = startHome(server);
        AppSettings.setCalendarLearned(home, true);
        LocalActivity places = fromDrawer(home, R.id.drawer_locais, LocalActivity.class);
        RecyclerView list = find(places.findViewById(R.id.content_frame), RecyclerView.class);
        assertEquals("Ginásio da FEF", text(list.getChildAt(1), R.id.local_row_title));

        list.getChildAt(1).findViewById(R.id.local_row_expanded_btn_1).performClick();
        CalendarioActivity calendar = started(places, CalendarioActivity.class);
        assertEquals(Arrays.asList("Hoje"), tabs(calendar));
        assertEquals("Calendário: Ginásio da FEF", title(calendar));

        CalendarioActivity reopened = fromDrawer(calendar, R.id.drawer_calendario, CalendarioActivity.class);
        assertEquals(Arrays.asList("Hoje"), tabs(reopened));
        assertEquals("Calendário: Ginásio da FEF", title(reopened));
        assertEquals("Ginásio da FEF", checked(filter(reopened, "Local")));
    }

    @Test
    public void aVenueWithoutGamesShowsTheEmptyViewAlsoWhenReopened() throws Exception {
        server = AppTestSupport.startServer(data());
        HomeActivity home = startHome(server);
        AppSettings.setCalendarLearned(home, true);
        CalendarioActivity calendar = fromDrawer(home, R.id.drawer_calendario, CalendarioActivity.class);
        assertEquals(3, tabs(calendar).size());

        choose(filter(calendar, "Local"), "Pista");
        tabs(calendar);
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.calendario_empty).getVisibility());

        CalendarioActivity reopened = fromDrawer(calendar, R.id.drawer_calendario, CalendarioActivity.class);
        assertEquals(Arrays.asList(), tabs(reopened));
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.calendario_empty).getVisibility());
        assertEquals("Calendário: Pista", title(reopened));
    }

    @Test
    public void daysAreBuiltFromTheGamesDatesInOrderWithTheDisputesMergedAndUndatedGamesLeftOut() throws Exception {
        DisplayJogo dispute = new DisplayJogo();
        dispute.mData = "2026-12-10 08:00:00";
        DivisaoHelper2.getInstance().setJogos(Arrays.asList(dispute));
        JSONArray games = new JSONArray();
        for (String date : new String[] {"2026-12-11 16:00:00", "2026-12-09 10:00:00", "0000-00-00 00:00:00", "2026-12-11 09:00:00"}) {
            games.put(new JSONObject("{'paiID':'','nivel':'7','pracaesportivaID':'31','sexo':{},'modalidade':{},'jogo':{'ID':'1',"
                    + "'nome':'J','data':'" + date + "','adv1':{},'adv2':{},'resultado':{'status':'definido','vencedorID':'','perdedorID':''}}}"));
        }
        AtomicReference<List<Dia>> built = new AtomicReference<>();
        new ScheduleLoadTask(games, built::set, false, TabelaFilter.SEM_FILTRO).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        assertTrue(AppTestSupport.await(() -> built.get() != null));

        List<List<String>> days = new ArrayList<>();
        for (Dia dia : built.get()) {
            List<String> dates = new ArrayList<>();
            for (DisplayJogo jogo : dia.mJogos) {
                dates.add(jogo.mData.substring(8, 16));
            }
            days.add(dates);
        }
        assertEquals(Arrays.asList(Arrays.asList("09 10:00"), Arrays.asList("10 08:00"), Arrays.asList("11 09:00", "11 16:00")), days);
    }
}
