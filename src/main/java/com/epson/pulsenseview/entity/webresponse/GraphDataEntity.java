/*
 * Carries an integer code, an int array of status codes, one current_data object and an array of
 * goal_data objects, each stored and returned through plain accessors.
 */
package com.epson.pulsenseview.entity.webresponse;

/**
 * グラフdata
 */
public class GraphDataEntity {

    /**
     * コード
     */
    private int code;

    public void setCode(int code) {
        this.code = code;
    }

    public void setCurrent_data(current_data current_data) {
        this.current_data = current_data;
    }

    public void setGoal_data(goal_data[] goal_data) {
        this.goal_data = goal_data;
    }

    public void setStatus_code(int[] status_code) {
        this.status_code = status_code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the stored array itself, so writes into it change this entity's state.
     */
    public int[] getStatus_code() {
        return status_code;
    }

    public current_data getCurrent_data() {
        return current_data;
    }

    public goal_data[] getGoal_data() {
        return goal_data;
    }

    /**
     * ステータスコード
     */
    private int[] status_code;

    /**
     * カレントデータ
     */
    private current_data current_data;

    /**
     * ゴールデータ
     */
    private goal_data[] goal_data;
}
