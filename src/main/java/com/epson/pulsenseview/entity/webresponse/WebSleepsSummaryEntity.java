package com.epson.pulsenseview.entity.webresponse;

import java.util.List;

import lombok.Data;

/**
 * List response of the web API.
 */
@Data
public class WebSleepsSummaryEntity {
    private List<SleepSummaryEntity> items;
}
