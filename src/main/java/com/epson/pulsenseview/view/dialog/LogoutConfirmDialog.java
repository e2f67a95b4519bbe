/*
 * Asks the user to confirm logout. On OK, it cancels the running sequence of a hosting
 * MainActivity, stops the heart-rate service through RtHeartrateApp, clears the account data,
 * opens LoginSignupActivity and finishes the current activity. Cancel, OK, cancel-by-back and
 * dismissal each call OnClickStopper.unlock, so the lock is released on every close path, possibly
 * more than once.
 */
package com.epson.pulsenseview.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.meter.RtHeartrateApp;
import com.epson.pulsenseview.controller.LoginSignupActivity;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.helper.AndroidUiHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.model.helper.UserAccountManager;
import com.epson.pulsenseview.utility.LogUtils;

public class LogoutConfirmDialog extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AndroidUiHelper.forceDefaultConfiguration(this.getActivity());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		LayoutInflater inflater = (LayoutInflater)this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.fragment_dialog_logout_confirm, null);

		builder.setView(v);

		//Cancel event
		builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LogUtils.d(LogUtils.m());
				OnClickStopper.unlock();
			}
		});

		//OK event (logout)
		builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LogUtils.d(LogUtils.m());
				LogUtils.d(getParentFragment().toString());
				Activity activity = getActivity();

				// Only MainActivity provides a sequence controller; other hosts go straight to
				// stopping the service.
				if (activity instanceof MainActivity) {// cancel the running sequence
					MainActivity mainActivity = ((MainActivity)activity);
					mainActivity.getSequenceController().canceSequenced();
				}
				RtHeartrateApp app = new RtHeartrateApp(activity);
				app.stop();// サービスStop

				// To < user information & input history > Delete
				UserAccountManager.clear(false);


				//Move to login screen
				Intent intent = new Intent(activity, LoginSignupActivity.class);
				activity.startActivity(intent);
				activity.finish();// finish now VIew
				OnClickStopper.unlock();
				LogUtils.f("user logout");
			}
		});

		// The fragment itself is registered as listener, so cancel and dismiss reach the overrides
		// below, which release the lock.
		builder.setOnCancelListener(this);
		builder.setOnDismissListener(this);

		return builder.create();
	}

	/**
	 * Unlocks before handing over to DialogFragment's own cancel handling.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		LogUtils.d("LogoutConfirmDialog : onCancel");
		OnClickStopper.unlock();
		super.onCancel(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		LogUtils.d("LogoutConfirmDialog : onDismiss");
		OnClickStopper.unlock();
		super.onDismiss(dialog);
	}
}
