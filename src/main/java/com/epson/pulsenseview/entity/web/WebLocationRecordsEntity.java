package com.epson.pulsenseview.entity.web;

import java.util.List;

import com.epson.pulsenseview.entity.webresponse.LocationRecordEntity;
import lombok.Data;

/**
 * Location list of the web API.
 */
@Data
public class WebLocationRecordsEntity {
    private List<LocationRecordEntity> items;
    private String total;
}
