/*
 * Places the owning group's meters at one fixed, small spot for landscape graph mode and shows
 * only the selected one. The constructor derives a scale and an anchor point once from the outline
 * image's rect. updateLocation, getPositions and getScales all reuse those two values, and
 * setCurrantMeter only toggles visibility. The touch, flick, timer and save/restore hooks do
 * nothing and no animation is started, so this locator keeps no movable state.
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

public class GraphLandscapeStateLocator extends MeterGraphLocator {
    /** 縮小率 */
    private static final float LANDSCAPE_SCALE = 0.1f;

    /** 縮小率・中心座標 */
    private float meterScale = 1;
    private PointF meterPoint = new PointF();

    public GraphLandscapeStateLocator(MeterGroupRenderer owner) {
        super(owner);
        RectF meterOut = MeterImageManager.get().getRect(R.drawable.i01_meter_meter_outline_inside_2x);
        // The scale maps the outline image width to meter size plus clip size (240 + 65 = 305) and
        // then shrinks it to a tenth; e.g. a 305-wide outline gives 1.0 × 0.1 = 0.1.
        float scale = ((IOS.K_METER_SIZE.x + IOS.K_METER_CLIP_SIZE.x) / meterOut.width()) * LANDSCAPE_SCALE;
        // The anchor x is half the scaled outline width and y is 5% of it; with a 305-wide outline
        // at scale 0.1 that is (15.25, 1.525).
        meterScale = scale;
        // top, centerX
        meterPoint.set(meterOut.width() * scale / 2, meterOut.width() * scale * 0.05f);
    }

    @Override
    public void onExec() {

    }

    @Override
    public void onTouchDown() {

    }

    @Override
    public void onScroll(float distanceX) {

    }

    @Override
    public void onFlick(float velocityX) {

    }

    @Override
    public void onTouchUp() {

    }

    @Override
    public boolean isAnimation() {
        // No animator exists in this locator, so this always reports false.
        return false;
    }

    @Override
    public void updateLocation() {
        // Non-MeterRenderer children are skipped; each meter gets the same position, the same
        // scale and full alpha, and visibility alone decides which one shows.
        for (AbstractRenderer meter : getOwner().getChildren()) {
            if (meter instanceof MeterRenderer) {
                MeterRenderer meterRenderer = (MeterRenderer)meter;
                meterRenderer.setPosition(meterPoint.x, meterPoint.y);
                meterRenderer.setScale(meterScale);
                ((EffectRenderer.EffectAlpha)meterRenderer.getEffect(EffectRenderer.EffectAlpha.IDENTIFIER)).setAlpha(1.0f);
                meterRenderer.requestRedraw();
            }
        }
    }

    @Override
    public void setCurrantMeter(String colorName) {
        AbstractRenderer physical = getOwner().getChild(colorName);
        for (AbstractRenderer meter : getOwner().getChildren()) {
            // Visibility is decided by identity: only the child returned for colorName stays
            // visible, and every other child, meter or not, is hidden.
            meter.setVisible(meter == physical);
        }
    }

    @Override
    public PointF[] getPositions() {
        int length = getOwner().getMeterCount();
        PointF[] points = new PointF[length];
        for (int i = 0; i < length; i++) {
            // Every slot refers to the same meterPoint object, not a copy, so changing one entry
            // changes all entries and the anchor updateLocation uses.
            points[i] = meterPoint;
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
    public void save(Bundle outState) {

    }

    @Override
    public void restore(Bundle savedInstanceState) {

    }
}
