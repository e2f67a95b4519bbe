/*
 * Shows a dialog with a custom layout offering a Twitter share row and a cancel button. Tapping
 * the row starts SnsActivity, first taking a screenshot when the parent fragment is a
 * MeterGraphFragment, then dismisses. The cancel button and a cancel both call onSucsess on the
 * optional IResultListener. Each of the three handlers ends with OnClickStopper.unlock.
 */
package com.epson.pulsenseview.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.controller.IResultListener;
import com.epson.pulsenseview.controller.SnsActivity;
import com.epson.pulsenseview.helper.AndroidUiHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.helper.ScreenShotHelper;
import com.epson.pulsenseview.helper.ViewHelper;
import com.epson.pulsenseview.view.mainapp.meter_graph.MeterGraphFragment;

public class SnsSelectDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	/**
	 * Inflated content view; the parameter of onClick(View) shadows this field.
	 */
	private View v;

	private IResultListener listener;

	public void setListener(IResultListener listener) {
		this.listener = listener;
	}


	public static SnsSelectDialog newInstance() {

		SnsSelectDialog f = new SnsSelectDialog();

		// No arguments are stored; there is nothing to restore on re-creation.
		f.setArguments(null);
		return f;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AndroidUiHelper.forceDefaultConfiguration(getActivity());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		v = inflater.inflate(R.layout.fragment_dialog_select_sns, null);


		AQuery aq = new AQuery(v);

		// AQuery binds this row's click to onClick(View) below.
		aq.id(R.id.fragment_select_sns_textview_twitter).clicked(this);

		builder.setTitle(R.string.common_sns_title);

		builder.setView(v);

		builder.setOnCancelListener(this);

		setDefaultButtons(builder);


		return builder.create();
	}
	private void setDefaultButtons(AlertDialog.Builder builder) {
		builder.setNegativeButton(getResources().getString(R.string.common_cancel), this);


	}

	/**
	 * Handles the cancel button, the only dialog button set, so which is not checked.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(listener != null) {
			this.listener.onSucsess();
		}


		OnClickStopper.unlock();
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if(listener != null) {
			this.listener.onSucsess();
		}


		OnClickStopper.unlock();
	}


	@Override
	public void onClick(View v) {

		int id = v.getId();


		if (id == R.id.fragment_select_sns_textview_twitter) {
			Intent intent = new Intent(getActivity(), SnsActivity.class);
			// The screenshot is taken before startActivity, while the parent's view is still
			// shown.
			if(getParentFragment() instanceof MeterGraphFragment) {
				ScreenShotHelper.takeScreenShot(getActivity(), ViewHelper.getActivityRoot(getParentFragment()));
			}
			startActivity(intent);
			// dismiss does not call onCancel, so the listener is not notified on this path.
			this.dismiss();
		}

		// Runs for any clicked view, including ids other than the Twitter row.
		OnClickStopper.unlock();
	}
}
