/*
 * Shows the walking distance from a step entity as a number that counts up or down toward its
 * target. setWEDataEntity turns the entity's distance into km or miles, caps it and sets it as the
 * target of the single calcData entry. Each onExec call moves nowValue one gapFrame closer to that
 * target and posts any change of the shown text through mHandler. The calcData state is written to
 * a Bundle by onSaveInstanceState, which also runs from onDestroyView and from non-animated
 * updates into the global SaveState bundle for this class, and onCreate reads it back.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.detail_data;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.entity.meter.WEDataDailyStepEntity;
import com.epson.pulsenseview.entity.meter.WEDataEntity;
import com.epson.pulsenseview.entity.meter.WEDataStepEntity;
import com.epson.pulsenseview.exception.InvalidArgumentException;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.global.SaveState;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.UnitConvertHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.mainapp.meter_graph.function_group.SnsFunctionGroup;
import com.epson.pulsenseview.view.meter.renderer.MeterCalculation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StepDetailDataFragment extends DetailDataFragment {
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the fragment; onExec uses it to hand text updates to that thread.
     */
    private android.os.Handler mHandler = new android.os.Handler();

    // 表示させたいパラメータのID。配列インデックスをcalcDataと合わせてください。
    private List<Integer> idList = new ArrayList<>();;

    /**
     * Number of meter values; loops and Bundle keys use indexes 0 to CALC_DATA_LENGTH-1, and
     * onCreateView must add the same number of ids to idList.
     */
    private static final int CALC_DATA_LENGTH = 1;
    /**
     * Stays false until onCreateView has set aq and filled idList, both of which onExec needs
     * before it can touch any TextView.
     */
    private boolean isCreateView = false;

    private boolean isSave = false;
    private MeterCalculation calc = new MeterCalculation();
    /**
     * Shared by setWEDataEntity, which sets targets, and onExec, which advances and reads values;
     * both lock this array while doing so.
     */
    private MeterCalculation.CalculationData calcData[] = calc.createData(CALC_DATA_LENGTH);

    private AQuery aq;

    public StepDetailDataFragment() {
        LogUtils.d("StepDetailDataFragment C");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SaveState saveState = Global.getSaveState();

        // With no framework state, the bundle kept in the global SaveState under this class name
        // is used instead, so a new instance resumes the values of an earlier one.
        if (savedInstanceState == null) {
            if (saveState.hasBundle(StepDetailDataFragment.class.getName())) {
                // 以前のインスタンスで利用していたBundleが存在していた場合
                savedInstanceState = saveState.getBundle(StepDetailDataFragment.class.getName());
            }
        }

        if (savedInstanceState != null) {


            // The values are read only when the isSave flag is true; a bundle never filled by
            // onSaveInstanceState gives false, and calcData keeps the values from createData.
            if (savedInstanceState.getBoolean("isSave")) {
                float targetValue, nowValue, gap, gapFrame;
                for (int i = 0; i < CALC_DATA_LENGTH; i++) {
                    targetValue = savedInstanceState.getFloat("targetValue"+i);
                    nowValue = savedInstanceState.getFloat("nowValue"+i);
                    gap = savedInstanceState.getFloat("gap"+i);
                    gapFrame = savedInstanceState.getFloat("gapFrame"+i);
                    calcData[i].setTargetValue(targetValue);
                    calcData[i].setNowValue(nowValue);
                    calcData[i].setGap(gap);
                    calcData[i].setGapFrame(gapFrame);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        float targetValue, nowValue, gap, gapFrame;
        for (int i = 0; i < CALC_DATA_LENGTH; i++) {
            targetValue = calcData[i].getTargetValue();
            nowValue = calcData[i].getNowValue();
            gap = calcData[i].getGap();
            gapFrame = calcData[i].getGapFrame();
            outState.putFloat("targetValue"+i, targetValue);
            outState.putFloat("nowValue"+i, nowValue);
            outState.putFloat("gap"+i, gap);
            outState.putFloat("gapFrame"+i, gapFrame);
        }
        // Marks the bundle as filled, which is the flag onCreate checks before it restores the
        // four floats for each index.
        isSave = true;
        outState.putBoolean("isSave", isSave);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meter_graph_detaildata_step, container, false);

        FragmentActivity activity = getActivity();
        aq = new AQuery(activity, view);

        // unit
        if (EnvironmentPreferenceHelper.getUnitSystem() == EnvironmentPreferenceHelper.UnitSystemType.METRIC_SYSTEM) {
            // km
            aq.id(R.id.meter_graph_detaildata_step_distance_unit).text(R.string.common_unit_km);
        }
        else {
            // mile
            aq.id(R.id.meter_graph_detaildata_step_distance_unit).text(R.string.common_unit_mile);
        }

        // 表示させたいパラメータのidをすべてidListに追加してください。
        idList.add(R.id.meter_graph_detaildata_step_distance);
        // idList index 0 is the distance TextView, matching calcData[0]; the flag is set only
        // after aq and idList are ready.
        isCreateView = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        SaveState saveState = Global.getSaveState();
        Bundle bundle = saveState.getBundle(StepDetailDataFragment.class.getName());
        // Copies the current calcData into the SaveState bundle, so a later onCreate with no saved
        // state can restore it.
        this.onSaveInstanceState(bundle);

        super.onDestroyView();
    }

    @Override
    public void onExec() {
        if (isCreateView == false){
            return;
        }

        // First pass advances each value by one frame step, for example with a target of 3.0 and a
        // gapFrame of 1.2: 0 goes to 1.2, then 2.4, then 3.6, which is clamped to 3.0.
        synchronized (calcData) {
            for (MeterCalculation.CalculationData calcData : calcData) {
                // A value moves only while it has not passed the target in the direction of gap; a
                // gap of 0 leaves it still.
                if ((calcData.getGap() > 0
                    && (calcData.getNowValue() <= calcData.getTargetValue()))
                    || (calcData.getGap() < 0
                        && (calcData.getNowValue() >= calcData.getTargetValue()))){

                    float setValue = calcData.getNowValue() + calcData.getGapFrame();
                    // Clamps an overshoot so the last step lands exactly on the target and later
                    // calls keep it there.
                    if ((calcData.getGap() > 0
                        && (setValue > calcData.getTargetValue()))
                        || (calcData.getGap() < 0
                            && (setValue < calcData.getTargetValue()))) {
                        setValue = calcData.getTargetValue();
                    }
                    calcData.setNowValue(setValue);
                }
            }
        }

        synchronized (calcData) {
            int i=0;
            for (MeterCalculation.CalculationData calcData : calcData) {
                final float value = calcData.getNowValue();
                // Locale.US fixes the decimal point as '.', and one decimal is kept, so 3.04 is
                // shown as "3.0".
                final String text = String.format(Locale.US, "%.1f", value);

                TextView textView = aq.id(idList.get(i)).getTextView();
                // The text is posted only when it differs from what is shown, and each such change
                // also calls disable on the SnsButtonDisabler instance.
                if (textView.getText().equals(text) == false) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            textView.setText(text);
                        }
                    });

                    SnsFunctionGroup.SnsButtonDisabler.getInstance().disable();
                }
                i++;
            }
        }

        return;
    }

    @Override
    public void setWEDataEntity(WEDataEntity entity, boolean isAnimation) {
        WEDataDailyStepEntity dailyEntity = null;
        WEDataStepEntity sumEntity = null;

        // Either a summed or a daily step entity is accepted; any other type is rejected with
        // InvalidArgumentException.
        if( entity instanceof WEDataStepEntity ) {
            sumEntity = (WEDataStepEntity) entity;
        }
        else if( entity instanceof WEDataDailyStepEntity ) {
            dailyEntity = (WEDataDailyStepEntity) entity;
        }
        else {
            throw new InvalidArgumentException(
                    "not support entity. (" + entity.getClass().getSimpleName() + ")");
        }

        float dataList[] = new float[CALC_DATA_LENGTH];
        // A daily entity gives the distance of its daily step data, and a summed entity gives its
        // distance sum.
        if (dailyEntity != null) {
            float distance = dailyEntity.getDailyStepEntity().getDistance().floatValue();
            dataList[0] = distance;
        } else if (entity != null) {
            float distance = sumEntity.getDistanceSum().floatValue();
            dataList[0] = distance;

            LogUtils.d("STEPS values = "+dataList[0]);
        }

        // The distance goes through the cm2km or cm2mile helper, so the entity value is treated as
        // centimetres; for example, 523000 becomes 5.23 km.
        if (EnvironmentPreferenceHelper.getUnitSystem() == EnvironmentPreferenceHelper.UnitSystemType.METRIC_SYSTEM) {
            // km
            dataList[0] = UnitConvertHelper.cm2km(dataList[0]);
        } else {
            // mile
            dataList[0] = UnitConvertHelper.cm2mile(dataList[0]);
        }

        for (int i = 0; i< CALC_DATA_LENGTH; i++) {
            // Caps each value at 99999.9 after the unit conversion.
            dataList[i] = Math.min(dataList[i], 99999.9f);

        }

        synchronized (calcData) {
            for (int i = 0; i< CALC_DATA_LENGTH; i++) {
                // setTarget receives the new target that onExec animates toward; without animation
                // nowValue jumps straight to it, and the state is saved at once.
                calcData[i].setTarget(dataList[i]);
                if(isAnimation == false) {
                    calcData[i].setNowValue(dataList[i]);

                    // saveState
                    SaveState saveState = Global.getSaveState();
                    Bundle bundle = saveState.getBundle(StepDetailDataFragment.class.getName());
                    // Saves every calcData entry into the SaveState bundle for this class, which
                    // onCreate later reads when the framework gives no state.
                    this.onSaveInstanceState(bundle);
                }
            }
        }
    }
}
