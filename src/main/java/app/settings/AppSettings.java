/*
 * Gives static access to the app's single private SharedPreferences file, with typed getters and
 * setters for each stored setting. getPrefs opens the file lazily from the application instance,
 * and every read and write goes through it. Methods taking a Context use it only as a null check.
 * writeInt, writeBoolean and the read helpers skip the write, or return 0, false or "", when it is
 * null. Setters built on writeString, and getServerUrl, ignore it.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.solvavik.general.KnApplication;

public class AppSettings {
    /**
     * Cached after the first getPrefs call. The synchronized getter makes concurrent first calls
     * open it only once.
     */
    private static SharedPreferences prefs = null;
    private static final String TAG = "AppSettings";

    public static synchronized SharedPreferences getPrefs() {
        if (prefs == null) {
            // Opened from the application context, so the file does not depend on any caller's
            // Context.
            prefs = KnApplication.getInstance().getApplicationContext().getSharedPreferences("solvavik-settings", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void setDrawerLearned(Context context, boolean value) {
        writeBoolean(context,"drawer_learned",value);
    }

    public static synchronized void writeInt(Context context, String key, int value) {
        if (context != null) {
            // apply() updates the in-memory value at once and writes to disk in the background, so
            // a read straight after sees the new value.
            getPrefs().edit().putInt(key, value).apply();
        } else {
            Log.d(TAG, "Context was null, can not write preference");
        }
    }

    public static synchronized void writeString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public static void setSelectedColor(Context context, String value) {
       // Built on writeString, so the context argument is never used and even a null one stores
       // the value.
       writeString("selected_color",value);
    }

    public static void setUniversidadeId(Context context, String value) {
        writeString("universidade_id",value);
    }

    public static void setUniversidadeName(Context context, String value) {
        writeString("universidade_name",value);
    }

    public static void setSelectedTextColor(Context context, int value) {
        // Goes through writeInt, so unlike the string setters it is dropped when context is null.
        writeInt(context,"selected_text_color",value);
    }

    public static synchronized void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public static void setWidgetColor(Context context, int value, String widgetId) {
        // The widget id is appended to the key, so widget id 7 uses widget_color7 and each widget
        // keeps its own value.
        writeInt(context,"widget_color" + widgetId,value);
    }

    public static void setWidgetUni(Context context, String value, String widgetId) {
        // Uses the same per-widget key scheme as setWidgetColor, but without the Context null
        // check.
        writeString("widget_uni" + widgetId,value);
    }

    public static synchronized void writeBoolean(Context context, String key, boolean value) {
        if (context != null) {
            getPrefs().edit().putBoolean(key, value).apply();
        } else {
            Log.d(TAG, "Context was null, can not write preference");
        }
    }

    /**
     * With a null Context this returns 0 even for auto_refresh_time, not its 30 default.
     */
    public static synchronized int readInt(Context context, String key) {
        if (context != null) {
            // The auto refresh time defaults to 30, every other int to 0
            if ("auto_refresh_time".equals(key)) {
                return getPrefs().getInt(key, 30);
            }
            return getPrefs().getInt(key, 0);
        }
        Log.d(TAG, "Context was null, can not read preference");
        return 0;
    }

    /**
     * Unlike readBoolean, the caller picks the default and no Context is needed.
     */
    public static synchronized boolean getBoolean(String key, boolean defaultVal) {
        return getPrefs().getBoolean(key, defaultVal);
    }

    public static synchronized int getInt(String key, int defaultVal) {
        return getPrefs().getInt(key, defaultVal);
    }
    public static synchronized String getString(String key, String defaultVal) {
        return getPrefs().getString(key, defaultVal);
    }

    /**
     * A missing key and a null Context both give "", so callers can't tell them apart.
     */
    public static synchronized String readString(Context context, String key) {
        if (context != null) {
            return getPrefs().getString(key, "");
        }
        Log.d(TAG, "Context was null, can not read preference");
        return "";
    }

    public static synchronized boolean readBoolean(Context context, String key) {
        if (context != null) {
            return getPrefs().getBoolean(key, false);
        }
        Log.d(TAG, "Context was null, can not read preference");
        return false;
    }

    public static void setAutoRefreshTime(Context context, int value) {
        writeInt(context, "auto_refresh_time", value);
    }

    public static void setCalendarLearned(Context context, boolean value) {
        writeBoolean(context, "calendar_learned", value);
    }

    public static void setDataDownloaded(Context context, boolean value) {
        writeBoolean(context, "data_downloaded", value);
    }

    public static void setEventDb(Context context, int value) {
        writeInt(context, "event_db", value);
    }

    public static void setEventId(Context context, String value) {
        writeString("event_id", value);
    }

    public static void setLanguage(Context context, String value) {
        writeString("language", value);
        getPrefs().edit().apply();
    }

    public static void setSetupDone(Context context, boolean value) {
        writeBoolean(context, "setup_done", value);
    }


    public static void setNotificationEndEnabled(Context context, boolean value) {
        writeBoolean(context, "notification_end_enabled", value);
    }

    public static void setNotificationNewsEnabled(Context context, boolean value) {
        writeBoolean(context, "notification_news_enabled", value);
    }

    public static void setNotificationOtherEnabled(Context context, boolean value) {
        writeBoolean(context, "notification_other_enabled", value);
    }

    public static void setNotificationStartEnabled(Context context, boolean value) {
        writeBoolean(context, "notification_start_enabled", value);
    }

    public static int getAutoRefreshTime(Context context) {
        return readInt(context, "auto_refresh_time");
    }

    public static boolean isCalendarLearned(Context context) {
        return readBoolean(context, "calendar_learned");
    }

    public static boolean isDrawerLearned(Context context) {
        return readBoolean(context, "drawer_learned");
    }

    public static int getEventDb(Context context) {
        return readInt(context, "event_db");
    }

    public static String getEventId(Context context) {
        return readString(context, "event_id");
    }

    public static boolean isNotificationEndEnabled(Context context) {
        return readBoolean(context, "notification_end_enabled");
    }

    public static boolean isNotificationNewsEnabled(Context context) {
        return readBoolean(context, "notification_news_enabled");
    }

    public static boolean isNotificationOtherEnabled(Context context) {
        return readBoolean(context, "notification_other_enabled");
    }

    public static boolean isNotificationStartEnabled(Context context) {
        return readBoolean(context, "notification_start_enabled");
    }

    public static String getLanguage(Context context) {
        return readString(context, "language");
    }

    public static String getServerUrl(Context context) {
        // Reads server_url through getString, so no Context check applies and an unset key gives
        // "".
        return getString("server_url", "");
    }

    public static String getSelectedColor(Context context) {
        return readString(context,"selected_color");
    }

    public static String getUniversidadeId(Context context) {
        // CommentTask compares this with "-999", and ScheduleLoadTask falls back to it for the
        // university calendar.
        return readString(context,"universidade_id");
    }

    public static String getUniversidadeName(Context context) {
        return readString(context,"universidade_name");
    }

    public static int getSelectedTextColor(Context context) {
        // An unset key and a stored 0 both come back as -1, so 0 is never returned. A null Context
        // also yields -1, because readInt returns 0 then.
        int colorResult = readInt(context, "selected_text_color");

        if(colorResult == 0) {
            return -1;
        }else{
            return colorResult;
        }
    }

    public static int getWidgetColor(Context context, String widgetId) {
        return readInt(context, "widget_color" + widgetId);
    }

    public static String getWidgetUni(Context context, String widgetId) {
        // Reads the key written by setWidgetUni and returns "" for a widget id that was never
        // stored.
        return readString(context, "widget_uni" + widgetId);
    }

}
