package com.epson.pulsenseview.entity.webresponse;

import java.util.List;

import com.epson.pulsenseview.entity.web.WebBodyFatRecordEntity;
import lombok.Data;

/**
 * List response of the web API.
 */
@Data
public class WebBodyFatRecordsEntity {
    private List<WebBodyFatRecordEntity> items;
}
