/*
 * Holds one day's step record, its hourly step counts and its plotted pulses. The start date and
 * the daily total come from the step record. The busiest hour is found over the hourly list, and
 * pulse max and min use the helpers of WEDataDailyEntity.
 */
package com.epson.pulsenseview.entity.meter;

import com.epson.pulsenseview.entity.sqlite.WorkDailyStepEntity;
import com.epson.pulsenseview.helper.CollectionAggregateHelper.ILongValueConverter;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import static com.epson.pulsenseview.helper.CollectionAggregateHelper.maxLongValue;

@Data
@EqualsAndHashCode(callSuper = true)
public class WEDataDailyStepEntity extends WEDataDailyEntity {
    /**
     * Each setter replaces its field with the given object, which is not copied.
     */
    private WorkDailyStepEntity  dailyStepEntity   = new WorkDailyStepEntity();
    private List<StepEntity>     hourlySteps       = new ArrayList<>();
    private List<PlotPulseEntity> plotPulses       = new ArrayList<>();

    public void setDailyStepEntity(WorkDailyStepEntity dailyStepEntity) {
        this.dailyStepEntity = dailyStepEntity;
    }

    public void setHourlySteps(List<StepEntity> hourlySteps) {
        this.hourlySteps = hourlySteps;
    }

    public void setPlotPulses(List<PlotPulseEntity> plotPulses) {
        this.plotPulses = plotPulses;
    }

    @Override
    public Long getStartDate(){
        return dailyStepEntity.getStartDate();
    }

    public Long getStepMax(){
        Long val = maxLongValue( hourlySteps , new ILongValueConverter<StepEntity>(){
            @Override
            public Long getLongValue(StepEntity val) {
                return val.getStep();
            }
        });
        // A null from the helper is returned as -1. Hourly counts of 120, 900 and 40 give 900.
        return (val == null ? -1: val);
    }

    public Long getPulseMax(){
        return getPulseMax(plotPulses);
    }

    public Long getPulseMin(){
        return getPulseMin(plotPulses);
    }

    public boolean lessen(WEDataDailyStepEntity v){
        // Compares only the daily totals, not the hourly list. It is true only when this day's
        // total is strictly greater.
        return dailyStepEntity.getStepSum().compareTo(v.dailyStepEntity.getStepSum()) > 0;
    }

    @Override
    public void showLog()
    {
    }

}
