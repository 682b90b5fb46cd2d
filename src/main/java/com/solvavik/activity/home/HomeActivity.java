/*
 * Hosts the home screen. onCreate() sets a white, light status bar and a black-on-transparent
 * toolbar, then either shows a one-time spotlight on the navigation icon or loads the home
 * fragment directly. The tutorial's tap handler closes the drawer and calls the same refreshHome()
 * path, asking for the drawer to open afterwards. Both paths end with the fragment in the content
 * frame and the rating dialog set up.
 */
package com.solvavik.activity.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentTransaction;

import app.rating.RateMeDialog;
import app.settings.AppSettings;
import app.util.AppUtils;
import app.util.ColorUtils;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.solvavik.general.KnActivity;
import com.solvavik.lhesp2020.R;

public class HomeActivity extends KnActivity {
  private static final String tag = HomeActivity.class.getSimpleName();

  public static void start(Activity context, Bundle bundle) {
    if (context != null) {
      Intent intent = new Intent(context, HomeActivity.class);
      if (bundle != null) {
        intent.putExtras(bundle);
      }
      try {
        // CLEAR_TASK together with NEW_TASK removes every activity in the current task, so home
        // becomes the only screen in it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
      } catch (ActivityNotFoundException | SecurityException e) {
        Log.e(tag, e.toString());
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppUtils.setStatusBarColor(this, Color.WHITE);
    AppUtils.setLightStatusBar(this, true);
    createShareIntent("www.games.example/app/home");

    // The drawer tutorial is shown only once; afterwards the home content loads directly
    if (!AppSettings.isDrawerLearned(getApplicationContext())) {
      // The flag is stored before the tutorial appears, so leaving in the middle of the tutorial
      // still skips it next time.
      AppSettings.setDrawerLearned(getApplicationContext(), true);

      showTutorial();
    } else {
      refreshHome(false);
    }
    Log.d(tag, "onCreate HomeActivity");
  }

  private void refreshHome(boolean shouldOpenDrawer) {
    if (drawerManager != null && shouldOpenDrawer) {
      drawerManager.openDrawerDelayed();
    }
    // Reuses the fragment the manager kept under this tag, if there is one, instead of adding a
    // second copy.
    HomeFragment fragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home_tag");
    if (fragment == null) {
      fragment = HomeFragment.newInstance();
    }
    if (fragment != null) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.content_frame, fragment, "home_tag");
      transaction.commit();
    }

    // A new dialog is configured and show() is called on each refresh, on both the tutorial path
    // and the direct path.
    RateMeDialog alertDialogBuilder = new RateMeDialog(this);
    alertDialogBuilder.setConditions(20, 0, 0, 0);
    alertDialogBuilder.setMessage(getString(R.string.rate_me_description));
    alertDialogBuilder.setTitle(getString(R.string.rate_me_title));
    alertDialogBuilder.setPositiveText(getString(R.string.rate_me_ok));
    alertDialogBuilder.setNegativeText(getString(R.string.rate_me_nok));
    alertDialogBuilder.setNeverText(getString(R.string.rate_me_never));
    alertDialogBuilder.show();
  }

  private void showTutorial() {
    TapTarget clickSequence =
        TapTarget.forToolbarNavigationIcon(toolbar, getString(R.string.aprendizado_nav_desc));
    clickSequence.id(1);
    clickSequence.outerCircleColorInt(ColorUtils.getPrimaryColor());
    // Not cancelable, so the overlay stays until the user taps the highlighted navigation icon.
    clickSequence.cancelable(false);
    TapTargetView.showFor(this, clickSequence, new TapTargetView.Listener() {
      @Override
      public void onTargetClick(TapTargetView clickSequence) {
        super.onTargetClick(clickSequence);
        // Home content loads from this tap only when drawerManager exists. refreshHome(true) then
        // asks it to open the drawer after a delay.
        if (drawerManager != null) {
          drawerManager.closeDrawer();
          refreshHome(true);
        }
      }
    });
  }

  @Override
  protected void updateTitleColor() {
    // Matches the light status bar set in onCreate: black title text on a transparent toolbar,
    // with the shadow view hidden.
    if (toolbar != null && titleView != null) {
      titleView.setTextColor(Color.BLACK);
      toolbar.setTitleTextColor(Color.BLACK);
      toolbar.setBackgroundColor(Color.TRANSPARENT);
      View shadow = findViewById(R.id.toolbar_shadow);
      if (shadow != null) {
        shadow.setVisibility(View.GONE);
      }
    }
  }

  @Override
  protected void onMenuInflated() {
    PorterDuffColorFilter blackFilter =
        new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
    // Only direct toolbar children that are ImageButtons, such as the navigation button, get the
    // black tint.
    for (int i = 0; i < toolbar.getChildCount(); i++) {
      View view = toolbar.getChildAt(i);
      if (view instanceof ImageButton) {
        ((ImageButton) view).setColorFilter(blackFilter);
      }
    }
  }
}
