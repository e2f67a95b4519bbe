/*
 * Holds elevated and relaxed stress durations in minutes together with an order number.
 */
package com.epson.pulsenseview.entity.meter;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * orderNo is left out of equality and toString, so two entries with the same durations compare
 * equal whatever their order.
 */
@EqualsAndHashCode(of = {"dailyElevatedDuration", "dailyRelaxedDuration"})
@ToString(of = {"dailyElevatedDuration", "dailyRelaxedDuration"})
@Data
public class StressDurationEntity {
    private Long orderNo = 0L;
    /** ストレス、交感神経優勢時間。in min */
    private Long dailyElevatedDuration = 0L;
    /** リラックス、副交感神経優勢時間。in min */
    private Long dailyRelaxedDuration = 0L;
}
