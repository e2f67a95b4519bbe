package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;

/**
 * Event marker read from the band and not yet uploaded (save_event_marker_records_ver2).
 */
@Data
public class SaveEventMarkerRecordEntity {
    private Long _id;
    private Long dataIndex;
    private String daytime;
    private Long pulse;
    private String status;
    private Long createdAt;
    private Long updatedAt;
}
