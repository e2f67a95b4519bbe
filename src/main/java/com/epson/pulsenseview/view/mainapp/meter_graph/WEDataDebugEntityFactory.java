/*
 * Builds randomly filled meter entities for stress, exercise, calorie, sleep and step graphs at
 * daily, weekly and monthly spans, plus one real-time heart-rate graph entity, so that graph views
 * can be driven without stored data. Each builder creates a fresh unseeded Random, so every call
 * yields different values, and the builders share no state except the span constants.
 * createWEDataEntity is the single entry point that selects a builder from a meter type and a day
 * count of 1, 7 or 31. Any other combination gets null.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph;

import com.epson.pulsenseview.entity.meter.CalorieEntity;
import com.epson.pulsenseview.entity.meter.ExerciseDurationEntity;
import com.epson.pulsenseview.entity.meter.PlotPulseEntity;
import com.epson.pulsenseview.entity.meter.RtHeartrateGraphEntity;
import com.epson.pulsenseview.entity.meter.SleepDurationEntity;
import com.epson.pulsenseview.entity.meter.StepEntity;
import com.epson.pulsenseview.entity.meter.StressDurationEntity;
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
import com.epson.pulsenseview.entity.sqlite.WorkDailyCalorieEntity;
import com.epson.pulsenseview.entity.sqlite.WorkDailyExerciseEntity;
import com.epson.pulsenseview.entity.sqlite.WorkDailySleepEntity;
import com.epson.pulsenseview.entity.sqlite.WorkDailyStepEntity;
import com.epson.pulsenseview.entity.sqlite.WorkDailyStressEntity;
import com.epson.pulsenseview.entity.sqlite.WorkEventMarkerRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkRtHeartRateEntity;
import com.epson.pulsenseview.helper.CollectionAggregateHelper;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.utility.calendar.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Every member is static, so callers use the class directly. The builders never read from storage;
 * they only fill new entity objects with values drawn from fixed ranges.
 */
public class WEDataDebugEntityFactory {

    /**
     * Hourly buckets in a daily graph: 24 buckets times 6 plot points gives the 144 pulse samples
     * the daily builders add.
     */
    private static final int CNT_DAY = 24;
    /**
     * Number of day entries generated for the weekly builders, which also store it as
     * numberOfDays.
     */
    private static final int CNT_WEEK = 7;
    /**
     * Number of day entries for monthly builders, except the monthly stress builder, which picks
     * 28 to 31 days on its own.
     */
    private static final int CNT_MONTH = 31;

    /**
     * Daily stress: 144 pulse plots, two event markers within the current day, and elevated,
     * relaxed and resting-rate totals.
     */
    public static WEDataDailyStressEntity createWEDataDailyStressEntity() {
        WEDataDailyStressEntity d = new WEDataDailyStressEntity();

        Random ran = new Random();

        d.setEventMarkers(new ArrayList<WorkEventMarkerRecordEntity>());

        d.setPlotPulses(new ArrayList<PlotPulseEntity>());

        // Six samples per hour for 24 hours. nextInt(240 - 27) returns 0..212, so adding 28 gives
        // pulses of 28..240 inclusive.
        for (int i = 0; i < CNT_DAY; i++) {
            for (int j = 0; j < 6; j++) {
                PlotPulseEntity pe = new PlotPulseEntity();
                pe.setPulse((long)ran.nextInt(240 - 27) + 28);
                // The timetable type is a string of 0, 1 or 2, chosen with no link to the pulse
                // value.
                pe.setTimetableType(Integer.toString(ran.nextInt(3))); // FUTURE それっぽくする
                d.getPlotPulses().add(pe);
            }
        }

        for (int i = 0; i < 2; i++) {
            WorkEventMarkerRecordEntity em = new WorkEventMarkerRecordEntity();
            // Midnight of today plus nextInt(86400000) milliseconds, i.e. 0..86399999, places the
            // marker anywhere from 00:00:00.000 to 23:59:59.999 of the current day. The
            // millisecond count for one day fits in an int, so the cast is exact.
            em.setDaytime(DateTimeConvertHelper.getDbDateTimeRCFString(new Date(CalendarUtils.setMidnight(new Date()).getTime() + ran.nextInt(((int)TimeUnit.DAYS.toMillis(1))))));
            em.setId(String.valueOf(ran.nextInt(20)));
            // nextBoolean picks status "0" or "1" with equal chance.
            em.setStatus(ran.nextBoolean() ? "0" : "1");
            d.getEventMarkers().add(em);
        }

        d.setDailyDataStress(new WorkDailyStressEntity());
        // nextInt(28800 + 1) makes the upper bound 28800 inclusive, so each duration is 0..28800.
        d.getDailyDataStress().setElevatedDuration((long)ran.nextInt(28800 + 1));
        d.getDailyDataStress().setRelaxedDuration((long)ran.nextInt(28800 + 1));
        d.getDailyDataStress().setHrRest((long)ran.nextInt(240 - 27) + 28);

        return d;
    }

