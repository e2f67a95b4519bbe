/*
 * Holds one stored fitness record as a mutable bean: three Long heart-rate values, a text flag and
 * three timestamps, each set and read back unchanged. There is no validation, no ordering between
 * the three rate values and no equals, hashCode or toString. Instances therefore compare by
 * identity and print with the default object form.
 */
package com.epson.pulsenseview.entity.sqlite;

public class WorkPhysicalFitnessRecordEntity {

    private Long _id;
    private Long hrBase;
    private Long hrRest;
    private Long hrMax;
    private String enableFlag;
    /**
     * updatedAt2 is text kept separately from the Long updatedAt. Setting one leaves the other
     * untouched.
     */
    private String updatedAt2;

    private Long createdAt;
    private Long updatedAt;

    public void setCreatedAt(final Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setEnableFlag(final String enableFlag) {
        this.enableFlag = enableFlag;
    }

    public void setHrBase(final Long hrBase) {
        this.hrBase = hrBase;
    }

    public void setHrMax(final Long hrMax) {
        this.hrMax = hrMax;
    }

    public void setHrRest(final Long hrRest) {
        this.hrRest = hrRest;
    }

    public void setUpdatedAt(final Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUpdatedAt2(final String updatedAt2) {
        this.updatedAt2 = updatedAt2;
    }

    public void set_id(final Long _id) {
        this._id = _id;
    }

    public Long get_id() {
        return this._id;
    }

    public Long getHrBase() {
        return this.hrBase;
    }

    public Long getHrRest() {
        return this.hrRest;
    }

    public Long getHrMax() {
        return this.hrMax;
    }

    public String getEnableFlag() {
        return this.enableFlag;
    }

    public String getUpdatedAt2() {
        return this.updatedAt2;
    }

    public Long getCreatedAt() {
        return this.createdAt;
    }

    public Long getUpdatedAt() {
        return this.updatedAt;
    }
}
