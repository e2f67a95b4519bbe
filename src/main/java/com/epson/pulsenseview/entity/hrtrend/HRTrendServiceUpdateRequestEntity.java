/*
 * Fields for updating an existing HR trend entry, chosen by its string id, with new date, memo and
 * physical-condition values.
 */
package com.epson.pulsenseview.entity.hrtrend;

import java.io.Serializable;
import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
public class HRTrendServiceUpdateRequestEntity implements Serializable {
    private String id;
    private Date date;
    private String memo;
    private String physicalCond;
}
