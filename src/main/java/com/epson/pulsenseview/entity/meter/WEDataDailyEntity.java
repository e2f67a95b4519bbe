/*
 * Base class for the single-day entities. It fixes the day count at one and gives the pulse
 * maximum and minimum over a list of plotted pulses. The sleep, step, exercise and stress
 * subclasses call these with their own lists.
 */
package com.epson.pulsenseview.entity.meter;

import com.epson.pulsenseview.helper.CollectionAggregateHelper.ILongValueConverter;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import static com.epson.pulsenseview.helper.CollectionAggregateHelper.maxLongValue;
import static com.epson.pulsenseview.helper.CollectionAggregateHelper.minLongValue;

@Data
@EqualsAndHashCode(callSuper = true)
public class WEDataDailyEntity extends WEDataEntity {

    @Override
    public Long getNumberOfDays(){return 1L;}

    protected final Long getPulseMax(List<PlotPulseEntity> plotPulses){
        Long val = maxLongValue(plotPulses , new ILongValueConverter<PlotPulseEntity>() {
            @Override
            public Long getLongValue(PlotPulseEntity val) {
                return val.getPulse();
            }
        });
        // A null result from the helper becomes -1.
        return (val == null ? -1: val);
    }

    protected final Long getPulseMin( List<PlotPulseEntity> plotPulses){
        Long val = minLongValue(plotPulses , new ILongValueConverter<PlotPulseEntity>() {
            @Override
            public Long getLongValue(PlotPulseEntity val) {
                Long pulse = val.getPulse();
                // A missing reading passes through as null.
                if(pulse == null) return pulse;

                // pulse が 28 未満の場合は無視する
                if(pulse <28) {
                    pulse = null;
                }
                return pulse;
            }
        });
        return (val == null ? -1: val);
    }

}
