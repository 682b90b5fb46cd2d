/*
 * Keeps the event's partners (Parceiro), loaded from the given event database, in one shared list.
 * loadParceiros refills the list in place and getParceiros hands it out directly.
 */
package app.helpers;

import android.util.Log;

import com.solvavik.models.Parceiro;

import java.util.ArrayList;
import java.util.List;

public class ParceiroHelper {

    private static final String TAG = "ParceiroHelper";

    private static ParceiroHelper instance;

    public static synchronized ParceiroHelper getInstance() {
        Log.d(TAG, "Get parcerios helper");

        if (instance == null) {
            instance = new ParceiroHelper();
        }

        return instance;
    }

    //parceiros
    private List<Parceiro> parceiros = new ArrayList<>();

    public List<Parceiro> getParceiros() {
        // Returns the live list rather than a copy, so a caller holding it sees later reloads.
        return this.parceiros;
    }

    public boolean hasParceiros() {
        return parceiros != null && parceiros.size() > 0;
    }

    public void loadParceiros(String eventoDb) {
        if (instance != null && parceiros != null) {
            parceiros.clear();
            // Clearing first means a reload replaces the previous event's partners instead of
            // appending to them.
            parceiros.addAll(Parceiro.getAllFromDatabase(eventoDb));
        }
    }
}
