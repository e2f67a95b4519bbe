/*
 * Holds five activity goal values, sleep_duration, calorie_in, calorie_out, zone_duration and
 * step. Each is a nullable Long that stays null until its setter runs, so a goal that was never
 * set can be told apart from one set to zero.
 */
package com.epson.pulsenseview.entity.webrequest;

public class activity_goal {
    private Long sleep_duration;
    private Long calorie_in;
    private Long calorie_out;
    private Long zone_duration;
    private Long step;

    public void setCalorie_in(Long calorie_in) {
        this.calorie_in = calorie_in;
    }

    public void setCalorie_out(Long calorie_out) {
        this.calorie_out = calorie_out;
    }

    public void setSleep_duration(Long sleep_duration) {
        this.sleep_duration = sleep_duration;
    }

    public void setStep(Long step) {
        this.step = step;
    }

    public void setZone_duration(Long zone_duration) {
        this.zone_duration = zone_duration;
    }

    public Long getCalorie_in() {
        return calorie_in;
    }

    public Long getCalorie_out() {
        return calorie_out;
    }

    public Long getStep() {
        return step;
    }

    public Long getZone_duration() {
        return zone_duration;
    }

    public Long getSleep_duration() {
        return sleep_duration;
    }
}
