/*
 * Copies a web workout record, whose getters use underscore names, onto the SQLite work entity
 * through the matching camel-case setters. The get and set workout request classes call the static
 * conversion after they parse a response. Subclasses also inherit from the web request
 * implementation that this base type extends.
 */
package com.epson.pulsenseview.application.WebPFWorkoutRecordsApp;

import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.entity.sqlite.WorkWorkoutRecordEntity;
import com.epson.pulsenseview.entity.web.WebWorkoutRecordEntity;

/**
 * WebPfワークアウトレコードAPIに関するリクエストサービス基底クラス
 */

public class BaseWorkout extends EpsonWebRequestSpecImpl {

    /**
     * Webワークアウトレコードエンティティをワークエンティティに変換して返す。
     * @param entity 変換元のWebワークアウトレコードエンティティ
     * @return 変換したエンティティ
     */
    public static WorkWorkoutRecordEntity toWorkEntity(WebWorkoutRecordEntity entity) {
        // A new work entity is built on each call, and a null source fails at the first getter
        // with a NullPointerException.
        WorkWorkoutRecordEntity result = new WorkWorkoutRecordEntity();
        // Whatever each web getter returns goes straight to the matching setter, with no checks,
        // conversions or defaults.
        result.setId(entity.getId());
        result.setStartDate(entity.getStart_date());
        result.setStartTime(entity.getStart_time());
        result.setEndDate(entity.getEnd_date());
        result.setEndTime(entity.getEnd_time());
        result.setMeasureDuration(entity.getMeasure_duration());
        result.setName(entity.getName());
        result.setMemo(entity.getMemo());
        result.setType(entity.getType());
        result.setEvent(entity.getEvent());
        result.setMax(entity.getMax());
        result.setMin(entity.getMin());
        result.setAverage(entity.getAverage());
        result.setHrRest(entity.getHr_rest());
        result.setHrMax(entity.getHr_max());
        // The five named heart-rate zone durations and the five custom zone durations are copied
        // as separate fields. Nothing checks them against the measure duration.
        result.setBelowZoneDuration(entity.getBelow_zone_duration());
        result.setFatBurnZoneDuration(entity.getFat_burn_zone_duration());
        result.setAerobicZoneDuration(entity.getAerobic_zone_duration());
        result.setAnaerobicZoneDuration(entity.getAnaerobic_zone_duration());
        result.setMaximumZoneDuration(entity.getMaximum_zone_duration());
        result.setCustomZone1Duration(entity.getCustom_zone1_duration());
        result.setCustomZone2Duration(entity.getCustom_zone2_duration());
        result.setCustomZone3Duration(entity.getCustom_zone3_duration());
        result.setCustomZone4Duration(entity.getCustom_zone4_duration());
        result.setCustomZone5Duration(entity.getCustom_zone5_duration());
        result.setExerciseCalorieOut(entity.getExercise_calorie_out());
        result.setRestCalorieOut(entity.getRest_calorie_out());
        result.setSteps(entity.getSteps());
        result.setDistance(entity.getDistance());
        result.setLapCount(entity.getLap_count());
        result.setManualCustomise(entity.getManual_customise());
        result.setFormatVersion(entity.getFormat_version());
        // The etag is carried over as well, so the work entity keeps the version tag that came
        // with the web record.
        result.setEtag(entity.getEtag());
        return result;
    }
}
