/*
 * Shows live heart-rate measurement: a start/stop button drives RtHeartrateApp, whose graph and
 * meter callbacks update the meter, the scrolling graph and the average and calorie text fields.
 * Graph entities arrive through onUpdateGraph and are only buffered under a shared lock. The timer
 * view's onUpdateTimer tick then draws them, so drawing happens at the timer's pace. State is
 * written to a Bundle both by the system and, in onDestroyView, into the global SaveState.
 * onCreateView restores it from whichever is available. In workout mode the counter is hidden, the
 * graph is enlarged, and measurement starts by itself when none is running.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.meter.IRtHeartrateGraphListener;
import com.epson.pulsenseview.application.meter.IRtHeartrateMeterListener;
import com.epson.pulsenseview.application.meter.RtHeartrateApp;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.entity.appmessage.RtHeartrateNotRestoredMessage;
import com.epson.pulsenseview.entity.meter.RtHeartrateGraphEntity;
import com.epson.pulsenseview.entity.meter.RtHeartrateMeterEntity;
import com.epson.pulsenseview.entity.sqlite.WorkRtHeartRateEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.global.SaveState;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.WorkOutCheckHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.epson.pulsenseview.view.meter.MeterImageManager;
import com.epson.pulsenseview.view.meter.RtHeartrateMeterGraphView;
import com.epson.pulsenseview.view.meter.adapter.RtHeartrateAdapter;
import com.epson.pulsenseview.view.widget.RtHeartRateGraphView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * リアルタイム心拍数フラグメント.
 */
