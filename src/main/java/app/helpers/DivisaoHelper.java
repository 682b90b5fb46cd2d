/*
 * Caches the Divisao records of an event and tracks which one is selected for the table view and
 * which for the calendar view. Each choice is stored in AppSettings as a server id. loadDivisoes
 * refills the list and resets a saved choice to the first entry when it no longer matches, so
 * getSelectedIndex and the server-id lookups agree with the stored settings.
 */
package app.helpers;

import android.util.Log;

import com.solvavik.models.Divisao;

import app.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class DivisaoHelper {
    private final static String TAG = "DivisaoHelper";

    private static DivisaoHelper instance;

    private List<Divisao> divisoes;

    public DivisaoHelper() {
        divisoes = new ArrayList<>();
    }

    public static synchronized DivisaoHelper getInstance() {
        Log.d(TAG, "Get divisao helper");
        if (instance == null)
            instance = new DivisaoHelper();
        return instance;
    }

    /**
     * Linear search by local id; returns null when no entry matches.
     */
    public Divisao getDivisaoById(String id) {
        for (Divisao d : divisoes) {
            if (d.mId.equals(id)) return d;
        }

        return null;
    }

    public Divisao getDivisaoByIndex(int index) {
        if (divisoes != null && index >= 0 && index < divisoes.size()) {
            return divisoes.get(index);
        }

        return null;
    }

    public Divisao getDivisaoByServerId(String id) {
        for (Divisao d : divisoes) {
            if (d.mDivServerId.equals(id)) return d;
        }

        return null;
    }

    /**
     * Returns an empty string rather than null for an unknown id, so callers can display the
     * result directly.
     */
    public String getDivisaoNome(String id) {
        Divisao d = getDivisaoById(id);

        if (d != null) return d.mNome;

        return "";
    }

    public List<Divisao> getDivisoes() {
        return divisoes;
    }

    public List<String> getDivisaoNomes() {
        List<String> nomes = new ArrayList<>();

        for (int x = 0; x < divisoes.size(); x++) {
            nomes.add(divisoes.get(x).mNome);
        }

        return nomes;
    }

    /**
     * Maps the saved server id back to a list position. It falls back to 0 when nothing matches,
     * including the "-1" default used when no choice was saved.
     */
    public int getSelectedIndex(boolean isTabela) {
        if (divisoes != null) {
            String selected = AppSettings.getString(isTabela ? "settings_div_tabela_selected" : "settings_div_calendar_selected", "-1");

            int i = 0;
            for (Divisao d : divisoes) {
                if (selected.equals(d.mDivServerId))
                    return i;

                i++;
            }
        }

        return 0;
    }

    /**
     * With anySize true it asks for at least one entry; with false it asks for two or more, so a
     * single entry gives false.
     */
    public boolean hasOptions(boolean anySize) {
        if (divisoes != null) {
            if (anySize) {
                return divisoes.size() >= 1;
            } else {
                return divisoes.size() > 1;
            }
        }

        return false;
    }

    public void loadDivisoes(String eventoKey) {
        if (instance != null && divisoes != null) {
            divisoes.clear();
            divisoes.addAll(Divisao.getAllFromDatabase(eventoKey));

            // A saved choice missing from the new list is replaced by entry 0. With an empty list,
            // saveSelectedDivisao writes nothing and the old value stays.
            if (getDivisaoByServerId(AppSettings.getString("settings_div_calendar_selected", "-1")) == null)
                saveSelectedDivisao(0, false);

            if (getDivisaoByServerId(AppSettings.getString("settings_div_tabela_selected", "-1")) == null)
                saveSelectedDivisao(0, true);
        }
    }

    public void saveSelectedDivisao(int divisao, boolean tabelaMode) {
        if (divisoes != null && divisao >= 0 && divisao < divisoes.size()) {
            AppSettings.writeString(tabelaMode ? "settings_div_tabela_selected" : "settings_div_calendar_selected", "" + divisoes.get(divisao).mDivServerId);
        }
    }


}
