package com.epson.pulsenseview.service.sync;

import com.epson.pulsenseview.BaseIntentService;
import com.epson.pulsenseview.ble.utility.SimpleDate;
import com.epson.pulsenseview.entity.meter.CalorieEntity;
import com.epson.pulsenseview.entity.meter.ExerciseDurationEntity;
import com.epson.pulsenseview.entity.meter.MeterGraphServiceRequestEntity;
import com.epson.pulsenseview.entity.meter.MeterGraphServiceResponseEntity;
import com.epson.pulsenseview.entity.meter.SleepDurationEntity;
import com.epson.pulsenseview.entity.meter.StepEntity;
import com.epson.pulsenseview.entity.meter.StressDurationEntity;
import com.epson.pulsenseview.entity.meter.WEDataCalorieEntity;
import com.epson.pulsenseview.entity.meter.WEDataExerciseEntity;
import com.epson.pulsenseview.entity.meter.WEDataSleepEntity;
import com.epson.pulsenseview.entity.meter.WEDataStepEntity;
import com.epson.pulsenseview.entity.meter.WEDataStressEntity;
import com.epson.pulsenseview.entity.sqlite.SimpleSummaryParseRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkGoalRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkMealsSummaryRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkPhysicalFitnessRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkPulsesRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkPulsesSummaryRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkSleepRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkSleepsSummaryRecordEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.TimeMeasurementHelper;
import com.epson.pulsenseview.model.sqlite.CacheSleepRecordsModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.calendar.UTCCalendarUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the per-day stress, step, exercise, calorie and sleep data for the meter graph. For each
 * day it combines the detailed records with the simple summaries and cached sleep records.
 */
public abstract class MeterGraphWebService extends BaseIntentService {

    /** リクエスト内容. */
    private String from = null;
    private String to = null;

    /**
     * These result entities are fields that buildDays fills in and overwrites on every call.
     */
    private WEDataStressEntity stressEntity = new WEDataStressEntity();
    private WEDataStepEntity stepEntity = new WEDataStepEntity();
    private WEDataExerciseEntity exerciseEntity = new WEDataExerciseEntity();
    private WEDataCalorieEntity calorieEntity = new WEDataCalorieEntity();
    private WEDataSleepEntity sleepEntity = new WEDataSleepEntity();
    private boolean isShowSimpleOnly = false;
    private Database cacheDatabase;

    /**
     * Indexed by the record's date string. With duplicate dates the later record wins, and a
     * missing date returns null.
     */
    private static class SimpleSummaryMap extends HashMap<String, SimpleSummaryParseRecordEntity> {
        public SimpleSummaryMap(List<SimpleSummaryParseRecordEntity> recordList) {
            for (SimpleSummaryParseRecordEntity entity : recordList) {
                put(entity.getDate(), entity);
            }
        }

        public SimpleSummaryParseRecordEntity get(String key) {
            return super.get(key);
        }
    }

    /**
     * On a missing String key, get stores an empty list and returns it, so a lookup for a day
     * without pulses returns an empty list rather than null. Each lookup can therefore grow the
     * map. For a non-String key, a fresh list is returned without being stored.
     */
    private class DayByDayPulsesRecords extends HashMap<String, List<WorkPulsesRecordEntity>> {
        @Override
        public List<WorkPulsesRecordEntity> get(Object key) {
            List<WorkPulsesRecordEntity> list = super.get(key);

            // 最初に生成するときだけ中身の無いリストを生成して入れておく。空のリストが返って来た時は普通に空と言う意味。
            if (list == null) {
                list = new ArrayList<>();
                if (key instanceof String) {
                    this.put((String)key, list);
                }
            }
            return list;
        }
    }

