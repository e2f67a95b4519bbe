/*
 * Callback through which a real-time heart-rate meter entity is delivered on update.
 */
package com.epson.pulsenseview.application.meter;

import com.epson.pulsenseview.entity.meter.RtHeartrateMeterEntity;

/**
 * リアルタイム心拍メーター用のコールバックインタフェース
 */

public interface IRtHeartrateMeterListener {
    void onUpdateMeter(RtHeartrateMeterEntity entity);
}
