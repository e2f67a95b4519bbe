/*
 * Shows three exercise durations (the above, zone and below entries) as animated time text in a
 * detail panel. setWEDataEntity turns seconds from either a per-exercise or a daily entity into
 * capped minute targets in calcData. onExec is called repeatedly; it steps each current value
 * toward its target and posts any changed text to the matching view. calcData is both the shared
 * state and the lock, and its order must match idList. Values are written into a bundle held by
 * Global's SaveState when the view is destroyed or on a non-animated update, and onCreate reads
 * that bundle back when the system supplies none.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.detail_data;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.entity.meter.WEDataDailyExerciseEntity;
import com.epson.pulsenseview.entity.meter.WEDataEntity;
import com.epson.pulsenseview.entity.meter.WEDataExerciseEntity;
import com.epson.pulsenseview.exception.InvalidArgumentException;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.global.SaveState;
import com.epson.pulsenseview.view.mainapp.meter_graph.function_group.SnsFunctionGroup;
import com.epson.pulsenseview.view.meter.renderer.MeterCalculation;

import java.util.ArrayList;
import java.util.List;

public class ExerciseDetailDataFragment extends DetailDataFragment {
    /**
     * Sizes calcData, the length array and the save/restore loops, and must equal the number of
     * ids put in idList.
     */
    private static final int CALC_DATA_LENGTH = 3;

    private AQuery aq;
    /**
     * Handler bound to the looper of the thread that constructs the fragment; onExec posts text
     * changes through it instead of setting text directly.
     */
    private Handler mHandler = new Handler();
    /**
     * Text view ids in calcData order; onExec looks up entry i's view at position i.
     */
    private List<Integer> idList = new ArrayList<>();
    private boolean isCreateView = false; // onCreateViewタイミング
    private boolean isSave = false; // バンドル保存有無

    // 計算結果保存クラス
    private MeterCalculation calc = new MeterCalculation();
    /**
     * Exists from construction, so setWEDataEntity can set targets before any view is created;
     * also the monitor shared by onExec and setWEDataEntity.
     */
    private MeterCalculation.CalculationData[] calcData = calc.createData(CALC_DATA_LENGTH);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SaveState ss = Global.getSaveState();

        // 保存済み保存ステートの読み出し
        if( savedInstanceState == null &&
                ss.hasBundle(ExerciseDetailDataFragment.class.getName()) ){
            savedInstanceState = ss.getBundle(ExerciseDetailDataFragment.class.getName());
        }

        // 計算データを復元
        if( savedInstanceState != null &&
                savedInstanceState.getBoolean("isSave") ) {
            for(int i = 0; i < CALC_DATA_LENGTH; i++ ) {
                calcData[i].setTargetValue(savedInstanceState.getFloat("targetValue"+i));
                calcData[i].setNowValue(savedInstanceState.getFloat("nowValue"+i));
                calcData[i].setGap(savedInstanceState.getFloat("gap"+i));
                calcData[i].setGapFrame(savedInstanceState.getFloat("gapFrame"+i));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // 計算データを保存
        for(int i = 0; i < CALC_DATA_LENGTH; i++ ) {
            outState.putFloat("targetValue" + i, calcData[i].getTargetValue());
            outState.putFloat("nowValue" + i, calcData[i].getNowValue());
            outState.putFloat("gap" + i, calcData[i].getGap());
            outState.putFloat("gapFrame" + i, calcData[i].getGapFrame());
        }
        isSave = true; outState.putBoolean("isSave", isSave);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_meter_graph_detaildata_exercise, container, false);
        aq = new AQuery(getActivity(), v);

        // Positions 0, 1 and 2 must line up with the above, zone and below values in calcData.
        idList.add(R.id.meter_graph_detaildata_exercise_above);
        idList.add(R.id.meter_graph_detaildata_exercise_zone);
        idList.add(R.id.meter_graph_detaildata_exercise_below);

        // Lets onExec run; before this, aq and idList are not ready.
        isCreateView = true;
        return v;
    }

    @Override
    public void onDestroyView() {
        // 保存ステートにバンドルを保持していく
        SaveState ss = Global.getSaveState();
        Bundle saveState = ss.getBundle(ExerciseDetailDataFragment.class.getName());
        onSaveInstanceState(saveState);

        super.onDestroyView();
    }

    @Override
    public void onExec() {
        if (!isCreateView) {
            return;
        }

        // 値の計算
        synchronized (calcData) {
            for (MeterCalculation.CalculationData data : calcData) {
                // Step only while the current value has not passed the target in the direction of
                // gap; a gap of zero leaves the value untouched.
                if ((data.getGap() > 0 && data.getNowValue() <= data.getTargetValue()) ||
                        (data.getGap() < 0 && data.getNowValue() >= data.getTargetValue())) {
                    // Advance one frame's step and clamp at the target. Example: now 10, target
                    // 30, step 8 gives 18, 26, then 34 clamped to 30, and later frames keep it at
                    // 30.
                    float set = data.getNowValue() + data.getGapFrame();
                    if ((data.getGap() > 0 && set > data.getTargetValue()) ||
                            (data.getGap() < 0 && set < data.getTargetValue())) {
                        set = data.getTargetValue();
                    }
                    data.setNowValue(set);
                }
            }
        }
        // 画面への反映
        synchronized (calcData) {
            int index = 0;
            for (MeterCalculation.CalculationData d : calcData) {
                // Only text that differs from what the view currently shows is posted.
                final String str = MeterCalculation.valueToTime(d.getNowValue());
                final TextView view = aq.id(idList.get(index++)).getTextView();
                if (!view.getText().equals(str)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setText(str);
                        }
                    });
                    // 新しい文字列があった場合のみ、ボタンの無効化フラグ処理
                    SnsFunctionGroup.SnsButtonDisabler sbd = SnsFunctionGroup.SnsButtonDisabler.getInstance();
                    sbd.disable();
                }
            }
        }
    }

    @Override
    public void setWEDataEntity(WEDataEntity entity, boolean isAnmate) {
        WEDataExerciseEntity e = null;
        WEDataDailyExerciseEntity de = null;

        // Accepts a per-exercise entity (sums) or a daily entity (durations); any other type
        // raises InvalidArgumentException.
        if( entity instanceof WEDataExerciseEntity ) {
            e = (WEDataExerciseEntity) entity;
        }
        else if( entity instanceof WEDataDailyExerciseEntity ) {
            de = (WEDataDailyExerciseEntity) entity;
        }
        else{
            throw new InvalidArgumentException("not support entity. ("+entity.getClass().getSimpleName()+")");
        }

        float[] length = new float[CALC_DATA_LENGTH];

        // 経過時間を生成
        if( de != null ) {
            // Division by 60 turns the seconds into minutes, stored in display order above, zone,
            // below.
            length[0] = de.getDailyExerciseEntity().getAboveDuration() / 60;
            length[1] = de.getDailyExerciseEntity().getZoneDuration() / 60;
            length[2] = de.getDailyExerciseEntity().getBelowDuration() / 60;
        }
        else if( entity != null ){
            length[0] = e.getAboveSum() / 60;
            length[1] = e.getZoneSum() / 60;
            length[2] = e.getBelowSum() / 60;
        }

        // 59999分で丸める
        for( int i = 0; i < CALC_DATA_LENGTH; i++){
            // Example: 4,000,000 seconds gives 66666 minutes, which is capped to 59999.
            length[i] = Math.min(length[i], 59999);
        }

        synchronized (calcData) {
            for( int i = 0; i < CALC_DATA_LENGTH; i++ ) {
                // setTarget hands the new target to the entry; onExec then steps nowValue toward
                // it.
                calcData[i].setTarget(length[i]);

                // アニメーション無しの場合は値を即反映
                if( !isAnmate ){
                    // The current value jumps straight to the target, and the global bundle is
                    // rewritten on each pass; the last pass stores every entry's new values.
                    calcData[i].setNowValue(length[i]);
                    // 保存ステートにバンドルを保持していく
                    SaveState ss = Global.getSaveState();
                    Bundle saveState = ss.getBundle(ExerciseDetailDataFragment.class.getName());
                    onSaveInstanceState(saveState);
                }
            }
        }
    }
}
