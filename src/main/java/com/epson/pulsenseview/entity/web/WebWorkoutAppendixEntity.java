package com.epson.pulsenseview.entity.web;

import lombok.Data;

/**
 * Body of the workout update request (the parts the user can change).
 */
@Data
public class WebWorkoutAppendixEntity {
    private String name;
    private String memo;
    private String type;
    private String event;
}
