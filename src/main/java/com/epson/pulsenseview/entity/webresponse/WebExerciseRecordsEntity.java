package com.epson.pulsenseview.entity.webresponse;

import java.util.List;

import com.epson.pulsenseview.entity.web.WebExerciseRecordEntity;
import lombok.Data;

/**
 * List response of the web API.
 */
@Data
public class WebExerciseRecordsEntity {
    private List<WebExerciseRecordEntity> items;
}
