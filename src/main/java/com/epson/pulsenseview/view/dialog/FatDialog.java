/*
 * Lets the user pick a decimal value to one tenth with two NumberPickers, a whole part from 1 to
 * 70 and a tenths digit, and reports it to a listener. newInstance records the starting value in a
 * static field and stores it in the arguments scaled by ten. onCreateDialog inflates the layout,
 * and setValueSplit splits that scaled value across the pickers. On Done the pickers are summed,
 * clamped to minValue and maxValue, and compared with the starting value: an unchanged value goes
 * to onCanceled and a changed one to onCommit.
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
import com.epson.pulsenseview.helper.AndroidUiHelper;
import com.epson.pulsenseview.utility.LogUtils;

public class FatDialog extends DialogFragment implements DialogInterface.OnClickListener {
  private static final String BUNDLE_INDEX = "dialog_index";
  private static final String BUNDLE_VALUE = "dialog_value";
  /**
   * Labels shown by the tenths picker. Position i stands for i tenths, which getValueSum relies on
   * when it divides the picker value by 10.
   */
  private static final String[] items = new String[]{
      ".0", ".1", ".2", ".3", ".4", ".5", ".6", ".7", ".8", ".9"
  };
  private OnCommitListener listener;
  /**
   * These bounds are applied to the result on Done only; the pickers themselves stay fixed at 1 to
   * 70.
   */
  private long maxValue = 70 ;
  private long minValue = 1 ;

    /**
     * Static, so it holds the value from the most recent newInstance call and is shared by all
     * instances.
     */
    private static float backupDefaultValue;

  private NumberPicker numberPickerLong;
  private NumberPicker numberPickerFloat;

  private View view;
  /**
   * Passed back unchanged in every listener callback.
   */
  private int index;
  public void setListener(OnCommitListener l) {
    listener = l;
  }
  public void setMaxValue(long value){
      maxValue = value ;
      return ;
  }
  public void setMinValue(long value){
      minValue = value ;
      return ;
  }

  public FatDialog() {
  }

  public static FatDialog newInstance(int index, float value) {
      LogUtils.d("fat check : newInstance value org = " + value);

      LogUtils.d("newInstance() value = " + value);
      backupDefaultValue = value ;
      LogUtils.d("fat check : newInstance backupDefaultValue = " + backupDefaultValue);
      // A value of -1 opens the pickers at 20.0. Any other value is scaled, so 25.5 becomes 255.
      if ( value == -1 ) value = 200 ;
      else value = value * 10 ;
    FatDialog dlg = new FatDialog();
    Bundle bundle = new Bundle();
    bundle.putInt(BUNDLE_INDEX, index);
    bundle.putFloat(BUNDLE_VALUE, value);
    dlg.setArguments(bundle);
    return dlg;
  }

  /**
   * Expects view to be inflated already. For 255 the whole picker gets 25 and the tenths text is
   * ".5", so index 5 is selected. If no label matches, the tenths picker keeps its default.
   */
  private void setValueSplit(float value) {
    numberPickerLong = view.findViewById(R.id.fragment_dialog_fat_long);
    numberPickerLong.setMinValue(1);
      numberPickerLong.setMaxValue(70);
    numberPickerLong.setValue((int)value / 10);

    numberPickerFloat = view.findViewById(R.id.fragment_dialog_fat_float);
    numberPickerFloat.setMinValue(0);
    numberPickerFloat.setMaxValue(9);
    String f = "." + ((int)value % 10);
    numberPickerFloat.setDisplayedValues(items);
    int x = -1;
    for (int i = 0; i < items.length; i++) {
      if (items[i].equals(f)) {
        x = i;
        break;
      }
    }
    if (x >= 0) {
      numberPickerFloat.setValue(x);
    }
  }

  /**
   * Example: pickers at 25 and 5 give 25 + 5/10 = 25.5.
   */
  private float getValueSum() {
    Float answer = 0.0f;
    answer += numberPickerLong.getValue();
    answer += (float)numberPickerFloat.getValue() / 10;
    LogUtils.d("answer = "  + answer);
    return answer;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    // 端末側の設定値に依存しないようデフォルト設定を強制
    AndroidUiHelper.forceDefaultConfiguration(getActivity());

    index = getArguments().getInt(BUNDLE_INDEX);
    Float value = getArguments().getFloat(BUNDLE_VALUE);
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    view = inflater.inflate(R.layout.fragment_dialog_fat, null);
    builder.setView(view);

    builder.setPositiveButton(getActivity().getString(R.string.common_done), this);
    builder.setNeutralButton(getActivity().getString(R.string.common_cancel), this);

    LogUtils.d("value = " + value);
    setValueSplit(value);
    return builder.create();
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (which) {
      case DialogInterface.BUTTON_POSITIVE:
          if (listener != null) {
              float answer = getValueSum();
              // With the default bounds, a sum of 70.3 becomes 70. The minimum is applied after
              // the maximum, so it wins if the bounds cross.
              answer = answer >= maxValue ? maxValue : answer; // 上限処理
              answer = answer < minValue ? minValue : answer; // 下限処理
              LogUtils.d("fat check : onClick value answer = " + answer);
              LogUtils.d("fat check : onClick backupDefaultValue= " + backupDefaultValue);
              // This is exact float equality. With a -1 start and the default bounds, no confirmed
              // value can match, so onCommit is reported.
              if ( answer == backupDefaultValue ) {
                  listener.onCanceled(index, answer);
              }
              else {
                  //更新有り
                  listener.onCommit(index, answer);
              }
          }
        break;
      case DialogInterface.BUTTON_NEGATIVE:
          if (listener != null) {
              listener.onCanceled(index,0);
          }
        break;
      case DialogInterface.BUTTON_NEUTRAL:
          if (listener != null) {
              listener.onCommit(index, 0);
          }
          break;
        default:
          if (listener != null) {
              listener.onCanceled(index, 0f);
          }
          break;
    }
  }

  @Override
  public void onCancel(DialogInterface dialog) {
      // A back-press or outside-touch cancel reports onCanceled with 0 rather than the current
      // picker value.
      super.onCancel(dialog);
      if (listener != null) {
          listener.onCanceled(index, 0f);
      }
  }

  public interface OnCommitListener {
    void onCommit(int index, float value);
    void onCanceled(int index, float value);
  }
}
