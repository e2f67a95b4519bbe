/*
 * Holds one stress record: a start date, a day count, a list of per-day StressDurationEntity
 * entries and a resting heart rate. Separate maximum and sum getters for the Elevated and Relaxed
 * times each send durations through CollectionAggregateHelper with a converter that reads one
 * field from each day. lessen checks the two sums independently instead of adding them together.
 */
package com.epson.pulsenseview.entity.meter;

import com.epson.pulsenseview.helper.CollectionAggregateHelper;
import com.epson.pulsenseview.helper.CollectionAggregateHelper.ILongValueConverter;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * ウェルネス WEデータ WEDataEntityのサブクラス ストレスデータのWEデータ
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class WEDataStressEntity extends WEDataEntity {
    /** 開始日. */
    private Long startDate;
    /** 日数. startDateからの日数 */
    private Long numberOfDays;
    /** 日別のストレス時間リスト */
    private List<StressDurationEntity> durations;
    /** 安静時HR（平均脈拍数 */
    private Long hrRest;

    /**
     * コンストラクタ.
     */
    public WEDataStressEntity() {
        super();
        startDate = 0L;
        numberOfDays = 0L;
        // durations starts empty so the aggregate getters have a non-null list to work on.
        durations = new ArrayList<>();
        hrRest = 0L;
    }

    /**
     * 最大のElevated時間を取得する.
     * 
     * @return 最大値
     */
    public Long getElevatedMax() {
        // The maximum is taken over raw daily Elevated values, with no rounding to minutes.
        Long result = CollectionAggregateHelper.maxLongValue(durations, new ILongValueConverter<StressDurationEntity>() {
            @Override
            public Long getLongValue(StressDurationEntity data) {
                return data.getDailyElevatedDuration();
            }
        });
        // A null from the helper becomes -1.
        return result != null ? result : -1;
    }

    /**
     * 最大のRelaxed時間を取得する.
     * 
     * @return 最大値
     */
    public Long getRelaxedMax() {
        // The same pattern as getElevatedMax, reading the Relaxed field instead.
        Long result = CollectionAggregateHelper.maxLongValue(durations, new ILongValueConverter<StressDurationEntity>() {
            @Override
            public Long getLongValue(StressDurationEntity data) {
                return data.getDailyRelaxedDuration();
            }
        });
        return result != null ? result : -1;
    }

    /**
     * elevatedの合計の時間を取得する.
     * 
     * @return elevatedの時間
     */
    public Long getElevatedSum() {
        Long result = CollectionAggregateHelper.sumLongValue(durations, new ILongValueConverter<StressDurationEntity>() {
            @Override
            public Long getLongValue(StressDurationEntity data) {
                return data.getDailyElevatedDuration();
            }
        });
        return result;
    }

    /**
     * relaxedの合計の時間を取得する.
     * 
     * @return relaxedの時間
     */
    public Long getRelaxedSum() {
        Long result = CollectionAggregateHelper.sumLongValue(durations, new ILongValueConverter<StressDurationEntity>() {
            @Override
            public Long getLongValue(StressDurationEntity data) {
                return data.getDailyRelaxedDuration();
            }
        });
        return result;
    }

    @Override
	public void showLog() {
    }

    /**
     * ElevatedとRelaxedの合計時間を比較対象と比べる.
     * 
     * @param target 比較対象
     * @return true:今回のデータのElevatedまたはRelaxedの合計時間が比較対象より大きい
     */
    public boolean lessen(final WEDataStressEntity target) {
        // Elevatedの合計時間
        Long srcValue1 = getElevatedSum();
        // Elevatedの合計時間
        Long targetValue1 = target.getElevatedSum();

        // The non-short-circuit | evaluates both comparisons and returns true if either sum alone
        // is strictly larger. For example, elevated 100 against 200 and relaxed 300 against 250
        // gives false | true, which is true.
        return srcValue1.compareTo(targetValue1) > 0 | getRelaxedSum().compareTo(target.getRelaxedSum()) > 0;
    }
}
