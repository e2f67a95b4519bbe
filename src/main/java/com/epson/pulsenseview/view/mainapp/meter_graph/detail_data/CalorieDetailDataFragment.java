/*
 * Shows four calorie totals (active, resting, burned, taken) in a detail panel and animates each
 * number from its current value toward a new target. setWEDataEntity accepts either a per-day or
 * an intraday calorie entity, caps each total and hands it to calcData as a target. onExec, the
 * IFpsControllerListener hook, advances each value by one frame step and posts the changed text to
 * the UI thread. Both methods lock on calcData. The animation state is kept across recreation in
 * the system Bundle or in Global's SaveState bundle stored under this class name.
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
import com.epson.pulsenseview.entity.meter.WEDataCalorieEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyCalorieEntity;
import com.epson.pulsenseview.entity.meter.WEDataEntity;
import com.epson.pulsenseview.exception.InvalidArgumentException;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.global.SaveState;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.view.mainapp.meter_graph.function_group.SnsFunctionGroup;
import com.epson.pulsenseview.view.meter.renderer.MeterCalculation;

import java.util.ArrayList;
import java.util.List;

/**
 * 消費カロリー用詳細データパネルのフラグメントクラス。
 */
public class CalorieDetailDataFragment extends DetailDataFragment {

    /**
     * Number of displayed totals; index i of calcData, of the data array in setWEDataEntity, and
     * of idList all refer to the same total, in the order active, resting, burned, taken.
     */
    private static final int CALC_DATA_LENGTH = 4;

    /**
     * A no-argument Handler binds to the Looper of the thread that creates the fragment; onExec
     * posts its TextView updates through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Set in onCreateView, so it is null until the view exists; onExec checks isCreateView before
     * touching it.
     */
    private AQuery aq;

    /** 日別の消費カロリーデータエンティティ */
    private WEDataDailyCalorieEntity weDailyEntity;
    /** 消費カロリーデータエンティティ */
    private WEDataCalorieEntity weEntity;

    /** 更新するID一覧 */
    private List<Integer> idList = new ArrayList<Integer>();
    /** UI初期化の完了チェック用 */
    private boolean isCreateView = false;
    /** セーブ実行の有無 */
    private boolean isSave = false;

    /** メーターカリキュレーションクラス */
    private MeterCalculation calc = new MeterCalculation();
    /** メーター計算用データ */
    private MeterCalculation.CalculationData[] calcData = calc.createData(CALC_DATA_LENGTH);

    /**
     * 時間軸データをセットします。
     * @param weDailyEntity 時間軸データ
     */
    public void setWeDailyEntity(WEDataDailyCalorieEntity weDailyEntity) {
        this.weDailyEntity = weDailyEntity;
    }

