package com.epson.pulsenseview.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.AndroidUiHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;

/**
 * Picks a time of day. The default is "HH:mm" or "HH:mm:ss"; the listener gets "HH:mm:00" and the
 * index given to newInstance. The picker shows 12 or 24 hours as the environment setting says.
 */
public class InputTimeSelectorDialog extends DialogFragment implements DialogInterface.OnClickListener {

	/**
	 * Result callback. Every onCanceled call passes null as the value.
	 */
	public interface OnCommitListener {
		void onCommit(int index, String time);
		void onCanceled(int index, String time);
	}

	private static final String BUNDLE_INDEX = "dialog_index";
	private static final String BUNDLE_VALUE = "dialog_value";

	private TimePicker timePicker = null;
	private OnCommitListener listener = null;
	private int index = 0;

	public void setListener(OnCommitListener listener) {
		this.listener = listener;
	}

	public static InputTimeSelectorDialog newInstance(int index, String value) {
		InputTimeSelectorDialog dialog = new InputTimeSelectorDialog();
		Bundle args = new Bundle();
		args.putInt(BUNDLE_INDEX, index);
		args.putString(BUNDLE_VALUE, value);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AndroidUiHelper.forceDefaultConfiguration(getActivity());

		this.index = getArguments().getInt(BUNDLE_INDEX);
		String defaultValue = getArguments().getString(BUNDLE_VALUE);

		timePicker = new TimePicker(getActivity());
		timePicker.setIs24HourView(EnvironmentPreferenceHelper.isTimeStyle24());
		// With no default, the picker keeps its starting time.
		if (defaultValue != null) {
			String[] times = defaultValue.split(":");
			timePicker.setHour(Integer.parseInt(times[0]));
			timePicker.setMinute(Integer.parseInt(times[1]));
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(timePicker);
		builder.setPositiveButton(getResources().getString(R.string.common_done), this);
		return builder.create();
	}

	/**
	 * Back also reports a cancel.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (listener != null) listener.onCanceled(index, null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (listener == null) {
			return;
		}
		if (which == Dialog.BUTTON_POSITIVE) {
			listener.onCommit(index, String.format("%02d:%02d:00", timePicker.getHour(), timePicker.getMinute()));
		} else {
			listener.onCanceled(index, null);
		}
	}
}
