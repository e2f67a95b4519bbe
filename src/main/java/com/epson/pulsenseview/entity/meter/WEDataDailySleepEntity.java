/*
 * Holds one day's sleep record and its plotted pulses. The start date comes from the sleep record,
 * and pulse max and min use the helpers of WEDataDailyEntity. lessen compares total sleep time
 * between two days.
 */
package com.epson.pulsenseview.entity.meter;

import com.epson.pulsenseview.entity.sqlite.WorkDailySleepEntity;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class WEDataDailySleepEntity extends WEDataDailyEntity {
    private WorkDailySleepEntity dailyDataSleep = new WorkDailySleepEntity();
    private List<PlotPulseEntity> plotPulses = new ArrayList<>();

    public void setDailyDataSleep(WorkDailySleepEntity dailyDataSleep) {
        this.dailyDataSleep = dailyDataSleep;
    }

    public void setPlotPulses(List<PlotPulseEntity> plotPulses) {
        this.plotPulses = plotPulses;
    }

    @Override
    public Long getStartDate(){
        return dailyDataSleep.getStartDate();
    }

    public Long getPulseMax(){
        return getPulseMax(plotPulses);
    }

    public Long getPulseMin(){
        return getPulseMin(plotPulses);
    }

    public boolean lessen(WEDataDailySleepEntity v){
        // Sleep time is the still duration plus the restless duration. For example, 300+60 = 360
        // against 340 returns true, and equal totals return false.
        Long sum1 = dailyDataSleep.getStillDuration() + dailyDataSleep.getRestlessDuration();
        Long sum2 = v.dailyDataSleep.getStillDuration() + v.dailyDataSleep.getRestlessDuration();
        return sum1.compareTo(sum2) > 0;
    }


    @Override
    public void showLog()
    {
    }

}
