/*
 * One goal, with its name, start and end dates, body and activity targets and update time; Lombok
 * adds the accessors.
 */
package com.epson.pulsenseview.entity.webrequest;

import lombok.Data;

/**
 * Goal of the web API.
 */
@Data
public class WebGoalEntity {
    private String name;
    private String start_date;
    private String end_date;
    private body_goal body_goal;
    private activity_goal activity_goal;
    private String updated_at;
}
