package app.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.solvavik.activity.chat.ChatActivity;
import com.solvavik.lhesp2020.R;

import java.lang.reflect.Method;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The drawer header's Facebook login and log off. Facebook's own screen (FacebookActivity) cannot run here: the test
 * answers for it, with the LoginClient.Result it hands back, and the Graph "me" request gets no answer.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    static final AccessToken TOKEN = new AccessToken("t", "0", "10099", Collections.singleton("email"), null, null, null, null, null, null);

    @Before
    @After
    public void loggedOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** Clicks the drawer header; returns Facebook's login screen it started, if any. */
    private static Intent clickHeader(ChatActivity activity) {
        activity.findViewById(R.id.drawer_uni_selected_background).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Calls a package-private member of the login request or result, as FacebookActivity does. */
    private static Object call(Object target, String className, String method, Object... args) throws Exception {
        for (Method m : Class.forName(className).getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    @Test
    public void loginAsksForTheEmailAFailureSaysSoAndASuccessLogsInAndReopensTheScreen() throws Exception {
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        assertEquals("Conectar com o Facebook", ((TextView) activity.findViewById(R.id.drawer_uni_user_name)).getText().toString());

        Intent login = clickHeader(activity);
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        Object request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        assertEquals(Collections.singleton("email"), call(request, "com.facebook.login.LoginClient$Request", "getPermissions"));
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals("Não foi possível conectar com o Facebook", ShadowToast.getTextOfLatestToast());

        login = clickHeader(activity);
        request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Object accepted = call(null, "com.facebook.login.LoginClient$Result", "createTokenResult", request, TOKEN);
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) accepted));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10099", AccessToken.getCurrentAccessToken().getUserId());
        assertEquals(ChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static void answerLogoff(ChatActivity activity, int button) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("facebook_logout");
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loggingOffAsksFirst() throws Exception {
        AccessToken.setCurrentAccessToken(TOKEN);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();

        assertNull(clickHeader(activity));
        answerLogoff(activity, DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(AccessToken.getCurrentAccessToken());

        clickHeader(activity);
        answerLogoff(activity, DialogInterface.BUTTON_POSITIVE);
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(ChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
