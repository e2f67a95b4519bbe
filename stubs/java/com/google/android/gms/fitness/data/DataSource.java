/*
 * Stand-in for Play services' com.google.android.gms.fitness.data.DataSource (Google Fit is not
 * served): the app and data type that data points come from.
 */
package com.google.android.gms.fitness.data;

import android.content.Context;

public final class DataSource {

    public static final int TYPE_RAW = 0;
    public static final int TYPE_DERIVED = 1;

    private final String appPackageName;
    private final DataType dataType;
    private final int type;

    private DataSource(Builder builder) {
        this.appPackageName = builder.appPackageName;
        this.dataType = builder.dataType;
        this.type = builder.type;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public DataType getDataType() {
        return dataType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DataSource)) {
            return false;
        }
        DataSource other = (DataSource) o;
        return type == other.type && dataType == other.dataType
                && (appPackageName == null ? other.appPackageName == null : appPackageName.equals(other.appPackageName));
    }

    @Override
    public int hashCode() {
        return (appPackageName == null ? 0 : appPackageName.hashCode()) * 31 + dataType.hashCode() + type;
    }

    @Override
    public String toString() {
        return "DataSource{" + (type == TYPE_RAW ? "raw" : "derived") + ":" + dataType.getName() + ":" + appPackageName + "}";
    }

    public static final class Builder {
        private String appPackageName;
        private DataType dataType;
        private int type;

        public Builder setAppPackageName(Context context) {
            this.appPackageName = context.getPackageName();
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public DataSource build() {
            // This builds even with no data type or type set, and the type then defaults to raw;
            // Play services' build throws IllegalStateException unless both are set.
            return new DataSource(this);
        }
    }
}
