package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;

/**
 * Phone location stay not yet uploaded (save_location_records).
 */
@Data
public class SaveLocationRecordsEntity {
    private Long _id;
    private String arrivalAt;
    private String departFrom;
    private Double latitude;
    private Double longitude;
    private Long createdAt;
    private Long updatedAt;
}
