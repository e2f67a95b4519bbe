/*
 * Holds one exercise record: a start date, a day count, a list of per-day ExerciseDurationEntity
 * entries, a target zone duration and a resting heart rate. Every aggregate getter passes
 * dailyDurations to CollectionAggregateHelper along with an anonymous converter that pulls one
 * Long from each day, and the helper reduces those values to a maximum or a sum. lessen adds three
 * of those sums together to rank two records. Lombok @Data generates the accessors, and equality
 * also covers the WEDataEntity fields.
 */
package com.epson.pulsenseview.entity.meter;

import com.epson.pulsenseview.helper.CollectionAggregateHelper;
import com.epson.pulsenseview.helper.CollectionAggregateHelper.ILongValueConverter;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * ウェルネス WEデータ WEDataEntityのサブクラス エクササイズデータのWEデータ
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class WEDataExerciseEntity extends WEDataEntity {
    /** 開始日. */
    private Long startDate;
    /** 日数. startDateからの日数 */
    private Long numberOfDays;
    /** 日別のエクササイズ時間リスト */
    private List<ExerciseDurationEntity> dailyDurations;
    /** トレーニングゾーン時間. */
    private Long targetZoneDuration;
    /** 安静時HR（平均脈拍数 */
    private Long hrRest;

    /**
     * コンストラクタ.
     */
    public WEDataExerciseEntity() {
        // Every field starts at 0 or an empty list rather than null, so the aggregate getters hand
        // the helper a real list until setDailyDurations replaces it.
        super();
        startDate = 0L;
        numberOfDays = 0L;
        dailyDurations = new ArrayList<>();
        targetZoneDuration = 0L;
        hrRest = 0L;
    }

    /**
     * 最大のエクササイズ時間のAbove,Zone,Belowの合計を取得する. 1分以下の数値は切捨てる
     * 
     * @return 最大値
     */
    public Long getExerciseDurationMax() {
        // The maximum is taken over per-day totals of the Above, Below and Zone times, with each
        // part rounded down on its own first.
        Long result = CollectionAggregateHelper.maxLongValue(dailyDurations, new ILongValueConverter<ExerciseDurationEntity>() {
            @Override
            public Long getLongValue(ExerciseDurationEntity data) {
                // Each part is cut to a multiple of 60 before it is added. With above 125, below
                // 59 and zone 61, the total is 120 + 0 + 60 = 180, while cutting the raw sum of
                // 245 would give 240.
                Long value = 0L;
                value += (data.getDailyAboveDuration() / 60) * 60;
                value += (data.getDailyBelowDuration() / 60) * 60;
                value += (data.getDailyZoneDuration() / 60) * 60;
                return value;
            }
        });
        // When the helper returns null, the method returns -1, so callers always get a non-null
        // Long.
        return result != null ? result : -1;
    }

    /**
     * Maximumの時間のトータル.
     * 
     * @return Maximumの時間のトータル
     */
    public Long getMaximumSum() {
        // Unlike getExerciseDurationMax, each of the sums below adds the raw daily values with no
        // rounding to minutes.
        Long result = CollectionAggregateHelper.sumLongValue(dailyDurations, new ILongValueConverter<ExerciseDurationEntity>() {
            @Override
            public Long getLongValue(ExerciseDurationEntity data) {
                return data.getDailyMaximumDuration();
            }
        });
        return result;
    }

    /**
     * Anaerobicの時間のトータル.
     * 
     * @return Anaerobicの時間のトータル
     */
    public Long getAnaerobicSum() {
        Long result = CollectionAggregateHelper.sumLongValue(dailyDurations, new ILongValueConverter<ExerciseDurationEntity>() {
            @Override
            public Long getLongValue(ExerciseDurationEntity data) {
                return data.getDailyAnaerobicDuration();
            }
        });
        return result;
    }

    /**
     * Aerobicの時間のトータル.
     * 
     * @return Aerobicの時間のトータル
     */
    public Long getAerobicSum() {
        Long result = CollectionAggregateHelper.sumLongValue(dailyDurations, new ILongValueConverter<ExerciseDurationEntity>() {
            @Override
            public Long getLongValue(ExerciseDurationEntity data) {
                return data.getDailyAerobicDuration();
            }
        });
        return result;
    }

    /**
     * Aboveの時間トータル.
     * 
     * @return Aboveの時間トータル
     */
    public Long getAboveSum() {
        // The Above, Zone and Below sums are the three parts that lessen adds together.
        Long result = CollectionAggregateHelper.sumLongValue(dailyDurations, new ILongValueConverter<ExerciseDurationEntity>() {
            @Override
            public Long getLongValue(ExerciseDurationEntity data) {
                return data.getDailyAboveDuration();
            }
        });
        return result;
    }

    /**
     * TargetZoneの時間.
     * 
     * @return TargetZoneの時間
     */
    public Long getZoneSum() {
        Long result = CollectionAggregateHelper.sumLongValue(dailyDurations, new ILongValueConverter<ExerciseDurationEntity>() {
            @Override
            public Long getLongValue(ExerciseDurationEntity data) {
                return data.getDailyZoneDuration();
            }
        });
        return result;
    }

    /**
     * Belowの時間.
     * 
     * @return Belowの時間
     */
    public Long getBelowSum() {
        Long result = CollectionAggregateHelper.sumLongValue(dailyDurations, new ILongValueConverter<ExerciseDurationEntity>() {
            @Override
            public Long getLongValue(ExerciseDurationEntity data) {
                return data.getDailyBelowDuration();
            }
        });
        return result;
    }

    @Override
	public void showLog() {
    }

    /**
     * Below,Zone,Aboveの合計時間を比較対象と比べる.
     * 
     * @param target 比較対象
     * @return true:今回のデータの合計時間が比較対象より大きい
     */
    public boolean lessen(final WEDataExerciseEntity target) {
        // 合計時間
        Long srcValue = getBelowSum() + getZoneSum() + getAboveSum();
        // 合計時間
        Long targetValue = target.getBelowSum() + target.getZoneSum() + target.getAboveSum();

        // Only a strictly larger total gives true, so two records that each total 300 give false.
        return srcValue.compareTo(targetValue) > 0;
    }
}
