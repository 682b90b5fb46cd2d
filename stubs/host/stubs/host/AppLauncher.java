// Stand-in for the Android device that starts the app (the start command; not a test, not run by `mvn test`):
// it starts the event server stand-in, writes the server setting, launches the app from its launcher activity under
// Robolectric as Android would, follows the activities the app starts, and for each screen prints its title and texts
// and writes a PNG under target/screens. It does the host's part only: the splash video ends as a device's would, and
// the main looper is idled while the app's background work runs. On the university pick it taps -Duni=NAME (default:
// the first one listed), as the user would.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import app.settings.AppSettings;

import com.getkeepsafe.taptargetview.TapTargetView;

import com.solvavik.activity.setup.SetupActivity;
import com.solvavik.lhesp2020.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.EventServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
public class AppLauncher {
    private static int shots;

    @Test
    public void start() throws Exception {
        EventServer server = EventServer.start(Paths.get(System.getProperty("data", "stubs/server/sample-data.json")), 0);
        AppSettings.writeString("server_url", server.url());
        System.out.println("Event server: " + server.url());
        try {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            for (int screen = 1; intent != null && screen <= 8; screen++) {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                VideoView video = activity.findViewById(R.id.video_view);
                if (video != null) {
                    shadowOf(video).getOnCompletionListener().onCompletion(null);
                }
                Intent next = waitForNextActivity(activity);
                show(activity, screen);
                if (next == null && activity instanceof SetupActivity) {
                    pickUniversity(activity);
                    next = waitForNextActivity(activity);
                } else if (next == null && tapTutorial(activity)) {
                    next = waitForNextActivity(activity);
                    drawFrames(activity);
                    show(activity, screen);
                    System.out.println("  back (closes the drawer)");
                    activity.onBackPressed();
                    drawFrames(activity);
                    show(activity, screen);
                }
                intent = next;
            }
        } finally {
            server.stop();
        }
    }

    /** Idles the main looper (its clock going with the wall clock) until the app starts another activity, 10 s at most. */
    private static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Lets a drawer slide: it moves while the window is drawn. */
    private static void drawFrames(Activity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** Taps the target of a tutorial overlay (TapTargetView) where one is shown, as the user would. */
    private static boolean tapTutorial(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View overlay = decor.getChildAt(decor.getChildCount() - 1);
        Toolbar toolbar = activity.findViewById(R.id.toolbar_layout);
        if (!(overlay instanceof TapTargetView) || toolbar == null) {
            return false;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View icon = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                icon = toolbar.getChildAt(i);
            }
        }
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        float x = at[0] + icon.getWidth() / 2f;
        float y = at[1] + icon.getHeight() / 2f;
        System.out.println("  tap: tutorial target");
        long now = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return true;
    }

    private static void pickUniversity(Activity activity) {
        ListView list = activity.findViewById(R.id.setup_universidade_list);
        String wanted = System.getProperty("uni");
        int position = 0;
        for (int i = 0; wanted != null && i < list.getCount(); i++) {
            if (wanted.equalsIgnoreCase(String.valueOf(list.getItemAtPosition(i)))) {
                position = i;
            }
        }
        System.out.println("  tap: " + list.getItemAtPosition(position));
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void show(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== Screen " + screen + ": " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + (++shots) + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  png: " + file.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
