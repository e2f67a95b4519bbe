package com.epson.pulsenseview.service.sync;

import com.epson.pulsenseview.BaseIntentService;
import com.epson.pulsenseview.constant.AppTimeZone;
import com.epson.pulsenseview.constant.TimetableType;
import com.epson.pulsenseview.entity.sqlite.WorkAccountRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBasicInfoRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBodyWeightRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkEventMarkerRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkGoalRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkMealRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkMealsSummaryRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkPhysicalFitnessRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkPulsesRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkPulsesSummaryRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkSleepRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkSleepsSummaryRecordEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.CollectionAggregateHelper;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import lombok.Data;
import lombok.Getter;
import lombok.ToString;

public abstract class MeterGraphWebService extends BaseIntentService {

    private static final TimeZone TIME_ZONE_UTC = AppTimeZone.UTC;

    @Data
    private static class SrcRecords {
        /**
         * 日別1ON1OFFサマリー
         */
        private List<WorkPulsesSummaryRecordEntity> pulsesSummary = new ArrayList<WorkPulsesSummaryRecordEntity>();

        /**
         * 1ON1OFFサマリー
         */
        private List<WorkPulsesRecordEntity> pulses = new ArrayList<WorkPulsesRecordEntity>();

        /**
         * 基本情報
         */
        private List<WorkBasicInfoRecordEntity> basicInfo = new ArrayList<WorkBasicInfoRecordEntity>();

        /**
         * 目標値
         */
        private List<WorkGoalRecordEntity> goal = new ArrayList<WorkGoalRecordEntity>();

        /**
         * 体力年齢
         */
        private List<WorkPhysicalFitnessRecordEntity> physicalFitness = new ArrayList<WorkPhysicalFitnessRecordEntity>();

        /**
         * 睡眠
         */
        private List<WorkSleepRecordEntity> sleep = new ArrayList<WorkSleepRecordEntity>();

        /**
         * 日別睡眠サマリー
         */
        private List<WorkSleepsSummaryRecordEntity> sleepSummary = new ArrayList<WorkSleepsSummaryRecordEntity>();

        /**
         * 食事
         */
        private List<WorkMealRecordEntity> meal = new ArrayList<WorkMealRecordEntity>();

        /**
         * 日別食事サマリー
         */
        private List<WorkMealsSummaryRecordEntity> mealSummary = new ArrayList<WorkMealsSummaryRecordEntity>();

        /**
         * 身体診断（アカウント）
         */
        private List<WorkAccountRecordEntity> account = new ArrayList<WorkAccountRecordEntity>();

        /**
         * 体重
         */
        private List<WorkBodyWeightRecordEntity> weight = new ArrayList<WorkBodyWeightRecordEntity>();

        /**
         * イベントマーカー
         */
        private List<WorkEventMarkerRecordEntity> eventMarker = new ArrayList<WorkEventMarkerRecordEntity>();

    }

    /**
     * 日別の脈拍計測結果（未登録のキーは空リストを登録して返す）
     */
    private class DayByDayPulsesRecords extends HashMap<String, List<WorkPulsesRecordEntity>> {
        /**
         * Unlike HashMap.get, a missing String key gets a new empty list that is stored, so
         * callers can add to the result directly. A non-String key gets an empty list that is not
         * stored, so anything added to it is lost.
         */
        @Override
        public List<WorkPulsesRecordEntity> get(Object key) {
            List<WorkPulsesRecordEntity> result = super.get(key);
            if (result == null) {
                result = new ArrayList<WorkPulsesRecordEntity>();
                if (key instanceof String) {
                    this.put((String)key, result);
                }
            }
            return result;
        }
    };

    /**
     * 計測サイクル脈拍
     */
    @Getter
    @ToString
    class MeasureCyclePulse implements Cloneable {
        private Date date;
        private Long pulse;
        private String activityEstimate;
        private String activityTrend;
        private Long lowerZoneLimit;
        private Long upperZoneLimit;
        private TimetableType timetableType;

        {
            this.pulse = null;
            this.activityEstimate = null;
            this.activityTrend = null;
            this.timetableType = TimetableType.NotSpecificTime;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public void setPulse(Long pulse) {
            this.pulse = pulse;
        }

        public void setActivityEstimate(String activityEstimate) {
            this.activityEstimate = activityEstimate;
        }

        public void setActivityTrend(String activityTrend) {
            this.activityTrend = activityTrend;
        }

        public void setLowerZoneLimit(Long lowerZoneLimit) {
            this.lowerZoneLimit = lowerZoneLimit;
        }

        public void setUpperZoneLimit(Long upperZoneLimit) {
            this.upperZoneLimit = upperZoneLimit;
        }

        public void setTimetableType(TimetableType timeTableType) {
            this.timetableType = timeTableType;
        }

        /**
         * Shallow copy: the clone shares the same Date instance as the original.
         */
        @Override
        protected MeasureCyclePulse clone() {
            try {
                return (MeasureCyclePulse) super.clone();
            } catch (CloneNotSupportedException e) {
                // The class implements Cloneable, so this path is not expected to be reached.
                throw new BadLogicException(e.getMessage());
            }
        }
    }

