package com.epson.pulsenseview.entity.web;

import lombok.Data;

/**
 * Event marker record of the web API.
 */
@Data
public class WebEventMarkerRecordEntity {
    private String etag;
    private String id;
    private String daytime;
    private String memo;
    private String feeling;
    private Long pulse;
    private String status;
}
