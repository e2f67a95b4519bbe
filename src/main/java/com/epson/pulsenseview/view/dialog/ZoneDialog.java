/*
 * Lets the user pick a zone duration in whole minutes and saves it in seconds. newInstance stores
 * the starting seconds in the arguments, and onCreateDialog inflates the layout and sets the
 * picker through setValueSplit. On the positive button, onClick multiplies the picked minutes by
 * 60, writes the result to preferences under ZONE_DURATION and then notifies the target fragment.
 * The listener receives only cancel events.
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
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.helper.AndroidUiHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.setting.TargetSettingFragment;

public class ZoneDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private OnCommitListener listener;
    private View view;
    private int index;
    private NumberPicker numberPicker;
    private static final String BUNDLE_VALUE = "dialog_value";

    /**
     * いずれかのイベント発火時に呼ばれるリスナー.
     *
     * @param listener リスナー
     */
    public void setListener(OnCommitListener listener) {
        this.listener = listener;
    }

    /**
     * 秒の値を分に変換して、dialog上に表示させる.
     *
     * @param value 設定されている値(sec)
     */
    private void setValueSplit(long value) {
        numberPicker = (NumberPicker) view.findViewById(R.id.fragment_dialog_zone_value);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(120);
        // Integer division drops leftover seconds, so 150 seconds shows as 2 minutes; the picker
        // covers 0 to 120 minutes, which is 0 to 7200 seconds.
        long value_convert = value / 60;
        LogUtils.d("setValueSplit():value = " + value_convert);
        numberPicker.setValue((int) value_convert);
    }

    /**
     * 選択された値を取得.
     *
     * @return 選択された値(min)
     */
    private long getValueSum() {
        // Looks the picker up again in the inflated view, so it reads whatever the picker
        // currently shows.
        numberPicker = (NumberPicker) view.findViewById(R.id.fragment_dialog_zone_value);
        return numberPicker.getValue();
    }

    public static ZoneDialog newInstance(long value) {
        LogUtils.d("value = " + value);

        ZoneDialog fragment = new ZoneDialog();

        Bundle bundle = new Bundle();
        bundle.putLong(BUNDLE_VALUE, value);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AndroidUiHelper.forceDefaultConfiguration(getActivity());
        long value = getArguments().getLong(BUNDLE_VALUE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fragment_dialog_zone, null);

        builder.setPositiveButton(getActivity().getString(R.string.common_done), this);
        builder.setView(view);

        setValueSplit(value);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The caller must set a TargetSettingFragment as the target fragment; otherwise
                // the cast or the onDialogClosed call fails.
                TargetSettingFragment frg = (TargetSettingFragment) getTargetFragment();
                // Turns minutes back into seconds, so 2 becomes 120; the saved duration is
                // therefore a whole number of minutes.
                long l = getValueSum() * 60;
                LogUtils.d("l = " + l);
                PreferencesUtils.setLong(PreferencesKey.ZONE_DURATION, l);
                // Runs after the write, so the preference already holds the new duration when the
                // fragment is told.
                frg.onDialogClosed();

                break;

            default:
                // Other buttons, like the cancel path below, report the value 0 to the listener.
                if (listener != null) {
                    listener.onCanceled(index, 0);
                }
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCanceled(index, 0);
        }
    }

    /**
     * いずれかのイベント発火時に呼ばれるリスナークラス.
     */
    public interface OnCommitListener {
        /**
         * OKボタンを押した時のイベント.
         *
         * @param index インデックス
         * @param value 入力された値
         */
        void onCommit(int index, float value);

        /**
         * キャンセル時のイベント.
         *
         * @param index アダプタ識別用ID
         * @param value 選択された値(sec)
         */
        void onCanceled(int index, float value);
    }
}
