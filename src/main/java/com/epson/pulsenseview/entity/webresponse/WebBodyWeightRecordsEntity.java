package com.epson.pulsenseview.entity.webresponse;

import java.util.List;

import com.epson.pulsenseview.entity.web.WebBodyWeightRecordEntity;
import lombok.Data;

/**
 * List response of the web API.
 */
@Data
public class WebBodyWeightRecordsEntity {
    private List<WebBodyWeightRecordEntity> items;
}
