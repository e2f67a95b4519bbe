/*
 * Holds one location stay. Arrival and departure times are kept as text and the coordinates as
 * Double values, so they can be null.
 */
package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;

/**
 * Location stay row of work_location_records.
 */
@Data
public class WorkLocationRecordEntity {
    private Long _id;
    private String id;
    private String arrivalAt;
    private String departFrom;
    private Double latitude;
    private Double longitude;
    private Long createdAt;
    private Long updatedAt;
}
