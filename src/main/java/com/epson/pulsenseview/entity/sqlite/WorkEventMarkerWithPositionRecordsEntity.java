package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Event marker row of work_event_marker_with_position_records: the marker with the location
 * stay it falls in.
 */
@Data
@NoArgsConstructor
public class WorkEventMarkerWithPositionRecordsEntity {
    private Long _id;
    private String etag;
    private String id;
    private String daytime;
    private String memo;
    private String feeling;
    private Long pulse;
    private String status;
    private String arrivalAt;
    private String departFrom;
    private Double latitude;
    private Double longitude;
    private Long createdAt;
    private Long updatedAt;

    /**
     * Copies the marker's fields; the position fields stay null until a location stay is found.
     */
    public WorkEventMarkerWithPositionRecordsEntity(WorkEventMarkerRecordEntity marker) {
        this.etag = marker.getEtag();
        this.id = marker.getId();
        this.daytime = marker.getDaytime();
        this.memo = marker.getMemo();
        this.feeling = marker.getFeeling();
        this.pulse = marker.getPulse();
        this.status = marker.getStatus();
    }
}
