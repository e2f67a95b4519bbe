/*
 * Lists the kinds of health data handled here, each carrying a fixed integer code for converting
 * to and from int.
 */
package com.epson.pulsenseview.model.healthCare.health.entity;

public enum HealthCareDataType {
    BODY_FAT(0),
    BODY_WEIGHT(1),
    DIETARY_ENERGY(2),
    EXERCISE_CALORIES(3),
    HEART_RATE(4),
    SLEEP(5),
    STEP(6),
    WORKOUT(7);

    private final int type;

    HealthCareDataType(final int type) {
        this.type = type;
    }

    public int getInt() {
        return this.type;
    }

    /**
     * Scans every constant for one whose stored code matches, rather than using the ordinal. It
     * returns null for any code outside 0 to 7, so callers must check the result.
     */
    public static HealthCareDataType getType(final int type) {
        for(HealthCareDataType mType : HealthCareDataType.values()){
            if(mType.getInt() == type) {
                return mType;
            }
        }
        return null;
    }
}
