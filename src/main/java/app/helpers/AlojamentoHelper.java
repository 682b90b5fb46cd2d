/*
 * Keeps one shared, lazily created list of Alojamento records, refilled from the database for a
 * given event key and handed out as the live list.
 */
package app.helpers;

import android.util.Log;

import com.solvavik.models.Alojamento;

import java.util.ArrayList;
import java.util.List;

public class AlojamentoHelper {
    private final static String TAG = "AlojamentoHelper";
    private static AlojamentoHelper instance;

    private List<Alojamento> alojamentos;


    public AlojamentoHelper() {
        alojamentos = new ArrayList<>();
    }

    public static synchronized AlojamentoHelper getInstance() {
        Log.d(TAG, "Get AlojamentoHelper ");
        if (instance == null)
            instance = new AlojamentoHelper();
        return instance;
    }

    public List<Alojamento> getAlojamentos() {
        return alojamentos;
    }

    public boolean hasAlojamentos() {
        return alojamentos != null && alojamentos.size() > 0;
    }

    /**
     * Refills the list in place, so lists returned earlier see the new data. It does nothing until
     * getInstance has created the shared instance.
     */
    public void loadAlojamentos(String eventoKey) {
        if (instance != null && alojamentos != null) {
            alojamentos.clear();
            alojamentos.addAll(Alojamento.getAllFromDatabase(eventoKey));
        }
    }
}