    /**
     * Weekly stress: seven day entries numbered 0..6, each with independent elevated and relaxed
     * durations.
     */
    public static WEDataStressEntity createWEDataWeeklyStressEntity() {
        WEDataStressEntity d = new WEDataStressEntity();
        Random ran = new Random();

        d.setDurations(new ArrayList<StressDurationEntity>());
        d.setNumberOfDays((long) CNT_WEEK);
        // The loop count is read back from numberOfDays, so durations always holds exactly as many
        // entries as the stored day count.
        for (long i = 0; i < d.getNumberOfDays(); i++) {
            StressDurationEntity sd = new StressDurationEntity();
            sd.setOrderNo(i);
            sd.setDailyElevatedDuration((long)ran.nextInt(28800 + 1));
            sd.setDailyRelaxedDuration((long)ran.nextInt(28800 + 1));
            d.getDurations().add(sd);
        }
        d.setHrRest((long)ran.nextInt(240 - 27) + 28);

        // The start date is any int value taken as epoch milliseconds, so it lies within roughly
        // 2^31 ms (about 24.8 days) either side of the epoch.
        d.setStartDate((new Date(ran.nextInt())).getTime());

        return d;
    }

    /**
     * Monthly stress follows the weekly builder except for the day count, which varies by call.
     */
    public static WEDataStressEntity createWEDataMonthlyStressEntity() {
        WEDataStressEntity d = new WEDataStressEntity();
        Random ran = new Random();
        d.setDurations(new ArrayList<StressDurationEntity>());
        // 28～31日の月
        d.setNumberOfDays((long) (ran.nextInt(3 + 1) + 28));
        for (long i = 0; i < d.getNumberOfDays(); i++) {
            StressDurationEntity sd = new StressDurationEntity();
            sd.setOrderNo(i);
            sd.setDailyElevatedDuration((long)ran.nextInt(28800 + 1));
            sd.setDailyRelaxedDuration((long)ran.nextInt(28800 + 1));
            d.getDurations().add(sd);
        }
        d.setHrRest((long)ran.nextInt(240 - 27) + 28);

        d.setStartDate((new Date(ran.nextInt())).getTime());

        return d;
    }

    /**
     * Daily exercise: 144 pulse plots plus per-zone durations, where the above-zone total is
     * derived from three of them.
     */
    public static WEDataDailyExerciseEntity createWEDataDailyExerciseEntity() {
        WEDataDailyExerciseEntity d = new WEDataDailyExerciseEntity();

        Random ran = new Random();

        d.setPlotPulses(new ArrayList<PlotPulseEntity>());
        for (int i = 0; i < CNT_DAY; i++) {
            for (int j = 0; j < 6; j++) {
                PlotPulseEntity pe = new PlotPulseEntity();
                pe.setPulse((long)ran.nextInt(240 - 27) + 28);
                // Exercise uses four timetable types, "0" to "3", while stress and sleep use
                // three.
                pe.setTimetableType(Integer.toString(ran.nextInt(4))); // FUTURE それっぽくする
                d.getPlotPulses().add(pe);
            }
        }

        // The getter is checked first so an entity the constructor may already supply is reused;
        // otherwise one is created before the setters below dereference it.
        if (d.getDailyExerciseEntity() == null) {
            d.setDailyExerciseEntity(new WorkDailyExerciseEntity());
        }

        d.getDailyExerciseEntity().setMaximumDuration((long) ran.nextInt(2400));
        d.getDailyExerciseEntity().setAnaerobicDuration((long) ran.nextInt(2400));
        d.getDailyExerciseEntity().setAerobicDuration((long) ran.nextInt(2400));

        // The above duration is the sum of the maximum, anaerobic and aerobic durations, each
        // 0..2399. For example, 100 + 200 + 300 gives 600, and the sum can reach 7197.
        d.getDailyExerciseEntity().setAboveDuration(
                d.getDailyExerciseEntity().getMaximumDuration()
                        + d.getDailyExerciseEntity().getAnaerobicDuration()
                        + d.getDailyExerciseEntity().getAerobicDuration()
        );
        d.getDailyExerciseEntity().setZoneDuration((long) ran.nextInt(7200));
        d.getDailyExerciseEntity().setBelowDuration((long) ran.nextInt(7200));
        // 60 * 60 * 6 is 21600, so the target zone duration is 0..21599.
        d.getDailyExerciseEntity().setTargetZoneDuration((long) ran.nextInt(60 * 60 *6));
        d.getDailyExerciseEntity().setHrRest((long)ran.nextInt(240 - 27) + 28);
        return d;
    }

