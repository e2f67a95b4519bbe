/*
 * Holds one pulse measurement record: start and end date and time strings, measurement mode, cycle
 * and duration, zone limits and per-zone durations, steps, distance, calorie values, stress
 * durations, text-valued pulse, pitch and activity fields, and an etag. Every field has one setter
 * that assigns the value as given and one getter that returns it, with no validation, conversion
 * or cross-field check. Numeric fields are boxed Long, so an unset value reads back as null, and
 * unboxing it into a long throws NullPointerException.
 */
package com.epson.pulsenseview.entity.webresponse;

/**
 * パルス
 */
public class PulseEntity {

    /**
     * 活動状態推定
     */
    private String activity_estimate;

    /**
     * 活動状態推移
     */
    private String activity_trend;

    /**
     * 有酸素ゾーン継続時間
     */
    private Long aerobic_zone_duration;

    /**
     * 無酸素ゾーン継続時間
     */
    private Long anaerobic_zone_duration;

    /**
     * ベース
     */
    private Long base;

    /**
     * ゾーン未満の継続時間
     */
    private Long below_zone_duration;

    /**
     * 距離
     */
    private Long distance;

    /**
     * 終了日
     */
    private String end_date;

    /**
     * 終了時刻
     */
    private String end_time;

    /**
     * Eタグ
     */
    private String etag;

    /**
     * 活動カロリー
     */
    private Long exercise_calorie_out;

    /**
     * 脂肪燃焼ゾーン継続時間
     */
    private Long fat_burn_zone_duration;

    /**
     * 下限値
     */
    private Long lower_zone_limit;

    /**
     * 最大ゾーン継続時間
     */
    private Long maximum_zone_duration;

    /**
     * 計測間隔
     */
    private Long measure_cycle;

    /**
     * 計測時間
     */
    private Long measure_duration;

    /**
     * 計測モード
     */
    private String measure_mode;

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
     * ピッチ
     */
    private String pitch;

    /**
     * 脈拍
     */
    private String pulse;

    /**
     * 開始年月日
     */
    private String start_date;

    /**
     * 開始時刻
     */
    private String start_time;

    /**
     * 歩数
     */
    private Long step;

    /**
     * Unlike its neighbours, this Long has no description. Nothing here relates it to base or to
     * the calorie values; setTotal stores it and getTotal returns it.
     */
    private Long total;

    /**
     * 消費カロリー
     */
    private Long total_calorie_out;

    /**
     * 推移の計測間隔
     */
    private Long trend_measure_cycle;

    /**
     * 上限値
     */
    private Long upper_zone_limit;

    /**
     * The activity estimate and trend are kept as Strings, so whatever text is set is returned
     * unchanged. No parsing happens in this class.
     */
    public void setActivity_estimate(String activity_estimate) {
        this.activity_estimate = activity_estimate;
    }

    public void setActivity_trend(String activity_trend) {
        this.activity_trend = activity_trend;
    }

    /**
     * The five zone durations (below, fat burn, aerobic, anaerobic, maximum) are set
     * independently. The class does not require them to add up to the measurement duration or to
     * any other value.
     */
    public void setAerobic_zone_duration(Long aerobic_zone_duration) {
        this.aerobic_zone_duration = aerobic_zone_duration;
    }

    public void setAnaerobic_zone_duration(Long anaerobic_zone_duration) {
        this.anaerobic_zone_duration = anaerobic_zone_duration;
    }

    /**
     * base is stored alongside the zone limits but is never compared with them or used in any
     * calculation here.
     */
    public void setBase(Long base) {
        this.base = base;
    }

    public void setBelow_zone_duration(Long below_zone_duration) {
        this.below_zone_duration = below_zone_duration;
    }

    public void setDistance(Long distance) {
        this.distance = distance;
    }

    /**
     * The end date and time are separate strings from the start pair. The class checks neither
     * that the end comes after the start nor that either string is well formed.
     */
    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    /**
     * The etag is kept as the given String and has no effect on any other field here.
     */
    public void setEtag(String etag) {
        this.etag = etag;
    }

    /**
     * Exercise and total calorie values are independent Longs, and nothing requires exercise
     * calories to stay at or below the total.
     */
    public void setExercise_calorie_out(Long exercise_calorie_out) {
        this.exercise_calorie_out = exercise_calorie_out;
    }

    public void setFat_burn_zone_duration(Long fat_burn_zone_duration) {
        this.fat_burn_zone_duration = fat_burn_zone_duration;
    }

    /**
     * Lower and upper zone limits are not ordered or range-checked, so a lower limit above the
     * upper one is stored unchanged.
     */
    public void setLower_zone_limit(Long lower_zone_limit) {
        this.lower_zone_limit = lower_zone_limit;
    }

    public void setMaximum_zone_duration(Long maximum_zone_duration) {
        this.maximum_zone_duration = maximum_zone_duration;
    }

    /**
     * measure_cycle and trend_measure_cycle are separate fields with separate setters, so setting
     * one leaves the other untouched.
     */
    public void setMeasure_cycle(Long measure_cycle) {
        this.measure_cycle = measure_cycle;
    }

    public void setMeasure_duration(Long measure_duration) {
        this.measure_duration = measure_duration;
    }

    public void setMeasure_mode(String measure_mode) {
        this.measure_mode = measure_mode;
    }

    /**
     * The four stress durations (mental or physical, high or low) are each stored on their own. No
     * total or ratio is derived from them.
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
     * Pitch and pulse are Strings rather than numbers, so whatever text is set is returned
     * unchanged and never parsed here.
     */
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

    /**
     * Step and distance are not linked: setting steps neither derives nor updates a distance.
     */
    public void setStep(Long step) {
        this.step = step;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public void setTotal_calorie_out(Long total_calorie_out) {
        this.total_calorie_out = total_calorie_out;
    }

    public void setTrend_measure_cycle(Long trend_measure_cycle) {
        this.trend_measure_cycle = trend_measure_cycle;
    }

    public void setUpper_zone_limit(Long upper_zone_limit) {
        this.upper_zone_limit = upper_zone_limit;
    }

    /**
     * Getters return the stored values directly. They appear in a different order from the
     * setters, which does not matter because each pair touches only its own field.
     */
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

    public Long getUpper_zone_limit() {
        return upper_zone_limit;
    }

    public Long getLower_zone_limit() {
        return lower_zone_limit;
    }

    public Long getBase() {
        return base;
    }

    /**
     * Returns null when setTotal was never called.
     */
    public Long getTotal() {
        return total;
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
