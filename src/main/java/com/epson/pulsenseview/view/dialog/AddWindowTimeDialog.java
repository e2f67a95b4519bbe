/*
 * Lets the user pick a minute value from fixed five-minute steps in a NumberPicker inside an
 * AlertDialog fragment. newInstance stores the starting value in the arguments, onCreateDialog
 * inflates the layout into the shared view field and preselects that value, and getValue later
 * reads the picker back from the same view. OK hands the chosen label to
 * OnCommitListener.onCommit, while cancelling the dialog reports onCanceled with value 0. The
 * listener is a plain field and is not kept in the arguments, so it must be set again on a
 * recreated fragment.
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

public class AddWindowTimeDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Thirteen labels from "00" to "60"; the picker position is an index into this array, so
     * position 3 shows and returns "15".
     */
    private String[] strings = new String[]{"00","05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55", "60"};

    // 親ダイアログのレイアウトを保持
    private View view;

    // 値の項目index
    private int index;

    // NumberPicker
    private NumberPicker numberPicker;

    // パラメータ
    private static final String BUNDLE_VALUE = "dialog_value";

    public interface OnCommitListener {
        void onCommit(int index, String strValue);
        void onCanceled(int index, float value);
    }

    private OnCommitListener listener;

    public void setListener(OnCommitListener listener) {
        this.listener = listener;
    }

    // 分の選択をセット
    private void setValueSplit( String value){
        // The picker is looked up in the inflated view, so this needs onCreateDialog to have set
        // view first.
        numberPicker = (NumberPicker)view.findViewById(R.id.fragment_dialog_add_window_time_value);

        LogUtils.d("setValueSplit():value = " + value);

        // Stays -1 when value matches no label, including null because equals(null) is false;
        // setValue is then skipped and the picker keeps its current position.
        int findIdx = -1;
        // The range is set to match the 13 labels before they are installed, so each picker
        // position maps to exactly one entry of strings.
        numberPicker.setMaxValue(strings.length - 1);
        numberPicker.setMinValue(0);
        numberPicker.setDisplayedValues(strings);

        //分
        for (int i = 0; i < strings.length; i++) {
            if( strings[i].equals( value )){
                findIdx = i;
                break;
            }
        }
        if( findIdx >= 0 ) {
            numberPicker.setValue(findIdx);
        }
    }

    private String getValue()
    {
        // Finds the picker again in the inflated view and maps its position back to a label, e.g.
        // position 6 gives "30".
        NumberPicker np = numberPicker = (NumberPicker)view.findViewById(R.id.fragment_dialog_add_window_time_value);

        return strings[np.getValue()];
    }


    public static AddWindowTimeDialog newInstance( String value ) {
        LogUtils.d("value = " + value);
        AddWindowTimeDialog dialog = new AddWindowTimeDialog();
        Bundle param = new Bundle();
        param.putString(BUNDLE_VALUE, value);
        dialog.setArguments(param);
        return dialog;
    }

    // オーバーライド

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AndroidUiHelper.forceDefaultConfiguration(getActivity());

        // Relies on the arguments written by newInstance; the starting value comes from there, not
        // from saved state.
        String value = getArguments().getString(BUNDLE_VALUE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fragment_dialog_add_window_time, null);

        builder.setPositiveButton(getActivity().getString(R.string.common_ok), this);

        builder.setView(view);

        // Must follow the inflate call above, since setValueSplit searches the new view for the
        // picker.
        setValueSplit( value );

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back press or an outside touch ends here; the listener gets 0 as the value because
        // nothing was chosen.
        if (listener != null) {
            listener.onCanceled(index, 0);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (listener != null) {
                    // The label is read at click time, so it reflects where the user last scrolled
                    // the picker.
                    String value = getValue();
                    listener.onCommit(index, value);
                }
                break;
            default:
                if (listener != null) {
                    listener.onCanceled(index, 0);
                }
                break;
        }
    }
}
