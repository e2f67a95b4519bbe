/*
 * Shows an error dialog whose text comes from a LocalError in the fragment arguments and reports
 * how it closed to the parent fragment. OK sends Activity.RESULT_OK and cancel sends
 * DialogInterface.BUTTON_NEGATIVE, both through RotateErrorDialogListener taken from
 * getParentFragment. The callback therefore reaches a listener only when the dialog is added
 * through a fragment's child fragment manager. Dismissal itself is only logged.
 */
package com.epson.pulsenseview.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.helper.AndroidUiHelper;
import com.epson.pulsenseview.utility.LogUtils;

public class RotateErrorDialog extends DialogFragment {
	/**
	 * Argument key under which newInstance stores the error, so it survives re-creation of the
	 * fragment.
	 */
	private static final String KEY_SAVE_LOCAL_ERROR = "WorkoutErrorDialog.KEY_SAVE_LOCAL_ERROR";

	public interface RotateErrorDialogListener {
		void onErrorDialogClose(LocalError error, int resultCode);
	}

	public static RotateErrorDialog newInstance(LocalError localError) {
		RotateErrorDialog f = new RotateErrorDialog();
		Bundle args = new Bundle();
		args.putSerializable(RotateErrorDialog.KEY_SAVE_LOCAL_ERROR, localError);
		f.setArguments(args);
		return f;
	}

	public void showDialog(FragmentManager fm) {
		super.show(fm, "RotateErrorDialog");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final LocalError localError = (LocalError) getArguments().getSerializable(KEY_SAVE_LOCAL_ERROR);

		// With no LocalError both stay null, and string concatenation below prints them as "null".
		String errorMsg = null, errorCode = null;
		if (localError != null) {
			errorMsg = this.getString(localError.getStringId());
			errorCode = localError.getErrorCoodeString();
		}

		AndroidUiHelper.forceDefaultConfiguration(getActivity());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Message layout is the code label, then the code, a line break and the message text.
		builder.setMessage(getActivity().getString(R.string.common_error_code) + errorCode + "\n" + errorMsg);
		builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				LogUtils.d("WorkoutErrorDialog : onClick");
				RotateErrorDialogListener listener;
				// A parent that is not a listener throws ClassCastException and the callback is
				// skipped; a null parent casts to null and is caught by the null check.
				try {
					listener = (RotateErrorDialogListener) getParentFragment();
				} catch (ClassCastException e) {
					// 親Fragmentがリスナーでない場合は何もしない
					return;
				}
				if (listener != null) {
					listener.onErrorDialogClose(localError, Activity.RESULT_OK);
				}
			}
		});

		// The fragment itself handles cancel and dismiss, so a back press goes to onCancel below.
		builder.setOnCancelListener(this);
		builder.setOnDismissListener(this);
		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		LogUtils.d("WorkoutErrorDialog : onCancel");
		// Re-read from the arguments because the value from onCreateDialog is not in scope here.
		LocalError localError = (LocalError) getArguments().getSerializable(KEY_SAVE_LOCAL_ERROR);
		RotateErrorDialogListener listener;
		try {
			listener = (RotateErrorDialogListener) getParentFragment();
		} catch (ClassCastException e) {
			// 親Fragmentがリスナーでない場合は何もしない
			return;
		}
		// BUTTON_NEGATIVE (-2) lets the listener tell cancel apart from OK's RESULT_OK (-1).
		if (listener != null) {
			listener.onErrorDialogClose(localError, DialogInterface.BUTTON_NEGATIVE);
		}
		// Reached only after the cast succeeds; the early return above skips it.
		super.onCancel(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		LogUtils.d("WorkoutErrorDialog : onDismiss");
		super.onDismiss(dialog);
	}
}
