package com.epson.pulsenseview.service.sync;

import com.epson.pulsenseview.BaseIntentService;
import com.epson.pulsenseview.constant.ActivityTrend;
import com.epson.pulsenseview.constant.TimetableType;
import com.epson.pulsenseview.entity.meter.CalorieEntity;
import com.epson.pulsenseview.entity.meter.PlotPulseEntity;
import com.epson.pulsenseview.entity.meter.StepEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyExerciseEntity;
import com.epson.pulsenseview.entity.sqlite.SimpleSummaryParseRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkAccountRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBasicInfoRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBodyWeightRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkDailyExerciseEntity;
import com.epson.pulsenseview.entity.sqlite.WorkDailySleepEntity;
import com.epson.pulsenseview.entity.sqlite.WorkMealRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkPhysicalFitnessRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkPulsesRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkPulsesSummaryRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkSleepRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkSleepsSummaryRecordEntity;
import com.epson.pulsenseview.helper.CalorieHelper;
import com.epson.pulsenseview.helper.CollectionAggregateHelper;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.TimeMeasurementHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.calendar.UTCCalendarUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class MeterGraphWebService extends BaseIntentService {
    /**
     * A date string used as the base day for the hourly slots and for the exercise start date.
     */
    private String from = null;

    private WEDataDailyExerciseEntity dailyExerciseEntity = new WEDataDailyExerciseEntity();

    // 日付ごとの測定周期単位パルスデータのキャッシュ
    private Map<String, List<MeasureCyclePulse>> cacheMeasureCyclePulseList = new HashMap<String, List<MeasureCyclePulse>>();

    /**
     * 日付をキーとしたシンプルサマリーデータのマップ
     */
    private static class SimpleSummaryMap extends HashMap<String, SimpleSummaryParseRecordEntity> {
        public SimpleSummaryMap(final List<SimpleSummaryParseRecordEntity> data) {
            // When two records share a date, the later one in the list replaces the earlier one.
            for (SimpleSummaryParseRecordEntity item : data) {
                this.put(item.getDate(), item);
            }
        }

        public SimpleSummaryParseRecordEntity get(final String date) {
            return super.get(date);
        }
    }

    /**
     *　日毎睡眠情報の取得
     *
     * @param workSleepRecords       睡眠情報(作業中データ)
     * @param workSleepsSummaries    睡眠情報集計
     * @param workPhysicalFitnesses  健康情報(作業中データ)
     * @return 日毎睡眠情報
     */
    private WorkDailySleepEntity getDailyDataSleep(
            List<WorkSleepRecordEntity> workSleepRecords
            , List<WorkSleepsSummaryRecordEntity> workSleepsSummaries
            , List<WorkPhysicalFitnessRecordEntity> workPhysicalFitnesses) {
        WorkDailySleepEntity result = new WorkDailySleepEntity();

        //静睡眠時間
        result.setStillDuration(CollectionAggregateHelper.sumLongValue(workSleepRecords,
                new CollectionAggregateHelper.ILongValueConverter<WorkSleepRecordEntity>() {
                    @Override
                    public Long getLongValue(final WorkSleepRecordEntity item) {
                        return item.getDurationL4();
                    }
                }));
        //やや動きあり睡眠時間
        Long restlessSleepDuration = CollectionAggregateHelper.sumLongValue(workSleepRecords,
                new CollectionAggregateHelper.ILongValueConverter<WorkSleepRecordEntity>() {
                    @Override
                    public Long getLongValue(final WorkSleepRecordEntity item) {
                        return item.getDurationL1();
                    }
                });
        //起床睡眠時間
        Long awakeSleepDuration = CollectionAggregateHelper.sumLongValue(workSleepRecords,
                new CollectionAggregateHelper.ILongValueConverter<WorkSleepRecordEntity>() {
                    @Override
                    public Long getLongValue(final WorkSleepRecordEntity item) {
                        return item.getAwakeDuration();
                    }
                });
        //睡眠中断時間
        result.setRestlessDuration(restlessSleepDuration + awakeSleepDuration);
        //寝入り時間算出
        Long firstSleep = CollectionAggregateHelper.minLongValue(workSleepRecords,
                new CollectionAggregateHelper.ILongValueConverter<WorkSleepRecordEntity>() {
                    @Override
                    public Long getLongValue(final WorkSleepRecordEntity item) {
                        // The earliest start across all records, compared as epoch milliseconds.
                        return toDate(item.getStartDate(), item.getStartTime()).getTime();
                    }
                });
        //寝入り時間の設定
        if (firstSleep != null) {
            Date compileTime = new Date(firstSleep);
            result.setFirstSleep(toDateString(compileTime) + " " + toTimeString(compileTime));
        }
        //目覚め時間算出
        Long lastWakeup = CollectionAggregateHelper.maxLongValue(workSleepRecords,
                new CollectionAggregateHelper.ILongValueConverter<WorkSleepRecordEntity>() {
                    @Override
                    public Long getLongValue(final WorkSleepRecordEntity item) {
                        // The latest end across all records is used as the wake-up time.
                        return toDate(item.getEndDate(), item.getEndTime()).getTime();
                    }
                });
        //目覚め時間の設定
        if (lastWakeup != null) {
            Date compileTime = new Date(lastWakeup);
            result.setLastWakeup(toDateString(compileTime) + " " + toTimeString(compileTime));
        }
        //安静時心拍数
        if (!workPhysicalFitnesses.isEmpty() && workPhysicalFitnesses.get(0).getHrRest() != null) {
            result.setHrRest(workPhysicalFitnesses.get(0).getHrRest());
        }
        return result;
    }

    private void setDailyExerciseEntity(final List<WorkPulsesSummaryRecordEntity> workPulsesSummaryRecords) {
        // The inner entity is created on first use and reused by later calls.
        if (dailyExerciseEntity.getDailyExerciseEntity() == null) {
            dailyExerciseEntity.setDailyExerciseEntity(new WorkDailyExerciseEntity());
        }

        if (!workPulsesSummaryRecords.isEmpty()) {
            // Only the last summary record in the list is used for the zone durations.
            WorkPulsesSummaryRecordEntity workPuslsesSummaryRecord = workPulsesSummaryRecords.get(workPulsesSummaryRecords.size() - 1);

            dailyExerciseEntity.getDailyExerciseEntity().setMaximumDuration(workPuslsesSummaryRecord.getMaximumZoneDuration());
            dailyExerciseEntity.getDailyExerciseEntity().setAnaerobicDuration(workPuslsesSummaryRecord.getAnaerobicZoneDuration());
            dailyExerciseEntity.getDailyExerciseEntity().setAerobicDuration(workPuslsesSummaryRecord.getAerobicZoneDuration());
            // Above the zone counts the maximum, anaerobic and aerobic durations. Fat burn is kept
            // separately as the zone duration.
            dailyExerciseEntity.getDailyExerciseEntity().setAboveDuration(workPuslsesSummaryRecord.getMaximumZoneDuration()
                    + workPuslsesSummaryRecord.getAerobicZoneDuration()
                    + workPuslsesSummaryRecord.getAnaerobicZoneDuration());
            dailyExerciseEntity.getDailyExerciseEntity().setZoneDuration(workPuslsesSummaryRecord.getFatBurnZoneDuration());
            dailyExerciseEntity.getDailyExerciseEntity().setBelowDuration(workPuslsesSummaryRecord.getBelowZoneDuration());
        }

        //日付を付与する
        dailyExerciseEntity.getDailyExerciseEntity().setStartDate(DateTimeConvertHelper.UTC2Local(toDate(from)).getTime());
    }


    /**
     * シンプル消費カロリーの取得を取得します
     *
     * @param src       予めサービスにて取得した時間に依存しないデータ
     * @param start     開始日時
     * @param groups    予めサービスにて取得したシンプルサマリーデータ
     * @param toMinutes 最小単位が時間を指すか True=指す
     * @return 一日の安静時消費カロリー
     */
    private long getSimpleDailyCalories(final SrcRecords src
            , final Date start
            , final SimpleSummaryMap groups
            , final boolean toMinutes) {
        long result = 0L;

        //有効測定時間
        Long totalMeasureDuration = 0L;

        //予め取得した集計データから静的消費カロリー及び有効測定時間を設定する
        SimpleSummaryParseRecordEntity searchGroup = groups.get(toDateString(start));
        // With no summary for the date, both the static calories and the measured duration stay 0,
        // so the whole unmeasured span is pro-rated.
        if (searchGroup != null) {
            result = searchGroup.getTotalStaticCalorieOut();
            totalMeasureDuration = searchGroup.getTotalMeasureDuration();
        }
        //必須情報が不足している場合は安静時代謝を計算しない
        if (src.getAccount().isEmpty()
                || src.getBasicInfo().isEmpty()
                || src.getWeight().isEmpty()) {
            LogUtils.d("parameter none. Account or BasicInfo or Weight");
            return result;
        }
        /**
         * 本日の経過時間による基礎代謝計算処理を行います
         */
        //1日の基礎代謝を算出
        double everyDayCalorie = CalorieHelper.getRestingCalorie(src.getAccount().get(0).getSex()
                , src.getAccount().get(0).getDateOfBirth()
                , src.getBasicInfo().get(0).getHeight()
                , src.getWeight().get(0).getValue());
        //最小単位が時間を指さない場合は切り捨てする
        if (!toMinutes) {
            // When toMinutes is false, the daily basal value is floored before it is pro-rated, so
            // both the rate and the share are whole numbers.
            everyDayCalorie = Math.floor(everyDayCalorie);
        }

        final int SECONDS_PER_DAY = 86400;
        //時間の概念を秒換算する
        Date local = DateTimeConvertHelper.local2UTC(new Date());
        int hour = UTCCalendarUtils.getHourOfDay(local);
        int minute = UTCCalendarUtils.getMinute(local);
        int second = UTCCalendarUtils.getSecond(local);

        int elapsedSeconds = (hour * 3600) + (minute * 60) + second;
        Date nowAllYmd = UTCCalendarUtils.setMidnight(local);

        // Today only: the seconds elapsed since midnight that are not covered by measured time get
        // a pro-rated share of the daily basal value. For example, 1440 kcal/day with 43200
        // unmeasured seconds adds floor(1440 * 43200 / 86400) = 720. Dates after today add
        // nothing.
        if (start.equals(nowAllYmd)) {
            //日付がまさに今日の場合、現時刻から算出する
            float measureTimeProgress = ((float) elapsedSeconds - (float) totalMeasureDuration);
            if (measureTimeProgress > 0) {
                //基礎代謝の算出結果を切り捨てる
                result += toMinutes ? Math.floor(everyDayCalorie * measureTimeProgress / SECONDS_PER_DAY)
                        : Math.floor(everyDayCalorie * measureTimeProgress / SECONDS_PER_DAY);
            }
        } else if (start.before(nowAllYmd)) {
            //過去日付の場合、テーブルデータに対して進捗を算出する
            //基礎代謝の算出結果を切り捨てる
            float measureTimeProgress = ((float) SECONDS_PER_DAY - (float) totalMeasureDuration);
            // When toMinutes is false, the term is added even when it is zero or negative.
            // Measured time above 86400 s therefore lowers the result.
            if ((measureTimeProgress > 0) ||
                    (!toMinutes)) {
                result += toMinutes ? Math.floor(everyDayCalorie * measureTimeProgress / SECONDS_PER_DAY)
                        : Math.floor(everyDayCalorie * measureTimeProgress / SECONDS_PER_DAY);
            }
            //計算上のデータと比較し、高い方を採用する
            if (toMinutes) {
                // When toMinutes is true, a past day never reports less than the whole-day basal
                // value.
                result = Math.max(result, (long) everyDayCalorie);
            }
        }
        return result;
    }

    /**
     * 消費カロリーの取得を行います
     *
     * @param src               予めサービスにて取得した時間に依存しないデータ
     * @param start             開始日時
     * @param pulsesPulseSummry 予めサービスにて取得した一日の集計データ
     * @param pulsesDatas       予めサービスにて取得した一日のパルス分のデータ
     * @param toMinutes         最小単位が時間を指すか True=指す
     * @return 一日の安静時消費カロリー
     */
    private long getDailyCalories(
            final SrcRecords src
            , final Date start
            , final WorkPulsesSummaryRecordEntity pulsesPulseSummry
            , final List<WorkPulsesRecordEntity> pulsesDatas
            , final boolean toMinutes) {
        TimeMeasurementHelper.lap("meter.sync", "getDailyCalories start");

        long result = 0L;

        //予め取得した集計データから安静時消費カロリーを設定する
        if (pulsesPulseSummry != null) {
            if ((pulsesPulseSummry.getTotalCalorieOut() != null)
                    && (pulsesPulseSummry.getExerciseCalorieOut() != null)) {
                // The resting value is total minus exercise. It is set only when both are present,
                // otherwise it stays 0.
                result = (pulsesPulseSummry.getTotalCalorieOut() - pulsesPulseSummry.getExerciseCalorieOut());
            }
        }

        //必須情報が不足している場合は安静時代謝を計算しない
        if (src.getAccount().isEmpty()
                || src.getBasicInfo().isEmpty()
                || src.getWeight().isEmpty()) {
            LogUtils.d("parameter none. Account or BasicInfo or Weight");
            TimeMeasurementHelper.lap("meter.sync", "getDailyCalories end");
            return result;
        }
        /**
         * 本日の経過時間による基礎代謝計算処理を行います
         */
        //1日の基礎代謝を算出
        double everyDayCalorie = CalorieHelper.getRestingCalorie(src.getAccount().get(0).getSex()
                , src.getAccount().get(0).getDateOfBirth()
                , src.getBasicInfo().get(0).getHeight()
                , src.getWeight().get(0).getValue());
        //最小単位が時間を指さない場合は切り捨てする
        if (!toMinutes) {
            everyDayCalorie = Math.floor(everyDayCalorie);
        }

        //測定時間の集計
        MeasureDurationSet durationSet = new MeasureDurationSet(toMinutes ? "LIMIT_HOUR" : "LIMIT_UNLIMITED");
        for (WorkPulsesRecordEntity pulse : pulsesDatas) {
            durationSet.add(pulse);
        }

        final int SECONDS_PER_DAY = 86400;
        //時間の概念を秒換算する
        Date local = DateTimeConvertHelper.local2UTC(new Date());
        int hour = UTCCalendarUtils.getHourOfDay(local);
        int minute = UTCCalendarUtils.getMinute(local);
        int second = UTCCalendarUtils.getSecond(local);

        int elapsedSeconds = (hour * 3600) + (minute * 60) + second;
        Date nowAllYmd = UTCCalendarUtils.setMidnight(local);

        // Same pro-rating as the simple summary path, but the measured seconds come from the pulse
        // records collected above instead of from the summary.
        if (start.equals(nowAllYmd)) {
            //日付がまさに今日の場合、現時刻から算出する
            float measureTimeProgress = ((float) elapsedSeconds - (float) durationSet.calc());
            if (measureTimeProgress > 0) {
                //基礎代謝の算出結果を切り捨てる
                result += toMinutes ? Math.floor(everyDayCalorie * measureTimeProgress / SECONDS_PER_DAY)
                        : Math.floor(everyDayCalorie * measureTimeProgress / SECONDS_PER_DAY);
            }
        } else if (start.before(nowAllYmd)) {
            //過去日付の場合、テーブルデータに対して進捗を算出する
            //基礎代謝の算出結果を切り捨てる
            float measureTimeProgress = ((float) SECONDS_PER_DAY - (float) durationSet.calc());
            if ((measureTimeProgress > 0) ||
                    (!toMinutes)) {
                result += toMinutes ? Math.floor(everyDayCalorie * measureTimeProgress / SECONDS_PER_DAY)
                        : Math.floor(everyDayCalorie * measureTimeProgress / SECONDS_PER_DAY);
            }
            //計算上のデータと比較し、高い方を採用する
            if (toMinutes) {
                result = Math.max(result, (long) everyDayCalorie);
            }
        }

        TimeMeasurementHelper.lap("meter.sync", "getDailyCalories end");
        return result;
    }


    /**
     * シンプル消費カロリー(時間データ)の取得を行います
     *
     * @param src   予めサービスにて取得した時間に依存しないデータ
     * @param group シンプルサマリーデータ
     * @return 時刻別の消費カロリー
     */
    private List<CalorieEntity> getSimpleHourlyCalories(final SrcRecords src
            , final SimpleSummaryParseRecordEntity group) {
        //1日の基礎代謝
        double everyDayCalorie = 0;

        //必須情報が不足している場合は安静時代謝を計算しない
        if (src.getAccount().isEmpty()
                || src.getBasicInfo().isEmpty()
                || src.getWeight().isEmpty()) {
            LogUtils.d("parameter none. Account or BasicInfo or Weight");
        } else {
            /**
             * 本日の経過時間による基礎代謝計算処理を行います
             */
            everyDayCalorie = CalorieHelper.getRestingCalorie(src.getAccount().get(0).getSex()
                    , src.getAccount().get(0).getDateOfBirth()
                    , src.getBasicInfo().get(0).getHeight()
                    , src.getWeight().get(0).getValue());
        }

        //サマリーデータから時刻別のカロリーを抽出する
        List<CalorieEntity> result = new ArrayList<CalorieEntity>();
        for (int hour = 0; hour < 24; hour++) {
            CalorieEntity data = new CalorieEntity();
            Long totalCalories = 0L;

            //エクササイズ以外の消費カロリーの取得
            totalCalories = group.getStaticCalorieOuts()[hour];

            //基礎代謝が算出できた場合は時間による基礎代謝を含める
            if (everyDayCalorie > 0) {
                //時間の概念を秒換算する
                Date local = DateTimeConvertHelper.local2UTC(new Date());
                int minute = UTCCalendarUtils.getMinute(local);
                int second = UTCCalendarUtils.getSecond(local);
                int elapsedSeconds = (minute * 60) + second;
                // The current UTC time truncated to the hour. An hour slot equal to it is the
                // running hour, and one before it is complete.
                Date nowAllHour = UTCCalendarUtils.setMillisecond(UTCCalendarUtils.setSecond(UTCCalendarUtils.setMinute(local, 0), 0), 0);
                // The hour slot is built on the date held in from, so from must be set before this
                // method runs.
                Date currentTime = UTCCalendarUtils.setHourOfDay(toDate(from), hour);

                if (currentTime.equals(nowAllHour)) {
                    //現在の時間帯の場合、現時刻から算出する
                    float measureTimeProgress = ((float) elapsedSeconds - (float) group.getMeasureDurations()[hour]);
                    if (measureTimeProgress > 0) {
                        //基礎代謝の算出結果を四捨五入する
                        totalCalories += Math.round(measureTimeProgress * everyDayCalorie / (float) 86400);
                    }
                } else if (currentTime.before(nowAllHour)) {
                    //過去の時間帯の場合、テーブルデータに対して進捗を算出する
                    final int HOUR_SECONDS = 3600;
                    //基礎代謝の算出結果を四捨五入する
                    float measureTimeProgress = ((float) HOUR_SECONDS - (float) group.getMeasureDurations()[hour]);
                    if (measureTimeProgress > 0) {
                        totalCalories += Math.round(measureTimeProgress * everyDayCalorie / (float) 86400);
                    }
                }
            }
            data.setRestingCalorie(totalCalories);
            data.setActiveCalorie(group.getExerciseCalorieOuts()[hour]);

            result.add(data);
        }

        return result;
    }

    /**
     * 時刻別の消費カロリー の取得を行います
     *
     * @param src         予めサービスにて取得した時間に依存しないデータ
     * @param pulsesDatas 一日のパルス分のデータ
     * @return 時刻別の消費カロリー
     */
    private List<CalorieEntity> getHourlyCalories(final SrcRecords src
            , final List<WorkPulsesRecordEntity> pulsesDatas) {
        //1日の基礎代謝
        double everyDayCalorie = 0;

        //必須情報が不足している場合は安静時代謝を計算しない
        if (src.getAccount().isEmpty()
                || src.getBasicInfo().isEmpty()
                || src.getWeight().isEmpty()) {
            LogUtils.d("parameter none. Account or BasicInfo or Weight");
        } else {
            /**
             * 本日の経過時間による基礎代謝計算処理を行います
             */
            everyDayCalorie = CalorieHelper.getRestingCalorie(src.getAccount().get(0).getSex()
                    , src.getAccount().get(0).getDateOfBirth()
                    , src.getBasicInfo().get(0).getHeight()
                    , src.getWeight().get(0).getValue());
        }

        //データの作成
        List<CalorieEntity> result = new ArrayList<CalorieEntity>();

        // Hours are classified on the start-corrected records, while the hourly steps use the
        // records as given.
        List<WorkPulsesRecordEntity> correctRecordData = correctStartTime(pulsesDatas);

        for (int hour = 0; hour < 24; hour++) {
            CalorieEntity data = new CalorieEntity();
            Long totalCalories = 0L;

            //該当時刻のパルスデータから測定時間と安静時消費カロリーを集計する
            MeasureDurationSet durationset = new MeasureDurationSet();
            for (WorkPulsesRecordEntity pulse : correctRecordData) {
                if (classifyPulsesRecordHour(pulse) == hour) {
                    durationset.add(pulse);
                    // Both calorie values must be non-null here, because they are unboxed for the
                    // subtraction.
                    totalCalories += (pulse.getTotalCalorieOut() - pulse.getExerciseCalorieOut());
                }
            }
            //基礎代謝が算出できた場合は時間による基礎代謝を含める
            if (everyDayCalorie > 0) {
                //時間の概念を秒換算する
                Date local = DateTimeConvertHelper.local2UTC(new Date());
                int minute = UTCCalendarUtils.getMinute(local);
                int second = UTCCalendarUtils.getSecond(local);
                int elapsedSeconds = (minute * 60) + second;
                Date nowAllHour = UTCCalendarUtils.setMillisecond(UTCCalendarUtils.setSecond(UTCCalendarUtils.setMinute(local, 0), 0), 0);
                Date currentTime = UTCCalendarUtils.setHourOfDay(toDate(from), hour);

                if (currentTime.equals(nowAllHour)) {
                    //現在の時間帯の場合、現時刻から算出する
                    float measureTimeProgress = ((float) elapsedSeconds - (float) durationset.calc());
                    if (measureTimeProgress > 0) {
                        //基礎代謝の算出結果を四捨五入する
                        totalCalories += Math.round(measureTimeProgress * everyDayCalorie / (float) 86400);
                    }
                } else if (currentTime.before(nowAllHour)) {
                    //過去の時間帯の場合、テーブルデータに対して進捗を算出する
                    final int HOUR_SECONDS = 3600;
                    //基礎代謝の算出結果を四捨五入する
                    float measureTimeProgress = ((float) HOUR_SECONDS - (float) durationset.calc());
                    if (measureTimeProgress > 0) {
                        totalCalories += Math.round(measureTimeProgress * everyDayCalorie / (float) 86400);
                    }
                }
            }
            data.setRestingCalorie(totalCalories);

            //エクササイズ時の消費カロリー
            totalCalories = 0L;
            for (WorkPulsesRecordEntity pulse : correctRecordData) {
                if (classifyPulsesRecordHour(pulse) == hour) {
                    totalCalories += pulse.getExerciseCalorieOut();
                }
            }
            data.setActiveCalorie(totalCalories);

            //摂取カロリー
            totalCalories = 0L;
            for (WorkMealRecordEntity meal : src.getMeal()) {
                // Meals are bucketed only by the hour of their start time, on whatever date they
                // fall, in the UTC calendar.
                Date startTime = toDate(meal.getDate(), meal.getStartTime());
                int mealHour = UTCCalendarUtils.getHourOfDay(startTime);
                if (mealHour == hour) {
                    totalCalories += meal.getCalorieIn();
                }
            }
            data.setTakenCalorie(totalCalories);

            result.add(data);
        }

        return result;
    }

    /**
     * 時刻別の歩数 の取得を行います
     *
     * @param pulsesDatas 一日のパルス分のデータ
     * @return 時刻別の歩数
     */
    private List<StepEntity> getHourlySteps(final List<WorkPulsesRecordEntity> pulsesDatas) {
        List<StepEntity> result = new ArrayList<StepEntity>();
        for (int hour = 0; hour < 24; hour++) {
            StepEntity data = new StepEntity();
            data.setOrderNo((long) hour);
            data.setStep(0L);

            for (WorkPulsesRecordEntity pulse : pulsesDatas) {
                if (classifyPulsesRecordHour(pulse) == hour) {
                    // Steps are added in full to the hour the record is classified into, and are
                    // not split across hours.
                    data.setStep(data.getStep() + pulse.getStep());
                }
            }
            result.add(data);
        }
        return result;
    }

    /**
     * 日付の値から、0時からのデータとして測定間隔単位のデータに分割
     * @param key    日付文字列(キャッシュのキー)
     * @param pulses 一日のパルス分のデータ
     * @return 測定間隔単位のデータ(複製)
     */
    private List<MeasureCyclePulse> getDailyPulses(final String key, final List<WorkPulsesRecordEntity> pulses) {
        // The cache is keyed only by the date string. Once a day is built, later calls with the
        // same key return it and ignore the pulses argument.
        List<MeasureCyclePulse> result = cacheMeasureCyclePulseList.get(key);
        if (result == null) {

            //開始日時を設定
            final Long DEFAULT_CYCLE = 4L;
            Date startDate = toDate(key);
            //パルスの測定間隔に合わせて処理
            Long measureCycle = pulses.isEmpty() ? DEFAULT_CYCLE : pulses.get(0).getMeasureCycle();
            final int SECONDS_PER_DAY = 86400;

            //確認用map
            Map<Date, MeasureCyclePulse> mapDaily = new LinkedHashMap<Date, MeasureCyclePulse>();

            //日付単位で0時から測定間隔単位にデータを処理
            for (int timeStep = 0; timeStep < SECONDS_PER_DAY; timeStep += measureCycle) {
                MeasureCyclePulse pulse = new MeasureCyclePulse();

                Date recordTime = new Date(startDate.getTime() + (timeStep * 1000L));
                pulse.setDate(recordTime);
                mapDaily.put(recordTime, pulse);
            }

            //エントリー単位にデータを処理
            for (WorkPulsesRecordEntity pulse : pulses) {
                String[] pulseArray = StringUtils.isEmpty(pulse.getPulse()) ? new String[0] : pulse.getPulse().split(",");
                String[] estimateArray = StringUtils.isEmpty(pulse.getActivityEstimate()) ? new String[0] : pulse.getActivityEstimate().split(",");
                String[] trendArray = StringUtils.isEmpty(pulse.getActivityTrend()) ? new String[0] : pulse.getActivityTrend().split(",");

                Date startTimestamp = toDate(pulse.getStartDate(), pulse.getStartTime());
                Date endTimestamp = toDate(pulse.getEndDate(), pulse.getEndTime());
                // Walks the record in measureCycle steps from its own start, and fills only the
                // steps that land exactly on a slot of the midnight-based grid. A record that is
                // off the grid, or lies on another day, fills nothing.
                for (long count = startTimestamp.getTime(); count < endTimestamp.getTime(); count += (pulse.getMeasureCycle() * 1000L)) {
                    MeasureCyclePulse recordTime = mapDaily.get(new Date(count));
                    if (recordTime != null) {
                        recordTime.setLowerZoneLimit(pulse.getLowerZoneLimit());
                        recordTime.setUpperZoneLimit(pulse.getUpperZoneLimit());
                        // Index into the comma lists. For example, with a start of 10:00:00, a
                        // cycle of 4 s and a count of 10:00:08, the offset is 8 s and the index is
                        // 2.
                        long offset = (count - startTimestamp.getTime()) / 1000;
                        int offsetIdx = (int) (offset / pulse.getMeasureCycle());
                        // Lists shorter than the record's span leave the later slots without a
                        // pulse, estimate or trend value.
                        if (offsetIdx < pulseArray.length) {
                            recordTime.setPulse(Long.parseLong(pulseArray[offsetIdx]));
                        }
                        if (offsetIdx < estimateArray.length) {
                            recordTime.setActivityEstimate(estimateArray[offsetIdx]);
                        }
                        if (offsetIdx < trendArray.length) {
                            recordTime.setActivityTrend(trendArray[offsetIdx]);
                        }
                    }
                }
            }

            result = new ArrayList<MeasureCyclePulse>(mapDaily.values());
            cacheMeasureCyclePulseList.put(key, result);
        }

        // Copies are returned so that callers can change entries, as the stress plot does, without
        // altering the cached day.
        List<MeasureCyclePulse> cloneList = new ArrayList<MeasureCyclePulse>();
        for (MeasureCyclePulse pulse : result) {
            cloneList.add(pulse.clone());
        }
        return cloneList;
    }

    private List<PlotPulseEntity> getDailyStressPlotPulses(final String key, final List<WorkPulsesRecordEntity> pulses) {
        List<MeasureCyclePulse>  datas = getDailyPulses(key, pulses);
        for (int idx = 0 ; idx < datas.size() ; idx++) {
            MeasureCyclePulse pulse = datas.get(idx);
            String trend = pulse.getActivityTrend();
            String estimate = pulse.getActivityEstimate();
            // A slot is classified only when both trend and estimate are present. Otherwise its
            // timetable type stays as it was in the cached day.
            if ((!StringUtils.isEmpty(trend)) && (!StringUtils.isEmpty(estimate))) {
                pulse.setTimetableType(TimetableType.NotSpecificTime);
                if (trend.equals(ActivityTrend.RELAXING.getValue())) {
                    pulse.setTimetableType(TimetableType.RelaxingTime);
                } else if (trend.equals(ActivityTrend.MENTAL_STRESS.getValue())) {
                    pulse.setTimetableType(TimetableType.MentalStressTime);
                } else {
                    // Any trend other than relaxing or mental stress counts as plain measured
                    // time.
                    pulse.setTimetableType(TimetableType.MeasuredTime);
                }
            }
            datas.set(idx, pulse);
        }
        return getDailyPlotPulses(false, datas);
    }

}
