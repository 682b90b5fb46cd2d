/*
 * Handles the logout control shown after a successful login, reaching the settings fragment
 * through the callback's listener to open the logout confirmation.
 */
package com.solvavik.activity.settings;

import android.view.View;

class FacebookLogoutClickListener implements View.OnClickListener {
    final FacebookLoginCallback callback;

    FacebookLogoutClickListener(FacebookLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        callback.listener.fragment.logoutFacebook();
    }
}
