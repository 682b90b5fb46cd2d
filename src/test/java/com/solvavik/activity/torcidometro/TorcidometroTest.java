/*
 * A single Robolectric test of the fan meter screen. It loads the sample event, rewrites its fan
 * counts so they are no longer listed in descending order, and syncs them through StartupManager.
 * It then chooses university 12 with a yellow colour, opens the screen from the home drawer, waits
 * for the bars and lets the count animation finish before checking the total, the podium, the bar
 * order and each bar's colour filter.
 */
package com.solvavik.activity.torcidometro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.settings.AppSettings;

import com.google.android.material.navigation.NavigationView;
import com.solvavik.AppTestSupport;
import com.solvavik.activity.home.HomeActivity;
import com.solvavik.general.StartupManager;
import com.solvavik.lhesp2020.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.EventServer;

/** The fan meter, opened from the drawer, against the sample event with its counts out of order. */
@RunWith(RobolectricTestRunner.class)
public class TorcidometroTest {
    private EventServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The podium holds the three largest counts in order, a bar per university follows in order, the user's bar in its colour. */
    @Test
    public void podiumAndBarsInOrderWithTheUsersUniversityMarked() throws Exception {
        // The path is relative to the working directory the tests run in.
        String sample = Files.readString(Paths.get("stubs/server/sample-data.json"), StandardCharsets.UTF_8);
        // This replacement changes the data only if the sample contains exactly this text. If it
        // does not, the sample's own counts are served.
        server = AppTestSupport.startServer(sample.replace("\"torcidas\": {\"501\": 1520, \"502\": 1310, \"503\": 870, \"504\": 640, \"505\": 410}",
                "\"torcidas\": {\"501\": 410, \"502\": 870, \"503\": 1310, \"504\": 1520, \"505\": 640}"));
        AtomicReference<Boolean> done = new AtomicReference<>();
        // startLoading finishes asynchronously. The wait ends once the callback has stored a
        // result, whether it is true or false.
        new StartupManager(done::set).startLoading();
        assertTrue(AppTestSupport.await(() -> done.get() != null));
        // The chosen university and colour are written after the sync and before the home screen
        // is built.
        AppSettings.writeString("universidade_id", "12");
        AppSettings.writeString("selected_color", "#FDD835");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.navigation_drawer)).getMenu().performIdentifierAction(R.id.drawer_torcidometro, 0);
        Activity act = Robolectric.buildActivity(TorcidometroActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ViewGroup bars = act.findViewById(R.id.torcidometro_progress_content);
        // The bars are added asynchronously, one for each of the five universities.
        assertTrue(AppTestSupport.await(() -> bars.getChildCount() == 5));
        // Without this idle the texts would still hold intermediate animated values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the counts are animated

        // 410 + 870 + 1310 + 1520 + 640 = 4750.
        assertEquals("4750", text(act, R.id.torcidometro_total_value));
        assertEquals("1520", text(act, R.id.torcidometro_title_1));
        assertEquals("1310", text(act, R.id.torcidometro_title_2));
        assertEquals("870", text(act, R.id.torcidometro_title_3));
        // The bars are expected in descending count order: 1520, 1310, 870, 640, 410.
        String[] order = {"PUC-Campinas", "Unesp", "USP", "Mackenzie", "Unicamp"};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], ((TextView) bars.getChildAt(i).findViewById(R.id.torcidometro_progress_universidade_title)).getText());
            ProgressBar bar = bars.getChildAt(i).findViewById(R.id.progress);
            // Only USP's bar should carry the chosen colour; every other bar is dark gray. The
            // filters are compared with equals, so the ADD mode must match too.
            int colour = "USP".equals(order[i]) ? Color.parseColor("#FDD835") : Color.DKGRAY;
            assertEquals(new PorterDuffColorFilter(colour, PorterDuff.Mode.ADD), ((LayerDrawable) bar.getProgressDrawable()).getDrawable(0).getColorFilter());
        }
    }
}
