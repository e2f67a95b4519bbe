/*
 * Stand-in for Play services' com.google.android.gms.fitness.request.SessionReadRequest (Google Fit
 * is not served): the time interval of the sessions to read, and whether other apps' count.
 */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public class SessionReadRequest {

    private final long startNanos;
    private final long endNanos;
    private final boolean fromAllApps;

    private SessionReadRequest(Builder builder) {
        this.startNanos = builder.startNanos;
        this.endNanos = builder.endNanos;
        this.fromAllApps = builder.fromAllApps;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endNanos, TimeUnit.NANOSECONDS);
    }

    public boolean includesSessionsFromAllApps() {
        return fromAllApps;
    }

    public static class Builder {
        private long startNanos;
        private long endNanos;
        private boolean fromAllApps = false;

        /**
         * Sessions are read back without their data sets here, so the type is not kept.
         */
        public Builder read(DataType dataType) {
            return this;
        }

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
            startNanos = timeUnit.toNanos(startTime);
            endNanos = timeUnit.toNanos(endTime);
            return this;
        }

        public Builder readSessionsFromAllApps() {
            fromAllApps = true;
            return this;
        }

        public SessionReadRequest build() {
            return new SessionReadRequest(this);
        }
    }
}
