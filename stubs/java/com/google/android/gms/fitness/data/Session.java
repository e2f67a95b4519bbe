/*
 * Stand-in for Play services' com.google.android.gms.fitness.data.Session (Google Fit is not
 * served): an activity over a time interval, recorded by an app.
 */
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class Session {

    private final String activity;
    private final long startNanos;
    private final long endNanos;
    private final String appPackageName;

    private Session(String activity, long startNanos, long endNanos, String appPackageName) {
        this.activity = activity;
        this.startNanos = startNanos;
        this.endNanos = endNanos;
        this.appPackageName = appPackageName;
    }

    public String getActivity() {
        return activity;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endNanos, TimeUnit.NANOSECONDS);
    }

    /**
     * The app that inserted the session; null until it is inserted.
     */
    public String getAppPackageName() {
        return appPackageName;
    }

    /**
     * Used by the SessionsClient stand-in when it records the session for the inserting app.
     */
    public Session withAppPackageName(String packageName) {
        return new Session(activity, startNanos, endNanos, packageName);
    }

    /**
     * Sessions match by activity and interval (a session built again from the same values names
     * the stored one).
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Session)) {
            return false;
        }
        Session other = (Session) o;
        return startNanos == other.startNanos && endNanos == other.endNanos
                && (activity == null ? other.activity == null : activity.equals(other.activity));
    }

    @Override
    public int hashCode() {
        return (activity == null ? 0 : activity.hashCode()) * 31 + Long.hashCode(startNanos) * 17 + Long.hashCode(endNanos);
    }

    @Override
    public String toString() {
        return "Session{" + activity + " [" + getStartTime(TimeUnit.MILLISECONDS) + ", " + getEndTime(TimeUnit.MILLISECONDS) + "] "
                + appPackageName + "}";
    }

    public static final class Builder {
        private String activity;
        private long startNanos;
        private long endNanos;

        public Builder setActivity(String activity) {
            this.activity = activity;
            return this;
        }

        public Builder setStartTime(long time, TimeUnit timeUnit) {
            this.startNanos = timeUnit.toNanos(time);
            return this;
        }

        public Builder setEndTime(long time, TimeUnit timeUnit) {
            this.endNanos = timeUnit.toNanos(time);
            return this;
        }

        public Session build() {
            return new Session(activity, startNanos, endNanos, null);
        }
    }
}
