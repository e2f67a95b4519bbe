/*
 * Holds one workout record. It covers identifying text (id, name, memo, type, event), a start and
 * an end held as separate date and time strings, and heart-rate figures. It also covers time spent
 * in five named and five custom heart-rate zones, calorie, step, distance and lap counts, a
 * data-quality marker, a format version and an etag. Setters store values unchecked and getters
 * return them. No field is derived from another, so measure_duration is not computed from the
 * start and end strings and the zone durations are not summed. toString prints every field through
 * its getter in declaration order.
 */
package com.epson.pulsenseview.entity.web;

/**
 *  3.9	 [WEB]ワークアウト履歴の1件取得
 *
 */
public class WebWorkoutRecordEntity {

	//ワークアウト記録のID
	private String id;

	//開始日
	private String start_date;

	//開始時刻
	private String start_time;

	//終了日
	private String end_date;

	//終了時刻
	private String end_time;

	//測定時間
	private Long measure_duration;

	//名前
	private String name;

	//メモ
	private String memo;

	//タイプ
	private String type;

	//アクセサリイベント
	private String event;

	//最大心拍数
	private Long max;

	//最小心拍数
	private Long min;

	//平均心拍数
	private Long average;

	//安静時心拍数(HR Rest)
	private Long hr_rest;

	//最大心拍数(HR Max)
	private Long hr_max;

	//Below zone
	private Long below_zone_duration;

	//FatBurn zone duration
	private Long fat_burn_zone_duration;

	//Aerobic zone duration
	private Long aerobic_zone_duration;

	//Anaerobic zone duration
    private Long anaerobic_zone_duration;

    //Maximum zone duration
    private Long maximum_zone_duration;

    //Custom zone1 duration
    private Long custom_zone1_duration;

    //Custom zone2 duration
    private Long custom_zone2_duration;

    //Custom zone3 duration
    private Long custom_zone3_duration;

    //Custom zone4 duration
    private Long custom_zone4_duration;

    //Custom zone5 duration
    private Long custom_zone5_duration;

    //運動消費カロリー
    private Long exercise_calorie_out;

    //安静時消費カロリー
    private Long rest_calorie_out;

    //歩数
    private Long steps;

    //距離
    private Long distance;

    //周回数(セット数)
    private Long lap_count;

    //手動から補正データ
    /*
     * “missing” … なし
     * “duplication” … 重複がある
     * “abnormal” … 異常データ
     * “correction” … 補正した
     */
    private String manual_customise;

    //データフォーマット
    private String format_version;

    //etag
    private String etag;

	/**
	 * The setters are in alphabetical order, not field order. Each one stores its argument, and
	 * passing null clears the field.
	 */
	public void setAerobic_zone_duration(Long aerobic_zone_duration) {
		this.aerobic_zone_duration = aerobic_zone_duration;
	}

	public void setAnaerobic_zone_duration(Long anaerobic_zone_duration) {
		this.anaerobic_zone_duration = anaerobic_zone_duration;
	}

	/**
	 * average is stored as given and nothing ties it to min and max, so a record with min 60, max
	 * 150 and average 170 is kept unchanged.
	 */
	public void setAverage(Long average) {
		this.average = average;
	}

	public void setBelow_zone_duration(Long below_zone_duration) {
		this.below_zone_duration = below_zone_duration;
	}

	/**
	 * The five custom zone slots are independent. Setting custom_zone3_duration leaves the others
	 * as they were, and unset slots read back as null.
	 */
	public void setCustom_zone1_duration(Long custom_zone1_duration) {
		this.custom_zone1_duration = custom_zone1_duration;
	}

	public void setCustom_zone2_duration(Long custom_zone2_duration) {
		this.custom_zone2_duration = custom_zone2_duration;
	}

	public void setCustom_zone3_duration(Long custom_zone3_duration) {
		this.custom_zone3_duration = custom_zone3_duration;
	}

	public void setCustom_zone4_duration(Long custom_zone4_duration) {
		this.custom_zone4_duration = custom_zone4_duration;
	}

	public void setCustom_zone5_duration(Long custom_zone5_duration) {
		this.custom_zone5_duration = custom_zone5_duration;
	}

	public void setDistance(Long distance) {
		this.distance = distance;
	}

