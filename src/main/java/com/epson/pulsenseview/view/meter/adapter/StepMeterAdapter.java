/*
 * Feeds step data to a StepMeterRenderer. setEntity keeps exactly one of two entity fields, a
 * multi-day step entity or a one-day entity, and updateIndicator reads whichever is set. From it,
 * updateIndicator picks a gauge maximum, the current step count and a goal. The count goes to the
 * digital text and to the first indicator child, and the goal goes to the flags, all on the same
 * maximum. The constructor runs setEntity, so updateIndicator always finds one field set.
 */
package com.epson.pulsenseview.view.meter.adapter;

import com.epson.pulsenseview.entity.meter.WEDataDailyStepEntity;
import com.epson.pulsenseview.entity.meter.WEDataEntity;
import com.epson.pulsenseview.entity.meter.WEDataStepEntity;
import com.epson.pulsenseview.exception.InvalidArgumentException;
import com.epson.pulsenseview.view.meter.renderer.MeterRenderer;
import com.epson.pulsenseview.view.meter.renderer.StepMeterRenderer;

/**
 * 歩数用メーターアダプター.
 */
public class StepMeterAdapter implements IMeterAdapter {

    /**
     * After a successful setEntity exactly one of these two fields is non-null, which is what lets
     * updateIndicator choose its branch from null checks alone.
     */
    private WEDataStepEntity entity = null;
    private WEDataDailyStepEntity entityDaily = null;

    /**
     * コンストラクタ.
     *
     * @param entity 指標データ
     */
    public StepMeterAdapter(WEDataEntity entity) {
        setEntity(entity);
    }

    @Override
    public void setEntity(WEDataEntity entity) {
        if (entity instanceof WEDataStepEntity) {
            this.entity = (WEDataStepEntity) entity;
            this.entityDaily = null;
        } else if (entity instanceof WEDataDailyStepEntity) {
            this.entityDaily = (WEDataDailyStepEntity) entity;
            this.entity = null;
        } else {
            // Any other entity type is rejected before either field is assigned, so the previously
            // held entity stays in place.
            throw new InvalidArgumentException("not support entity. (" + entity.getClass().getSimpleName() + ")");
        }
    }

    @Override
    public void updateIndicator(MeterRenderer meter, boolean animation) {
        if (meter instanceof StepMeterRenderer) {
            StepMeterRenderer indicator = (StepMeterRenderer)meter;

            // One-element arrays: the indicator loop below stops once every element is used, so
            // only the first indicator child receives a value.
            float[] current = new float[1];
            float[] goal = new float[1];
            float indMax = 0;

            // Maximums are 30,000 steps per day scaled by the period: 30,000 × 7 = 210,000 for up
            // to seven days and 30,000 × 31 = 930,000 otherwise.
            if (entityDaily != null) {
                // 1日
                indMax = 30000;
                current[0] = entityDaily.getDailyStepEntity().getStepSum();
                goal[0] = entityDaily.getDailyStepEntity().getTargetStep();
            } else if (entity != null && entity.getNumberOfDays() <= 7) {
                // 1週間
                indMax = 210000;
                current[0] = entity.getStepSum();
                // The period goal is the daily target times the day count, e.g. 8,000 × 7 =
                // 56,000.
                goal[0] = entity.getTargetStep() * entity.getNumberOfDays();
            } else if (entity != null) {
                // 1か月
                indMax = 930000;
                current[0] = entity.getStepSum();
                goal[0] = entity.getTargetStep() * entity.getNumberOfDays();
            }

            //マイナス値対応
            for (int i = 0; i < current.length; i++) {
                // Negative counts are clamped to 0 before they reach the text or the indicator.
                if (current[i] < 0) {
                    current[i] = 0;
                }
            }

            // デジタルメーター
            // 歩数が999,999歩を超えた場合は999,999固定で表示する
            indicator.changeTextValue(current[0] > 999999 ? 999999 : current[0], animation);

            // インジケータ
            int count = 0;
            for (String name : indicator.getIndChildList()) {
                if (count >= current.length) {
                    break;
                }

                MeterRenderer.IndicatorRenderer ind = (MeterRenderer.IndicatorRenderer) indicator.getChild(name);
                // The period maximum is passed through both changeIndMax and setIndMax before
                // setIndValue, so the value is shown against this period's scale.
                ind.changeIndMax(indMax);
                ind.setIndMax(indMax);
                ind.setIndValue(current[count], animation);
                count++;
            }

            // フラッグ
            count = 0;
            for (MeterRenderer.FlagRenderer flag : indicator.getFlagList()) {
                flag.changeFlagMax(indMax);
                flag.setValueMax(indMax);
                flag.setGoalValue(goal[count], animation);
                count++;
            }
        } else {
            // Only StepMeterRenderer is accepted; any other renderer raises
            // InvalidArgumentException.
            throw new InvalidArgumentException("not support meter. (" + meter.getClass().getSimpleName() + ")");
        }
    }
}
