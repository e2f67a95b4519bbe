/*
 * Holds one workout pulse record as a plain value object with a setter and getter per field and no
 * validation, conversion or defaults. Dates, times, mode, pulse, pitch and activity data are kept
 * as strings exactly as set. Duration and cycle values are boxed Long, so a value never set reads
 * back as null rather than zero. The etag is stored beside the data fields and is handled the same
 * way.
 */
package com.epson.pulsenseview.entity.webresponse;

public class WorkoutPulseEntity {

    /**
     * The record's own id, kept apart from workout_id, which names the workout it belongs to.
     */
    private String id;
    private String workout_id;
    /**
     * Start and end are each split into separate date and time strings; nothing here checks their
     * format or that the end follows the start.
     */
    private String start_date;
    private String start_time;
    private String end_date;
    private String end_time;
    private String measure_mode;
    /**
     * Boxed Long here and in the two cycle fields, so callers must check for null before unboxing
     * or a NullPointerException follows.
     */
    private Long measure_duration;
    private Long measure_cycle;
    /**
     * Pulse and pitch are kept as whole strings; any splitting into samples is up to the reader.
     */
    private String pulse;
    private String pitch;
    private Long trend_measure_cycle;
    private String activity_estimate;
    private String activity_trend;

    /**
     * Stored like the data fields and not used by any shown method.
     */
    private String etag;

    /**
     * Each setter stores its argument unchanged, null included.
     */
    public void setActivity_estimate(String activity_estimate) {
        this.activity_estimate = activity_estimate;
    }

    public void setActivity_trend(String activity_trend) {
        this.activity_trend = activity_trend;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMeasure_cycle(Long measure_cycle) {
        this.measure_cycle = measure_cycle;
    }

    public void setMeasure_duration(Long measure_duration) {
        this.measure_duration = measure_duration;
    }

    public void setMeasure_mode(String measure_mode) {
        this.measure_mode = measure_mode;
    }

    public void setPitch(String pitch) {
        this.pitch = pitch;
    }

    public void setPulse(String pulse) {
        this.pulse = pulse;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setTrend_measure_cycle(Long trend_measure_cycle) {
        this.trend_measure_cycle = trend_measure_cycle;
    }

    public void setWorkout_id(String workout_id) {
        this.workout_id = workout_id;
    }

    /**
     * Each getter returns the stored reference or value as is.
     */
    public String getWorkout_id() {
        return workout_id;
    }

    public String getId() {
        return id;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getMeasure_mode() {
        return measure_mode;
    }

    public Long getMeasure_duration() {
        return measure_duration;
    }

    public Long getMeasure_cycle() {
        return measure_cycle;
    }

    public String getPulse() {
        return pulse;
    }

    public String getPitch() {
        return pitch;
    }

    public Long getTrend_measure_cycle() {
        return trend_measure_cycle;
    }

    public String getActivity_estimate() {
        return activity_estimate;
    }

    public String getActivity_trend() {
        return activity_trend;
    }

    public String getEtag() {
        return etag;
    }
}
