/*
 * Records one history entry: a UUID string, a date-time and the kind of health data it concerns.
 * JSONIC hints on the accessors name the JSON keys used for each value.
 */
package com.epson.pulsenseview.model.healthCare.health.entity;

import java.util.Date;

import net.arnx.jsonic.JSONHint;

public class HealthCareHistoryEntity {

    private String mUUID;

    private Date mDateTime;

    private HealthCareDataType mType;

    /**
     * The getter and the setter carry the same hint, so the key UUID is used both when writing and
     * when reading JSON. The dateTime and type pairs below follow the same pattern.
     */
    @JSONHint(name = "UUID")
    public String getUUID(){
        return this.mUUID;
    }

    @JSONHint(name = "UUID")
    public void setUUID(final String uuid) {
        this.mUUID = uuid;
    }

    @JSONHint(name = "dateTime")
    public Date getDateTime() {
        return this.mDateTime;
    }

    @JSONHint(name = "dateTime")
    public void setDateTime(final Date dateTime) {
        this.mDateTime = dateTime;
    }

    @JSONHint(name = "type")
    public HealthCareDataType getType() {
        return this.mType;
    }

    @JSONHint(name = "type")
    public void setType(final HealthCareDataType type) {
        this.mType = type;
    }
}
