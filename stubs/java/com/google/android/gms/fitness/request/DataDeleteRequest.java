/*
 * Stand-in for Play services' com.google.android.gms.fitness.request.DataDeleteRequest (Google Fit
 * is not served): the time interval, data types and sessions to delete.
 */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DataDeleteRequest {

    private final long startNanos;
    private final long endNanos;
    private final List<DataType> dataTypes;
    private final List<Session> sessions;

    private DataDeleteRequest(Builder builder) {
        this.startNanos = builder.startNanos;
        this.endNanos = builder.endNanos;
        this.dataTypes = Collections.unmodifiableList(new ArrayList<>(builder.dataTypes));
        this.sessions = Collections.unmodifiableList(new ArrayList<>(builder.sessions));
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endNanos, TimeUnit.NANOSECONDS);
    }

    public List<DataType> getDataTypes() {
        return dataTypes;
    }

    public List<Session> getSessions() {
        return sessions;
    }

    public static class Builder {
        private long startNanos;
        private long endNanos;
        private final List<DataType> dataTypes = new ArrayList<>();
        private final List<Session> sessions = new ArrayList<>();

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
            startNanos = timeUnit.toNanos(startTime);
            endNanos = timeUnit.toNanos(endTime);
            return this;
        }

        public Builder addDataType(DataType dataType) {
            dataTypes.add(dataType);
            return this;
        }

        public Builder addSession(Session session) {
            sessions.add(session);
            return this;
        }

        /**
         * Builds from whatever was set, with no checks; Play services' build throws
         * IllegalStateException when no valid time interval was given.
         */
        public DataDeleteRequest build() {
            return new DataDeleteRequest(this);
        }
    }
}
