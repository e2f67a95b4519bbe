/*
 * Serializable result of a meter graph request, holding the originating request entity alongside a
 * meter status, a percentage and a local error value. All four fields are null until set, since
 * the constructor assigns nothing. Equality and hashing cover all four, and compare the request
 * entity through its own equals, which in turn compares its five parameters.
 */
package com.epson.pulsenseview.entity.meter;

import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.MeterStatus;

import java.io.Serializable;

/**
 * メータグラフServiceResponseEntity
 */
public class MeterGraphServiceResponseEntity implements Serializable {

    /**
     * Holds the request object itself; because hashCode reads this object's hash, changing the
     * request's fields after this response is placed in a hash-based collection changes the
     * response's hash.
     */
    private MeterGraphServiceRequestEntity requestEntity;
    private MeterStatus meterStatus;
    /**
     * Boxed Integer, so null means no value was set; no range is enforced here.
     */
    private Integer percent;
    private LocalError localError;

    public MeterGraphServiceResponseEntity() {
        super();
    }

    public MeterGraphServiceRequestEntity getRequestEntity() {
        return this.requestEntity;
    }

    public MeterStatus getMeterStatus() {
        return this.meterStatus;
    }

    public Integer getPercent() {
        return this.percent;
    }

    public LocalError getLocalError() {
        return this.localError;
    }

    public void setLocalError(LocalError localError) {
        this.localError = localError;
    }

    public void setMeterStatus(MeterStatus meterStatus) {
        this.meterStatus = meterStatus;
    }

    public void setPercent(Integer percent) {
        this.percent = percent;
    }

    public void setRequestEntity(MeterGraphServiceRequestEntity requestEntity) {
        this.requestEntity = requestEntity;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof MeterGraphServiceResponseEntity;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof MeterGraphServiceResponseEntity)) return false;
        final MeterGraphServiceResponseEntity other = (MeterGraphServiceResponseEntity) o;
        // Lets a subclass that overrides canEqual refuse equality, which keeps equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$percent = this.getPercent();
        final Object other$percent = other.getPercent();
        // Null-safe check used for every field: two nulls are equal, a null and a value are not,
        // otherwise the field's own equals decides.
        if (this$percent == null ? other$percent != null : !this$percent.equals(other$percent)) return false;
        final Object this$requestEntity = this.getRequestEntity();
        final Object other$requestEntity = other.getRequestEntity();
        // Delegates to MeterGraphServiceRequestEntity.equals, so two responses to separate but
        // identical requests, with the same request ID, count as equal.
        if (this$requestEntity == null ? other$requestEntity != null : !this$requestEntity.equals(other$requestEntity))
            return false;
        final Object this$meterStatus = this.getMeterStatus();
        final Object other$meterStatus = other.getMeterStatus();
        if (this$meterStatus == null ? other$meterStatus != null : !this$meterStatus.equals(other$meterStatus))
            return false;
        final Object this$localError = this.getLocalError();
        final Object other$localError = other.getLocalError();
        if (this$localError == null ? other$localError != null : !this$localError.equals(other$localError))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds in the fields in the same order equals checks them, each as result*59 plus its
        // hash, with 43 for null; with all four null the result is (((1*59+43)*59+43)*59+43)*59+43
        // = 21100921.
        final int PRIME = 59;
        int result = 1;
        final Object $percent = this.getPercent();
        result = result * PRIME + ($percent == null ? 43 : $percent.hashCode());
        final Object $requestEntity = this.getRequestEntity();
        result = result * PRIME + ($requestEntity == null ? 43 : $requestEntity.hashCode());
        final Object $meterStatus = this.getMeterStatus();
        result = result * PRIME + ($meterStatus == null ? 43 : $meterStatus.hashCode());
        final Object $localError = this.getLocalError();
        result = result * PRIME + ($localError == null ? 43 : $localError.hashCode());
        return result;
    }
}
