/*
 * Drives the drawer header of ChatActivity through Facebook login and log off without reaching
 * Facebook. When logged out, a header click starts FacebookActivity. The test reads the login
 * request from that intent and answers with a cancel or a token result built by reflection. The
 * shadowed Graph API then posts the profile back on the main looper. Login is checked through the
 * toast, the current token, the restart of ChatActivity, the stored fbid, the header name and the
 * row on the stub server. When logged in, the click opens a confirmation dialog whose buttons
 * decide whether the token is cleared.
 */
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
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonParser;
import com.solvavik.AppTestSupport;
import com.solvavik.activity.chat.ChatActivity;
import com.solvavik.lhesp2020.R;

import app.settings.AppSettings;

import java.lang.reflect.Method;
import java.util.Collections;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;

import stubs.server.EventServer;

/**
 * The drawer header's Facebook login and log off. Facebook's own servers cannot be reached here: the test answers for
 * its login screen (FacebookActivity) with the LoginClient.Result it hands back, and for the Graph API with the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    /**
     * The user id matches the profile's id and the fbid the login test waits for, and "email" is
     * the only granted permission.
     */
    static final AccessToken TOKEN = new AccessToken("t", "0", "10099", Collections.singleton("email"), null, null, null, null, null, null);
    /**
     * The name and email here are what the header and the registered fbusers row are expected to
     * show.
     */
    static final String PROFILE = "{\"id\":\"10099\",\"name\":\"Ana Souza\",\"email\":\"ana@example.com\","
            + "\"picture\":{\"data\":{\"height\":100,\"is_silhouette\":false,\"url\":\"https://graph.example/10099.jpg\",\"width\":100}}}";

    /** The Graph API as Facebook answers a "me" request (the app's and the SDK's own) for the user: the profile, on the main thread. */
    @Implements(GraphRequest.class)
    public static class ShadowGraphRequest {
        /**
         * Robolectric injects the request being shadowed, so its path and callback can be read.
         */
        @RealObject GraphRequest request;

        @Implementation
        protected GraphRequestAsyncTask executeAsync() {
            // Requests for any path other than "me" get no answer, and their callbacks never run.
            if (!"me".equals(request.getGraphPath())) {
                return null;
            }
            // Posting to the main looper delays the callback until the test idles it, as in the
            // step right after the successful login.
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    // The response carries both the raw profile string and its parsed JSONObject.
                    request.getCallback().onCompleted(new GraphResponse(request, null, PROFILE, new JSONObject(PROFILE)));
                } catch (Exception e) {
                    // A failure inside the callback surfaces as an AssertionError from the looper
                    // idle that runs it, which fails the test.
                    throw new AssertionError(e);
                }
            });
            return null;
        }
    }

    /**
     * The current token is static SDK state, so it is cleared before and after each test to keep
     * one test's login out of the next.
     */
    @Before
    @After
    public void loggedOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** Clicks the drawer header; returns Facebook's login screen it started, if any. */
    private static Intent clickHeader(ChatActivity activity) {
        // Idling runs the click's work before the started activity is read. The result is null
        // when the click started nothing, as in the logged-in case.
        activity.findViewById(R.id.drawer_uni_selected_background).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Calls a package-private member of the login request or result, as FacebookActivity does. */
    private static Object call(Object target, String className, String method, Object... args) throws Exception {
        // Matches on name and parameter count alone and invokes the first such method. A null
        // target is used for static methods.
        for (Method m : Class.forName(className).getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    @Test
    @Config(shadows = ShadowGraphRequest.class, instrumentedPackages = "com.facebook")
    public void loginAsksForTheEmailAFailureSaysSoAndASuccessLoadsTheProfileRegistersTheUserAndReopensTheScreen() throws Exception {
        // The stub serves event 242 and an empty fbusers table, which the successful login fills
        // with one row.
        EventServer server = AppTestSupport.startServer("{\"evento\":{\"ID\":\"242\"},\"fbusers\":[]}");
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // The label the header shows while logged out.
        assertEquals("Conectar com o Facebook", ((TextView) activity.findViewById(R.id.drawer_uni_user_name)).getText().toString());

        Intent login = clickHeader(activity);
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        // The parcelled login request sits under the bundle key that FacebookActivity reads.
        Object request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        assertEquals(Collections.singleton("email"), call(request, "com.facebook.login.LoginClient$Request", "getPermissions"));
        // A cancelled result with no data is the failure path, which shows the toast.
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals("Não foi possível conectar com o Facebook", ShadowToast.getTextOfLatestToast());

        login = clickHeader(activity);
        request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // createTokenResult is static, so it is called with a null target. It builds the success
        // result that the login screen would send back.
        Object accepted = call(null, "com.facebook.login.LoginClient$Result", "createTokenResult", request, TOKEN);
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) accepted));
        // Runs the Graph callback posted by the shadow.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10099", AccessToken.getCurrentAccessToken().getUserId());
        // A successful login starts ChatActivity again and finishes this one.
        Intent reopened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), reopened.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Registration goes over the network, so the test idles and polls until the fbid is saved.
        assertTrue(AppTestSupport.await(() -> "10099".equals(AppSettings.getString("logged_user_fbid", ""))));
        assertEquals("Ana Souza", ((TextView) activity.findViewById(R.id.drawer_uni_user_name)).getText().toString());
        // The registered row joins the profile's name, email and id with the server's event ID and
        // the device's Firebase token as userID.
        assertEquals(JsonParser.parseString("[{\"nome\":\"Ana Souza\",\"email\":\"ana@example.com\",\"fbuserid\":\"10099\",\"eventoID\":\"242\","
                + "\"userID\":\"" + FirebaseInstanceId.getInstance().getToken() + "\"}]"), AppTestSupport.table(server, "fbusers"));
        // The activity rebuilt from the restart intent reads the name back from what was saved.
        activity = Robolectric.buildActivity(ChatActivity.class, reopened).setup().get();
        assertEquals("Ana Souza", ((TextView) activity.findViewById(R.id.drawer_uni_user_name)).getText().toString());
        server.stop();
    }

    /**
     * Finds the logoff dialog by its "facebook_logout" tag and presses one of its DialogInterface
     * buttons.
     */
    private static void answerLogoff(ChatActivity activity, int button) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("facebook_logout");
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loggingOffAsksFirst() throws Exception {
        AccessToken.setCurrentAccessToken(TOKEN);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();

        // While logged in, the click starts no activity and shows the logoff dialog instead.
        assertNull(clickHeader(activity));
        answerLogoff(activity, DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(AccessToken.getCurrentAccessToken());

        clickHeader(activity);
        answerLogoff(activity, DialogInterface.BUTTON_POSITIVE);
        assertNull(AccessToken.getCurrentAccessToken());
        // Logging off also restarts ChatActivity.
        assertEquals(ChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