    /**
     * 日付＋時単位で集計する計測時間セット
     */
    @ToString
    private class MeasureDurationSet {

        private static final boolean SIMPLIFIED_CALCULATION_MODE = true;
        private static final String LIMIT_HOUR = "LIMIT_HOUR";
        private static final String LIMIT_UNLIMITED = "LIMIT_UNLIMITED";
        private static final long HOUR_IN_SEC = 60 * 60;

        @ToString
        private class MeasureDuration {
            private Date startDateTime;
            private Date endDateTime;

            {
                startDateTime = null;
                endDateTime = null;
            }

            public MeasureDuration(WorkPulsesRecordEntity data) {
                // Start and end strings are read as UTC, so durations do not shift with the device
                // time zone.
                startDateTime = DateTimeConvertHelper.makeDateObject(data.getStartDate(), data.getStartTime(), TIME_ZONE_UTC);
                endDateTime = DateTimeConvertHelper.makeDateObject(data.getEndDate(), data.getEndTime(), TIME_ZONE_UTC);
            }

            /**
             * 計測秒数を取得する
             */
            public final long getDuration() {
                // Whole seconds, truncated, e.g. 10:00:00.000 to 10:01:30.500 gives 90. The result
                // is negative if end is before start.
                return (endDateTime.getTime() - startDateTime.getTime()) / 1000;
            }

            public final boolean between(Date dateTime) {
                // Both ends are inclusive.
                return ((startDateTime.getTime() <= dateTime.getTime()) && dateTime.getTime() <= endDateTime.getTime());
            }

            /**
             * True when the spans overlap or only touch. Checking both directions also catches one
             * span lying fully inside the other.
             */
            public final boolean between(MeasureDuration data) {
                return (between(data.startDateTime) || between(data.endDateTime) ||
                        data.between(startDateTime) || data.between(endDateTime));
            }

            /**
             * Widens this span to cover both. Used alone it also bridges any gap between spans
             * that do not overlap.
             */
            public final void merge(MeasureDuration data) {
                if (startDateTime.getTime() > data.startDateTime.getTime()) {
                    startDateTime = data.startDateTime;
                }
                if (endDateTime.getTime() < data.endDateTime.getTime()) {
                    endDateTime = data.endDateTime;
                }
            }

            /**
             * Orders by start time only; the end time is ignored.
             */
            public int compareTo(MeasureDuration data) {
                return startDateTime.compareTo(data.startDateTime);
            }
        }

        private List<MeasureDuration> list;
        private Map<String, Long> map;
        private String limitType;
        {
            this.list = new ArrayList<MeasureDuration>();
            this.map = new HashMap<String, Long>();
            this.limitType = LIMIT_UNLIMITED;
        }

        public MeasureDurationSet() {
            super();
        }

        /**
         * Any value other than LIMIT_HOUR, including null, is summed without a cap.
         */
        public MeasureDurationSet(String limitType) {
            this.limitType = limitType;
        }

        /**
         * Groups records by start date plus start hour, and credits the whole duration to that
         * start hour even when the measurement runs into the next hour. A start time shorter than
         * two characters throws here.
         */
        public final void add(WorkPulsesRecordEntity data) {
            String key = data.getStartDate() + data.getStartTime().substring(0, 2);// 日付＋時

            if (!map.containsKey(key)) {
                map.put(key, 0L);
            }

            // In LIMIT_HOUR mode each date-hour total is capped at HOUR_IN_SEC, e.g. 3000 + 1200
            // gives 3600, not 4200.
            if (LIMIT_HOUR.equals(this.limitType)) {
                map.put(key, Math.min(map.get(key) + data.getMeasureDuration(), HOUR_IN_SEC));
            } else {
                map.put(key, map.get(key) + data.getMeasureDuration());
            }
        }

        /**
         * Adds the per-hour totals across all date-hour keys, each capped or not according to
         * limitType.
         */
        public final long calc() {
            return CollectionAggregateHelper.<Long>sumLongValue(map.values(), Long::longValue);
        }

    }

}
