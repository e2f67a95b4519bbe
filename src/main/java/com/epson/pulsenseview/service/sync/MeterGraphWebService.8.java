package com.epson.pulsenseview.service.sync;

import com.epson.pulsenseview.BaseIntentService;
import com.epson.pulsenseview.ble.callback.BleGetIndexTableCallback;
import com.epson.pulsenseview.ble.callback.BleWriteCompletionCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.controller.BleBinder;
import com.epson.pulsenseview.ble.controller.BleReader;
import com.epson.pulsenseview.ble.model.AccumulateDailyActivityModel;
import com.epson.pulsenseview.ble.model.AccumulateDailyExerciseModel;
import com.epson.pulsenseview.ble.model.AccumulateDailyZoneModel;
import com.epson.pulsenseview.ble.model.WorkoutModel;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.MeterData;
import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.entity.meter.MeterGraphServiceResponseEntity;
import com.epson.pulsenseview.entity.sqlite.WorkAccumulateDailyEntity;
import com.epson.pulsenseview.entity.sqlite.WorkWorkoutRecordEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.TimeMeasurementHelper;
import com.epson.pulsenseview.model.sqlite.CacheWorkoutRecordsModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkAccumulateDailyModel;
import com.epson.pulsenseview.model.sqlite.WorkoutRecoredsModel;
import com.epson.pulsenseview.service.upload.CallbackForwarderFactory;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PermanentPreferencesUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Abstract base for the meter sync service. Each process step sends one BLE request and then
 * blocks the calling worker thread until that request's callback has set its flag.
 */
public abstract class MeterGraphWebService extends BaseIntentService {

