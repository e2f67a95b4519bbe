package com.epson.pulsenseview.view.meter.locator;

import android.graphics.PointF;
import android.os.Bundle;

import com.epson.pulsenseview.view.meter.renderer.MeterGroupRenderer;

/**
 * グラフ状態時のLocator.
 * Locatorはインジケーターの配置、状態(alpha等)を決める.
 * Locatorは配置以外を変更してはいけない.
 */
public abstract class MeterGraphLocator {
    /**
     * Set once in the constructor with no setter. Subclasses read the meter count and the children
     * through it, so a locator stays bound to one group.
     */
    private MeterGroupRenderer owner;

    public MeterGroupRenderer getOwner() {
        return owner;
    }

    public MeterGraphLocator(MeterGroupRenderer owner) {
        this.owner = owner;
    }

    /**
     * タイマー処理.
     * 更新処理、通達等は呼び出し側が行う.
     */
    public abstract void onExec();

    /**
     * タッチ開始.
     */
    public abstract void onTouchDown();

    /**
     * タッチ移動.
     *
     * @param distanceX 移動量
     */
    public abstract void onScroll(float distanceX);

    /**
     * フリック.
     *
     * @param velocityX フリック速度
     */
    public abstract void onFlick(float velocityX);

    /**
     * タッチ終了.
     */
    public abstract void onTouchUp();

    /**
     * アニメーション中かを返す.
     * @return アニメーション中 true, 中断ならば falseを返す.
     */
    public abstract boolean isAnimation();

    /**
     * 状態をInstanceStateとして保存する.
     *
     * @param outState 保存するBundle
     */
    public abstract void save(Bundle outState);

    /**
     * InstanceStateから状態を取得し復帰する.
     *
     * @param savedInstanceState 保存されていたBundle
     */
    public abstract void restore(Bundle savedInstanceState);

    /**
     * 状態から位置関係を設定する.
     * タッチしている状態でセマフォ的に更新処理をストップし、
     * タッチ終了時などにまとめて反映するとき等に使用する
     */
    public abstract void updateLocation();

    /**
     * 指定したオブジェクトを中心に移動する.
     *
     * @param colorName Indicatorのカラー名. 指定したIndicatorを中心に移動する
     */
    public abstract void setCurrantMeter(String colorName);

    /**
     * 現在のポジションを取得する.
     * インデックス順とする。インデックスはRendererのDrawIndexとは異なるので注意すること
     * @return ポイント
     */
    public abstract PointF[] getPositions();

    /**
     * 現在のスケールを取得する.
     * インデックス順とする。インデックスはRendererのDrawIndexとは異なるので注意すること
     * @return スケール値
     */
    public abstract float[] getScales();
}
