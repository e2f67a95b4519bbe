/*
 * Lets the user pick a body weight in kilograms or pounds with two number pickers, one for the
 * whole part and one for the tenth, and reports the result in kilograms. newInstance puts ten
 * times the starting kilogram value into the arguments and keeps the raw value in a static field.
 * onCreateDialog reads the unit system, inflates the layout and fills the pickers through
 * setValueSplit. onClick adds the two pickers back together, clamps the sum, converts pounds to
 * kilograms and calls onCommit, or calls onCanceled when the value equals the starting one.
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
import com.epson.pulsenseview.helper.UnitConvertHelper;
import com.epson.pulsenseview.utility.LogUtils;

/**
 * 輸入値(kg)用のDialog.
 */
public class WeightDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private OnCommitListener listener;
    private AQuery aq;
    private View view;
    /**
     * Labels shown by the tenths picker; position i holds the digit i, so the picker's value is
     * the tenths digit itself.
     */
    private String[] items = {".0", ".1", ".2", ".3", ".4", ".5", ".6", ".7", ".8", ".9"};
    /**
     * The kilogram limits apply only to the clamp in onClick; the metric picker range is fixed at
     * 30 to 180 in setValueSplit.
     */
    private long maxValue = 180; // Default value
    /**
     * The pound limits clamp the starting value in setValueSplit and the chosen value in onClick;
     * the whole-part picker range of 66 to 397 matches them.
     */
    private float maxValueLb = 397.3f;
    private long minValue = 30;  // Default value
    private float minValueLb = 66.3f;
    /**
     * Caller's identifier, read from the arguments and passed back unchanged in every listener
     * call.
     */
    private int index;
    private NumberPicker numberPickerLong;
    private NumberPicker numberPickerFloat;
    private static final String BUNDLE_VALUE = "dialog_value";
    private static final String BUNDLE_INDEX = "dialog_index";
    /**
     * Raw kilogram value given to the latest newInstance call; being static, it is shared by every
     * instance and overwritten by each new one, and onClick compares the chosen kilograms with it
     * to choose between commit and cancel.
     */
    private static float backupDefaultValue;
    /**
     * Set in onCreateDialog; setValueSplit and onClick both branch on it, so it must be set before
     * either runs.
     */
    EnvironmentPreferenceHelper.UnitSystemType unit_system;

    /**
     * いずれかのイベント発火時に呼ばれるリスナー.
     *
     * @param listener リスナー
     */
    public void setListener(OnCommitListener listener) {
        this.listener = listener;
    }

    /**
     * 設定可能な最大値を設定.
     *
     * @param maxValue 設定可能な最大値(kg)
     */
    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * 設定可能な最小値を設定.
     *
     * @param minValue 設定可能な最小値(kg)
     */
    public void setMinValue(long minValue) {
        this.minValue = minValue;
    }

    /**
     * 呼び出し元のAdapter側で識別可能な為に、indexは引数として持つことにした.<br>
     * value引数は必須としない.
     *
     * @param index アダプタ識別用ID
     * @param value 初期値(kg)
     * @return ダイアログ
     */
    public static com.epson.pulsenseview.view.dialog.WeightDialog newInstance(int index, float value) {
        LogUtils.d("weight check :newInstance value org = " + value);
        backupDefaultValue = value;
        LogUtils.d("newInstance() backupDefaultValue = " + backupDefaultValue);
        // Zero or less means there is no starting weight, so the lower limit of the current unit
        // is used instead: 30 kg, or 66.3 lb converted to kg.
        if (value <= 0) {
            if (EnvironmentPreferenceHelper.getUnitSystem() == EnvironmentPreferenceHelper.UnitSystemType.METRIC_SYSTEM) {
                value = 30.0f * 10;
            } else {
                value = UnitConvertHelper.lb2kg(66.3f) * 10;
            }
        } else {
            // Stored tenfold so the tenths digit survives the integer arithmetic in setValueSplit;
            // 65.5 becomes 655.
            value *= 10;
        }
        LogUtils.d("weight check :newInstance value calc = " + value);

        WeightDialog fragment = new WeightDialog();

        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_INDEX, index);
        bundle.putFloat(BUNDLE_VALUE, value);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * 値をlongの部分とfloatの部分に分けて、dialog上に表示させる.
     *
     * @param value 体重の10倍の値(kg)
     */
    private void setValueSplit(float value) {

        if (unit_system.equals(EnvironmentPreferenceHelper.UnitSystemType.METRIC_SYSTEM)) {
            numberPickerLong = (NumberPicker) view.findViewById(R.id.fragment_dialog_weight_long);
            numberPickerLong.setMinValue(30);
            numberPickerLong.setMaxValue(180);
            // The cast applies before the division, so 655 gives the whole part 65.
            numberPickerLong.setValue((int) value / 10);
            numberPickerFloat = (NumberPicker) view.findViewById(R.id.fragment_dialog_weight_float);
            numberPickerFloat.setMinValue(0);
            numberPickerFloat.setMaxValue(9);
            // The same precedence applies here: 655 gives ".5", which the loop below matches to
            // position 5.
            String value_float = "." + (int) value % 10;
            numberPickerFloat.setDisplayedValues(items);
            for (int index = 0; index < items.length; index++) {
                if (items[index].equals(value_float)) {
                    numberPickerFloat.setValue(index);
                    break;
                }
            }
        } else {
            LogUtils.d("weight check : value org = " + value);
            // Turns the tenfold kilograms back into kilograms, converts them to pounds and makes
            // the result tenfold again, so the pickers split it the same way as in the metric
            // branch.
            value = UnitConvertHelper.kg2lb(value / 10);
            value *= 10;
            // Clamps to 663 through 3973 so the whole part stays inside the picker range set
            // below; a starting value under 66.3 lb shows as 66 and .3.
            if (value < (minValueLb * 10)) {
                value = minValueLb * 10;
            }
            if (value > (maxValueLb * 10)) {
                value = maxValueLb * 10;
            }
            LogUtils.d("weight check : value calc = " + value);
            numberPickerLong = (NumberPicker) view.findViewById(R.id.fragment_dialog_weight_long);
            numberPickerLong.setMinValue(66);
            numberPickerLong.setMaxValue(397);
            numberPickerLong.setValue((int) value / 10);
            numberPickerFloat = (NumberPicker) view.findViewById(R.id.fragment_dialog_weight_float);
            numberPickerFloat.setMinValue(0);
            numberPickerFloat.setMaxValue(9);
            String value_float = "." + (int) value % 10;
            numberPickerFloat.setDisplayedValues(items);
            for (int index = 0; index < items.length; index++) {
                if (items[index].equals(value_float)) {
                    numberPickerFloat.setValue(index);
                    break;
                }
            }
        }
    }

    /**
     * longとfloatの部分の数字を足した値を取得.
     *
     * @return longとfloatの部分の数字を足した値(kgまたはlb)
     */
    private float getValueSum() {
        float value_long = 0f;
        value_long += numberPickerLong.getValue();
        float value_float = 0f;
        // Dividing by 10f keeps the fraction: pickers at 65 and position 5 give 65.5, in whatever
        // unit the pickers were filled with.
        value_float += numberPickerFloat.getValue() / 10f;

        float answer = value_float + value_long;
        LogUtils.d("answer = " + answer);
        return answer;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AndroidUiHelper.forceDefaultConfiguration(getActivity());
        // Must run before setValueSplit, which branches on it.
        unit_system = EnvironmentPreferenceHelper.getUnitSystem();

        index = getArguments().getInt(BUNDLE_INDEX);
        // Ten times the kilogram value, as stored by newInstance.
        Float value = getArguments().getFloat(BUNDLE_VALUE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fragment_dialog_weight, null);
        aq = new AQuery(getActivity(), view);
        if (unit_system.equals(EnvironmentPreferenceHelper.UnitSystemType.METRIC_SYSTEM)) {
            aq.id(R.id.fragment_dialog_weight_unit).text(getActivity().getString(R.string.common_unit_kg));
        } else {
            aq.id(R.id.fragment_dialog_weight_unit).text(getActivity().getString(R.string.common_unit_lb));
        }
        builder.setView(view);

        builder.setPositiveButton(getActivity().getString(R.string.common_done), this);

        LogUtils.d("value = " + value);
        // Needs the inflated view, because it looks up both pickers inside it.
        setValueSplit(value);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Without a listener the chosen value is dropped.
                if (listener != null) {
                    float answer = getValueSum();
                    if (unit_system.equals(EnvironmentPreferenceHelper.UnitSystemType.METRIC_SYSTEM)) {
                        if (answer >= maxValue) {
                            answer = maxValue;
                        }
                        if (answer < minValue) {
                            answer = minValue;
                        }
                    } else {
                        // Pounds are clamped before the conversion, so the reported kilograms come
                        // from a value between 66.3 and 397.3 lb.
                        if (answer >= maxValueLb) {
                            answer = maxValueLb;
                        }
                        if (answer < minValueLb) {
                            answer = minValueLb;
                        }
                        answer = UnitConvertHelper.lb2kg(answer);
                    }
                    LogUtils.d("weight check : onClick value answer = " + answer);
                    LogUtils.d("weight check : onClick backupDefaultValue= " + backupDefaultValue);
                    // Exact float comparison with the raw starting kilograms; an unchanged metric
                    // pick such as 65.5 kg is reported through onCanceled with that value instead
                    // of through onCommit.
                    if (answer == backupDefaultValue) {
                        LogUtils.d("weight check : onClick value cancel");
                        listener.onCanceled(index, answer);
                    } else {
                        listener.onCommit(index, answer);
                    }
                }
                break;

            default:
                // Any other button reports a cancel with the value 0.
                if (listener != null) {
                    listener.onCanceled(index, 0);
                }
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A back press or a touch outside the dialog also reports a cancel with the value 0.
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
         * @param index アダプタ識別用ID
         * @param value 選択された値(kg)
         */
        void onCommit(int index, float value);

        /**
         * キャンセル時のイベント.
         *
         * @param index アダプタ識別用ID
         * @param value 選択された値(kg)
         */
        void onCanceled(int index, float value);
    }
}
