/*
 * Carries one alarm setting as a mutable record: a numeric alarm number and timestamps, with the
 * flags, time and day values kept as strings. The class does no parsing or validation, so the
 * string formats are whatever callers write and later read back.
 */
package com.epson.pulsenseview.entity.sqlite;

/**
 * There are no Lombok annotations here, so equals and hashCode are Object's identity versions, and
 * two instances holding equal fields are not equal.
 */
public class WorkAlarmSettingRecordEntity {

    /**
     * No field has a default, so every getter returns null until its setter has run.
     */
    private Long _id;
    /** アラーム No */
    private Long alarmNo;
    /** バイブON/OFF */
    private String enableFlag;
    /** アラーム時刻 */
    private String alarmTime;
    /** 曜日 */
    private String moveDay;
    /** チェックウィンドウ */
    private String checkWindow;
    /** 削除フラグ */
    private String deleteFlag;
    /** 作成日時 */
    private Long createdAt;
    /** 更新日時 */
    private Long updatedAt;

    public void setAlarmNo(Long alarmNo) {
        this.alarmNo = alarmNo;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public void setCheckWindow(String checkWindow) {
        this.checkWindow = checkWindow;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeleteFlag(String deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public void setEnableFlag(String enableFlag) {
        this.enableFlag = enableFlag;
    }

    public void setMoveDay(String moveDay) {
        this.moveDay = moveDay;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public Long get_id() {
        return _id;
    }

    public Long getAlarmNo() {
        return alarmNo;
    }

    public String getEnableFlag() {
        return enableFlag;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public String getMoveDay() {
        return moveDay;
    }

    public String getCheckWindow() {
        return checkWindow;
    }

    public String getDeleteFlag() {
        return deleteFlag;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }
}
