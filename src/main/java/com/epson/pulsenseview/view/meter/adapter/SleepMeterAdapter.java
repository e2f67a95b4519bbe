/*
 * Turns a sleep entity into values for a SleepMeterRenderer: two stacked duration indicators,
 * total sleep and still time, plus a title showing the total. The scale is 720 per day, times 7
 * for up to 7 days and times 31 beyond. It is chosen by which field setEntity filled and by the
 * day count. This meter has no goal flags, and durations are divided by 60 with long division
 * before display.
 */
package com.epson.pulsenseview.view.meter.adapter;

import com.epson.pulsenseview.entity.meter.WEDataDailySleepEntity;
import com.epson.pulsenseview.entity.meter.WEDataEntity;
import com.epson.pulsenseview.entity.meter.WEDataSleepEntity;
import com.epson.pulsenseview.exception.InvalidArgumentException;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.meter.renderer.MeterRenderer;
import com.epson.pulsenseview.view.meter.renderer.SleepMeterRenderer;

import java.util.List;

/**
 * メータ値を更新するAdapterクラス
 */
public class SleepMeterAdapter implements IMeterAdapter {
    /** Meter用Entity */
    private WEDataSleepEntity entity;
    /** Meter用Entity(DailyData) */
    private WEDataDailySleepEntity entityDaily;

    public SleepMeterAdapter(final WEDataEntity entity) {
        setEntity(entity);
    }

    @Override
    public void setEntity(final WEDataEntity entity) {
        if (entity instanceof WEDataSleepEntity) {
            this.entity = (WEDataSleepEntity) entity;
            this.entityDaily = null;
        } else if (entity instanceof WEDataDailySleepEntity) {
            this.entityDaily = (WEDataDailySleepEntity) entity;
            this.entity = null;
        } else {
            // A null entity fails here with a NullPointerException from getClass.
            throw new InvalidArgumentException("not support entity. (" + entity.getClass().getSimpleName() + ")");
        }
    }

    @Override
    public void updateIndicator(final MeterRenderer meterRenderer, final boolean useAnimation) {
        // Debug logging only; it does not change any value.
        LogUtils.d("sleep updateIndicator");
        if (!(meterRenderer instanceof SleepMeterRenderer)) {
            throw new InvalidArgumentException("not support meter. (" + meterRenderer.getClass().getSimpleName() + ")");
        }
        SleepMeterRenderer sleepRenderer = (SleepMeterRenderer) meterRenderer;

        // 何の値からIndicatorに反映する値を算出するか決定する
        long[] indicators = new long[2];        // [合計睡眠時間,静止時間]
        // インジケータに与えるMax値を決定する
        float indicatorMax = 0.0f;
        if (entityDaily != null) {
            // デイリーデータ
            indicatorMax = 720;
            // Total is still plus restless, built on top of still: still 18000 and restless 3600
            // give [21600, 18000], shown as [360, 300] on the daily 720 scale.
            indicators[1] = entityDaily.getDailyDataSleep().getStillDuration();
            indicators[0] = indicators[1] + entityDaily.getDailyDataSleep().getRestlessDuration();
        } else if (entity != null && entity.getNumberOfDays() <= 7) {
            // 週間データ
            indicatorMax = 7 * 720;
            indicators[1] = entity.getStillDurationSum();
            indicators[0] = indicators[1] + entity.getRestlessDurationSum();
        } else if (entity != null) {
            // ヶ月データ
            indicatorMax = 31 * 720;
            indicators[1] = entity.getStillDurationSum();
            indicators[0] = indicators[1] + entity.getRestlessDurationSum();
        }
        // 各値を時刻表示へ変換
        float[] indicatorTimes = new float[indicators.length];
        for (int i = 0; i < indicatorTimes.length; i++) {
            // Long division before the float conversion drops remainders, so 119 becomes 1.
            indicatorTimes[i] = indicators[i] / 60;      // 時刻表示用に変換

        }

        // 各値の対応するIndicatorへ値を反映
        // メータ上部に時間表示されるタイトル値は、最大時刻を999:59に限定
        float tmpMaxText = indicatorTimes[0];
        // Only the title is capped; indicators get the uncapped values.
        if (tmpMaxText > 59999) {
            tmpMaxText = 59999;
        }
        sleepRenderer.changeTextValue(tmpMaxText, useAnimation);
        int index = 0;
        LogUtils.d("sleep updateIndicator qq len = " + indicatorTimes.length);
        // インジケータへ設定
        List<String> indChildList = sleepRenderer.getIndChildList();
        // Keys take indicatorTimes by position, total first and then still, so at most two
        // indicator children can be listed.
        for (String key : indChildList) {
            // インジケータの設定
            MeterRenderer.IndicatorRenderer indChild = (MeterRenderer.IndicatorRenderer) sleepRenderer.getChild(key);
            indChild.changeIndMax(indicatorMax);
            indChild.setIndMax(indicatorMax);
            indChild.setIndValue(indicatorTimes[index], useAnimation);
            index++;
        }
    }

}
