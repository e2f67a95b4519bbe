/*
 * Holds low, mid and high calorie-intake goals as nullable Long values, each settable on its own.
 * Nothing checks that they are set or that low ≤ mid ≤ high.
 */
package com.epson.pulsenseview.entity.webresponse;

public class goal_calorie_in {
    private Long goal_calorie_in_low;
    private Long goal_calorie_in_mid;
    private Long goal_calorie_in_high;

    public void setGoal_calorie_in_high(Long goal_calorie_in_high) {
        this.goal_calorie_in_high = goal_calorie_in_high;
    }

    public void setGoal_calorie_in_low(Long goal_calorie_in_low) {
        this.goal_calorie_in_low = goal_calorie_in_low;
    }

    public void setGoal_calorie_in_mid(Long goal_calorie_in_mid) {
        this.goal_calorie_in_mid = goal_calorie_in_mid;
    }

    public Long getGoal_calorie_in_low() {
        return goal_calorie_in_low;
    }

    public Long getGoal_calorie_in_mid() {
        return goal_calorie_in_mid;
    }

    public Long getGoal_calorie_in_high() {
        return goal_calorie_in_high;
    }
}
