/*
 * Carries the inputs of a goal calculation request: base and goal weights kept as strings, a day
 * count, and a nested basic_user_data record. Every field starts null and changes only through its
 * setter.
 */
package com.epson.pulsenseview.entity.webrequest;

public class WebGetCalculateGoalRequestEntity {
    private String base_weight;
    private String goal_weight;
    /**
     * A Long wrapper rather than long, so an unset day count reads back as null, and unboxing it
     * into a long before it is set throws NullPointerException.
     */
    private Long days;
    private com.epson.pulsenseview.entity.webrequest.basic_user_data basic_user_data;

    public void setBase_weight(String base_weight) {
        this.base_weight = base_weight;
    }

    public void setBasic_user_data(com.epson.pulsenseview.entity.webrequest.basic_user_data basic_user_data) {
        this.basic_user_data = basic_user_data;
    }

    public void setDays(Long days) {
        this.days = days;
    }

    public void setGoal_weight(String goal_weight) {
        this.goal_weight = goal_weight;
    }

    public String getBase_weight() {
        return base_weight;
    }

    public String getGoal_weight() {
        return goal_weight;
    }

    public Long getDays() {
        return days;
    }

    public com.epson.pulsenseview.entity.webrequest.basic_user_data getBasic_user_data() {
        return basic_user_data;
    }
}
