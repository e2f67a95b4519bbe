/*
 * Holds paging and date-range parameters for a workout fetch, with Lombok generating accessors
 * plus field-wise equals and hashCode.
 */
package com.epson.pulsenseview.entity.workout;

import java.io.Serializable;
import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
public class WorkoutServiceGetRequestEntity implements Serializable {
    private int limit;
    private int offset;
    private Date from;
    private Date to;
    private String order;
}