    /**
     * Weekly exercise: seven daily duration entries with no order number, plus span-level resting
     * rate and target.
     */
    public static WEDataExerciseEntity createWEDataWeeklyExerciseEntity() {
        WEDataExerciseEntity d = new WEDataExerciseEntity();

        Random ran = new Random();
        d.setDailyDurations(new ArrayList<ExerciseDurationEntity>());
        for (int i = 0; i < CNT_WEEK; i++) {
            ExerciseDurationEntity ed = new ExerciseDurationEntity();
            ed.setDailyMaximumDuration((long) ran.nextInt(2400));
            ed.setDailyAerobicDuration((long) ran.nextInt(2400));
            ed.setDailyAnaerobicDuration((long) ran.nextInt(2400));

            ed.setDailyBelowDuration((long) ran.nextInt(7200));
            ed.setDailyZoneDuration((long) ran.nextInt(7200));
            d.getDailyDurations().add(ed);
        }
        d.setNumberOfDays((long) CNT_WEEK);
        // Here nextInt(240 - 28) + 28 yields 28..239, one less at the top than the 28..240 range
        // used by the other builders.
        d.setHrRest((long)ran.nextInt(240 - 28) + 28);
        d.setTargetZoneDuration((long) ran.nextInt(60 * 60 *6));
        return d;
    }

    /**
     * Monthly exercise always produces 31 entries, whatever the length of the month.
     */
    public static WEDataExerciseEntity createWEDataMonthlyExerciseEntity() {
        WEDataExerciseEntity d = new WEDataExerciseEntity();

        Random ran = new Random();
        d.setDailyDurations(new ArrayList<ExerciseDurationEntity>());
        for (int i = 0; i < CNT_MONTH; i++) {
            ExerciseDurationEntity ed = new ExerciseDurationEntity();
            ed.setDailyMaximumDuration((long) ran.nextInt(2400));
            ed.setDailyAerobicDuration((long) ran.nextInt(2400));
            ed.setDailyAnaerobicDuration((long) ran.nextInt(2400));

            ed.setDailyBelowDuration((long) ran.nextInt(7200));
            ed.setDailyZoneDuration((long) ran.nextInt(7200));
            d.getDailyDurations().add(ed);
        }
        d.setNumberOfDays((long) CNT_MONTH);
        d.setHrRest((long)ran.nextInt(240 - 28) + 28);
        d.setTargetZoneDuration((long) ran.nextInt(60 * 60 * 6));
        return d;
    }

    /**
     * Daily calorie: 24 hourly entries, with each active and resting value 0..84 (nextInt(85)) and
     * taken value 0..169 (nextInt(170)), plus daily targets.
     */
    public static WEDataDailyCalorieEntity createWEDataDailyCalorieEntity() {
        WEDataDailyCalorieEntity d = new WEDataDailyCalorieEntity();

        Random ran = new Random();

        d.setHourlyCalories(new ArrayList<CalorieEntity>());
        for (int i = 0; i < CNT_DAY; i++) {
            CalorieEntity ce = new CalorieEntity();
            ce.setActiveCalorie((long) ran.nextInt(10 * 8 + 5));
            ce.setRestingCalorie((long) ran.nextInt(10 * 8 + 5));
            ce.setTakenCalorie((long) ran.nextInt((10 * 8 + 5) * 2));
            d.getHourlyCalories().add(ce);
        }

        // As with exercise, the daily record is created only if the getter returns null, so the
        // target setters never run on a missing object.
        if (d.getDailyCalorieEntity() == null) {
            d.setDailyCalorieEntity(new WorkDailyCalorieEntity());
        }

        d.getDailyCalorieEntity().setTargetBurnCalorie((long)ran.nextInt(4000));
        d.getDailyCalorieEntity().setTargetTakenCalorie((long)ran.nextInt(4000));

        return d;
    }

