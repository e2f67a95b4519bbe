package com.epson.pulsenseview.entity.web;

import lombok.Data;

/**
 * Heart-rate trend record of the web API.
 */
@Data
public class WebHRTrendEntity {
    private String id;
    private String day;
    private String memo;
    private String physical_cond;
    private String etag;
}
