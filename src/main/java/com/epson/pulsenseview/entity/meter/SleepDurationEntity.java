/*
 * Holds one stored row of still and restless sleep durations in seconds.
 */
package com.epson.pulsenseview.entity.meter;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Equality, hashCode and toString use only the two durations, so rows differing just in _id,
 * orderNo or timestamps compare equal.
 */
@EqualsAndHashCode(of = {"stillDuration", "restlessDuration"})
@ToString(of = {"stillDuration", "restlessDuration"})
@Data
public class SleepDurationEntity {
    private Long _id = 0L;
    private Long orderNo = 0L;
    /** 静睡眠、閉眼時間。in seconds */
    private Long stillDuration = 0L;
    /** 浅い睡眠、開眼時間。in seconds  */
    private Long restlessDuration = 0L;
    private Long createdAt = 0L;
    private Long updatedAt = 0L;
}
