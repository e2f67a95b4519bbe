/*
 * Lets the user enter a whole number with one digit wheel per decimal place, from ones to
 * thousands, and reports it to an OnCommitListener. newInstance stores a position and a starting
 * value. onCreateDialog sets the unit label and calls setValueSplit, which spreads the value over
 * the four wheels. onClick rebuilds the number through getValueSum, clamps it to
 * minValue..maxValue and passes it on. The bounds, unit flag and listener are plain fields, so the
 * bound and flag setters only take effect if called before onCreateDialog runs.
 */
package com.epson.pulsenseview.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.AndroidUiHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper.UnitSystemType;

public class InputCarolieSelectorDialog extends DialogFragment implements DialogInterface.OnClickListener, NumberPicker.OnValueChangeListener {
	
	/****************** 指定 ***********************/
	
	/** 最大値設定 */
	private long maxValue = 4000;

	/** 最小値設定 */
	private long minValue = 0;
	
	/** 単位表示 */
	private boolean isShowUnit = false;
	
	/**
	 * Also caps the thousands wheel at maxValue / 1000, so 4000 gives 0–4.
	 */
	public void setMaxValue(long value) {
		maxValue = value;
	}
	
	public void setMinValue(long value) {
		minValue = value;
	}
	
	/**
	 * Only decides whether the cal/kcal label is visible.
	 */
	public void setShowUnit(boolean flag) {
		isShowUnit = flag;
	}
	
	/**
	 * Stored only in a field; with no listener, onClick and onCancel report nothing.
	 */
	public void setListener(OnCommitListener listener) {
		this.listener = listener;
	}
	
	/****************** 共通プロセス ***********************/

	/** インデックス */
	private int index;
	
	/** view */
	private View view;
	
	/** インデックス */
	private static final String BUNDLE_INDEX = "dialog_index";
	
	/** 設定値 */
	private static final String BUNDLE_VALUE = "dialog_value";
	
	/** ハンドラー */
	private OnCommitListener listener;
	
	/**
	 * The starting value, compared with the clamped result in onClick.
	 */
	private long backupDefaultValue = 0L;
	
	/**
	 * 完了linstener
	 */
	public interface OnCommitListener {

		/**
		 * 決定linstener
		 * @param position
		 * @param value
		 */
		public void onCommit(int position, long value);
		
		/**
		 * キャンセルlinstener
		 * @param position
		 */
		public void onCanceled(int position, String value);
	}
	
	/**
	 * 「戻る」でも空のListenerを返す
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
	    super.onCancel(dialog);
		// Back or an outside touch reports a cancel with null.
		if(listener != null) listener.onCanceled(index, null);
	}
	
	/**
	 * インスタンスを返す
	 * @param position
	 * @param defaultValue
	 * @return
	 */
	public static InputCarolieSelectorDialog newInstance(int position, long defaultValue) {
		
		InputCarolieSelectorDialog dialog = new InputCarolieSelectorDialog();

		Bundle args = new Bundle();
		args.putInt(BUNDLE_INDEX, position);
		args.putLong(BUNDLE_VALUE, defaultValue);
		dialog.setArguments(args);
		return dialog;
	}
	
	/**
	 * 数値を分割する
	 * @param value
	 */
	private void setValueSplit(long value) {
	    // Position i in numberPickerResIds holds the 10^i digit, so the array order defines the
	    // place values.
	    for(int i = 0; i < numberPickerResIds.length; i++) {
	        numberPicker = (NumberPicker) view.findViewById(numberPickerResIds[i]);
	        numberPicker.setMinValue(0);
	        // Lower wheels run 0–9, and the thousands wheel tops out at maxValue / 1000. With 4000
	        // the wheels can still show up to 4999 before onClick clamps.
	        numberPicker.setMaxValue(numberPickerResIds[i] == R.id.fragment_dialog_input_carolie_numberpicker_1000 ? (int)(maxValue / 1000) : 9);
	        numberPicker.setOnValueChangedListener(this);
	        // Digit i is value / 10^i mod 10, truncated by the int cast, so 1234 gives 4, 3, 2, 1.
	        // At 10000 or more, the thousands wheel keeps only one digit: 12345 shows 2345.
	        numberPicker.setValue((int)(value / Math.pow((double)10, (double)i) % (double)10));	        
	    }
	}
	
