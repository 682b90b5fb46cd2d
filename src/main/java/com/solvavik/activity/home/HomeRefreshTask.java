/*
 * A timer callback that moves to the UI thread to refresh the fragment's countdown. It does
 * nothing once the fragment has no activity or its activity is finishing.
 */
package com.solvavik.activity.home;

import android.app.Activity;

import com.solvavik.models.Home;

import java.util.TimerTask;

class HomeRefreshTask extends TimerTask {
  final HomeFragment homeFragment;
  final Home home;

  HomeRefreshTask(HomeFragment fragment, Home home) {
    super();
    this.homeFragment = fragment;
    this.home = home;
  }

  @Override
  public void run() {
    Activity activity = homeFragment.getActivity();
    if (activity != null && !activity.isFinishing()) {
      activity.runOnUiThread(new HomeRefreshRunnable(this));
    }
  }
}
