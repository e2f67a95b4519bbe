/*
 * Offers a list of LED modes plus a cancel entry, stores the chosen mode as a string under
 * PreferencesKey.DEVICE_LED, and tells the target fragment to react. The target fragment must be a
 * WristBandSettingFragment, because the click handler casts it. The cancel entry and a back-press
 * cancel release OnClickStopper, while the four mode entries hand off to the fragment's
 * onDialogClosed instead.
 */
package com.epson.pulsenseview.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.helper.AndroidUiHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.setting.WristBandSettingFragment;

public class LedDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AndroidUiHelper.forceDefaultConfiguration(getActivity());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.setting_led_title);
		// Item order fixes the which values below: 0..3 are the modes and 4 is cancel.
		CharSequence[] items = new CharSequence[] {
				getActivity().getString(R.string.setting_led_on),
				getActivity().getString(R.string.setting_led_flash),
				getActivity().getString(R.string.setting_led_tap),
				getActivity().getString(R.string.setting_led_off),
				getActivity().getString(R.string.common_cancel),
		};

		//item click event
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				WristBandSettingFragment fragment = ((WristBandSettingFragment)getTargetFragment());
				switch (which) {
				// Stored codes run opposite to list order: position 0 stores "3", 1 stores "2", 2
				// stores "1" and 3 stores "0".
				case 0: //"点灯"
					LogUtils.d("led test :点灯");
					PreferencesUtils.setString(PreferencesKey.DEVICE_LED, "3");
					fragment.onDialogClosed();
					break;
				case 1: //"点滅"
					LogUtils.d("led test :点滅");
					PreferencesUtils.setString(PreferencesKey.DEVICE_LED, "2");
					fragment.onDialogClosed();
					break;
				case 2: //"タップ"
					LogUtils.d("led test :タップ");
					PreferencesUtils.setString(PreferencesKey.DEVICE_LED, "1");
					fragment.onDialogClosed();
					break;
				case 3: //"OFF"
					LogUtils.d("led test :OFF");
					PreferencesUtils.setString(PreferencesKey.DEVICE_LED, "0");
					fragment.onDialogClosed();
					break;
				case 4: //"キャンセル"
					LogUtils.d("led test :キャンセル");
					// The cancel entry stores nothing and only releases the click lock; the target
					// fragment is not notified.
					OnClickStopper.unlock();
					break;
				default:
					LogUtils.d("led test :default");
					OnClickStopper.unlock();
					break;
				}
			}
		});

		return builder.create();
	}

	/**
	 * A back press or a touch outside the dialog also only releases the lock and leaves the stored
	 * LED value unchanged.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		LogUtils.d("led test :onCancel");
		OnClickStopper.unlock();
	}
}
