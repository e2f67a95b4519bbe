/*
 * Stand-in for Play services' com.google.android.gms.fitness.request.DataReadRequest (Google Fit is
 * not served): the data types and time range to read.
 */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DataReadRequest {

    private final List<DataType> dataTypes;
    private final long startNanos;
    private final long endNanos;

    private DataReadRequest(Builder builder) {
        this.dataTypes = Collections.unmodifiableList(new ArrayList<>(builder.dataTypes));
        this.startNanos = builder.startNanos;
        this.endNanos = builder.endNanos;
    }

    public List<DataType> getDataTypes() {
        return dataTypes;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endNanos, TimeUnit.NANOSECONDS);
    }

    public static class Builder {
        private final List<DataType> dataTypes = new ArrayList<>();
        private long startNanos;
        private long endNanos;

        public Builder read(DataType dataType) {
            dataTypes.add(dataType);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit timeUnit) {
            startNanos = timeUnit.toNanos(start);
            endNanos = timeUnit.toNanos(end);
            return this;
        }

        /**
         * Builds with no checks, even with no data type or time range; Play services' build throws
         * IllegalStateException when no data type or source was added.
         */
        public DataReadRequest build() {
            return new DataReadRequest(this);
        }
    }
}
