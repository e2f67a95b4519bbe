/*
 * Drives a ring of meters by angle. Each meter sits at currentPos plus its index times interval,
 * which is 360 divided by the meter count, and each angle is mapped to a position, scale, z-order
 * and alpha for its renderer. onScroll queues degrees in scrollRequest, and onExec applies them
 * under scrollLock, keeping them within one stop of the active meter. Releasing or flicking starts
 * a paced animation toward a stop, which onExec advances on each call and which tells the owner
 * the new index when it lands on a different stop. Only activePos survives save and restore.
 */
package com.epson.pulsenseview.view.meter.locator;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.view.meter.MeterImageManager;
import com.epson.pulsenseview.view.meter.renderer.AbstractRenderer;
import com.epson.pulsenseview.view.meter.renderer.EffectRenderer;
import com.epson.pulsenseview.view.meter.renderer.MeterGroupRenderer;
import com.epson.pulsenseview.view.meter.renderer.MeterRenderer;

public class MeterStateLocator extends MeterGraphLocator {
    private static final float HALF_ANGLE = 180;
    private static final float MAX_ANGLE = 360;
    /** for instance state */
    private static final String KEY_SAVE_ACTIVE_POS = MeterStateLocator.class.getName()+".activePos";

    private float interval = 0;
    private Float scrollRequest = 0f;
    private final Object scrollLock = new Object();

    /** 現在のロケーション */
    private Float currentPos = 0f;

    /** 現在フォーカスのMeter ... 配置座標が真下の事 */
    private int activePos = 0;
    /** fleak スクロール中か */
    private boolean isAnimation = false;
    private float   animationEndPos = 0;
    /**
     * Signed degrees added per onExec call: the remaining distance divided by 12 after a release,
     * or by 21 after a flick.
     */
    private float   animationPace = 0;
    private boolean isTouchDown = false;

    public MeterStateLocator(MeterGroupRenderer owner) {
        super(owner);
        interval = MAX_ANGLE / owner.getMeterCount();
    }

    private float getLocation(int offset) {
        return normalizeLocate(currentPos + (offset * interval));
    }

    /**
     * 正規化された角度から、次の場所を計算する
     *
     * @param location
     * @return
     */
    private float getNextStopLocation(float location){
        location = normalizeLocate(location);
        // Moves to the stop strictly above, even from a stop: with interval 90, both 100 and 90
        // give 180, and 350 gives 360, which wraps to 0.
        return normalizeLocate((((int)(location / interval)) + 1) * interval);
    }

    /**
     * 正規化された角度から、手前の場所を計算する
     *
     * @param location
     * @return
     */
    private float getPrevStopLocation(float location){
        location = normalizeLocate(location);
        // Truncates to the stop at or below, so a location on a stop returns itself: with interval
        // 90, both 100 and 90 give 90.
        return normalizeLocate(((int)(location / interval)) * interval);
    }