    /**
     * Runs only for a device named "PS-600"; any other device skips straight to 100%. It reads the
     * workout index table, reads each indexed workout into the cache, and then sets the upload
     * flag on the device for workouts that were already cached. The first error stops the run, and
     * the entity is returned with that error and usually a FAILED status.
     */
    private MeterGraphServiceResponseEntity processWorkout(final MeterGraphServiceResponseEntity fMeterGraphServiceResponseEntity) {
        final BleBinder ble = Global.getBle();
        // The match is exact and case-sensitive, so any other name, or a null name, skips every
        // workout step.
        if ("PS-600".equals(ble.getConnectingDeviceName())) {
            if (ble.getBleService() != null && ble.isBleEnabled() && ble.isPairing()) {
                ble.requestGetIndexTable(DataClassId.WorkoutPS600, callbackForwarder.create(new BleGetIndexTableCallback() {
                    @Override
                    public void onComplete(LocalError error, DataClassId dataClassId, List<Integer> tableData) {
                        if (error != LocalError.ERROR_NONE) {
                            fMeterGraphServiceResponseEntity.setMeterStatus(MeterStatus.FAILED);
                        } else {
                            // Cleared on every call so a stale table is never used. An empty or
                            // null table leaves this null, and the read and flag loops are then
                            // skipped.
                            workoutIndexes = null;
                            if (tableData != null && tableData.size() > 0) {
                                workoutIndexes = tableData;
                                // Float, so the progress division at the percent update is not
                                // integer division.
                                totalCount = tableData.size();
                            }
                            error = LocalError.ERROR_NONE;
                        }
                        fMeterGraphServiceResponseEntity.setLocalError(error);
                        // Set on both success and failure, so the wait loop below always ends once
                        // the callback runs.
                        isWorkoutIndexCallback = true;
                    }
                }));
            } else {
                if (!ble.isBleEnabled()) {
                    fMeterGraphServiceResponseEntity.setLocalError(LocalError.BLE_UNAVAILALE);
                    fMeterGraphServiceResponseEntity.setMeterStatus(MeterStatus.FAILED);
                } else {
                    fMeterGraphServiceResponseEntity.setLocalError(LocalError.BLE_NOT_PAIRED);
                    fMeterGraphServiceResponseEntity.setMeterStatus(MeterStatus.FAILED);
                }
                isWorkoutIndexCallback = true;
            }
            // Busy-wait for the index-table callback. An interrupt is only logged, so the loop
            // keeps waiting until the flag is set.
            while (!isWorkoutIndexCallback) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // An index-table or BLE-state error ends the run here, before any progress broadcast.
            if (fMeterGraphServiceResponseEntity.getLocalError() != LocalError.ERROR_NONE) {
                return fMeterGraphServiceResponseEntity;
            }
            // The first 6% marks the index table as read. The per-workout reads fill the remaining
            // 94%.
            fMeterGraphServiceResponseEntity.setPercent(6);
            sendBroadcast(fMeterGraphServiceResponseEntity, MeterData.UPLOADING);


            if (workoutIndexes != null) {
                nowCount = 0;
                // Collects the indexes whose workout matched an existing cache row. Only these get
                // the upload flag write below.
                mSameWorkoutIndexes = new ArrayList<Integer>();
                for (Integer index : workoutIndexes) {
                    // Must be reset before each request. Otherwise the flag left true by the
                    // previous workout would skip the wait.
                    isWorkoutCallback = false;
                    if (ble.getBleService() != null && ble.isBleEnabled() && ble.isPairing()) {
                        new BleReader().readWorkout(index, callbackForwarder.create(new BleReader.WorkoutCallback() {
                            @Override
                            public void onReadComplete(LocalError error, DataClassId dataClassId, WorkoutModel model) {
                                if (error == LocalError.ERROR_NONE) {
                                    WorkWorkoutRecordEntity cacheEntity = new WorkWorkoutRecordEntity();
                                    // The ETag is built only from start and finish date and time,
                                    // the same four fields used for the duplicate lookup below.
                                    cacheEntity.setEtag(WorkoutRecoredsModel.generateDummyETag(model.getStartDate(), model.getStartTime(), model.getFinishDate(), model.getFinishTime()));
                                    cacheEntity.setStartDate(model.getStartDate().toString());
                                    cacheEntity.setStartTime(model.getStartTime().toString());
                                    cacheEntity.setEndDate(model.getFinishDate().toString());
                                    cacheEntity.setEndTime(model.getFinishTime().toString());
                                    cacheEntity.setMeasureDuration(model.getElapsedTime().getSecondTime());
                                    cacheEntity.setName("");
                                    cacheEntity.setMemo("");
                                    cacheEntity.setType("1");
                                    cacheEntity.setEvent("1");
                                    cacheEntity.setMax((long) model.getMaxPulse());
                                    cacheEntity.setMin((long) model.getMinPulse());
                                    cacheEntity.setAverage((long) model.getAvePulse());
                                    cacheEntity.setHrRest((long) model.getHRRest());
                                    cacheEntity.setHrMax((long) model.getHRMax());
                                    cacheEntity.setBelowZoneDuration(model.getEasyZoneTime().getSecondTime());
                                    cacheEntity.setFatBurnZoneDuration(model.getFatBurningZoneTime().getSecondTime());
                                    cacheEntity.setAerobicZoneDuration(model.getAerobicZoneTime().getSecondTime());
                                    cacheEntity.setAnaerobicZoneDuration(model.getNonAerobicZoneTime().getSecondTime());
                                    cacheEntity.setMaximumZoneDuration(model.getMaximumZoneTime().getSecondTime());
                                    // The device supplies no custom zones or laps, so these are
                                    // fixed at zero custom zone time and one lap.
                                    cacheEntity.setCustomZone1Duration(0L);
                                    cacheEntity.setCustomZone2Duration(0L);
                                    cacheEntity.setCustomZone3Duration(0L);
                                    cacheEntity.setCustomZone4Duration(0L);
                                    cacheEntity.setCustomZone5Duration(0L);
                                    cacheEntity.setExerciseCalorieOut(model.getExerciseCalorie());
                                    cacheEntity.setRestCalorieOut(model.getRelaxCalorie());
                                    cacheEntity.setSteps(model.getStep());
                                    cacheEntity.setDistance(model.getDistance());
                                    cacheEntity.setLapCount(1L);
                                    cacheEntity.setManualCustomise("0");
                                    cacheEntity.setFormatVersion(String.valueOf(model.getVersion()));
                                    // A workout already cached only needs its upload flag set on the device
                                    WorkWorkoutRecordEntity sameWorkEntity = CacheWorkoutRecordsModel.selectDate(cacheDatabase, cacheEntity.getStartDate(), cacheEntity.getStartTime(), cacheEntity.getEndDate(), cacheEntity.getEndTime());
                                    // A returned entity without an id counts as not cached and is
                                    // inserted.
                                    if (sameWorkEntity != null && sameWorkEntity.getId() != null) {
                                        mSameWorkoutIndexes.add(index);
                                    } else {
                                        CacheWorkoutRecordsModel.insertOrIgnore(cacheDatabase, cacheEntity);
                                    }

                                    nowCount++;
                                    fMeterGraphServiceResponseEntity.setLocalError(error);
                                    // Progress runs from 6% to 100% over the workouts read
                                    fMeterGraphServiceResponseEntity.setPercent((int) Math.floor(nowCount / totalCount * 94) + 6);
                                    sendBroadcast(fMeterGraphServiceResponseEntity, MeterData.UPLOADING);
                                    isWorkoutCallback = true;
                                } else {
                                    fMeterGraphServiceResponseEntity.setLocalError(error);
                                    fMeterGraphServiceResponseEntity.setMeterStatus(MeterStatus.FAILED);
                                    isWorkoutCallback = true;
                                }
                            }
                        }));
                    } else {
                        if (!ble.isBleEnabled()) {
                            fMeterGraphServiceResponseEntity.setLocalError(LocalError.BLE_UNAVAILALE);
                            fMeterGraphServiceResponseEntity.setMeterStatus(MeterStatus.FAILED);
                        } else {
                            fMeterGraphServiceResponseEntity.setLocalError(LocalError.BLE_NOT_PAIRED);
                            fMeterGraphServiceResponseEntity.setMeterStatus(MeterStatus.FAILED);
                        }
                        isWorkoutCallback = true;
                    }
                    // Blocks until this workout's read callback or the BLE-state branch sets the
                    // flag. Reads therefore run strictly one after another.
                    while (!isWorkoutCallback) {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Stops at the first failed read. Workouts already cached in this run stay
                    // cached, but none of their upload flags are written.
                    if (fMeterGraphServiceResponseEntity.getLocalError() != LocalError.ERROR_NONE) {
                        return fMeterGraphServiceResponseEntity;
                    }
                }
                for (Integer index : mSameWorkoutIndexes) {
                    // Reset per index for the same reason as the read flag above.
                    isSetWorkoutUploadFlagCallback = false;
                    if (ble.getBleService() != null && ble.isBleEnabled() && ble.isPairing()) {
                        ble.requestSetUploadFlag(DataClassId.WorkoutPS600, index, callbackForwarder.create(new BleWriteCompletionCallback() {
                            @Override
                            public void onComplete(LocalError error, DataClassId classId) {
                                // This callback tests isSuccess(), while the check after the wait
                                // compares against ERROR_NONE.
                                if (!error.isSuccess()) {
                                    fMeterGraphServiceResponseEntity.setMeterStatus(MeterStatus.FAILED);
                                }
                                fMeterGraphServiceResponseEntity.setLocalError(error);
                                isSetWorkoutUploadFlagCallback = true;
                            }
                        }));
                    } else {
                        if (!ble.isBleEnabled()) {
                            fMeterGraphServiceResponseEntity.setLocalError(LocalError.BLE_UNAVAILALE);
                            fMeterGraphServiceResponseEntity.setMeterStatus(MeterStatus.FAILED);
                        } else {
                            fMeterGraphServiceResponseEntity.setLocalError(LocalError.BLE_NOT_PAIRED);
                            fMeterGraphServiceResponseEntity.setMeterStatus(MeterStatus.FAILED);
                        }
                        isSetWorkoutUploadFlagCallback = true;
                    }
                    while (!isSetWorkoutUploadFlagCallback) {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fMeterGraphServiceResponseEntity.getLocalError() != LocalError.ERROR_NONE) {
                        return fMeterGraphServiceResponseEntity;
                    }
                }
            }
        }
        // Also reached for non-PS-600 devices and for an empty index table.
        fMeterGraphServiceResponseEntity.setPercent(100);
        return fMeterGraphServiceResponseEntity;
    }

    /**
     * Set by the daily-summary callback, or directly when BLE is not usable.
     */
    private boolean isAccumulateDailyCallback = false;

    private CallbackForwarderFactory callbackForwarder = new CallbackForwarderFactory();

    private boolean isWorkoutIndexCallback = false;
    private List<Integer> workoutIndexes = null;
    private boolean isWorkoutCallback = false;
    private boolean isSetWorkoutUploadFlagCallback;
    /**
     * Float counters keep the progress ratio fractional, for example 1 / 3 = 0.333 rather than 0.
     */
    private float totalCount = 0;
    private float nowCount = 0;
    private ArrayList<Integer> mSameWorkoutIndexes;


    private Database cacheDatabase;
    private Database workDatabase;

    /**
     * Reads the daily accumulated activity, exercise and zone values from the device and writes
     * them as one row to the work database. Waits for the BLE callback first.
     */
    private MeterGraphServiceResponseEntity processDailySummary(final MeterGraphServiceResponseEntity fMeterGraphServiceResponseEntity) {
        TimeMeasurementHelper.lap("meter.sync", "processDailySummary start");
        // Filled only on a successful read. When BLE is not usable, or the read fails, this entity
        // is still passed to insertOrUpdateOne with none of its fields set.
        final WorkAccumulateDailyEntity entity = new WorkAccumulateDailyEntity();
        if (Global.getBle().getBleService() != null && Global.getBle().isBleEnabled() && Global.getBle().isPairing()) {
            LogUtils.f(LogUtils.m() + " request BleReader AccumulateDailyCallback");
            TimeMeasurementHelper.lap("meter.sync", "processDailySummary request start");
            new BleReader().read(new BleReader.AccumulateDailyCallback() {
                @Override
                public void onReadComplete(LocalError error, AccumulateDailyActivityModel accumulateDailyActivityModel, AccumulateDailyExerciseModel accumulateDailyExerciseModel, AccumulateDailyZoneModel accumulateDailyZoneModel) {
                    LogUtils.f(LogUtils.m() + ":" + error.name());
                    TimeMeasurementHelper.lap("meter.sync", "processDailySummary request end");
                    if (error == LocalError.ERROR_NONE) {
                        // A sleep edit made on another day no longer blocks the device's sleep values
                        String sleepEditDate = PermanentPreferencesUtils.getString("today_sleep_edit_date");
                        String nowDate = DateTimeConvertHelper.getDbDateString(new Date());
                        // Both dates are compared as DB date strings, so only a stored date from
                        // today keeps the edit in force.
                        if (sleepEditDate != null && nowDate != null && !sleepEditDate.equals(nowDate)) {
                            sleepEditDate = null;
                            PermanentPreferencesUtils.remove("today_sleep_edit_date");
                        }

                        entity.setNonExerciseCalorie(accumulateDailyActivityModel.getNonExerciseCalorie());
                        entity.setExerciseCalorie(accumulateDailyActivityModel.getExerciseCalorie());
                        entity.setAccumulateExcitedTime(accumulateDailyActivityModel.getAccumulateExcitedTime());
                        entity.setAccumulateRelaxedTime(accumulateDailyActivityModel.getAccumulateRelaxedTime());
                        entity.setAccumulateSteps(accumulateDailyExerciseModel.getAccumulateSteps());
                        entity.setAccumulateDistance(accumulateDailyExerciseModel.getAccumulateDistance());
                        entity.setAccumulateBelowTime(accumulateDailyZoneModel.getAccumulateBelowTime());
                        entity.setAccumulateFatburnTime(accumulateDailyZoneModel.getAccumulateFatburnTime());
                        entity.setAccumulateAerobicTime(accumulateDailyZoneModel.getAccumulateAerobicTime());
                        entity.setAccumulateNonAerobicTime(accumulateDailyZoneModel.getAccumulateNonAerobicTime());
                        entity.setAccumulateMaximumTime(accumulateDailyZoneModel.getAccumulateMaximumTime());
                        // When a sleep edit was made today, the two sleep fields are left unset on
                        // the entity. The device values then do not overwrite the edit.
                        if (sleepEditDate == null) {
                            entity.setAccumulateRestressSleepTime(accumulateDailyActivityModel.getAccumulateRestressSleepTime());
                            entity.setAccumulateStillSleepTime(accumulateDailyActivityModel.getAccumulateStillSleepTime());
                        }
                    } else {
                        fMeterGraphServiceResponseEntity.setMeterStatus(MeterStatus.FAILED);
                    }
                    fMeterGraphServiceResponseEntity.setLocalError(error);
                    isAccumulateDailyCallback = true;
                }
            });
        } else {
            // In this branch no local error is set on the response entity.
            isAccumulateDailyCallback = true;
        }
        TimeMeasurementHelper.lap("meter.sync", "processDailySummary request");
        // Busy-wait for the daily-summary callback. An interrupt is only logged, so the loop keeps
        // waiting.
        while (!isAccumulateDailyCallback) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        TimeMeasurementHelper.lap("meter.sync", "processDailySummary waitbleresponse");
        // Runs after the wait so that the callback has finished filling the entity before it is
        // written.
        WorkAccumulateDailyModel.insertOrUpdateOne(workDatabase, entity);
        TimeMeasurementHelper.lap("meter.sync", "processDailySummary end");
        return fMeterGraphServiceResponseEntity;
    }
}
