/*
 * Stand-in for Play services' com.google.android.gms.fitness.data.Value (Google Fit is not
 * served): one field's value in a data point, as int, float, activity name or a map of floats.
 */
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;

public final class Value {

    private final int format;
    private boolean set = false;
    private int intValue;
    private float floatValue;
    private String stringValue;
    private final Map<String, Float> mapValue = new HashMap<>();

    Value(int format) {
        this.format = format;
    }

    /**
     * Returns the stored int without checking the format (0 if it was never set); Play services'
     * asInt throws IllegalStateException for a value whose format is not int.
     */
    public int asInt() {
        return intValue;
    }

    public float asFloat() {
        return floatValue;
    }

    public Float getKeyValue(String key) {
        return mapValue.get(key);
    }

    public void setActivity(String activity) {
        stringValue = activity;
        set = true;
    }

    void setInt(int value) {
        intValue = value;
        set = true;
    }

    void setFloat(float value) {
        floatValue = value;
        set = true;
    }

    void setMap(Map<String, Float> value) {
        mapValue.clear();
        mapValue.putAll(value);
        set = true;
    }

    @Override
    public String toString() {
        if (!set) {
            return "unset";
        }
        switch (format) {
            case Field.FORMAT_INT32:
                return Integer.toString(intValue);
            case Field.FORMAT_FLOAT:
                return Float.toString(floatValue);
            case Field.FORMAT_STRING:
                return stringValue;
            default:
                return mapValue.toString();
        }
    }
}
