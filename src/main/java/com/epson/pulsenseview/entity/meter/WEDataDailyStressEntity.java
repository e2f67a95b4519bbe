/*
 * Holds one day's stress record, its plotted pulses and its event markers. The start date comes
 * from the stress record, and pulse max and min use the helpers of WEDataDailyEntity. The markers
 * are only stored and returned here.
 */
package com.epson.pulsenseview.entity.meter;

import com.epson.pulsenseview.entity.sqlite.WorkDailyStressEntity;
import com.epson.pulsenseview.entity.sqlite.WorkEventMarkerRecordEntity;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class WEDataDailyStressEntity extends WEDataDailyEntity {

    private WorkDailyStressEntity dailyDataStress = new WorkDailyStressEntity();
    private List<PlotPulseEntity> plotPulses = new ArrayList<>();
    private List<WorkEventMarkerRecordEntity> eventMarkers = new ArrayList<>();


    public void setDailyDataStress(WorkDailyStressEntity dailyDataStress) {
        this.dailyDataStress = dailyDataStress;
    }

    public void setEventMarkers(List<WorkEventMarkerRecordEntity> eventMarkers) {
        this.eventMarkers = eventMarkers;
    }

    public void setPlotPulses(List<PlotPulseEntity> plotPulses) {
        this.plotPulses = plotPulses;
    }

    @Override
    public Long getStartDate(){
        return dailyDataStress.getStartDate();
    }

    public Long getPulseMax(){
        return getPulseMax(plotPulses);
    }

    public Long getPulseMin(){
        return getPulseMin(plotPulses);
    }

    public boolean lessen(WEDataDailyStressEntity v){
        // True when either duration of this day is the greater one. The single | evaluates both
        // comparisons, so elevated 40 vs 60 with relaxed 90 vs 70 gives true.
        return (dailyDataStress.getElevatedDuration().compareTo(v.dailyDataStress.getElevatedDuration()) > 0 |
                dailyDataStress.getRelaxedDuration().compareTo(v.dailyDataStress.getRelaxedDuration()) > 0);
    }


    @Override
    public void showLog() {
    }

}
