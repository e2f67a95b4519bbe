/*
 * Shows one wheel of meal amount labels and reports the chosen amount's key to an
 * OnCommitListener. newInstance stores a position and a starting key. onCreateDialog fills the
 * picker from MealConstants and preselects that key, and onClick maps the picker index back to a
 * key. Every cancel path reports null as the value.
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

import androidx.fragment.app.DialogFragment;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.AndroidUiHelper;
import com.epson.pulsenseview.view.input.MealConstants;

public class InputAmountSelectorDialog extends DialogFragment implements DialogInterface.OnClickListener {
	
	/****************** 指定 ***********************/
	public void setListener(OnCommitListener listener) {
		// Stored only in a field; with no listener, onClick and onCancel report nothing.
		this.listener = listener;
	}
	
	/****************** 共通プロセス ***********************/
	
	private String backupDefaultValue = null;
	
	/** インデックス */
	private int index;
	
	/** 定数 */
	private MealConstants constants;
	
	/** numberPicker */
	private NumberPicker numberPicker;
	
	/** インデックス */
	private static final String BUNDLE_INDEX = "dialog_index";
	
	/** 設定値 */
	private static final String BUNDLE_VALUE = "dialog_value";
	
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
		public void onCommit(int position, String value);
		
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
	public static InputAmountSelectorDialog newInstance(int position, String defaultValue) {
		
		InputAmountSelectorDialog dialog = new InputAmountSelectorDialog();

		Bundle args = new Bundle();
		args.putInt(BUNDLE_INDEX, position);
		args.putString(BUNDLE_VALUE, defaultValue);
		dialog.setArguments(args);
		return dialog;
	}
	
	/**
	 * ダイアログのビュー生成
	 */
	@Override
	public Dialog onCreateDialog(Bundle state) {

        AndroidUiHelper.forceDefaultConfiguration(getActivity());

		this.index = getArguments().getInt(BUNDLE_INDEX);
		String defaultValue = getArguments().getString(BUNDLE_VALUE);
		// Kept so onClick can tell whether the user changed the amount.
		backupDefaultValue = defaultValue;
		// Built here from the fragment's resources; onClick relies on it, so it must exist before
		// the Done button is handled.
		this.constants = new MealConstants(this.getResources());
		
		View view;
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.fragment_dialog_input_amount, null);
		b.setView(view);

		/*** ボタン ***/
		setDefaultButtons(b);
		
		numberPicker = (NumberPicker) view.findViewById(R.id.fragment_dialog_input_amount_numberpicker);
		String[] items = constants.getAmount().getStrings();
		// Picker values are indices into the label array, so five labels give 0–4.
		numberPicker.setMaxValue(items.length -1);
		numberPicker.setMinValue(0);
		numberPicker.setDisplayedValues(items);
		
		// With a null key, no value is set and the wheel stays where it starts.
		if(defaultValue != null) {
			// Turns the key into the label index; getKeyByIndex in onClick reverses this.
			int value = constants.getAmount().getIndexByKey(defaultValue);
			numberPicker.setValue(value);
		}
		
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
	            String value = constants.getAmount().getKeyByIndex(numberPicker.getValue());
	            if(listener != null) {
	            	// An unchanged key triggers onCanceled with null, followed by onCommit with
	            	// the same key, so listeners receive both calls.
	            	if (value.equals(backupDefaultValue)) {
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
}
