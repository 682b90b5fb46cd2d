// Stand-in for the ad network's interstitial manager (an ad service is not rebuilt here): it shows no ad and
// hands control straight back.
package app.ads.view.interstitial;

import android.app.Activity;
import android.app.Application;

public class InterstitialManager {
    private static InterstitialManager instance;

    public static synchronized InterstitialManager getInstance(Application application) {
        if (instance == null) {
            instance = new InterstitialManager();
        }
        return instance;
    }

    public void show(Activity activity, String unitId, Runnable onClosed) {
        if (onClosed != null) {
            onClosed.run();
        }
    }
}
