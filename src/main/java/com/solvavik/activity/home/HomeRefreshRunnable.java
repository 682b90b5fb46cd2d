/*
 * Runs on the UI thread and passes the task's Home data to the fragment's countdown update.
 */
package com.solvavik.activity.home;

class HomeRefreshRunnable implements Runnable {
  final HomeRefreshTask task;

  HomeRefreshRunnable(HomeRefreshTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    task.homeFragment.updateCountdown(task.home);
  }
}