    /**
     * Weekly calorie: seven day entries with active and resting 0..1999 and taken 0..3999, plus
     * burn and intake targets 0..3999.
     */
    public static WEDataCalorieEntity createWEDataWeeklyCalorieEntity() {
        WEDataCalorieEntity d = new WEDataCalorieEntity();

        Random ran = new Random();
        d.setDailyCalories(new ArrayList<CalorieEntity>());
        for (int i = 0; i < CNT_WEEK; i++) {
            CalorieEntity ce = new CalorieEntity();
            ce.setActiveCalorie((long)ran.nextInt(2000));
            ce.setRestingCalorie((long)ran.nextInt(2000));
            ce.setTakenCalorie((long)ran.nextInt(4000));
            d.getDailyCalories().add(ce);

        }
        d.setNumberOfDays((long) CNT_WEEK);

        d.setTargetBurnCalorie((long)ran.nextInt(4000));
        d.setTargetTakenCalorie((long)ran.nextInt(4000));

        return d;
    }

    /**
     * Monthly calorie matches the weekly builder but with 31 entries.
     */
    public static WEDataCalorieEntity createWEDataMonthlyCalorieEntity() {
        WEDataCalorieEntity d = new WEDataCalorieEntity();

        Random ran = new Random();
        d.setDailyCalories(new ArrayList<CalorieEntity>());
        for (int i = 0; i < CNT_MONTH; i++) {
            CalorieEntity ce = new CalorieEntity();
            ce.setActiveCalorie((long)ran.nextInt(2000));
            ce.setRestingCalorie((long)ran.nextInt(2000));
            ce.setTakenCalorie((long)ran.nextInt(4000));
            d.getDailyCalories().add(ce);

        }
        d.setNumberOfDays((long) CNT_MONTH);

        d.setTargetBurnCalorie((long)ran.nextInt(4000));
        d.setTargetTakenCalorie((long)ran.nextInt(4000));
        return d;
    }

    /**
     * Daily sleep: the sleep span in whole hours drives both the wake-up time and the number of
     * pulse plots.
     */
    public static WEDataDailySleepEntity createWEDataDailySleepEntity() {
        WEDataDailySleepEntity d = new WEDataDailySleepEntity();

        Random ran = new Random();

        // duration is 0..35 hours. A value of 0 makes first sleep and last wake-up equal and
        // leaves the pulse list empty.
        int duration = ran.nextInt(36);

        d.setDailyDataSleep(new WorkDailySleepEntity());

        // nextLong can be any 64-bit value, so the start time is an arbitrary instant read as
        // epoch milliseconds.
        Date start = new Date(ran.nextLong());
        d.getDailyDataSleep().setFirstSleep(DateTimeConvertHelper.getDbDateTimeString(start));
        d.getDailyDataSleep().setHrRest((long)ran.nextInt(240 - 27) + 28);

        Calendar cal = Calendar.getInstance();
        cal.setTime(start);
        // Adding duration hours through Calendar derives the wake-up time. For example, a start of
        // 22:00 with duration 8 gives 06:00 the next day.
        cal.add(Calendar.HOUR_OF_DAY, duration);
        d.getDailyDataSleep().setLastWakeup(DateTimeConvertHelper.getDbDateTimeString(cal.getTime()));

        d.getDailyDataSleep().setRestlessDuration((long)ran.nextInt(21600));
        d.getDailyDataSleep().setStillDuration((long)ran.nextInt(21600));

        d.setPlotPulses(new ArrayList<PlotPulseEntity>());

        // Six samples per sleep hour, so duration 8 yields 48 plot entries.
        for (int i = 0; i < duration; i++) {
            for (int j = 0; j < 6; j++) {
                PlotPulseEntity pe = new PlotPulseEntity();
                pe.setPulse((long) (ran.nextInt(240 - 27) + 28));
                pe.setTimetableType(Integer.toString(ran.nextInt(3))); // FUTURE それっぽくする
                d.getPlotPulses().add(pe);
            }
        }

        return d;
    }