	/**
	 * End date and end time are separate strings that are never combined or parsed here, so an end
	 * that falls before the start passes unnoticed.
	 */
	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	/**
	 * The etag is held as an opaque string and is not compared or built anywhere in this class.
	 */
	public void setEtag(String etag) {
		this.etag = etag;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public void setExercise_calorie_out(Long exercise_calorie_out) {
		this.exercise_calorie_out = exercise_calorie_out;
	}

	public void setFat_burn_zone_duration(Long fat_burn_zone_duration) {
		this.fat_burn_zone_duration = fat_burn_zone_duration;
	}

	public void setFormat_version(String format_version) {
		this.format_version = format_version;
	}

	public void setHr_max(Long hr_max) {
		this.hr_max = hr_max;
	}

	public void setHr_rest(Long hr_rest) {
		this.hr_rest = hr_rest;
	}

	/**
	 * id is a String, so compare two record ids with equals rather than ==.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setLap_count(Long lap_count) {
		this.lap_count = lap_count;
	}

	/**
	 * manual_customise accepts any string, and the four values noted on the field are not
	 * enforced.
	 */
	public void setManual_customise(String manual_customise) {
		this.manual_customise = manual_customise;
	}

	public void setMax(Long max) {
		this.max = max;
	}

	public void setMaximum_zone_duration(Long maximum_zone_duration) {
		this.maximum_zone_duration = maximum_zone_duration;
	}

	public void setMeasure_duration(Long measure_duration) {
		this.measure_duration = measure_duration;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setMin(Long min) {
		this.min = min;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRest_calorie_out(Long rest_calorie_out) {
		this.rest_calorie_out = rest_calorie_out;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public void setSteps(Long steps) {
		this.steps = steps;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Long and String fields that were never set print as "null". For a record with only id
		// "w1" and steps 1200 set, the text begins "WebWorkoutRecordEntity(id=w1, start_date=null"
		// and contains "steps=1200". Name and memo are printed in full.
		return "WebWorkoutRecordEntity(id=" + this.getId() + ", start_date=" + this.getStart_date()
				+ ", start_time=" + this.getStart_time() + ", end_date=" + this.getEnd_date()
				+ ", end_time=" + this.getEnd_time() + ", measure_duration=" + this.getMeasure_duration()
				+ ", name=" + this.getName() + ", memo=" + this.getMemo() + ", type=" + this.getType()
				+ ", event=" + this.getEvent() + ", max=" + this.getMax() + ", min=" + this.getMin()
				+ ", average=" + this.getAverage() + ", hr_rest=" + this.getHr_rest()
				+ ", hr_max=" + this.getHr_max() + ", below_zone_duration=" + this.getBelow_zone_duration()
				+ ", fat_burn_zone_duration=" + this.getFat_burn_zone_duration()
				+ ", aerobic_zone_duration=" + this.getAerobic_zone_duration()
				+ ", anaerobic_zone_duration=" + this.getAnaerobic_zone_duration()
				+ ", maximum_zone_duration=" + this.getMaximum_zone_duration()
				+ ", custom_zone1_duration=" + this.getCustom_zone1_duration()
				+ ", custom_zone2_duration=" + this.getCustom_zone2_duration()
				+ ", custom_zone3_duration=" + this.getCustom_zone3_duration()
				+ ", custom_zone4_duration=" + this.getCustom_zone4_duration()
				+ ", custom_zone5_duration=" + this.getCustom_zone5_duration()
				+ ", exercise_calorie_out=" + this.getExercise_calorie_out()
				+ ", rest_calorie_out=" + this.getRest_calorie_out() + ", steps=" + this.getSteps()
				+ ", distance=" + this.getDistance() + ", lap_count=" + this.getLap_count()
				+ ", manual_customise=" + this.getManual_customise() + ", format_version=" + this.getFormat_version()
				+ ", etag=" + this.getEtag() + ")";
	}

	/**
	 * The getters follow field declaration order and return the stored references, so each Long
	 * getter may return null.
	 */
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

	public Long getMeasure_duration() {
		return measure_duration;
	}

	public String getName() {
		return name;
	}

	public String getMemo() {
		return memo;
	}

	public String getType() {
		return type;
	}

	public String getEvent() {
		return event;
	}

	/**
	 * max and min are Long, so long arithmetic such as max - min throws a NullPointerException
	 * when either one is unset.
	 */
	public Long getMax() {
		return max;
	}

	public Long getMin() {
		return min;
	}

	public Long getAverage() {
		return average;
	}

	public Long getHr_rest() {
		return hr_rest;
	}

	public Long getHr_max() {
		return hr_max;
	}

	/**
	 * Each zone duration comes back separately. A total across zones has to be summed by the
	 * caller, which must skip nulls.
	 */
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

	public Long getCustom_zone1_duration() {
		return custom_zone1_duration;
	}

	public Long getCustom_zone2_duration() {
		return custom_zone2_duration;
	}

	public Long getCustom_zone3_duration() {
		return custom_zone3_duration;
	}

	public Long getCustom_zone4_duration() {
		return custom_zone4_duration;
	}

	public Long getCustom_zone5_duration() {
		return custom_zone5_duration;
	}

	/**
	 * Calories are kept in two separate parts. Exercise 300 and rest 1500 give 1800 only if the
	 * caller adds them, since no total is stored.
	 */
	public Long getExercise_calorie_out() {
		return exercise_calorie_out;
	}

	public Long getRest_calorie_out() {
		return rest_calorie_out;
	}

	public Long getSteps() {
		return steps;
	}

	/**
	 * distance is a whole number with no unit recorded in this class.
	 */
	public Long getDistance() {
		return distance;
	}

	public Long getLap_count() {
		return lap_count;
	}

	public String getManual_customise() {
		return manual_customise;
	}

	/**
	 * format_version is returned as stored, and nothing here reads it to change how the other
	 * fields are interpreted.
	 */
	public String getFormat_version() {
		return format_version;
	}

	public String getEtag() {
		return etag;
	}
}
