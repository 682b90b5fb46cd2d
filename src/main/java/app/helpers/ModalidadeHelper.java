/*
 * Caches every Modalidade of an event and presents filtered views of it according to a shared
 * ViewMode. FULL shows everything, CALENDARIO shows one entry per modalidade id, and TABELA shows
 * only chaveamento entries for the divisao and sexo saved for the table. getInstance resets the
 * mode to CALENDARIO on each call, while getInstanceForMode sets it. Because there is one
 * instance, any later call changes the mode seen by earlier holders. Lookups, names, the selected
 * index and the saved selection all work on the filtered list.
 */
package app.helpers;

import android.util.Log;

import com.solvavik.models.Divisao;
import com.solvavik.models.Modalidade;
import com.solvavik.models.Sexo;

import app.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class ModalidadeHelper {
    private static final String TAG = "ModalidadeHelper";

    private static ModalidadeHelper instance;

    private List<Modalidade> modalidades;
    /**
     * Read by every filtered method. Both getInstance methods rewrite it, and loadModalidades
     * changes it temporarily.
     */
    private ViewMode viewMode;

    public ModalidadeHelper() {
        modalidades = new ArrayList<>();
    }

    public static synchronized ModalidadeHelper getInstance() {
        Log.d(TAG, "Get modalidade helper");
        if (instance == null) {
            instance = new ModalidadeHelper();
        }

        instance.viewMode = ViewMode.CALENDARIO;
        return instance;
    }

    public static synchronized ModalidadeHelper getInstanceForMode(ViewMode mode) {
        Log.d(TAG, "Get modalidade helper");
        if (instance == null) {
            instance = new ModalidadeHelper();
        }

        instance.viewMode = mode;
        return instance;
    }

    /**
     * Builds a new list on each call and never returns null. In CALENDARIO the first entry seen
     * for each mModalidadeId wins; for example A(id 2), B(id 2), C(id 5) gives [A, C]. In TABELA
     * the result depends on DivisaoHelper and SexoHelper resolving the saved ids, and it is empty
     * when either lookup fails.
     */
    private List<Modalidade> getModalidadesFiltered() {
        List<Modalidade> filteredList = new ArrayList<>();
        switch (viewMode) {
            case FULL:
                filteredList.addAll(modalidades);
                break;
            case CALENDARIO:
                for (Modalidade modalidade : modalidades) {
                    boolean found = false;

                    for (Modalidade modalidade2 : filteredList)
                        if (modalidade2.mModalidadeId.equals(modalidade.mModalidadeId)) found = true;

                    if (!found) filteredList.add(modalidade);
                }
                break;
            case TABELA:
                // Inside this case viewMode is always TABELA, so the table keys are the ones read.
                String divisaoId = AppSettings.getString(viewMode == ViewMode.TABELA ? "settings_div_tabela_selected" : "settings_div_calendar_selected", "-1");
                String sexoId = AppSettings.getString(viewMode == ViewMode.TABELA ? "settings_sex_tabela_selected" : "settings_sex_calendar_selected", "-1");
                Divisao selectedDivisao = DivisaoHelper.getInstance().getDivisaoByServerId(divisaoId);
                Sexo selectedSexo = SexoHelper.getInstance().findById(sexoId);

                if (selectedDivisao != null && selectedSexo != null) {
                    for (Modalidade modalidade : modalidades) {
                        if (modalidade.mDivisao.mId.equals(selectedDivisao.mId) &&
                                modalidade.mSexo.mId.equals(selectedSexo.mId) &&
                                modalidade.mHasChaveamento)
                            filteredList.add(modalidade);
                    }
                }


                break;
        }

        return filteredList;
    }

    /**
     * Returns the first filtered entry, or null when the filtered list is empty.
     */
    public Modalidade getFirstModalidade() {
        Log.d("DevLog", "getModalidades : " + getModalidadesFiltered().size());

        if (getModalidadesFiltered() != null && getModalidadesFiltered().size() > 0) {
            return getModalidadesFiltered().get(0);
        }

        return null;
    }

    public Modalidade getModalidadeById(String id) {
        List<Modalidade> filteredList = getModalidadesFiltered();

        if (filteredList != null) {
            for (Modalidade m : filteredList) {
                if (m.mModalidadeId.equals(id))
                    return m;
            }
        }

        return null;
    }

    /**
     * Matches the database id mId rather than mModalidadeId, still only among filtered entries.
     */
    public Modalidade getModalidadeByDbId(String id) {
        List<Modalidade> filteredList = getModalidadesFiltered();

        if (filteredList != null) {
            for (Modalidade m : filteredList) {
                if (m.mId.equals(id))
                    return m;
            }
        }

        return null;
    }

    /**
     * Only CALENDARIO and TABELA produce names; FULL returns an empty list. CALENDARIO drops
     * repeated names even when their ids differ, and TABELA appends a trailing space to each name.
     */
    public List<String> getModalidadeNomes() {
        List<String> nomes = new ArrayList<>();

        switch (viewMode) {
            case CALENDARIO:
                List<Modalidade> filteredList = getModalidadesFiltered();

                for (Modalidade modalidade : filteredList) {
                    String nome = modalidade.mNome;
                    if (!nomes.contains(nome))
                        nomes.add(nome);
                }

                break;
            case TABELA:

                String divisaoId = AppSettings.getString(viewMode == ViewMode.TABELA ? "settings_div_tabela_selected" : "settings_div_calendar_selected", "-1");
                String sexoId = AppSettings.getString(viewMode == ViewMode.TABELA ? "settings_sex_tabela_selected" : "settings_sex_calendar_selected", "-1");
                Divisao selectedDivisao = DivisaoHelper.getInstance().getDivisaoByServerId(divisaoId);
                Sexo selectedSexo = SexoHelper.getInstance().findById(sexoId);

                if (selectedDivisao != null && selectedSexo != null) {
                    for (Modalidade modalidade : modalidades) {
                        if (modalidade.mDivisao.mId.equals(selectedDivisao.mId) &&
                                modalidade.mSexo.mId.equals(selectedSexo.mId) &&
                                modalidade.mHasChaveamento)
                            nomes.add(modalidade.mNome + " ");
                    }
                }


                break;
        }

        return nomes;
    }

    /**
     * Returns the position of the saved modalidade id within the filtered list, or 0 when it is
     * not found. The table key is used only in TABELA mode; every other mode, FULL included, uses
     * the calendar key.
     */
    public int getSelectedIndex() {
        if (getModalidadesFiltered() != null) {
            String selected = AppSettings.getString(viewMode == ViewMode.TABELA ? "settings_mod_tabela_selected" : "settings_mod_calendar_selected", "-1");

            int i = 0;
            for (Modalidade m : getModalidadesFiltered()) {
                if (selected.equals(m.mModalidadeId))
                    return i;

                i++;
            }
        }

        return 0;
    }

    /**
     * With considerEqualSize true it needs one filtered entry; with false it needs two or more.
     */
    public boolean hasOptions(boolean considerEqualSize) {
        if (getModalidadesFiltered() != null) {
            if (considerEqualSize) {
                return getModalidadesFiltered().size() >= 1;
            } else {
                return getModalidadesFiltered().size() > 1;
            }
        }

        return false;
    }

    /**
     * Refills the list, then switches the shared mode to CALENDARIO and then to TABELA, so each
     * view's saved choice is checked against its own filtered list and reset to entry 0 when
     * missing. The caller's mode is restored at the end. The TABELA check relies on the saved
     * divisao and sexo; if these do not resolve, the filtered list is empty and nothing is saved.
     */
    public void loadModalidades(String eventoKey) {
        if (instance != null) {
            ViewMode mode = instance.viewMode;
            if (modalidades != null) {
                modalidades.clear();
                modalidades.addAll(Modalidade.getAllFromDatabase(eventoKey));
            }

            instance.viewMode = ViewMode.CALENDARIO;
            if (getModalidadeById(AppSettings.getString("settings_mod_calendar_selected", "-1")) == null)
                saveSelectedModalidade(0);

            instance.viewMode = ViewMode.TABELA;
            if (getModalidadeById(AppSettings.getString("settings_mod_tabela_selected", "-1")) == null)
                saveSelectedModalidade(0);
            instance.viewMode = mode;
        }
    }


    public boolean hasSpecialUI(String modalidade) {
        Modalidade m = getModalidadeById(modalidade);

        return m != null && m.mHasSpecialUI;
    }

    /**
     * The index refers to the current filtered list. Out-of-range indexes, including any index on
     * an empty list, write nothing.
     */
    public void saveSelectedModalidade(int modalidade) {
        if (getModalidadesFiltered() != null && modalidade >= 0 && modalidade < getModalidadesFiltered().size()) {
            Modalidade m = getModalidadesFiltered().get(modalidade);
            AppSettings.writeString(viewMode == ViewMode.TABELA ? "settings_mod_tabela_selected" : "settings_mod_calendar_selected", "" + m.mModalidadeId);
        }
    }

    /**
     * Picks the first filtered entry with the same modalidade id and sexo but a different divisao,
     * then saves it for the current mode. It falls back to index 0 when none is found or
     * modalidade is null.
     */
    public void selectModalidadeByDivisao(Modalidade modalidade) {
        List<Modalidade> filteredModalidades = getModalidadesFiltered();

        int selectedIndex = 0;

        if (modalidade != null) {
            for (int x = 0; x < filteredModalidades.size(); x++) {
                if (filteredModalidades.get(x).mModalidadeId.equals(modalidade.mModalidadeId) &&
                        filteredModalidades.get(x).mSexo.equals(modalidade.mSexo) &&
                        !filteredModalidades.get(x).mDivisao.equals(modalidade.mDivisao)) {
                    selectedIndex = x;
                    break;
                }
            }
        }
        saveSelectedModalidade(selectedIndex);
    }

    /**
     * Mirrors selectModalidadeByDivisao: same modalidade id and divisao, different sexo, with
     * index 0 as the fallback.
     */
    public void selectModalidadeBySexo(Modalidade modalidade) {
        List<Modalidade> filteredModalidades = getModalidadesFiltered();

        int selectedIndex = 0;

        if (modalidade != null) {
            for (int x = 0; x < filteredModalidades.size(); x++) {
                if (filteredModalidades.get(x).mModalidadeId.equals(modalidade.mModalidadeId) &&
                        filteredModalidades.get(x).mDivisao.equals(modalidade.mDivisao) &&
                        !filteredModalidades.get(x).mSexo.equals(modalidade.mSexo)) {
                    selectedIndex = x;
                    break;
                }
            }
        }
        saveSelectedModalidade(selectedIndex);
    }


    /**
     * FULL leaves the list unfiltered; only TABELA reads the table setting keys.
     */
    public enum ViewMode {CALENDARIO, TABELA, FULL}
}
