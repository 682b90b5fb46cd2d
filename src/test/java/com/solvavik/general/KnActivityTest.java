/*
 * Robolectric tests of behaviour shared by the app's screens: the first-run tutorial, the
 * navigation drawer and its header, university colours on the toolbar, the chosen language, and
 * the share action. The @Before step clears the prefs, serves the sample event, syncs it through
 * StartupManager and saves USP (id 12) as the user's university. Every test therefore starts with
 * a university chosen. The tests move between screens through drawer menu actions and read the
 * intents Robolectric records.
 */
package com.solvavik.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.helpers.UniversidadeHelper;
import app.settings.AppSettings;
import app.util.ScreenshotCapture;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.navigation.NavigationView;
import com.solvavik.AppTestSupport;
import com.solvavik.activity.estatisticas.EstatisticasActivity;
import com.solvavik.activity.home.HomeActivity;
import com.solvavik.activity.noticias.NoticiasActivity;
import com.solvavik.lhesp2020.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.EventServer;

@RunWith(RobolectricTestRunner.class)
public class KnActivityTest {
    /**
     * USP's colour from the sample data, with full alpha, so it can be compared with ColorDrawable
     * colours.
     */
    private static final int USP_YELLOW = 0xFFFDD835;
    private EventServer server;

    /** The sample event synced as the splash screen does, with USP (yellow, black text) chosen. */
    @Before
    public void syncAndChooseUsp() throws Exception {
        AppSettings.getPrefs().edit().clear().commit(); // a fresh install: AppSettings keeps its prefs object across tests
        server = AppTestSupport.startServer(new String(Files.readAllBytes(Paths.get("stubs/server/sample-data.json")), StandardCharsets.UTF_8));
        AtomicReference<Boolean> synced = new AtomicReference<>();
        new StartupManager(synced::set).startLoading();
        assertTrue(AppTestSupport.await(() -> synced.get() != null));
        // The activity is only built, not set up. It is used just to call saveUniversity, without
        // running its lifecycle.
        HomeActivity chooser = Robolectric.buildActivity(HomeActivity.class).get();
        chooser.saveUniversity(UniversidadeHelper.getInstance().findById("12"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static boolean hasTutorial(Activity activity) {
        // The tutorial overlay is looked for among the decor view's direct children.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) {
                return true;
            }
        }
        return false;
    }

    /** Lets the drawer's slide animation run: it advances while the window is drawn. */
    private static void drawFrames(View view) {
        // The bitmap only gives drawing a target. Fifty frames of 20 ms advance the animation by
        // one second.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 50; frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            view.getRootView().draw(canvas);
        }
    }

    @Test
    public void drawerShowsTheUniversityHidesFlaggedItemsAndBackClosesItFirst() throws Exception {
        HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first home screen shows the tutorial, and while it shows no fragment tagged
        // "home_tag" has been added.
        assertTrue(hasTutorial(first));
        assertNull(first.getSupportFragmentManager().findFragmentByTag("home_tag"));
        // A second home screen shows no tutorial, so showing it once was enough to mark it as
        // seen.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertFalse(hasTutorial(home));

        NavigationView navigation = home.findViewById(R.id.navigation_drawer);
        View header = navigation.getHeaderView(0);
        assertEquals("USP", ((TextView) header.findViewById(R.id.drawer_uni_user_uni)).getText().toString());
        assertEquals(USP_YELLOW, ((ColorDrawable) header.findViewById(R.id.drawer_uni_selected_background).getBackground()).getColor());
        Menu menu = navigation.getMenu();
        assertTrue(menu.findItem(R.id.drawer_home).isChecked());
        // With the sample data, these three entries are hidden while the parties entry stays
        // visible.
        assertFalse(menu.findItem(R.id.drawer_ao_vivo).isVisible());
        assertFalse(menu.findItem(R.id.drawer_pontuacao).isVisible());
        assertFalse(menu.findItem(R.id.drawer_fale).isVisible());
        assertTrue(menu.findItem(R.id.drawer_festas).isVisible()); // the sample has a party

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        Toolbar toolbar = home.findViewById(R.id.toolbar_layout);
        // The drawer's toggle has no id of its own, so the test clicks each ImageButton in the
        // toolbar.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick(); // the drawer's toolbar button
            }
        }
        drawFrames(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, back closes it rather than finishing the activity.
        home.onBackPressed();
        drawFrames(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());

        // The news entry starts NoticiasActivity.
        menu.performIdentifierAction(R.id.drawer_news, 0);
        Intent news = shadowOf(home).getNextStartedActivity();
        assertEquals(NoticiasActivity.class.getName(), news.getComponent().getClassName());
    }

    @Test
    public void aScreenFromTheDrawerTakesTheUniversityColoursAndSharesItsScreenshot() throws Exception {
        // Marking the drawer as learned keeps the drawer tutorial from appearing on the screens
        // opened here.
        AppSettings.setDrawerLearned(KnApplication.getInstance(), true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.navigation_drawer)).getMenu().performIdentifierAction(R.id.drawer_estatistica, 0);
        // The language is set after the drawer action but before the new screen is built, and the
        // new screen picks it up.
        AppSettings.setLanguage(home, "es");

        EstatisticasActivity screen = Robolectric.buildActivity(EstatisticasActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Toolbar toolbar = screen.findViewById(R.id.toolbar_layout);
        // The toolbar takes USP's background colour and its black text colour.
        assertEquals(USP_YELLOW, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(Color.BLACK, ((TextView) screen.findViewById(R.id.toolbar_title)).getCurrentTextColor());
        assertTrue(((NavigationView) screen.findViewById(R.id.navigation_drawer)).getMenu().findItem(R.id.drawer_estatistica).isChecked());
        assertEquals("es", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());

        assertTrue(toolbar.getMenu().findItem(R.id.action_share).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
        // Idling lets work posted by the share action run before the recorded chooser intent is
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent, which carries the store link as its
        // text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.solvavik.lhesp2020", share.getStringExtra(Intent.EXTRA_TEXT));
        // The captured screenshot file exists and is non-empty.
        assertTrue(new File(ScreenshotCapture.getInstance().getCurrentFilePath()).length() > 0);
    }
}
