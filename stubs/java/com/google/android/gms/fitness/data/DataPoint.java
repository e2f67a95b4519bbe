/*
 * Stand-in for Play services' com.google.android.gms.fitness.data.DataPoint (Google Fit is not
 * served): the values of one reading at an instant or over an interval, from a data source.
 */
package com.google.android.gms.fitness.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {

    private final DataSource dataSource;
    private final Map<Field, Value> values = new LinkedHashMap<>();
    private long startNanos;
    private long endNanos;

    DataPoint(DataSource dataSource) {
        this.dataSource = dataSource;
        for (Field field : dataSource.getDataType().getFields()) {
            values.put(field, new Value(field.getFormat()));
        }
    }

    public static Builder builder(DataSource dataSource) {
        return new Builder(dataSource);
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * Points are stored as inserted, so the original source is the source.
     */
    public DataSource getOriginalDataSource() {
        return dataSource;
    }

    public DataType getDataType() {
        return dataSource.getDataType();
    }

    public Value getValue(Field field) {
        // A field outside the data type gives null here, so the Builder's setField calls fail with
        // NullPointerException; Play services throws IllegalArgumentException.
        return values.get(field);
    }

    public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
        startNanos = timeUnit.toNanos(startTime);
        endNanos = timeUnit.toNanos(endTime);
        return this;
    }

    /**
     * An instant: start and end are both the timestamp.
     */
    public DataPoint setTimestamp(long timestamp, TimeUnit timeUnit) {
        return setTimeInterval(timestamp, timestamp, timeUnit);
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endNanos, TimeUnit.NANOSECONDS);
    }

    /**
     * The end of the interval, or the instant.
     */
    public long getTimestamp(TimeUnit timeUnit) {
        return getEndTime(timeUnit);
    }

    @Override
    public String toString() {
        return "DataPoint{" + values + "@[" + getStartTime(TimeUnit.MILLISECONDS) + ", " + getEndTime(TimeUnit.MILLISECONDS)
                + "] " + dataSource + "}";
    }

    public static final class Builder {
        private final DataPoint point;

        private Builder(DataSource dataSource) {
            point = new DataPoint(dataSource);
        }

        public Builder setTimestamp(long timestamp, TimeUnit timeUnit) {
            point.setTimestamp(timestamp, timeUnit);
            return this;
        }

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
            point.setTimeInterval(startTime, endTime, timeUnit);
            return this;
        }

        public Builder setField(Field field, int value) {
            point.getValue(field).setInt(value);
            return this;
        }

        public Builder setField(Field field, float value) {
            point.getValue(field).setFloat(value);
            return this;
        }

        public Builder setField(Field field, Map<String, Float> value) {
            point.getValue(field).setMap(value);
            return this;
        }

        public DataPoint build() {
            // Each call returns the same point, and later Builder calls still change it; the Play
            // services build() throws IllegalStateException when called twice.
            return point;
        }
    }
}
