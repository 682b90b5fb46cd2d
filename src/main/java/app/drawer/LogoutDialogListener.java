package app.drawer;

import app.listeners.LogoffListener;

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
