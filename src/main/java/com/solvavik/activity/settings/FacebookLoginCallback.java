/*
 * Receives the outcome of a Facebook login started by FacebookLoginClickListener and updates the
 * settings header through that listener's views. A failure shows a short error toast. A success
 * loads the profile picture and name, then reveals and wires a logout control.
 */
package com.solvavik.activity.settings;

import android.view.View;
import android.widget.Toast;

import app.callbacks.LoginCallback;
import app.helpers.FacebookLoginHelper;

import com.solvavik.lhesp2020.R;

class FacebookLoginCallback implements LoginCallback {

    final FacebookLoginClickListener listener;

    FacebookLoginCallback(FacebookLoginClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoginFailure() {
        Toast.makeText(listener.activity, R.string.facebook_connect_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoginSuccess() {
        FacebookLoginHelper.getInstance().loadProfile(listener.avatar, listener.nameView);
        listener.logoutView.setVisibility(View.VISIBLE);
        listener.logoutView.setOnClickListener(new FacebookLogoutClickListener(this));
    }
}
