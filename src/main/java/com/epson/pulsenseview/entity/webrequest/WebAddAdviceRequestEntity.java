package com.epson.pulsenseview.entity.webrequest;

import java.util.ArrayList;

import lombok.Data;

/**
 * Body of the generate-advice request.
 */
@Data
public class WebAddAdviceRequestEntity {
    private String language;
    private ArrayList<advice> advice;
}
