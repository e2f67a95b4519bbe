/*
 * Offers male, female and cancel in a list dialog for the profile gender. Picking male or female
 * stores "1" or "2" under the gender preference and then calls onDialogClosed on the target
 * fragment, which must be a ProfileSettingFragment. Cancel, any other index and a dialog cancel
 * release OnClickStopper instead.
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
import com.epson.pulsenseview.view.setting.ProfileSettingFragment;

public class GenderDialog extends DialogFragment {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    // 端末側の設定値に依存しないようデフォルト設定を強制
    AndroidUiHelper.forceDefaultConfiguration(getActivity());

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.setting_prof_gender);
    // The item order fixes the which values used below: 0 is male, 1 is female and 2 is cancel.
    builder.setItems(new CharSequence[]
            {getActivity().getString(R.string.setting_prof_male),
                getActivity().getString(R.string.setting_prof_female),
                getActivity().getString(R.string.common_cancel)}, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // The cast is unconditional, so the caller must set a ProfileSettingFragment as the target
        // before the dialog is shown.
        ProfileSettingFragment f = (ProfileSettingFragment) getTargetFragment();
        switch (which) {
          //男性
          case 0:
            LogUtils.d("男");
            PreferencesUtils.setString(PreferencesKey.GENDER, "1");
            f.onDialogClosed();
            break;
          //女性
          case 1:
            LogUtils.d("女");
            PreferencesUtils.setString(PreferencesKey.GENDER, "2");
            f.onDialogClosed();
            break;
          //キャンセル
          case 2:
            LogUtils.d("キャンセル");
            OnClickStopper.unlock();
            break;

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
    // This covers back-press and outside touch, which do not pass through the item listener.
    super.onCancel(dialog);
    OnClickStopper.unlock();
  }
}
