package com.epson.pulsenseview.service.sync;

import com.epson.pulsenseview.BaseIntentService;
import com.epson.pulsenseview.ble.controller.BleReader;
import com.epson.pulsenseview.ble.model.AccumulateDailyActivityModel;
import com.epson.pulsenseview.ble.model.AccumulateDailyExerciseModel;
import com.epson.pulsenseview.ble.model.AccumulateDailyZoneModel;
import com.epson.pulsenseview.ble.service.BleService;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.entity.meter.CalorieEntity;
import com.epson.pulsenseview.entity.meter.ExerciseDurationEntity;
import com.epson.pulsenseview.entity.meter.MeterGraphServiceResponseEntity;
import com.epson.pulsenseview.entity.meter.SleepDurationEntity;
import com.epson.pulsenseview.entity.meter.StepEntity;
import com.epson.pulsenseview.entity.meter.StressDurationEntity;
import com.epson.pulsenseview.entity.meter.WEDataCalorieEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyCalorieEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyExerciseEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailySleepEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyStepEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyStressEntity;
import com.epson.pulsenseview.entity.meter.WEDataExerciseEntity;
import com.epson.pulsenseview.entity.meter.WEDataSleepEntity;
import com.epson.pulsenseview.entity.meter.WEDataStepEntity;
import com.epson.pulsenseview.entity.meter.WEDataStressEntity;
import com.epson.pulsenseview.entity.sqlite.WorkAccumulateDailyEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.TimeMeasurementHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PermanentPreferencesUtils;
import com.epson.pulsenseview.utility.calendar.UTCCalendarUtils;
import java.util.Date;

/**
 * Abstract base for meter graph sync services. It holds the graph range, today's date and the
 * per-day and per-range data from the server, and raises them with the day totals read from the
 * paired device over BLE.
 */
public abstract class MeterGraphWebService extends BaseIntentService {
    /** グラフのデータ取得開始日時 (UTC) */
    private String from = null;
    /** グラフのデータ取得終了日時 (UTC) */
    private String to = null;
    /** 今日の日付 (UTC)nullの場合指定範囲内に含まれない */
    private Date today = null;
    /** BLEからの累積データ取得完了 */
    private boolean isAccumulateDailyCallback = false;
    /** 毎日のストレス 内部データ 一時的退避 */
    private WEDataDailyStressEntity dailyStressEntity = new WEDataDailyStressEntity();
    /** 毎日のステップ歩数 内部データ 一時的退避 */
    private WEDataDailyStepEntity dailyStepEntity = new WEDataDailyStepEntity();
    /** 毎日の運動時間 内部データ 一時的退避 */
    private WEDataDailyExerciseEntity dailyExerciseEntity = new WEDataDailyExerciseEntity();
    /** 毎日のカロリー 内部データ 一時的退避 */
    private WEDataDailyCalorieEntity dailyCalorieEntity = new WEDataDailyCalorieEntity();
    /** 毎日のスリープ 内部データ　一時的退避 */
    private WEDataDailySleepEntity dailySleepEntity = new WEDataDailySleepEntity();
    /** 日毎のストレス 内部データー 一時的退避*/
    private WEDataStressEntity stressEntity = new WEDataStressEntity();
    /** 日毎のステップ数 内部データ　一時的退避*/
    private WEDataStepEntity stepEntity = new WEDataStepEntity();
    /** 日毎の運動時間 内部データ　一時的退避 */
    private WEDataExerciseEntity exerciseEntity = new WEDataExerciseEntity();
    /** 日毎のカロリー 内部データ　一時的退避 */
    private WEDataCalorieEntity calorieEntity = new WEDataCalorieEntity();
    /** 日ごとのスリープ 内部データ　一時的退避 */
    private WEDataSleepEntity sleepEntity = new WEDataSleepEntity();

