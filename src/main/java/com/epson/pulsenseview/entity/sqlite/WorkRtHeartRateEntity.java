package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;

/**
 * Real-time heart rate row of work_rt_heart_rate. The column order (_id, time, heart_rate,
 * energy_expended, created_at, updated_at) is relied on by the max/min/avg queries.
 */
@Data
public class WorkRtHeartRateEntity {
    private Long _id;
    private Long time;
    private Long heartRate;
    private Long energyExpended;
    private Long createdAt;
    private Long updatedAt;
}
