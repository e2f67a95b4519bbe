/*
 * Shows a non-cancelable message dialog with one confirm button and reports the press to the
 * fragment that created it. newInstance puts the message in the arguments and makes the given
 * fragment the target. onCreateDialog casts that target to PSReAgreementDialogListener, so the
 * target must implement it. The show(FragmentManager) overload adds at most one instance under a
 * fixed tag and reports whether adding succeeded.
 */
package com.epson.pulsenseview.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.AndroidUiHelper;
import com.epson.pulsenseview.utility.LogUtils;

public class PSReAgreementDialog
		extends DialogFragment {
	/**
	 * Used both to add the dialog and to look up an existing instance in show.
	 */
	private static final String TAG_PS_RE_AGREEMENT_DIALOG =
			"PSReAgreementDialog";
	private static final String BUNDLE_MESSAGE = "dialog_message";

	private PSReAgreementDialogListener mListener;

	public interface PSReAgreementDialogListener {
		public void onPositiveButtonClick();
	}

	public static PSReAgreementDialog newInstance(Fragment f, String dialogMessage) {
		PSReAgreementDialog dialog = new PSReAgreementDialog();
		Bundle args = new Bundle();
		args.putString(BUNDLE_MESSAGE, dialogMessage);
		dialog.setArguments(args);
		dialog.setTargetFragment(f, 0);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AndroidUiHelper.forceDefaultConfiguration(getActivity());

		// A target that does not implement the interface throws ClassCastException here; a null
		// target leaves mListener null, which the click handler checks.
		mListener = (PSReAgreementDialogListener)getTargetFragment();

		Bundle args = getArguments();
		// Read from the arguments so the message survives re-creation of the fragment.
		String dialogMessage = args.getString(BUNDLE_MESSAGE);

		AlertDialog.Builder builder =
				new AlertDialog.Builder(getActivity());
		builder.setMessage(dialogMessage);
		builder.setPositiveButton(R.string.information_news_button_confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						LogUtils.d("PSReAgreementDialog#setPositiveButton#onClick");
						if (mListener != null){
							mListener.onPositiveButtonClick();
						}
					}
				}
		);
		// Back press and outside touch do nothing, so the confirm button is the only way to close.
		setCancelable(false);

		return builder.create();
	}

	/**
	 * Returns true both when the dialog is added and when one with the tag already exists; returns
	 * false only when adding throws IllegalStateException, such as after the host's state has been
	 * saved.
	 */
	public boolean show(FragmentManager manager) {
		boolean rt = true;
		try{
			if(manager.findFragmentByTag(TAG_PS_RE_AGREEMENT_DIALOG) == null){
				super.show(manager, TAG_PS_RE_AGREEMENT_DIALOG);
			}
		} catch(IllegalStateException e){
			LogUtils.d("show: exception = " + e.toString());
			rt = false;
		}
		return rt;
	}
}
