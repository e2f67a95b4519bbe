/*
 * Holds one summary record identified by a date string, with zone durations, distance, steps,
 * exercise and total calories, and mental and physical stress durations. Its numeric fields reuse
 * the names and Long types of the corresponding PulseEntity fields. It has no start or end times,
 * measure settings, zone limits, base, or pulse, pitch or activity text. Each field has a plain
 * setter and getter, and every numeric value stays null until set.
 */
package com.epson.pulsenseview.entity.webresponse;

/**
 * パルスサマリー
 */
public class PulseSummaryEntity {

    /**
     * 有酸素ゾーン継続時間
     */
    private Long aerobic_zone_duration;

    /**
     * 無酸素ゾーン継続時間
     */
    private Long anaerobic_zone_duration;

    /**
     * ゾーン未満の継続時間
     */
    private Long below_zone_duration;

    /**
     * 日付
     */
    private String date;

    /**
     * 距離
     */
    private Long distance;

    /**
     * 活動カロリー
     */
    private Long exercise_calorie_out;
    /**
     * 脂肪燃焼ゾーン継続時間
     */
    private Long fat_burn_zone_duration;

    /**
     * 最大ゾーン継続時間
     */
    private Long maximum_zone_duration;

    /**
     * 精神的なストレスの強い期間
     */
    private Long mental_high_stress_duration;

    /**
     * 精神的なストレスの弱い期間
     */
    private Long mental_low_stress_duration;

    /**
     * 身体的なストレスの強い期間
     */
    private Long physical_high_stress_duration;

    /**
     * 身体的なストレスの弱い期間
     */
    private Long physical_low_stress_duration;

    /**
     * 歩数
     */
    private Long step;

    /**
     * 消費カロリー
     */
    private Long total_calorie_out;

    /**
     * The five zone durations are stored separately, and nothing here sums them or checks them
     * against each other.
     */
    public void setAerobic_zone_duration(Long aerobic_zone_duration) {
        this.aerobic_zone_duration = aerobic_zone_duration;
    }

    public void setAnaerobic_zone_duration(Long anaerobic_zone_duration) {
        this.anaerobic_zone_duration = anaerobic_zone_duration;
    }

    public void setBelow_zone_duration(Long below_zone_duration) {
        this.below_zone_duration = below_zone_duration;
    }

    /**
     * date is the only identifying value in the record and is kept as a String with no format
     * check, so comparing or ordering summaries by it is left to the caller.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public void setDistance(Long distance) {
        this.distance = distance;
    }

    /**
     * Exercise and total calorie values are independent; no relation between them is enforced or
     * derived.
     */
    public void setExercise_calorie_out(Long exercise_calorie_out) {
        this.exercise_calorie_out = exercise_calorie_out;
    }

    public void setFat_burn_zone_duration(Long fat_burn_zone_duration) {
        this.fat_burn_zone_duration = fat_burn_zone_duration;
    }

    public void setMaximum_zone_duration(Long maximum_zone_duration) {
        this.maximum_zone_duration = maximum_zone_duration;
    }

    /**
     * Each of the four stress durations is set on its own, and none is computed from another.
     */
    public void setMental_high_stress_duration(Long mental_high_stress_duration) {
        this.mental_high_stress_duration = mental_high_stress_duration;
    }

    public void setMental_low_stress_duration(Long mental_low_stress_duration) {
        this.mental_low_stress_duration = mental_low_stress_duration;
    }

    public void setPhysical_high_stress_duration(Long physical_high_stress_duration) {
        this.physical_high_stress_duration = physical_high_stress_duration;
    }

    public void setPhysical_low_stress_duration(Long physical_low_stress_duration) {
        this.physical_low_stress_duration = physical_low_stress_duration;
    }

    /**
     * Step and distance are unrelated here; neither is derived from the other.
     */
    public void setStep(Long step) {
        this.step = step;
    }

    public void setTotal_calorie_out(Long total_calorie_out) {
        this.total_calorie_out = total_calorie_out;
    }

    /**
     * Getters hand back the stored values directly. A getter whose setter never ran returns null,
     * so a caller that unboxes into long must check for null first.
     */
    public String getDate() {
        return date;
    }

    public Long getExercise_calorie_out() {
        return exercise_calorie_out;
    }

    public Long getTotal_calorie_out() {
        return total_calorie_out;
    }

    public Long getBelow_zone_duration() {
        return below_zone_duration;
    }

    public Long getFat_burn_zone_duration() {
        return fat_burn_zone_duration;
    }

    public Long getAerobic_zone_duration() {
        return aerobic_zone_duration;
    }

    public Long getAnaerobic_zone_duration() {
        return anaerobic_zone_duration;
    }

    public Long getMaximum_zone_duration() {
        return maximum_zone_duration;
    }

    public Long getStep() {
        return step;
    }

    public Long getDistance() {
        return distance;
    }

    public Long getPhysical_high_stress_duration() {
        return physical_high_stress_duration;
    }

    public Long getPhysical_low_stress_duration() {
        return physical_low_stress_duration;
    }

    public Long getMental_high_stress_duration() {
        return mental_high_stress_duration;
    }

    public Long getMental_low_stress_duration() {
        return mental_low_stress_duration;
    }
}
