/*
 * Arranges the group's meters in a horizontal carousel of up to five slots and animates it one
 * step left or right in response to drags and flicks. currentPos is a rotation offset: the k-th
 * MeterRenderer child sits in slot (currentPos + k) mod count, and slot 0 is the centre. Touch
 * down resets a scroll sum, scrolls add to it and touch up turns its sign into a move; flicks past
 * 800 dp in velocity move directly. Each move advances currentPos at once, and its end listener
 * snaps meters to their slots, reports the centred meter and clears the animator fields that block
 * further moves.
 */
package com.epson.pulsenseview.view.meter.locator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.AndroidUiHelper;
import com.epson.pulsenseview.helper.UnitConvertHelper;
import com.epson.pulsenseview.view.meter.MeterImageManager;
import com.epson.pulsenseview.view.meter.renderer.AbstractRenderer;
import com.epson.pulsenseview.view.meter.renderer.EffectRenderer;
import com.epson.pulsenseview.view.meter.renderer.MeterGroupRenderer;
import com.epson.pulsenseview.view.meter.renderer.MeterRenderer;
import com.epson.pulsenseview.view.meter.renderer.RendererAnimatorFactory;

/**
 * グラフとして座標、スケール、表示順序を管理する.
 */
public class GraphStateLocator extends MeterGraphLocator {
    /**
     * The key is prefixed with the class name so it stays distinct from other keys stored in the
     * same Bundle.
     */
    private static final String KEY_SAVE_CURRENT_POS = GraphStateLocator.class.getName() + ".currentPos";

    private static final long DURATION = 200L;

    /** インジケータの順番 */
    private int currentPos = 0;

    /** スクロールによる移動量合計 */
    private float sumScroll = 0;

    /** 縮小率 */
    private float meterScale = 1;

    /** 左アニメーター */
    private AnimatorSet moveLeftAnimator = null;
    /** 右アニメーター */
    private AnimatorSet moveRightAnimator = null;

