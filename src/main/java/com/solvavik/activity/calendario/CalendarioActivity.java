/*
 * Screen that hosts the calendar fragment and a filter menu in its action bar. onCreate reuses the
 * fragment the fragment manager already holds under calendario_tag, or makes one from the intent
 * extras. onPrepareOptionsMenu then decides whether to show the filter action and attaches the
 * fragment; the first time, it waits until a tap-target showcase has been tapped. Choices in the
 * filter popup reach the fragment as numeric codes through selectFilter.
 */
package com.solvavik.activity.calendario;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentTransaction;

import app.helpers.DivisaoHelper;
import app.helpers.GinasioHelper;
import app.helpers.ModalidadeHelper;
import app.helpers.UniversidadeHelper;
import app.settings.AppSettings;
import app.util.ColorUtils;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.solvavik.general.KnActivity;
import com.solvavik.lhesp2020.R;

public class CalendarioActivity extends KnActivity {
    private static final String TAG = CalendarioActivity.class.getSimpleName();

    /**
     * Set in onCreate, either restored by tag or newly built; every use below checks it for null
     * first.
     */
    private CalendarioFragment mCalendarioFragment;

    private void showShowcaseOrContent() {
        // The learned flag is written before the showcase appears, so it is shown at most once
        // even if the screen is left midway. cancelable(false) means only a tap on the target
        // dismisses it and attaches the fragment.
        if (!AppSettings.isCalendarLearned(getApplicationContext())) {
            // first time, show showcase
            AppSettings.setCalendarLearned(getApplicationContext(), true);
            final TapTarget showcase = TapTarget.forView(findViewById(R.id.showcase_view_notification_calendar), getString(R.string.sc_calendar_desc));
            showcase.transparentTarget(true);
            showcase.outerCircleColorInt(ColorUtils.getPrimaryColor());
            showcase.cancelable(false);
            TapTargetView.showFor(this, showcase, new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView showcaseView) {
                    super.onTargetClick(showcaseView);
                    attachFragment();
                }
            });
        } else {
            attachFragment();
        }
    }

    /**
     * Swaps the content frame to the held fragment under calendario_tag, the same tag onCreate
     * searches, so a recreated activity finds and reuses it. This runs on every
     * onPrepareOptionsMenu call.
     */
    private void attachFragment() {
        if (mCalendarioFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, mCalendarioFragment, "calendario_tag");
            transaction.commit();
        }
    }

    private void showFilterMenu() {
        View menuItem = findViewById(R.id.action_filtrar);
        PopupMenu popupMenu = new PopupMenu(this, menuItem);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Maps calendar_universidade to 0, calendar_modalidade to 1, calendar_local to 2,
                // calendar_sem_filtro to 3 and calendar_div to 4, the codes selectFilter expects.
                // Every click is consumed by returning true, even for ids not listed.
                switch (item.getItemId()) {
                    case R.id.calendar_modalidade:
                        if (mCalendarioFragment != null) {
                            mCalendarioFragment.selectFilter(1);
                        }
                        break;
                    case R.id.calendar_universidade:
                        if (mCalendarioFragment != null) {
                            mCalendarioFragment.selectFilter(0);
                        }
                        break;
                    case R.id.calendar_local:
                        if (mCalendarioFragment != null) {
                            mCalendarioFragment.selectFilter(2);
                        }
                        break;
                    case R.id.calendar_div:
                        if (mCalendarioFragment != null) {
                            mCalendarioFragment.selectFilter(4);
                        }
                        break;
                    case R.id.calendar_sem_filtro:
                        if (mCalendarioFragment != null) {
                            mCalendarioFragment.selectFilter(3);
                        }
                        break;
                }
                return true;
            }
        });

        popupMenu.inflate(R.menu.calendar_menu);
        // Items are toggled by position, so items 0 to 3 of calendar_menu must keep this order for
        // each helper check to hide the matching choice. Later items keep the visibility set in
        // the resource.
        popupMenu.getMenu().getItem(0).setVisible(UniversidadeHelper.getInstance().hasMultiple());
        popupMenu.getMenu().getItem(1).setVisible(ModalidadeHelper.getInstanceForMode(ModalidadeHelper.ViewMode.CALENDARIO).hasOptions(false));
        popupMenu.getMenu().getItem(2).setVisible(GinasioHelper.getInstance().hasOptions(false));
        popupMenu.getMenu().getItem(3).setVisible(DivisaoHelper.getInstance().hasOptions(false));
        popupMenu.show();
    }

    /**
     * Nothing happens when from is null. Extras are copied only when a bundle is given, and a
     * missing activity or a denied launch is logged instead of thrown.
     */
    public static void startCalendarioActivity(Activity from, Bundle bundle) {
        if (from != null) {
            final Intent intent = new Intent(from, CalendarioActivity.class);
            if (bundle != null) {
                intent.putExtras(bundle);
            }

            try {
                from.startActivity(intent);
                // Fade animations replace the default transition; this has to follow startActivity
                // to take effect.
                from.overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
            } catch (ActivityNotFoundException ex) {
                Log.e(TAG, "Activity not found");
            } catch (SecurityException ex) {
                Log.e(TAG, "Security exception");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createShareIntent("www.events.example/app/calendario");
        enableBackNavigation();

        // After a configuration change the fragment manager already holds the earlier fragment, so
        // a new one is built only when none is found.
        mCalendarioFragment = (CalendarioFragment)getSupportFragmentManager().findFragmentByTag("calendario_tag");
        if (mCalendarioFragment == null) {
            mCalendarioFragment = CalendarioFragment.newInstance(getIntent().getExtras());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_filtrar) {
            showFilterMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The filter action is shown only when isMenuEnabled allows it for the calendar. Without
        // it, the showcase is skipped and the fragment is attached straight away.
        boolean menuEnabled = isMenuEnabled(ModalidadeHelper.ViewMode.CALENDARIO);

        if (menu != null) {
            menu.findItem(R.id.action_filtrar).setVisible(menuEnabled);
        }

        if (menuEnabled) {
            showShowcaseOrContent();
        } else {
            attachFragment();
        }

        return super.onPrepareOptionsMenu(menu);
    }
}
