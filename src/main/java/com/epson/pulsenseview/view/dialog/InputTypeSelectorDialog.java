/*
 * Lets the user choose one entry from the type list of MealConstants and reports that entry's key,
 * with the caller's index, to an OnCommitListener. onCreateDialog reads the index and the current
 * key from the arguments, fills a NumberPicker with the type strings and moves it to the key's
 * position. onClick maps the chosen position back to a key. Choosing the same key as before,
 * pressing back or touching outside all report onCanceled with a null string.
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
import com.epson.pulsenseview.view.input.MealConstants;

/**
 * Input Type Selector Dialog
 */
public class InputTypeSelectorDialog extends DialogFragment implements DialogInterface.OnClickListener {

	public interface OnCommitListener {
        void onCommit(int index, String defStr);
        void onCanceled(int index, String defStr);
    };

	private static final String BUNDLE_INDEX = "dialog_index";
	private static final String BUNDLE_VALUE = "dialog_value";

	private NumberPicker numberPicker = null;
	/**
	 * Created in onCreateDialog from the resources; the displayed list and both key/position
	 * conversions all go through its getType().
	 */
	private MealConstants constants = null;
	private OnCommitListener listener = null;
	/**
	 * Caller's identifier, echoed back in every callback.
	 */
	private int index = 0;

	/**
	 * Key received in the arguments; an equal key on OK is reported as a cancel instead of a
	 * commit.
	 */
	private String backupDefaultValue = null;

	/**
	 * Listener Set event listener
	 *
	 * @param listener
	 */
	public void setListener(OnCommitListener listener) {
		this.listener = listener;
	}

	/**
	 * Create Dialog From Index and default Value
	 *
	 * @param index
	 * @param value
	 */
	public static InputTypeSelectorDialog newInstance(int index, String value) {
		InputTypeSelectorDialog dialog = new InputTypeSelectorDialog();

		// Bundle
		Bundle args = new Bundle();
		args.putInt(BUNDLE_INDEX, index);
		args.putString(BUNDLE_VALUE, value);
		dialog.setArguments(args);
		return dialog;
	}




	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AndroidUiHelper.forceDefaultConfiguration(this.getActivity());

		// 作成された
		this.index = getArguments().getInt(BUNDLE_INDEX);
		String defStr = getArguments().getString(BUNDLE_VALUE);
		this.backupDefaultValue = defStr;
		this.constants = new MealConstants(getResources());


		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		LayoutInflater inflater = (LayoutInflater)this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.fragment_dialog_input_type, null);
		
		builder.setView(v);
		

		setDefaultButtons(builder);
		
		this.numberPicker = (NumberPicker)v.findViewById(R.id.fragment_dialog_input_type_numberpicker);

		String str[] = this.constants.getType().getStrings();
		// The picker value is the 0-based position in str, so a list of five types gives values
		// 0..4. Displayed values are set after the range so that each value has a label.
		this.numberPicker.setMaxValue(str.length - 1);
		this.numberPicker.setMinValue(0);
		this.numberPicker.setDisplayedValues(str);

		// With no starting key, the picker is not moved to any key's position.
		if (defStr != null) {
			this.numberPicker.setValue(this.constants.getType().getIndexByKey(defStr));
		}
		
		AlertDialog d = builder.create();
		
		return d;
	}

	/**
	 * ボタンのセットアップ
	 *
	 * @param builder
	 */
	private void setDefaultButtons(AlertDialog.Builder builder) {
		// OK
		builder.setPositiveButton(getResources().getString(R.string.common_done), this);

	}

	/**
	 * Dialog press button
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String result = null;
		switch(which){
		case DialogInterface.BUTTON_POSITIVE:
			
			// Converts the selected position back to the key callers work with, the reverse of
			// getIndexByKey above.
			result = this.constants.getType().getKeyByIndex(this.numberPicker.getValue());
			
			if (this.listener != null) {
				if (result.equals(this.backupDefaultValue)) {
					// Same type as before: treated as cancel
					this.listener.onCanceled(this.index, null);
				} else {
					this.listener.onCommit(this.index, result);
				}
			}
			break;
			
		default:
			// Cancel
			if (this.listener != null) {
				this.listener.onCanceled(this.index, null);
			}
			break;
		}
	}//OnClick

	/**
	 * A back press or a touch outside the dialog reports a cancel with a null string.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

		if (this.listener != null) {
			this.listener.onCanceled(this.index, null);
		}
	}


}
