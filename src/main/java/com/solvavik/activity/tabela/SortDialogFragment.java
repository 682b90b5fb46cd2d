/*
 * Shows a pick list for one filter field of the table screen, stores the picked entry in that
 * field's shared helper, and then reports the field and position to a listener. The category has
 * to be set before the sort field, because setSortField reads the option names and the current
 * selection from the helper for that category. onSaveInstanceState stores the category, the prefix
 * flag and the field. onCreate replays them through the same setters in that order, so the list is
 * rebuilt after recreation.
 */
package com.solvavik.activity.tabela;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.helpers.DivisaoHelper;
import app.helpers.GinasioHelper;
import app.helpers.ModalidadeHelper;
import app.helpers.SexoHelper;
import app.helpers.UniversidadeHelper;
import app.callbacks.SortListener;
import app.settings.AppSettings;

import com.solvavik.models.Modalidade;
import com.solvavik.models.Universidade;

import java.util.List;

public class SortDialogFragment extends DialogFragment {
    /**
     * Chooses which ModalidadeHelper instance the MODALIDADE, SEXO and DIVISAO cases read and
     * write.
     */
    private ModalidadeHelper.ViewMode category;
    private SortListener listener;
    private TabelaActivity.TabelaFilter sortField;
    /**
     * sortOptions and selectedIndex are filled only by setSortField; a field with no case there,
     * such as SEM_FILTRO, leaves them as they were (null and 0 on a new instance).
     */
    private List<String> sortOptions;
    private int selectedIndex = 0;
    /**
     * When true, the title starts with "Classificar por".
     */
    private boolean showPrefix = false;

    @Override
    public void onStart() {
        super.onStart();
        Resources res = getResources();
        if (res != null) {
            // The title and divider views are found by their platform id names, so the null checks
            // cover dialog layouts that lack these views.
            int titleId = res.getIdentifier("alertTitle", "id", "android");
            View titleView = getDialog().findViewById(titleId);
            if (titleView != null) {
                ((TextView) titleView).setTextColor(Color.BLACK);
            }
            int titleDividerId = res.getIdentifier("titleDivider", "id", "android");
            View titleDivider = getDialog().findViewById(titleDividerId);
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(Color.BLACK);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated dialog gets back what its setters were given
        if (savedInstanceState != null) {
            // The category is restored before the sort field because setSortField uses it to pick
            // the helper instance.
            setCategory((ModalidadeHelper.ViewMode) savedInstanceState.getSerializable("category"));
            setShowPrefix(savedInstanceState.getBoolean("show_prefix"));
            setSortField((TabelaActivity.TabelaFilter) savedInstanceState.getSerializable("sort_field"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The listener is not saved, so after recreation clicks only reach a listener if
        // setListener is called again.
        outState.putSerializable("category", category);
        outState.putBoolean("show_prefix", showPrefix);
        outState.putSerializable("sort_field", sortField);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Example: with showPrefix true and DIVISAO this gives "Classificar por Divisão"; with
        // false it gives " Divisão", with a leading space.
        String title = (showPrefix ? "Classificar por" : "") +
                " " + sortField.toString();
        builder.setTitle(title);
        // The adapter is built from the options and the selection index that setSortField loaded,
        // so the current choice can be marked.
        SingleChoiceAdapter adapter = new SingleChoiceAdapter(getActivity(), sortOptions, selectedIndex);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // which is the position of the tapped row in sortOptions and is passed unchanged
                // to the helper for the current field.
                switch (sortField) {
                    case MODALIDADE:
                        ModalidadeHelper.getInstanceForMode(category).saveSelectedModalidade(which);
                        break;
                    case SEXO:
                        // The modalidade id stored under this settings key (default "-1") is
                        // resolved first. After the new sex is saved, a modalidade matching it is
                        // selected.
                        final String selectedModId1 = AppSettings.getString("settings_mod_calendar_selected", "-1");
                        Modalidade modalidade1 = ModalidadeHelper.getInstanceForMode(category).getModalidadeById(selectedModId1);
                        SexoHelper.getInstance().setSelected(which, false);
                        ModalidadeHelper.getInstanceForMode(category).selectModalidadeBySexo(modalidade1);
                        break;
                    case DIVISAO:
                        // This is the same sequence as SEXO, but the division is saved before
                        // selectModalidadeByDivisao runs.
                        final String selectedModId2 = AppSettings.getString("settings_mod_calendar_selected", "-1");
                        Modalidade modalidade2 = ModalidadeHelper.getInstanceForMode(category).getModalidadeById(selectedModId2);
                        DivisaoHelper.getInstance().saveSelectedDivisao(which, false);
                        ModalidadeHelper.getInstanceForMode(category).selectModalidadeByDivisao(modalidade2);
                        break;
                    case UNIVERSIDADE:
                        final Universidade u = UniversidadeHelper.getInstance().select(which);
                        // If select returns no university, or one that is not a participant, the
                        // selection falls back to position 0.
                        if (u == null || !u.isParticipant()) {
                            UniversidadeHelper.getInstance().select(0);
                        }
                        break;
                    case GINASIO:
                        GinasioHelper.getInstance().saveSelectedGinasio(which);
                        break;

                }
                // The listener runs after the helper has been updated, so it sees the new
                // selection.
                if (listener != null) {
                    listener.onSortSelected(sortField, which);
                }
            }
        });


        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                // Cancel only closes the dialog and changes no helper or listener state.
                SortDialogFragment.this.getDialog().dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Só exibe o diálogo se ainda não houver um fragment com a mesma tag.
     */
    @Override
    public void show(final FragmentManager fragmentManager, final String tag) {
        // A second call with the same tag while that fragment is still registered does nothing.
        if (fragmentManager.findFragmentByTag(tag) == null) {
            super.show(fragmentManager, tag);
        }
    }

    public void setListener(final SortListener listener) {
        this.listener = listener;
    }

    /**
     * @param category the category to set
     */
    public void setCategory(final ModalidadeHelper.ViewMode category) {
        this.category = category;
    }

    /**
     * @param showPrefix the showPrefix to set
     */
    public void setShowPrefix(final boolean showPrefix) {
        this.showPrefix = showPrefix;
    }

    /**
     * @param sortField the sortField to set
     */
    public void setSortField(final TabelaActivity.TabelaFilter sortField) {
        this.sortField = sortField;
        // Each case loads both the names shown and the currently selected position from the
        // matching singleton helper.
        switch (sortField) {
            case MODALIDADE:
                this.sortOptions = ModalidadeHelper.getInstanceForMode(category).getModalidadeNomes();
                this.selectedIndex = ModalidadeHelper.getInstanceForMode(category).getSelectedIndex();
                break;
            case SEXO:
                this.sortOptions = SexoHelper.getInstance().getNomes();
                this.selectedIndex = SexoHelper.getInstance().getSelectedIndex(false);
                break;
            case DIVISAO:
                this.sortOptions = DivisaoHelper.getInstance().getDivisaoNomes();
                this.selectedIndex = DivisaoHelper.getInstance().getSelectedIndex(false);
                break;
            case UNIVERSIDADE:
                this.sortOptions = UniversidadeHelper.getInstance().getNomesParticipantes();
                this.selectedIndex = UniversidadeHelper.getInstance().getSelectedIndex();
                break;
            case GINASIO:
                this.sortOptions = GinasioHelper.getInstance().getGinasioNomes();
                this.selectedIndex = GinasioHelper.getInstance().getSelectedIndex();
                break;
        }
    }
}
