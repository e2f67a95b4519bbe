package com.epson.pulsenseview.entity.webresponse;

import lombok.Data;

/**
 * One point of the weight estimation graph.
 */
@Data
public class coordinates {
    private Long coordinates_id;
    private String date;
    private String weight;
}
