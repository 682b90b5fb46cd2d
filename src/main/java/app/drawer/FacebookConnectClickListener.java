/*
 * Handles taps on the drawer header's account area. When the Facebook helper reports a session, it
 * shows a logoff confirmation dialog; otherwise it starts a login. It keeps the controller and the
 * header image and name views so the dialog and login callbacks can refresh them and reopen the
 * current screen.
 */
package app.drawer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.helpers.FacebookLoginHelper;

import com.solvavik.general.LogoffDialogFragment;

class FacebookConnectClickListener implements View.OnClickListener {

    final NavigationDrawerController controller;
    final ImageView userImage;
    final TextView userName;

    FacebookConnectClickListener(NavigationDrawerController controller, ImageView userImage, TextView userName){

        this.controller = controller;
        this.userImage  = userImage;
        this.userName   = userName;
    }

    @Override
    public void onClick(View v) {

        if(FacebookLoginHelper.getInstance().isLoggedIn()) {

            LogoffDialogFragment dialog = new LogoffDialogFragment();

            dialog.setLogoffListener(new LogoutDialogListener(this));
            dialog.show(controller.activity.getSupportFragmentManager(), "facebook_logout");
        }
        else {

            FacebookLoginHelper.getInstance().login(controller.activity, new FacebookLoginListener(this));
        }
    }
}
