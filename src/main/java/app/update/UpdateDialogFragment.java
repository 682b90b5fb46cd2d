/*
 * Shows an alert that cannot be dismissed without a button and either sends the user to the app's
 * store page or closes the host activity. newInstance stores the critical flag in the arguments,
 * and onCreateDialog reads it to choose the title and message. Both buttons finish the activity,
 * and the result code tells the caller what was chosen: 0 after opening the store, 1 when a normal
 * update is declined, 2 when a critical one is declined.
 */
package app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solvavik.lhesp2020.R;

public class UpdateDialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * The flag is stored as an argument rather than a field, so it survives the fragment being
     * recreated. setCancelable(false) stops back presses and outside taps from dismissing the
     * dialog, so one of the two buttons must be used.
     */
    public static UpdateDialogFragment newInstance(boolean critical){
        UpdateDialogFragment fragment = new UpdateDialogFragment();

        Bundle args = new Bundle();
        args.putBoolean("critical", critical);
        fragment.setArguments(args);
        fragment.setCancelable(false);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments must be non-null here, which holds when the fragment comes from
        // newInstance.
        final boolean critical = getArguments().getBoolean("critical");

        int titleId = R.string.update_titulo;
        int descId = R.string.update_desc;

        if (critical){
            titleId = R.string.update_titulo_critica;
            descId = R.string.update_desc_critica;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        dialog.setTitle(titleId)
                .setMessage(descId)
                .setPositiveButton(R.string.update_btn_atualizar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        Activity activity = getActivity();
                        // The fragment may already be detached; then no store page opens and
                        // nothing finishes.
                        if (activity != null) {

                            String packageName = activity.getPackageName();

                            try {
                                // The market: URI targets an installed store app. When no activity
                                // can handle it, the web store page opens instead.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                            } catch (ActivityNotFoundException exception) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+packageName)));
                            }

                            // The activity finishes even after the store opens, with result code
                            // 0.
                            activity.setResult(0);
                            activity.finish();
                        }
                    }
                })
                .setNegativeButton(R.string.update_btn_cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Activity activity = getActivity();
                        if (activity != null) {
                            // 2 for a declined critical update, 1 for a declined normal one.
                            activity.setResult(critical ? 2 : 1);
                            activity.finish();
                        }
                    }
                });
        // Create the AlertDialog object and return it
        return dialog.create();
    }
}
