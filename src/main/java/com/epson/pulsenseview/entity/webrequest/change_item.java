/*
 * Pairs a Long change_item_id with a string base_goal_value. Both are stored as given and stay
 * null until set, with no check that they match.
 */
package com.epson.pulsenseview.entity.webrequest;

public class change_item {
    private Long change_item_id;
    private String  base_goal_value;

    public void setBase_goal_value(String base_goal_value) {
        this.base_goal_value = base_goal_value;
    }

    public void setChange_item_id(Long change_item_id) {
        this.change_item_id = change_item_id;
    }

    public Long getChange_item_id() {
        return change_item_id;
    }

    public String getBase_goal_value() {
        return base_goal_value;
    }
}
