/*
 * Turns a calorie entity into what a CalorieMeterRenderer shows: three indicator values (exercise
 * burn, resting burn, intake), two goal flags, one shared scale maximum and a title value.
 * setEntity keeps exactly one of the two supported entity kinds and clears the other.
 * updateIndicator then picks a daily, weekly or monthly scale from which field is set and from the
 * day count. Values reach the renderer's indicator and flag children by list position.
 */
package com.epson.pulsenseview.view.meter.adapter;

import com.epson.pulsenseview.entity.meter.WEDataCalorieEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyCalorieEntity;
import com.epson.pulsenseview.entity.meter.WEDataEntity;
import com.epson.pulsenseview.exception.InvalidArgumentException;
import com.epson.pulsenseview.view.meter.renderer.CalorieMeterRenderer;
import com.epson.pulsenseview.view.meter.renderer.MeterRenderer;

import java.util.List;

/**
 * メータ値を更新するAdapterクラス
 */
public class CalorieMeterAdapter implements IMeterAdapter {
    /** Meter用Entity */
    private WEDataCalorieEntity entity;
    /** Meter用Entity(DailyData) */
    private WEDataDailyCalorieEntity entityDaily;

    public CalorieMeterAdapter(final WEDataEntity entity) {
        setEntity(entity);
    }

    @Override
    public void setEntity(final WEDataEntity entity) {
        if (entity instanceof WEDataCalorieEntity) {
            this.entity = (WEDataCalorieEntity) entity;
            this.entityDaily = null;
        } else if (entity instanceof WEDataDailyCalorieEntity) {
            this.entityDaily = (WEDataDailyCalorieEntity) entity;
            this.entity = null;
        } else {
            // A null entity fails here with a NullPointerException from getClass.
            throw new InvalidArgumentException("not support entity. (" + entity.getClass().getSimpleName() + ")");
        }
    }

    @Override
    public void updateIndicator(final MeterRenderer meterRenderer, final boolean useAnimation) {
        if (!(meterRenderer instanceof CalorieMeterRenderer)) {
            throw new InvalidArgumentException("not support meter. (" + meterRenderer.getClass().getSimpleName() + ")");
        }
        CalorieMeterRenderer calorieMeterRenderer = (CalorieMeterRenderer) meterRenderer;

        // Indicatorに反映する値を算出し、出し分ける
        float[] indicatorValues = new float[3];          // [消費カロリー(運動系),消費カロリー(生活系),摂取カロリー]
        //  メータに表示するフラグの値を保持する
        float[] flagValues = new float[2];               // [目標消費カロリー,目標摂取カロリー]
        // インジケータに与えるMax値を決定する
        float indicatorMax = 0.0f;
        // The scale is 4000 for daily data, 28000 for up to 7 days and 124000 beyond, whatever the
        // actual day count is.
        if (entityDaily != null) {
            // デイリーデータ
            indicatorMax = 4000;
            indicatorValues[0] = entityDaily.getBurnCalorieSum();
            indicatorValues[1] = entityDaily.getDailyCalorieEntity().getRestingCalorieSum();
            indicatorValues[2] = entityDaily.getTakenCalorieSum();
            flagValues[0] = entityDaily.getDailyCalorieEntity().getTargetBurnCalorie();
            flagValues[1] = entityDaily.getDailyCalorieEntity().getTargetTakenCalorie();
        } else if (entity != null && entity.getNumberOfDays() <= 7) {
            // 週間データ
            indicatorMax = 4 * 7000;
            indicatorValues[0] = entity.getBurnCalorieSum();
            indicatorValues[1] = entity.getRestingCalorieSum();
            indicatorValues[2] = entity.getTakenCalorieSum();
            // Goals are per-day targets times the day count, e.g. a burn target of 2000 over 7
            // days puts the flag at 14000 on a 28000 scale; any count of 7 or less, including 0,
            // takes this branch.
            flagValues[0] = entity.getTargetBurnCalorie() * entity.getNumberOfDays();
            flagValues[1] = entity.getTargetTakenCalorie() * entity.getNumberOfDays();
        } else if (entity != null) {
            // ヶ月データ
            indicatorMax = 4 * 31000;
            indicatorValues[0] = entity.getBurnCalorieSum();
            indicatorValues[1] = entity.getRestingCalorieSum();
            indicatorValues[2] = entity.getTakenCalorieSum();
            flagValues[0] = entity.getTargetBurnCalorie() * entity.getNumberOfDays();
            flagValues[1] = entity.getTargetTakenCalorie() * entity.getNumberOfDays();
        }

        // 負数を指定しないよう調整
        for (int i = 0; i < indicatorValues.length; i++) {
            // Only indicator values are clamped at zero; flag goals are passed on as computed.
            if (indicatorValues[i] < 0) {
                indicatorValues[i] = 0;
            }
        }

        // 各値の対応するIndicatorとフラグへ値を反映
        // タイトル値はマイナス999999～プラス999999の範囲に収める
        float title = indicatorValues[2] - indicatorValues[0];
        // The title is intake minus exercise burn, resting excluded, using the already clamped
        // values: intake 1800 and burn 2500 give -700.
        title = Math.min(title, 999999.0f);
        title = Math.max(title, -999999.0f);
        calorieMeterRenderer.changeTextValue(title, useAnimation);
        int index = 0;
        // カロリーインジケータへ設定
        List<String> indChildList = calorieMeterRenderer.getIndChildList();
        // The nth key receives indicatorValues[n], so the renderer must list at most three
        // indicator children, ordered burn, resting, intake.
        for (String key : indChildList) {
            // カロリーインジケータの設定
            MeterRenderer.IndicatorRenderer indChild = (MeterRenderer.IndicatorRenderer) calorieMeterRenderer.getChild(key);
            indChild.changeIndMax(indicatorMax);
            indChild.setIndMax(indicatorMax);
            indChild.setIndValue(indicatorValues[index], useAnimation);
            index++;
        }
        // フラグへ設定
        index = 0;
        List<MeterRenderer.FlagRenderer> flagChildList = calorieMeterRenderer.getFlagList();
        // Flags are paired by position in the same way: burn goal first, intake goal second, at
        // most two flags.
        for (MeterRenderer.FlagRenderer flagChild : flagChildList) {
            flagChild.changeFlagMax(indicatorMax);
            flagChild.setValueMax(indicatorMax);
            flagChild.setGoalValue(flagValues[index], useAnimation);
            index++;
        }
    }

}
