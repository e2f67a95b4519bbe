package com.epson.pulsenseview.view.meter.adapter;

import com.epson.pulsenseview.entity.meter.WEDataEntity;
import com.epson.pulsenseview.view.meter.renderer.MeterRenderer;

/**
 * メータ値を更新するAdapterクラス
 */
public interface IMeterAdapter {

    /**
     * Meter用データ設定
     *
     * @param entity Entityクラス
     */
    void setEntity(WEDataEntity entity);

    /**
     * 各Indicatorの現在値を更新する
     *
     * @param meterRenderer 各Rendererのインタフェース
     * @param useAnimation 値の更新にアニメーションを使う場合はtrue
     */
    void updateIndicator(MeterRenderer meterRenderer, boolean useAnimation);

}
