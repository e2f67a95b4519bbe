/*
 * Shows two sleep durations, quiet (still) and restless, as animated time text. setWEDataEntity
 * takes seconds from a per-sleep or daily entity, converts them to minutes, caps them and sets
 * them as targets in calcData. The repeatedly called onExec steps each current value toward its
 * target and posts changed text to the matching view in idList. calcData holds the values and is
 * the lock shared by both methods. The values survive view recreation through a bundle in Global's
 * SaveState, written in onDestroyView and on non-animated updates and read in onCreate when the
 * system gives none.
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
import com.epson.pulsenseview.entity.meter.WEDataDailySleepEntity;
import com.epson.pulsenseview.entity.meter.WEDataEntity;
import com.epson.pulsenseview.entity.meter.WEDataSleepEntity;
import com.epson.pulsenseview.exception.InvalidArgumentException;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.global.SaveState;
import com.epson.pulsenseview.view.mainapp.meter_graph.function_group.SnsFunctionGroup;
import com.epson.pulsenseview.view.meter.renderer.MeterCalculation;

import java.util.ArrayList;
import java.util.List;

public class SleepDetailDataFragment extends DetailDataFragment {
    /**
     * Two entries, quiet then restless; sizes calcData, the length array and the save/restore
     * loops, and must match idList.
     */
    private static final int CALC_DATA_LENGTH = 2;

    private AQuery aq;
    /**
     * Handler for the thread that constructs the fragment; onExec posts view text changes to it.
     */
    private Handler mHandler = new Handler();
    /**
     * View ids whose positions pair with calcData entries.
     */
    private List<Integer> idList = new ArrayList<>();
    private boolean isCreateView = false; // onCreateViewタイミング
    private boolean isSave = false; // バンドル保存有無

    // 計算結果保存クラス
    private MeterCalculation calc = new MeterCalculation();
    /**
     * Ready from construction so targets can be set before the view exists; the array also guards
     * onExec and setWEDataEntity.
     */
    private MeterCalculation.CalculationData[] calcData = calc.createData(CALC_DATA_LENGTH);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SaveState ss = Global.getSaveState();

        // 保存済み保存ステートの読み出し
        if( savedInstanceState == null &&
                ss.hasBundle(SleepDetailDataFragment.class.getName()) ){
            savedInstanceState = ss.getBundle(SleepDetailDataFragment.class.getName());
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
        // Marks the bundle as holding the values, so onCreate restores from it.
        isSave = true; outState.putBoolean("isSave", isSave);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_meter_graph_detaildata_sleep, container, false);
        aq = new AQuery(getActivity(), v);

        // Index 0 is quiet (still) sleep and index 1 restless, matching the length array in
        // setWEDataEntity.
        idList.add(R.id.meter_graph_detaildata_sleep_quiet);
        idList.add(R.id.meter_graph_detaildata_sleep_restless);

        // From here onExec may look up text views.
        isCreateView = true;
        return v;
    }

    @Override
    public void onDestroyView() {
        // 保存ステートにバンドルを保持していく
        SaveState ss = Global.getSaveState();
        // Keeps the current values in the global bundle for the next onCreate.
        Bundle saveState = ss.getBundle(SleepDetailDataFragment.class.getName());
        onSaveInstanceState(saveState);

        super.onDestroyView();
    }

    @Override
    public void onExec() {
        // Nothing to display before the view exists.
        if (!isCreateView) {
            return;
        }

        // 値の計算
        synchronized (calcData) {
            for (MeterCalculation.CalculationData data : calcData) {
                // Step while the value has not yet reached the target in the direction of gap; a
                // zero gap means the value is already settled.
                if ((data.getGap() > 0 && data.getNowValue() <= data.getTargetValue()) ||
                        (data.getGap() < 0 && data.getNowValue() >= data.getTargetValue())) {
                    // One step per frame, clamped to the target. Example: now 0, target 25, step
                    // 10 gives 10, 20, then 30 clamped to 25.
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
                // Text is only posted when the formatted value differs from the view's current
                // text.
                final String str = MeterCalculation.valueToTime(d.getNowValue());
                final TextView view = aq.id(idList.get(index++)).getTextView();
                if (!view.getText().equals(str)) {
                    // The update runs on the handler's thread after this frame, outside the lock.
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
        WEDataSleepEntity e = null;
        WEDataDailySleepEntity de = null;

        // Per-sleep entities supply sums and daily entities supply durations; any other type
        // raises InvalidArgumentException.
        if( entity instanceof WEDataSleepEntity ) {
            e = (WEDataSleepEntity) entity;
        }
        else if( entity instanceof WEDataDailySleepEntity ) {
            de = (WEDataDailySleepEntity) entity;
        }
        else{
            throw new InvalidArgumentException("not support entity. ("+entity.getClass().getSimpleName()+")");
        }

        float[] length = new float[CALC_DATA_LENGTH];

        // Seconds divided by 60 give minutes for the still and restless slots.
        if( de != null ) {
            length[0] = de.getDailyDataSleep().getStillDuration() / 60;
            length[1] = de.getDailyDataSleep().getRestlessDuration() / 60;
        }
        else if( entity != null ){
            length[0] = e.getStillDurationSum() / 60;
            length[1] = e.getRestlessDurationSum() / 60;
        }

        // 59999分で丸める
        for( int i = 0; i < CALC_DATA_LENGTH; i++){
            // Caps each value at 59999 minutes; e.g. 3,600,060 seconds gives 60001 minutes, shown
            // as 59999.
            length[i] = Math.min(length[i], 59999);
        }

        synchronized (calcData) {
            for( int i = 0; i < CALC_DATA_LENGTH; i++ ) {
                // Gives the entry its new target for onExec to move toward.
                calcData[i].setTarget(length[i]);

                // アニメーション無しの場合は値を即反映
                if( !isAnmate ){
                    // Without animation the value is set at once and the global bundle rewritten;
                    // the final pass stores both new values.
                    calcData[i].setNowValue(length[i]);
                    // 保存ステートにバンドルを保持していく
                    SaveState ss = Global.getSaveState();
                    Bundle saveState = ss.getBundle(SleepDetailDataFragment.class.getName());
                    onSaveInstanceState(saveState);
                }
            }
        }
    }
}
