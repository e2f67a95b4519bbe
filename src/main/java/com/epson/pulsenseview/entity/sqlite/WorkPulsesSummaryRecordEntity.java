/*
 * Holds one day's pulse totals: calories, time in each heart-rate zone, steps, distance and stress
 * durations. Because equality ignores the row id and timestamps, a work row and a cache row with
 * the same figures compare equal.
 */
package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Daily pulse summary row of work_pulses_summary_records and cache_pulses_summary_records. Equality
 * leaves out the row id and timestamps.
 */
@Data
@EqualsAndHashCode(exclude = {"_id", "createdAt", "updatedAt"})
public class WorkPulsesSummaryRecordEntity {
    private Long _id;
    // Day of the summary, as text. It is part of equality, so summaries of different days never
    // compare equal.
    private String date;
    private Long exerciseCalorieOut;
    private Long totalCalorieOut;
    private Long belowZoneDuration;
    private Long fatBurnZoneDuration;
    private Long aerobicZoneDuration;
    private Long anaerobicZoneDuration;
    private Long maximumZoneDuration;
    private Long step;
    private Long distance;
    private Long physicalHighStressDuration;
    private Long physicalLowStressDuration;
    private Long mentalHighStressDuration;
    private Long mentalLowStressDuration;
    // Excluded from equals and hashCode together with _id and updatedAt. Two nulls in any compared
    // Long field count as equal.
    private Long createdAt;
    private Long updatedAt;
}
