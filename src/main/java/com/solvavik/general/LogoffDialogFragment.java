/*
 * Confirmation dialog for logging out of Facebook. OK dismisses it, logs out through the login
 * helper and then notifies the optional listener; Cancel only dismisses it.
 */
package com.solvavik.general;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.helpers.FacebookLoginHelper;
import app.callbacks.LogoffListener;

import com.solvavik.lhesp2020.R;

public class LogoffDialogFragment extends DialogFragment {
	private LogoffListener logoffListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Back press and outside taps cannot close it, so one of the two buttons must be used.
		setCancelable(false);

		Dialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.facebook_logoff_title)
				.setMessage(R.string.facebook_logoff_desc)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						FacebookLoginHelper.getInstance().logout();

						if (logoffListener != null) {
							logoffListener.onLogoff();
						}
					}
				})
				.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();

		return dialog;
	}

	/**
	 * Kept only in this instance's field. After the fragment is recreated the listener is null,
	 * and OK then logs out without notifying anyone.
	 */
	public void setLogoffListener(final LogoffListener logoffListener) {
		this.logoffListener = logoffListener;
	}
}
