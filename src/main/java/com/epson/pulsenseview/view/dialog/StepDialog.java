/*
 * Lets the user set a daily step goal on five digit wheels and saves it to preferences.
 * newInstance stores the start value, replacing 0 with 10000. onCreateDialog inflates the layout,
 * and setValueSplit spreads the value over the wheels from ones to ten-thousands. On Done,
 * getValueSum rebuilds the number, clamps it to minValue..maxValue, writes DAILY_STEP and calls
 * onDialogClosed on the target fragment, which must be a TargetSettingFragment. Cancel goes to the
 * optional OnCommitListener.
 */
package com.epson.pulsenseview.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.helper.AndroidUiHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.setting.TargetSettingFragment;

public class StepDialog extends DialogFragment implements DialogInterface.OnClickListener {

	private View view;
	private int index;
	private OnCommitListener listener;

	/**
	 * Upper bound applied on Done; setMaxValue must be called before then to change it.
	 */
	private long maxValue = 30000;
	private long minValue = 1;
	private static final String BUNDLE_VALUE = "dialog_value";
	/**
	 * The position matters: the wheel at index i holds the digit for 10 to the power i.
	 */
	private static int[] numberPickerResIds = new int[] {
			R.id.fragment_dialog_step_1,
			R.id.fragment_dialog_step_10,
			R.id.fragment_dialog_step_100,
			R.id.fragment_dialog_step_1000,
			R.id.fragment_dialog_step_10000
	};

	private NumberPicker numberPicker;


	public void setListener(OnCommitListener listener) {
		this.listener = listener;
	}

	public void setMaxValue(long value) {
		maxValue = value;
	}

	private void setValueSplit(long value) {

		for (int i =0; i < numberPickerResIds.length; i++) {
			numberPicker = (NumberPicker) view.findViewById(numberPickerResIds[i]);
			numberPicker.setMinValue(0);
			// The ten-thousands wheel runs 0 to 3 and the others 0 to 9, so the wheels can show at
			// most 39999.
			numberPicker.setMaxValue(numberPickerResIds[i] == R.id.fragment_dialog_step_10000 ? 3 : 9);

			// The division is in double, and the int cast truncates; for example, with 12345 and i
			// = 2, 12345/100 = 123.45, % 10 gives 3.45, and the cast gives 3.
			numberPicker.setValue((int) (value / (Math.pow(10, i)) % 10));

		}
	}

	private long getValueSum() {
		long value = 0;
		for (int i =0; i < numberPickerResIds.length; i++) {
			numberPicker = (NumberPicker) view.findViewById(numberPickerResIds[i]);
			// For example, wheels 3,2,1,0,0 from ones upward give 3 + 20 + 100 = 123; the compound
			// assignment narrows the double sum back to long.
			value += numberPicker.getValue() * (Math.pow(10, i));
		}

		return value;
	}

	public static StepDialog newInstance(long value) {

		LogUtils.d("value = " + value);

		// A value of 0 opens the wheels at 1,0,0,0,0 from the top digit.
		if (value == 0 ) {
			value = 10000;
		}

		StepDialog f = new StepDialog();

		Bundle args = new Bundle();
		args.putLong(BUNDLE_VALUE, value);

		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AndroidUiHelper.forceDefaultConfiguration(getActivity());

		long value = getArguments().getLong(BUNDLE_VALUE);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.fragment_dialog_step, null);

		builder.setPositiveButton(getActivity().getString(R.string.common_done), this);
		builder.setView(view);

		setValueSplit(value);

		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		if (which != AlertDialog.BUTTON_POSITIVE) {
			if (this.listener != null) {
				this.listener.onCanceled(this.index, 0);
			}
		} else {
			TargetSettingFragment f = (TargetSettingFragment) getTargetFragment();

			long value = getValueSum();

			LogUtils.d("value = " + value);

			// Clamps the sum; with the defaults, 35000 becomes 30000 and 0 becomes 1.
			if (value >= maxValue) {
				value = maxValue;
			}
			if (value < minValue) {
				value = minValue;
			}

			// The preference is written before the target fragment is notified.
			PreferencesUtils.setLong(PreferencesKey.DAILY_STEP, value);

			f.onDialogClosed();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Back press or outside touch reports the cancel with value 0.
		super.onCancel(dialog);
		if(this.listener != null) {
			this.listener.onCanceled(this.index, 0);
		}

	}

	public interface OnCommitListener {
		public void onCommit(int index, float value);
		public void onCanceled(int index, float value);
	}

}
