/*
 * Builds placeholder meter entities whose value slots are all null, so a graph can still be laid
 * out for a period with no recorded data. createWEDataEntity picks a builder from the meter name
 * and the helper's term type. A DAY term gives an intraday entity with one null slot per 10
 * minutes and, for calorie and step, per hour. Any other term gives a per-day entity whose start
 * date and day count come from helper.getTermDate(), with one null per day. A meter name matching
 * none of the five types yields null.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph;

import com.epson.pulsenseview.entity.meter.RtHeartrateGraphEntity;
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
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.TermSelectHelper;
import com.epson.pulsenseview.utility.calendar.CalendarUtils;

import java.util.Date;

/**
 * 空のエンティティを生成するクラス。
 */
public class WEDataEmptyEntityFactory {

    /**
     * Hours in a day, used as the number of hourly slots in the calorie and step intraday
     * builders.
     */
    private static final int CNT_DAY = 24;

    /**
     * 時間軸のストレスレベルデータを生成します。
     * @param helper 期間情報
     * @return ストレスレベルデータエンティティ
     */
    public static WEDataDailyStressEntity createWEDataDailyStressEntity(TermSelectHelper helper) {
        WEDataDailyStressEntity entity = new WEDataDailyStressEntity();
        // 24 * (60 / 10) = 24 * 6 = 144 slots, one per 10-minute interval of a day; 60 / 10 is
        // integer division and is exactly 6.
        for(int h = 0; h < (24 *  (60 / 10)); h++) {
            // Slots are filled with null rather than zero, so each interval carries no value at
            // all.
            entity.getPlotPulses().add(null);
        }
        return entity;
    }

    /**
     * 日軸のストレスレベルデータを生成します。
     * @param helper 期間情報
     * @return ストレスレベルデータエンティティ
     */
    public static WEDataStressEntity createWEDataStressEntity(TermSelectHelper helper) {
        WEDataStressEntity entity = new WEDataStressEntity();
        // The per-day entity takes its range from the selected term; the start is stored as epoch
        // milliseconds via Date.getTime().
        TermSelectHelper.Term termDateInfo = helper.getTermDate();
        entity.setStartDate(termDateInfo.getStart().getTime());
        entity.setNumberOfDays(termDateInfo.getNumberOfDays());
        // The loop bound is read back from the entity, so the list length equals the term's day
        // count, e.g. a 7-day term yields 7 null durations and a 0-day term yields an empty list.
        for (long cnt = 0; cnt < entity.getNumberOfDays(); cnt++) {
            entity.getDurations().add(null);
        }
        return entity;
    }

    /**
     * 時間軸の運動データを生成します。
     * @param helper 期間情報
     * @return 運動データエンティティ
     */
    public static WEDataDailyExerciseEntity createWEDataDailyExerciseEntity(TermSelectHelper helper) {
        WEDataDailyExerciseEntity entity = new WEDataDailyExerciseEntity();
        for(int h = 0; h < (24 *  (60 / 10)); h++) {
            entity.getPlotPulses().add(null);
        }
        return entity;
    }

    /**
     * 日軸の運動データを生成します。
     * @param helper 期間情報
     * @return 運動データエンティティ
     */
    public static WEDataExerciseEntity createWEDataExerciseEntity(TermSelectHelper helper) {
        WEDataExerciseEntity entity = new WEDataExerciseEntity();
        TermSelectHelper.Term termDateInfo = helper.getTermDate();
        entity.setStartDate(termDateInfo.getStart().getTime());
        entity.setNumberOfDays(termDateInfo.getNumberOfDays());
        for (long cnt = 0; cnt < entity.getNumberOfDays(); cnt++) {
            entity.getDailyDurations().add(null);
        }
        return entity;
    }


    /**
     * 時間軸の消費カロリーデータを生成します。
     * @param helper 期間情報
     * @return 消費カロリーデータエンティティ
     */
    public static WEDataDailyCalorieEntity createWEDataDailyCalorieEntity(TermSelectHelper helper) {
        WEDataDailyCalorieEntity entity = new WEDataDailyCalorieEntity();
        // 24 null hourly calorie values, one per hour of the day.
        for (int cnt = 0; cnt < CNT_DAY; cnt++) {
            entity.getHourlyCalories().add(null);
        }
        return entity;
    }

    /**
     * 日軸の消費カロリーデータを生成します。
     * @param helper 期間情報
     * @return 消費カロリーデータエンティティ
     */
    public static WEDataCalorieEntity createWEDataCalorieEntity(TermSelectHelper helper) {
        WEDataCalorieEntity entity = new WEDataCalorieEntity();
        TermSelectHelper.Term termDateInfo = helper.getTermDate();
        entity.setStartDate(termDateInfo.getStart().getTime());
        entity.setNumberOfDays(termDateInfo.getNumberOfDays());
        for (long cnt = 0; cnt < entity.getNumberOfDays(); cnt++) {
            entity.getDailyCalories().add(null);
        }
        return entity;
    }