    /**
     * 正規化された角度から、最寄りのステートポイントを計算する
     * @param location
     * @return
     */
    private int getNearStopPoint(float location){
        location = normalizeLocate(location);
        for (int i = 1; i < getOwner().getMeterCount(); i++) {
            // Stop i owns the half-open window from half an interval below it to half an interval
            // above. With interval 90, 130 lies in [45, 135) and gives 1, while 10 or 320 fall
            // through to stop 0.
            if (location >= ((i - 1) * interval) + (interval / 2) && location < (i * interval) + (interval / 2)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 向きの違いを差分で算出
     * @param a
     * @param b
     * @return a ... A
     *         b ... B
     */
    private float differenceLocate(float a, float b) {
        float AA = normalizeLocate(a);
        float BB = normalizeLocate(b);

        float diff  = AA - BB;
        boolean rev = (diff < 0) ? true : false;
        float    out = Math.abs(diff);
        // The result is a minus b wrapped into -180..180. With a 10 and b 350, diff -340 becomes
        // -20 here and 20 after the reversal, so a lies 20 degrees ahead of b.
        if (out > HALF_ANGLE) {
            out = (MAX_ANGLE - out) * -1;
        }
        if (rev) out *= -1;
        return out;
    }

    /**
     * メーターポジションの算出.
     * @param location
     * @return
     */
    private PointF getMeterPosition(float location) {

        // Rescales 0..360 degrees to 0..count×30, so with 4 meters, location 90 becomes 30.
        float angle = location * (getOwner().getMeterCount() * 30) / MAX_ANGLE;

        //IOS向け差分変換
        return IOS.changeFrame(angle,getOwner().getMeterCount());
    }

    /**
     * メーターの拡大率算出.
     *
     * @param location
     * @return
     */
    private float getMeterScale(float location) {
        // メーターアニメーション
        RectF meterSize = MeterImageManager.get().getRect(R.drawable.i01_meter_meter_outline_inside_2x);
        float meterScaleFactorXY = (IOS.K_METER_SIZE.x + IOS.K_METER_CLIP_SIZE.x) / meterSize.width();

        // A triangle over the ring: 0 at location 0 or 360, and count×30/2 at 180. With 4 meters,
        // 90 gives 90×60/180 = 30. count×30 is always even, so the integer halving loses nothing.
        float tx = (HALF_ANGLE - Math.abs(location - HALF_ANGLE)) * (getOwner().getMeterCount() * 30 / 2) / HALF_ANGLE;

        //IOS向け差分変換
        float scale = IOS.calculateScaleForMeterAtFrame(tx);

        return scale * meterScaleFactorXY;
    }

    /**
     * メーターアルファ値算出
     *
     * @param location
     * @return
     */
    private float getMeterAlpha(float location) {
        // メーターアニメーション
        float tx = (HALF_ANGLE - Math.abs(location - HALF_ANGLE)) * (getOwner().getMeterCount() * 30 / 2) / HALF_ANGLE;

        return IOS.calculateAlphaForMeterAtFrame(tx,getOwner().getMeterCount());
    }

    @Override
    public void onExec() {
        float last = currentPos;

        synchronized (scrollLock) {
            if (scrollRequest != 0) {
                currentPos += scrollRequest;
                scrollRequest = 0f;

                // スクロールオーバーチェック行う。
                float activeValue = (float) activePos * interval; // activeなメーター
                // The offsets keep both results off the active stop itself, because
                // getPrevStopLocation on a stop returns that stop. With interval 90 and activePos
                // 0, they give 270 and 90.
                float prevPos     = getPrevStopLocation(activeValue - 0.001f);
                float nextPos     = getNextStopLocation(activeValue + 0.001f);

                // Positive when currentPos lies behind the active stop. With active 90 and
                // currentPos -10 (read as 350), diff is 100, which is more than one interval, so
                // currentPos snaps to 0.
                float diff = differenceLocate(activeValue, currentPos);

                // 左側に行き過ぎ
                if (diff > interval) {
                    currentPos = prevPos;
                }
                // 右側に行き過ぎ
                if (diff < -interval) {
                    currentPos = nextPos;
                }
            }
        }
        if(isAnimation){
            currentPos += animationPace;

            float endStopLocate = animationEndPos;
            float swip = differenceLocate(currentPos, endStopLocate);

            // Done once swip is zero or has the pace's sign, meaning the target was reached or
            // overshot. A zero pace, as from a release exactly on a stop, finishes at once.
            if ((animationPace >= 0 && swip >= 0) || (animationPace < 0 && swip <= 0)) {
                int lastActivePos = activePos;
                int activePos = getNearStopPoint(endStopLocate);
                this.activePos = activePos;
                currentPos = activePos * interval;

                isAnimation = false;
                //FixPoint 角度を足し算していたので loop回数分以上足されると 360度超える。超えても動作上に影響なし
                if (lastActivePos != this.activePos) {
                    int count = getOwner().getMeterCount();
                    // Converts stop index to meter index, the inverse of setCurrantMeter: with 4
                    // meters, stop 1 is meter 3 and stop 0 is meter 0.
                    int idx   = (count - activePos ) % count;
                    getOwner().postMeterSelectChange(idx);
                }
            }
        }
        // ロケーションのアップデート
        if (last != currentPos) updateLocation();
    }

    @Override
    public void updateLocation() {
        int active = 0;
        // The k-th MeterRenderer in insertion order, skipping other children, is placed at
        // currentPos + k × interval.
        for (AbstractRenderer child : getOwner().getChildren()) {
            if (child instanceof MeterRenderer) {
                float current = getLocation(active);
                PointF pos = getMeterPosition(current);
                float scale = getMeterScale(current);
                float alpha = getMeterAlpha(current);

                MeterRenderer meterRenderer = (MeterRenderer) child;
                meterRenderer.setPosition(pos.x, pos.y);
                meterRenderer.setScale(scale);
                // Scale doubles as z-order, so larger meters sort later in the parent's draw list
                // and paint over smaller ones.
                meterRenderer.setZOrder(scale);
                EffectRenderer.EffectAlpha fAlpha = (EffectRenderer.EffectAlpha) meterRenderer.getEffect(EffectRenderer.EffectAlpha.IDENTIFIER);
                fAlpha.setAlpha(alpha);
                meterRenderer.requestRedraw();

                active++;
            }
        }
    }

    /**
     * 現在のメーターをセットする
     * @param tag 現在のメーター
     */
    @Override
    public void setCurrantMeter(String tag) {
        AbstractRenderer meter = getOwner().getChild(tag);
        int idx = 0;
        for (AbstractRenderer child : getOwner().getChildren()) {
            if (child == meter){
                break;
            }
            idx++;
        }
        // Puts this meter at angle 0: with 4 meters and idx 1, activePos is 3 and currentPos is
        // 270, so getLocation(1) wraps to 0. idx counts every child.
        activePos = (getOwner().getMeterCount() - idx) % getOwner().getMeterCount();
        scrollRequest = 0f;
        currentPos = (float)activePos * interval;
        isAnimation = false;
    }

    @Override
    public PointF[] getPositions() {
        PointF[] result = new PointF[getOwner().getMeterCount()];
        for (int i = 0; i < result.length; i++) {
            result[i] = getMeterPosition(getLocation(i));
        }
        return result;
    }

    @Override
    public float[] getScales() {
        float[] result = new float[getOwner().getMeterCount()];
        for (int i = 0; i < result.length; i++) {
            result[i] = getMeterScale(getLocation(i));
        }
        return result;
    }

    @Override
    public void onTouchDown() {
        if (isAnimation) return;
        isTouchDown = true;
    }

    @Override
    public void onScroll(float distanceX) {
        if (isAnimation) return;
        if (!isTouchDown) return;
        synchronized (scrollLock) {
            // Scales by 180 degrees and flips the sign, so distanceX 0.1 adds -18 degrees.
            float dis = HALF_ANGLE * distanceX;
            scrollRequest += (dis * -1);
        }
    }

    @Override
    public void onTouchUp() {
        if (!isTouchDown) return;
        isTouchDown = false;
        if (isAnimation) return;

        currentPos = normalizeLocate(currentPos);
        // Snaps back when less than half an interval past a stop, otherwise forward. With interval
        // 90, 100 goes to 90 at a pace of (90 - 100) / 12, about -0.83, and 140 goes to 180.
        boolean dir = (currentPos % interval) < (interval / 2);

        float endStopLocate = dir ? getPrevStopLocation(currentPos) : getNextStopLocation(currentPos);
        animationEndPos = endStopLocate;
        animationPace = differenceLocate(endStopLocate, currentPos) / 12f;
        isAnimation = true;
        scrollRequest = 0f;
    }

    @Override
    public void onFlick(float velocityX) {
        if (isAnimation) return;

        float activeValue = (float) activePos * interval; // activeなメーター
        float diff        = Math.abs(differenceLocate(activeValue, currentPos));

        // A drag already 0.9 of an interval or more from the active stop starts no flick
        // animation.
        if(diff >= interval * 0.9f){
            return;
        }

        Float stopPos = normalizeLocate(currentPos);
        currentPos = stopPos;
        float endStopLocate = velocityX < 0 ? getPrevStopLocation(stopPos): getNextStopLocation(stopPos);

        animationEndPos = endStopLocate;
        animationPace = differenceLocate(endStopLocate, currentPos) / 21f;
        isAnimation = true;
        scrollRequest = 0f;
    }

    @Override
    public void save(Bundle out) {
        out.putInt(KEY_SAVE_ACTIVE_POS, activePos);
    }

    @Override
    public void restore(Bundle bundle) {
        // Without the key the ring returns to stop 0; pending scroll and animation are dropped in
        // either case.
        activePos = bundle.getInt(KEY_SAVE_ACTIVE_POS, 0);
        scrollRequest = 0f;
        currentPos = (float) activePos * interval;
        isAnimation = false;
    }

    @Override
    public boolean isAnimation() {
        if (isAnimation == true) return true;
        return false;
    }

    /**
     * 角度を正規化する
     *
     * @param angle
     * @return
     */
    private float normalizeLocate(float angle) {
        // Java's remainder keeps the angle's sign, so -30 stays -30 and is shifted to 330, while
        // 720 gives 0.
        float result = angle % MAX_ANGLE;
        return result < 0 ? result + MAX_ANGLE : result;
    }
}
