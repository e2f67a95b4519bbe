package com.epson.pulsenseview.entity.webresponse;

import lombok.Data;

/**
 * Daily meal summary of the web API.
 */
@Data
public class MealSummaryEntity {
    private String date;
    private Long calorie_in;
}
