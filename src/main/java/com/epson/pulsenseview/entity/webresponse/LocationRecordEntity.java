package com.epson.pulsenseview.entity.webresponse;

import lombok.Data;

/**
 * Location stay of the web API; latitude and longitude as text.
 */
@Data
public class LocationRecordEntity {
    private String id;
    private String arrival_at;
    private String depart_from;
    private String latitude;
    private String longitude;
}
