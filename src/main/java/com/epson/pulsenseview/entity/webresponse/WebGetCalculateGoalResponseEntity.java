/*
 * Calculate-goal response, holding a numeric code, a status list and the computed goal data, with
 * Lombok accessors.
 */
package com.epson.pulsenseview.entity.webresponse;

import java.util.List;

import lombok.Data;

/**
 * Response of the calculate-goal request.
 */
@Data
public class WebGetCalculateGoalResponseEntity {
    private Long code;
    private List<status> status;
    private goal_data goal_data;
}
