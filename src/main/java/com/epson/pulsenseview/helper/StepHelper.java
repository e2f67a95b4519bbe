/*
 * Estimates distance as steps times 0.45 of the parsed height, for example "170" with 1000 steps
 * gives 76500.0, and a non-numeric height throws.
 */
package com.epson.pulsenseview.helper;

/**
 * Helper for Step
 */
public class StepHelper {
    public static Double getDistance(String height, Long generalSteps) {
        Double heightCentiMeter = Double.parseDouble(height);
        Double heightMeter = heightCentiMeter * 0.45;
        return generalSteps * heightMeter;
    }
}
