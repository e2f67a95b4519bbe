/*
 * Offers imperial units, metric units and cancel as a plain item list. Choosing a unit saves it
 * through EnvironmentPreferenceHelper and then calls onDialogClosed on the target
 * EnvironmentSettingFragment. Cancel, any other index and back only release the OnClickStopper
 * lock.
 */
package com.epson.pulsenseview.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.AndroidUiHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.setting.EnvironmentSettingFragment;

/**
 * 単位系を選択するダイアログ
 */
public class UnitSelectDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AndroidUiHelper.forceDefaultConfiguration(this.getActivity());

		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setTitle(R.string.setting_unit_edit_title);

		// The order matters: index 0 is imperial, 1 metric and 2 cancel, matching the switch cases
		// below.
		final CharSequence[] items = {this.getActivity().getString(R.string.common_unit_imperial_units),
				this.getActivity().getString(R.string.common_unit_metric_system),
				this.getActivity().getString(R.string.common_cancel)};

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// EnvironmentSettingFragmentコールバック
				final EnvironmentSettingFragment environmentSettingFragment = (EnvironmentSettingFragment) getTargetFragment();
				switch (item) {
				case 0:	// ft, lb
					LogUtils.d("ft lb");
					EnvironmentPreferenceHelper.setUnitSystem(EnvironmentPreferenceHelper.UnitSystemType.IMPERIAL_UNITS);
					environmentSettingFragment.onDialogClosed();
					break;
				case 1:	// cm, kg
					LogUtils.d("cm kg");
					EnvironmentPreferenceHelper.setUnitSystem(EnvironmentPreferenceHelper.UnitSystemType.METRIC_SYSTEM);
					environmentSettingFragment.onDialogClosed();
					break;
				case 2:	// キャンセル
					LogUtils.d("キャンセル");
					// Releasing the lock lets the setting screen accept taps again without any
					// preference change.
					OnClickStopper.unlock();	// クリック可能にする。
					return;
				default:
					OnClickStopper.unlock();
					break;
				}
			}
		});
		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
		// Back or an outside touch must release the lock too, or the setting screen would stay
		// blocked.
		OnClickStopper.unlock();
	}

}
