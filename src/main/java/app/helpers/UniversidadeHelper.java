/*
 * Keeps the event's universities from the database, plus one synthetic neutral entry with id
 * "-999" appended at the end. The calendar's selected university id is stored in AppSettings.
 * Lookups scan the list by database id, event-university id or case-insensitive name.
 * getUniversidades and getUniversidadesFiltradas return copies, while remove and select act on the
 * stored list.
 */
package app.helpers;

import android.text.TextUtils;
import android.util.Log;

import com.solvavik.models.Universidade;

import java.util.ArrayList;
import java.util.List;

import app.settings.AppSettings;

public class UniversidadeHelper {

    private static final String TAG = "UniversidadeHelper";

    private static UniversidadeHelper instance;

    public static synchronized UniversidadeHelper getInstance() {
        if (instance == null) instance = new UniversidadeHelper();
        return instance;
    }

    //Universidades (participantes + neutro)
    private List<Universidade> universidades = new ArrayList<>();

    /**
     * Returns the index of the saved calendar selection, or 0 when none is saved or the id is no
     * longer in the list.
     */
    public int getSelectedIndex() {
        if (universidades != null) {
            String selected = AppSettings.getString("settings_uni_calendar_selected", "-1");
            int i = 0;
            for (Universidade uni : universidades) {
                if (selected.equals(uni.mId)) return i;
                i++;
            }
        }
        return 0;
    }


    /**
     * Returns the first match or null; findByEventoIdLogged does the same lookup and also logs the
     * id.
     */
    public Universidade findByEventoId(String eventoId) {
        if (universidades != null) {
            for (Universidade uni : universidades) {
                if (uni.mEventoUniversidadeId.equals(eventoId)) return uni;
            }
        }
        return null;
    }

    /**
     * Unlike the other finders, this never returns null: with no match it returns a new empty
     * Universidade. Because the loop has no break, the last entry with the id wins.
     */
    public Universidade findById(String id) {
        Log.d(TAG, "Looking for : " + id);

        Universidade result = new Universidade();

        if (universidades != null) {
            for (Universidade uni : universidades) {
                if (uni.mId.equals(id)) result = uni;
            }
        }
        return result;
    }

    public Universidade findByNome(String nome) {
        if (universidades != null) {
            for (Universidade uni : universidades) {
                // Both sides are lower-cased, so "ABC" finds "abc"; a null nome throws.
                if (uni.mNome.toLowerCase().equals(nome.toLowerCase())) return uni;
            }
        }
        return null;
    }

    public Universidade findByEventoIdLogged(String eventoId) {
        Log.d(TAG, "Looking for : " + eventoId);

        if (universidades != null) {
            for (Universidade uni : universidades) {
                if (uni.mEventoUniversidadeId.equals(eventoId)) return uni;
            }
        }
        return null;
    }

    public List<String> getNomesParticipantes() {
        List<String> result = new ArrayList<>();
        if (universidades != null) {
            for (int i = 0; i < universidades.size(); i++) {
                // Skips nameless entries and non-participants, which excludes the neutral entry
                // added by loadUniversidades.
                if (!TextUtils.isEmpty(universidades.get(i).mNome) && universidades.get(i).isParticipant()) {
                    result.add(universidades.get(i).mNome);
                }
            }
        }
        return result;
    }


    public List<Universidade> getUniversidades() {
        return new ArrayList<>(universidades);
    }

    public List<Universidade> getUniversidadesFiltradas(boolean removerNeutro) {

        List<Universidade> result = new ArrayList<>(universidades);
        // When removerNeutro is false the "-999" entry is taken out of the copy; when true the
        // full copy is returned. If several entries had that id, only the last one found would be
        // removed.
        if (!removerNeutro) {
            int index = -1;
            for (Universidade u : result) {
                if ("-999".equals(u.mId)) {
                    index = result.indexOf(u);
                }
            }

            if (index != -1) result.remove(index);
        }

        return result;
    }

    public boolean hasMultiple() {
        // Counts without the neutral entry: two real universities plus neutral (three stored)
        // gives true, one real plus neutral gives false.
        List<Universidade> universidades = getUniversidadesFiltradas(false);
        return universidades != null && universidades.size() > 1;
    }

    public void loadUniversidades(String eventoDb) {
        if (instance != null && universidades != null) {
            universidades.clear();
            universidades.addAll(Universidade.getAllFromDatabase(eventoDb));

            // Added after the database rows, so the neutral entry sits at the last index after
            // each load; it is marked non-participant and hidden from the chooser.
            Universidade neutro = new Universidade();
            neutro.mId = "-999";
            neutro.mEventoUniversidadeId = "-999";
            neutro.mNome = "Neutro";
            neutro.mLogoUrl = "neutro";
            neutro.mDivisaoId = "1";
            neutro.mCor = "#bdbdbd";
            neutro.setIsParticipant(false);
            neutro.mShowChooser = false;

            universidades.add(neutro);
        }
    }

    /**
     * Changes the stored list until the next loadUniversidades and shifts the indexes that select
     * and getSelectedIndex work with.
     */
    public void remove(Universidade universidade) {
        if (universidades != null) {
            universidades.remove(universidade);
        }
    }

    public Universidade select(int index) {
        // An out-of-range index returns null and leaves the saved selection untouched.
        if (universidades != null && index >= 0 && index < universidades.size()) {
            Universidade selected = universidades.get(index);
            AppSettings.writeString("settings_uni_calendar_selected", selected.mId);
            return selected;
        }
        return null;
    }
}
