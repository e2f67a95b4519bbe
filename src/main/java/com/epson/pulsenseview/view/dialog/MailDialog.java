/*
 * Shows a title and a message about the login-ID mail with a single OK button. OK calls the
 * MailDialogListener if one was set; otherwise it only closes the dialog. newInstance attaches an
 * empty argument Bundle.
 */
package com.epson.pulsenseview.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.AndroidUiHelper;

public class MailDialog extends DialogFragment {

	public static MailDialog newInstance() {
		MailDialog dialog = new MailDialog();

		// Bundle
		Bundle args = new Bundle();
		dialog.setArguments(args);
		return dialog;

	}

	/**
	 * Kept only in this field and not in the arguments; null means OK only closes the dialog.
	 */
	private MailDialogListener listener = null;

	public interface MailDialogListener {
		void onPositiveButtonClick();
	}

	/**
	 * Listener Set event listener
	 *
	 * @param listener
	 */
	public void setListener(MailDialogListener listener) {
		this.listener = listener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		AndroidUiHelper.forceDefaultConfiguration(this.getActivity());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getActivity().getString(R.string.setting_loginid_mail_send_alert_title));
		builder.setMessage(getActivity().getString(R.string.setting_loginid_mail_send_alert_text));
		builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (null != listener) {
					listener.onPositiveButtonClick();// success
				}
			}
		});
		// Dismissal is routed to this fragment's own DialogFragment dismiss handling.
		builder.setOnDismissListener(this);
		
		return builder.create();
	}
}
