/*
 * Gathers a user's profile and goal settings in one mutable record. Date of birth, time zone and
 * height are kept as strings, and activity level, sex, goal calculation type, zone duration and
 * the calorie goals as Long values. Nothing is parsed or checked here, so a malformed date or
 * height string is stored exactly as given.
 */
package com.epson.pulsenseview.entity.webrequest;

public class basic_user_data {
    /**
     * Kept as an unparsed string, so whatever format the caller supplies is exactly what
     * getDate_of_birth returns.
     */
    private String date_of_birth;
    private String time_zone;
    /**
     * All Long fields here are wrappers that default to null, so callers must check them before
     * unboxing to a primitive.
     */
    private Long physical_activity_level;
    private String height;
    private Long sex;
    private Long goal_calculation_type;
    private Long zone_duration;
    private Long goal_calorie_in;
    private Long goal_total_calorie_out;

    public void setDate_of_birth(String date_of_birth) {
        this.date_of_birth = date_of_birth;
    }

    public void setGoal_calculation_type(Long goal_calculation_type) {
        this.goal_calculation_type = goal_calculation_type;
    }

    public void setGoal_calorie_in(Long goal_calorie_in) {
        this.goal_calorie_in = goal_calorie_in;
    }

    public void setGoal_total_calorie_out(Long goal_total_calorie_out) {
        this.goal_total_calorie_out = goal_total_calorie_out;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setPhysical_activity_level(Long physical_activity_level) {
        this.physical_activity_level = physical_activity_level;
    }

    public void setSex(Long sex) {
        this.sex = sex;
    }

    public void setTime_zone(String time_zone) {
        this.time_zone = time_zone;
    }

    public void setZone_duration(Long zone_duration) {
        this.zone_duration = zone_duration;
    }

    public String getDate_of_birth() {
        return date_of_birth;
    }

    public String getTime_zone() {
        return time_zone;
    }

    public Long getPhysical_activity_level() {
        return physical_activity_level;
    }

    public String getHeight() {
        return height;
    }

    public Long getSex() {
        return sex;
    }

    public Long getGoal_calculation_type() {
        return goal_calculation_type;
    }

    public Long getZone_duration() {
        return zone_duration;
    }


    public Long getGoal_calorie_in() {
        return goal_calorie_in;
    }

    public Long getGoal_total_calorie_out() {
        return goal_total_calorie_out;
    }
}
