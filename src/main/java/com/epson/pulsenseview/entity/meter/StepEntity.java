/*
 * Holds one stored row of a step count and a distance in centimetres.
 */
package com.epson.pulsenseview.entity.meter;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Only step and distance decide equality and toString; _id, orderNo and timestamps are ignored.
 */
@EqualsAndHashCode(of = {"step", "distance"})
@ToString(of = {"step", "distance"})
@Data
public class StepEntity {
    private Long _id = 0L;
    private Long orderNo = 0L;
    private Long step = 0L;
    /** in cm */
    private Long distance = 0L;
    private Long createdAt = 0L;
    private Long updatedAt = 0L;
}
