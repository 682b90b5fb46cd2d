/*
 * Caches the Ginasio records of an event and the gym selected for the calendar, which is saved in
 * AppSettings as one of that gym's ids. Each Ginasio carries a list of ids, so a lookup matches
 * when any id in that list equals the argument.
 */
package app.helpers;

import com.solvavik.models.Ginasio;

import app.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class GinasioHelper {
    private static GinasioHelper instance;

    private List<Ginasio> ginasios;

    public GinasioHelper() {
        ginasios = new ArrayList<>();
    }

    public static synchronized GinasioHelper getInstance() {
        if (instance == null)
            instance = new GinasioHelper();
        return instance;
    }

    /**
     * Returns the first gym whose id list contains id, or null.
     */
    public Ginasio getGinasioById(String id) {
        if (ginasios != null) {
            for (Ginasio g : ginasios) {
                if (g.mIds.contains(id)) return g;
            }
        }

        return null;
    }

    /**
     * Returns an empty string, not null, when no gym matches.
     */
    public String getGinasioNome(String id) {
        if (ginasios != null) {
            for (Ginasio g : ginasios) {
                if (g.mIds.contains(id)) return g.mTitle;
            }
        }

        return "";
    }

    public List<Ginasio> getGinasios() {
        return ginasios;
    }

    public List<String> getGinasioNomes() {
        List<String> nomes = new ArrayList<>();

        if (ginasios != null) {
            for (int x = 0; x < ginasios.size(); x++) {
                nomes.add(ginasios.get(x).mTitle);
            }
        }
        return nomes;
    }

    /**
     * The saved id may be any of a gym's ids. When none matches, including the "-1" default, the
     * method returns index 0.
     */
    public int getSelectedIndex() {
        if (ginasios != null) {
            String selected = AppSettings.getString("settings_gin_calendar_selected", "-1");

            int i = 0;
            for (Ginasio ginasio : ginasios) {
                if (ginasio.mIds.contains(selected))
                    return i;

                i++;
            }
        }

        return 0;
    }

    /**
     * With anySize true it needs at least one gym; with false it needs two or more.
     */
    public boolean hasOptions(boolean anySize) {
        if (ginasios != null) {
            if (anySize) {
                return this.ginasios.size() >= 1;
            } else {
                return this.ginasios.size() > 1;
            }
        }

        return false;
    }

    public void loadGinasios(String eventoKey) {
        if (instance != null && ginasios != null) {
            ginasios.clear();
            ginasios.addAll(Ginasio.getAllFromDatabase(eventoKey));
        }
    }

    /**
     * Saves the first id of the chosen gym; getSelectedIndex finds it again because it searches
     * the whole id list. Out-of-range indexes write nothing.
     */
    public void saveSelectedGinasio(int ginasio) {
        if (ginasios != null && ginasio >= 0 && ginasio < ginasios.size()) {
            AppSettings.writeString("settings_gin_calendar_selected", "" + ginasios.get(ginasio).mIds.get(0));
        }
    }

}