    /**
     * 日軸データをセットします。
     * @param weEntity 日軸データ
     */
    public void setWeEntity(WEDataCalorieEntity weEntity) {
        this.weEntity = weEntity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SaveState saveState = Global.getSaveState();

        // Without a system bundle, falls back to the bundle this class saved into SaveState in
        // onDestroyView or setWEDataEntity.
        if (savedInstanceState == null && saveState.hasBundle(CalorieDetailDataFragment.class.getName())) {
            savedInstanceState = saveState.getBundle(CalorieDetailDataFragment.class.getName());
        }

        //保存した内容を復元
        if (savedInstanceState != null && savedInstanceState.getBoolean("isSave")) {

            // Restores only when the bundle was written by onSaveInstanceState (isSave true). Keys
            // carry the index as a suffix, e.g. "targetValue0" to "targetValue3".
            for (int i = 0; i < CALC_DATA_LENGTH; i++) {
                calcData[i].setTargetValue(savedInstanceState.getFloat("targetValue" + i));
                calcData[i].setNowValue(savedInstanceState.getFloat("nowValue" + i));
                calcData[i].setGap(savedInstanceState.getFloat("gap" + i));
                calcData[i].setGapFrame(savedInstanceState.getFloat("gapFrame" + i));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes target, current value, gap and per-frame gap for each of the four totals; also
        // called directly with the SaveState bundle, not only by the framework.
        for (int i = 0; i < CALC_DATA_LENGTH; i++) {
            outState.putFloat("targetValue" + i, calcData[i].getTargetValue());
            outState.putFloat("nowValue" + i, calcData[i].getNowValue());
            outState.putFloat("gap" + i, calcData[i].getGap());
            outState.putFloat("gapFrame" + i, calcData[i].getGapFrame());
        }
        isSave = true;

        // The flag tells onCreate that the bundle holds valid animation state.
        outState.putBoolean("isSave", isSave);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View ret = inflater.inflate(R.layout.fragment_meter_graph_detaildata_calorie, container, false);

        FragmentActivity act = getActivity();
        aq = new AQuery(act, ret);

        // The order here must match calcData, since onExec reads idList.get(i) for calcData[i].
        idList.add(R.id.meter_graph_detaildata_calorie_active);
        idList.add(R.id.meter_graph_detaildata_calorie_resting);
        idList.add(R.id.meter_graph_detaildata_calorie_out_burn);
        idList.add(R.id.meter_graph_detaildata_calorie_taken);

        // kcal is the default unit label; the imperial setting switches to the cal string, and all
        // four unit labels get the same text.
        String unit = getResources().getString(R.string.common_unit_kcal);
        if (EnvironmentPreferenceHelper.getUnitSystem() == EnvironmentPreferenceHelper.UnitSystemType.IMPERIAL_UNITS) {
            unit = getResources().getString(R.string.common_unit_cal);
        }
        aq.id(R.id.meter_graph_detaildata_calorie_active_unit).text(unit);
        aq.id(R.id.meter_graph_detaildata_calorie_resting_unit).text(unit);
        aq.id(R.id.meter_graph_detaildata_calorie_out_burn_unit).text(unit);
        aq.id(R.id.meter_graph_detaildata_calorie_taken_unit).text(unit);

        // Enables onExec, which returns early until the views and aq exist.
        isCreateView = true;

        return ret;
    }

    @Override
    public void onDestroyView() {
        SaveState saveState = Global.getSaveState();
        // Persists the current animation values into the SaveState bundle so a recreated view
        // continues from them.
        Bundle outState = saveState.getBundle(CalorieDetailDataFragment.class.getName());
        onSaveInstanceState(outState);

        super.onDestroyView();
    }

    @Override
    public void onExec() {

        // onExec can run before onCreateView; without this guard aq would be null.
        if (!isCreateView) {
            return;
        }

        synchronized (calcData) {
            for (MeterCalculation.CalculationData data : calcData) {

                // Steps a value only while it has not yet passed its target in the direction of
                // gap; with gap 0 neither side holds and the value stays put. For example, target
                // 100, now 40, gapFrame 6 steps 40, 46, 52 and so on.
                if ((data.getGap() > 0 && data.getNowValue() <= data.getTargetValue())
                        || (data.getGap() < 0 && data.getNowValue() >= data.getTargetValue())) {

                    float val = data.getNowValue() + data.getGapFrame();
                    // Clamps overshoot so the value lands exactly on the target, e.g. 94 + 6 = 100
                    // stays, 98 + 6 = 104 becomes 100.
                    if ((data.getGap() > 0 && val > data.getTargetValue()) || (data.getGap() < 0 && val < data.getTargetValue())) {

                        val = data.getTargetValue();
                    }
                    data.setNowValue(val);
                }
            }

            int i = 0;
            for (final MeterCalculation.CalculationData data : calcData) {
                // The cast truncates toward zero, e.g. 123.9 shows as "123".
                final String text = Integer.toString((int) data.getNowValue());
                final TextView txt = aq.id(idList.get(i)).getTextView();
                // Posts a UI update only when the shown text differs, so a settled meter causes no
                // work; any change also disables the SNS button through the shared disabler.
                if(!txt.getText().equals(text)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            txt.setText(text);
                        }
                    });
                    SnsFunctionGroup.SnsButtonDisabler.getInstance().disable();
                }
                i++;
            }
        }
    }

    @Override
    public void setWEDataEntity(WEDataEntity entity, boolean animation) {
        float[] data = new float[CALC_DATA_LENGTH];

        WEDataCalorieEntity calorieEntity = null;
        WEDataDailyCalorieEntity weDataDailyCalorieEntity = null;

        // Only the field matching the entity's type is replaced; the other keeps its earlier
        // value.
        if (entity instanceof WEDataCalorieEntity) {
            calorieEntity = (WEDataCalorieEntity) entity;
            weEntity = calorieEntity;

        } else if (entity instanceof WEDataDailyCalorieEntity) {
            weDataDailyCalorieEntity = (WEDataDailyCalorieEntity) entity;
            weDailyEntity = weDataDailyCalorieEntity;

        } else {
            // A null entity also reaches this branch and fails on entity.getClass() with
            // NullPointerException before the message is built.
            throw new InvalidArgumentException("not support entity. (" + entity.getClass().getSimpleName() + ")");
        }

        if (weDataDailyCalorieEntity != null) {

            // For the intraday entity, active and resting sums come from its nested daily entity,
            // while burned and taken sums are read from the entity itself.
            data[0] = weDataDailyCalorieEntity.getDailyCalorieEntity().getActiveCalorieSum();
            data[1] = weDataDailyCalorieEntity.getDailyCalorieEntity().getRestingCalorieSum();
            data[2] = weDataDailyCalorieEntity.getBurnCalorieSum();
            data[3] = weDataDailyCalorieEntity.getTakenCalorieSum();
        } else if (entity != null) {

            data[0] = (float) calorieEntity.getActiveCalorieSum();
            data[1] = (float) calorieEntity.getRestingCalorieSum();
            data[2] = (float) calorieEntity.getBurnCalorieSum();
            data[3] = (float) calorieEntity.getTakenCalorieSum();
        }

        for (int i = 0; i < CALC_DATA_LENGTH; i++) {
            // Caps each total at 999999, e.g. 1234567 becomes 999999; the int literal is widened
            // so the float overload of Math.min applies.
            data[i] = Math.min(data[i], 999999);
        }


        synchronized (calcData) {
            for (int i = 0; i < CALC_DATA_LENGTH; i++) {
                // setTarget gives the new target; onExec then walks nowValue toward it frame by
                // frame.
                calcData[i].setTarget(data[i]);

                // Without animation the value jumps straight to its target and the state is saved
                // at once; the save runs once per index, and the last call holds all four final
                // values.
                if (!animation) {
                    calcData[i].setNowValue(data[i]);
                    SaveState saveState = Global.getSaveState();
                    Bundle outState = saveState.getBundle(CalorieDetailDataFragment.class.getName());
                    onSaveInstanceState(outState);
                }
            }
        }
    }
}
