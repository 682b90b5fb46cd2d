/*
 * Shows the licences as a dialog with a title, a message and an OK button, first asking the
 * application to show an interstitial when the host activity is still alive.
 */
package com.solvavik.activity.sobre;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;

public class LicencesDialogFragment extends DialogFragment {

    public static LicencesDialogFragment newInstance() {
        LicencesDialogFragment f = new LicencesDialogFragment();
        // Back presses and outside touches will not close it, so only the OK button does.
        f.setCancelable(false);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        // Skipped when there is no activity or it is finishing, since there is no screen to show
        // the interstitial over; the application must be a KnApplication for this cast.
        if(activity!=null && !activity.isFinishing()){
            ((KnApplication)activity.getApplication()).showInterstitial(getActivity(), "LicencasDialog");
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sobre_licenca)
                .setMessage(R.string.licensas_descricao)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
