/*
 * Holds one day's exercise record and its plotted pulses. The start date comes from the record,
 * and pulse max and min use the helpers in WEDataDailyEntity. lessen compares total exercise time
 * between two days.
 */
package com.epson.pulsenseview.entity.meter;

import com.epson.pulsenseview.entity.sqlite.WorkDailyExerciseEntity;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class WEDataDailyExerciseEntity extends WEDataDailyEntity {
    private WorkDailyExerciseEntity dailyExerciseEntity = new WorkDailyExerciseEntity();
    private List<PlotPulseEntity>   plotPulses          = new ArrayList<>();

    public void setDailyExerciseEntity(WorkDailyExerciseEntity dailyExerciseEntity) {
        this.dailyExerciseEntity = dailyExerciseEntity;
    }

    public void setPlotPulses(List<PlotPulseEntity> plotPulses) {
        this.plotPulses = plotPulses;
    }

    @Override
    public Long getStartDate(){
        return dailyExerciseEntity.getStartDate();
    }

    public Long getPulseMax(){
        return getPulseMax(plotPulses);
    }

    public Long getPulseMin(){
        return getPulseMin(plotPulses);
    }

    public boolean lessen(WEDataDailyExerciseEntity v){
        // Total time is the below, in-zone and above durations added together. For example,
        // 10+20+5 gives 35, which beats a total of 30, so lessen returns true. Because the values
        // are unboxed, a null duration throws.
        Long sum1 = dailyExerciseEntity.getBelowDuration() + dailyExerciseEntity.getZoneDuration() + dailyExerciseEntity.getAboveDuration();
        Long sum2 = v.dailyExerciseEntity.getBelowDuration() + v.dailyExerciseEntity.getZoneDuration() + v.dailyExerciseEntity.getAboveDuration();
        return sum1.compareTo(sum2) > 0;
    }


    @Override
    public void showLog()
    {
    }

}
