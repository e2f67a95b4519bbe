/*
 * Builds an authenticated GET request for a workout's pulse records and turns the JSON response
 * into work entities for the database. parseEntity deserializes the items and strips one trailing
 * comma from each comma-separated series. Each series measured every 20 seconds is expanded into a
 * 4-second series by repeating every value five times. Any converted record is then normalized:
 * its series are trimmed to a common length, and its start and end times are aligned to a 4-second
 * grid. A record whose aligned start and end coincide is dropped. The URL and Authorization header
 * are read from UserDefault on each call.
 */
package com.epson.pulsenseview.application.WebPFWorkoutPulseRecordsApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.constant.AppTimeZone;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.sqlite.WorkWorkoutPulseRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.entity.webresponse.WebWorkoutPulsesEntity;
import com.epson.pulsenseview.entity.webresponse.WorkoutPulseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.GsonHelper;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.calendar.UTCCalendarUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Request specification for the workout pulse list; the static parseEntity can be used without an
 * instance.
 */
public class GetWorkoutPulse extends EpsonWebRequestSpecImpl implements EpsonWebRequestSpec {
    /**
     * Measurement interval in seconds that marks a series for expansion; divided by
     * NOMAL_MEASURE_CYCLE it gives the repeat factor 5.
     */
    private static final int LIGHT_MEASURE_CYCLE = 20;
    /**
     * Target interval in seconds for converted series; end times are also rounded up to a multiple
     * of this value.
     */
    private static final int NOMAL_MEASURE_CYCLE = 4;
    /**
     * Used both to parse the start and end strings and to format the aligned values back, so the
     * round trip stays in UTC.
     */
    private static final TimeZone TIME_ZONE_UTC = AppTimeZone.UTC;

