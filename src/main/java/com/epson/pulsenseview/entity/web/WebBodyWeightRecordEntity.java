package com.epson.pulsenseview.entity.web;

import lombok.Data;

/**
 * Body weight record of the web API.
 */
@Data
public class WebBodyWeightRecordEntity {
    private String id;
    private String date;
    private String value;
    private String bmi;
    private String updated_at;
}
