/*
 * Click handler for the settings header that toggles Facebook sign-in. When a user is already
 * logged in it opens the fragment's logout confirmation; otherwise it starts a login whose
 * callback reads this object's fields to refresh the header.
 */
package com.solvavik.activity.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.helpers.FacebookLoginHelper;

class FacebookLoginClickListener implements View.OnClickListener {
    /**
     * These fields stay package-visible so that FacebookLoginCallback and
     * FacebookLogoutClickListener can reach the fragment, activity and header views after login.
     */
    final SettingsFragment fragment;
    final SettingsActivity activity;
    final ImageView avatar;
    final TextView nameView;
    final View logoutView;

    FacebookLoginClickListener(SettingsFragment fragment, SettingsActivity activity, ImageView avatar, TextView nameView, View logoutView) {
        this.fragment = fragment;
        this.activity = activity;
        this.avatar = avatar;
        this.nameView = nameView;
        this.logoutView = logoutView;
    }

    @Override
    public void onClick(View view) {
        if (FacebookLoginHelper.getInstance().isLoggedIn()) {
            fragment.logoutFacebook();
        } else {
            // Login
            FacebookLoginHelper.getInstance().login(activity, new FacebookLoginCallback(this));
        }
    }
}