    @Override
    public String getUrl() {

        // Without a user id the request cannot be addressed, so this fails early instead of
        // building a URL containing "null".
        if (UserDefault.getUserId() == null) {
            throw new BadLogicException();
        }

        // The returned string still holds four %s placeholders, in order: workout id, limit,
        // offset and sort order; they are not filled here.
        return AppConfig.getWebPfHostName() + "/1/wellness/users/" + UserDefault.getUserId() + "/workouts/%s/pulses/?limit=%s&offset=%s&order=%s";
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getAuthorization() {
        // The token is read on every call and is not checked for null here.
        return "Bearer " + UserDefault.getAccessToken();
    }

    /**
     * レスポンス独自の処理。
     *
     * @param webResponseEntity WebResponseEntityインスタンス
     */
    @Override
    public void responseProcessing(WebResponseEntity webResponseEntity) {

        // Only verifies that the response belongs to this request type; parsing is left to
        // parseEntity.
        if (webResponseEntity.getEpsonWebRequestCode() != EpsonWebRequestCode.GET_WORKOUT_PULSE) {
            throw new BadLogicException("期待してないコード:" + webResponseEntity.getEpsonWebRequestCode());
        }
    }

    /**
     * Web ←　WorkWorkoutPulseRecordEntity等のモデルの変換
     *
     * @param webResponseEntity WebResponseEntityインスタンス
     * @return WorkWorkoutPulseRecordEntityインスタンスのリスト
     */
    public static List<WorkWorkoutPulseRecordEntity> parseEntity(WebResponseEntity webResponseEntity) {
        List<WorkWorkoutPulseRecordEntity> results = new ArrayList<>();

        // The same guard is repeated because parseEntity is static and can be called without
        // responseProcessing.
        if (webResponseEntity.getEpsonWebRequestCode() != EpsonWebRequestCode.GET_WORKOUT_PULSE) {
            throw new BadLogicException("期待してないコード:" + webResponseEntity.getEpsonWebRequestCode());
        }

        // A response that is not OK yields an empty list rather than an exception.
        if (webResponseEntity.isOk()) {
            WebWorkoutPulsesEntity webWorkoutPulsesEntity = GsonHelper.fromJson(webResponseEntity, WebWorkoutPulsesEntity.class);

            // 空っぽかチェック
            if (webWorkoutPulsesEntity == null || webWorkoutPulsesEntity.getItems() == null || (webWorkoutPulsesEntity.getItems().size() <= 0)) {
                // A null body, a null item list or an empty list all give the same empty result.
                return results;
            }

            for (WorkoutPulseEntity item : webWorkoutPulsesEntity.getItems()) {
                // Set when any 20-to-4-second conversion ran; only such records go through
                // normalization, and all others are added as received.
                boolean isTarget = false;

                WorkWorkoutPulseRecordEntity workWorkoutPulseRecordEntity = new WorkWorkoutPulseRecordEntity();
                workWorkoutPulseRecordEntity.setId(item.getId());
                workWorkoutPulseRecordEntity.setStartDate(item.getStart_date());
                workWorkoutPulseRecordEntity.setStartTime(item.getStart_time());
                workWorkoutPulseRecordEntity.setEndDate(item.getEnd_date());
                workWorkoutPulseRecordEntity.setEndTime(item.getEnd_time());
                workWorkoutPulseRecordEntity.setMeasureMode(item.getMeasure_mode());
                workWorkoutPulseRecordEntity.setMeasureDuration(item.getMeasure_duration());
                workWorkoutPulseRecordEntity.setMeasureCycle(item.getMeasure_cycle());
                workWorkoutPulseRecordEntity.setPulse(item.getPulse());
                workWorkoutPulseRecordEntity.setPitch(item.getPitch());
                workWorkoutPulseRecordEntity.setTrendMeasureCycle(item.getTrend_measure_cycle());
                workWorkoutPulseRecordEntity.setActivityEstimate(item.getActivity_estimate());
                workWorkoutPulseRecordEntity.setActivityTrend(item.getActivity_trend());
                workWorkoutPulseRecordEntity.setEtag(item.getEtag());
                // 末尾のカンマを取り除く
                if (illegalCommaChecker(workWorkoutPulseRecordEntity.getPulse())) {
                    // Trailing commas are removed before counting and splitting, so that
                    // countComma's result matches the number of values; only the final character
                    // is removed.
                    workWorkoutPulseRecordEntity.setPulse(illegalCommaRemover(workWorkoutPulseRecordEntity.getPulse()));
                }

                if (illegalCommaChecker(workWorkoutPulseRecordEntity.getActivityEstimate())) {
                    workWorkoutPulseRecordEntity.setActivityEstimate(illegalCommaRemover(workWorkoutPulseRecordEntity.getActivityEstimate()));
                }

                if (illegalCommaChecker(workWorkoutPulseRecordEntity.getActivityTrend())) {
                    workWorkoutPulseRecordEntity.setActivityTrend(illegalCommaRemover(workWorkoutPulseRecordEntity.getActivityTrend()));
                }

                if (illegalCommaChecker(workWorkoutPulseRecordEntity.getPitch())) {
                    workWorkoutPulseRecordEntity.setPitch(illegalCommaRemover(workWorkoutPulseRecordEntity.getPitch()));
                }

                /* 4秒間隔なのか20秒間隔なのかを判断する */
                // 大本のデータそのもの
                if (measureCycleChecker(workWorkoutPulseRecordEntity.getTrendMeasureCycle())) {
                    // A trend cycle of 20 converts the activity and pitch series. Setting the
                    // field to 4 also makes the fallback check below false, so these series are
                    // never expanded twice. Pulse is not touched here; it follows measureCycle.
                    workWorkoutPulseRecordEntity.setTrendMeasureCycle((long) NOMAL_MEASURE_CYCLE);
                    if (workWorkoutPulseRecordEntity.getActivityEstimate() != null && !workWorkoutPulseRecordEntity.getActivityEstimate().isEmpty()) {
                        workWorkoutPulseRecordEntity.setActivityEstimate(entityConversion(splitRecord(workWorkoutPulseRecordEntity.getActivityEstimate())));
                    }
                    if (workWorkoutPulseRecordEntity.getActivityTrend() != null && !workWorkoutPulseRecordEntity.getActivityTrend().isEmpty()) {
                        workWorkoutPulseRecordEntity.setActivityTrend(entityConversion(splitRecord(workWorkoutPulseRecordEntity.getActivityTrend())));
                    }
                    if (workWorkoutPulseRecordEntity.getPitch() != null && !workWorkoutPulseRecordEntity.getPitch().isEmpty()) {
                        workWorkoutPulseRecordEntity.setPitch(entityConversion(splitRecord(workWorkoutPulseRecordEntity.getPitch())));
                    }

                    isTarget = true;
                }
                // trend_measure_cycleがない場合はmeasure_cycleで判断する
                if (workWorkoutPulseRecordEntity.getTrendMeasureCycle() <= 0) {
                    // Fallback for a trend cycle of zero or below: measureCycle decides whether
                    // the three non-pulse series are expanded. trendMeasureCycle itself is left
                    // unchanged.
                    if (measureCycleChecker(workWorkoutPulseRecordEntity.getMeasureCycle())) {
                        if (workWorkoutPulseRecordEntity.getActivityEstimate() != null && !workWorkoutPulseRecordEntity.getActivityEstimate().isEmpty()) {
                            workWorkoutPulseRecordEntity.setActivityEstimate(entityConversion(splitRecord(workWorkoutPulseRecordEntity.getActivityEstimate())));
                        }
                        if (workWorkoutPulseRecordEntity.getActivityTrend() != null && !workWorkoutPulseRecordEntity.getActivityTrend().isEmpty()) {
                            workWorkoutPulseRecordEntity.setActivityTrend(entityConversion(splitRecord(workWorkoutPulseRecordEntity.getActivityTrend())));
                        }
                        if (workWorkoutPulseRecordEntity.getPitch() != null && !workWorkoutPulseRecordEntity.getPitch().isEmpty()) {
                            workWorkoutPulseRecordEntity.setPitch(entityConversion(splitRecord(workWorkoutPulseRecordEntity.getPitch())));
                        }
                        isTarget = true;
                    }
                }
                // pulseを20秒間隔から4秒間隔に変換する
                if (measureCycleChecker(workWorkoutPulseRecordEntity.getMeasureCycle())) {
                    // measureCycle is overwritten only here, after the fallback above has read it.
                    // Setting it to 4 earlier would stop that fallback from ever converting the
                    // activity and pitch series.
                    workWorkoutPulseRecordEntity.setMeasureCycle((long) NOMAL_MEASURE_CYCLE);
                    if (workWorkoutPulseRecordEntity.getPulse() != null) {
                        // Unlike the other series, pulse is checked only for null, not for
                        // emptiness.
                        workWorkoutPulseRecordEntity.setPulse(entityConversion(splitRecord(workWorkoutPulseRecordEntity.getPulse())));
                    }
                    isTarget = true;
                }
                // 変換したデータをnormalizeする。
                if (isTarget) {
                    //実際にnormalizeする。
                    WorkWorkoutPulseRecordEntity normalizedEntity = normalizeWorkoutPulsesRecord(workWorkoutPulseRecordEntity);
                    // normalizeWorkoutPulsesRecord returns null when the aligned start equals the
                    // aligned end; such records are left out of the result.
                    if (normalizedEntity != null) {
                        results.add(normalizedEntity);
                    }
                } else {
                    // Unconverted records keep their server times and series unchanged.
                    results.add(workWorkoutPulseRecordEntity);
                }
            }
        }
        // Order follows the response items, minus any records dropped during normalization.
        return results;
    }

    /**
     * Trims the series of a clone to the shortest series, then moves the end time up to a 4-second
     * boundary and derives the start time from the pulse count. Returns null when the two
     * resulting times are equal.
     */
    private static WorkWorkoutPulseRecordEntity normalizeWorkoutPulsesRecord(WorkWorkoutPulseRecordEntity workWorkoutPulseRecordEntity) {

        // 新しいentityを更新する。
        WorkWorkoutPulseRecordEntity normalizedEntity = workWorkoutPulseRecordEntity.clone();

        // pulse、activityEstimate、activityTrend、pitchのカンマの数を調べる
        int pulseCommaCount = countComma(normalizedEntity.getPulse());
        // Each count is commas, that is values minus one; -1 means the series is null or empty.
        int activityEstimateCommaCount = countComma(normalizedEntity.getActivityEstimate());
        int activityTrendCommaCount = countComma(normalizedEntity.getActivityTrend());
        int pitchCommaCount = countComma(normalizedEntity.getPitch());
        // pitchのデータがあるかどうかで処理を分ける。
        if (pitchCommaCount <= -1) {
            // pitchがないため、pulse・activityEstimate・activityTrendの3つでそろえる。
            int[] compareList = {pulseCommaCount, activityEstimateCommaCount, activityTrendCommaCount};
            // pitch is absent here, so only the three other series are aligned and pitch is left
            // as it is. The sorted copy is used only to find the smallest count; the named counts
            // keep their identity.
            Arrays.sort(compareList);
            int minimumCount = compareList[0];
            // すべて同じカンマ数だったらそのまま何もしない
            if ((minimumCount == compareList[1]) && (minimumCount == compareList[2])) {

                // 1個もレコードがない場合はnullを突っ込むようにする。
                if (minimumCount <= -1) {
                    // All three series are missing: each is set to null, so empty strings become
                    // null as well.
                    normalizedEntity.setPulse(null);
                    normalizedEntity.setActivityEstimate(null);
                    normalizedEntity.setActivityTrend(null);
                }

            } else {
                // 各データ列のカンマ数が異なる場合は、カンマ数が最小の物に対して相対的にそろえる
                LogUtils.d("normalize_records");
                // If one series is missing while the others are not, all three are cleared rather
                // than trimmed.
                if (minimumCount <= -1) {
                    // 空っぽのデータ列があれば全部空っぽ判定。
                    normalizedEntity.setPulse(null);
                    normalizedEntity.setActivityEstimate(null);
                    normalizedEntity.setActivityTrend(null);
                } else if (minimumCount == pulseCommaCount) {
                    // pulseのデータ群に合わせる。
                    normalizedEntity.setActivityEstimate(processingRecords(normalizedEntity.getActivityEstimate(), (activityEstimateCommaCount - pulseCommaCount)));
                    // Trimming drops leading values and keeps the latest ones. For example, pulse
                    // "1,2,3" has count 2 and activityEstimate "a,b,c,d,e" has count 4, so 2
                    // values are dropped, giving "c,d,e". On ties, the branches are tried in
                    // order, so pulse is chosen first.
                    normalizedEntity.setActivityTrend(processingRecords(normalizedEntity.getActivityTrend(), (activityTrendCommaCount - pulseCommaCount)));
                } else if (minimumCount == activityEstimateCommaCount) {
                    // activityEstimateのデータ群に合わせる。
                    normalizedEntity.setPulse(processingRecords(normalizedEntity.getPulse(), (pulseCommaCount - activityEstimateCommaCount)));
                    // Same trimming, aligned to activityEstimate as the shortest series.
                    normalizedEntity.setActivityTrend(processingRecords(normalizedEntity.getActivityTrend(), (activityTrendCommaCount - activityEstimateCommaCount)));
                } else if (minimumCount == activityTrendCommaCount) {
                    // activityTrendのデータ群に合わせる。
                    normalizedEntity.setPulse(processingRecords(normalizedEntity.getPulse(), (pulseCommaCount - activityTrendCommaCount)));
                    // Same trimming, aligned to activityTrend as the shortest series.
                    normalizedEntity.setActivityEstimate(processingRecords(normalizedEntity.getActivityEstimate(), (activityEstimateCommaCount - activityTrendCommaCount)));
                }
            }

        } else {
            // pitchも含めた4つのデータ列でそろえる。
            int[] compareList = {pulseCommaCount, activityEstimateCommaCount, activityTrendCommaCount, pitchCommaCount};
            // Unlike the three-series case there is no all-equal shortcut; equal counts reach a
            // branch with difference 0, which processingRecords returns unchanged.
            Arrays.sort(compareList);
            int minimumCount = compareList[0];

            // Logged on every record that has pitch, whether or not trimming takes place.
            LogUtils.d("normalize_records");
            // 空っぽのデータ列があれば全部空っぽ判定。
            if (minimumCount <= -1) {
                // Any missing series clears all four, pitch included.
                normalizedEntity.setPulse(null);
                normalizedEntity.setActivityEstimate(null);
                normalizedEntity.setActivityTrend(null);
                normalizedEntity.setPitch(null);
            } else if (minimumCount == pulseCommaCount) {
                // pulseのデータ群に合わせる。
                normalizedEntity.setActivityEstimate(processingRecords(normalizedEntity.getActivityEstimate(), (activityEstimateCommaCount - pulseCommaCount)));
                // Each other series loses as many leading values as it has more commas than pulse.
                normalizedEntity.setActivityTrend(processingRecords(normalizedEntity.getActivityTrend(), (activityTrendCommaCount - pulseCommaCount)));
                normalizedEntity.setPitch(processingRecords(normalizedEntity.getPitch(), (pitchCommaCount - pulseCommaCount)));
            } else if (minimumCount == activityEstimateCommaCount) {
                // activityEstimateのデータ群に合わせる。
                normalizedEntity.setPulse(processingRecords(normalizedEntity.getPulse(), (pulseCommaCount - activityEstimateCommaCount)));
                normalizedEntity.setActivityTrend(processingRecords(normalizedEntity.getActivityTrend(), (activityTrendCommaCount - activityEstimateCommaCount)));
                // Same trimming, aligned to activityEstimate as the shortest series.
                normalizedEntity.setPitch(processingRecords(normalizedEntity.getPitch(), (pitchCommaCount - activityEstimateCommaCount)));
            } else if (minimumCount == activityTrendCommaCount) {
                // activityTrendのデータ群に合わせる。
                normalizedEntity.setPulse(processingRecords(normalizedEntity.getPulse(), (pulseCommaCount - activityTrendCommaCount)));
                normalizedEntity.setActivityEstimate(processingRecords(normalizedEntity.getActivityEstimate(), (activityEstimateCommaCount - activityTrendCommaCount)));
                // Same trimming, aligned to activityTrend as the shortest series.
                normalizedEntity.setPitch(processingRecords(normalizedEntity.getPitch(), (pitchCommaCount - activityTrendCommaCount)));
            } else if (minimumCount == pitchCommaCount) {
                // pitchのデータ群に合わせる。
                normalizedEntity.setPulse(processingRecords(normalizedEntity.getPulse(), (pulseCommaCount - pitchCommaCount)));
                // Same trimming, aligned to pitch as the shortest series.
                normalizedEntity.setActivityEstimate(processingRecords(normalizedEntity.getActivityEstimate(), (activityEstimateCommaCount - pitchCommaCount)));
                normalizedEntity.setActivityTrend(processingRecords(normalizedEntity.getActivityTrend(), (activityTrendCommaCount - pitchCommaCount)));
            }
        }

        // 4で割り切れない秒数を切り上げて日時情報を揃える。
        Date startDate = DateTimeConvertHelper.makeDateObject(workWorkoutPulseRecordEntity.getStartDate(), workWorkoutPulseRecordEntity.getStartTime(), TIME_ZONE_UTC);
        Date endDate = DateTimeConvertHelper.makeDateObject(workWorkoutPulseRecordEntity.getEndDate(), workWorkoutPulseRecordEntity.getEndTime(), TIME_ZONE_UTC);

        // 取り敢えず秒数・4の余りを算出する。
        int second = UTCCalendarUtils.getSecond(endDate);
        // Rounds the end time up to the next multiple of 4 seconds. For second 37, the remainder
        // is 1 and the offset is 3, giving 40. For second 36, the offset is 0.
        int remainder = second % NOMAL_MEASURE_CYCLE;
        int adjustOffset = (NOMAL_MEASURE_CYCLE - remainder) % NOMAL_MEASURE_CYCLE;

        // 今回はend_dateとpulseを基準にstart_dateを補正する。
        Date regularEndDate = UTCCalendarUtils.addSecond(endDate, adjustOffset);
        // The end time is the anchor, and the start time is derived from it.
        Date regularStartDate = startDate;
        // Without pulse values, the start is shifted by the same offset, keeping the original
        // duration.
        if (normalizedEntity.getPulse() == null) {
            regularStartDate = UTCCalendarUtils.addSecond(regularStartDate, adjustOffset);
        } else {

            // n pulse values span (n-1) intervals. For example, 10 values ending at 12:00:40 give
            // a start of 12:00:04.
            int recordCount = splitRecord(normalizedEntity.getPulse()).length;
            int totalTimes = (recordCount - 1) * NOMAL_MEASURE_CYCLE;

            regularStartDate = UTCCalendarUtils.addSecond(regularEndDate, -totalTimes);
        }

        // Both times are written back as UTC database date and time strings.
        normalizedEntity.setStartDate(toDateString(regularStartDate));
        normalizedEntity.setStartTime(toTimeString(regularStartDate));
        normalizedEntity.setEndDate(toDateString(regularEndDate));
        normalizedEntity.setEndTime(toTimeString(regularEndDate));

        // start_dateとend_dateが等しくなってきた場合にはInsertの必要はない。
        if (regularStartDate.equals(regularEndDate)) {
            // Equal times, for example a single pulse value, or no pulse with an original start
            // equal to the end, mean there is nothing to insert.
            normalizedEntity = null;
        }
        return normalizedEntity;
    }

    /**
     * DB用の日付け文字列に書式変換
     *
     * @param date 運動の開始・終了日時
     * @return 日付け string
     */
    private static String toDateString(Date date) {
        // Formats the date part for the database in UTC.
        return DateTimeConvertHelper.getDbDateString(date, TIME_ZONE_UTC);
    }

    /**
     * DB用の時間文字列に書式変換
     *
     * @param date 運動の開始・終了日時
     * @return 時間 string
     */
    private static String toTimeString(Date date) {
        // Formats the time part for the database in UTC.
        return DateTimeConvertHelper.getDbTimeString(date, TIME_ZONE_UTC);
    }


    /**
     * 合計カンマの数を返す。空っぽの場合は-1を返す。
     */
    private static int countComma(final String record) {
        // Returns -1 for null or empty input, otherwise the number of commas. Callers compare
        // these counts to decide how many leading values to drop.
        int countIndex = -1;

        if ((record == null) || record.isEmpty()) {
            return countIndex;
        } else {
            countIndex = 0;
            int index = 0;
            // The search starts one past the previous hit, so a comma at position 0 is not
            // counted. Tracing "7,8,9": hits at 1 and 3, then -1, giving three increments, minus
            // 1, for a result of 2.
            while (index > -1) {
                index = record.indexOf(",", ++index);
                countIndex += 1;
            }
            countIndex -= 1;
            return countIndex;
        }
    }

    /**
     * @param record       レコード
     * @param currentCount 先頭から削るデータの個数
     * @return 補正されたデータ
     */
    private static String processingRecords(final String record, final int currentCount) {

        // A zero difference returns the record untouched, which covers series already aligned.
        if (currentCount == 0) {
            LogUtils.d("normalize_records_ " + record);
            return record;
        }

        int removeCount = currentCount;
        int currentIndex = 0;
        // Finds the currentCount-th comma. This needs at least that many commas in the record,
        // which holds because callers pass the excess over the smallest count.
        while (removeCount > 0) {
            currentIndex = record.indexOf(",", ++currentIndex);
            removeCount -= 1;
        }
        // Keeps everything after that comma, for example "a,b,c" with 1 gives "b,c".
        return record.substring(currentIndex + 1);
    }

    /**
     * カンマで終わってないか否か trueがアウト
     *
     * @param record データレコード
     * @return 最後の文字がカンマか否か
     */
    private static boolean illegalCommaChecker(final String record) {
        // True only for a non-empty string whose last character is a comma.
        return ((record != null) && (record.length() != 0) && (record.lastIndexOf(",") == (record.length() - 1)));
    }

    /**
     * カンマで終わっていたら、その1文字を削る
     *
     * @param record データレコード
     * @return 文字列を削ったオブジェクト
     */
    private static String illegalCommaRemover(final String record) {
        // Removes exactly one character, so "1,2,," becomes "1,2,". The caller ensures the string
        // is non-empty.
        return record.substring(0, (record.length() - 1));
    }

    /**
     * 20秒間隔か否か
     *
     * @param measureCycle 測定間隔
     * @return 測定間隔が20秒か否か
     */
    private static boolean measureCycleChecker(final Long measureCycle) {
        // Only an exact interval of 20 counts; null or any other value returns false.
        return ((measureCycle != null) && (measureCycle.longValue() == LIGHT_MEASURE_CYCLE));
    }

    /**
     * 測定間隔が20の物を4秒毎の物に変換する。
     *
     * @param inputRecord 4秒間隔に変換したい測定データ
     * @return 4秒毎の測定データ
     */
    private static String entityConversion(final String[] inputRecord) {
        // (20/4)num of rows : 5
        int conversionOffset = LIGHT_MEASURE_CYCLE / NOMAL_MEASURE_CYCLE;

        // 3600 is only the initial capacity; the buffer grows as needed.
        StringBuffer resultBuffer = new StringBuffer(3600);
        for (int i = 0; i < inputRecord.length; i++) {
            int insertCount = 0;
            while (insertCount < conversionOffset) {
                // Each value is written five times with commas between them, and no comma follows
                // the last copy of the last value. For example, ["70","72"] gives
                // "70,70,70,70,70,72,72,72,72,72". An empty array gives "".
                if ((i >= inputRecord.length - 1) && (insertCount == (conversionOffset - 1))) {
                    resultBuffer.append(inputRecord[i]);
                    insertCount++;
                } else {
                    resultBuffer.append(inputRecord[i]);
                    resultBuffer.append(",");
                    insertCount++;
                }
            }
        }
        return resultBuffer.toString();
    }

    /**
     * カンマで分割した配列を返す
     *
     * @param record レコード
     * @return カンマ区切りされたレコード
     */
    private static String[] splitRecord(String record) {
        // Null passes through as null.
        if (record == null) {
            return null;
        } else {
            // A limit of 0 drops trailing empty strings; an empty input still yields one empty
            // element.
            return record.split(",", 0);
        }
    }

    @Override
    public String getAccept() {
        // The request asks for a UTF-8 JSON response.
        return "application/json;charset=utf-8";
    }

    @Override
    public String getContentType() {
        // No Content-Type value is supplied for this request.
        return null;
    }
}