	/**
	 * 設定された数値を集計する
	 * @return
	 */
	private long getValueSum() {

		long answer = 0L; // 回答
	    // Inverse of setValueSplit: wheels at 4, 3, 2, 1 give 4 + 30 + 200 + 1000 = 1234. The
	    // double product is narrowed back to long by +=.
	    for(int i = 0; i < InputCarolieSelectorDialog.numberPickerResIds.length; i++) {
	        numberPicker = (NumberPicker) view.findViewById(numberPickerResIds[i]);
			answer += numberPicker.getValue() * Math.pow((double)10, (double)i);      
	    }
		return answer;
	}
	
	/**
	 * ダイアログのビュー生成
	 */
	@Override
	public Dialog onCreateDialog(Bundle state) {

        AndroidUiHelper.forceDefaultConfiguration(getActivity());

		this.index = getArguments().getInt(BUNDLE_INDEX);
		// The chained assignment keeps the starting value for the unchanged check in onClick.
		long defaultValue = this.backupDefaultValue = getArguments().getLong(BUNDLE_VALUE);
		
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.fragment_dialog_input_carolie, null);
		TextView unitTxt = (TextView) view.findViewById(R.id.fragment_dialog_input_carolie_unit);
		// Imperial shows the cal string, any other unit system kcal.
		if(EnvironmentPreferenceHelper.getUnitSystem() == UnitSystemType.IMPERIAL_UNITS) {
			unitTxt.setText(getString(R.string.common_unit_cal));
		}else {
			unitTxt.setText(getString(R.string.common_unit_kcal));
		}
		unitTxt.setVisibility(isShowUnit ? View.VISIBLE : View.GONE);
		b.setView(view);

		/*** ボタン ***/
		setDefaultButtons(b);
		
		setValueSplit(defaultValue);

		return b.create();
	}
	
	/**
	 * 決定ボタン設定
	 * @param b
	 */
	private void setDefaultButtons(AlertDialog.Builder b) {
		Resources resource = getResources();
		b.setPositiveButton(resource.getString(R.string.common_done), this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	    
	    switch(which) {
	        case Dialog.BUTTON_POSITIVE:
	        	long value = getValueSum();
    	    	
    	    	// With default bounds, wheels at 4, 9, 9, 9 give 4999, which becomes 4000.
    	    	if(value >= maxValue) value = maxValue;
                if(value < minValue) value = minValue;
                
	            if(listener != null) {
	            	// A clamped value equal to the start triggers onCanceled with null and then
	            	// onCommit as well, so listeners receive both calls.
	            	if (value == backupDefaultValue) {
	            		listener.onCanceled(index, null);
	            	}
	                listener.onCommit(index, value);
	            }
	            break;
	        default:
		        // Any other button reports a cancel with null.
		        if(listener != null) listener.onCanceled(index, null);
	    }
	}
	
	/**
	 * Scratch reference reused by both loops; it ends up holding the last picker looked up.
	 */
	private NumberPicker numberPicker;
	
	/**
	 * Order is significant: the entry at index i is weighted by 10^i in both setValueSplit and
	 * getValueSum.
	 */
	private static int numberPickerResIds[] = {
	        R.id.fragment_dialog_input_carolie_numberpicker_1,
	        R.id.fragment_dialog_input_carolie_numberpicker_10,
	        R.id.fragment_dialog_input_carolie_numberpicker_100,
	        R.id.fragment_dialog_input_carolie_numberpicker_1000
	};

    /**
     * Registered on every wheel in setValueSplit but does nothing; wheel values are only read when
     * Done is pressed.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // no process
    }

}
