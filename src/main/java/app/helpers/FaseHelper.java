/*
 * Provides a fixed in-memory list of Fase entries, built once when getInstance first creates the
 * helper. Each entry has a string id, a localized name from string resources and a FaseType, and
 * getFaseById looks them up.
 */
package app.helpers;

import android.util.Log;

import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.Fase;

import java.util.ArrayList;
import java.util.List;

public class FaseHelper {
    private final static String TAG = "FaseHelper";

    private static FaseHelper instance;

    private List<Fase> fases;

    public FaseHelper() {
        fases = new ArrayList<>();
    }

    /**
     * loadDefaultFases runs only on first creation. Constructing with new skips it and leaves the
     * list empty, and calling loadDefaultFases again appends the entries a second time.
     */
    public static synchronized FaseHelper getInstance() {
        Log.d(TAG, "Get fase helper");
        if (instance == null) {
            instance = new FaseHelper();

            instance.loadDefaultFases();
        }
        return instance;
    }

    /**
     * Ids descend from "7" to "1" in list order, with "-1" last for TERCEIROEQUARTO. getFaseById
     * compares these strings exactly, so callers must pass the same text, e.g. "1" and not "01".
     */
    public void loadDefaultFases() {
        Fase e = new Fase();
        e.mId = "7";
        e.mName = KnApplication.getStringById(R.string.round_group);
        e.mType = Fase.FaseType.GRUPO;
        fases.add(e);

        e = new Fase();
        e.mId = "6";
        e.mName = KnApplication.getStringById(R.string.round_32);
        e.mType = Fase.FaseType.ANTEANTEOITAVAS;
        fases.add(e);

        e = new Fase();
        e.mId = "5";
        e.mName = KnApplication.getStringById(R.string.round_16);
        e.mType = Fase.FaseType.ANTEOITAVAS;
        fases.add(e);

        e = new Fase();
        e.mId = "4";
        e.mName = KnApplication.getStringById(R.string.round_8);
        e.mType = Fase.FaseType.OITAVAS;
        fases.add(e);

        e = new Fase();
        e.mId = "3";
        e.mName = KnApplication.getStringById(R.string.round_4);
        e.mType = Fase.FaseType.QUARTAS;
        fases.add(e);

        e = new Fase();
        e.mId = "2";
        e.mName = KnApplication.getStringById(R.string.round_semifinal);
        e.mType = Fase.FaseType.SEMI;
        fases.add(e);

        e = new Fase();
        e.mId = "1";
        e.mName = KnApplication.getStringById(R.string.round_final);
        e.mType = Fase.FaseType.FINAL;
        fases.add(e);

        e = new Fase();
        e.mId = "-1";
        e.mName = KnApplication.getStringById(R.string.round_terceiro_quarto);
        e.mType = Fase.FaseType.TERCEIROEQUARTO;
        fases.add(e);
    }

    /**
     * Returns the first entry whose id equals the argument, or null when none does or the list is
     * null.
     */
    public Fase getFaseById(String id) {
        if (fases != null) {
            for (Fase f : fases) {
                if (f.mId.equals(id)) return f;
            }
        }

        return null;
    }
}
