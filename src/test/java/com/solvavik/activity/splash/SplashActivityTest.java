/*
 * Runs the splash screen from a cleared settings store against the stub server. launch builds the
 * splash, fires its video's completion listener by hand, and waits for the screen it starts next.
 * The first test goes through university setup to Home on a first run, then checks that a second
 * launch goes straight to Home. The second test serves version entries built by withVersion. It
 * checks the update screen's critical flag, what each result code leads to, and that a database
 * version bump replaces local data with a new sync.
 */
package com.solvavik.activity.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import app.settings.AppSettings;

import com.solvavik.AppTestSupport;
import com.solvavik.activity.home.HomeActivity;
import com.solvavik.activity.setup.SetupActivity;
import com.solvavik.activity.update.UpdateActivity;
import com.solvavik.general.StartupManagerTest;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.Universidade;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.EventServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private EventServer server;

    @Before
    public void freshInstall() {
        AppSettings.getPrefs().edit().clear().commit(); // AppSettings keeps its prefs object across tests
    }

    @After
    public void stopServer() {
        // Every test assigns the server before it can fail, so no null check is needed.
        server.stop();
    }

    private static String withVersion(String tipo, String dbVersion) {
        // Cuts the closing brace from the JSON object, appends a versoes array and closes it
        // again. For example, withVersion("1", "0") adds one entry with tipo "1" and dbVersion
        // "0".
        return StartupManagerTest.DATA.substring(0, StartupManagerTest.DATA.length() - 1)
                + ",\"versoes\":[{\"ID\":\"1\",\"eventoID\":\"242\",\"tipo\":\"" + tipo + "\",\"versao\":\"1\",\"dbVersion\":\""
                + dbVersion + "\"}]}";
    }

    /** Launches the splash, lets its video end, and returns it with the next screen it starts. */
    private static Intent launch(AtomicReference<SplashActivity> splash) throws Exception {
        splash.set(Robolectric.buildActivity(SplashActivity.class).setup().get());
        VideoView video = splash.get().findViewById(R.id.video_view);
        // The video does not really play here, so its completion listener is called directly to
        // end it.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        return next(splash.get());
    }

    private static Intent next(Activity activity) throws Exception {
        AtomicReference<Intent> started = new AtomicReference<>();
        // Robolectric's getNextStartedActivity removes the intent it returns, so the first one
        // found is kept across later polls.
        assertTrue(AppTestSupport.await(() -> started.updateAndGet(i -> i != null ? i
                : shadowOf(activity).getNextStartedActivity()) != null));
        return started.get();
    }

    @Test
    public void firstRunSyncsAsksForTheUniversityThenOpensHomeAndSecondRunGoesHome() throws Exception {
        server = AppTestSupport.startServer(StartupManagerTest.DATA);
        AtomicReference<SplashActivity> splash = new AtomicReference<>();

        Intent setup = launch(splash);
        assertEquals(SetupActivity.class.getName(), setup.getComponent().getClassName());
        SetupActivity setupActivity = Robolectric.buildActivity(SetupActivity.class, setup).setup().get();
        ListView list = setupActivity.findViewById(R.id.setup_universidade_list);
        // The list order is not fixed, so USP's position is found first and then checked.
        int usp = list.getItemAtPosition(0).equals("USP") ? 0 : 1;
        assertEquals("USP", list.getItemAtPosition(usp));
        list.performItemClick(list.getChildAt(usp), usp, usp);

        Intent home = next(setupActivity);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        TextView uni = homeActivity.findViewById(R.id.drawer_uni_user_uni);
        assertEquals("USP", uni.getText().toString());
        assertEquals(Color.parseColor("#FDD835"), ((ColorDrawable) homeActivity
                .findViewById(R.id.drawer_uni_selected_background).getBackground()).getColor());

        // A second launch, with a university saved, goes straight to Home.
        assertEquals(HomeActivity.class.getName(), launch(splash).getComponent().getClassName());
    }

    @Test
    public void updateEntriesForThisVersionDecideTheStart() throws Exception {
        AtomicReference<SplashActivity> splash = new AtomicReference<>();
        server = AppTestSupport.startServer(withVersion("1", "0"));
        Intent update = launch(splash);
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        // The default is true, so this passes only if the extra is present and set to false.
        assertFalse(update.getBooleanExtra("key_critico", true));
        // For the non-critical update, result code 1 lets startup go on to setup.
        shadowOf(splash.get()).receiveResult(update, 1, null);
        assertEquals(SetupActivity.class.getName(), next(splash.get()).getComponent().getClassName());

        server = AppTestSupport.restartServer(server, withVersion("0", "0"));
        update = launch(splash);
        assertTrue(update.getBooleanExtra("key_critico", false));
        // For the critical update, result code 2 finishes the splash.
        shadowOf(splash.get()).receiveResult(update, 2, null);
        assertTrue(splash.get().isFinishing());

        // A stale university is inserted locally; after the resync for database version 3, only
        // the server's two universities remain.
        Universidade stale = new Universidade();
        stale.mNome = "Antiga";
        Universidade.insertAll(java.util.Collections.singletonList(stale), "242");
        server = AppTestSupport.restartServer(server, withVersion("2", "3"));
        assertEquals(SetupActivity.class.getName(), launch(splash).getComponent().getClassName());
        assertEquals(3, AppSettings.getEventDb(splash.get()));
        assertEquals(2, Universidade.getAllFromDatabase("242").size());
    }
}
