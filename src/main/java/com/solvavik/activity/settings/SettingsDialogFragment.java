/*
 * Builds the settings dialogs selected by a DialogType argument: single-choice lists for the
 * auto-refresh interval and the app language, and a yes/cancel restart confirmation. The
 * confirmation reports back to its target fragment through onActivityResult. The type is kept in
 * the arguments bundle and read back in onCreateDialog. Picking a list item persists it through
 * the enum's saveSelection, and each dismissal inside SettingsActivity makes its fragment rebind
 * its views so the labels match the stored values.
 */
package com.solvavik.activity.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.settings.AppSettings;
import app.util.AppUtils;

import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;

public class SettingsDialogFragment extends DialogFragment {

    private static final String TAG = SettingsDialogFragment.class.getSimpleName();

     static SettingsDialogFragment newInstance(DialogType type) {
        Log.d(TAG, "Creating fragment..");
        SettingsDialogFragment dialog = new SettingsDialogFragment();

        // Supply values as an argument
        Bundle args = new Bundle();
        args.putSerializable("DIALOG_TYPE_KEY", type);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Recolors the framework's alert title and divider to black. Both are looked up by name in
        // the android package, and a name the platform does not define yields no view, which is
        // then skipped.
        Resources r = getResources();
        if (null != r) {
            int id = r.getIdentifier("alertTitle", "id", "android");
            final View titleTextView = getDialog().findViewById(id);

            if (titleTextView != null) {
                ((TextView) titleTextView).setTextColor(Color.BLACK);
            }

            id = r.getIdentifier("titleDivider", "id", "android");
            final View divider = getDialog().findViewById(id);
            if (divider != null) {
                divider.setBackgroundColor(Color.BLACK); //change color of divider as you wish here
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final DialogType dialogType = (DialogType) getArguments().getSerializable("DIALOG_TYPE_KEY");

        builder.setTitle(dialogType.getTitle(getContext()));
        // The confirmation carries no choice list. Both buttons pass the activity's own intent and
        // differ only in the result code, and the target fragment treats RESULT_OK as the cue to
        // open the language list.
        if (dialogType == DialogType.RESTART_CONFIRMATION) {
            builder.setMessage(R.string.settings_language_change_txt);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
                    dialog.dismiss();
                }
            });
        } else {
            // An index of -1, which getSelectedIndex returns for an unmatched language, shows the
            // list with nothing checked. Tapping an item saves it at once and closes the dialog
            // without an OK button.
            builder.setSingleChoiceItems(dialogType.getChoicesRes(), dialogType.getSelectedIndex(getContext()), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    dialogType.saveSelection(getContext(), item);
                    dialog.dismiss();
                }
            });
        }

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A null view makes initViews fall back to the fragment's own view, which refreshes the
        // refresh-time and language labels after a change.
        FragmentActivity parent = getActivity();
        if (parent instanceof SettingsActivity) {
            ((SettingsActivity) parent).getSettingsFragment().initViews(null);
        }
        super.onDismiss(dialog);
    }

    /**
     * Each constant pairs a title string with the array of choices it lists. The restart
     * confirmation has no list, so its choices resource is 0.
     */
    enum DialogType {
        AUTO_REFRESH(R.string.settings_app_refresh, R.array.auto_refresh), LANGUAGE(R.string.settings_app_language, R.array.idioms), RESTART_CONFIRMATION(R.string.settings_close_confirmation, 0);

        private String[] items;
        private int titleRes;
        private int choicesRes;

        DialogType(int title, int choices) {
            titleRes = title;
            choicesRes = choices;
        }

        /**
         * Maps the stored value to the list position to check. For AUTO_REFRESH the values 0, 15,
         * 30 and 60 sit at positions 0 to 3, so a stored 30 checks position 2. For the language,
         * an empty saved code falls back to the device locale's language.
         */
        public int getSelectedIndex(Context context) {
            int selected = -1;
            if (this == AUTO_REFRESH) {
                int time = AppSettings.getAutoRefreshTime(context);
                if (time == 0) {
                    selected = 0;
                } else if (time == 15) {
                    selected = 1;
                } else if (time == 30) {
                    selected = 2;
                } else if (time == 60) {
                    selected = 3;
                } else {
                    // Unlisted intervals select the third option
                    selected = 2;
                }
            } else {
                String code = AppSettings.getLanguage(context);
                if (TextUtils.isEmpty(code)) {
                    Configuration configuration = context.getResources().getConfiguration();
                    code = configuration.locale.getLanguage();
                }
                switch (code) {
                    case "pt":
                        selected = 0;
                        break;
                    case "en":
                        selected = 1;
                        break;
                    case "es":
                        selected = 2;
                        break;
                }
            }

            return selected;
        }

        public String getTitle(Context context) {
            return context.getString(titleRes);
        }

        public int getChoicesRes() {
            return choicesRes;
        }

        public void saveSelection(Context context, int selected) {
            items = context.getResources().getStringArray(choicesRes);
            if (this == AUTO_REFRESH) {
                // Position 0 stores 0, which the settings screen shows as disabled. Any other
                // position stores the integer parsed from that array entry, so picking position 3
                // saves the number written as the array's fourth entry.
                AppSettings.setAutoRefreshTime(context, selected > 0 ? Integer.valueOf(items[selected]) : 0);
            } else {
                // The list shows names from idioms, but the saved value comes from idioms_code at
                // the same position. Both arrays must therefore keep the pt, en, es order used by
                // getSelectedIndex, and the app is then restarted through the application context.
                items = context.getResources().getStringArray(R.array.idioms_code);
                String locale = items[selected];

                AppSettings.setLanguage(context, locale);
                AppUtils.restartApp(KnApplication.getInstance().getApplicationContext());
            }
        }
    }

}
