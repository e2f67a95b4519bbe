/*
 * Shows a height picker and reports the chosen height in centimetres to an OnCommitListener.
 * newInstance packs a list position and a starting value into the arguments. onCreateDialog reads
 * them and the unit system, inflates the layout and calls setValueSplit to set the pickers. The
 * Done button runs onClick, which reads the pickers back through getValueSum, clamps the result
 * and passes it on. In metric the starting value is read as tenths of a centimetre (1705 shows
 * 170.5) and split over a whole-number wheel and a tenths wheel; imperial shows only whole inches
 * and converts the result back to centimetres.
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

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.AndroidUiHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper.UnitSystemType;
import com.epson.pulsenseview.helper.UnitConvertHelper;
import com.epson.pulsenseview.utility.LogUtils;

/**
 * Metric bounds default to 100–240 cm and can be changed by the setters. The inch bounds 40–94
 * have no setter and apply to both the picker range and the commit clamp.
 */
public class HeightDialog extends DialogFragment implements DialogInterface.OnClickListener {
	
	/****************** 指定 ***********************/
	public void setListener(OnCommitListener listener) {
		// Stored only in a field; with no listener set, onClick and onCancel report nothing.
		this.listener = listener;
	}

	public void setMaxValue(long value) {
		// Used for the whole-centimetre wheel range, cast to int, and for the clamp in onClick. It
		// only reaches the picker if set before onCreateDialog runs.
		maxValue = value;
	}
	
	public void setMinValue(long value) {
		// Same as the maximum: sets the metric wheel's lower end and the commit clamp, if set
		// before onCreateDialog.
		minValue = value;
	}
	
	/****************** 共通プロセス ***********************/

    private AQuery aq;
	
	/** インデックス */
	private int index;
	
	/** view */
	private View view;
	
	/** マイナス位用のアイテム */
	private String items[] = { ".0", ".1", ".2", ".3", ".4", ".5", ".6", ".7", ".8", ".9" };

	/** インデックス */
	private static final String BUNDLE_INDEX = "dialog_index";
	
	/** 設定値 */
	private static final String BUNDLE_VALUE = "dialog_value";
	
	/** 単位 */
	private UnitSystemType unitSystem;
	
	/** 最大値 */
	private long maxValue = 240;
	
	/** 最大値（インチ） */
    private int maxValueIn = 94;

	/** 最小値 */
	private long minValue = 100;

    /** 最小値（インチ） */
    private int minValueIn = 40;
	
	/** ハンドラー */
	private OnCommitListener listener;
	
	/**
	 * 完了linstener
	 */
	public interface OnCommitListener {

		/**
		 * 決定linstener
		 * @param position
		 * @param value
		 */
		public void onCommit(int position, float value);
		
		/**
		 * キャンセルlinstener
		 * @param position
		 */
		public void onCanceled(int position, float value);
	}
	
	/**
	 * 「戻る」でも空のListenerを返す
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
	    super.onCancel(dialog);
		// Back or an outside touch reports the position with value 0; no picker is read.
		if(listener != null) listener.onCanceled(index, 0);
	}
	
	/**
	 * インスタンスを返す
	 * @param position
	 * @param value
	 * @return
	 */
	public static HeightDialog newInstance(int position, float value) {
        LogUtils.d("newInstance() value = " + value);
	    HeightDialog dialog = new HeightDialog();
		Bundle args = new Bundle();
		args.putInt(BUNDLE_INDEX, position);
		args.putFloat(BUNDLE_VALUE, value);
		dialog.setArguments(args);
		return dialog;
	}
	