    /**
     * 各項目を日ごとに、詳細データがあれば詳細データでセットし、
     * サマリがあればサマリで補完する（日付で紐つけ）。
     * @param response 取得期間を含むレスポンス。
     * @param src 検索したデータ。
     * @param simpleSummaryMap 日付ごとの簡易サマリ。
     */
    private void buildDays(MeterGraphServiceResponseEntity response, SrcRecords src, SimpleSummaryMap simpleSummaryMap) {
        TimeMeasurementHelper.lap("meter.sync", "buildDays start");
        TimeMeasurementHelper.lap("meter.sync.calc.2do", LogUtils.m() + ":start");
        MeterGraphServiceRequestEntity request = response.getRequestEntity();
        // The start date is taken as local time, converted to UTC and truncated to midnight. All
        // per-day matching below uses UTC days, and the output start dates are converted back to
        // local time.
        Date head = UTCCalendarUtils.setMidnight(DateTimeConvertHelper.local2UTC(new Date(request.getStartDate())));
        Long days = request.getNumberOfDays();
        List<StressDurationEntity> stressEntityList = new ArrayList<>();
        List<StepEntity> stepEntityList = new ArrayList<>();
        List<ExerciseDurationEntity> exerciseEntityList = new ArrayList<>();
        List<CalorieEntity> calorieEntityList = new ArrayList<>();
        List<SleepDurationEntity> sleepEntityList = new ArrayList<>();
        List<WorkPulsesSummaryRecordEntity> srcPulsesSumList = src.getPulsesSummary();
        List<WorkPhysicalFitnessRecordEntity> srcPFList = src.getPhysicalFitness();
        List<WorkGoalRecordEntity> srcGoalList = src.getGoal();
        int testcommonTime = TimeMeasurementHelper.lap("meter.sync.calc.2do", LogUtils.m() + ":new list");

        // 時間ごとの脈拍データを正規化
        TimeMeasurementHelper.lap("meter.sync", "pulses normalize start");
        // The order matters: the pulses are normalised, then split into hour buckets, then grouped
        // by day. Each step reads src.getPulses() as replaced by the step before it, so src is
        // changed for later readers.
        final List<WorkPulsesRecordEntity> srcNormalizePulsesList = normalizeHourPulsesRecord(src.getPulses());
        src.setPulses(srcNormalizePulsesList);
        TimeMeasurementHelper.lap("meter.sync", "pulses normalize");

        // 正規化した脈拍データを時間バケットに区切る
        src.setPulses(splitHourPulsesRecord(src.getPulses()));
        TimeMeasurementHelper.lap("meter.sync", "pulses division");

        // 脈拍データを日ごとのバケットに区切る（テーブル）
        final DayByDayPulsesRecords srcNormalizeDividePulses = divideDayByDayPulsesRecord(src.getPulses());
        TimeMeasurementHelper.lap("meter.sync", "pulses normalize end");
        TimeMeasurementHelper.lap("meter.sync.calc.2do", LogUtils.m() + ":normalize");

        // currentDate advances one UTC day per iteration, in step with inDay.
        Date currentDate = UTCCalendarUtils.setMidnight(new Date(head.getTime()));

        testcommonTime += TimeMeasurementHelper.lap("meter.sync.calc.2do", LogUtils.m() + ":new countDate");

        // These counters add up the lap times per item and are used only in the log lines.
        int stressTimeNum = 0;
        int stepTimeNum = 0;
        int exerciseTimeNum = 0;
        int calorieTimeNum = 0;
        int sleepTimeNum = 0;

        // それぞれのサーバー側日毎レコードから取得した日データを各変数に格納
        for (long inDay = 0; inDay < days; ++inDay) {

            CalorieEntity calorie = new CalorieEntity();

            testcommonTime += TimeMeasurementHelper.lap("meter.sync.calc.2do", LogUtils.m() + ":init");

            StressDurationEntity stresssummary = null;
            StepEntity stepsummary = null;
            ExerciseDurationEntity exercisesummary = null;
            // Only the first pulse summary with the same UTC day is used. Later duplicates for
            // that day are ignored.
            for (WorkPulsesSummaryRecordEntity pulse : srcPulsesSumList) {
                if (UTCCalendarUtils.equalDays(currentDate, toDate(pulse.getDate()))) {
                    stresssummary = new StressDurationEntity();
                    stresssummary.setDailyElevatedDuration(pulse.getMentalHighStressDuration());
                    stresssummary.setDailyRelaxedDuration(pulse.getMentalLowStressDuration());
                    stressTimeNum += TimeMeasurementHelper.lap("meter.sync.calc.2do", LogUtils.m() + ":stress");
                    stepsummary = new StepEntity();
                    stepsummary.setStep(pulse.getStep());
                    stepsummary.setDistance(pulse.getDistance());
                    stepTimeNum += TimeMeasurementHelper.lap("meter.sync.calc.2do", LogUtils.m() + ":step");
                    exercisesummary = new ExerciseDurationEntity();
                    exercisesummary.setDailyMaximumDuration(pulse.getMaximumZoneDuration());
                    exercisesummary.setDailyAnaerobicDuration(pulse.getAnaerobicZoneDuration());
                    exercisesummary.setDailyAerobicDuration(pulse.getAerobicZoneDuration());
                    exercisesummary.setDailyZoneDuration(pulse.getFatBurnZoneDuration());
                    exercisesummary.setDailyBelowDuration(pulse.getBelowZoneDuration());
                    exerciseTimeNum += TimeMeasurementHelper.lap("meter.sync.calc.2do", LogUtils.m() + ":exercise");
                    // The active calorie is set only when both total and exercise calories are
                    // present. Otherwise it keeps the CalorieEntity default.
                    if (pulse.getTotalCalorieOut() != null && pulse.getExerciseCalorieOut() != null) {
                        calorie.setActiveCalorie(pulse.getExerciseCalorieOut());
                    }
                    calorie.setRestingCalorie(getDailyCalories(src, currentDate, pulse, srcNormalizeDividePulses.get(pulse.getDate()), false));
                    calorieTimeNum += TimeMeasurementHelper.lap("meter.sync.calc.2do", LogUtils.m() + ":calorie");
                    break;
                }
            }
            TimeMeasurementHelper.lap("meter.sync.calc.2do", LogUtils.m() + ":WorkPulsesSummaryRecordEntity loop end");

            SleepDurationEntity sleepdur = null;
            for (WorkSleepsSummaryRecordEntity sleep : src.getSleepSummary()) {
                // A sleep summary belongs to the day on which it ends, not the day it starts.
                if (UTCCalendarUtils.equalDays(currentDate, toDate(sleep.getEndDate()))) {
                    sleepdur = new SleepDurationEntity();
                    sleepdur.setStillDuration(sleep.getDurationL4());
                    sleepdur.setRestlessDuration(sleep.getDurationL1() + sleep.getAwakeDuration());
                    break;
                }
            }
            sleepTimeNum += TimeMeasurementHelper.lap("meter.sync.calc.2do", LogUtils.m() + ":sleepsummary");

            for (WorkMealsSummaryRecordEntity meal : src.getMealSummary()) {
                // Meals are matched by exact millisecond equality with the UTC midnight of the
                // day, not by equalDays like the other sources, so a meal date must convert to
                // exactly that instant. For example, inDay = 2 compares against head + 172,800,000
                // ms.
                if ((head.getTime() + (inDay * 24L * 60L * 60L * 1000L)) == toDate(meal.getDate()).getTime()) {
                    calorie.setTakenCalorie(meal.getCalorieIn());
                    break;
                }
            }
            calorieTimeNum += TimeMeasurementHelper.lap("meter.sync.calc.2do", LogUtils.m() + ":mealsummary");
            // A resting calorie of 0 means no pulse summary matched this day, or its calculation
            // gave 0. It is then recomputed without a summary, from the pulses bucket keyed by
            // this day's date string.
            if (calorie.getRestingCalorie() == 0L) {
                calorie.setRestingCalorie(getDailyCalories(src, currentDate, null, srcNormalizeDividePulses.get(toDateString(currentDate)), false));
            }
            calorieTimeNum += TimeMeasurementHelper.lap("meter.sync.calc.2do", LogUtils.m() + ":calcmealsummary");
            // A null is added for a day without data, so that every list keeps exactly one entry
            // per day in day order.
            stressEntityList.add(stresssummary);
            stepEntityList.add(stepsummary);
            exerciseEntityList.add(exercisesummary);
            calorieEntityList.add(calorie);
            sleepEntityList.add(sleepdur);
            currentDate = UTCCalendarUtils.addDate(currentDate, 1);
        }
        TimeMeasurementHelper.lap("meter.sync.calc.2do", LogUtils.m() + ":setentity stress = " + stressTimeNum + " step = " + stepTimeNum + " exercise = " + exerciseTimeNum + " carorie = " + calorieTimeNum + " sleep = " + sleepTimeNum);

        stressEntity.setDurations(stressEntityList);
        stressEntity.setStartDate(DateTimeConvertHelper.UTC2Local(head).getTime());
        stressEntity.setNumberOfDays(days);
        stressTimeNum += TimeMeasurementHelper.lap("meter.sync.calc.2do", LogUtils.m() + ":stresssummary");

        stepEntity.setStartDate(DateTimeConvertHelper.UTC2Local(head).getTime());
        stepEntity.setNumberOfDays(days);
        stepEntity.setDailySteps(stepEntityList);

        // Goals come from the first goal record only. A null value leaves the target unset.
        if (!srcGoalList.isEmpty() && srcGoalList.get(0).getStep() != null) {
            stepEntity.setTargetStep(srcGoalList.get(0).getStep());
        }
        stepTimeNum += TimeMeasurementHelper.lap("meter.sync.calc.2do", LogUtils.m() + ":stepsummary");
        exerciseEntity.setStartDate(DateTimeConvertHelper.UTC2Local(head).getTime());
        exerciseEntity.setNumberOfDays(days);
        exerciseEntity.setDailyDurations(exerciseEntityList);

        if (!srcGoalList.isEmpty() && srcGoalList.get(0).getZoneDuration() != null) {
            exerciseEntity.setTargetZoneDuration(srcGoalList.get(0).getZoneDuration());
        }
        exerciseTimeNum += TimeMeasurementHelper.lap("meter.sync.calc.2do", LogUtils.m() + ":exercisesummary");

        calorieEntity.setStartDate(DateTimeConvertHelper.UTC2Local(head).getTime());
        calorieEntity.setNumberOfDays(days);
        calorieEntity.setDailyCalories(calorieEntityList);

        if (!srcGoalList.isEmpty() && srcGoalList.get(0).getCalorieOut() != null) {
            calorieEntity.setTargetBurnCalorie(srcGoalList.get(0).getCalorieOut());
        }
        if (!src.getGoal().isEmpty() && src.getGoal().get(0).getCalorieIn() != null) {
            calorieEntity.setTargetTakenCalorie(src.getGoal().get(0).getCalorieIn());
        }
        calorieTimeNum += TimeMeasurementHelper.lap("meter.sync.calc.2do", LogUtils.m() + ":caroriesummary");

        sleepEntity.setStartDate(DateTimeConvertHelper.UTC2Local(head).getTime());
        sleepEntity.setNumberOfDays(days);
        sleepEntity.setDurations(sleepEntityList);
        sleepTimeNum += TimeMeasurementHelper.lap("meter.sync.calc.2do", LogUtils.m() + ":sleepsummary");

        TimeMeasurementHelper.lap("meter.sync.calc.2do", LogUtils.m() + ":end stress = " + stressTimeNum + " step = " + stepTimeNum + " exercise = " + exerciseTimeNum + " carorie = " + calorieTimeNum + " sleep = " + sleepTimeNum);

        // The resting heart rate from the first physical fitness record is applied to stress,
        // exercise and sleep only.
        if (!srcPFList.isEmpty() && srcPFList.get(0).getHrRest() != null) {
            stressEntity.setHrRest(srcPFList.get(0).getHrRest());
            exerciseEntity.setHrRest(srcPFList.get(0).getHrRest());
            sleepEntity.setHrRest(srcPFList.get(0).getHrRest());
        }
        TimeMeasurementHelper.lap("meter.sync", "buildDays end");
        testcommonTime += TimeMeasurementHelper.lap("meter.sync.calc.2do", LogUtils.m() + ":end");

        TimeMeasurementHelper.lap("meter.sync.calc.2do", LogUtils.m() + ":end stress = " + stressTimeNum + " step = " + stepTimeNum + " exercise = " + exerciseTimeNum + " carorie = " + calorieTimeNum + " sleep = " + sleepTimeNum + " common = " + testcommonTime);
        //サマリ格納
        Date summaryCurrenttime = UTCCalendarUtils.setMidnight(new Date(head.getTime()));
        List<StressDurationEntity> simplestressEntityList = new ArrayList<>();
        List<StepEntity> simplestepEntityList = new ArrayList<>();
        List<ExerciseDurationEntity> simpleexerciseEntityList = new ArrayList<>();
        List<CalorieEntity> simplecalorieEntityList = new ArrayList<>();
        List<SleepDurationEntity> simplesleepEntityList = new ArrayList<>();
        // The cache is queried with the from and to fields, not with the request dates, so those
        // fields must cover the requested days before this runs.
        List<WorkSleepRecordEntity> cacheSleepList = CacheSleepRecordsModel.selectLocal(cacheDatabase, from, to);
        for (long inDay = 0; inDay < days; ++inDay) {
            SimpleSummaryParseRecordEntity summary = simpleSummaryMap.get(toDateString(summaryCurrenttime));
            StressDurationEntity simplestresssummary = null;
            StepEntity simplestepsummary = null;
            ExerciseDurationEntity simpleexercisesummary = null;
            CalorieEntity simplecalorie = null;


            if (summary != null) {
                simplestresssummary = new StressDurationEntity();
                Long stresselevated = summary.getMentalHighStressDuration();
                Long stressrelaxed = summary.getMentalLowStressDuration();

                simplestresssummary.setDailyElevatedDuration(stresselevated);
                simplestresssummary.setDailyRelaxedDuration(stressrelaxed);
                simplestepsummary = new StepEntity();
                simplestepsummary.setStep(summary.getTotalStep());
                simplestepsummary.setDistance(summary.getDistance());

                simpleexercisesummary = new ExerciseDurationEntity();
                simpleexercisesummary.setDailyMaximumDuration(summary.getMaximumZoneDuration());
                simpleexercisesummary.setDailyAnaerobicDuration(summary.getAnaaerobicZoneDuration());
                simpleexercisesummary.setDailyAerobicDuration(summary.getAerobicZoneDuration());
                simpleexercisesummary.setDailyZoneDuration(summary.getFatBurnZoneDuration());
                simpleexercisesummary.setDailyBelowDuration(summary.getBelowZoneDuration());

                simplecalorie = new CalorieEntity();
                simplecalorie.setActiveCalorie(summary.getTotalExerciseCalorieOut());
                // The summary-side resting calorie is worked out from the simple summaries alone,
                // independent of the detail pulses.
                simplecalorie.setRestingCalorie(getSimpleDailyCalories(src, summaryCurrenttime, simpleSummaryMap, false));
            }

            // Every cached sleep record ending on this day is summed, unlike the sleep summary
            // above, where only the first match is used. With no record the entry becomes null, so
            // the merge can tell no data apart from zero duration.
            SleepDurationEntity simplesleepdur = new SleepDurationEntity();
            boolean hit = false;
            for (WorkSleepRecordEntity sleepRecord : cacheSleepList) {
                if (UTCCalendarUtils.equalDays(summaryCurrenttime, toDate(sleepRecord.getEndDate()))) {
                    simplesleepdur.setStillDuration(simplesleepdur.getStillDuration() + sleepRecord.getDurationL4());
                    simplesleepdur.setRestlessDuration(simplesleepdur.getRestlessDuration() + sleepRecord.getDurationL1() + sleepRecord.getAwakeDuration());
                    hit = true;
                }
            }
            if (!hit) {
                simplesleepdur = null;
            }
            simplestressEntityList.add(simplestresssummary);
            simplestepEntityList.add(simplestepsummary);
            simpleexerciseEntityList.add(simpleexercisesummary);
            simplecalorieEntityList.add(simplecalorie);
            simplesleepEntityList.add(simplesleepdur);
            summaryCurrenttime = UTCCalendarUtils.addDate(summaryCurrenttime, 1);
        }

        //詳細データ、サマリ合わせ
        List<StressDurationEntity> processedStressEntityList = new ArrayList<>();
        List<StepEntity> processedStepEntityList = new ArrayList<>();
        List<ExerciseDurationEntity> processedExerciseEntityList = new ArrayList<>();
        List<CalorieEntity> processedCalorieEntityList = new ArrayList<>();
        List<SleepDurationEntity> processedSleepEntityList = new ArrayList<>();
        // Both lists are indexed by day offset from head. Where the detail entry is missing, the
        // summary entry is used, and it may also be null. Where both exist, each field takes the
        // larger value.
        for (int index = 0; index < stressEntityList.size(); index++) {
            StressDurationEntity processedDuration = new StressDurationEntity();
            // processedDuration refers to the detail entry itself, so raising a field here also
            // changes the object held in stressEntityList. The same holds in the step, exercise
            // and calorie merges below.
            processedDuration = stressEntityList.get(index);
            if (processedDuration == null) {
                processedDuration = simplestressEntityList.get(index);
            } else if (stressEntityList.get(index) != null && simplestressEntityList.get(index) != null) {
                if (simplestressEntityList.get(index).getDailyElevatedDuration() > stressEntityList.get(index).getDailyElevatedDuration()) {
                    processedDuration.setDailyElevatedDuration(simplestressEntityList.get(index).getDailyElevatedDuration());
                }
                if (simplestressEntityList.get(index).getDailyRelaxedDuration() > stressEntityList.get(index).getDailyRelaxedDuration()) {
                    processedDuration.setDailyRelaxedDuration(simplestressEntityList.get(index).getDailyRelaxedDuration());
                }
            }
            processedStressEntityList.add(processedDuration);
        }
        for (int index = 0; index < stepEntityList.size(); index++) {
            StepEntity processedDuration = new StepEntity();
            processedDuration = stepEntityList.get(index);
            if (processedDuration == null) {
                processedDuration = simplestepEntityList.get(index);
            } else if (stepEntityList.get(index) != null && simplestepEntityList.get(index) != null) {
                if (simplestepEntityList.get(index).getStep() > stepEntityList.get(index).getStep()) {
                    processedDuration.setStep(simplestepEntityList.get(index).getStep());
                }
                if (simplestepEntityList.get(index).getDistance() > stepEntityList.get(index).getDistance()) {
                    processedDuration.setDistance(simplestepEntityList.get(index).getDistance());
                }
            }
            processedStepEntityList.add(processedDuration);
        }
        for (int index = 0; index < exerciseEntityList.size(); index++) {
            ExerciseDurationEntity processedDuration = new ExerciseDurationEntity();
            processedDuration = exerciseEntityList.get(index);
            if (processedDuration == null) {
                processedDuration = simpleexerciseEntityList.get(index);
            } else if (exerciseEntityList.get(index) != null && simpleexerciseEntityList.get(index) != null) {
                // The above duration is only compared here. When the summary's value is larger,
                // the maximum, aerobic and anaerobic durations are all taken from the summary
                // together, so the three are never mixed from different sources.
                if (simpleexerciseEntityList.get(index).getDailyAboveDuration() > exerciseEntityList.get(index).getDailyAboveDuration()) {
                    processedDuration.setDailyMaximumDuration(simpleexerciseEntityList.get(index).getDailyMaximumDuration());
                    processedDuration.setDailyAerobicDuration(simpleexerciseEntityList.get(index).getDailyAerobicDuration());
                    processedDuration.setDailyAnaerobicDuration(simpleexerciseEntityList.get(index).getDailyAnaerobicDuration());
                }
                if (simpleexerciseEntityList.get(index).getDailyZoneDuration() > exerciseEntityList.get(index).getDailyZoneDuration()) {
                    processedDuration.setDailyZoneDuration(simpleexerciseEntityList.get(index).getDailyZoneDuration());
                }
                if (simpleexerciseEntityList.get(index).getDailyBelowDuration() > exerciseEntityList.get(index).getDailyBelowDuration()) {
                    processedDuration.setDailyBelowDuration(simpleexerciseEntityList.get(index).getDailyBelowDuration());
                }
            }
            processedExerciseEntityList.add(processedDuration);
        }
        for (int index = 0; index < calorieEntityList.size(); index++) {
            CalorieEntity processedDuration = new CalorieEntity();
            processedDuration = calorieEntityList.get(index);
            if (processedDuration == null) {
                processedDuration = simplecalorieEntityList.get(index);
            } else if (calorieEntityList.get(index) != null && simplecalorieEntityList.get(index) != null) {
                if (simplecalorieEntityList.get(index).getActiveCalorie() > calorieEntityList.get(index).getActiveCalorie()) {
                    processedDuration.setActiveCalorie(simplecalorieEntityList.get(index).getActiveCalorie());
                }
                if (simplecalorieEntityList.get(index).getRestingCalorie() > calorieEntityList.get(index).getRestingCalorie()) {
                    processedDuration.setRestingCalorie(simplecalorieEntityList.get(index).getRestingCalorie());
                }
            }
            processedCalorieEntityList.add(processedDuration);
        }
        // Sleep is merged by adding the detail and cache durations rather than taking the larger
        // one. The loop runs to days, which equals the size of both sleep lists because each day
        // loop adds exactly one entry, null included.
        for (int index = 0; index < days; index++) {
            SleepDurationEntity processedDuration = new SleepDurationEntity();
            processedDuration = sleepEntityList.get(index);
            if (processedDuration == null) {
                if (simplesleepEntityList.get(index) != null) {
                    processedDuration = simplesleepEntityList.get(index);
                } else {
                    processedDuration = null;
                }
            } else if (simplesleepEntityList.get(index) != null) {
                processedDuration.setRestlessDuration(processedDuration.getRestlessDuration() +
                        simplesleepEntityList.get(index).getRestlessDuration());
                processedDuration.setStillDuration(processedDuration.getStillDuration() +
                        simplesleepEntityList.get(index).getStillDuration());
            }
            processedSleepEntityList.add(processedDuration);
        }
        // In simple-only mode, sleep is not replaced: sleepEntity keeps the detail-only list
        // assigned above, while the other four take the summary lists.
        if (isShowSimpleOnly) {
            stressEntity.setDurations(simplestressEntityList);
            stepEntity.setDailySteps(simplestepEntityList);
            exerciseEntity.setDailyDurations(simpleexerciseEntityList);
            calorieEntity.setDailyCalories(simplecalorieEntityList);
        } else {
            stressEntity.setDurations(processedStressEntityList);
            stepEntity.setDailySteps(processedStepEntityList);
            exerciseEntity.setDailyDurations(processedExerciseEntityList);
            calorieEntity.setDailyCalories(processedCalorieEntityList);
            sleepEntity.setDurations(processedSleepEntityList);
        }
    }

    /**
     * Accepts years 2000 to 2099, months 1 to 12 and days 1 to 31. The day is not checked against
     * the length of the month, so 2015/2/31 passes. For example, 2015 gives year = 15.
     */
    private boolean validateDate(SimpleDate date) {
        int year = date.getYear() - 2000;
        int month = date.getMonth();
        int day = date.getDay();

        if (year < 0 || year > 99) {
            return false;
        }
        if (month < 1 || month > 12) {
            return false;
        }
        if (day < 1 || day > 31) {
            return false;
        }

        return true;
    }
}
