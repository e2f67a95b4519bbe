/*
 * Serializable root of the meter entities. It defaults the start date and the day count to zero,
 * and subclasses override both.
 */
package com.epson.pulsenseview.entity.meter;

import java.io.Serializable;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
public class WEDataEntity implements Serializable {

    public WEDataEntity() {
    }

    public Long getStartDate(){return 0L;}
    public Long getNumberOfDays(){return 0L;}
    public void showLog(){
    }
}
