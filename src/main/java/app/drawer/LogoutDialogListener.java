/*
 * After a confirmed logoff, reopens the controller's current menu item so that screen starts
 * again.
 */
package app.drawer;

import app.callbacks.LogoffListener;

class LogoutDialogListener implements LogoffListener {

    final FacebookConnectClickListener clickListener;

    LogoutDialogListener(FacebookConnectClickListener clickListener){

        this.clickListener = clickListener;
    }
    @Override
    public void onLogoff() {

        clickListener.controller.openMenuItem(clickListener.controller.currentItem);
    }
}
