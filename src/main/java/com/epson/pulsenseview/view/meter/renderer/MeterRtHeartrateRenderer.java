/*
 * Draws the real-time heart-rate meter: the constructor adds one meter child, clipped to the
 * bounds of the outline image and stored under the REALTIME key. Each draw scales and positions
 * the meter on the canvas through the shared matrix stack, and updateMeter hands adapter data on
 * to that child.
 */
package com.epson.pulsenseview.view.meter.renderer;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.view.mainapp.meter_graph.MeterType;
import com.epson.pulsenseview.view.meter.MatrixStack;
import com.epson.pulsenseview.view.meter.MeterImageManager;
import com.epson.pulsenseview.view.meter.adapter.RtHeartrateAdapter;

public class MeterRtHeartrateRenderer extends AbstractRenderer {
	static final float IOS_SCREEN_WIDTH = 320f;
	
	/**
	 * Set on the first draw only and then reused, so a later change in canvas size does not resize
	 * the meter.
	 */
	private Float scale;

    public MeterRtHeartrateRenderer() {
    	RectF rectOutline = MeterImageManager.get().getRect(
                R.drawable.i01_meter_meter_outline_inside_2x);
    	
        RtHeartrateMeterRenderer meter = new RtHeartrateMeterRenderer();
        // The clip rectangle is the outline image's float bounds with each edge cast to int, which
        // drops any fractional part.
        meter.addEffect(new EffectRenderer.EffectClip(new Rect((int)rectOutline.left, (int)rectOutline.top, 
        		(int)rectOutline.right, (int)rectOutline.bottom)));
        // updateMeter looks the child up by this same key and casts it, so the key and the child
        // type must stay in step.
        addChild(meter, MeterType.REALTIME);
    }

    public void updateMeter(RtHeartrateAdapter adapter, boolean useAnimation) {
		RtHeartrateMeterRenderer meter = (RtHeartrateMeterRenderer) getChild(MeterType.REALTIME);
		meter.updateMeter(adapter, useAnimation);
		
    }

    @Override
    protected boolean draw(Canvas canvas, MatrixStack stack) {
    	
        RectF rect = MeterImageManager.get().getRect(
                R.drawable.i01_meter_meter_outline_inside_2x);
        
		// メーターのサイズ調整。
		if (scale == null) {
			// Takes the smaller of the width fit and a height fit that is allowed 20% extra; for
			// example, a 640x480 canvas with a 400x300 outline gives min(1.6, 1.6*1.2=1.92) = 1.6.
			scale = Math.min(((float )canvas.getWidth()) / rect.width(), ((float)canvas.getHeight()) / rect
					.height() * 1.2f);
		}
		
		Matrix matrix = new Matrix();
		// Moves the outline centre to the origin, scales it, then centres it horizontally and puts
		// its centre at 0.8 of its scaled half-height; with 300 height and scale 1.6 that is y =
		// 192.
		matrix.postTranslate(-rect.width() / 2, -rect.height() / 2);
		matrix.postScale(scale, scale);
		matrix.postTranslate(canvas.getWidth() / 2f, rect.height() * scale / 2 * 0.8f); 
		// Pre-concatenating means the meter's own coordinates go through this matrix before the
		// transform that is already on the stack.
		stack.getCurrantMatrix().preConcat(matrix);

	
        return true;
    }
	


	@Override
	public void save(Bundle bundle) {

	}

	@Override
	public void restore(Bundle bundle) {

	}

}
