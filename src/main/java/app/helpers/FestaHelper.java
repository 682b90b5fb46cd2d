/*
 * Lazily created singleton holding the Festa records of one event, reloaded from the database by
 * event key and exposed as the live list.
 */
package app.helpers;

import android.util.Log;

import com.solvavik.models.Festa;

import java.util.ArrayList;
import java.util.List;

public class FestaHelper {
    private final static String TAG = "FestaHelper";
    private static FestaHelper instance;

    private List<Festa> festas;

    public FestaHelper() {
        festas = new ArrayList<>();
    }

    public static synchronized FestaHelper getInstance() {
        Log.d(TAG, "Get festas helper");
        if (instance == null)
            instance = new FestaHelper();
        return instance;
    }

    public List<Festa> getFestas() {
        return festas;
    }

    public boolean hasFestas() {
        return festas != null && festas.size() > 0;
    }

    /**
     * Clears and refills the same list in place; it runs only once getInstance has created the
     * shared instance.
     */
    public void loadFestas(String eventoKey) {
        if (instance != null && festas != null) {
            festas.clear();
            festas.addAll(Festa.getAllFromDatabase(eventoKey));
        }
    }


}