    /**
     * 日毎の累積データマージ処理.
     *
     * @param entity GraphServiceレスポンスデータ
     * @return GraphServiceレスポンスデータ
     */
    private MeterGraphServiceResponseEntity processDailySummaryMergedData(MeterGraphServiceResponseEntity entity) {
        // Start of this merge in the "meter.sync" timing log.
        TimeMeasurementHelper.lap("meter.sync", "processDailySummaryMergedData start");
        //差し替えデータ
        WorkAccumulateDailyEntity record = new WorkAccumulateDailyEntity();

        // Starts as SUCCESS with no error, so the path without BLE counts as a successful read and
        // the server data is used as it is.
        MeterGraphServiceResponseEntity bleResponseEntity = new MeterGraphServiceResponseEntity();
        bleResponseEntity.setMeterStatus(MeterStatus.SUCCESS);
        bleResponseEntity.setLocalError(LocalError.ERROR_NONE);

        //BLEからデータ取得
        BleService bleService = Global.getBle().getBleService();
        // The device is read only when the BLE service exists, BLE is enabled and a device is
        // paired. Otherwise the flag is set at once and the record keeps its initial values.
        if (bleService != null && Global.getBle().isBleEnabled() && Global.getBle().isPairing()) {

            LogUtils.f(LogUtils.m() + " request\u3000BleReader\u3000AccumulateDailyCallback");

            TimeMeasurementHelper.lap("meter.sync", "processDailySummaryMergedData request start");

            BleReader reader = new BleReader();
            // The callback may run on another thread while processOneDay works on the server data.
            // The two results meet only after the wait loop below.
            reader.read(new BleReader.AccumulateDailyCallback() {
                @Override
                public void onReadComplete(LocalError localError,
                                           AccumulateDailyActivityModel notExarciseData,
                                           AccumulateDailyExerciseModel exarciseData,
                                           AccumulateDailyZoneModel zoneData) {

                    LogUtils.f(LogUtils.m() + ":" + localError.name());

                    TimeMeasurementHelper.lap("meter.sync", "processDailySummaryMergedData request end");

                    // On a read error the record is not filled, and the error is passed on through
                    // bleResponseEntity.
                    if (localError == LocalError.ERROR_NONE) {
                        //サーバー反映中の場合は眠りは処理をしない.
                        String editDate = PermanentPreferencesUtils.getString("today_sleep_edit_date");
                        // sleepEditedは 昔のデータになっている場合は 反映終了しているのでなかったことにする.
                        String today = DateTimeConvertHelper.getDbDateString(new java.util.Date());

                        // A stored sleep edit date that is not today is stale, so it is dropped
                        // from the preferences. Sleep from the device is skipped only while an
                        // edit date equal to today is still stored.
                        if (editDate != null && today != null && !editDate.equals(today)){
                            editDate = null;
                            PermanentPreferencesUtils.remove("today_sleep_edit_date");
                        }

                        // The activity model supplies calories, stress and sleep. The exercise
                        // model supplies steps and distance. The zone model supplies the heart
                        // rate zone times.
                        record.setNonExerciseCalorie(notExarciseData.getNonExerciseCalorie());
                        record.setExerciseCalorie(notExarciseData.getExerciseCalorie());

                        record.setAccumulateExcitedTime(notExarciseData.getAccumulateExcitedTime());
                        record.setAccumulateRelaxedTime(notExarciseData.getAccumulateRelaxedTime());

                        record.setAccumulateSteps(exarciseData.getAccumulateSteps());
                        record.setAccumulateDistance(exarciseData.getAccumulateDistance());

                        record.setAccumulateBelowTime(zoneData.getAccumulateBelowTime());
                        record.setAccumulateFatburnTime(zoneData.getAccumulateFatburnTime());
                        record.setAccumulateAerobicTime(zoneData.getAccumulateAerobicTime());
                        record.setAccumulateNonAerobicTime(zoneData.getAccumulateNonAerobicTime());
                        record.setAccumulateMaximumTime(zoneData.getAccumulateMaximumTime());

                        // While today's sleep edit is pending, the device sleep totals are not
                        // copied. This keeps them from raising the sleep values.
                        if (editDate == null) {
                            record.setAccumulateRestressSleepTime(notExarciseData.getAccumulateRestressSleepTime());
                            record.setAccumulateStillSleepTime(notExarciseData.getAccumulateStillSleepTime());
                        }
                    } else {
                        bleResponseEntity.setMeterStatus(MeterStatus.FAILED);
                    }
                    bleResponseEntity.setLocalError(localError);
                    // Set last, after the record and bleResponseEntity are filled, because the
                    // waiting thread reads both as soon as it sees true.
                    isAccumulateDailyCallback = true;
                }
            });
        } else {
            // No device read happens, so the wait loop below exits at once.
            isAccumulateDailyCallback = true;
        }

        TimeMeasurementHelper.lap("meter.sync", "processDailySummaryMergedData request");

        //日毎データを処理
        processOneDay(entity);

        // Polls every 1 ms until the device callback has run. An interrupt is only printed and the
        // wait goes on. If the callback never comes, this loop does not end.
        while (!isAccumulateDailyCallback) {
            //BLEデータ待ち
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        TimeMeasurementHelper.lap("meter.sync", "processDailySummaryMergedData waitbleresponse");

        // A server-side failure from processOneDay wins over any BLE result and is returned
        // unchanged.
        if (MeterStatus.SUCCESS != entity.getMeterStatus()) {
            return entity;
        }

        // The server part succeeded but the device read failed, so the device status and error are
        // copied into the response.
        if (bleResponseEntity.getLocalError() != LocalError.ERROR_NONE) {
            entity.setMeterStatus(bleResponseEntity.getMeterStatus());
            entity.setLocalError(bleResponseEntity.getLocalError());
            return entity;
        }

        // Only decides whether the merged record is logged. The merge itself writes into the daily
        // fields, not into entity.
        boolean isChange = false;

        TimeMeasurementHelper.lap("meter.sync", "processDailySummaryMergedData marge start");
        TimeMeasurementHelper.lap("meter.sync.major", LogUtils.m() + ":marge start");

        //daily スレス
        if (dailyStressEntity.getDailyDataStress().getElevatedDuration() < record.getAccumulateExcitedTime()) {
            dailyStressEntity.getDailyDataStress().setElevatedDuration(record.getAccumulateExcitedTime());
            isChange = true;
        }
        if (dailyStressEntity.getDailyDataStress().getRelaxedDuration() < record.getAccumulateRelaxedTime()) {
            dailyStressEntity.getDailyDataStress().setRelaxedDuration(record.getAccumulateRelaxedTime());
            isChange = true;
        }
        TimeMeasurementHelper.lap("meter.sync.major", LogUtils.m() + ":marge stress");
        //daily カロリー
        if (dailyCalorieEntity.getDailyCalorieEntity().getActiveCalorieSum() < record.getExerciseCalorie()) {
            dailyCalorieEntity.getDailyCalorieEntity().setActiveCalorieSum(record.getExerciseCalorie());
            isChange = true;
        }
        if (dailyCalorieEntity.getDailyCalorieEntity().getRestingCalorieSum() < record.getNonExerciseCalorie()) {
            dailyCalorieEntity.getDailyCalorieEntity().setRestingCalorieSum(record.getNonExerciseCalorie());
            isChange = true;
        }
        TimeMeasurementHelper.lap("meter.sync.major", LogUtils.m() + ":marge carorie");
        //daily スリープ
        if (dailySleepEntity.getDailyDataSleep().getRestlessDuration() < record.getAccumulateRestressSleepTime()) {
            dailySleepEntity.getDailyDataSleep().setRestlessDuration(record.getAccumulateRestressSleepTime());
            isChange = true;
        }
        if (dailySleepEntity.getDailyDataSleep().getStillDuration() < record.getAccumulateStillSleepTime()) {
            dailySleepEntity.getDailyDataSleep().setStillDuration(record.getAccumulateStillSleepTime());
            isChange = true;
        }
        TimeMeasurementHelper.lap("meter.sync.major", LogUtils.m() + ":marge sleep");
        //daily ステップ
        if (dailyStepEntity.getDailyStepEntity().getStepSum() < record.getAccumulateSteps()) {
            dailyStepEntity.getDailyStepEntity().setStepSum(record.getAccumulateSteps());
            isChange = true;
        }
        if (dailyStepEntity.getDailyStepEntity().getDistance() < record.getAccumulateDistance()) {
            dailyStepEntity.getDailyStepEntity().setDistance(record.getAccumulateDistance());
            isChange = true;
        }
        TimeMeasurementHelper.lap("meter.sync.major", LogUtils.m() + ":marge step");
        //daily 運動
        if (dailyExerciseEntity.getDailyExerciseEntity().getBelowDuration() < record.getAccumulateBelowTime()) {
            dailyExerciseEntity.getDailyExerciseEntity().setBelowDuration(record.getAccumulateBelowTime());
            isChange = true;
        }
        // The fat burn time from the device goes into the zone duration.
        if (dailyExerciseEntity.getDailyExerciseEntity().getZoneDuration() < record.getAccumulateFatburnTime()) {
            dailyExerciseEntity.getDailyExerciseEntity().setZoneDuration(record.getAccumulateFatburnTime());
            isChange = true;
        }
        if (dailyExerciseEntity.getDailyExerciseEntity().getAerobicDuration() < record.getAccumulateAerobicTime()) {
            dailyExerciseEntity.getDailyExerciseEntity().setAerobicDuration(record.getAccumulateAerobicTime());
            isChange = true;
        }
        if (dailyExerciseEntity.getDailyExerciseEntity().getAnaerobicDuration() < record.getAccumulateNonAerobicTime()) {
            dailyExerciseEntity.getDailyExerciseEntity().setAnaerobicDuration(record.getAccumulateNonAerobicTime());
            isChange = true;
        }
        if (dailyExerciseEntity.getDailyExerciseEntity().getMaximumDuration() < record.getAccumulateMaximumTime()) {
            dailyExerciseEntity.getDailyExerciseEntity().setMaximumDuration(record.getAccumulateMaximumTime());
            isChange = true;
        }

        TimeMeasurementHelper.lap("meter.sync.major", LogUtils.m() + ":marge exercise");

        if (isChange) {
            LogUtils.d(LogUtils.m() + " Use daily summary. " + record);
        }
        TimeMeasurementHelper.lap("meter.sync", "processDailySummaryMergedData end");
        TimeMeasurementHelper.lap("meter.sync.major", LogUtils.m() + ":end");
        TimeMeasurementHelper.lap("meter.sync.total", LogUtils.m() + ":end");

        return entity;
    }

    /**
     * 複数日の累積データマージ処理.
     *
     * @param entity GraphServiceレスポンスデータ
     * @return GraphServiceレスポンスデータ
     */
    private MeterGraphServiceResponseEntity processDaysMergedData(MeterGraphServiceResponseEntity entity) {
        // Same flow as processDailySummaryMergedData, but over the from..to range. The device is
        // read only when today lies inside that range.
        TimeMeasurementHelper.lap("meter.sync", "processDaysMergedData start");
        //差し替えデータ
        WorkAccumulateDailyEntity record = new WorkAccumulateDailyEntity();

        MeterGraphServiceResponseEntity bleResponseEntity = new MeterGraphServiceResponseEntity();
        bleResponseEntity.setMeterStatus(MeterStatus.SUCCESS);
        bleResponseEntity.setLocalError(LocalError.ERROR_NONE);

        Date fromDate = toDate(from);
        Date toDate = toDate(to);
        // Today is inside the range when from <= today <= to, compared in milliseconds, with both
        // ends inclusive. A null today always gives false.
        boolean todayflag = (today != null) && (fromDate.getTime() <= today.getTime()) && (today.getTime() <= toDate.getTime());

        if (todayflag) {
            //BLEからデータ取得
            BleService bleService = Global.getBle().getBleService();
            // The device is read only when the BLE service exists, BLE is enabled and a device is
            // paired. Otherwise the flag is set at once.
            if (bleService != null && Global.getBle().isBleEnabled() && Global.getBle().isPairing()) {
                LogUtils.f("MeterGraphWebService#processDaysMergedData : request\u3000BleReader\u3000AccumulateDailyCallback");

                TimeMeasurementHelper.lap("meter.sync", "processDaysMergedData request start");

                BleReader reader = new BleReader();
                reader.read(new BleReader.AccumulateDailyCallback() {
                    @Override
                    public void onReadComplete(LocalError localError,
                                               AccumulateDailyActivityModel notExarciseData,
                                               AccumulateDailyExerciseModel exarciseData,
                                               AccumulateDailyZoneModel zoneData) {
                        LogUtils.f("MeterGraphWebService#processDaysMergedData :" + localError.name());

                        TimeMeasurementHelper.lap("meter.sync", "processDaysMergedData request start");

                        if (localError == LocalError.ERROR_NONE) {
                            //サーバー反映中の場合は眠りは処理をしない.
                            String editDate = PermanentPreferencesUtils.getString("today_sleep_edit_date");
                            // sleepEditedは 昔のデータになっている場合は 反映終了しているのでなかったことにする.
                            String today = DateTimeConvertHelper.getDbDateString(new java.util.Date());

                            // A stored sleep edit date that is not today is stale, so it is
                            // dropped. Sleep from the device is skipped only while today's edit is
                            // pending.
                            if (editDate != null && today != null && !editDate.equals(today)){
                                editDate = null;
                                PermanentPreferencesUtils.remove("today_sleep_edit_date");
                            }

                            record.setNonExerciseCalorie(notExarciseData.getNonExerciseCalorie());
                            record.setExerciseCalorie(notExarciseData.getExerciseCalorie());

                            record.setAccumulateExcitedTime(notExarciseData.getAccumulateExcitedTime());
                            record.setAccumulateRelaxedTime(notExarciseData.getAccumulateRelaxedTime());

                            record.setAccumulateSteps(exarciseData.getAccumulateSteps());
                            record.setAccumulateDistance(exarciseData.getAccumulateDistance());

                            record.setAccumulateBelowTime(zoneData.getAccumulateBelowTime());
                            record.setAccumulateFatburnTime(zoneData.getAccumulateFatburnTime());
                            record.setAccumulateAerobicTime(zoneData.getAccumulateAerobicTime());
                            record.setAccumulateNonAerobicTime(zoneData.getAccumulateNonAerobicTime());
                            record.setAccumulateMaximumTime(zoneData.getAccumulateMaximumTime());

                            // While today's sleep edit is pending, the device sleep totals are not
                            // copied.
                            if (editDate == null) {
                                record.setAccumulateRestressSleepTime(notExarciseData.getAccumulateRestressSleepTime());
                                record.setAccumulateStillSleepTime(notExarciseData.getAccumulateStillSleepTime());
                            }
                        } else {
                            bleResponseEntity.setMeterStatus(MeterStatus.FAILED);
                        }
                        bleResponseEntity.setLocalError(localError);
                        // Set after the record and bleResponseEntity are filled, because the
                        // waiting thread reads both once this is true.
                        isAccumulateDailyCallback = true;

                        TimeMeasurementHelper.lap("meter.sync", "processDaysMergedData request end");
                    }
                });

            } else {
                // BLE is unavailable, so nothing is read and the wait loop exits at once.
                isAccumulateDailyCallback = true;
            }
        } else {
            // Today is outside the range, so the device totals would not apply to any day in it
            // and no read is made.
            isAccumulateDailyCallback = true;
        }

        TimeMeasurementHelper.lap("meter.sync", "processDaysMergedData request");

        // 複数日データを処理
        processDays(entity);

        // Polls every 1 ms until the device callback has run. An interrupt is only printed and the
        // wait goes on.
        while (!isAccumulateDailyCallback) {
            //BLEデータ待ち
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        TimeMeasurementHelper.lap("meter.sync", "processDaysMergedData waitbleresponse");

        // A server-side failure from processDays wins over any BLE result.
        if (MeterStatus.SUCCESS != entity.getMeterStatus()) {
            return entity;
        }

        // The server part succeeded but the device read failed, so the device status and error go
        // into the response.
        if (bleResponseEntity.getLocalError() != LocalError.ERROR_NONE) {
            entity.setMeterStatus(bleResponseEntity.getMeterStatus());
            entity.setLocalError(bleResponseEntity.getLocalError());
            return entity;
        }

        boolean isChange = false;

        TimeMeasurementHelper.lap("meter.sync", "processDaysMergedData marge start");
        TimeMeasurementHelper.lap("meter.sync.major", LogUtils.m() + ":marge start");
        //今日の日付なら処理する

        if (todayflag) {
            // Index of today's slot in the per-day lists. For example, from on the 1st and today
            // on the 4th gives 3, the fourth element.
            long number = UTCCalendarUtils.differenceDays(fromDate, today);

            //スレスデータ
            if (stressEntity.getDurations().size() > number) {
                StressDurationEntity duration = stressEntity.getDurations().get((int) number);
                // An empty slot gets a new entity, so the device totals have a target. The list is
                // changed in place.
                if(duration == null) {
                    duration = new StressDurationEntity();
                    stressEntity.getDurations().set((int) number, duration);
                }
                // As in the daily merge, the larger of the server and device values is kept.
                if (duration.getDailyElevatedDuration() < record.getAccumulateExcitedTime()) {
                    duration.setDailyElevatedDuration(record.getAccumulateExcitedTime());
                    isChange = true;
                }
                if (duration.getDailyRelaxedDuration() < record.getAccumulateRelaxedTime()) {
                    duration.setDailyRelaxedDuration(record.getAccumulateRelaxedTime());
                    isChange = true;
                }
            }
            TimeMeasurementHelper.lap("meter.sync.major", LogUtils.m() + ":marge stress");
            //カロリーデータ
            if (calorieEntity.getDailyCalories().size() > number) {
                CalorieEntity duration = calorieEntity.getDailyCalories().get((int) number);
                if(duration == null) {
                    duration = new CalorieEntity();
                    calorieEntity.getDailyCalories().set((int) number, duration);
                }
                if (duration.getActiveCalorie() < record.getExerciseCalorie()) {
                    duration.setActiveCalorie(record.getExerciseCalorie());
                    isChange = true;
                }
                if (duration.getRestingCalorie() < record.getNonExerciseCalorie()) {
                    duration.setRestingCalorie(record.getNonExerciseCalorie());
                    isChange = true;
                }
            }
            TimeMeasurementHelper.lap("meter.sync.major", LogUtils.m() + ":marge carorie");
            //スリープ
            if (sleepEntity.getDurations().size() > number) {
                SleepDurationEntity duration = sleepEntity.getDurations().get((int) number);
                if(duration == null) {
                    duration = new SleepDurationEntity();
                    sleepEntity.getDurations().set((int) number, duration);
                }
                if (duration.getRestlessDuration() < record.getAccumulateRestressSleepTime()) {
                    duration.setRestlessDuration(record.getAccumulateRestressSleepTime());
                    isChange = true;
                }
                if (duration.getStillDuration() < record.getAccumulateStillSleepTime()) {
                    duration.setStillDuration(record.getAccumulateStillSleepTime());
                    isChange = true;
                }
            }
            TimeMeasurementHelper.lap("meter.sync.major", LogUtils.m() + ":marge sleep");
            //ステップデータ
            if (stepEntity.getDailySteps().size() > number) {
                StepEntity duration = stepEntity.getDailySteps().get((int) number);
                if(duration == null) {
                    duration = new StepEntity();
                    stepEntity.getDailySteps().set((int) number, duration);
                }
                if (duration.getStep() < record.getAccumulateSteps()) {
                    duration.setStep(record.getAccumulateSteps());
                    isChange = true;
                }
            }
            TimeMeasurementHelper.lap("meter.sync.major", LogUtils.m() + ":marge step");
            //運動データ
            if (exerciseEntity.getDailyDurations().size() > number) {
                ExerciseDurationEntity duration = exerciseEntity.getDailyDurations().get((int) number);

                if(duration == null) {
                    duration = new ExerciseDurationEntity();
                    exerciseEntity.getDailyDurations().set((int) number, duration);
                }

                if (duration.getDailyBelowDuration() < record.getAccumulateBelowTime()) {
                    duration.setDailyBelowDuration(record.getAccumulateBelowTime());
                    isChange = true;
                }
                // The fat burn time goes into the zone duration.
                if (duration.getDailyZoneDuration() < record.getAccumulateFatburnTime()) {
                    duration.setDailyZoneDuration(record.getAccumulateFatburnTime());
                    isChange = true;
                }
                if (duration.getDailyMaximumDuration() < record.getAccumulateMaximumTime()) {
                    duration.setDailyMaximumDuration(record.getAccumulateMaximumTime());
                    isChange = true;
                }
                if (duration.getDailyAnaerobicDuration() < record.getAccumulateNonAerobicTime()) {
                    duration.setDailyAnaerobicDuration(record.getAccumulateNonAerobicTime());
                    isChange = true;
                }
                if (duration.getDailyAerobicDuration() < record.getAccumulateAerobicTime()) {
                    duration.setDailyAerobicDuration(record.getAccumulateAerobicTime());
                    isChange = true;
                }
            }
            TimeMeasurementHelper.lap("meter.sync.major", LogUtils.m() + ":marge excrise");
            // isChange only decides whether the record is logged. The merged values live in the
            // per-day fields.
            if (isChange) {
                LogUtils.d(LogUtils.m() + " Use daily summary. " + record);
            }
        }
        TimeMeasurementHelper.lap("meter.sync", "processDaysMergedData end");
        TimeMeasurementHelper.lap("meter.sync.major", LogUtils.m() + ":marge end");

        return entity;
    }
}
