/*
 * Shows the elevated and relaxed stress durations from a stress entity as two time texts that
 * count toward their targets. setWEDataEntity divides both durations by 60, caps them and sets
 * them as targets of calcData[0] and calcData[1]. Each onExec call moves every nowValue one
 * gapFrame closer to its target and posts changed text, made by MeterCalculation.valueToTime,
 * through mHandler. State is kept in a Bundle by onSaveInstanceState and in the global SaveState
 * bundle for this class, and onCreate restores it.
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
import com.epson.pulsenseview.entity.meter.WEDataDailyStressEntity;
import com.epson.pulsenseview.entity.meter.WEDataEntity;
import com.epson.pulsenseview.entity.meter.WEDataStressEntity;
import com.epson.pulsenseview.exception.InvalidArgumentException;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.global.SaveState;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.mainapp.meter_graph.function_group.SnsFunctionGroup;
import com.epson.pulsenseview.view.meter.renderer.MeterCalculation;

import java.util.ArrayList;
import java.util.List;

public class StressDetailDataFragment extends DetailDataFragment {
    /**
     * Bound to the looper of the thread that builds the fragment; onExec posts the setText calls
     * through it.
     */
    private Handler mHandler = new Handler();

    // 表示させたいパラメータのID。配列インデックスをcalcDataと合わせてください。
    private List<Integer> idList = new ArrayList<>();

    /**
     * Two values: index 0 is the elevated time and index 1 the relaxed time, in the same order as
     * the ids added to idList.
     */
    private static final int CALC_DATA_LENGTH = 2;
    /**
     * onExec returns at once until onCreateView has set aq and idList.
     */
    private boolean isCreateView = false;

    private boolean isSave = false;
    private MeterCalculation calc = new MeterCalculation();
    /**
     * Locked by both setWEDataEntity and onExec while they read or change the targets and current
     * values.
     */
    private MeterCalculation.CalculationData calcData[] = calc.createData(CALC_DATA_LENGTH);

    private AQuery aq;

    public StressDetailDataFragment() {
        LogUtils.d("StressDetailDataFragment C");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SaveState saveState = Global.getSaveState();

        // Falls back to the bundle saved in the global SaveState under this class name when the
        // framework passes no state.
        if (savedInstanceState == null) {
            if (saveState.hasBundle(StressDetailDataFragment.class.getName())) {
                // 以前のインスタンスで利用していたBundleが存在していた場合
                savedInstanceState = saveState.getBundle(StressDetailDataFragment.class.getName());
            }
        }

        if (savedInstanceState != null) {

            // Only a bundle that onSaveInstanceState has marked with isSave is restored; otherwise
            // both entries keep their initial values.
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
        // Flag read by onCreate to tell a filled bundle from an empty one.
        isSave = true;
        outState.putBoolean("isSave", isSave);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meter_graph_detaildata_stress, container, false);

        FragmentActivity activity = getActivity();

        aq = new AQuery(activity, view);

        // 表示させたいパラメータのidをすべてidListに追加してください。
        idList.add(R.id.meter_graph_detaildata_stress_excite_time);
        idList.add(R.id.meter_graph_detaildata_stress_relax_time);
        // idList now holds the elevated id at 0 and the relaxed id at 1, matching calcData; the
        // flag is set last, after the view is ready.
        isCreateView = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        SaveState saveState = Global.getSaveState();
        Bundle bundle = saveState.getBundle(StressDetailDataFragment.class.getName());
        // Stores both entries in the SaveState bundle before the view goes, so a new instance can
        // continue from them.
        this.onSaveInstanceState(bundle);

        super.onDestroyView();
    }

    @Override
    public void onExec() {
        if (isCreateView == false){
            return;
        }

        // Moves each entry by gapFrame toward its target without passing it; for example, with a
        // target of 90, a now of 80 and a gapFrame of 6, the steps are 86, then 92, which is
        // clamped to 90.
        synchronized (calcData) {
            for (MeterCalculation.CalculationData calcData : calcData) {
                if ((calcData.getGap() > 0
                        && (calcData.getNowValue() <= calcData.getTargetValue()))
                        || (calcData.getGap() < 0
                        && (calcData.getNowValue() >= calcData.getTargetValue()))){

                    float setValue = calcData.getNowValue() + calcData.getGapFrame();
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
                // The value is turned into a time string by MeterCalculation.valueToTime and
                // compared with the shown text, so only real changes are posted.
                final String text = MeterCalculation.valueToTime(value);

                TextView textView = aq.id(idList.get(i)).getTextView();
                if (textView.getText().equals(text) == false) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            textView.setText(text);
                        }
                    });
                    // Each change of a shown time also calls disable on the SnsButtonDisabler
                    // instance.
                    SnsFunctionGroup.SnsButtonDisabler.getInstance().disable();
                }
                i++;
            }
        }

        return;
    }

    @Override
    public void setWEDataEntity(WEDataEntity entity, boolean isAnimation) {
        WEDataDailyStressEntity dailyEntity = null;
        WEDataStressEntity sumEntity = null;

        // A summed or a daily stress entity is accepted; other types cause
        // InvalidArgumentException.
        if( entity instanceof WEDataStressEntity ) {
            sumEntity = (WEDataStressEntity) entity;
        }
        else if( entity instanceof WEDataDailyStressEntity) {
            dailyEntity = (WEDataDailyStressEntity) entity;
        }
        else {
            throw new InvalidArgumentException(
                    "not support entity. (" + entity.getClass().getSimpleName() + ")");
        }

        float dataList[] = new float[CALC_DATA_LENGTH];
        if (dailyEntity != null) {
            // Both durations are divided by 60 before display, so 7200 becomes 120.
            float excite = dailyEntity.getDailyDataStress().getElevatedDuration()/60L;
            float relax = dailyEntity.getDailyDataStress().getRelaxedDuration()/60L;
            dataList[0] = excite;
            dataList[1] = relax;
        } else if (entity != null) {
            float excite = sumEntity.getElevatedSum()/60L;
            float relax = sumEntity.getRelaxedSum()/60L;
            dataList[0] = excite;
            dataList[1] = relax;
        }

        for (int i = 0; i< CALC_DATA_LENGTH; i++) {
            // Caps each value at 59999 before it becomes a target.
            dataList[i] = Math.min(dataList[i], 59999.f);
        }


        synchronized (calcData) {
            for (int i = 0; i< CALC_DATA_LENGTH; i++) {
                // Sets the new target for onExec; when isAnimation is false the value jumps there
                // and the state is saved at once.
                calcData[i].setTarget(dataList[i]);
                if(isAnimation == false) {
                    calcData[i].setNowValue(dataList[i]);

                    // saveState
                    SaveState saveState = Global.getSaveState();
                    Bundle bundle = saveState.getBundle(StressDetailDataFragment.class.getName());
                    this.onSaveInstanceState(bundle);
                }
            }
        }

    }
}
