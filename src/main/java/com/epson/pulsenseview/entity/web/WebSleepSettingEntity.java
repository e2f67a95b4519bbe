package com.epson.pulsenseview.entity.web;

import lombok.Data;

/**
 * Sleep window setting of the web API.
 */
@Data
public class WebSleepSettingEntity {
    private String enable_flag;
    private String start_time;
    private String end_time;
}
