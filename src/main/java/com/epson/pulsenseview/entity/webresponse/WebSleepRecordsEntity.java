package com.epson.pulsenseview.entity.webresponse;

import java.util.List;

import com.epson.pulsenseview.entity.web.WebSleepRecordEntity;
import lombok.Data;

/**
 * List response of the web API.
 */
@Data
public class WebSleepRecordsEntity {
    private List<WebSleepRecordEntity> items;
    private int total;
}
