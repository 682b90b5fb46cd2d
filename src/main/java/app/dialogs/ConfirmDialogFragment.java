/*
 * Shows an AlertDialog with an optional icon, a title, a message and three buttons, and forwards
 * each button press or cancel to a DialogActionListener. The caller must call setup before the
 * dialog is created, because onCreateDialog builds the dialog only from the fields that setup
 * stores. The fragment retains its instance across configuration changes, so the listener and
 * texts survive rotation. onDestroyView stops the retained dialog from being dismissed when its
 * view is torn down.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ConfirmDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * Receives every button and cancel event. onCancel and onClick call it directly, so setup must
     * have supplied a non-null listener before any event arrives.
     */
    private DialogActionListener listener;
    private String positiveText;
    private String neutralText;
    private String title;
    private String message;
    private String negativeText;
    /**
     * Drawable resource id. A value of 0 means onCreateDialog sets no icon.
     */
    private int icon;

    public interface DialogActionListener {

        void onCancelled();

        void onNegativeClick();

        void onNeutralClick();

        void onPositiveClick();

    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // A retained dialog would otherwise send its dismiss message when the view is destroyed on
        // rotation, which would close it. Clearing the message keeps it open for the new view.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (this.icon != 0) {
            builder.setIcon(this.icon);
        }
        builder.setTitle(this.title);
        builder.setMessage(this.message);
        // All three buttons use this fragment as their click handler, and onClick tells them apart
        // by the which code.
        builder.setPositiveButton(this.positiveText, this);
        builder.setNeutralButton(this.neutralText, this);
        builder.setNegativeButton(this.negativeText, this);
        builder.setOnCancelListener(this);
        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, and with it the listener and texts
        // from setup.
        setRetainInstance(true);
        if (savedInstanceState != null && this.listener == null) {
            // restored after the process was killed: what setup gave is gone, so close instead of showing it empty
            dismiss();
        }
    }

    /**
     * Stores the values that onCreateDialog reads, so it must run before the dialog is shown.
     */
    public void setup(int icon, String title, String message, String positiveText, String neutralText, String negativeText, DialogActionListener dialogActionListener) {
        this.icon = icon;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.neutralText = neutralText;
        this.negativeText = negativeText;
        this.listener = dialogActionListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached when the dialog is dismissed without a button, such as by a back press.
        this.listener.onCancelled();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Checks the neutral code first, then the negative code, then the positive code. Any other
        // which value is ignored.
        if (which != DialogInterface.BUTTON_NEUTRAL) {
            if (which != DialogInterface.BUTTON_NEGATIVE) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    this.listener.onPositiveClick();
                }
            } else {
                this.listener.onNegativeClick();
            }
        } else {
            this.listener.onNeutralClick();
        }
    }
}
