package com.epson.pulsenseview.entity.web;

import java.util.List;

import lombok.Data;

/**
 * Event marker list of the web API.
 */
@Data
public class WebEventMarkerRecordsEntity {
    private List<WebEventMarkerRecordEntity> items;
    private String total;
}
