/*
 * Maps a zone duration onto a daily calorie goal by straight-line interpolation between a minimum
 * and a maximum, kept separately for calorie-out and calorie-in. Each range setter stores min and
 * max and recomputes the difference that the getters scale. The getters divide by zoneDurationMax
 * and return -1 when it is zero or negative.
 */
package com.epson.pulsenseview.entity.setting;

public class GoalCarorieCalcEntity {
    private long dailyCarorieOutDiff = 4000;
    private long dailyCarorieInDiff = 4000;
    private long dailyCarorieOutMin = 0;
    private long dailyCarorieOutMax = 4000;

    private long dailyCarorieInMin = 0;
    private long dailyCarorieInMax = 4000;

    private long zoneDurationMax = 120;

    public GoalCarorieCalcEntity() {
    }

    public void setDailyCarorieOut(long min, long max) {
        dailyCarorieOutMin = min;
        dailyCarorieOutMax = max;
        dailyCarorieOutDiff = dailyCarorieOutMax - dailyCarorieOutMin;
    }

    public void setDailyCarorieIn(long min, long max) {
        dailyCarorieInMin = min;
        dailyCarorieInMax = max;
        dailyCarorieInDiff = dailyCarorieInMax - dailyCarorieInMin;
    }

    public void setZoneDurationMax(long max) {
        zoneDurationMax = max;
    }

    /**
     * With the defaults (min 0, max 4000, zoneDurationMax 120), zoneDuration 30 gives a fraction
     * of 0.25, and 4000 × 0.25 = 1000, so the result is 0 + 1000 = 1000. The fraction is not
     * clamped, so 240 gives 8000 and a negative duration gives less than min.
     */
    public long getDailyCarorieOut(long zoneDuration) {
        if (zoneDurationMax <= 0)
            return -1;
        return Math.round(dailyCarorieOutMin + Math.round(dailyCarorieOutDiff * getZoneDuratFraction(zoneDuration)));
    }

    public long getDailyCarorieIn(long zoneDuration) {
        if (zoneDurationMax <= 0)
            return -1;
        return Math.round(dailyCarorieInMin + Math.round(dailyCarorieInDiff * getZoneDuratFraction(zoneDuration)));
    }

    public long getZoneDurationMax() {
        return zoneDurationMax;
    }

    private double getZoneDuratFraction(long zoneDuration) {
        return ((double)zoneDuration / (double)zoneDurationMax);
    }
}
