/*
 * Holds one sleep record: a start date, a day count, a list of per-day SleepDurationEntity entries
 * and a resting heart rate. The maximum and sum getters hand durations to
 * CollectionAggregateHelper with an anonymous converter that picks one value from each day. lessen
 * compares two records by their combined Still and Restless sums.
 */
package com.epson.pulsenseview.entity.meter;

import com.epson.pulsenseview.helper.CollectionAggregateHelper;
import com.epson.pulsenseview.helper.CollectionAggregateHelper.ILongValueConverter;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * ウェルネスWEデータ WEDataEntityのサブクラス 睡眠データのWEデータ
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class WEDataSleepEntity extends WEDataEntity {
    /** 開始日. */
    private Long startDate;
    /** 日数. startDateからの日数 */
    private Long numberOfDays;
    /** 日別のセッション時間リスト */
    private List<SleepDurationEntity> durations;
    /** 安静時HR（平均脈拍数 */
    private Long hrRest;

    /**
     * コンストラクタ.
     */
    public WEDataSleepEntity() {
        super();
        startDate = 0L;
        numberOfDays = 0L;
        // durations starts as an empty list, so the aggregate getters never pass null to the
        // helper unless a setter stores it.
        durations = new ArrayList<>();
        hrRest = 0L;
    }

    /**
     * 最大の睡眠時間のStillとRestlessの合計を取得する. 1分以下の数値は切捨てる
     * 
     * @return 最大値
     */
    public Long getSleepDurationpMax() {
        Long result = CollectionAggregateHelper.maxLongValue(durations, new ILongValueConverter<SleepDurationEntity>() {
            @Override
            public Long getLongValue(SleepDurationEntity data) {
                Long value = 0L;
                // Each part is rounded down to a multiple of 60 before adding. With restless 90
                // and still 150, the total is 60 + 120 = 180, not the 240 that cutting the raw 240
                // would leave.
                value += (data.getRestlessDuration() / 60) * 60;
                value += (data.getStillDuration() / 60) * 60;
                return value;
            }
        });
        // A null from the helper becomes -1.
        return (result != null) ? result : -1;
    }

    /**
     * StillDurationのトータル.
     * 
     * @return StillDurationのトータル
     */
    public Long getStillDurationSum() {
        // Plain sum of the raw daily values, with none of the rounding that the max applies.
        Long result = CollectionAggregateHelper.sumLongValue(durations, new ILongValueConverter<SleepDurationEntity>() {
            @Override
            public Long getLongValue(SleepDurationEntity data) {
                return data.getStillDuration();
            }
        });
        return result;
    }

    /**
     * RestlessDurationのトータル.
     * 
     * @return RestlessDurationのトータル
     */
    public Long getRestlessDurationSum() {
        Long result = CollectionAggregateHelper.sumLongValue(durations, new ILongValueConverter<SleepDurationEntity>() {
            @Override
            public Long getLongValue(SleepDurationEntity data) {
                return data.getRestlessDuration();
            }
        });
        return result;
    }

    @Override
	public void showLog() {
    }

    /**
     * StillとRestlessの合計時間を比較対象と比べる.
     * 
     * @param target 比較対象
     * @return true:今回のデータの合計時間が比較対象より大きい
     */
    public boolean lessen(final WEDataSleepEntity target) {
        // 合計時間
        Long srcValue = getStillDurationSum() + getRestlessDurationSum();
        // 合計時間
        Long targetValue = target.getStillDurationSum() + target.getRestlessDurationSum();

        // True only when this record's total is strictly greater than the target's; equal totals
        // give false.
        return srcValue.compareTo(targetValue) > 0;
    }
}
