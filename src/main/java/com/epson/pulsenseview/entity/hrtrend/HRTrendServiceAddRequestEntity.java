/*
 * Request fields for adding an HR trend entry: a date, a free-text memo and a physical-condition
 * string, with Lombok-generated accessors and equality.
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
public class HRTrendServiceAddRequestEntity implements Serializable {
    private Date date;
    private String memo;
    private String physicalCond;
}
