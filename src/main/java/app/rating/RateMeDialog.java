/*
 * Counts calls to show(), and the time since the first one, in the app's preferences, and opens a
 * three-button rating prompt once both reach the configured minimums. Callers set the texts and
 * conditions first; each show() call then counts as one launch. Choosing rate or never sets a done
 * flag that stops all later counting and prompting. Choosing not now restarts the count and
 * switches to the second pair of minimums.
 */
package app.rating;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import app.settings.AppSettings;

import java.util.concurrent.TimeUnit;

// Asks for a store rating once the launch/day minimums are met (RateMeMaybe-style prompt minimums).
public class RateMeDialog {

    /**
     * Preference keys for the launch counter, the time of the first counted launch, whether not
     * now was chosen, and whether prompting is finished.
     */
    private static final String LAUNCHES_KEY = "rate_me_launches";
    private static final String FIRST_LAUNCH_KEY = "rate_me_first_launch";
    private static final String POSTPONED_KEY = "rate_me_postponed";
    private static final String DONE_KEY = "rate_me_done";

    private final Activity activity;

    /**
     * All four stay 0 until setConditions is called. In that case the very first show() already
     * meets both minimums and prompts.
     */
    private int minLaunches;
    private int minDays;
    private int minLaunchesUntilNext;
    private int minDaysUntilNext;

    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private String neverText;

    public RateMeDialog(Activity activity) {
        this.activity = activity;
    }

    // launches and days before the first prompt; launches and days before asking again after "not now"
    public void setConditions(int minLaunches, int minDays, int minLaunchesUntilNext, int minDaysUntilNext) {
        this.minLaunches = minLaunches;
        this.minDays = minDays;
        this.minLaunchesUntilNext = minLaunchesUntilNext;
        this.minDaysUntilNext = minDaysUntilNext;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setNeverText(String neverText) {
        this.neverText = neverText;
    }

    public void show() {
        // Once done is set, nothing is counted any more. A missing or finishing activity also
        // returns before the launch is counted.
        if (activity == null || activity.isFinishing() || AppSettings.getBoolean(DONE_KEY, false)) {
            return;
        }

        SharedPreferences prefs = AppSettings.getPrefs();
        long now = System.currentTimeMillis();
        // The counter includes this call, so the third show() ever reads 2 and stores 3.
        int launches = prefs.getInt(LAUNCHES_KEY, 0) + 1;
        long firstLaunch = prefs.getLong(FIRST_LAUNCH_KEY, 0);
        // A stored 0 means no launch has been recorded yet, so the first call records its own
        // time.
        if (firstLaunch == 0) {
            firstLaunch = now;
        }
        // Saved before the check, so calls that do not prompt still count.
        prefs.edit().putInt(LAUNCHES_KEY, launches).putLong(FIRST_LAUNCH_KEY, firstLaunch).apply();

        boolean postponed = prefs.getBoolean(POSTPONED_KEY, false);
        int launchesNeeded = postponed ? minLaunchesUntilNext : minLaunches;
        int daysNeeded = postponed ? minDaysUntilNext : minDays;
        // Example with setConditions(5, 3, 2, 1): the fifth call prompts only if at least 3 days
        // have passed since the first. After not now the counter is 0, so the second later call
        // prompts once a day has passed since that button was pressed.
        if (launches < launchesNeeded || now - firstLaunch < TimeUnit.DAYS.toMillis(daysNeeded)) {
            return;
        }

        // Dismissing the dialog without pressing a button records nothing, so the next call with
        // the minimums still met prompts again.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Marks done before the store opens, so every later show() returns at
                        // once.
                        AppSettings.putBoolean(DONE_KEY, true);
                        openStore();
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // count again from now
                        AppSettings.getPrefs().edit()
                                .putBoolean(POSTPONED_KEY, true)
                                .putInt(LAUNCHES_KEY, 0)
                                .putLong(FIRST_LAUNCH_KEY, System.currentTimeMillis())
                                .apply();
                    }
                })
                .setNeutralButton(neverText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Never only marks done; no store is opened.
                        AppSettings.putBoolean(DONE_KEY, true);
                    }
                })
                .show();
    }

    /**
     * Opens this app's store listing through the market: scheme. When no app handles that scheme,
     * it falls back to the https page.
     */
    private void openStore() {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
