/*
 * Maps a live pulse onto a 0 to 1 position on a zoned dial for an RtHeartrateMeterRenderer. Zone
 * lower bounds come from the entity's maximum and resting rates as rest + round((max - rest) ×
 * ratio), with ratios 0.4 to 0.9. Each zone owns a fixed slice of the dial, and the pulse is
 * placed linearly within its zone's slice. updateIndicator also hands the pulse, both rates, an
 * input flag and a title to the renderer, and writes substitute values back into the entity.
 */
package com.epson.pulsenseview.view.meter.adapter;

import com.epson.pulsenseview.entity.meter.RtHeartrateMeterEntity;
import com.epson.pulsenseview.entity.meter.WEDataEntity;
import com.epson.pulsenseview.exception.InvalidArgumentException;
import com.epson.pulsenseview.view.meter.renderer.MeterRenderer;
import com.epson.pulsenseview.view.meter.renderer.RtHeartrateMeterRenderer;

import org.apache.commons.lang.math.FloatRange;

import java.util.List;

/**
 * メータ値を更新するAdapterクラス
 */
public class RtHeartrateAdapter implements IMeterAdapter {
    /** Meter用Entity */
    private RtHeartrateMeterEntity entity;

    public RtHeartrateAdapter(final RtHeartrateMeterEntity entity) {
        setEntity(entity);
    }

    @Override
    public void setEntity(final WEDataEntity entity) {
        if (entity instanceof RtHeartrateMeterEntity) {
            this.entity = (RtHeartrateMeterEntity) entity;
        } else {
            throw new InvalidArgumentException("not support entity. (" + entity.getClass().getSimpleName() + ")");
        }
    }

