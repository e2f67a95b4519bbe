/*
 * Labels for kinds of time span: measured or not, exercise with fat-burn variants, stress,
 * relaxing, awake and sleep.
 */
package com.epson.pulsenseview.constant;

public enum TimetableType {
    NotMeasuredTime,
    MeasuredTime,
    NotSpecificTime,
    ExerciseTime,
    ExerciseTIme_MaxFatBurn,
    ExerciseTime_FatBurn,
    ExerciseTime_NonFatBurn,
    NonExerciseTime,
    MentalStressTime,
    RelaxingTime,
    AwakeTime,
    DeepSleepTime,
    ShallowSleepTime,
    MeasuredSleepTime,
}