	/**
	 * 数値を分割する
	 * @param value
	 */
	private void setValueSplit(float value) {
		
		if(unitSystem.equals(UnitSystemType.METRIC_SYSTEM)) { // メートル法
	        numberPickerLong = (NumberPicker)view.findViewById(R.id.fragment_dialog_height_long); //  整数位
	        numberPickerLong.setMinValue((int) minValue);
	        numberPickerLong.setMaxValue((int) maxValue);
	        // The cast binds before the division, so 1705f becomes 1705 and then 170 whole
	        // centimetres.
	        numberPickerLong.setValue((int) value / 10);
	        numberPickerFloat = (NumberPicker)view.findViewById(R.id.fragment_dialog_height_float); // マイナス位
	        numberPickerFloat.setMinValue(0);
	        numberPickerFloat.setMaxValue(9);
	        
	        // Same integer cast, so 1705 % 10 gives ".5", which matches items[5]. A negative start
	        // produces a minus sign, so no item matches and the tenths wheel is left unset.
	        String strValue = "." + ((int) value % 10);
	        numberPickerFloat.setDisplayedValues(items);
	        
	        int selectIndex = -1;
	        for (int i = 0; i < items.length; i++) {
	        	if(items[i].equals(strValue)) {
	        		selectIndex = i;
	        		break;
	        	}
	        }
	        if(selectIndex >= 0) {
	        	numberPickerFloat.setValue(selectIndex);
	        }
	        
		} else { // ヤード・ポンド法
	        LogUtils.d("height check : value org = " + value);
		    // Here value is a float, so 1705 / 10 is 170.5 cm. The converted inches are truncated
		    // by the int cast, not rounded.
		    int valueInt = (int) UnitConvertHelper.cm2in(value / 10);
		    // Clamped to the fixed inch range so the wheel starts inside 40–94.
		    if (valueInt < minValueIn) valueInt = minValueIn;
		    if (valueInt > maxValueIn) valueInt = maxValueIn;
            LogUtils.d("height check : value calc = " + valueInt);

		    numberPickerLong = (NumberPicker)view.findViewById(R.id.fragment_dialog_height_long); //  整数位
	        numberPickerLong.setMinValue(minValueIn);
	        numberPickerLong.setMaxValue(maxValueIn);
            numberPickerLong.setValue(valueInt);
	        numberPickerFloat = (NumberPicker)view.findViewById(R.id.fragment_dialog_height_float); // マイナス位
	        // Imperial heights are whole inches; getValueSum never reads this wheel in that mode.
	        numberPickerFloat.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 設定された数値を集計する
	 * @return
	 */
    private float getValueSum() {

		// Depends on setValueSplit having assigned both picker fields. In metric, wheels at 170
		// and 5 give 170.5; in imperial the whole-inch value is returned as is.
		Float answer = 0F; // 回答
		
		if(unitSystem.equals(UnitSystemType.METRIC_SYSTEM)) { // メートル法
			answer += numberPickerLong.getValue();
			answer += numberPickerFloat.getValue() / 10F;
			
		} else { // ヤード・ポンド法
		    answer += numberPickerLong.getValue();
		}

		LogUtils.d("answer = " + answer);
		return answer;
	}
	
	/**
	 * ダイアログのビュー生成
	 */
	@Override
	public Dialog onCreateDialog(Bundle state) {

        AndroidUiHelper.forceDefaultConfiguration(getActivity());

		// Read once here; setValueSplit, getValueSum and onClick all branch on this stored value,
		// so the layout and the commit conversion use the same unit system.
		unitSystem = EnvironmentPreferenceHelper.getUnitSystem();
		this.index = getArguments().getInt(BUNDLE_INDEX);
		Float defaultValue = getArguments().getFloat(BUNDLE_VALUE);
		
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.view = layoutInflater.inflate(R.layout.fragment_dialog_height, null);
        aq = new AQuery(getActivity(), view);
        if (unitSystem.equals(UnitSystemType.METRIC_SYSTEM)) {
            aq.id(R.id.fragment_dialog_height_unit).text(getActivity().getString(R.string.common_unit_cm));
        } else {
            aq.id(R.id.fragment_dialog_height_unit).text(getActivity().getString(R.string.common_unit_in));
        }

        b.setView(view);
        // Only a positive button is added, and this class's onClick handles it.
        b.setPositiveButton(getActivity().getString(R.string.common_done), this);
		
		LogUtils.d("value = " + defaultValue);
		// Must follow the inflate above, since setValueSplit looks the pickers up in this.view.
		setValueSplit(defaultValue);
		
		return b.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	    switch(which) {
	        case Dialog.BUTTON_POSITIVE: {
	            if(listener != null) {
	            	
	            	float value = getValueSum();
	            	
	            	if(unitSystem.equals(UnitSystemType.METRIC_SYSTEM)) { // メートル法

	            	    // Uses >=, so with default bounds 240.5 becomes 240.0 and the tenths wheel
	            	    // cannot push the result past maxValue.
	            	    if(value >= maxValue) value = maxValue;
	                    if(value < minValue) value = minValue;

	            	} else { // ヤード・ポンド法

	                    // The whole inches are clamped again before in2cm, so the listener always
	                    // receives a centimetre value in both unit systems.
	                    if(value >= maxValueIn) value = maxValueIn;
	                    if(value < minValueIn) value = minValueIn;

                        value = UnitConvertHelper.in2cm(value);
	            	}
	                listener.onCommit(index, value);
	            }
	            break;
	        }
	        default: {
	            // Any other button reports a cancel with value 0.
	            if(listener != null) listener.onCanceled(index, 0);
		        break;
	        }
	    }
	}

	/**
	 * Assigned in setValueSplit and read in getValueSum; null until onCreateDialog has called
	 * setValueSplit.
	 */
	private NumberPicker numberPickerLong;
	
	private NumberPicker numberPickerFloat;
}
