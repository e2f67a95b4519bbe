/*
 * Root for the real-time heart-rate meter screen. It owns one MeterRtHeartrateRenderer child under
 * a fixed tag and passes meter updates down to it. It draws nothing of its own, and its clear
 * settings (DST mode, transparent colour, redraw test off) leave the existing canvas content in
 * place.
 */
package com.epson.pulsenseview.view.meter.renderer;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;

import com.epson.pulsenseview.entity.meter.RtHeartrateGraphEntity;
import com.epson.pulsenseview.view.meter.MatrixStack;
import com.epson.pulsenseview.view.meter.adapter.RtHeartrateAdapter;

public class RtHeartrateMeterGraphRenderer extends RootRenderer {
	/**
	 * The key under which the constructor adds the meter child and updateMeter fetches it again.
	 */
	private static final String TAG_RTH_METER = "meter";
	
	private static final float GRAPH_ASPECT_RATE = 0.2f;
    
    public RtHeartrateMeterGraphRenderer(View surfaceView) {
    	super(surfaceView);
    	addChild(new MeterRtHeartrateRenderer(), TAG_RTH_METER);
    }
    
    public void initRtHeartRateGraph() {
    	
    	
    }
    
    public void updateMeter(RtHeartrateAdapter adapter, boolean useAnimation) {
		// The cast works because the constructor is the only place that adds a child under this
		// tag.
		MeterRtHeartrateRenderer rtHeartrateMeterRenderer = (MeterRtHeartrateRenderer) getChild(TAG_RTH_METER);
		rtHeartrateMeterRenderer.updateMeter(adapter, useAnimation);
    }

    @Override
    protected boolean draw(Canvas canvas, MatrixStack stack) {
    	// Returns true without drawing; this renderer adds no content of its own.
    	return true;
    }
    
	@Override
	public int getCanvasClearColor() {
		return 0x00000000;
	}

	@Override
	public PorterDuff.Mode getCanvasClearMode() {
		// DST keeps the destination pixels as they are, so the clear step leaves the canvas
		// unchanged.
		return PorterDuff.Mode.DST;
	}

	@Override
	public boolean isRedrawTestEnable() {
		// Turns off the redraw test that RedrawTestRenderer enables by default.
		return false;
	}

 	@Override
	public void save(Bundle bundle) {
 		// not imprement
	}

	@Override
	public void restore(Bundle bundle) {
	}

	
	/**
	 * Graphの表示です。
	 * @param graphFirst
	 */
	public void setGraphFirst(boolean graphFirst) {
 		// not imprement
	}
	
	/* Graphのセット */
	public void setRtHeartrateGraphEntity(RtHeartrateGraphEntity ent, boolean animation) {
			// not imprement
	}

	
}
