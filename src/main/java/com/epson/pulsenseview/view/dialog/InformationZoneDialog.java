/*
 * Offers a list of information zones, stores the chosen one as a number under the INFORMATION_ZONE
 * preference and then calls onDialogClosed on the target WristBandSettingFragment. Which entries
 * appear depends on the connected device name. Choosing cancel, or dismissing the dialog, only
 * calls OnClickStopper.unlock.
 */
package com.epson.pulsenseview.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.AndroidUiHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.setting.WristBandSettingFragment;

import java.util.ArrayList;
import java.util.List;

public class InformationZoneDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

        AndroidUiHelper.forceDefaultConfiguration(getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.setting_information_zone_title);
		
		List<CharSequence> items = new ArrayList<CharSequence>();
		// For a device named "PS-600" the "nothing" entry is left out, so each zone sits at a
		// different position in the two lists.
		if("PS-600".equals(Global.getBle().getConnectingDeviceName())) {
			items.add(getActivity().getString(R.string.setting_information_zone_fat_burn));		
			items.add(getActivity().getString(R.string.setting_information_zone_aerobic));
			items.add(getActivity().getString(R.string.setting_information_zone_anaerobic));
			items.add(getActivity().getString(R.string.common_cancel));			
		}else {
			items.add(getActivity().getString(R.string.setting_information_zone_nothing));				
			items.add(getActivity().getString(R.string.setting_information_zone_fat_burn));	
			items.add(getActivity().getString(R.string.setting_information_zone_aerobic));
			items.add(getActivity().getString(R.string.setting_information_zone_anaerobic));
			items.add(getActivity().getString(R.string.common_cancel));			
		}

		builder.setItems(items.toArray(new CharSequence[] {}),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The cast runs on every click, including cancel, so the target fragment
						// must be a WristBandSettingFragment. The zone branches also need it to be
						// non-null.
						WristBandSettingFragment parent = (WristBandSettingFragment) getTargetFragment();

						// Branches compare the clicked text with the resource strings instead of
						// using which, because positions differ between the two lists.
						if (getActivity().getString(
								R.string.setting_information_zone_fat_burn)
								.equals(items.get(which))) {
							LogUtils.d("脂肪燃焼");
							// Stored codes are nothing 0, fat burn 1, aerobic 2 and anaerobic 3.
							PreferencesUtils.setLong(PreferencesKey.INFORMATION_ZONE, 1L);
							parent.onDialogClosed();
							
						} else if (getActivity().getString(
								R.string.setting_information_zone_aerobic)
								.equals(items.get(which))) {
							LogUtils.d("有酸素");
							PreferencesUtils.setLong(PreferencesKey.INFORMATION_ZONE, 2L);
							parent.onDialogClosed();
							
						} else if (getActivity().getString(
								R.string.setting_information_zone_anaerobic)
								.equals(items.get(which))) {
							LogUtils.d("無酸素");
							PreferencesUtils.setLong(PreferencesKey.INFORMATION_ZONE, 3L);							
							parent.onDialogClosed();
							
						}  else if (getActivity().getString(
								R.string.setting_information_zone_nothing)
								.equals(items.get(which))) {
							LogUtils.d("なし");
							PreferencesUtils.setLong(PreferencesKey.INFORMATION_ZONE, 0L);
							parent.onDialogClosed();
							
						} else {
							// The cancel entry lands here: it releases the click lock without
							// touching the preference or the parent.
							OnClickStopper.unlock();
						}
					}
				});
		
		return builder.create();
		
	}
	
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or an outside touch also releases the click lock, with no preference change.
        OnClickStopper.unlock();
    }
}
