/*
 * Pairs an id and data index with a raw summary byte array. The setter and getter pass the array
 * reference through without copying, so changes to it are shared.
 */
package com.epson.pulsenseview.entity.sqlite;

public class SaveWorkoutRecordEntity {
    private Long _id;
    private Long dataIndex;
    private byte[] summary;

    public void setDataIndex(Long dataIndex) {
        this.dataIndex = dataIndex;
    }

    public void setSummary(byte[] summary) {
        this.summary = summary;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public Long get_id() {
        return _id;
    }

    public Long getDataIndex() {
        return dataIndex;
    }

    public byte[] getSummary() {
        return summary;
    }
}