    /**
     * 時間軸の睡眠データを生成します。
     * @param helper 期間情報
     * @return 睡眠データエンティティ
     */
    public static WEDataDailySleepEntity createWEDataDailySleepEntity(TermSelectHelper helper) {
        WEDataDailySleepEntity entity = new WEDataDailySleepEntity();
        // The sleep window is fixed to the whole calendar day of the term start, e.g. a start of
        // 15:30 gives start 00:00 that day and end 23:59 the same day (midnight plus one day,
        // minus one minute).
        Date start = CalendarUtils.setMidnight(helper.getTermDate().getStart());
        Date end = CalendarUtils.addDate(start, 1);
        end = CalendarUtils.addMinute(end, -1);
        // First sleep and last wakeup are stored as DB date-time strings, not Date objects, so the
        // window is formatted here.
        entity.getDailyDataSleep().setFirstSleep(DateTimeConvertHelper.getDbDateTimeString(start));
        entity.getDailyDataSleep().setLastWakeup(DateTimeConvertHelper.getDbDateTimeString(end));
        // Same 144 ten-minute plot slots as the stress and exercise intraday entities.
        for(int h = 0; h < (24 *  (60 / 10)); h++) {
            entity.getPlotPulses().add(null);
        }
        return entity;
    }

    /**
     * 日軸の睡眠データを生成します。
     * @param helper 期間情報
     * @return 睡眠データエンティティ
     */
    public static WEDataSleepEntity createWEDataSleepEntity(TermSelectHelper helper) {
        WEDataSleepEntity entity = new WEDataSleepEntity();
        TermSelectHelper.Term termDateInfo = helper.getTermDate();
        entity.setStartDate(termDateInfo.getStart().getTime());
        entity.setNumberOfDays(termDateInfo.getNumberOfDays());
        for (long cnt = 0; cnt < entity.getNumberOfDays(); cnt++) {
            entity.getDurations().add(null);
        }
        return entity;
    }

    /**
     * 時間軸の歩数データを生成します。
     * @param helper 期間情報
     * @return 歩数データエンティティ
     */
    public static WEDataDailyStepEntity createWEDataDailyStepEntity(TermSelectHelper helper) {
        WEDataDailyStepEntity entity = new WEDataDailyStepEntity();
        // Each pass adds one hourly step slot plus six 10-minute plot slots, giving 24 hourly
        // entries and 24 * 6 = 144 plot entries in total, the same plot length as the other
        // intraday builders.
        for (int cnt = 0; cnt < CNT_DAY; cnt++) {
            entity.getHourlySteps().add(null);

            //仮のエンティティ
            for (int subCnt = 0; subCnt < (60 / 10); subCnt++) {
                entity.getPlotPulses().add(null);
            }
        }
        return entity;
    }

    /**
     * 日軸の歩数データを生成します。
     * @param helper 期間情報
     * @return 歩数データエンティティ
     */
    public static WEDataStepEntity createWEDataStepEntity(TermSelectHelper helper) {
        WEDataStepEntity entity = new WEDataStepEntity();
        TermSelectHelper.Term termDateInfo = helper.getTermDate();
        entity.setStartDate(termDateInfo.getStart().getTime());
        entity.setNumberOfDays(termDateInfo.getNumberOfDays());
        for (long cnt = 0; cnt < entity.getNumberOfDays(); cnt++) {
            entity.getDailySteps().add(null);
        }
        return entity;
    }

    /**
     * リアルタイム心拍グラフエンティティを生成する。
     * @return リアルタイム心拍グラフエンティティ
     */
    public static RtHeartrateGraphEntity createRtHeartrateGraphEntity() {
        // Returns a default-constructed entity; unlike the other builders it needs no term
        // information.
        RtHeartrateGraphEntity ret = new RtHeartrateGraphEntity();

        return ret;
    }

    /**
     * 値が存在しない状態のエンティティを生成する。
     * @param meterName メーター名
     * @param helper 期間選択ヘルパー
     * @return エンティティ
     */
    public static WEDataEntity createWEDataEntity(String meterName, TermSelectHelper helper) {

        // Remains null when meterName matches none of the five meter types, and that null is
        // returned to the caller.
        WEDataEntity entity = null;

        // ストレス
        if (MeterType.STRESS.equals(meterName)) {
            // A DAY term selects the intraday (10-minute or hourly) builder; every other term type
            // falls to the per-day builder.
            if (helper.getTermType() == TermSelectHelper.DAY ) {
                entity = WEDataEmptyEntityFactory.createWEDataDailyStressEntity(helper);
            } else {
                entity = WEDataEmptyEntityFactory.createWEDataStressEntity(helper);
            }
        }
        // 運動
        else if (MeterType.EXERCISE.equals(meterName)) {
            if (helper.getTermType() == TermSelectHelper.DAY ) {
                entity = WEDataEmptyEntityFactory.createWEDataDailyExerciseEntity(helper);
            } else {
                entity = WEDataEmptyEntityFactory.createWEDataExerciseEntity(helper);
            }
        }
        // 消費カロリー
        else if (MeterType.CALORIE.equals(meterName)) {
            if (helper.getTermType() == TermSelectHelper.DAY ) {
                entity = WEDataEmptyEntityFactory.createWEDataDailyCalorieEntity(helper);
            } else {
                entity = WEDataEmptyEntityFactory.createWEDataCalorieEntity(helper);
            }
        }

        // 睡眠
        else if (MeterType.SLEEP.equals(meterName)) {
            if (helper.getTermType() == TermSelectHelper.DAY ) {
                entity = WEDataEmptyEntityFactory.createWEDataDailySleepEntity(helper);
            } else {
                entity = WEDataEmptyEntityFactory.createWEDataSleepEntity(helper);
            }
        }
        // 歩数
        else if (MeterType.STEP.equals(meterName)) {
            if (helper.getTermType() == TermSelectHelper.DAY ) {
                entity = WEDataEmptyEntityFactory.createWEDataDailyStepEntity(helper);
            } else {
                entity = WEDataEmptyEntityFactory.createWEDataStepEntity(helper);
            }
        }

        return entity;
    }
}
