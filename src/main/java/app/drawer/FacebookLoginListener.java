/*
 * Login callback for the drawer header. Failure shows a short toast on the controller's activity.
 * Success loads the profile into the header image and name, then reopens the current menu item
 * through openMenuItem.
 */
package app.drawer;

import android.widget.Toast;

import app.helpers.FacebookLoginHelper;
import app.callbacks.LoginCallback;

import com.solvavik.lhesp2020.R;

class FacebookLoginListener implements LoginCallback {

    final FacebookConnectClickListener clickListener;

    FacebookLoginListener(FacebookConnectClickListener clickListener){

        this.clickListener = clickListener;
    }

    @Override
    public void onLoginFailure() {

        Toast.makeText(clickListener.controller.activity, R.string.facebook_connect_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoginSuccess() {

        FacebookLoginHelper.getInstance().loadProfile(clickListener.userImage, clickListener.userName);
        clickListener.controller.openMenuItem(clickListener.controller.currentItem);
    }
}