    /**
     * Weekly sleep: seven entries with restless and still durations of 0..21599 each, a start date
     * near the epoch and a resting rate of 28..240.
     */
    public static WEDataSleepEntity createWEDataWeeklySleepEntity() {
        WEDataSleepEntity d = new WEDataSleepEntity();
        Random ran = new Random();

        d.setDurations(new ArrayList<SleepDurationEntity>());
        for (int i = 0; i < CNT_WEEK; i++) {
            SleepDurationEntity sd = new SleepDurationEntity();
            sd.setRestlessDuration((long)ran.nextInt(21600));
            sd.setStillDuration((long)ran.nextInt(21600));
            d.getDurations().add(sd);
        }

        d.setStartDate((new Date(ran.nextInt())).getTime());
        d.setNumberOfDays((long) CNT_WEEK);
        d.setHrRest((long)ran.nextInt(240 - 27) + 28);
        return d;
    }

    /**
     * Monthly sleep matches the weekly builder with 31 entries.
     */
    public static WEDataSleepEntity createWEDataMonthlySleepEntity() {
        WEDataSleepEntity d = new WEDataSleepEntity();
        Random ran = new Random();

        d.setDurations(new ArrayList<SleepDurationEntity>());
        for (int i = 0; i < CNT_MONTH; i++) {
            SleepDurationEntity sd = new SleepDurationEntity();
            sd.setRestlessDuration((long)ran.nextInt(21600));
            sd.setStillDuration((long)ran.nextInt(21600));
            d.getDurations().add(sd);
        }

        d.setStartDate((new Date(ran.nextInt())).getTime());
        d.setNumberOfDays((long) CNT_MONTH);
        d.setHrRest((long)ran.nextInt(240 - 27) + 28);
        return d;
    }

    /**
     * Daily step: each of the 24 hours gets one step count of 0..1249 and six pulse plots, filled
     * in the same loop so both lists stay aligned by hour.
     */
    public static WEDataDailyStepEntity createWEDataDailyStepEntity() {
        WEDataDailyStepEntity d = new WEDataDailyStepEntity();

        Random ran = new Random();

        d.setHourlySteps(new ArrayList<StepEntity>());
        d.setPlotPulses(new ArrayList<PlotPulseEntity>());
        for (int i = 0; i < CNT_DAY; i++) {
            StepEntity se = new StepEntity();
            se.setStep((long) ran.nextInt(1250));
            d.getHourlySteps().add(se);
            for (int j = 0; j < 6; j++) {
                PlotPulseEntity pe = new PlotPulseEntity();
                pe.setPulse((long) (ran.nextInt(240 - 27) + 28));
                // All step pulse plots use timetable type "0", unlike the random types in the
                // other daily builders.
                pe.setTimetableType("0");
                d.getPlotPulses().add(pe);
            }
        }

        if (d.getDailyStepEntity() == null) {
            d.setDailyStepEntity(new WorkDailyStepEntity());
        }

        d.getDailyStepEntity().setTargetStep((long) ran.nextInt(30000));
        // Distance is 0..9999999.
        d.getDailyStepEntity().setDistance((long)ran.nextInt(10000000));

        return d;
    }

    /**
     * Weekly step: seven daily counts of 0..30000 inclusive, since the bound is 30000 + 1, and a
     * target of 0..29999.
     */
    public static WEDataStepEntity createWEDataWeeklyStepEntity() {
        WEDataStepEntity d = new WEDataStepEntity();

        Random ran = new Random();
        d.setDailySteps(new ArrayList<StepEntity>());
        for (int i = 0; i < CNT_WEEK; i++) {
            StepEntity se = new StepEntity();
            se.setStep((long)ran.nextInt(30000 + 1));
            d.getDailySteps().add(se);
        }
        d.setNumberOfDays((long) CNT_WEEK);
        d.setTargetStep((long)ran.nextInt(30000));

        return d;
    }

    /**
     * Monthly step uses nextInt(30000), so daily counts stop at 29999, one below the weekly
     * maximum.
     */
    public static WEDataStepEntity createWEDataMonthlyStepEntity() {
        WEDataStepEntity d = new WEDataStepEntity();
        Random ran = new Random();
        d.setDailySteps(new ArrayList<StepEntity>());
        for (int i = 0; i < CNT_MONTH; i++) {
            StepEntity se = new StepEntity();
            se.setStep((long)ran.nextInt(30000));
            d.getDailySteps().add(se);
        }
        d.setNumberOfDays((long) CNT_MONTH);
        d.setTargetStep((long)ran.nextInt(30000));
        return d;
    }