    @Override
    public void updateIndicator(final MeterRenderer meterRenderer, final boolean useAnimation) {
        if (!(meterRenderer instanceof RtHeartrateMeterRenderer)) {
            throw new InvalidArgumentException("not support meter. (" + meterRenderer.getClass().getSimpleName() + ")");
        }

        RtHeartrateMeterRenderer hrRenderer = (RtHeartrateMeterRenderer) meterRenderer;

        boolean isInput = true;
        // Readings that are null or below 28 are marked as no input and overwritten with 0 in the
        // entity itself, so whoever shares the entity sees the change.
        if (entity.getRtHeartrate() == null || entity.getRtHeartrate() < 28L) {
            isInput = false;
            entity.setRtHeartrate(0L);
        }

        // If either rate is missing, both are replaced. With max 10000000 and rest 0, fat-burn
        // zone 1 starts at 4000000, so a pulse of 70 falls in Below at about 70/3999999 of its
        // slice, practically at the dial's start.
        if (entity.getHrMax() == null || entity.getHrRest() == null) {
            entity.setHrMax(10000000L);
            entity.setHrRest(0L);
        }

        float indMax; // indicatorに与える最大範囲
        float minRangeValue; // 範囲の閾値外の値も対応するためMin側を-1とする
        float maxRangeValue;
        float minRangeIndNo;
        float maxRangeIndNo;
        float pulseNo = entity.getRtHeartrate().floatValue(); // 脈拍数

        // 心拍数に対してindicatorに入れるローカル値を決定する
        if (getMaximumZone().getMinimumFloat() <= pulseNo) {
            // 最大ゾーン
            maxRangeValue = getMaximumZone().getMaximumFloat();
            // Only the lower bound is tested for this zone, so a pulse above hrMax lands here too;
            // its ratio exceeds 1 and the clamp below pins it to 1.0. Taking 1 off each zone
            // minimum means a pulse equal to that minimum sits just past the slice start, e.g.
            // 1/13 of the way for a span of 164 to 176.
            minRangeValue = getMaximumZone().getMinimumFloat() - 1;
            maxRangeIndNo = 0.99833333f;
            minRangeIndNo = 0.8605555f;
        } else if (getAnaerobicZone().containsFloat(pulseNo)) {
            // 無酸素ゾーン
            maxRangeValue = getAnaerobicZone().getMaximumFloat();
            minRangeValue = getAnaerobicZone().getMinimumFloat() - 1;
            maxRangeIndNo = 0.85680556f;
            minRangeIndNo = 0.7173611f;
        } else if (getAerobicZone().containsFloat(pulseNo)) {
            // 好気ゾーン
            maxRangeValue = getAerobicZone().getMaximumFloat();
            minRangeValue = getAerobicZone().getMinimumFloat() - 1;
            maxRangeIndNo = 0.71361107f;
            minRangeIndNo = 0.57416666f;
        } else if (getFatBurnZone3().containsFloat(pulseNo)) {
            // 脂肪燃焼ゾーン3
            maxRangeValue = getFatBurnZone3().getMaximumFloat();
            minRangeValue = getFatBurnZone3().getMinimumFloat() - 1;
            maxRangeIndNo = 0.5704167f;
            minRangeIndNo = 0.43097222f;
        } else if (getFatBurnZone2().containsFloat(pulseNo)) {
            // 脂肪燃焼ゾーン2
            maxRangeValue = getFatBurnZone2().getMaximumFloat();
            minRangeValue = getFatBurnZone2().getMinimumFloat() - 1;
            maxRangeIndNo = 0.42722222f;
            minRangeIndNo = 0.28777778f;
        } else if (getFatBurnZone1().containsFloat(pulseNo)) {
            // 脂肪燃焼ゾーン1
            maxRangeValue = getFatBurnZone1().getMaximumFloat();
            minRangeValue = getFatBurnZone1().getMinimumFloat() - 1;
            maxRangeIndNo = 0.28402779f;
            minRangeIndNo = 0.14458333f;
        } else {
            // Below
            maxRangeValue = getBelowZone().getMaximumFloat();
            // Below uses the resting rate itself as its lower end, without the -1, so a pulse
            // under the resting rate gives a negative ratio that the clamp raises to 0.
            minRangeValue = getBelowZone().getMinimumFloat();
            maxRangeIndNo = 0.14083333f;
            minRangeIndNo = 0.0f;
        }

        // Indicatorに与えるMax値を決定する
        indMax = 1.0f;

        // Indicatorに与える割合を計算する
        // 範囲閾値内の何パーセントに位置するか求める
        float rangeRatio = (pulseNo - minRangeValue) / (maxRangeValue - minRangeValue);
        float rangeDiff = (maxRangeIndNo - minRangeIndNo);
        // With max 190 and rest 60 the zones start at 177, 164, 151, 138, 125, 112 and 60. A pulse
        // of 170 lies in 164 to 176, so the ratio is (170 - 163) / (176 - 163) ≈ 0.538 and the
        // position is 0.7174 + 0.538 × 0.1394 ≈ 0.792.
        float adjustedRangeIndNo = rangeRatio * rangeDiff + minRangeIndNo;
        // 割合値を範囲内に抑える
        adjustedRangeIndNo = Math.min(Math.max(adjustedRangeIndNo, 0.0f), 1.0f);

        List<String> indChildList = hrRenderer.getIndChildList();

        // 各インジケータへ設定
        for (String key : indChildList) {
            // インジケータの設定
            MeterRenderer.IndicatorRenderer indChild = (MeterRenderer.IndicatorRenderer) hrRenderer.getChild(key);
            // Every indicator child gets the same scale of 1.0 and the same position.
            indChild.setIndMax(indMax);
            indChild.setIndValue(adjustedRangeIndNo, useAnimation);
        }

        // メータ内円表示値へ値をセット
        hrRenderer.setPulse(entity.getRtHeartrate());

        // メータ内円背景の色等を変更させるため最大心拍数と安静時心拍数をセット
        hrRenderer.setHrMax(entity.getHrMax());
        hrRenderer.setHrRest(entity.getHrRest());

        // メータ更新により表示すべきか否かをセット
        hrRenderer.setInput(isInput);

        // タイトルを文字列とともに再設定
        hrRenderer.setTitleText(hrRenderer.getRealTimeStateText(this));
    }

    /** ゾーン境界値の割合 */
    private static final float MAX_RATIO_RELAX = 0.4f;

    /**
     * As used below, the ratios set the lower bounds in order: 0.4 fat-burn 1, 0.5 fat-burn 2, 0.6
     * fat-burn 3, 0.7 aerobic, 0.8 anaerobic, 0.9 maximum.
     */
    private static final float MAX_RATIO_FATBURN_1 = 0.5f;

