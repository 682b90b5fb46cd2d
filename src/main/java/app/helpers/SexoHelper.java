/*
 * Keeps the event's sex categories (Sexo) from the database and tracks two independent selections,
 * one for the table and one for the calendar, saved as ids in AppSettings. Loading checks both
 * saved ids against the new list, falls back to the first entry, then asks JogoHelper to refetch
 * games.
 */
package app.helpers;

import android.util.Log;

import com.solvavik.models.Sexo;

import java.util.ArrayList;
import java.util.List;

import app.settings.AppSettings;

public class SexoHelper {

    private static final String TAG = "SexoHelper";

    private static SexoHelper instance;

    public static synchronized SexoHelper getInstance() {
        Log.d(TAG, "Get sexos helper");

        if (instance == null) instance = new SexoHelper();
        return instance;
    }

    //sexos
    private List<Sexo> sexos = new ArrayList<>();

    /**
     * Returns the position of the saved id for the chosen screen; an unset ("-1") or unknown id
     * gives 0, the same entry loadSexos falls back to.
     */
    public int getSelectedIndex(boolean tabela) {
        if (sexos != null) {
            String selected = AppSettings.getString(tabela ? "settings_sex_tabela_selected" : "settings_sex_calendar_selected", "-1");
            int i = 0;
            for (Sexo sexo : sexos) {
                if (selected.equals(sexo.mId)) return i;
                i++;
            }
        }
        return 0;
    }


    public Sexo findById(String id) {
        for (Sexo sexo : sexos) {
            if (sexo.mId.equals(id)) return sexo;
        }

        return null;
    }

    public List<String> getNomes() {
        List<String> result = new ArrayList<>();
        for (Sexo sexo : sexos) {
            result.add(sexo.mNomeExibicao);
        }
        return result;
    }

    public List<Sexo> getSexos() {
        return this.sexos;
    }

    public boolean hasMultiple() {
        return sexos != null && sexos.size() > 1;
    }

    public void loadSexos(String eventoDb) {
        if (instance != null) {
            if (sexos != null) {
                sexos.clear();
                sexos.addAll(Sexo.getAllFromDatabase(eventoDb));
            }

            //validar
            if (findById(AppSettings.getString("settings_sex_calendar_selected", "-1")) == null) {
                setSelected(0, false);
            }
            if (findById(AppSettings.getString("settings_sex_tabela_selected", "-1")) == null) {
                setSelected(0, true);
            }
            JogoHelper.getInstance().refreshJogos();
        }
    }

    public void setSelected(int selected, boolean tabela) {
        if (sexos != null && selected >= 0 && selected < sexos.size()) {
            // Appending "" turns the id into a string, writing "null" for a null id rather than
            // failing.
            AppSettings.writeString(tabela ? "settings_sex_tabela_selected" : "settings_sex_calendar_selected", sexos.get(selected).mId + "");
        }
    }
}
