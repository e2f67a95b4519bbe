/*
 * Holds one sleep summary: an end date string, an awake duration, four level durations numbered 1
 * to 4, and a minimum pulse. Each is a plain field with its own setter and getter.
 */
package com.epson.pulsenseview.entity.webresponse;

/**
 * 睡眠サマリー
 */
public class SleepSummaryEntity {

    /**
     * 覚醒時間
     */
    private Long awake_duration;
    /**
     * レベル1の継続時間
     */
    private Long duration_l1;

    /**
     * レベル2の継続時間
     */
    private Long duration_l2;

    /**
     * レベル3の継続時間
     */
    private Long duration_l3;

    /**
     * レベル4の継続時間
     */
    private Long duration_l4;

    /**
     * 終了年月日
     */
    private String end_date;

    /**
     * 最小の脈拍
     */
    private Long min_pulse;

    public void setAwake_duration(Long awake_duration) {
        this.awake_duration = awake_duration;
    }

    /**
     * The four level durations are separate fields rather than an array, so adding a level means
     * adding a field and an accessor pair. Nothing here sums them with the awake duration.
     */
    public void setDuration_l1(Long duration_l1) {
        this.duration_l1 = duration_l1;
    }

    public void setDuration_l2(Long duration_l2) {
        this.duration_l2 = duration_l2;
    }

    public void setDuration_l3(Long duration_l3) {
        this.duration_l3 = duration_l3;
    }

    public void setDuration_l4(Long duration_l4) {
        this.duration_l4 = duration_l4;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    /**
     * min_pulse is a Long, unlike the String pulse field in PulseEntity, and it stays null until
     * set.
     */
    public void setMin_pulse(Long min_pulse) {
        this.min_pulse = min_pulse;
    }

    public String getEnd_date() {
        return end_date;
    }

    public Long getDuration_l1() {
        return duration_l1;
    }

    public Long getDuration_l2() {
        return duration_l2;
    }

    public Long getDuration_l3() {
        return duration_l3;
    }

    public Long getDuration_l4() {
        return duration_l4;
    }

    public Long getMin_pulse() {
        return min_pulse;
    }

    public Long getAwake_duration() {
        return awake_duration;
    }
}
