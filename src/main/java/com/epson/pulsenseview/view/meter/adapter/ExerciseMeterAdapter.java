/*
 * Turns an exercise entity into values for an ExerciseMeterRenderer: three stacked duration
 * indicators, one zone-time goal flag, a shared scale and a title. The durations are cumulative,
 * so each outer indicator includes the ones inside it, and every duration is divided by 60 before
 * display. As in the other adapters here, the daily, weekly or monthly branch is chosen by which
 * field setEntity filled and by the day count.
 */
package com.epson.pulsenseview.view.meter.adapter;

import com.epson.pulsenseview.entity.meter.WEDataDailyExerciseEntity;
import com.epson.pulsenseview.entity.meter.WEDataEntity;
import com.epson.pulsenseview.entity.meter.WEDataExerciseEntity;
import com.epson.pulsenseview.exception.InvalidArgumentException;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.meter.renderer.ExerciseMeterRenderer;
import com.epson.pulsenseview.view.meter.renderer.MeterRenderer;

import java.util.List;

/**
 * メータ値を更新するAdapterクラス
 */
public class ExerciseMeterAdapter implements IMeterAdapter {
    /** Meter用Entity */
    private WEDataExerciseEntity entity;
    /** Meter用Entity(DailyData) */
    private WEDataDailyExerciseEntity entityDaily;

    public ExerciseMeterAdapter(final WEDataEntity entity) {
        setEntity(entity);
    }

    @Override
    public void setEntity(final WEDataEntity entity) {
        if (entity instanceof WEDataExerciseEntity) {
            this.entity = (WEDataExerciseEntity) entity;
            this.entityDaily = null;
        } else if (entity instanceof WEDataDailyExerciseEntity) {
            this.entityDaily = (WEDataDailyExerciseEntity) entity;
            this.entity = null;
        } else {
            // A null entity fails here with a NullPointerException from getClass.
            throw new InvalidArgumentException("not support entity. (" + entity.getClass().getSimpleName() + ")");
        }
    }

    @Override
    public void updateIndicator(final MeterRenderer meterRenderer, final boolean useAnimation) {
        if (!(meterRenderer instanceof ExerciseMeterRenderer)) {
            throw new InvalidArgumentException("not support meter. (" + meterRenderer.getClass().getSimpleName() + ")");
        }
        ExerciseMeterRenderer exerciseRenderer = (ExerciseMeterRenderer) meterRenderer;

        // 何の値からIndicatorに反映する値を算出するか決定する
        long[] indicators = new long[3];        // [合計時間,ゾーン内+上限超過時間,ゾーン内時間]
        //  メータに表示するフラグの値を保持する
        float[] flagValues = new float[1];        // [目標ゾーン内時間]
        // インジケータに与えるMax値を決定する
        float indicatorMax = 0.0f;
        // The scale is 360 per day, times 7 for up to 7 days and times 31 beyond, in the units
        // left after the division by 60.
        if (entityDaily != null) {
            // デイリーデータ
            indicatorMax = 360;
            // Built from the inside out: zone, then plus above, then plus below. Zone 1800, above
            // 600 and below 1200 give [3600, 2400, 1800], shown after conversion as [60, 40, 30]
            // on a daily scale of 360.
            indicators[2] = entityDaily.getDailyExerciseEntity().getZoneDuration();
            indicators[1] = indicators[2] + entityDaily.getDailyExerciseEntity().getAboveDuration();
            indicators[0] = indicators[1] + entityDaily.getDailyExerciseEntity().getBelowDuration();
            flagValues[0] = entityDaily.getDailyExerciseEntity().getTargetZoneDuration() / 60;
        } else if (entity != null && entity.getNumberOfDays() <= 7) {
            // 週間データ
            indicatorMax = 7 * 360;
            indicators[2] = entity.getZoneSum();
            indicators[1] = indicators[2] + entity.getAboveSum();
            indicators[0] = indicators[1] + entity.getBelowSum();
            // The per-day target is divided by 60 before it is multiplied by the day count.
            flagValues[0] = entity.getTargetZoneDuration() / 60 * entity.getNumberOfDays();
        } else if (entity != null) {
            // ヶ月データ
            indicatorMax = 31 * 360;
            indicators[2] = entity.getZoneSum();
            indicators[1] = indicators[2] + entity.getAboveSum();
            indicators[0] = indicators[1] + entity.getBelowSum();
            flagValues[0] = entity.getTargetZoneDuration() / 60 * entity.getNumberOfDays();
        }
        // 各値を時刻表示へ変換
        float[] indicatorTimes = new float[indicators.length];
        for (int i = 0; i < indicatorTimes.length; i++) {
            // Long division happens before the float conversion, so remainders are dropped: 119
            // becomes 1, not 1.98.
            indicatorTimes[i] = (indicators[i] / 60);      // 時刻表示用に変換
        }
        // 負数を指定しないよう調整
        for (int i = 0; i < indicatorTimes.length; i++) {
            // The clamp runs after conversion and only touches indicator values, not the flag
            // goal.
            if (indicatorTimes[i] < 0) {
                indicatorTimes[i] = 0;
            }
        }

        // 各値の対応するIndicatorとフラグへ値を反映
        // メータ上部に時間表示されるタイトル値は、最大時刻を999:59に限定
        float tmpMaxText = indicatorTimes[0];
        // The cap affects only the title; indicator values above it are passed on unchanged.
        if (tmpMaxText > 59999) {
            tmpMaxText = 59999;
        }
        exerciseRenderer.changeTextValue(tmpMaxText, useAnimation);
        int index = 0;
        // インジケータへ設定
        List<String> indChildList = exerciseRenderer.getIndChildList();
        // Keys take indicatorTimes by position: total first, zone plus above second, zone alone
        // third.
        for (String key : indChildList) {
            // インジケータの設定
            MeterRenderer.IndicatorRenderer indChild = (MeterRenderer.IndicatorRenderer) exerciseRenderer.getChild(key);
            indChild.changeIndMax(indicatorMax);
            indChild.setIndMax(indicatorMax);
            indChild.setIndValue(indicatorTimes[index], useAnimation);
            index++;
        }
        // フラグへ設定
        index = 0;
        List<MeterRenderer.FlagRenderer> flagChildList = exerciseRenderer.getFlagList();
        for (MeterRenderer.FlagRenderer flagChild : flagChildList) {
            flagChild.changeFlagMax(indicatorMax);
            flagChild.setValueMax(indicatorMax);
            LogUtils.d("EXER FLAG targets = " + flagValues[index]);
            flagChild.setGoalValue(flagValues[index], useAnimation);
            index++;
        }
    }

}
