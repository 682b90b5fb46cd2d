/*
 * Static app-wide values: the app name, a fixed event id, a device identifier and constant feature
 * switches. getDeviceId tries its sources in order and uses isUsableValue to decide whether each
 * value is accepted.
 */
package app.util;

import android.os.Build;
import android.text.TextUtils;

import app.helpers.DivisaoHelper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;

import java.util.UUID;

public class AppInfo {

    public static String getAppName() {
        return KnApplication.getStringById(R.string.app_name);
    }

    /**
     * Fixed id used wherever the current event is needed, such as the update check URL.
     */
    public static String getEventId() {
        return "242";
    }

    /**
     * Order: hardware serial, then the Firebase instance id, then a random UUID. When the first
     * two are unusable, or any step throws, each call returns a new UUID. The value stays the same
     * across calls only when one of the first two sources works.
     */
    public static String getDeviceId() {

        try {

            String serial = Build.SERIAL;

            if (isUsableValue(serial)) {
                return serial;
            }

            String firebaseId = FirebaseInstanceId.getInstance().getId();

            if (isUsableValue(firebaseId)) {
                return firebaseId;
            }

            String uuid = UUID.randomUUID().toString();

            if (isUsableValue(uuid)) {
                return uuid;
            }
        }
        catch (Exception ignored) {

        }

        return UUID.randomUUID().toString();
    }

    /**
     * This and the switches below return fixed values rather than reading any setting.
     */
    public static boolean isTestEnvironment() {
        return false;
    }

    public static boolean isChatEnabled() {
        return true;
    }

    public static boolean hasMultipleDivisoes() {
        return DivisaoHelper.getInstance()
                            .hasOptions(false);
    }

    public static boolean isEstatisticasEnabled() {
        return true;
    }

    public static boolean isOfflineModeEnabled() {
        return false;
    }

    public static boolean isFaleEnabled() {
        return false;
    }

    public static boolean isCrashReportingEnabled() {
        return false;
    }

    public static boolean isLiveScoresEnabled() {
        return true;
    }

    public static boolean isAthleteStatsEnabled() {
        return true;
    }

    public static boolean isPushEnabled() {
        return true;
    }

    public static boolean isBetaFeatureEnabled() {
        return false;
    }

    public static boolean isUniversityStatsEnabled() {
        return true;
    }


    /**
     * Rejects null, empty and the literal "unknown", which Build.SERIAL reports when the serial is
     * unavailable.
     */
    private static boolean isUsableValue(String value) {
        return !TextUtils.isEmpty(value) && !TextUtils.equals(value, "unknown");
    }
}
