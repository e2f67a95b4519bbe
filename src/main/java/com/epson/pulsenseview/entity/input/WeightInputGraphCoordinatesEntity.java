package com.epson.pulsenseview.entity.input;

import lombok.Data;

/**
 * Point of the weight estimation graph (work_estimation_graph_coordinate_record).
 */
@Data
public class WeightInputGraphCoordinatesEntity {
    private Long _id;
    private Long coordinatesId;
    private String date;
    private String weight;
    private Long createdAt;
    private Long updatedAt;
}
