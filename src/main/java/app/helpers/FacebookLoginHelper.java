/*
 * Wraps Facebook login in one eagerly created instance. registerLoginCallback must run before
 * login so that LoginManager results reach the shared CallbackManager, and the hosting activity
 * must pass its results to onActivityResult for them to arrive. A successful login keeps the
 * access token. loadProfile then fetches the name and email through the Graph API, fills the given
 * views and registers the user with the event server on a background thread. logout clears the
 * token, name, picture URL, SDK session and saved user settings.
 */
package app.helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;

import app.callbacks.LoginCallback;

import app.network.RequestHelper;
import app.settings.AppSettings;
import app.util.AppInfo;
import app.util.ImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FacebookLoginHelper {
    private final static String TAG = FacebookLoginHelper.class.getSimpleName();

    private static final String urlPicture = "https://graph.facebook.com/{ID}/picture?type=normal";
    private static final FacebookLoginHelper instance = new FacebookLoginHelper();
    private final CallbackManager callbackManager;
    private LoginCallback loginListener;

    /**
     * Set on login success and overwritten by isLoggedIn; getUserId and loadProfile both depend on
     * it.
     */
    private AccessToken accessToken;
    private String userName;
    private String userEmail;
    private String pictureUrl;

    private FacebookLoginHelper() {
        callbackManager = CallbackManager.Factory.create();
    }

    public static FacebookLoginHelper getInstance() {
        return instance;
    }

    /**
     * Returns the Firebase push token, or an empty string when the instance or the token is null,
     * so the payload gets a string rather than null.
     */
    private String getPushToken() {
        FirebaseInstanceId insta = FirebaseInstanceId.getInstance();
        return insta != null && insta.getToken() != null ? insta.getToken() : "";

    }

    /**
     * Runs the request on a new thread so the caller returns at once. The email and Facebook id
     * are written to AppSettings after getString returns, whatever its result.
     */
    private void registerUser(final String nome, final String email, final String fbUserId) {
        Thread t = new Thread() {
            @Override
            public void run() {
                // Fills a JSON template by plain text replacement, then URL-encodes the whole
                // payload into the query string. The event id is inserted unquoted; the other
                // fields sit inside quotes.
                new RequestHelper().getString("https://events.example/?r=fbuser/inserir&json=" + URLEncoder.encode("{\"nome\":\"{ID}\",\"email\":\"{ID2}\",\"fbuserid\":\"{ID3}\",\"eventoID\":{ID4},\"userID\":\"{ID5}\"}"
                        .replace("{ID}", nome)
                        .replace("{ID2}", email)
                        .replace("{ID3}", fbUserId)
                        .replace("{ID4}", AppInfo.getEventId())
                        .replace("{ID5}", getPushToken())));

                AppSettings.writeString("logged_user_email", email);
                AppSettings.writeString("logged_user_fbid", fbUserId);
            }
        };

        t.start();
    }

    /**
     * Stores the listener before starting the request so the callback from registerLoginCallback
     * can report the outcome. With a null activity, only the listener is replaced.
     */
    public void login(Activity activity, LoginCallback loginCallback) {
        loginListener = loginCallback;

        if (activity != null) {
            List<String> permissionNeeds = new ArrayList<>();
            permissionNeeds.add("email");

            LoginManager.getInstance().logInWithReadPermissions(activity, permissionNeeds);
        }
    }

    public String getUserId() {
        if (accessToken != null) {
            return accessToken.getUserId();
        }

        return "";
    }

    public String getEmail() {
        if (userEmail != null) {
            return userEmail;
        }

        return "";
    }

    public String getName() {
        if (userName != null) {
            return userName;
        }

        return "";
    }

    /**
     * Replaces the cached token with the SDK's current one, so a token kept from onSuccess is
     * dropped when the SDK reports none.
     */
    public boolean isLoggedIn() {
        accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    /**
     * Initializes the SDK with the application instance and routes LoginManager results into
     * callbackManager. loginListener is read when a result arrives, so the most recent login call
     * decides who is told.
     */
    public void registerLoginCallback() {
        FacebookSdk.sdkInitialize(KnApplication.getInstance());

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                Log.d(TAG, "onCancel!");

                if (loginListener != null) {
                    loginListener.onLoginFailure();
                }
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d(TAG, "onError : " + exception.toString());

                if (loginListener != null) {
                    loginListener.onLoginFailure();
                }
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "onSucess!");
                // A null result is ignored, so the listener then hears neither success nor
                // failure.
                if (loginResult != null) {
                    accessToken = loginResult.getAccessToken();

                    if (loginListener != null) {
                        loginListener.onLoginSuccess();
                    }
                }
            }
        });
    }

    /**
     * Does nothing without a token. The Graph request runs asynchronously; its callback caches the
     * email and name, builds the picture URL only when an image view is given, and registers the
     * user each time it completes.
     */
    public void loadProfile(final ImageView imageView, final TextView textView) {
        if (accessToken != null) {

            GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    if (object != null) {
                        userEmail = object.optString("email");
                        userName = object.optString("name");

                        if (textView != null) {
                            textView.setText(userName);
                        }

                        if (imageView != null) {
                            pictureUrl = urlPicture.replace("{ID}", getUserId());
                            ImageLoader.loadImageWithPlaceholder(pictureUrl, imageView, R.drawable.icon_pessoa, R.drawable.icon_pessoa);
                        }

                        registerUser(userName, userEmail, getUserId());
                    }
                }
            });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,email,link,picture");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

    /**
     * userEmail is not reset here, so getEmail keeps returning the last email after logout.
     */
    public void logout() {
        accessToken = null;
        pictureUrl = null;
        userName = null;

        // logout manager
        LoginManager.getInstance().logOut();

        AppSettings.writeString("logged_user_email", "");
        AppSettings.writeString("logged_user_fbid", "");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uses the cached name and picture URL when both are set; otherwise it calls loadProfile,
     * which also registers the user again.
     */
    public void showProfile(ImageView imageView, TextView textView) {
        if (imageView != null && textView != null) {
            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pictureUrl)) {
                loadProfile(imageView, textView);
            } else {
                textView.setText(userName);
                ImageLoader.loadImageWithPlaceholder(pictureUrl, imageView, R.drawable.icon_pessoa, R.drawable.icon_pessoa);
            }
        }
    }

}
