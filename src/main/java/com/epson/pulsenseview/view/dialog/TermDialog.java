/*
 * Lets the user pick a target period of 3, 6 or 12 months from a list, stores it as TARGET_TERM
 * and tells the target fragment. The target must be a TargetSettingFragment. Each real choice
 * writes the preference, then calls onTermDialogClosed. The cancel row, any other index and back
 * press call OnClickStopper.unlock instead.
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
import com.epson.pulsenseview.view.setting.TargetSettingFragment;

public class TermDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AndroidUiHelper.forceDefaultConfiguration(getActivity());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.setting_target_achievement_day);
		// This row order fixes the switch cases below: 0 is 3 months, 1 is 6, 2 is 12 and 3 is
		// cancel.
		CharSequence[] items = { getActivity().getString(R.string.setting_target_period_3months), getActivity().getString(R.string.setting_target_period_6months), getActivity().getString(R.string.setting_target_period_12months), getActivity().getString(R.string.common_cancel) };

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				TargetSettingFragment f = (TargetSettingFragment) getTargetFragment();

				switch (which) {
					case 0:
						//短め
						LogUtils.d("いそいで");
						// Stored numbers run opposite to the month count: 3 months stores 3, 6
						// stores 2, and 12 stores 1.
						PreferencesUtils.setLong(PreferencesKey.TARGET_TERM, 3L);
						f.onTermDialogClosed();
						break;
					case 1:
						//普通
						LogUtils.d("普通に");
						PreferencesUtils.setLong(PreferencesKey.TARGET_TERM, 2L);
						f.onTermDialogClosed();
						break;
					case 2:
						//長め
						LogUtils.d("じっくり");
						PreferencesUtils.setLong(PreferencesKey.TARGET_TERM, 1L);
						f.onTermDialogClosed();
						break;
					case 3:
						//キャンセル
						LogUtils.d("キャンセル");
						OnClickStopper.unlock();
						break;
					// No row gives another index, but this keeps the unlock for any unexpected
					// value.
					default:
						OnClickStopper.unlock();
						break;
				}
			}
		});

		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		OnClickStopper.unlock();
	}
}
