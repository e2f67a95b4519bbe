/*
 * Pairs a data index with a raw summaryAndLog byte array, plus an id and created and updated
 * times, through plain setters and getters.
 */
package com.epson.pulsenseview.entity.sqlite;

public class SaveMeasureDataRecordEntity {
    private Long _id;
    private Long dataIndex;
    /**
     * The array is stored and returned by reference with no copy, so changes made to it through
     * either side show up in this record.
     */
    private byte[] summaryAndLog;
    private Long createdAt;
    private Long updatedAt;

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDataIndex(Long dataIndex) {
        this.dataIndex = dataIndex;
    }

    public void setSummaryAndLog(byte[] summaryAndLog) {
        this.summaryAndLog = summaryAndLog;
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

    public Long getDataIndex() {
        return dataIndex;
    }

    public byte[] getSummaryAndLog() {
        return summaryAndLog;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }
}
