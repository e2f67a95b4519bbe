package com.epson.pulsenseview.entity.web;

import lombok.Data;

/**
 * Meal record of the web API.
 */
@Data
public class WebMealRecordEntity {
    private String id;
    private String date;
    private String start_time;
    private String type;
    private String amount;
    private Long calorie_in;
}
