/*
 * Aggregates a run of daily calorie records that begins at startDate and spans numberOfDays,
 * alongside burn and intake targets. Each derived getter passes dailyCalories to
 * CollectionAggregateHelper with an anonymous converter that picks one value per record: active
 * plus resting for burned, resting alone, or taken. The max getters turn a null helper result into
 * -1, while the sum getters return the helper's result as is. lessen compares the burn and taken
 * sums of two entities.
 */
package com.epson.pulsenseview.entity.meter;

import com.epson.pulsenseview.helper.CollectionAggregateHelper;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class WEDataCalorieEntity extends WEDataEntity {
    /** カレンダー始点。タイムスタンプ*/
    private Long startDate = 0L;

    /** number of days from start date. */
    private Long numberOfDays = 0L;

    /** カロリーリスト */
    private List<CalorieEntity> dailyCalories = new ArrayList<>();

    /**
     * 運動したい目標カロリー
     * in kcal
     */
    private Long targetBurnCalorie = 0L;

    /**
     * 摂取したい目標カロリー
     * in kcal
     */
    private Long targetTakenCalorie = 0L;

    /**
     * 消費カロリー最大値を取得する
     * @return burnCalorieMax, or -1 if none
     */
    public Long getBurnCalorieMax() {
        // Burn per day is active plus resting; for example, days of 400+1500 and 200+1600 give
        // 1900 and 1800, so the maximum is 1900.
        Long maxVal = CollectionAggregateHelper.maxLongValue(dailyCalories, new CollectionAggregateHelper.ILongValueConverter<CalorieEntity>() {
            @Override
            public Long getLongValue(CalorieEntity item) {
                return item.getActiveCalorie() + item.getRestingCalorie();
            }
        });
        // -1 marks no maximum; the Long is unboxed only when it is non-null, so a null result does
        // not throw here.
        return maxVal != null ? maxVal : -1;
    }

    /**
     * 安静時消費カロリー最大値を取得する
     * @return restingCalorieMax, or -1 if none
     */
    public Long getRestingCalorieMax() {
        // Resting alone is compared, so the example days give 1600, not the burn maximum.
        Long maxVal = CollectionAggregateHelper.maxLongValue(dailyCalories, new CollectionAggregateHelper.ILongValueConverter<CalorieEntity>() {
            @Override
            public Long getLongValue(CalorieEntity item) {
                return item.getRestingCalorie();
            }
        });
        return maxVal != null ? maxVal : -1;
    }

    /**
     * 摂取カロリー最大値を取得する
     * @return takenCalorieMax, or -1 if none
     */
    public Long getTakenCalorieMax() {
        // Uses takenCalorie, independent of the burned values.
        Long maxVal = CollectionAggregateHelper.maxLongValue(dailyCalories, new CollectionAggregateHelper.ILongValueConverter<CalorieEntity>() {
            @Override
            public Long getLongValue(CalorieEntity item) {
                return item.getTakenCalorie();
            }
        });
        return maxVal != null ? maxVal : -1;
    }

    /**
     * 消費カロリー合計を取得する
     * @return sum
     */
    public Long getBurnCalorieSum() {
        // Sums the same per-day value as getBurnCalorieMax, so the example days total 3700; no -1
        // substitution is applied here.
        return CollectionAggregateHelper.sumLongValue(dailyCalories, new CollectionAggregateHelper.ILongValueConverter<CalorieEntity>() {
            @Override
            public Long getLongValue(CalorieEntity item) {
                return item.getActiveCalorie() + item.getRestingCalorie();
            }
        });
    }

    /**
     * 活動消費カロリー合計を取得する
     * @return sum
     */
    public Long getActiveCalorieSum() {
        // Covers the active part that getBurnCalorieSum adds to the resting part.
        return CollectionAggregateHelper.sumLongValue(dailyCalories, new CollectionAggregateHelper.ILongValueConverter<CalorieEntity>() {
            @Override
            public Long getLongValue(CalorieEntity item) {
                return item.getActiveCalorie();
            }
        });
    }

    /**
     * 安静時消費カロリー合計を取得する
     * @return sum
     */
    public Long getRestingCalorieSum() {
        return CollectionAggregateHelper.sumLongValue(dailyCalories, new CollectionAggregateHelper.ILongValueConverter<CalorieEntity>() {
            @Override
            public Long getLongValue(CalorieEntity item) {
                return item.getRestingCalorie();
            }
        });
    }

    /**
     * 摂取カロリー合計を取得する
     * @return sum
     */
    public Long getTakenCalorieSum() {
        // Intake total that lessen compares against the other entity's.
        return CollectionAggregateHelper.sumLongValue(dailyCalories, new CollectionAggregateHelper.ILongValueConverter<CalorieEntity>() {
            @Override
            public Long getLongValue(CalorieEntity item) {
                return item.getTakenCalorie();
            }
        });
    }

    /**
     * Check if the given entity has less burn or taken calorie than this one.
     * @param entity entity to compare with
     * @return true if either calorie sum of the given entity is less
     */
    public boolean lessen(WEDataCalorieEntity entity) {
        // The non-short-circuit | evaluates both comparisons and is true when either sum here
        // exceeds the other's; for example, burn 3700 against 3500 gives true even if taken is
        // 3000 against 3200.
        return (getBurnCalorieSum().compareTo(entity.getBurnCalorieSum()) > 0) | (getTakenCalorieSum().compareTo(entity.getTakenCalorieSum()) > 0);
    }

    @Override
    public void showLog() {
    }
}
