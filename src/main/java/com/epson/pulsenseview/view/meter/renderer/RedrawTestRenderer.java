/*
 * Marks a renderer for the redraw test and says how its canvas is cleared before drawing:
 * PorterDuff CLEAR with colour 0 by default, and subclasses may override any of these.
 */
package com.epson.pulsenseview.view.meter.renderer;

import android.graphics.PorterDuff;

public abstract class RedrawTestRenderer extends AbstractRenderer implements IClearCanvas{

	/**
	 * Returns true here; RtHeartrateMeterGraphRenderer overrides it to turn the test off.
	 */
	public boolean isRedrawTestEnable() {
		return true;
	}
	
	/* (非 Javadoc)
	 * @see com.epson.pulsenseview.view.meter.renderer.IClearCanvas#getCanvasClearMode()
	 */
	@Override
	public PorterDuff.Mode getCanvasClearMode() {
		return PorterDuff.Mode.CLEAR;
	}
	

	/* (非 Javadoc)
	 * @see com.epson.pulsenseview.view.meter.renderer.IClearCanvas#getCanvasClearColor()
	 */
	@Override
	public int getCanvasClearColor() {
		return 0;
	}

}
