/*
 * Holds one sleep: its start and end as date and time strings, durations at four levels plus awake
 * time, and the lowest pulse. Lombok writes the other accessors, and the Long setters written here
 * replace the generated ones. Each of them has an int twin that widens its argument.
 */
package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;

/**
 * Sleep row of work_sleep_records and cache_sleep_records_ver2. The int setters serve callers that
 * reset a value with a plain int literal.
 */
@Data
public class WorkSleepRecordEntity {
    private Long _id;
    private String etag;
    private String id;
    private String startDate;
    private String startTime;
    private String endDate;
    private String endTime;
    /**
     * durationL1 has only the generated Long setter, so setDurationL1(0) does not compile.
     */
    private Long durationL1;
    private Long durationL2;
    private Long durationL3;
    private Long durationL4;
    private Long awakeDuration;
    private Long createdAt;
    private Long updatedAt;
    private Long minPulse;

    /**
     * Also takes null, because a null argument can only match this overload and not the int one.
     */
    public void set_id(Long _id) {
        this._id = _id;
    }

    /**
     * An int literal does not box to Long, so without this overload set_id(0) would not compile.
     * Here 0 widens to 0L.
     */
    public void set_id(int _id) {
        this._id = (long) _id;
    }

    public void setDurationL2(Long durationL2) {
        this.durationL2 = durationL2;
    }

    public void setDurationL2(int durationL2) {
        this.durationL2 = (long) durationL2;
    }

    public void setDurationL3(Long durationL3) {
        this.durationL3 = durationL3;
    }

    public void setDurationL3(int durationL3) {
        this.durationL3 = (long) durationL3;
    }

    public void setDurationL4(Long durationL4) {
        this.durationL4 = durationL4;
    }

    public void setDurationL4(int durationL4) {
        this.durationL4 = (long) durationL4;
    }

    public void setAwakeDuration(Long awakeDuration) {
        this.awakeDuration = awakeDuration;
    }

    public void setAwakeDuration(int awakeDuration) {
        this.awakeDuration = (long) awakeDuration;
    }
}
