/*
 * Callback through which a real-time heart-rate graph entity is delivered on update.
 */
package com.epson.pulsenseview.application.meter;

import com.epson.pulsenseview.entity.meter.RtHeartrateGraphEntity;

/**
 * リアルタイム心拍メーター用のコールバックインタフェース
 */

public interface IRtHeartrateGraphListener {
    void onUpdateGraph(RtHeartrateGraphEntity entity);
}
