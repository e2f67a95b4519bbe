/*
 * Holds one step-count record: a start date, a day count, a list of per-day StepEntity entries and
 * a daily step target. Its getters run dailySteps through CollectionAggregateHelper, using
 * anonymous converters that read either the step count or the distance. lessen ranks two records
 * by step total alone.
 */
package com.epson.pulsenseview.entity.meter;

import com.epson.pulsenseview.helper.CollectionAggregateHelper;
import com.epson.pulsenseview.helper.CollectionAggregateHelper.ILongValueConverter;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * ウェルネス WEデータ WEDataEntityのサブクラス 歩数データのWEデータ
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class WEDataStepEntity extends WEDataEntity {
    /** 開始日. */
    private Long startDate;
    /** 日数. startDateからの日数 */
    private Long numberOfDays;
    /** 日別の歩数リスト */
    private List<StepEntity> dailySteps;
    /** 目標歩数(1日当たり). */
    private Long targetStep;

    /**
     * コンストラクタ.
     */
    public WEDataStepEntity() {
        super();
        startDate = 0L;
        numberOfDays = 0L;
        // dailySteps starts empty rather than null, so the aggregate getters have a list to pass
        // before any setter runs.
        dailySteps = new ArrayList<>();
        targetStep = 0L;
    }

    @Override
	public void showLog() {
    }

    /**
     * 歩数MAX値を取得する.
     * 
     * @return StepMax値
     */
    public Long getStepMax() {
        // The raw step counts are compared with no rounding, unlike the duration maxima in the
        // sibling entities.
        Long result = CollectionAggregateHelper.maxLongValue(dailySteps, new ILongValueConverter<StepEntity>() {
            @Override
            public Long getLongValue(StepEntity data) {
                return data.getStep();
            }
        });
        // Returns -1 when the helper gives null.
        return result != null ? result : -1;
    }

    /**
     * 歩数の合計を取得する.
     * 
     * @return 歩数の合計
     */
    public Long getStepSum() {
        Long result = CollectionAggregateHelper.sumLongValue(dailySteps, new ILongValueConverter<StepEntity>() {
            @Override
            public Long getLongValue(StepEntity data) {
                return data.getStep();
            }
        });
        return result;
    }

    /**
     * 距離の合計を取得する.
     * 
     * @return 距離の合計
     */
    public Long getDistanceSum() {
        // Reads distance from the same per-day entries as the step sum.
        Long result = CollectionAggregateHelper.sumLongValue(dailySteps, new ILongValueConverter<StepEntity>() {
            @Override
            public Long getLongValue(StepEntity data) {
                return data.getDistance();
            }
        });
        return result;
    }

    /**
     * 歩数の合計を比較対象と比べる.
     * 
     * @param target 比較対象
     * @return true:今回のデータの歩数合計が比較対象より大きい
     */
    public boolean lessen(final WEDataStepEntity target) {
        // すべての日の歩数合計
        Long srcValue = getStepSum();
        // すべての日の歩数合計
        Long targetValue = target.getStepSum();

        // Distance plays no part here, and equal step totals give false.
        return srcValue.compareTo(targetValue) > 0;

    }

}
