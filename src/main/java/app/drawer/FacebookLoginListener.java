package app.drawer;

import android.widget.Toast;

import app.helpers.FacebookLoginHelper;
import app.listeners.LoginCallback;

import com.solvavik.lhesp2020.R;

class FacebookLoginListener implements LoginCallback {

    final FacebookConnectClickListener clickListener;

    FacebookLoginListener(FacebookConnectClickListener clickListener){

        this.clickListener = clickListener;
    }

    @Override
    public void onError() {

        Toast.makeText(clickListener.controller.activity, R.string.facebook_connect_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess() {

        FacebookLoginHelper.getInstance().loadProfile(clickListener.userImage, clickListener.userName);
        clickListener.controller.openMenuItem(clickListener.controller.currentItem);
    }
}
