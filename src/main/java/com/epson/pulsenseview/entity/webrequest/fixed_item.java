/*
 * Same shape as change_item: a Long fixed_item_id and a string fixed_goal_value, each null until
 * its setter runs and returned exactly as stored.
 */
package com.epson.pulsenseview.entity.webrequest;

public class fixed_item {
    private Long fixed_item_id;
    private String fixed_goal_value;

    public void setFixed_goal_value(String fixed_goal_value) {
        this.fixed_goal_value = fixed_goal_value;
    }

    public void setFixed_item_id(Long fixed_item_id) {
        this.fixed_item_id = fixed_item_id;
    }

    public Long getFixed_item_id() {
        return fixed_item_id;
    }

    public String getFixed_goal_value() {
        return fixed_goal_value;
    }
}
