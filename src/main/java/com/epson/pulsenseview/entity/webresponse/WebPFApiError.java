package com.epson.pulsenseview.entity.webresponse;

import lombok.Data;

/**
 * Error body of the web API; error is preferred over code.
 */
@Data
public class WebPFApiError {
    private String error;
    private String code;
}
