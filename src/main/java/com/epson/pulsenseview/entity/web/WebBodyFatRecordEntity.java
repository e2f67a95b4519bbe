package com.epson.pulsenseview.entity.web;

import lombok.Data;

/**
 * Body fat record of the web API.
 */
@Data
public class WebBodyFatRecordEntity {
    private String id;
    private String date;
    private String value;
}
