/*
 * Holds a goal set: zone duration, calorie-intake goals, total and exercise calorie-out goals, and
 * an array of coordinates. Unlike current_data, the calorie-out goals are nullable Long and
 * zone_duration is a String.
 */
package com.epson.pulsenseview.entity.webresponse;

public class goal_data {

    private String zone_duration;
    private goal_calorie_in goal_calorie_in;
    private Long goal_total_calorie_out;
    private Long goal_exercise_calorie_out;
    /**
     * The array is stored and returned without copying, so changes a caller makes to its elements
     * show up here.
     */
    private coordinates[] goal_coordinates;

    public void setGoal_calorie_in(com.epson.pulsenseview.entity.webresponse.goal_calorie_in goal_calorie_in) {
        this.goal_calorie_in = goal_calorie_in;
    }

    /**
     * The qualified name refers to the same coordinates type as the field.
     */
    public void setGoal_coordinates(com.epson.pulsenseview.entity.webresponse.coordinates[] goal_coordinates) {
        this.goal_coordinates = goal_coordinates;
    }

    public void setGoal_exercise_calorie_out(Long goal_exercise_calorie_out) {
        this.goal_exercise_calorie_out = goal_exercise_calorie_out;
    }

    public void setGoal_total_calorie_out(Long goal_total_calorie_out) {
        this.goal_total_calorie_out = goal_total_calorie_out;
    }

    /**
     * Stored as a String, so any numeric use needs parsing by the caller.
     */
    public void setZone_duration(String zone_duration) {
        this.zone_duration = zone_duration;
    }

    public String getZone_duration() {
        return zone_duration;
    }

    public goal_calorie_in getGoal_calorie_in() {
        return goal_calorie_in;
    }

    public Long getGoal_total_calorie_out() {
        return goal_total_calorie_out;
    }

    public Long getGoal_exercise_calorie_out() {
        return goal_exercise_calorie_out;
    }

    public coordinates[] getGoal_coordinates() {
        return goal_coordinates;
    }
}