    private static final float MAX_RATIO_FATBURN_2 = 0.6f;

    private static final float MAX_RATIO_FATBURN_3 = 0.7f;

    private static final float MAX_RATIO_ANAEROBIC = 0.8f;

    private static final float MAX_RATIO_MAX = 0.9f;

    /**
     * 最大心拍ゾーンの範囲を取得
     *
     * @return 最大心拍ゾーン範囲
     */
    public FloatRange getMaximumZone() {
        // Commons-lang FloatRange accepts its two bounds in either order, so passing the maximum
        // first still yields the right minimum and maximum.
        long zoneMax = entity.getHrMax();
        // With max 190 and rest 60 the span is 130, and 130 × 0.9 rounds to 117, so this zone
        // starts at 177.
        long zoneMin = Math.round((entity.getHrMax() - entity.getHrRest()) * MAX_RATIO_MAX) + entity.getHrRest();
        return new FloatRange(zoneMax, zoneMin);
    }

    /**
     * 無酸素運動ゾーンの範囲を取得
     *
     * @return 無酸素運動ゾーンの範囲
     */
    public FloatRange getAnaerobicZone() {
        // Each zone's upper bound is the next higher zone's minimum minus 1, found by calling that
        // zone's getter. Every call therefore rebuilds all zones above it, and getBelowZone
        // rebuilds all six.
        float zoneMax = getMaximumZone().getMinimumFloat() - 1;
        float zoneMin = Math.round((entity.getHrMax() - entity.getHrRest()) * MAX_RATIO_ANAEROBIC) + entity.getHrRest();
        return new FloatRange(zoneMax, zoneMin);
    }

    /**
     * 好気性運動ゾーンの範囲を取得
     *
     * @return 好気性運動ゾーンの範囲
     */
    public FloatRange getAerobicZone() {
        float zoneMax = getAnaerobicZone().getMinimumFloat() - 1;
        float zoneMin = Math.round((entity.getHrMax() - entity.getHrRest()) * MAX_RATIO_FATBURN_3) + entity.getHrRest();
        return new FloatRange(zoneMax, zoneMin);
    }

    /**
     * ファットバーン3運動ゾーンの範囲を取得
     *
     * @return ファットバーン3運動ゾーンの範囲
     */
    public FloatRange getFatBurnZone3() {
        float zoneMax = getAerobicZone().getMinimumFloat() - 1;
        float zoneMin = Math.round((entity.getHrMax() - entity.getHrRest()) * MAX_RATIO_FATBURN_2) + entity.getHrRest();
        return new FloatRange(zoneMax, zoneMin);
    }

    /**
     * ファットバーン2運動ゾーンの範囲を取得
     *
     * @return ファットバーン2運動ゾーンの範囲
     */
    public FloatRange getFatBurnZone2() {
        float zoneMax = getFatBurnZone3().getMinimumFloat() - 1;
        float zoneMin = Math.round((entity.getHrMax() - entity.getHrRest()) * MAX_RATIO_FATBURN_1) + entity.getHrRest();
        return new FloatRange(zoneMax, zoneMin);
    }

    /**
     * ファットバーン1運動ゾーンの範囲を取得
     *
     * @return ファットバーン1運動ゾーンの範囲
     */
    public FloatRange getFatBurnZone1() {
        float zoneMax = getFatBurnZone2().getMinimumFloat() - 1;
        float zoneMin = Math.round((entity.getHrMax() - entity.getHrRest()) * MAX_RATIO_RELAX) + entity.getHrRest();
        return new FloatRange(zoneMax, zoneMin);
    }

    /**
     * ファットバーン1運動ゾーン未満の範囲を取得
     *
     * @return ファットバーン1運動ゾーン未満の範囲
     */
    public FloatRange getBelowZone() {
        float zoneMax = getFatBurnZone1().getMinimumFloat() - 1;
        // Spans from the resting rate up to one below fat-burn zone 1's minimum, e.g. 60 to 111
        // for max 190 and rest 60.
        float zoneMin = entity.getHrRest();
        return new FloatRange(zoneMax, zoneMin);
    }
}
