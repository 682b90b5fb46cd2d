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
        f.a2(false);
        return f;
    }

    @Override
    public Dialog Z1(Bundle savedInstanceState) {
        Activity activity = B();
        if(activity!=null && !activity.isFinishing()){
            ((KnApplication)activity.getApplication()).showInterstitial(B(), "LicencasDialog");
        }

        return new AlertDialog.Builder(B())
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
