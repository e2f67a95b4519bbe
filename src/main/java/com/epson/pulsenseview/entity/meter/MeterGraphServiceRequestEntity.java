/*
 * Serializable set of parameters for a meter graph request: a meter data kind, a start date, a
 * number of days, a today value and a request ID. Every field stays null until its setter is
 * called, since the constructor assigns nothing. Equality, hashing and toString all cover the five
 * fields, so two requests match only when each value, including the request ID, matches.
 */
package com.epson.pulsenseview.entity.meter;

import com.epson.pulsenseview.constant.MeterData;

import java.io.Serializable;

/**
 * メータグラフServiceRequestEntity
 */
public class MeterGraphServiceRequestEntity implements Serializable {

    private MeterData meterData;
    /**
     * Null by default; kept as a Long without any unit shown here, so callers must agree on what
     * the number means.
     */
    private Long startDate;
    /**
     * No range check is made; zero, negative or null values are stored as given.
     */
    private Long numberOfDays;
    private Long today;
    /**
     * Included in equals and hashCode, so two requests with the same graph parameters but
     * different IDs compare unequal and usually hash differently.
     */
    private String requestId;

    public MeterGraphServiceRequestEntity() {
        super();
    }

    public MeterData getMeterData() {
        return this.meterData;
    }

    public Long getStartDate() {
        return this.startDate;
    }

    public Long getNumberOfDays() {
        return this.numberOfDays;
    }

    public Long getToday() {
        return this.today;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public void setMeterData(MeterData meterData) {
        this.meterData = meterData;
    }

    public void setNumberOfDays(Long numberOfDays) {
        this.numberOfDays = numberOfDays;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public void setToday(Long today) {
        this.today = today;
    }

    public String toString() {
        // Prints all five fields, with "null" for any that were never set.
        return "MeterGraphServiceRequestEntity(meterData=" + this.getMeterData() + ", startDate=" + this.getStartDate() + ", numberOfDays=" + this.getNumberOfDays() + ", today=" + this.getToday() + ", requestId=" + this.getRequestId() + ")";
    }

    protected boolean canEqual(final Object other) {
        return other instanceof MeterGraphServiceRequestEntity;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof MeterGraphServiceRequestEntity)) return false;
        final MeterGraphServiceRequestEntity other = (MeterGraphServiceRequestEntity) o;
        // Lets a subclass that overrides canEqual refuse equality, which keeps equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$startDate = this.getStartDate();
        final Object other$startDate = other.getStartDate();
        // Null-safe check repeated for each field: two nulls are equal, a null and a value are
        // not, otherwise the field's own equals decides.
        if (this$startDate == null ? other$startDate != null : !this$startDate.equals(other$startDate)) return false;
        final Object this$numberOfDays = this.getNumberOfDays();
        final Object other$numberOfDays = other.getNumberOfDays();
        if (this$numberOfDays == null ? other$numberOfDays != null : !this$numberOfDays.equals(other$numberOfDays))
            return false;
        final Object this$today = this.getToday();
        final Object other$today = other.getToday();
        if (this$today == null ? other$today != null : !this$today.equals(other$today)) return false;
        final Object this$meterData = this.getMeterData();
        final Object other$meterData = other.getMeterData();
        // meterData is compared with equals, which for an enum constant means identity.
        if (this$meterData == null ? other$meterData != null : !this$meterData.equals(other$meterData)) return false;
        final Object this$requestId = this.getRequestId();
        final Object other$requestId = other.getRequestId();
        if (this$requestId == null ? other$requestId != null : !this$requestId.equals(other$requestId)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds in the fields in the same order equals checks them, each as result*59 plus its
        // hash, with 43 for null; with all five null the result is
        // (((((1*59+43)*59+43)*59+43)*59+43)*59+43) = 1244983219.
        final int PRIME = 59;
        int result = 1;
        final Object $startDate = this.getStartDate();
        result = result * PRIME + ($startDate == null ? 43 : $startDate.hashCode());
        final Object $numberOfDays = this.getNumberOfDays();
        result = result * PRIME + ($numberOfDays == null ? 43 : $numberOfDays.hashCode());
        final Object $today = this.getToday();
        result = result * PRIME + ($today == null ? 43 : $today.hashCode());
        final Object $meterData = this.getMeterData();
        result = result * PRIME + ($meterData == null ? 43 : $meterData.hashCode());
        final Object $requestId = this.getRequestId();
        result = result * PRIME + ($requestId == null ? 43 : $requestId.hashCode());
        return result;
    }
}
