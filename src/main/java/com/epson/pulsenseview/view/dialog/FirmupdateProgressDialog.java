/*
 * Shows the firmware update progress layout as a dialog fragment with no title and a transparent
 * background, and can shift it up or down by a quarter of the screen height. The position chosen
 * in newInstance is stored in the arguments and applied in onActivityCreated, after onCreateDialog
 * has built the dialog.
 */
package com.epson.pulsenseview.view.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.AndroidUiHelper;

public class FirmupdateProgressDialog extends DialogFragment {
  private static final String BUNDLE_POSITION = "dialog_position";
  /**
   * POSITION_MIDDLE and any unknown value leave the window at its default placement.
   */
  public static final int POSITION_MIDDLE = 0;
  public static final int POSITION_TOP = 1;
  public static final int POSITION_BOTTOM = 2;

  public static FirmupdateProgressDialog newInstance(int position) {
    FirmupdateProgressDialog frag = new FirmupdateProgressDialog();
    Bundle bundle = new Bundle();
    bundle.putInt(BUNDLE_POSITION, position);
    frag.setArguments(bundle);
    return frag;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    int position = getArguments().getInt(BUNDLE_POSITION);
    Dialog dlg = getDialog();
    WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    switch (position) {
      case POSITION_TOP:
        // On a screen 1920 pixels high, this moves the window 480 pixels up.
        params.y -= (metrics.heightPixels / 4);
        break;
      case POSITION_BOTTOM:
        params.y += (metrics.heightPixels / 4);
        break;
      default:
        break;
    }
    dlg.getWindow().setAttributes(params);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // 端末側の設定値に依存しないようデフォルト設定を強制
    AndroidUiHelper.forceDefaultConfiguration(getActivity());

    Dialog dialog = new Dialog(getActivity());
    // The title feature has to be requested before setContentView, which is why this call comes
    // first.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    dialog.setContentView(R.layout.fragment_dialog_firmupdate_progress);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    return dialog;
  }
}