    /**
     * Real-time heart rate: average and calorie values 0..2999, a list of 3 to 14 samples with
     * some entries left null, and max and min taken from that list.
     */
    public static RtHeartrateGraphEntity createRtHeartrateGraphEntity() {
        RtHeartrateGraphEntity d = new RtHeartrateGraphEntity();

        Random ran = new Random();
        d.setAveHeartrate((long)ran.nextInt(3000));
        d.setCalorieOut((long)ran.nextInt(3000));

        // NOTE 最小3件 最大14件
        final int COUNT = ran.nextInt(15-3) + 3;
        List<WorkRtHeartRateEntity> hrs = new ArrayList<>();
        for (int i = 0; i < COUNT; i++) {
            // NOTE たまに/10でnullの値をいれる
            WorkRtHeartRateEntity hr = ran.nextInt(10) != 0 ? new WorkRtHeartRateEntity() : null;
            if (hr != null) {
                hr.setHeartRate((long)ran.nextInt(240));
            }
            hrs.add(hr);
        }
        d.setHeartrateList(hrs);


        // The helper is given a converter that reads each entity's heart rate. When it returns
        // null, the maximum is stored as -1.
        Long max = CollectionAggregateHelper.maxLongValue(hrs, new CollectionAggregateHelper.ILongValueConverter<WorkRtHeartRateEntity>() {
            @Override
            public Long getLongValue(WorkRtHeartRateEntity entity) {
                return entity.getHeartRate();
            }
        });
        d.setMaxHeartrate(max != null ? max : -1);
        // The minimum is passed straight to the setter, with no -1 fallback.
        d.setMinHeartrate(CollectionAggregateHelper.minLongValue(hrs, new CollectionAggregateHelper.ILongValueConverter<WorkRtHeartRateEntity>() {
            @Override
            public Long getLongValue(WorkRtHeartRateEntity entity) {
                return entity.getHeartRate();
            }
        }));

        return d;
    }

    /**
     * Dispatches on the meter type, then on numberOfDays. Only 1, 7 and 31 are matched, so a
     * request for 30 days returns null. The meter type is the argument to MeterType's equals, so a
     * null type matches nothing and also ends in null.
     */
    public static WEDataEntity createWEDataEntity(String meterType, int numberOfDays) {
        if (MeterType.STRESS.equals(meterType)) {
            if (numberOfDays == 1) {
                return createWEDataDailyStressEntity();
            } else if (numberOfDays == 7) {
                return createWEDataWeeklyStressEntity();
            } else if (numberOfDays == 31) {
                return createWEDataMonthlyStressEntity();
            }
        }

        if (MeterType.EXERCISE.equals(meterType)) {
            if (numberOfDays == 1) {
                return createWEDataDailyExerciseEntity();
            } else if (numberOfDays == 7) {
                return createWEDataWeeklyExerciseEntity();
            } else if (numberOfDays == 31) {
                return createWEDataMonthlyExerciseEntity();
            }
        }

        if (MeterType.CALORIE.equals(meterType)) {
            if (numberOfDays == 1) {
                return createWEDataDailyCalorieEntity();
            } else if (numberOfDays == 7) {
                return createWEDataWeeklyCalorieEntity();
            } else if (numberOfDays == 31) {
                return createWEDataMonthlyCalorieEntity();
            }
        }

        if (MeterType.SLEEP.equals(meterType)) {
            if (numberOfDays == 1) {
                return createWEDataDailySleepEntity();
            } else if (numberOfDays == 7) {
                return createWEDataWeeklySleepEntity();
            } else if (numberOfDays == 31) {
                return createWEDataMonthlySleepEntity();
            }
        }

        if (MeterType.STEP.equals(meterType)) {
            if (numberOfDays == 1) {
                return createWEDataDailyStepEntity();
            } else if (numberOfDays == 7) {
                return createWEDataWeeklyStepEntity();
            } else if (numberOfDays == 31) {
                return createWEDataMonthlyStepEntity();
            }
        }

        // Reached for an unrecognised meter type or an unsupported day count.
        return null;
    }

}
