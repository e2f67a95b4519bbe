/*
 * Drives the meter-graph sync sequences and keeps a static cache of wellness entities, grouped by
 * term bucket and meter type, that the screen reads through getEntity. Each start method builds a
 * sequence key from a hex date and term type, sets static arguments on a task class and hands the
 * task to the CallbackTaskAccessor, which tracks running sequences and awaited request ids.
 * Results arrive as messages polled from the global queue. They are handled on the main looper,
 * where they drive the progress bar and error state and stash received entities in the global save
 * state until receiveEntity moves them into the cache. Progress listeners get onStart, onProgress
 * and onFinished around each sync.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.epson.pulsenseview.application.meter.MeterGraphApp;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.MeterData;
import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.entity.appmessage.MeterGraphMessage;
import com.epson.pulsenseview.entity.appmessage.UploadServiceErrorMessage;
import com.epson.pulsenseview.entity.meter.WEDataCalorieEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyCalorieEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyExerciseEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailySleepEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyStepEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyStressEntity;
import com.epson.pulsenseview.entity.meter.WEDataEntity;
import com.epson.pulsenseview.entity.meter.WEDataExerciseEntity;
import com.epson.pulsenseview.entity.meter.WEDataSleepEntity;
import com.epson.pulsenseview.entity.meter.WEDataStepEntity;
import com.epson.pulsenseview.entity.meter.WEDataStressEntity;
import com.epson.pulsenseview.entity.sqlite.WorkAccumulateDailyEntity;
import com.epson.pulsenseview.entity.sqlite.WorkGoalRecordEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.ErrorCountHelper;
import com.epson.pulsenseview.helper.TermSelectHelper;
import com.epson.pulsenseview.helper.TimeMeasurementHelper;
import com.epson.pulsenseview.model.sqlite.CacheGoalRecordModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkAccumulateDailyModel;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PermanentPreferencesUtils;
import com.epson.pulsenseview.utility.calendar.CalendarUtils;
import com.epson.pulsenseview.view.mainapp.MainFragmentContext;
import com.epson.pulsenseview.view.mainapp.meter_graph.MeterType;
import com.epson.pulsenseview.view.mainapp.meter_graph.UpdateButton;
import com.epson.pulsenseview.view.mainapp.meter_graph.WEDataEmptyEntityFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteException;

public class SequenceControllerImpl extends SequenceController {
    /**
     * Created once per controller from the activity. Every sequence start, cancel and response
     * check goes through it: it holds which sequences and request ids are live, the last and shown
     * errors, the residue-sync flag and the simple-summary mode.
     */
    private CallbackTaskAccessor ctAccessor;
    /**
     * Set only by onDestroy and read by onResponse(). Both touch it inside synchronized (lock), so
     * once onDestroy returns, no later onResponse() call polls the queue.
     */
    private boolean callbackTaskAccessDisabled = false;
    /**
     * True after canceSequenced removed a running screen-transition or update sequence, and
     * cleared whenever either of those sequences starts. While it is false, a non-first-boot
     * screen transition on the same day with no background upload is skipped. It is persisted by
     * saveInstanceState.
     */
    private boolean sequenceCancelled = false;
    /**
     * Last value given to setProgressBar. It is 0 at start and end, 0.4 or 0.5 at the
     * simple-summary and workout marks, and 1.0 on upload complete. getProgress returns it, and it
     * survives instance-state saves.
     */
    private float lastProgress = 0f;
    private IMeterGraphUpdateViewListener meterGraphUpdateViewListener;
    /**
     * Monitor for callbackTaskAccessDisabled only; the listener list is guarded by its own
     * monitor.
     */
    private Object lock = new Object();
    /**
     * Every add, remove and iteration synchronizes on this list, so another thread cannot change
     * it while a notification loop iterates it. It is an ArrayList, so the same listener added
     * twice is notified twice.
     */
    private List<ISyncSequenceProgressListener> syncSequenceProgressListeners = new ArrayList<ISyncSequenceProgressListener>();
    private MainActivity activity;
    private MainFragmentContext mfContext;
    /**
     * Keys inside this class's save-state bundle, stored next to the accessor's bundle, which is
     * kept under the accessor class name.
     */
    private static final String KEY_SAVE_SEQUENCE_CANCELLED = "sequenceCancelled";
    private static final String KEY_SAVE_LAST_PROGRESS = "lastProgress";
    /**
     * Minimum gap between foreground update starts, measured from lastSyncStartDate: 60000 ms, one
     * minute.
     */
    private static final long SYNC_START_INTERVAL = 60000L;
    /**
     * Wall-clock millis of the last screen-transition or update start; -1 means none yet and
     * disables the interval check. Example: with the last start at 1,000,000, a foreground update
     * at 1,030,000 is dropped, because 1,000,000 + 60,000 = 1,060,000 is still ahead.
     */
    private long lastSyncStartDate = -1;

    /**
     * Needs the activity's MainFragmentContext at construction. It is cached in mfContext and read
     * for the current term and meter type on every lookup.
     */
    public SequenceControllerImpl(MainActivity activity) {
        this.activity = activity;
        this.mfContext = activity.getMainFragmentContext();
        this.ctAccessor = new CallbackTaskAccessor(activity);
        // weEntities is static, so a controller built later, such as after the activity is
        // recreated, keeps the entities cached by an earlier one. Only an empty cache is filled
        // with empty entities here.
        if (weEntities.isEmpty()) {
            initEntityCache();
        }
    }

    /**
     * IMeterGraphUpdateViewListenerを登録します。
     *
     * @param listener IMeterGraphUpdateViewListener
     */
    @Override
    public void setMeterGraphUpdateViewListener(IMeterGraphUpdateViewListener listener) {
        // Every call to this listener in the class checks it for null first, so passing null
        // simply mutes the view callbacks.
        meterGraphUpdateViewListener = listener;
    }

    /**
     * Registered listeners get onStart, onProgress, onFinished, onSummaryReady and the
     * simple-summary and workout response callbacks.
     */
    @Override
    public void addSyncSequenceProgressListener(ISyncSequenceProgressListener listener) {
        synchronized (syncSequenceProgressListeners) {
            syncSequenceProgressListeners.add(listener);
        }
    }

    @Override
    public void removeSyncSequenceProgressListener(ISyncSequenceProgressListener listener) {
        // ArrayList.remove drops only the first matching entry, so a listener added twice must be
        // removed twice.
        synchronized (syncSequenceProgressListeners) {
            syncSequenceProgressListeners.remove(listener);
        }
    }

    /**
     * 選択中のメーターとメーターグラフのウェルネスデータエンティティを取得します。
     *
     * @return ウェルネスデータエンティティ
     * @see WEDataEntity
     */
    @Override
    public WEDataEntity getEntity() {
        // Maps the selected term to its cache bucket by start date, term type and today, then
        // picks the current meter type. Example: a DAY term starting today resolves to
        // DAILY_SUMMARY, a DAY term starting on an earlier day resolves to DAY, and any week term
        // resolves to WEEK.
        TermSelectHelper termHelper = mfContext.getTermMeterGraph();
        return weEntities.get(CashTermType.valueOf(termHelper.getTermDate().getStart(), termHelper.getTermType(), termHelper.getToday())).get(mfContext.getCurrantMeterType());
    }

    /**
     * メーターグラフのウェルネスデータエンティティのリストを取得します。
     *
     * @return ウェルネスデータエンティティのリスト
     */
    @Override
    public List<WEDataEntity> getEntitis() {
        TermSelectHelper termHelper = mfContext.getTermMeterGraph();
        // Wraps the bucket's values in a new list, so callers can reorder or trim it without
        // touching the cache. The entities themselves are the cached instances.
        return new ArrayList<WEDataEntity>(weEntities.get(CashTermType.valueOf(termHelper.getTermDate().getStart(), termHelper.getTermType(), termHelper.getToday())).values());
    }

    /**
     * 一つのエンティティを「表示中」にセットします。
     *
     * @param weDataEntity ウェルネスデータエンティティ
     */
    @Override
    public void setDisplayingEntity(WEDataEntity weDataEntity) {
        // Writes into the DISPLAYING bucket, which valueOf never selects, so the entry is read
        // back only through getDisplayingEntity and lessenFromDisplayingEntity. Per-term and daily
        // variants of a meter share one key, so a later call replaces the earlier one. An entity
        // of any other class is ignored.
        WEDataEntityMap map = weEntities.get(CashTermType.DISPLAYING);
        if ((weDataEntity instanceof WEDataStressEntity) || (weDataEntity instanceof WEDataDailyStressEntity)) {
            map.put(MeterType.STRESS, weDataEntity);
        } else if ((weDataEntity instanceof WEDataExerciseEntity) || (weDataEntity instanceof WEDataDailyExerciseEntity)) {
            map.put(MeterType.EXERCISE, weDataEntity);
        } else if ((weDataEntity instanceof WEDataCalorieEntity) || (weDataEntity instanceof WEDataDailyCalorieEntity)) {
            map.put(MeterType.CALORIE, weDataEntity);
        } else if ((weDataEntity instanceof WEDataSleepEntity) || (weDataEntity instanceof WEDataDailySleepEntity)) {
            map.put(MeterType.SLEEP, weDataEntity);
        } else if ((weDataEntity instanceof WEDataStepEntity) || (weDataEntity instanceof WEDataDailyStepEntity)) {
            map.put(MeterType.STEP, weDataEntity);
        }
    }

    /**
     * 表示中のエンティティを取得します。
     *
     * @return ウェルネスデータエンティティ
     */
    WEDataEntity getDisplayingEntity() {
        // Reads the DISPLAYING bucket for the meter type currently selected on the screen,
        // returning whatever setDisplayingEntity or initEntityCache last stored there.
        return weEntities.get(CashTermType.DISPLAYING).get(mfContext.getCurrantMeterType());
    }

    /**
     * 表示中のエンティティから指定したデータを減算します。
     *
     * @param weDataEntity 減算データ
     * @return 減算の結果、対象外の場合は false
     */
    boolean lessenFromDisplayingEntity(WEDataEntity weDataEntity) {
        // Daily variants are tested before per-term ones. The argument's class decides which key
        // is read and what the stored entry is cast to, so the DISPLAYING entry for that meter
        // must have the same class or the cast throws. The result is whatever that entity's lessen
        // returns; an argument of no listed class yields false.
        WEDataEntityMap map = weEntities.get(CashTermType.DISPLAYING);
        if (weDataEntity instanceof WEDataDailyStressEntity) {
            return ((WEDataDailyStressEntity) (map.get(MeterType.STRESS))).lessen((WEDataDailyStressEntity) weDataEntity);
        } else if (weDataEntity instanceof WEDataDailyExerciseEntity) {
            return ((WEDataDailyExerciseEntity) (map.get(MeterType.EXERCISE))).lessen((WEDataDailyExerciseEntity) weDataEntity);
        } else if (weDataEntity instanceof WEDataDailyCalorieEntity) {
            return ((WEDataDailyCalorieEntity) (map.get(MeterType.CALORIE))).lessen((WEDataDailyCalorieEntity) weDataEntity);
        } else if (weDataEntity instanceof WEDataDailySleepEntity) {
            return ((WEDataDailySleepEntity) (map.get(MeterType.SLEEP))).lessen((WEDataDailySleepEntity) weDataEntity);
        } else if (weDataEntity instanceof WEDataDailyStepEntity) {
            return ((WEDataDailyStepEntity) (map.get(MeterType.STEP))).lessen((WEDataDailyStepEntity) weDataEntity);
        } else if (weDataEntity instanceof WEDataStressEntity) {
            return ((WEDataStressEntity) (map.get(MeterType.STRESS))).lessen((WEDataStressEntity) weDataEntity);
        } else if (weDataEntity instanceof WEDataExerciseEntity) {
            return ((WEDataExerciseEntity) (map.get(MeterType.EXERCISE))).lessen((WEDataExerciseEntity) weDataEntity);
        } else if (weDataEntity instanceof WEDataCalorieEntity) {
            return ((WEDataCalorieEntity) (map.get(MeterType.CALORIE))).lessen((WEDataCalorieEntity) weDataEntity);
        } else if (weDataEntity instanceof WEDataSleepEntity) {
            return ((WEDataSleepEntity) (map.get(MeterType.SLEEP))).lessen((WEDataSleepEntity) weDataEntity);
        } else if (weDataEntity instanceof WEDataStepEntity) {
            return ((WEDataStepEntity) (map.get(MeterType.STEP))).lessen((WEDataStepEntity) weDataEntity);
        }
        return false;
    }

    @Override
    public void initEntityCache() {
        // Drops every bucket and rebuilds all five with empty entities from
        // WEDataEmptyEntityFactory. A separate TermSelectHelper built from the screen's helper is
        // given each bucket's term type, so DAILY_SUMMARY, DAY and DISPLAYING are built as day
        // terms, and WEEK and MONTH as week and month terms.
        weEntities.clear();
        TermSelectHelper cachedTermHelper = new TermSelectHelper(activity.getMainFragmentContext().getTermMeterGraph());
        for (CashTermType cashTermType : CashTermType.values()) {
            cachedTermHelper.setTermType(cashTermType.toTermType());
            WEDataEntityMap map = new WEDataEntityMap();
            map.put(MeterType.STRESS, WEDataEmptyEntityFactory.createWEDataEntity(MeterType.STRESS, cachedTermHelper));
            map.put(MeterType.EXERCISE, WEDataEmptyEntityFactory.createWEDataEntity(MeterType.EXERCISE, cachedTermHelper));
            map.put(MeterType.CALORIE, WEDataEmptyEntityFactory.createWEDataEntity(MeterType.CALORIE, cachedTermHelper));
            map.put(MeterType.SLEEP, WEDataEmptyEntityFactory.createWEDataEntity(MeterType.SLEEP, cachedTermHelper));
            map.put(MeterType.STEP, WEDataEmptyEntityFactory.createWEDataEntity(MeterType.STEP, cachedTermHelper));
            weEntities.put(cashTermType, map);
        }
    }

    @Override
    public void startScreenTransitionSequence(final boolean firstBoot) {
        ErrorCountHelper.checkToday();
        if (firstBoot == false) {
            // Today is read before and after onCheckToday so the code can tell whether that
            // callback moved the screen to a new day. The comparison feeds the skip test below.
            Date beforeCheckToday = mfContext.getTermMeterGraph().getToday();
            if (meterGraphUpdateViewListener != null) {
                meterGraphUpdateViewListener.onCheckToday();
            }
            Date afterCheckToday = mfContext.getTermMeterGraph().getToday();
            // Goal values are read inside a transaction. Either SQLCipher's or the platform's
            // SQLiteException clears loadSucceeded and is only logged, and endTransaction runs in
            // finally, so the transaction is closed on both paths.
            Database mainDb = Database.open(false);
            // キャッシュデータを取得
            List<WorkGoalRecordEntity> goalRecordList = null;
            boolean loadSucceeded = true;
            mainDb.beginTransaction();
            try {
                goalRecordList = CacheGoalRecordModel.selectAll(mainDb);
                mainDb.setTransactionSuccessful();
            } catch (SQLiteException sqlException) {
                loadSucceeded = false;
                LogUtils.d("目標キャッシュDB 取得失敗 " + sqlException.toString());
            } catch (android.database.sqlite.SQLiteException sqlException) {
                loadSucceeded = false;
                LogUtils.d("目標キャッシュDB 取得失敗 " + sqlException.toString());
            } finally {
                mainDb.endTransaction();
            }

            // デイリーサマリーのエンティティに目標値をセット
            if (loadSucceeded && goalRecordList.size() > 0) {
                WEDataDailyExerciseEntity dailyExercise = (WEDataDailyExerciseEntity) weEntities.get(CashTermType.DAILY_SUMMARY).get(MeterType.EXERCISE);
                WEDataDailyCalorieEntity dailyCalorie = (WEDataDailyCalorieEntity) weEntities.get(CashTermType.DAILY_SUMMARY).get(MeterType.CALORIE);
                WEDataDailyStepEntity dailyStep = (WEDataDailyStepEntity) weEntities.get(CashTermType.DAILY_SUMMARY).get(MeterType.STEP);
                Long tz = (goalRecordList.get(0).getZoneDuration() != null) ? goalRecordList.get(0).getZoneDuration().longValue() : 0L;
                Long cb = (goalRecordList.get(0).getCalorieOut() != null) ? goalRecordList.get(0).getCalorieOut().longValue() : 0L;
                Long ct = (goalRecordList.get(0).getCalorieIn() != null) ? goalRecordList.get(0).getCalorieIn().longValue() : 0L;
                Long tStep = (goalRecordList.get(0).getStep() != null) ? goalRecordList.get(0).getStep().longValue() : 0L;
                dailyExercise.getDailyExerciseEntity().setTargetZoneDuration(tz);
                dailyCalorie.getDailyCalorieEntity().setTargetBurnCalorie(cb);
                dailyCalorie.getDailyCalorieEntity().setTargetTakenCalorie(ct);
                dailyStep.getDailyStepEntity().setTargetStep(tStep);
            }

            // A non-first boot stops here when all three hold: no background upload is running,
            // onCheckToday left the day unchanged, and the last sync was not cancelled. The goal
            // targets above are applied even when the sync is skipped.
            if (new MeterGraphApp(activity).isBackgroundUploadingRunning() == false && CalendarUtils.equalDays(beforeCheckToday, afterCheckToday) && sequenceCancelled == false) {
                LogUtils.f("SequenceController#startScreenTransitionSequence Skip because have not canceled.");
                return;
            }
        }
        // A new sequence starts from here. The cancel flag is cleared and the accessor's pending
        // state is cleared before progressStart resets the error state.
        sequenceCancelled = false;
        ctAccessor.clear();
        LogUtils.f("SequenceController#startScreenTransitionSequence firstBoot=" + firstBoot);
        LogUtils.d("[PERFORMANCE_DATA_SYNC] 同期開始");
        TimeMeasurementHelper.start(TimeMeasurementHelper.TAG_METER_SYNC, LogUtils.m() + ":start");
        // When a BLE service exists but BLE is off, the enabling dialog is posted to this thread's
        // looper, since new Handler() binds to the calling thread's Looper. The sequence still
        // starts, and the tag tells the dialog whether this is the first boot.
        if (Global.getBle().getBleService() != null && Global.getBle().isBleEnabled() == false) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (meterGraphUpdateViewListener != null) {
                        if (firstBoot) {
                            meterGraphUpdateViewListener.onShowBleEnablingDialog(TAG_BLE_ENABLING_DIALOG_FIRST_BOOT);
                        } else {
                            meterGraphUpdateViewListener.onShowBleEnablingDialog(TAG_BLE_ENABLING_DIALOG_SCREEN_TRANSITION);
                        }
                    }
                }
            });
        }
        Date today = mfContext.getTermMeterGraph().getToday();
        int termType = mfContext.getTermMeterGraph().getTermType();
        // The key ties responses and stashed entities to this day and term type, both written in
        // hex. Example: getTime() of 255 with term type 1 gives "sequenceScreenTransition.ff@1".
        String sequenceType = "sequenceScreenTransition." + String.format("%x@%x", today.getTime(), termType);
        // progressStart gets the fixed SEQUENCE_SCREEN_TRANSITION constant, not the per-day key
        // above, so error state is reset for the sequence kind.
        progressStart(CallbackTaskAccessor.SEQUENCE_SCREEN_TRANSITION);
        ctAccessor.setSimpleSummaryMode(false);
        // setArgs is static: arguments are stored on the task class before a new instance is sent
        // under the key. Today is passed both as start and as end date.
        ScreenTransitionTask1C.setArgs(ctAccessor, sequenceType, today, today, firstBoot);
        ctAccessor.send(sequenceType, new ScreenTransitionTask1C());
        // Set after sending, so the one-minute gap in startUpdateSequence counts from this start.
        lastSyncStartDate = System.currentTimeMillis();
    }

    @Override
    public void startChangeTermSequence() {
        LogUtils.f("SequenceController#startChangeTermSequence");
        TimeMeasurementHelper.start(TimeMeasurementHelper.TAG_METER_SYNC, LogUtils.m() + ":start");
        // A change-term sequence that is already running is abandoned. Both the change-term and
        // pre-change-term sequences are removed from the accessor, and a web-service cancel is
        // sent for each before the new term is loaded.
        if (ctAccessor.isChangeTermSequenceRunning()) {
            ctAccessor.remove(CallbackTaskAccessor.SEQUENCE_CHANGE_TERM);
            ctAccessor.remove(CallbackTaskAccessor.SEQUENCE_PRE_CHANGE_TERM);
            ctAccessor.sendMerterGraphWebServiceCancel(CallbackTaskAccessor.SEQUENCE_CHANGE_TERM);
            ctAccessor.sendMerterGraphWebServiceCancel(CallbackTaskAccessor.SEQUENCE_PRE_CHANGE_TERM);
        }
        TermSelectHelper.Term term = mfContext.getTermMeterGraph().getTermDate();
        int termType = mfContext.getTermMeterGraph().getTermType();
        // Keyed by the term start rather than today, so a response for an older term selection
        // carries a different key.
        String sequenceType = "sequenceChangeTerm." + String.format("%x@%x", term.getStart().getTime(), termType);
        // For a day term targeting today, the screen is only refreshed, and no fetch starts unless
        // the interrupt flag is set. In that case the flag is cleared and ChangeTermTask3M runs
        // for today.
        if (isSelectedTermToday()) {
            refreshWellness(true);
            if (ctAccessor.isChangeTermSequenceInterruptFlag()) {
                ctAccessor.setChangeTermSequenceInterruptFlag(false);
                ChangeTermTask3M.setArgs(ctAccessor, sequenceType, mfContext.getTermMeterGraph().getToday());
                ctAccessor.send(sequenceType, new ChangeTermTask3M());
            }
        } else {
            // Any other term first gets a fresh bucket of empty entities, so getEntity returns
            // empty data for it until receiveEntity fills it. PreChangeTermTask1C runs under the
            // fixed pre-change key only while no upload is in progress; ChangeTermTask1C always
            // runs.
            clearCache(termType);
            if (new MeterGraphApp(Global.getContext()).isUploading() == false) {
                PreChangeTermTask1C.setArgs(ctAccessor, CallbackTaskAccessor.SEQUENCE_PRE_CHANGE_TERM, term.getStart(), term.getNumberOfDays(), mfContext.getTermMeterGraph().getToday());
                ctAccessor.send(CallbackTaskAccessor.SEQUENCE_PRE_CHANGE_TERM, new PreChangeTermTask1C());
            }
            ChangeTermTask1C.setArgs(ctAccessor, sequenceType, term.getStart(), term.getNumberOfDays(), mfContext.getTermMeterGraph().getToday());
            ctAccessor.send(sequenceType, new ChangeTermTask1C());
        }
    }

    @Override
    public void startUpdateSequence(final boolean foreground) {
        ErrorCountHelper.checkToday();
        // While a screen-transition or update sequence is visible to the UI, nothing starts,
        // whoever calls.
        if (ctAccessor.isScreenTransitionSequenceUiRunning() || ctAccessor.isUpdateSequenceUiRunning()) {
            return;
        }
        // Background requests, and any request while a background upload runs, take the empty
        // branch and skip both throttles below. Otherwise a foreground request stops if either
        // sequence is running at all, or if less than 60 s has passed since the last start.
        if (foreground == false || new MeterGraphApp(activity).isBackgroundUploadingRunning()) {

        } else if (ctAccessor.isScreenTransitionSequenceRunning() || ctAccessor.isUpdateSequenceRunning()) {
            return;
        } else if (lastSyncStartDate >= 0 && lastSyncStartDate + SYNC_START_INTERVAL > System.currentTimeMillis()) {
            return;
        }
        // With BLE off, unlike the screen-transition path, the update is not started at all. Only
        // the dialog is posted, tagged by whether the request came from the foreground.
        if (Global.getBle().getBleService() != null && Global.getBle().isBleEnabled() == false) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (meterGraphUpdateViewListener != null) {
                        if (foreground) {
                            meterGraphUpdateViewListener.onShowBleEnablingDialog(TAG_BLE_ENABLING_DIALOG_UPDATE_RESTART);
                        } else {
                            meterGraphUpdateViewListener.onShowBleEnablingDialog(TAG_BLE_ENABLING_DIALOG_UPDATE_BUTTON);
                        }
                    }
                }
            });
            return;
        }
        // Only the cases let through above can reach here with a sequence still running. For each
        // running sequence, an upload cancel is sent, the sequence is removed and its web-service
        // request is cancelled before the new one starts.
        if (ctAccessor.isScreenTransitionSequenceRunning()) {
            LogUtils.d("cancel check : 起動シーケンスをキャンセル");
            ctAccessor.sendDataUploadCancel();
            ctAccessor.remove(CallbackTaskAccessor.SEQUENCE_SCREEN_TRANSITION);
            ctAccessor.sendMerterGraphWebServiceCancel(CallbackTaskAccessor.SEQUENCE_SCREEN_TRANSITION);
        }
        if (ctAccessor.isUpdateSequenceRunning()) {
            LogUtils.d("cancel check : 更新シーケンスをキャンセル");
            ctAccessor.sendDataUploadCancel();
            ctAccessor.remove(CallbackTaskAccessor.SEQUENCE_UPDATE);
            ctAccessor.sendMerterGraphWebServiceCancel(CallbackTaskAccessor.SEQUENCE_UPDATE);
        }
        LogUtils.f("SequenceController#startUpdateSequence foreground=" + foreground);
        LogUtils.d("[PERFORMANCE_DATA_SYNC] 同期開始");
        TimeMeasurementHelper.start(TimeMeasurementHelper.TAG_METER_SYNC, LogUtils.m() + ":start");
        ctAccessor.remove(CallbackTaskAccessor.SEQUENCE_RETURN_INPUT);
        sequenceCancelled = false;
        // onCheckToday runs before the term is read below, so the key, the dates and the cleared
        // bucket reflect the term as that callback leaves it.
        if (meterGraphUpdateViewListener != null) {
            meterGraphUpdateViewListener.onCheckToday();
        }
        progressStart(CallbackTaskAccessor.SEQUENCE_UPDATE);
        ctAccessor.setSimpleSummaryMode(false);
        TermSelectHelper.Term term = mfContext.getTermMeterGraph().getTermDate();
        int termType = mfContext.getTermMeterGraph().getTermType();
        String sequenceType = "sequenceUpdate." + String.format("%x@%x", term.getStart().getTime(), termType);
        // The selected term's bucket is emptied before the task is sent, so the screen shows empty
        // entities until this update's results arrive through receiveEntity.
        clearCache(termType);
        UpdateTask1C.setArgs(ctAccessor, sequenceType, term.getStart(), term.getNumberOfDays(), mfContext.getTermMeterGraph().getToday());
        ctAccessor.send(sequenceType, new UpdateTask1C());
        lastSyncStartDate = System.currentTimeMillis();
    }

    @Override
    public void startReturnInputSequence() {
        // Skipped while a UI-visible sync or any change-term sequence runs. Unlike the other
        // starts, it does not call progressStart, clear the cache or touch lastSyncStartDate, so
        // the progress bar and the one-minute throttle are unaffected.
        if (ctAccessor.isScreenTransitionSequenceUiRunning() || ctAccessor.isChangeTermSequenceRunning() || ctAccessor.isUpdateSequenceUiRunning()) {
            return;
        }
        LogUtils.f("SequenceController#startReturnInputSequence");
        TimeMeasurementHelper.start(TimeMeasurementHelper.TAG_METER_SYNC, LogUtils.m() + ":start");
        TermSelectHelper termHelper = mfContext.getTermMeterGraph();
        TermSelectHelper.Term term = termHelper.getTermDate();
        int termType = termHelper.getTermType();
        String sequenceType = "returnInput." + String.format("%x@%x", term.getStart().getTime(), termType);
        ReturnInputTask1M.setArgs(ctAccessor, sequenceType, term.getStart(), term.getNumberOfDays(), termHelper.getToday());
        ctAccessor.send(sequenceType, new ReturnInputTask1M());
    }

    /**
     * プログレスバーの割合を返します。
     *
     * @return 0-1
     */
    @Override
    public float getProgress() {
        // Returns the stored value rather than asking the accessor; after restoreInstanceState it
        // is the restored value.
        return lastProgress;
    }

    /**
     * シーケンスが実行中かどうかを返します。
     *
     * @return true:起動シーケンスまたは更新シーケンス、false：それ以外
     */
    @Override
    public boolean isSyncSequenceRunning() {
        // Counts a sequence whether or not the UI sees it, while the button variant below uses the
        // UI-visible checks. startUpdateSequence tests both sets in its guards.
        return ctAccessor.isScreenTransitionSequenceRunning() || ctAccessor.isUpdateSequenceRunning();
    }

    /**
     * ボタン押下時、シーケンスが実行中かどうかを返します。
     *
     * @return true:起動シーケンスまたは更新シーケンス、false：それ以外
     */
    @Override
    public boolean isSyncSequenceRunningWhenSeenFromButton() {
        return ctAccessor.isScreenTransitionSequenceUiRunning() || ctAccessor.isUpdateSequenceUiRunning();
    }

    /**
     * Builds a new MeterGraphApp for each call and only forwards the flag to it.
     */
    @Override
    public void setNotificationSummaryReady(boolean value) {
        new MeterGraphApp(activity).setNotificationBackgroundUpload(value);
    }

    public void onResponse() {
        // The lock keeps this poll and onDestroy from interleaving. Each call handles at most one
        // MeterGraphMessage, plus one UploadServiceErrorMessage when Global.isDefiniteDebug() is
        // true. Anything else stays queued for later calls or for processingAbsenceResponse.
        synchronized (lock) {
            if (callbackTaskAccessDisabled) {
                return;
            }
            {
                MeterGraphMessage message;
                message = Global.getMessageQueue().poll(MeterGraphMessage.class);
                if (message != null) {
                    onResponse(message);
                }
            }
            if (Global.isDefiniteDebug()) {
                // メーターグラフWebサービスエラーが存在する場合
                UploadServiceErrorMessage serviceErrorMessage;
                serviceErrorMessage = Global.getMessageQueue().poll(UploadServiceErrorMessage.class);
                if (serviceErrorMessage != null) {
                    onResponse(serviceErrorMessage);
                }
            }
        }
    }

    /**
     * Runs on resume to handle messages that no onResponse() call polled. It first clears the
     * save-state bundle under this class's name, the bundle that putReceiveEntity writes, then
     * replays every queued meter message and, in definite-debug mode, every error message. It does
     * not check callbackTaskAccessDisabled.
     */
    private void processingAbsenceResponse() {
        LogUtils.f("SequenceController#processingAbsenceResponse");
        // reset
        Global.getSaveState().clear(SequenceControllerImpl.class.getName());

        List<MeterGraphMessage> messageList;
        messageList = Global.getMessageQueue().pollAll(MeterGraphMessage.class);
        for (MeterGraphMessage message : messageList) {
            onResponse(message);
        }
        if (Global.isDefiniteDebug()) {
            List<UploadServiceErrorMessage> errorMessageList = Global.getMessageQueue().pollAll(UploadServiceErrorMessage.class);
            for (UploadServiceErrorMessage errorMessage : errorMessageList) {
                onResponse(errorMessage);
            }
        }
    }

    private void onResponse(final MeterGraphMessage message) {
        LogUtils.f("SequenceController#onResponse:" + message);
        if (message == null) {
            return;
        }

        // A background-upload start is handled at once on the calling thread and only tells
        // listeners the summary is ready. Every other message is handled later on the main looper.
        if (MeterData.BACKGROUND_UPLOAD_START == message.getMeterData()) {
            synchronized (syncSequenceProgressListeners) {
                for (ISyncSequenceProgressListener listener : syncSequenceProgressListeners) {
                    listener.onSummaryReady();
                }
            }
            return;
        }


        // UIスレッドとして実行する
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Simple-summary and workout results reach listeners only while the accessor still
                // waits for that request id, so answers to removed sequences are not reported.
                if (ctAccessor.isWaiting(message.getRequestId())) {
                    switch (message.getMeterData()) {
                        case SIMPLE_SUMMARY:
                            synchronized (syncSequenceProgressListeners) {
                                for (ISyncSequenceProgressListener listener : syncSequenceProgressListeners) {
                                    listener.onResponseSimpleSummary(message.getLocalError());
                                }
                            }
                            break;
                        case WORKOUT:
                            synchronized (syncSequenceProgressListeners) {
                                for (ISyncSequenceProgressListener listener : syncSequenceProgressListeners) {
                                    listener.onResponseWorkout(message.getLocalError());
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                // A CANCEL, or an UPLOAD_COMPLETE arriving while an upload cancel is awaited, only
                // completes the cancel. Such a completion does not move the progress bar.
                if (MeterData.CANCEL == message.getMeterData() || (MeterData.UPLOAD_COMPLETE == message.getMeterData() && ctAccessor.isDataUploadCancelWaiting())) {// キャンセルの場合
                    ctAccessor.receiveDataUploadCancel();
                } else if (MeterData.UPLOAD_START == message.getMeterData()) {
                    // アップロード開始時は何もしない
                } else if (MeterData.UPLOADING == message.getMeterData()) {// アップロード中の場合
                    // Progress for a request that is no longer awaited is ignored.
                    if (ctAccessor.isWaiting(message.getRequestId()) == false) {
                        return;
                    }
                    float percent = 0f;
                    if (message.getPercent() != null) {
                        percent = message.getPercent().floatValue();
                    }
                    // The bar is split into bands: simple summary 0 to 0.4, workout 0.4 to 0.5,
                    // and passage upload 0.5 to 1.0 in simple-summary mode or 0 to 1.0 otherwise.
                    // Example at 50 percent: passage upload in simple-summary mode gives 0.5 / 2 +
                    // 0.5 = 0.75, without that mode 0.5, workout 0.05 + 0.4 = 0.45, and anything
                    // else 0.2. A null percent counts as 0.
                    if (ctAccessor.isPassageUploadSequenceRunning()) {
                        if (ctAccessor.isSimpleSummaryMode()) {
                            setProgressBar((percent / 100f / 2f) + 0.5f);
                        } else {
                            setProgressBar(percent / 100f);
                        }
                    } else if (ctAccessor.isGetWorkoutSequenceRunning()) {
                        setProgressBar((percent / 100f * 0.1f) + 0.4f);
                    } else {
                        setProgressBar(percent / 100f * 0.4f);
                    }
                    if (Global.isDebug() && meterGraphUpdateViewListener != null) {
                        meterGraphUpdateViewListener.onDebugProgress(percent);
                    }
                } else {
                    // Every other message type is applied only while its request id is still
                    // awaited; otherwise it is dropped.
                    boolean simpleAndWorkoutWaiting =
                            ctAccessor.isWaiting(message.getRequestId());

                    if (simpleAndWorkoutWaiting) {
                        // UPLOAD_COMPLETE fills the bar, while simple summary and workout pin it
                        // to the ends of their bands, 0.4 and 0.5.
                        if (MeterData.UPLOAD_COMPLETE == message.getMeterData()) {
                            setProgressBar(1.0f);
                            if (Global.isDebug() && meterGraphUpdateViewListener != null) {
                                meterGraphUpdateViewListener.onDebugProgress(100.0f);
                            }
                        }
                        // A simple summary that failed with BLE_COMMAND_INVALID_DATA_CLASS_ID does
                        // not advance the bar to 0.4, but it is still recorded below.
                        if (MeterData.SIMPLE_SUMMARY == message.getMeterData() && LocalError.BLE_COMMAND_INVALID_DATA_CLASS_ID != message.getLocalError()) {
                            setProgressBar(0.4f);
                            if (Global.isDebug() && meterGraphUpdateViewListener != null) {
                                meterGraphUpdateViewListener.onDebugProgress(80.0f);
                            }
                        }
                        if (MeterData.WORKOUT == message.getMeterData()) {
                            setProgressBar(0.5f);
                            if (Global.isDebug() && meterGraphUpdateViewListener != null) {
                                meterGraphUpdateViewListener.onDebugProgress(100.0f);
                            }
                        }
                        // The residue-sync flag is sticky: a message can set it, but nothing here
                        // clears it. Only progressStart and updateButtonEnd reset it.
                        if (message.isResidueSync()) {
                            ctAccessor.setResidueSync(true);
                        }
                        // Errors are recorded only for screen-transition or update requests with a
                        // non-SUCCESS status. A BLE_ error always replaces the shown error, and
                        // any other error fills it only when it is empty. Example: a web error
                        // followed by a BLE error shows the BLE one, and a BLE error followed by a
                        // web error keeps the BLE one.
                        if ((ctAccessor.isScreenTransitionSequenceRequest(message.getRequestId()) || ctAccessor.isUpdateSequenceRequest(message.getRequestId())) && MeterStatus.SUCCESS != message.getMeterStatus()) {
                            ctAccessor.setLastError(message.getLocalError(), message.getRequestId());
                            if (message.getLocalError().name().startsWith("BLE_") || ctAccessor.getShowError() == null) {
                                ctAccessor.setShowError(message.getLocalError());
                            }
                        }
                        // Entities are stashed before receive is called, so they are already in
                        // the save-state bundle when the accessor marks the request as received.
                        ctAccessor.setResponseResult(message.getRequestId(), message.getMeterStatus().name());
                        putReceiveEntity(message);
                        ctAccessor.receive(message.getRequestId());
                    }
                }
            }
        });
    }

    /**
     * Debug only: maps web errors to a short label for onDebugError. A code without a label gets
     * one only if the message is a bad request; otherwise nothing is sent. Like the meter handler,
     * it runs on the main looper.
     */
    private void onResponse(final UploadServiceErrorMessage message) {
        if (message == null) {
            return;
        }
        // UIスレッドとして実行する
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // イベント実行
                if (Global.isDefiniteDebug()) {
                    String text = null;
                    switch (message.getError()) {
                        case WEB_VALIDATION_ERROR:
                            text = "妥当性×";
                            break;
                        case WEB_PARSE_ERROR:
                            text = "パース×";
                            break;
                        case WEB_INVALID_DATE:
                        case WEB_INVALID_START_DATE:
                        case WEB_INVALID_END_DATE:
                        case WEB_ARRIVE_AFTER_DEPART_DAYTIME:
                            text = "無効日付×";
                            break;
                        case WEB_INTERNAL_SERVER_ERROR:
                            text = "SV内部×";
                            break;
                        case WEB_DATA_ALREADY_EXISTS:
                        case WEB_RESOURCE_DUPLICATED:
                            text = "重複×";
                            break;
                        default:
                            if (message.isBadRequestrError()) {
                                text = "code400×";
                            }
                            break;
                    }

                    if (text != null && meterGraphUpdateViewListener != null) {
                        meterGraphUpdateViewListener.onDebugError(text);
                    }
                }
            }
        });
    }

    @Override
    public void canceSequenced() {
        // An upload cancel is sent even when no sequence is running. sequenceCancelled is set only
        // when a screen-transition or update sequence was actually removed, and that flag makes
        // the next non-first-boot screen transition run instead of being skipped.
        ctAccessor.sendDataUploadCancel();
        if (ctAccessor.isScreenTransitionSequenceRunning()) {
            LogUtils.d("cancel check : 起動シーケンスをキャンセル");
            ctAccessor.remove(CallbackTaskAccessor.SEQUENCE_SCREEN_TRANSITION);
            ctAccessor.sendMerterGraphWebServiceCancel(CallbackTaskAccessor.SEQUENCE_SCREEN_TRANSITION);
            sequenceCancelled = true;
        }
        if (ctAccessor.isUpdateSequenceRunning()) {
            LogUtils.d("cancel check : 更新シーケンスをキャンセル");
            ctAccessor.remove(CallbackTaskAccessor.SEQUENCE_UPDATE);
            ctAccessor.sendMerterGraphWebServiceCancel(CallbackTaskAccessor.SEQUENCE_UPDATE);
            sequenceCancelled = true;
        }
    }

    boolean isSelectedTermToday() {
        TermSelectHelper termHelper = mfContext.getTermMeterGraph();
        // True only for a DAY term whose target, not its start, falls on today's date. The same
        // date on a week or month term gives false.
        return CalendarUtils.equalDays(termHelper.getToday(), termHelper.getTarget()) && TermSelectHelper.DAY == termHelper.getTermType();
    }

    /*
     * 以下シーケンス処理で使用するメソッド群
     */
    private void progressStart(String sequenceType) {
        // Resets error and residue state for the given sequence kind and clears the debug
        // readouts. Listeners get onStart before the bar is set to 0, so onStart always comes
        // before the first onProgress.
        ctAccessor.setLastError(null, sequenceType);
        ctAccessor.setShowError(null);
        ctAccessor.setResidueSync(false);
        if (Global.isDebug() && meterGraphUpdateViewListener != null) {
            meterGraphUpdateViewListener.onDebugProgress(0f);
        }
        if (Global.isDefiniteDebug() && meterGraphUpdateViewListener != null) {
            meterGraphUpdateViewListener.onDebugError(null);
        }
        synchronized (syncSequenceProgressListeners) {
            for (ISyncSequenceProgressListener listener : syncSequenceProgressListeners) {
                listener.onStart();
            }
        }
        setProgressBar(0f);
    }

    void updateButtonEnd() {
        // The shown error and the residue flag are read, then cleared even when no listener is
        // set. Icon choice: no error and no residue gives NORMAL, no error with residue gives
        // WEB_ERROR, a BLE_ error gives BLE_ERROR, and any other error gives WEB_ERROR.
        LocalError showError = ctAccessor.getShowError();
        boolean residueSync = ctAccessor.isResidueSync();
        ctAccessor.setShowError(null);
        ctAccessor.setResidueSync(false);
        if (Global.isDebug() && meterGraphUpdateViewListener != null) {
            meterGraphUpdateViewListener.onDebugProgress(0f);
        }
        if (meterGraphUpdateViewListener != null) {
            if (showError == null) {
                if (residueSync) {
                    meterGraphUpdateViewListener.onUpdateButton(UpdateButton.Icon.WEB_ERROR);
                } else {
                    meterGraphUpdateViewListener.onUpdateButton(UpdateButton.Icon.NORMAL);
                }
            } else if (showError.name().startsWith("BLE_")) {
                meterGraphUpdateViewListener.onUpdateButton(UpdateButton.Icon.BLE_ERROR);
            } else {
                meterGraphUpdateViewListener.onUpdateButton(UpdateButton.Icon.WEB_ERROR);
            }
        }
    }

    void progressEnd() {
        // The button icon is settled first, then the bar returns to 0, then listeners get
        // onFinished, so at onFinished lastProgress is already 0.
        updateButtonEnd();
        setProgressBar(0f);
        synchronized (syncSequenceProgressListeners) {
            for (ISyncSequenceProgressListener listener : syncSequenceProgressListeners) {
                listener.onFinished();
            }
        }
    }

    void receiveEntity(Date startDate, Long numberOfDays, String sequenceType) {
        // Moves the entities stashed for the sequence into the cache bucket implied by the day
        // count and start date. numberOfDays must not be null.
        LogUtils.d("SequenceController#receiveEntity startDate=" + startDate + " numberOfDays=" + numberOfDays);
        TermSelectHelper termHelper = mfContext.getTermMeterGraph();
        WEDataEntityMap receiveEntities;
        // The stash is read and removed here, before the term check below, so results discarded as
        // stale are not kept either.
        receiveEntities = getReceiveEntity(sequenceType);
        CashTermType cashTermType;
        // Example: 1 day starting today gives DAILY_SUMMARY, 1 day on an earlier date gives DAY, 7
        // gives WEEK and 30 gives MONTH. Any count of 7 or below other than 1, including 0, gives
        // WEEK.
        if (numberOfDays.longValue() == 1L) {
            cashTermType = CashTermType.valueOf(startDate, TermSelectHelper.DAY, termHelper.getToday());
        } else if (numberOfDays <= 7L) {
            cashTermType = CashTermType.valueOf(startDate, TermSelectHelper.WEEK, termHelper.getToday());
        } else {
            cashTermType = CashTermType.valueOf(startDate, TermSelectHelper.MONTH, termHelper.getToday());
        }
        // 選択中の期間と一致しない受信データは反映しない
        if (cashTermType != CashTermType.DAILY_SUMMARY) {
            TermSelectHelper.Term term = termHelper.getTermDate();
            if (startDate.equals(term.getStart()) == false || numberOfDays.equals(term.getNumberOfDays()) == false) {
                LogUtils.d("SequenceController#receiveEntity term = " + term.toString());
                return;
            }
        }
        LogUtils.d(LogUtils.m() + " : received cashTermType = " + cashTermType);
        WEDataEntity stress = receiveEntities.get(MeterType.STRESS);
        WEDataEntity step = receiveEntities.get(MeterType.STEP);
        WEDataEntity exercise = receiveEntities.get(MeterType.EXERCISE);
        WEDataEntity calorie = receiveEntities.get(MeterType.CALORIE);
        WEDataEntity sleep = receiveEntities.get(MeterType.SLEEP);
        // A meter with nothing stashed keeps its cached entity unchanged.
        if (stress != null) {
            if (Global.isDebug()) {
                stress.showLog();
            }
            weEntities.get(cashTermType).put(MeterType.STRESS, stress);
        }
        if (exercise != null) {
            if (Global.isDebug()) {
                exercise.showLog();
            }
            weEntities.get(cashTermType).put(MeterType.EXERCISE, exercise);
        }
        if (calorie != null) {
            if (Global.isDebug()) {
                calorie.showLog();
            }
            weEntities.get(cashTermType).put(MeterType.CALORIE, calorie);
        }
        if (sleep != null) {
            if (Global.isDebug()) {
                sleep.showLog();
            }
            weEntities.get(cashTermType).put(MeterType.SLEEP, sleep);
        }
        if (step != null) {
            if (Global.isDebug()) {
                step.showLog();
            }
            weEntities.get(cashTermType).put(MeterType.STEP, step);
        }
    }

    boolean receiveDailySummary() {
        boolean changed = false;
        // Reads the accumulated-daily row and raises each cached daily-summary value to the stored
        // one when the stored one is larger; values are never lowered. Example: cached steps of
        // 4000 against a stored 4200 become 4200 and mark a change, while a stored 3900 leaves
        // 4000. A null row returns false.
        WorkAccumulateDailyEntity accumulateDailyEntity = WorkAccumulateDailyModel.select(Database.open(true));
        if (accumulateDailyEntity != null) {
            WEDataEntityMap cachedEntity = weEntities.get(CashTermType.DAILY_SUMMARY);
            WEDataEntity stress = cachedEntity.get(MeterType.STRESS);
            // The instanceof checks skip any meter whose daily-summary entry is not of its daily
            // class.
            if (stress instanceof WEDataDailyStressEntity) {
                WEDataDailyStressEntity dailyStress = (WEDataDailyStressEntity) stress;
                if ((dailyStress.getDailyDataStress().getElevatedDuration() < accumulateDailyEntity.getAccumulateExcitedTime())) {
                    dailyStress.getDailyDataStress().setElevatedDuration(accumulateDailyEntity.getAccumulateExcitedTime());
                    changed = true;
                }
                if ((dailyStress.getDailyDataStress().getRelaxedDuration() < accumulateDailyEntity.getAccumulateRelaxedTime())) {
                    dailyStress.getDailyDataStress().setRelaxedDuration(accumulateDailyEntity.getAccumulateRelaxedTime());
                    changed = true;
                }
            }
            WEDataEntity calorie = cachedEntity.get(MeterType.CALORIE);
            if (calorie instanceof WEDataDailyCalorieEntity) {
                WEDataDailyCalorieEntity dailyCalorie = (WEDataDailyCalorieEntity) calorie;
                if ((dailyCalorie.getDailyCalorieEntity().getActiveCalorieSum() < accumulateDailyEntity.getExerciseCalorie())) {
                    dailyCalorie.getDailyCalorieEntity().setActiveCalorieSum(accumulateDailyEntity.getExerciseCalorie());
                    changed = true;
                }
                if ((dailyCalorie.getDailyCalorieEntity().getRestingCalorieSum() < accumulateDailyEntity.getNonExerciseCalorie())) {
                    dailyCalorie.getDailyCalorieEntity().setRestingCalorieSum(accumulateDailyEntity.getNonExerciseCalorie());
                    changed = true;
                }
            }
            // Sleep durations are left alone whenever a today sleep edit date is stored in
            // preferences.
            String editDate = PermanentPreferencesUtils.getString(PreferencesKey.TODAY_SLEEP_EDIT_DATE);
            WEDataEntity sleep = cachedEntity.get(MeterType.SLEEP);
            if (sleep instanceof WEDataDailySleepEntity && editDate == null) {
                WEDataDailySleepEntity dailySleep = (WEDataDailySleepEntity) sleep;
                if ((dailySleep.getDailyDataSleep().getRestlessDuration() < accumulateDailyEntity.getAccumulateRestressSleepTime())) {
                    dailySleep.getDailyDataSleep().setRestlessDuration(accumulateDailyEntity.getAccumulateRestressSleepTime());
                    changed = true;
                }
                if ((dailySleep.getDailyDataSleep().getStillDuration() < accumulateDailyEntity.getAccumulateStillSleepTime())) {
                    dailySleep.getDailyDataSleep().setStillDuration(accumulateDailyEntity.getAccumulateStillSleepTime());
                    changed = true;
                }
            }
            WEDataEntity step = cachedEntity.get(MeterType.STEP);
            if (step instanceof WEDataDailyStepEntity) {
                WEDataDailyStepEntity dailyStep = (WEDataDailyStepEntity) step;
                if ((dailyStep.getDailyStepEntity().getStepSum() < accumulateDailyEntity.getAccumulateSteps())) {
                    dailyStep.getDailyStepEntity().setStepSum(accumulateDailyEntity.getAccumulateSteps());
                    changed = true;
                }
                if ((dailyStep.getDailyStepEntity().getDistance() < accumulateDailyEntity.getAccumulateDistance())) {
                    dailyStep.getDailyStepEntity().setDistance(accumulateDailyEntity.getAccumulateDistance());
                    changed = true;
                }
            }
            WEDataEntity exercise = cachedEntity.get(MeterType.EXERCISE);
            if (exercise instanceof WEDataDailyExerciseEntity) {
                WEDataDailyExerciseEntity dailyExercise = (WEDataDailyExerciseEntity) exercise;
                if ((dailyExercise.getDailyExerciseEntity().getBelowDuration() < accumulateDailyEntity.getAccumulateBelowTime())) {
                    dailyExercise.getDailyExerciseEntity().setBelowDuration(accumulateDailyEntity.getAccumulateBelowTime());
                    changed = true;
                }
                if ((dailyExercise.getDailyExerciseEntity().getZoneDuration() < accumulateDailyEntity.getAccumulateFatburnTime())) {
                    dailyExercise.getDailyExerciseEntity().setZoneDuration(accumulateDailyEntity.getAccumulateFatburnTime());
                    changed = true;
                }
                if ((dailyExercise.getDailyExerciseEntity().getAerobicDuration() < accumulateDailyEntity.getAccumulateAerobicTime())) {
                    dailyExercise.getDailyExerciseEntity().setAerobicDuration(accumulateDailyEntity.getAccumulateAerobicTime());
                    changed = true;
                }
                if ((dailyExercise.getDailyExerciseEntity().getAnaerobicDuration() < accumulateDailyEntity.getAccumulateNonAerobicTime())) {
                    dailyExercise.getDailyExerciseEntity().setAnaerobicDuration(accumulateDailyEntity.getAccumulateNonAerobicTime());
                    changed = true;
                }
                if ((dailyExercise.getDailyExerciseEntity().getMaximumDuration() < accumulateDailyEntity.getAccumulateMaximumTime())) {
                    dailyExercise.getDailyExerciseEntity().setMaximumDuration(accumulateDailyEntity.getAccumulateMaximumTime());
                    changed = true;
                }
            }
        }
        // changed is true if at least one field was raised.
        if (changed) {
            LogUtils.d(LogUtils.m() + " Use daily summary. " + accumulateDailyEntity);
        }
        return changed;
    }

    private void clearCache(int termType) {
        TermSelectHelper cacheTermHelper = new TermSelectHelper(activity.getMainFragmentContext().getTermMeterGraph());
        // Passing the epoch as today makes valueOf return DAY for a day term, unless the start
        // falls on that very day, so the daily-summary bucket is never cleared here. The start
        // date is read from the helper before its term type is set.
        CashTermType cashTermType = CashTermType.valueOf(cacheTermHelper.getTermDate().getStart(), termType, new Date(0L));
        cacheTermHelper.setTermType(termType);
        WEDataEntityMap map = new WEDataEntityMap();
        map.put(MeterType.STRESS, WEDataEmptyEntityFactory.createWEDataEntity(MeterType.STRESS, cacheTermHelper));
        map.put(MeterType.EXERCISE, WEDataEmptyEntityFactory.createWEDataEntity(MeterType.EXERCISE, cacheTermHelper));
        map.put(MeterType.CALORIE, WEDataEmptyEntityFactory.createWEDataEntity(MeterType.CALORIE, cacheTermHelper));
        map.put(MeterType.SLEEP, WEDataEmptyEntityFactory.createWEDataEntity(MeterType.SLEEP, cacheTermHelper));
        map.put(MeterType.STEP, WEDataEmptyEntityFactory.createWEDataEntity(MeterType.STEP, cacheTermHelper));
        weEntities.put(cashTermType, map);
    }

    private void putReceiveEntity(MeterGraphMessage message) {
        // 退避
        Bundle saveState = Global.getSaveState().getBundle(SequenceControllerImpl.class.getName());
        // Stashes the message's entities under the sequence type the accessor gives for its
        // request id, creating the nested bundle on first use. Messages of one sequence merge into
        // one bundle, and a later entity for the same meter replaces the earlier one.
        Bundle bundle = saveState.getBundle(ctAccessor.getSequenceType(message.getRequestId()));
        if (bundle == null) {
            bundle = new Bundle();
            saveState.putBundle(ctAccessor.getSequenceType(message.getRequestId()), bundle);
        }
        WEDataEntity calorie = message.getCalorieEntity();
        if (calorie != null) {
            bundle.putSerializable(MeterType.CALORIE, calorie);
        }
        WEDataEntity exercise = message.getExerciseEntity();
        if (exercise != null) {
            bundle.putSerializable(MeterType.EXERCISE, exercise);
        }
        WEDataEntity sleep = message.getSleepEntity();
        if (sleep != null) {
            bundle.putSerializable(MeterType.SLEEP, sleep);
        }
        WEDataEntity step = message.getStepEntity();
        if (step != null) {
            bundle.putSerializable(MeterType.STEP, step);
        }
        WEDataEntity stress = message.getStressEntity();
        if (stress != null) {
            bundle.putSerializable(MeterType.STRESS, stress);
        }
    }

    private WEDataEntityMap getReceiveEntity(String sequenceType) {
        // All five keys start mapped to null, so callers can get each meter and test the value for
        // null.
        WEDataEntityMap receiveEntities = new WEDataEntityMap();
        receiveEntities.put(MeterType.STRESS, null);
        receiveEntities.put(MeterType.EXERCISE, null);
        receiveEntities.put(MeterType.CALORIE, null);
        receiveEntities.put(MeterType.SLEEP, null);
        receiveEntities.put(MeterType.STEP, null);
        // 復帰
        Bundle saveState = Global.getSaveState().getBundle(SequenceControllerImpl.class.getName());
        Bundle bundle = saveState.getBundle(ctAccessor.getSequenceType(sequenceType));
        // Values that are not WEDataEntity are skipped. The nested bundle is removed after
        // reading, so each stash is consumed once.
        if (bundle != null) {
            {
                Serializable serializable = bundle.getSerializable(MeterType.CALORIE);
                if (serializable instanceof WEDataEntity) {
                    receiveEntities.put(MeterType.CALORIE, (WEDataEntity) serializable);
                }
            }
            {
                Serializable serializable = bundle.getSerializable(MeterType.EXERCISE);
                if (serializable instanceof WEDataEntity) {
                    receiveEntities.put(MeterType.EXERCISE, (WEDataEntity) serializable);
                }
            }
            {
                Serializable serializable = bundle.getSerializable(MeterType.SLEEP);
                if (serializable instanceof WEDataEntity) {
                    receiveEntities.put(MeterType.SLEEP, (WEDataEntity) serializable);
                }
            }
            {
                Serializable serializable = bundle.getSerializable(MeterType.STEP);
                if (serializable instanceof WEDataEntity) {
                    receiveEntities.put(MeterType.STEP, (WEDataEntity) serializable);
                }
            }
            {
                Serializable serializable = bundle.getSerializable(MeterType.STRESS);
                if (serializable instanceof WEDataEntity) {
                    receiveEntities.put(MeterType.STRESS, (WEDataEntity) serializable);
                }
            }
            saveState.remove(ctAccessor.getSequenceType(sequenceType));
        }
        return receiveEntities;
    }

    private void setProgressBar(float progress) {
        // Not clamped: the value is stored and passed to every listener exactly as given.
        lastProgress = progress;
        synchronized (syncSequenceProgressListeners) {
            for (ISyncSequenceProgressListener listener : syncSequenceProgressListeners) {
                listener.onProgress(progress);
            }
        }
    }

    /**
     * This method and the three below forward to the view listener and do nothing while no
     * listener is registered.
     */
    void refreshWellness(boolean refresh) {
        if (meterGraphUpdateViewListener != null) {
            meterGraphUpdateViewListener.onRefreshWellness(refresh);
        }
    }

    void refreshMeter(boolean refresh) {
        if (meterGraphUpdateViewListener != null) {
            meterGraphUpdateViewListener.onRefreshMeter(refresh);
        }
    }

    void refreshGraph(boolean refresh) {
        if (meterGraphUpdateViewListener != null) {
            meterGraphUpdateViewListener.onRefreshGraph(refresh);
        }
    }

    void updateNewIcon() {
        if (meterGraphUpdateViewListener != null) {
            meterGraphUpdateViewListener.onUpdateNewIcon();
        }
    }

    public void saveInstanceState() {
        // Writes the accessor's state, the cancel flag and the progress into this class's
        // save-state bundle. restoreInstanceState reads back the same keys.
        Bundle saveState = Global.getSaveState().getBundle(getClass().getName());
        saveState.putBundle(ctAccessor.getClass().getName(), ctAccessor.onCreateInstanceState());
        saveState.putBoolean(KEY_SAVE_SEQUENCE_CANCELLED, sequenceCancelled);
        saveState.putFloat(KEY_SAVE_LAST_PROGRESS, lastProgress);
    }

    public void restoreInstanceState() {
        // A missing accessor bundle leaves the accessor untouched, and missing flags default to
        // false and 0.
        Bundle saveState = Global.getSaveState().getBundle(getClass().getName());
        {
            Bundle bundle = saveState.getBundle(ctAccessor.getClass().getName());
            if (bundle != null) {
                ctAccessor.onRestoreInstanceState(bundle);
            }
        }
        sequenceCancelled = saveState.getBoolean(KEY_SAVE_SEQUENCE_CANCELLED, false);
        lastProgress = saveState.getFloat(KEY_SAVE_LAST_PROGRESS, 0f);
    }

    /**
     * Activity から渡されるイベントを受け取るメソッド群
     */
    public void onResume() {
        // 取りこぼし回収
        processingAbsenceResponse();
    }

    public void onDestroy() {
        // After this, onResponse() returns at once, but processingAbsenceResponse is not gated by
        // the flag.
        synchronized (lock) {
            callbackTaskAccessDisabled = true;
        }
    }

    /**
     * Static, so it is shared by every controller instance and kept across activity recreation.
     * The outer key is the term bucket and the inner key the meter type. initEntityCache and
     * clearCache fill it; receiveEntity, receiveDailySummary, setDisplayingEntity and the goal
     * targets update it.
     */
    private static Map<CashTermType, WEDataEntityMap> weEntities = new HashMap<CashTermType, WEDataEntityMap>();

    /**
     * Keyed by the MeterType string constants, the same strings used as Bundle keys in the stash.
     */
    private class WEDataEntityMap extends HashMap<String, WEDataEntity> {
    }

    /**
     * キャッシュデータ種別のEnum
     */
    private enum CashTermType {
        /**
         * valueOf never returns DISPLAYING; only setDisplayingEntity and initEntityCache write
         * that bucket.
         */
        DAILY_SUMMARY, DAY, WEEK, MONTH, DISPLAYING;

        /**
         * DAILY_SUMMARY, DAY and DISPLAYING all map to the day term type.
         */
        public int toTermType() {
            if (this == WEEK) {
                return TermSelectHelper.WEEK;
            } else if (this == MONTH) {
                return TermSelectHelper.MONTH;
            }
            // DAY
            return TermSelectHelper.DAY;
        }

        /**
         * Overloads the enum's built-in valueOf(String). Week and month terms map by type alone.
         * For any other type, the bucket is DAILY_SUMMARY when startDate and today are zero days
         * apart, and DAY otherwise.
         */
        public static CashTermType valueOf(Date startDate, int termType, Date today) {
            if (TermSelectHelper.WEEK == termType) {
                return WEEK;
            } else if (TermSelectHelper.MONTH == termType) {
                return MONTH;
            }
            //　daily summary のチェックは日付でタイプを判断するために行う
            if (CalendarUtils.differenceDays(startDate, today) == 0) {
                return DAILY_SUMMARY;
            }
            return DAY;
        }
    }
}
