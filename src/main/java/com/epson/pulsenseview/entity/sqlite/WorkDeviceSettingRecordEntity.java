/*
 * Holds one stored settings record as a mutable bean: each field starts null, is filled through
 * its setter and read back unchanged through its getter, with no validation or conversion in
 * between. The flags and the zone are plain strings, so whatever text a caller stores is exactly
 * what later callers read. No equals or hashCode is defined, so two instances with the same values
 * are still different objects.
 */
package com.epson.pulsenseview.entity.sqlite;

public class WorkDeviceSettingRecordEntity {

    /**
     * Nothing in the class assigns _id, so a new instance has no key until set_id is called.
     */
    private Long _id;
    private String ledFlag;
    private String vibrationFlag;
    private String vibrationFlagDetail;
    private String informationZone;
    /**
     * updatedAtTime is text kept apart from the Long updatedAt. Neither is derived from the other,
     * so each must be set on its own.
     */
    private String updatedAtTime;

    private Long createdAt;
    private Long updatedAt;

    public void setCreatedAt(final Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setInformationZone(final String informationZone) {
        this.informationZone = informationZone;
    }

    public void setLedFlag(final String ledFlag) {
        this.ledFlag = ledFlag;
    }

    public void setUpdatedAt(final Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUpdatedAtTime(final String updatedAtTime) {
        this.updatedAtTime = updatedAtTime;
    }

    public void setVibrationFlag(final String vibrationFlag) {
        this.vibrationFlag = vibrationFlag;
    }

    public void setVibrationFlagDetail(final String vibrationFlagDetail) {
        this.vibrationFlagDetail = vibrationFlagDetail;
    }

    public void set_id(final Long _id) {
        this._id = _id;
    }

    /**
     * All eight fields are listed, _id and both timestamps included, and a null field prints as
     * "null". Values are read through the getters, so a subclass that overrides a getter changes
     * this output too.
     */
    public String toString() {
        return "WorkDeviceSettingRecordEntity" +
                "(_id=" + this.get_id() +
                ", ledFlag=" + this.getLedFlag() +
                ", vibrationFlag=" + this.getVibrationFlag() +
                ", vibrationFlagDetail=" + this.getVibrationFlagDetail() +
                ", informationZone=" + this.getInformationZone() +
                ", updatedAtTime=" + this.getUpdatedAtTime() +
                ", createdAt=" + this.getCreatedAt() +
                ", updatedAt=" + this.getUpdatedAt() +
                ")";
    }

    public Long get_id() {
        return this._id;
    }

    public String getLedFlag() {
        return this.ledFlag;
    }

    public String getVibrationFlag() {
        return this.vibrationFlag;
    }

    public String getVibrationFlagDetail() {
        return this.vibrationFlagDetail;
    }

    public String getInformationZone() {
        return this.informationZone;
    }

    public String getUpdatedAtTime() {
        return this.updatedAtTime;
    }

    public Long getCreatedAt() {
        return this.createdAt;
    }

    public Long getUpdatedAt() {
        return this.updatedAt;
    }
}
