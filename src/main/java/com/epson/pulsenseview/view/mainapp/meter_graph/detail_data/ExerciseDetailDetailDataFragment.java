/*
 * Shows five exercise zone durations (maximum, anaerobic, aerobic, fat-burn and below) as animated
 * time text. setWEDataEntity converts seconds from a per-exercise or daily entity into capped
 * minute targets in calcData. The repeatedly called onExec moves each current value one step
 * toward its target and posts text that changed to the view at the same position in idList.
 * calcData is the shared state and the lock for both methods. The values are kept across view
 * recreation through a bundle in Global's SaveState, written on view destruction and on
 * non-animated updates and read in onCreate when no system bundle is given.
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

public class ExerciseDetailDetailDataFragment extends DetailDataFragment {
    /**
     * Number of zones; sizes calcData, the length array and every save/restore loop, and must
     * match the five ids added to idList.
     */
    private static final int CALC_DATA_LENGTH = 5;

    private AQuery aq;
    /**
     * Handler tied to the constructing thread's looper; text changes from onExec go through it.
     */
    private Handler mHandler = new Handler();
    /**
     * View ids in calcData order, from maximum down to below.
     */
    private List<Integer> idList = new ArrayList<>();
    private boolean isCreateView = false; // onCreateViewタイミング
    private boolean isSave = false; // バンドル保存有無

    // 計算結果保存クラス
    private MeterCalculation calc = new MeterCalculation();
    /**
     * Built with the fragment so targets can arrive before the view exists; the array also serves
     * as the monitor for onExec and setWEDataEntity.
     */
    private MeterCalculation.CalculationData[] calcData = calc.createData(CALC_DATA_LENGTH);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SaveState ss = Global.getSaveState();

        // 保存済み保存ステートの読み出し
        if( savedInstanceState == null &&
                ss.hasBundle(ExerciseDetailDetailDataFragment.class.getName()) ){
            savedInstanceState = ss.getBundle(ExerciseDetailDetailDataFragment.class.getName());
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
        // The flag tells onCreate that these keys are present.
        isSave = true; outState.putBoolean("isSave", isSave);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_meter_graph_detaildata_exercise_detail, container, false);
        aq = new AQuery(getActivity(), v);

        // Order must match the length array built in setWEDataEntity: maximum, anaerobic, aerobic,
        // fat-burn zone, below.
        idList.add(R.id.meter_graph_detaildata_exercise_detail_maximum);
        idList.add(R.id.meter_graph_detaildata_exercise_detail_unaerobic);
        idList.add(R.id.meter_graph_detaildata_exercise_detail_aerobic);
        idList.add(R.id.meter_graph_detaildata_exercise_detail_fatburn);
        idList.add(R.id.meter_graph_detaildata_exercise_detail_below);

        // onExec stays a no-op until the views and ids above exist.
        isCreateView = true;
        return v;
    }

    @Override
    public void onDestroyView() {
        // 保存ステートにバンドルを保持していく
        SaveState ss = Global.getSaveState();
        // Saves the values into the global bundle so a later onCreate can resume them.
        Bundle saveState = ss.getBundle(ExerciseDetailDetailDataFragment.class.getName());
        onSaveInstanceState(saveState);

        super.onDestroyView();
    }

    @Override
    public void onExec() {
        // Frames that arrive before onCreateView are skipped, because there are no text views yet.
        if (!isCreateView) {
            return;
        }

        // 値の計算
        synchronized (calcData) {
            for (MeterCalculation.CalculationData data : calcData) {
                // A positive gap means counting up, a negative one counting down; stepping stops
                // once the value reaches the target, and a zero gap never steps.
                if ((data.getGap() > 0 && data.getNowValue() <= data.getTargetValue()) ||
                        (data.getGap() < 0 && data.getNowValue() >= data.getTargetValue())) {
                    // Add one frame's step, clamping so the value lands exactly on the target.
                    // Example: now 50, target 20, step -12 gives 38, 26, then 14 clamped to 20.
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
                // The formatted minute value is compared with the view's current text, so only
                // changes are posted and counted.
                final String str = MeterCalculation.valueToTime(d.getNowValue());
                final TextView view = aq.id(idList.get(index++)).getTextView();
                if (!view.getText().equals(str)) {
                    // The text is set later on the handler's thread, outside this lock.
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

        // Only per-exercise sums or daily durations are accepted; other entity types raise
        // InvalidArgumentException.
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
            // Seconds divided by 60 give minutes; index 3 takes the zone duration, which fills the
            // fat-burn view.
            length[0] = de.getDailyExerciseEntity().getMaximumDuration() / 60;
            length[1] = de.getDailyExerciseEntity().getAnaerobicDuration() / 60;
            length[2] = de.getDailyExerciseEntity().getAerobicDuration() / 60;
            length[3] = de.getDailyExerciseEntity().getZoneDuration() / 60;
            length[4] = de.getDailyExerciseEntity().getBelowDuration() / 60;
        }
        else if( entity != null ){
            // Same five slots filled from the per-exercise sums.
            length[0] = e.getMaximumSum() / 60;
            length[1] = e.getAnaerobicSum() / 60;
            length[2] = e.getAerobicSum() / 60;
            length[3] = e.getZoneSum() / 60;
            length[4] = e.getBelowSum() / 60;
        }

        // 59999分で丸める
        for( int i = 0; i < CALC_DATA_LENGTH; i++){
            // Caps each value at 59999 minutes; for example 3,600,000 seconds gives 60000 minutes,
            // shown as 59999.
            length[i] = Math.min(length[i], 59999);
        }

        synchronized (calcData) {
            for( int i = 0; i < CALC_DATA_LENGTH; i++ ) {
                // Sets the new goal; onExec animates nowValue toward it.
                calcData[i].setTarget(length[i]);

                // アニメーション無しの場合は値を即反映
                if( !isAnmate ){
                    // Without animation the value is shown at once and the global bundle is
                    // rewritten; after the last pass it holds every zone's new values.
                    calcData[i].setNowValue(length[i]);
                    // 保存ステートにバンドルを保持していく
                    SaveState ss = Global.getSaveState();
                    Bundle saveState = ss.getBundle(ExerciseDetailDetailDataFragment.class.getName());
                    onSaveInstanceState(saveState);
                }
            }
        }
    }
}
