/*
 * Holds current calorie and zone goals plus a list of coordinates, with plain setters and getters
 * and no checks. The int fields read as 0 until set, so an unset value cannot be told apart from a
 * real zero. goal_calorie_in is a nested object and stays null until set.
 */
package com.epson.pulsenseview.entity.webresponse;

import java.util.List;

public class current_data {

    /**
     * Declared as int here, whereas goal_data keeps zone_duration as a String and its calorie
     * goals as nullable Long.
     */
    private int zone_duration;
    private goal_calorie_in goal_calorie_in;
    private int goal_total_calorie_out;
    private int goal_exercise_calorie_out;
    /**
     * Returned as the same list reference that was set, with no copy.
     */
    private List<coordinates> coordinates;

    public void setCoordinates(List<coordinates> coordinates) {
        this.coordinates = coordinates;
    }

    /**
     * The qualified name is the same goal_calorie_in type that the field is declared with.
     */
    public void setGoal_calorie_in(com.epson.pulsenseview.entity.webresponse.goal_calorie_in goal_calorie_in) {
        this.goal_calorie_in = goal_calorie_in;
    }

    public void setGoal_exercise_calorie_out(int goal_exercise_calorie_out) {
        this.goal_exercise_calorie_out = goal_exercise_calorie_out;
    }

    public void setGoal_total_calorie_out(int goal_total_calorie_out) {
        this.goal_total_calorie_out = goal_total_calorie_out;
    }

    public void setZone_duration(int zone_duration) {
        this.zone_duration = zone_duration;
    }

    public int getZone_duration() {
        return zone_duration;
    }

    public com.epson.pulsenseview.entity.webresponse.goal_calorie_in getGoal_calorie_in() {
        return goal_calorie_in;
    }

    public int getGoal_total_calorie_out() {
        return goal_total_calorie_out;
    }

    public int getGoal_exercise_calorie_out() {
        return goal_exercise_calorie_out;
    }

    public List<com.epson.pulsenseview.entity.webresponse.coordinates> getCoordinates() {
        return coordinates;
    }
}
