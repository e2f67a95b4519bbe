package com.epson.pulsenseview.entity.webresponse;

import java.util.List;

import com.epson.pulsenseview.entity.web.WebMealRecordEntity;
import lombok.Data;

/**
 * List response of the web API.
 */
@Data
public class WebMealRecordsEntity {
    private List<WebMealRecordEntity> items;
    private int total;
}
