/*
 * Feeds stress data to a StressMeterRenderer as two indicators. The first indicator child receives
 * the relaxed total and the second the elevated total, each divided by 60. setEntity keeps exactly
 * one of a multi-day entity or a one-day entity. updateIndicator picks the gauge maximum from
 * which one is set and, for the multi-day entity, from its day count.
 */
package com.epson.pulsenseview.view.meter.adapter;

import com.epson.pulsenseview.entity.meter.WEDataDailyStressEntity;
import com.epson.pulsenseview.entity.meter.WEDataEntity;
import com.epson.pulsenseview.entity.meter.WEDataStressEntity;
import com.epson.pulsenseview.exception.InvalidArgumentException;
import com.epson.pulsenseview.view.meter.renderer.MeterRenderer;
import com.epson.pulsenseview.view.meter.renderer.StressMeterRenderer;

/**
 * ストレス用メーターアダプター.
 */
public class StressMeterAdapter implements IMeterAdapter {

    /**
     * After a successful setEntity exactly one of these fields is non-null; setEntity clears the
     * other so updateIndicator never reads stale data.
     */
    private WEDataStressEntity entity = null;
    private WEDataDailyStressEntity entityDaily = null;

    /**
     * コンストラクタ.
     *
     * @param entity 指標データ
     */
    public StressMeterAdapter(WEDataEntity entity) {
        setEntity(entity);
    }

    @Override
    public void setEntity(WEDataEntity entity) {
        if (entity instanceof WEDataStressEntity) {
            this.entity = (WEDataStressEntity) entity;
            this.entityDaily = null;
        } else if (entity instanceof WEDataDailyStressEntity) {
            this.entityDaily = (WEDataDailyStressEntity) entity;
            this.entity = null;
        } else {
            // Unsupported entity types are rejected before any field changes, leaving the previous
            // entity in place.
            throw new InvalidArgumentException("not support entity. (" + entity.getClass().getSimpleName() + ")");
        }
    }

    @Override
    public void updateIndicator(MeterRenderer meter, boolean animation) {
        if (meter instanceof StressMeterRenderer) {
            StressMeterRenderer indicator = (StressMeterRenderer)meter;

            float indMax = 0;
            float[] current = new float[2];

            // Maximums are 480 per day scaled by the period: 480 × 7 = 3,360 for up to seven days
            // and 480 × 31 = 14,880 otherwise, on the same scale as the durations divided by 60.
            if (entityDaily != null) {
                // 1日
                indMax = 480;
                // Index 0 holds the relaxed value and index 1 the elevated value; e.g. a relaxed
                // duration of 7,200 becomes 120.
                current[0] = entityDaily.getDailyDataStress().getRelaxedDuration() / 60;
                current[1] = entityDaily.getDailyDataStress().getElevatedDuration() / 60;
            } else if (entity != null && entity.getNumberOfDays() <= 7) {
                // 1週間
                indMax = 3360;
                current[0] = entity.getRelaxedSum() / 60;
                current[1] = entity.getElevatedSum() / 60;
            } else if (entity != null) {
                // 1か月
                indMax = 14880;
                current[0] = entity.getRelaxedSum() / 60;
                current[1] = entity.getElevatedSum() / 60;
            }

            // インジケータ
            int count = 0;
            // count indexes current directly, so the order of getIndChildList decides which child
            // shows relaxed and which elevated.
            for (String name : indicator.getIndChildList()) {
                MeterRenderer.IndicatorRenderer ind = (MeterRenderer.IndicatorRenderer) indicator.getChild(name);
                ind.changeIndMax(indMax);
                ind.setIndMax(indMax);
                ind.setIndValue(current[count], animation);
                count++;
            }
        } else {
            // Only StressMeterRenderer is accepted; any other renderer raises
            // InvalidArgumentException.
            throw new InvalidArgumentException("not support meter. (" + meter.getClass().getSimpleName() + ")");
        }
    }
}