public class RtHeartrateFragment extends BaseFragment
        implements IRtHeartrateMeterListener,
                    IRtHeartrateGraphListener,
                    RtHeartrateTimerView.IHeartrateTimerListener{
    /** stop watch button. */
    private Button stopWatchButton;
    /** stop watch Value. */
    private long stopWatchValue;
    /** button text ID. */
    private int buttonTextID;
    /** 起動判断. */
    private boolean isStart;
    /** 一時停止判断. */
    private boolean isPause;

    /** 状態保存用のキー. */
    private static final String KEY_STOP_WATCH_VALUE = "stopWatchValue";
    private static final String KEY_BUTTON_TEXT_ID = "buttonTextID";
    private static final String KEY_IS_START = "isStart";
    private static final String KEY_IS_PAUSE = "isPause";
    private static final String KEY_OPEN_REALTIME_TIME_CHANGE_ALERT = "openRealTimeTimeChangeAlert";
    private static final String KEY_AVE_HEARTRATE = "aveHeartrate";
    private static final String KEY_CALORIE_OUT = "calorieOut";
    /**
     * Key for the nested Bundle filled by the timer view's onSaveInstanceState; the timer view's
     * onCreateInstanceState result is stored separately under its class name.
     */
    private static final String KEY_RT_HEART_RATE_VIEW = "rtHeartRateView";

    /** AQuery. */
    private AQuery aq;

    /** Get AQuery. */
    public AQuery getAq() {
        return aq;
    }

    /** リアルタイム心拍数タイマー. */
    private RtHeartrateTimerView rtHeartRateView;
    /** リアルタイム心拍数グラフ. */
    private RtHeartRateGraphView rtHeatrateGraph;
    /** リアルタイム心拍数メーター. */
    private RtHeartrateMeterGraphView rtHeatrateMeterGraph;

    /** ワークアウト時のレイアウト調整用. */
    private View rtHeartRateFrameLayout;
    /**
     * Same view as rtHeatrateGraph (same resource id), kept as a plain View for the workout-mode
     * visibility, scale and margin changes; rtHeartRateGraphViewSize is the vertical scale applied
     * there.
     */
    private View rtHeartRateGraphView;
    private final float rtHeartRateGraphViewSize = 1.2f;

    /** タイマー処理でグラフを更新するために保持するグラフエンティティのコピー. */
    private RtHeartrateGraphEntity mCopyEntity = null;

    /**
     * Set when onUpdateGraph stores a new entity and cleared once onUpdateTimer has pushed it to
     * the graphs, so each entity adds graph points once while the text fields are refreshed on
     * every tick.
     */
    private boolean bCopyEntityUpdate = false;

    /** Object lock. */
    private Object lock = new Object();

    /** ログタイマー */
    private Timer mLogTimer = new Timer();
    /**
     * The log timer is scheduled in onCreate and cancelled in onDestroy; a java.util.Timer cannot
     * be scheduled again after cancel, so this pair is tied to one fragment instance.
     */
    private LogTimerTask mLogTimerTask = new LogTimerTask();

    /** リアルタイム時間ズレの確認ダイアログを表示中かどうかの判定用. */
    private boolean openRealTimeTimeChangeAlert = false;

    /** リアルタイム心拍数グラフが空かどうか. */
    private boolean emptyRtHeatrateGraph = true;

    /**
     * Loads the meter images through the global context at construction, before any view of this
     * fragment is created.
     */
    public RtHeartrateFragment() {
        MeterImageManager.get().loadImages(Global.getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The log task first runs after 10 s and then every 10 s; isStart starts false so a fresh
        // instance is stopped until a restore sets it.
        super.onCreate(savedInstanceState);
        // ログタイマーのスケジュール登録
        mLogTimer.schedule(mLogTimerTask, 10000L, 10000L);

        isStart = false;
    }

    @Override
    public void onDestroy() {
        // ログタイマーの解放
        mLogTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Reads the average and calorie fields through aq and the timer and meter views, so it
        // only works after onCreateView; onDestroyView also calls it with the global SaveState
        // bundle.
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_STOP_WATCH_VALUE, stopWatchValue);
        outState.putInt(KEY_BUTTON_TEXT_ID, buttonTextID);
        outState.putBoolean(KEY_IS_START, isStart);
        outState.putBoolean(KEY_IS_PAUSE, isPause);

        //リアルタイム時間変更アラートの表示状態を保持
        outState.putBoolean(KEY_OPEN_REALTIME_TIME_CHANGE_ALERT, openRealTimeTimeChangeAlert);

        outState.putString(KEY_AVE_HEARTRATE, aq.id(R.id.rt_heartrate_average_text).getText().toString());
        outState.putString(KEY_CALORIE_OUT, aq.id(R.id.rt_heartrate_calorie_text).getText().toString());

        //timerView
        Bundle rtHeartRateViewBundle = new Bundle();
        rtHeartRateView.onSaveInstanceState(rtHeartRateViewBundle);
        outState.putBundle(KEY_RT_HEART_RATE_VIEW, rtHeartRateViewBundle);
        // The timer view is saved twice: its instance state under KEY_RT_HEART_RATE_VIEW and its
        // onCreateInstanceState result under its class name; onHrViewStateRestored reads both in
        // that order.
        outState.putBundle(rtHeartRateView.getClass().getName(), rtHeartRateView.onCreateInstanceState());

        // The meter view writes its own keys into the same outState.
        rtHeatrateMeterGraph.onSaveInstanceState(outState);
    }

    /** 状態復元. */
    public void onHrViewStateRestored(Bundle savedInstanceState, boolean isDestroy){
        // isDestroy is true when the bundle comes from the global SaveState after the view was
        // destroyed; in that case isPause keeps its current value instead of the saved one.
        if(savedInstanceState == null){
            return;
        }
        stopWatchValue = savedInstanceState.getLong(KEY_STOP_WATCH_VALUE);
        buttonTextID = savedInstanceState.getInt(KEY_BUTTON_TEXT_ID);
        isStart = savedInstanceState.getBoolean(KEY_IS_START);

        if( !isDestroy){
            isPause = savedInstanceState.getBoolean(KEY_IS_PAUSE);
        }

        //リアルタイム時間変化の状態保持
        openRealTimeTimeChangeAlert = savedInstanceState.getBoolean(KEY_OPEN_REALTIME_TIME_CHANGE_ALERT);

        Bundle bundle = savedInstanceState.getBundle(KEY_RT_HEART_RATE_VIEW);
        if(bundle != null){
            rtHeartRateView.onViewStateRestored(bundle, isDestroy);
        }

        // After a view destruction with the timer stopped, the saved average and calorie texts are
        // not applied, leaving the defaults set in onCreateView.
        if(rtHeartRateView.isStop() && isDestroy){
        }else{
            aq.id(R.id.rt_heartrate_average_text).text(savedInstanceState.getString(KEY_AVE_HEARTRATE));
            aq.id(R.id.rt_heartrate_calorie_text).text(savedInstanceState.getString(KEY_CALORIE_OUT));
        }
        rtHeartRateView.onRestoreInstanceState(savedInstanceState.getBundle(rtHeartRateView.getClass().getName()));
        rtHeatrateMeterGraph.onViewStateRestored(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meter_realtime_heart_rate, container, false);

        aq = new AQuery(getActivity(), view);

        stopWatchButton = aq.id(R.id.realtime_heart_rate_stop_watch_button).getButton();
        rtHeartRateView = (RtHeartrateTimerView) aq.id(R.id.realtime_heart_rate_time_text).getView();
        // Registers this fragment as the timer view's listener, which is what drives
        // onUpdateTimer.
        rtHeartRateView.addHeartrateTimerListener(this);

        TextView heartRateAverageView = (TextView)aq.id(R.id.rt_heartrate_average_text).getView();
        heartRateAverageView.setText(RtHeartrateTimerView.DEFAULT_VALUE_STRING);
        TextView calorieView = (TextView)aq.id(R.id.rt_heartrate_calorie_text).getView();
        calorieView.setText(RtHeartrateTimerView.DEFAULT_VALUE_STRING);

        // Calories are labelled in cal for imperial units and kcal otherwise; only the unit label
        // changes here.
        if(EnvironmentPreferenceHelper.getUnitSystem() == EnvironmentPreferenceHelper.UnitSystemType.IMPERIAL_UNITS) {
            aq.id(R.id.rt_heartrate_calorie_unit_text).text(getString(R.string.common_unit_cal));
        }
        else{
            aq.id(R.id.rt_heartrate_calorie_unit_text).text(getString(R.string.common_unit_kcal));
        }

        rtHeatrateMeterGraph = (RtHeartrateMeterGraphView)aq.id(R.id.meter_realtime_heart_rate).getView();
        rtHeatrateGraph = (RtHeartRateGraphView)aq.id(R.id.meter_realtime_heart_rate_heartrate_graph_view).getView();
        rtHeatrateGraph.setGraphXScalePosition(1);
        rtHeatrateGraph.setGraphXScaleFormat(1);
        // Needs rtHeatrateGraph assigned on the previous lines, since clearing configures that
        // view.
        clearRtHeatrateGraph();

        // ワークアウト時はカウンターを隠してグラフを拡大表示する
        rtHeartRateFrameLayout =  aq.id(R.id.frameLayout_meter_realtime_heart_rate_counter).getView();
        rtHeartRateGraphView = aq.id(R.id.meter_realtime_heart_rate_heartrate_graph_view).getView();

        if (WorkOutCheckHelper.workOutCheck()) {
            rtHeartRateFrameLayout.setVisibility(View.GONE);
            rtHeartRateGraphView.setScaleY(rtHeartRateGraphViewSize);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)rtHeartRateGraphView.getLayoutParams();
            // Margins are given in dp and converted to pixels by conversionDp for the current
            // screen density.
            lp.setMargins(conversionDp(0), conversionDp(10), conversionDp(0), conversionDp(100));
            rtHeartRateGraphView.setLayoutParams(lp);
        }

        SaveState saveState = Global.getSaveState();
        // Taking the not-restored messages from the global queue; if any were present, neither the
        // system bundle nor the SaveState bundle is restored.
        List<?> notRestoredMessages = Global.getMessageQueue().pollAll(RtHeartrateNotRestoredMessage.class);
        // A system bundle restores with isDestroy false. Otherwise the button and stopwatch get
        // defaults, and then the SaveState bundle is applied with isDestroy true.
        if (savedInstanceState != null && notRestoredMessages.isEmpty()) {
            onHrViewStateRestored(savedInstanceState, false);
            // When paused, the graphs are rebuilt from the entity RtHeartrateApp still holds,
            // using the same redraw sequence as checkRealTimeTimeChange and onOverflow.
            if (isPause) {
                synchronized (lock) {
                    RtHeartrateGraphEntity graphEntity = new RtHeartrateApp(getActivity()).getRtHeartrateGraphEntity();
                    if (graphEntity != null) {
                        rtHeatrateMeterGraph.initRtHeartRateGraph();
                        rtHeatrateMeterGraph.setGraphFirst(true);
                        clearRtHeatrateGraph();
                        onUpdateGraph(graphEntity);
                        onUpdateTimer();
                    }
                }
            }
        } else {
            buttonTextID = R.string.realtime_meter_start;
            stopWatchValue = SystemClock.elapsedRealtime();

            if (saveState.hasBundle(RtHeartrateFragment.class.getName()) && notRestoredMessages.isEmpty()) {
                onHrViewStateRestored(saveState.getBundle(RtHeartrateFragment.class.getName()), true);
            }

            // With no measurement running, the timer and texts are reset. A run that was started
            // is turned into a paused state, so the screen shows the start label.
            if (!(new RtHeartrateApp(getActivity())).isBeingMeasured()) {
                rtHeartRateView.resetTimer();
                heartRateAverageView.setText(RtHeartrateTimerView.DEFAULT_VALUE_STRING);
                calorieView.setText(RtHeartrateTimerView.DEFAULT_VALUE_STRING);

                if(isStart) {
                    isPause = true;
                }

                buttonTextID = R.string.realtime_meter_start;
                isStart = false;

                stopWatchButton.setText(R.string.realtime_meter_start);
                rtHeartRateView.setStop(!isStart);
            }
        }

        // Applies whichever label the restore or default paths left in buttonTextID.
        stopWatchButton.setText(buttonTextID);

        //ダイアログ表示中だったら開き直す
        if( openRealTimeTimeChangeAlert ){
            showRealTimeTimeChangeAlert();
        }

        return view;
    }

    /**
     * Converts dp to pixels by the display density and truncates, e.g. density 2.0 turns 10 dp
     * into 20 px and density 1.5 turns 10 dp into 15 px.
     */
    private int conversionDp(float dpValue){
        final float scale = Global.getContext().getResources().getDisplayMetrics().density;
        return (int)(dpValue * scale);
    }

    @Override
    public void onStart() {
        super.onStart();
        // timer button event
        aq.id(R.id.realtime_heart_rate_stop_watch_button).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isStart){
                    stopTimer();
                }else{
                    startTimer();
                }
            }
        });

        // In workout mode measurement starts as soon as the fragment is visible if none is
        // running; onUpdateMeter repeats this check.
        if (WorkOutCheckHelper.workOutCheck()) {
            if (!(new RtHeartrateApp(getActivity())).isBeingMeasured()) {
                startTimer();
            }
        }
    }

    @Override
    public void onPause() {
        rtHeartRateView.onPause();
        rtHeatrateMeterGraph.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The time-change check runs before the timer and meter views resume, so a stopped run is
        // redrawn before ticking continues.
        checkRealTimeTimeChange();
        rtHeartRateView.onResume();
        rtHeatrateMeterGraph.onResume();
    }

    @Override
    public void onDestroyView() {
        // Saves into the bundle kept in the global SaveState under this class name, which
        // onCreateView later restores with isDestroy true.
        onSaveInstanceState(Global.getSaveState().getBundle(RtHeartrateFragment.class.getName()));
        super.onDestroyView();
    }

    /** stop watch start. */
    private void startTimer(){
        // Drops any buffered entity from a previous run so the next tick does not draw stale data.
        synchronized (lock) {
            mCopyEntity = null;
            bCopyEntityUpdate = false;
        }
        buttonTextID = R.string.realtime_meter_stop;
        // stop watch start
        rtHeartRateView.reset();
        // The timer view counts from the current wall-clock time.
        rtHeartRateView.setStartTime(System.currentTimeMillis());
        rtHeartRateView.setUseTimer(true);
        isStart = true;
        isPause = false;
        // Graphs are cleared and both text fields show 0 before new data arrives.
        rtHeatrateMeterGraph.initRtHeartRateGraph();
        clearRtHeatrateGraph();
        aq.id(R.id.rt_heartrate_average_text).text(Integer.toString(0));
        aq.id(R.id.rt_heartrate_calorie_text).text(Integer.toString(0));
        // In workout mode the app is started with a null date; otherwise it gets the timer view's
        // stop time as a Date.
        if (WorkOutCheckHelper.workOutCheck()) {
            new RtHeartrateApp(getActivity()).start(null);
        }
        else{
            new RtHeartrateApp(getActivity()).start(new Date((rtHeartRateView.getStopTime())));
        }
        // change text
        stopWatchButton.setText(buttonTextID);
        // Passes false, marking the timer view as running.
        rtHeartRateView.setStop(!isStart);
    }

    /** stop watch stop. */
    private void stopTimer(){
        // isPause is set only when a running measurement is stopped, not on a repeated stop.
        if(isStart){
            isPause = true;
        }
        buttonTextID = R.string.realtime_meter_start;
        isStart = false;
        RtHeartrateApp rtHeartrateApp = new RtHeartrateApp(getActivity());
        rtHeartrateApp.stop();
        // change text
        stopWatchButton.setText(buttonTextID);
        rtHeartRateView.setStop(!isStart);
    }

    /**
     * リアルタイム時間変化のチェック.
     */
    private void checkRealTimeTimeChange() {
        RtHeartrateApp rtHeartrateApp = new RtHeartrateApp(getActivity());
        // Acts only when the device data service exists and the app reports a stop caused by a
        // time change.
        if (RtHeartrateApp.getDeviceDataManagerService() != null && rtHeartrateApp.isStopReasonTimeChange()) {
            stopTimer();
            synchronized (lock) {
                if (!WorkOutCheckHelper.workOutCheck()) {
                    RtHeartrateGraphEntity graphEntity = rtHeartrateApp.getRtHeartrateGraphEntity();
                    if (graphEntity != null) {
                        rtHeatrateMeterGraph.initRtHeartRateGraph();
                        rtHeatrateMeterGraph.setGraphFirst(true);
                        clearRtHeatrateGraph();
                        onUpdateGraph(graphEntity);
                        onUpdateTimer();
                    }
                    if (rtHeartrateApp.getRtHeartrateEndTime() >= 0 && rtHeartrateApp.getRtHeartrateStartTime() >= 0) {
                        // Start and end times are in milliseconds and must both be non-negative;
                        // e.g. start 1000 and end 61000 set the counter to 60 s.
                        rtHeartRateView.setTimeCounter((rtHeartrateApp.getRtHeartrateEndTime() - rtHeartrateApp.getRtHeartrateStartTime()) / 1000); // ms to s
                    }
                }
            }
            if (!WorkOutCheckHelper.workOutCheck()) {
                showRealTimeTimeChangeAlert();
            }
        }
    }

    /**
     * The flag is set before the dialog opens and cleared by any of its three callbacks;
     * onSaveInstanceState keeps it so onCreateView can reopen the dialog.
     */
    private void showRealTimeTimeChangeAlert(){
        //フラグ更新
        openRealTimeTimeChangeAlert = true;

        DialogHelper.openCommonDialog(getActivity(),
                LocalError.REALTIME_TIME_CHANGE,
                new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onButtonClick(CommonDialog dialog, int which) {
                        //フラグ更新
                        openRealTimeTimeChangeAlert = false;
                    }

                    @Override
                    public void onDetailButtonClick(LocalError error) {
                        //フラグ更新
                        openRealTimeTimeChangeAlert = false;
                    }

                    @Override
                    public void onCancel() {
                        //フラグ更新
                        openRealTimeTimeChangeAlert = false;
                    }
                });
    }

    @Override
    public void onUpdateGraph(RtHeartrateGraphEntity graphEntity) {
        // Only stores the entity; drawing is deferred to onUpdateTimer, which the restore,
        // time-change and overflow paths call right after this.
        LogUtils.d(LogUtils.m() + " : " + graphEntity.toString());
        // グラフ更新
        // コピーを保持しておいてタイマー処理の中で更新
        synchronized (lock) {
            bCopyEntityUpdate = true;
            mCopyEntity = graphEntity;
        }
    }

    @Override
    public void onUpdateMeter(RtHeartrateMeterEntity meterEntity) {
        LogUtils.d(LogUtils.m() + " : " + meterEntity.toString());
        // Tells the log task that a meter update arrived during the current 10-second period.
        mLogTimerTask.receiveUpdateMeter();

        // 心拍数ゾーン更新
        RtHeartrateApp app = new RtHeartrateApp(getActivity());
        // HRMax and HRRest come from the stored physical fitness values and are written into the
        // incoming meter entity, as null when unavailable.
        RtHeartrateMeterEntity entity = app.getPhysicalFitness();
        Long HRMax = null;
        Long HRRest = null;
        if (entity != null) {
            if (entity.getHrMax() != null) {
                HRMax = entity.getHrMax();
            }
            if (entity.getHrRest() != null) {
                HRRest = entity.getHrRest();
            }
        }
        meterEntity.setHrMax(HRMax);
        meterEntity.setHrRest(HRRest);
        if (rtHeatrateMeterGraph != null) {
            rtHeatrateMeterGraph.updateMeter(new RtHeartrateAdapter(meterEntity), true);
        }

        // ワークアウト時は計測中でなければタイマーを起動する
        if (WorkOutCheckHelper.workOutCheck()) {
            if (!(new RtHeartrateApp(getActivity())).isBeingMeasured()) {
                startTimer();
            }
        }
    }

    @Override
    public void onUpdateTimer() {
        Long aveHeartrate;
        Long calorieOut;
        synchronized (lock) {
            // Returns when the fragment is detached, since getActivity() is needed below.
            if (getActivity() == null) {
                return;
            }
            if (mCopyEntity != null) {
                aveHeartrate = mCopyEntity.getAveHeartrate();
                calorieOut = mCopyEntity.getCalorieOut();
            }
            else {
                aveHeartrate = null;
                calorieOut = null;
            }

            if (aveHeartrate == null) {
                aveHeartrate = (long)0;
            }
            if (calorieOut == null) {
                calorieOut = (long)0;
            }

            // Caps the shown calories at four digits, e.g. 12345 is displayed as 9999.
            calorieOut = Math.min(calorieOut, 9999L);    //4桁までの表示とする

            // 設定
            aq.id(R.id.rt_heartrate_average_text).text(Long.toString(aveHeartrate));
            aq.id(R.id.rt_heartrate_calorie_text).text(Long.toString(calorieOut));

            if (mCopyEntity != null && bCopyEntityUpdate){
                bCopyEntityUpdate = false;
                // Missing maximum or minimum heart rates are stored as -1 on the buffered entity.
                if(mCopyEntity.getMaxHeartrate() == null) {
                    mCopyEntity.setMaxHeartrate(-1L);
                }
                if(mCopyEntity.getMinHeartrate() == null) {
                    mCopyEntity.setMinHeartrate(-1L);
                }

                // Entries whose heart rate is null are replaced by null in the entity's own list,
                // and heartrates gets null for them; e.g. rates [70, null] with a trailing null
                // entry give [70, null, null].
                List<WorkRtHeartRateEntity> rtHeartRateList = mCopyEntity.getHeartrateList();
                List<Long> heartrates = new ArrayList<Long>();
                for(int i = 0; i < rtHeartRateList.size(); i++) {
                    WorkRtHeartRateEntity e = rtHeartRateList.get(i);
                    if(e != null) { // 心拍数がnullの要素はnullに置き換える
                        if(e.getHeartRate() == null) rtHeartRateList.set(i, null);
                    }
                    if(e != null) {
                        heartrates.add(e.getHeartRate());
                    }
                    else {
                        heartrates.add(null);
                    }
                }

                rtHeatrateMeterGraph.setRtHeartrateGraphEntity(mCopyEntity, true);
                // The first entity after a clear sends the whole list. Every later one appends
                // only the newest value.
                if (emptyRtHeatrateGraph) {
                    emptyRtHeatrateGraph = false;
                    RtHeartrateApp app = new RtHeartrateApp(getActivity());
                    RtHeartrateMeterEntity entity = app.getPhysicalFitness();
                    if (entity != null) {
                        rtHeatrateGraph.setHRRestAndHRMax(entity.getHrRest(), entity.getHrMax());
                    }
                    else {
                        rtHeatrateGraph.setHRRestAndHRMax(28L, 220L);
                    }

                    // 先頭をnullで埋めて75件にする.
                    while(heartrates.size() < 75) heartrates.add(0, null);

                    rtHeatrateGraph.setHeartRateList(heartrates);
                    Log.i("test","=== heartrats size: "+heartrates.size());
                }
                else {
                    rtHeatrateGraph.add(heartrates.get(heartrates.size()-1));
                }
            }
        }
    }

    @Override
    public void onOverflow() {
        LogUtils.d(LogUtils.m());
        // タイマーストップ
        stopTimer();
        synchronized (lock) {
            // A redraw from the app's stored entity happens only when nothing was buffered, so
            // data already shown is not replaced.
            if (mCopyEntity == null) {
                RtHeartrateGraphEntity graphEntity = (new RtHeartrateApp(getActivity())).getRtHeartrateGraphEntity();
                if (graphEntity != null) {
                    rtHeatrateMeterGraph.initRtHeartRateGraph();
                    rtHeatrateMeterGraph.setGraphFirst(true);
                    clearRtHeatrateGraph();
                    onUpdateGraph(graphEntity);
                    onUpdateTimer();
                }
            }
        }
    }


    private void clearRtHeatrateGraph() {
        // Marks the graph empty so the next onUpdateTimer sends a full list instead of appending.
        emptyRtHeatrateGraph = true;
        rtHeatrateGraph.clear();
        rtHeatrateGraph.setHeartRatePopupEnabled(false);   // 全ての要素のポップ表示を無効にする（初期状態）
        rtHeatrateGraph.setGraphXMax(300L, -1L * 1 * 60);
        rtHeatrateGraph.setNumPerPlot(1);
        rtHeatrateGraph.setIgnoreTouch(true); // タッチ動作は無視する。

        // HRMax, HRRestもセット
        RtHeartrateApp app = new RtHeartrateApp(getActivity());
        RtHeartrateMeterEntity entity = app.getPhysicalFitness();
        if (entity != null) {
            rtHeatrateGraph.setHRRestAndHRMax(entity.getHrRest(), entity.getHrMax());
        }
        else {
            // Without physical fitness data, HRRest 28 and HRMax 220 are used, the same fallback
            // as in onUpdateTimer.
            rtHeatrateGraph.setHRRestAndHRMax(28L, 220L);
        }
    }

    /**
     * The methods are synchronized because the Timer thread calls run while onUpdateMeter sets the
     * flag. Each run logs a warning if no meter update came since the previous run, then clears
     * the flag.
     */
    private class LogTimerTask extends TimerTask
    {
        /**フラグ初期値設定.*/
        private boolean receiveUpdateMeter = false;

        public synchronized void receiveUpdateMeter()
        {
            /*フラグ更新.*/
            receiveUpdateMeter = true;
        }

        @Override
        public synchronized void run()
        {
            if (!receiveUpdateMeter)
            {
                LogUtils.f("LogTimerTask#run: UpdateMeter Notification has not come for 10 seconds.");
            }

            receiveUpdateMeter = false;
        }
    }
}
