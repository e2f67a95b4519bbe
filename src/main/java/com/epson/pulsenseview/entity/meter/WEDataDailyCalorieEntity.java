/*
 * Wraps one day's calorie record and its hourly calorie entries. The start date and the burn total
 * come from the daily record. The per-hour maxima and the taken total are computed over the hourly
 * list by the shared aggregate helper.
 */
package com.epson.pulsenseview.entity.meter;

import com.epson.pulsenseview.entity.sqlite.WorkDailyCalorieEntity;
import com.epson.pulsenseview.helper.CollectionAggregateHelper.ILongValueConverter;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import static com.epson.pulsenseview.helper.CollectionAggregateHelper.maxLongValue;
import static com.epson.pulsenseview.helper.CollectionAggregateHelper.sumLongValue;

@Data
@EqualsAndHashCode(callSuper = true)
public class WEDataDailyCalorieEntity extends WEDataDailyEntity {
    private WorkDailyCalorieEntity  dailyCalorieEntity = new WorkDailyCalorieEntity();
    private List<CalorieEntity>     hourlyCalories     = new ArrayList<>();

    public void setDailyCalorieEntity(WorkDailyCalorieEntity dailyCalorieEntity) {
        this.dailyCalorieEntity = dailyCalorieEntity;
    }

    public void setHourlyCalories(List<CalorieEntity> hourlyCalories) {
        this.hourlyCalories = hourlyCalories;
    }

    @Override
    public Long getStartDate(){
        return dailyCalorieEntity.getStartDate();
    }

    public Long getBurnCalorieMax(){
        // Burn per hour is active plus resting calories, so hours of 30+50 and 10+90 give 80 and
        // 100, and the maximum is 100. Both values are unboxed, so a null in either one throws.
        Long val = maxLongValue( hourlyCalories, new ILongValueConverter<CalorieEntity>(){
            @Override
            public Long getLongValue(CalorieEntity val) {
                return val.getActiveCalorie() + val.getRestingCalorie();
            }
        });
        // A null from the helper is returned as -1, as in the other max getters.
        return (val == null ? -1: val);
    }

    public Long getRestingCalorieMax(){
        Long val = maxLongValue( hourlyCalories, new ILongValueConverter<CalorieEntity>(){
            @Override
            public Long getLongValue(CalorieEntity val) {
                return val.getRestingCalorie();
            }
        });
        return (val == null ? -1: val);
    }

    public Long getTakenCalorieMax(){
        Long val = maxLongValue( hourlyCalories, new ILongValueConverter<CalorieEntity>(){
            @Override
            public Long getLongValue(CalorieEntity val) {
                return val.getTakenCalorie();
            }
        });
        return (val == null ? -1: val);
    }

    public Long getBurnCalorieSum(){
        // Both sums must be non-null, because adding the two Long values unboxes them.
        return dailyCalorieEntity.getActiveCalorieSum() + dailyCalorieEntity.getRestingCalorieSum();
    }

    public Long getTakenCalorieSum(){
        // There is no -1 fallback here, unlike the max getters, so the helper's result is returned
        // unchanged.
        return sumLongValue(hourlyCalories ,new ILongValueConverter<CalorieEntity>(){
            @Override
            public Long getLongValue(CalorieEntity val) {
                return val.getTakenCalorie();
            }
        });
    }

    public boolean lessen(WEDataDailyCalorieEntity v){
        // Returns true when this day has the larger burn total or the larger taken total. For
        // example, burn 1800 vs 2000 with taken 2100 vs 1900 still gives true.
        return (getBurnCalorieSum().compareTo(v.getBurnCalorieSum()) > 0 | // どっちか多い方
                getTakenCalorieSum().compareTo(v.getTakenCalorieSum()) > 0);
    }

    @Override
    public void showLog()
    {
    }

}
