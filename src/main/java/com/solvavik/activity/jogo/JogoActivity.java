/*
 * Shows one game. start() opens the screen either with a shared-element transition on the two
 * images of the tapped row or with a plain fade. onCreate() reads the game id and a serialized
 * DisplayJogo from the extras to build or reuse the game fragment. The same DisplayJogo drives the
 * options menu, which always shows sharing. It offers adding the game to the device calendar only
 * for a future game that has not started, on a device that can insert events.
 */
package com.solvavik.activity.jogo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentTransaction;

import app.helpers.GinasioHelper;
import app.util.AppUtils;
import androidx.core.util.Pair;

import com.solvavik.general.KnActivity;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.DisplayJogo;

import java.util.Calendar;

public class JogoActivity extends KnActivity {
  private static final String tag = JogoActivity.class.getSimpleName();
  private JogoLiveFragment fragment;
  private DisplayJogo displayedGame = null;

  public static void start(Activity context, Bundle bundle, View view) {
    if (context != null) {
      Intent intent = new Intent(context, JogoActivity.class);
      if (bundle != null) {
        intent.putExtras(bundle);
      }
      // The shared-element path runs only with a source view on JELLY_BEAN or newer. Otherwise the
      // fade launch is used.
      if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        startSafely(context, intent);
      } else {
        startWithSharedElements(context, intent, view);
      }
    }
  }

  private static void startWithSharedElements(
      Activity context, Intent intent, View view) {
    if (view != null) {
      View uni1 = view.findViewById(R.id.jogo_row_uni_1_img);
      View uni2 = view.findViewById(R.id.jogo_row_uni_2_img);

      // Both image views must exist in the row. If either is missing, the launch falls back to the
      // fade path.
      if (uni1 != null && uni2 != null) {
        Pair<View, String> p1 =
            Pair.create(uni1, context.getString(R.string.uni_1_shared));
        Pair<View, String> p2 =
            Pair.create(uni2, context.getString(R.string.uni_2_shared));

        // Each image is paired with a transition name from string resources, and the scene
        // animation links the views by those names.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(context, p1, p2);
        context.startActivity(intent, options.toBundle());
        return;
      }
    }
    startSafely(context, intent);
  }

  private static void startSafely(final Activity context, Intent intent) {
    try {
      context.startActivity(intent);
      context.overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
    } catch (ActivityNotFoundException e) {
      Log.e(tag, e.toString());
    } catch (SecurityException e) {
      Log.e(tag, e.toString());
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d(tag, "onCreate JogoActivity");

    fragment = (JogoLiveFragment) getSupportFragmentManager().findFragmentByTag("jogo_tag");
    setupToolbar(true);
    // These defaults hold when the intent has no extras: an empty id and no display data.
    String jogoId = "";
    displayedGame = null;
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      jogoId = bundle.getString("jogo_id");
      // The extra must be a DisplayJogo; any other type fails the cast.
      displayedGame = (DisplayJogo) bundle.getSerializable("jogo_display");
    }
    if (fragment == null) {
      fragment = JogoLiveFragment.newInstance(jogoId);
      // Only a newly created fragment gets the display data. A fragment reused from the manager
      // keeps what it already had.
      if (fragment != null) {
        fragment.setDisplayJogo(displayedGame);
      }
    }
    if (fragment != null) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.content_frame, fragment, "jogo_tag");
      transaction.commit();
    } else {
      // With no fragment to show, the activity closes itself.
      this.finish();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.action_add_calendar) {
      Calendar beginTime = Calendar.getInstance();
      beginTime.setTime(displayedGame.getDate());
      Calendar endTime = Calendar.getInstance();
      endTime.setTime(displayedGame.getDate());
      // The event lasts one hour from the game's start. For example, a game at 20:00 gives an
      // entry from 20:00 to 21:00.
      endTime.add(Calendar.HOUR, 1);
      Intent intent =
          new Intent(Intent.ACTION_INSERT)
              .setData(Events.CONTENT_URI)
              .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
              .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis())
              .putExtra(Events.TITLE, AppUtils.buildGameTitle(displayedGame, null))
              .putExtra(Events.DESCRIPTION, AppUtils.buildGameInfo(displayedGame, null))
              .putExtra(Events.EVENT_LOCATION, GinasioHelper.getInstance().getGinasioNome(displayedGame.mGinasioId))
              .putExtra(Events.AVAILABILITY, Events.AVAILABILITY_FREE)
              .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // If no calendar app takes the insert, the exception is ignored and the item still counts as
      // handled.
      try {
        startActivity(intent);
      } catch (ActivityNotFoundException e) {
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem item = menu.findItem(R.id.action_share);
    if (item != null) {
      item.setVisible(true);
    }
    item = menu.findItem(R.id.action_add_calendar);
    if (item != null) {
      // The item needs calendar support, display data with a status, and a game that has not
      // started. If any of these checks fails, the item is hidden.
      boolean result = AppUtils.canInsertCalendarEvent(getApplicationContext());
      boolean shouldTurnVisible =
          (displayedGame != null)
              && (displayedGame.mStatus != null)
              && (displayedGame.mStatus.isGameNotStarted())
              && result;
      if (shouldTurnVisible) {
        // A game date that is not in the future leaves the item as it is
        if (AppUtils.isFutureDate(displayedGame.getDate())) {
          item.setVisible(true);
        }
      } else {
        item.setVisible(false);
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }
}
