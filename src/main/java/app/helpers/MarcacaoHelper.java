/*
 * Maps marcacao type ids to drawable icons and keeps the TipoMarcacao list loaded from the
 * database. It also holds a static list of the ids that getMarcacaoIcon maps to a sport icon
 * rather than to a card or the default circle.
 */
package app.helpers;

import android.util.Log;

import com.solvavik.lhesp2020.R;
import com.solvavik.models.TipoMarcacao;

import java.util.ArrayList;
import java.util.List;

public class MarcacaoHelper {
    private final static String TAG = "MarcacaoHelper";
    private static MarcacaoHelper instance;
    /**
     * Shared across instances and appended to on every loadTipos call, so repeated loads add the
     * same eight ids again.
     */
    public static ArrayList<String> marcacaoIds = new ArrayList<>();
    private List<TipoMarcacao> tipos;

    public MarcacaoHelper() {
        tipos = new ArrayList<>();
    }

    public static synchronized MarcacaoHelper getInstance() {
        Log.d(TAG, "Get MarcacaoHelper");
        if (instance == null)
            instance = new MarcacaoHelper();
        return instance;
    }

    /**
     * Ids 1 and 3 choose their icon by modalidadeId: 4 gives handebol and any other value gives
     * futsal_futebol. For id 3, the inner switch on 7 and 8 also yields futsal_futebol. Unlisted
     * ids, such as 2, fall through to time_line_circle.
     */
    public static int getMarcacaoIcon(int id, int modalidadeId) {

        switch (id) {
            case 6:
            case 7:
            case 9:
                return R.drawable.basquete;
            case 8:
            case 15:
            case 16:
                return R.drawable.volei;
            case 1:
                if (modalidadeId == 4) {
                    return R.drawable.handebol;
                } else {
                    return R.drawable.futsal_futebol;
                }
            case 3:
                switch (modalidadeId) {
                    case 7:
                    case 8: {
                        return R.drawable.futsal_futebol;
                    }
                }
                if (modalidadeId == 4) {
                    return R.drawable.handebol;
                } else {
                    return R.drawable.futsal_futebol;
                }
            case 4:
                return R.drawable.card_yellow;
            case 5:
                return R.drawable.card_red;
            default:
                return R.drawable.time_line_circle;
        }
    }

    /**
     * Parses id again on every comparison; a non-numeric id throws NumberFormatException, and an
     * empty list returns null.
     */
    public TipoMarcacao getTipoById(String id) {
        for (TipoMarcacao t : tipos) {
            if (t.ID == Integer.valueOf(id))
                return t;
        }

        return null;
    }

    public boolean hasTipos() {
        return tipos != null && !tipos.isEmpty();
    }

    public void loadTipos() {
        if (instance != null) {
            if (this.tipos != null) {
                this.tipos.clear();
                this.tipos.addAll(TipoMarcacao.getAllFromDatabase());
            }

            marcacaoIds.add(1 + "");
            marcacaoIds.add(3 + "");
            marcacaoIds.add(6 + "");
            marcacaoIds.add(7 + "");
            marcacaoIds.add(9 + "");
            marcacaoIds.add(8 + "");
            marcacaoIds.add(15 + "");
            marcacaoIds.add(16 + "");
        }
    }


}