    /**
     * Runs when either move's AnimatorSet ends. The meters are placed on their exact slots again,
     * which puts a wrapped meter that slid off-screen at its new slot. The owner is told which
     * child is now centred, and both animator fields are cleared so the next move is accepted.
     */
    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {

            // 選択メーターの変更を通達
            int total = getOwner().getMeterCount();
            updateLocation();
            // (total − currentPos) % total inverts the rotation offset to the child index sitting
            // in slot 0; e.g. with 5 meters and currentPos 3 the centred child is index 2.
            getOwner().postMeterSelectChange((total - currentPos) % total);

            // アニメーションが終わったことを通達
            moveLeftAnimator = null;
            moveRightAnimator = null;
        }
    };

    public GraphStateLocator(MeterGroupRenderer owner) {
        super(owner);
        RectF meterOut = MeterImageManager.get().getRect(R.drawable.i01_meter_meter_outline_inside_2x);
        float scale = (IOS.K_METER_SIZE.x + IOS.K_METER_CLIP_SIZE.x) / meterOut.width();
        // meterScale maps the outline width to 305 (meter 240 + clip 65) and then applies the
        // graph-mode factor, 0.65, or 0.39000002 when hasNaviBarInDisplay reports true.
        meterScale = scale * getIOSMeterScaleGraphMode();
    }

    private static final boolean emulate3Point5Inch() {
        return AndroidUiHelper.hasNaviBarInDisplay();
    }

    /**
     * 左にアニメーション.
     */
    private void moveLeft() {
        // アニメーション中の場合は何もしない
        if (moveLeftAnimator != null || moveRightAnimator != null) {
            return;
        }

        // The animator field stays non-null from here until the end listener clears it, which is
        // what the guard above uses to drop moves requested mid-animation.
        moveLeftAnimator = new AnimatorSet();

        int total = getOwner().getMeterCount();

        int index = 0;
        for (AbstractRenderer meter : getOwner().getChildren()) {
            if (meter instanceof MeterRenderer) {
                // 移動処理
                PointF current = getPoint((currentPos + index) % total);
                // Each meter moves from its slot to the slot one lower. With 5 meters the slots
                // run centre 0, right 1, outer right 2, outer left 3, left 4, so 1→0, 0→4 and 4→3
                // all travel left.
                PointF next = getPoint((getPrevPos() + index) % total);

                // Only the wrap 3→2 would travel right (−200 to 520). Instead the meter slides one
                // spacing further left, to −200 − (340 − 160) = −380, and updateLocation at the
                // end places it in slot 2. getPoint returns a fresh PointF, so changing next.x
                // leaves the position table intact.
                if (current.x < next.x) {
                    // 流す
                    next.x = current.x - (getIOSLineMeterPosition(0 + 1).x - getIOSLineMeterPosition(0).x);
                }

                moveLeftAnimator.playTogether(
                        RendererAnimatorFactory.createXYAnimator(meter, current.x, current.y, next.x, next.y, DURATION)
                );
                index++;
            }
        }

        // 左に移動するので中心がひとつ前に
        currentPos = getPrevPos();

        // currentPos already holds the target rotation, so the end listener's updateLocation and
        // selection report use the new arrangement.
        moveLeftAnimator.addListener(animatorListener);
        moveLeftAnimator.start();
    }

    /**
     * 右にアニメーション.
     */
    private void moveRight() {
        if (moveLeftAnimator != null || moveRightAnimator != null) {
            return;
        }

        moveRightAnimator = new AnimatorSet();

        int total = getOwner().getMeterCount();

        int index = 0;
        for (AbstractRenderer meter : getOwner().getChildren()) {
            if (meter instanceof MeterRenderer) {
                // 移動処理
                PointF current = getPoint((currentPos + index) % total);
                // Slots shift one higher: 4→0, 0→1 and 1→2 all travel right.
                PointF next = getPoint((getNextPos() + index) % total);

                // The wrap from slot 2 (520) to slot 3 (−200) would travel left, so the start
                // point is moved one spacing left of the target, −200 − 180 = −380, and the meter
                // slides in from off-screen.
                if (current.x > next.x) {
                    // 画面外に出るので左側に
                    current.x = next.x - (getIOSLineMeterPosition(0 + 1).x - getIOSLineMeterPosition(0).x);
                }

                moveRightAnimator.playTogether(
                        RendererAnimatorFactory.createXYAnimator(meter, current.x, current.y, next.x, next.y, DURATION)
                );
                index++;
            }
        }

        // 右に移動するので中心がひとつ後に
        currentPos = getNextPos();

        moveRightAnimator.addListener(animatorListener);
        moveRightAnimator.start();
    }

    /**
     * 現在の位置の一つ前を返す.
     * 循環するので、トップならエンドに戻る
     *
     * @return 一つ前位置
     */
    private int getPrevPos() {
        // The count is added before % because Java's % keeps the sign of a negative operand; e.g.
        // currentPos 0 with 5 meters gives (0 − 1 + 5) % 5 = 4.
        return (currentPos - 1 + getOwner().getMeterCount()) % getOwner().getMeterCount();
    }

    /**
     * 現在の位置の一つ後ろを返す.
     * 循環するので、エンドならトップに戻る
     *
     * @return 一つ後ろ位置
     */
    private int getNextPos() {
        // Wraps the last slot back to 0; e.g. currentPos 4 with 5 meters gives 0.
        return (currentPos + 1) % getOwner().getMeterCount();
    }

    /**
     * ポジション位置を取得する.
     * 引数はindex順の値とする.
     * 0  -> 中心
     * 1  -> 右
     * 2  -> 右の外側
     * 3 -> 左の外側
     * 4 -> 左
     *
     * @param i index
     * @return 座標
     */
    private PointF getPoint(int i) {
        // With fewer than five meters slot 3 is remapped to the left position 4. Four meters
        // therefore occupy centre, right, outer right and left, with none off-screen on the left.
        if (getOwner().getMeterCount() < 5) {
            if (i == 3) { // メーター数が5未満のときは左の外側を使わない
                i = 4;
            }
        }
        return getIOSLineMeterPosition(i);
    }

    /**
     * IOSメーターの拡大率を取得する.
     *
     * @return 拡大率
     */
    private float getIOSMeterScaleGraphMode() {
        if (emulate3Point5Inch()) {
            return IOS.K_METER_SCALE_GRAPH_MODE_3_5;
        }
        return IOS.K_METER_SCALE_GRAPH_MODE;
    }

    /**
     * IOSメーターの座標を取得する.
     *
     * @param index インデックス
     * @return 座標
     */
    private PointF getIOSLineMeterPosition(int index) {

        PointF position = new PointF();
        if (emulate3Point5Inch()) {
            // A new PointF is filled from the table, so callers may change the result; the
            // 3.5-inch table is chosen by the same check as the scale factor.
            position.set(IOS.K_LINE_METER_POSITION_3_5[index]);
        } else {
            position.set(IOS.K_LINE_METER_POSITION[index]);
        }

        return position;
    }

    @Override
    public void updateLocation() {
        // 現在設定から座標等を求める
        int total = 0;
        for (AbstractRenderer meter : getOwner().getChildren()) {
            if (meter instanceof MeterRenderer) {
                // The k-th MeterRenderer child goes to slot (currentPos + k) mod count; only
                // MeterRenderer children advance k.
                PointF point = getPoint((currentPos + total) % getOwner().getMeterCount());

                MeterRenderer meterRenderer = (MeterRenderer)meter;
                meterRenderer.setPosition(point.x, point.y);
                meterRenderer.setScale(meterScale);
                ((EffectRenderer.EffectAlpha)meterRenderer.getEffect(EffectRenderer.EffectAlpha.IDENTIFIER)).setAlpha(1.0f);
                meterRenderer.requestRedraw();

                total++;
            }
        }
    }

    @Override
    public void setCurrantMeter(String colorName) {
        AbstractRenderer physical = getOwner().getChild(colorName);
        int ordered = 0;
        for (AbstractRenderer meter : getOwner().getChildren()) {
            // ordered becomes the chosen child's index among all children, counting non-meter
            // children too.
            if (meter == physical) {
                break;
            }
            ordered++;
        }

        // (count − ordered) mod count puts that child in slot 0: with 5 meters and ordered 2,
        // currentPos is 3 and (3 + 2) % 5 = 0. Nothing is moved here; updateLocation applies it.
        currentPos = (getOwner().getMeterCount() - ordered) % getOwner().getMeterCount();
    }

    @Override
    public PointF[] getPositions() {
        int length = getOwner().getMeterCount();
        PointF[] points = new PointF[length];
        for (int i = 0; i < length; i++) {
            // Entries follow child order, not draw order: entry k is the slot position of the k-th
            // meter under the current rotation.
            points[i] = getPoint((currentPos + i) % getOwner().getMeterCount());
        }
        return points;
    }

    @Override
    public float[] getScales() {
        int length = getOwner().getMeterCount();
        float[] scales = new float[length];
        for (int i = 0; i < length; i++) {
            scales[i] = meterScale;
        }
        return scales;
    }

    @Override
    public void onExec() {

    }

    @Override
    public void onTouchDown() {
        sumScroll = 0;
    }

    @Override
    public void onScroll(float distanceX) {
        sumScroll += distanceX;
    }

    @Override
    public void onTouchUp() {
        // A positive accumulated distance moves left and a negative one moves right; sums within
        // ±0.1 move nothing.
        if (sumScroll < -0.1f) {
            moveRight();
        } else if (sumScroll > 0.1f) {
            moveLeft();
        }
    }

    @Override
    public void onFlick(float velocityX) {
        // The threshold is 800 dp converted to pixels; a fast negative velocity moves left, a fast
        // positive one moves right, and slower flicks do nothing here.
        if (velocityX < - UnitConvertHelper.dp2Pix(800).intValue()) {
            moveLeft();
        } else if (velocityX > UnitConvertHelper.dp2Pix(800).intValue()) {
            moveRight();
        }
    }

    @Override
    public boolean isAnimation() {
        // Reports true only while an AnimatorSet is actually running, not merely while its field
        // is non-null.
        if (moveLeftAnimator != null && moveLeftAnimator.isRunning()) {
            return true;
        }
        if (moveRightAnimator != null && moveRightAnimator.isRunning()) {
            return true;
        }
        return false;
    }

    @Override
    public void save(Bundle outState) {
        outState.putInt(KEY_SAVE_CURRENT_POS, currentPos);
    }

    @Override
    public void restore(Bundle savedInstanceState) {
        // A missing key restores 0, the rotation with the first child centred; meters only move
        // when updateLocation next runs.
        currentPos = savedInstanceState.getInt(KEY_SAVE_CURRENT_POS, 0);
    }
}
