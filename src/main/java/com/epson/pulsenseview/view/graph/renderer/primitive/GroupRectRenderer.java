/*
 * Renderer that paints nothing: its draw leaves the canvas and matrix stack untouched and returns
 * true.
 */
package com.epson.pulsenseview.view.graph.renderer.primitive;

import android.graphics.Canvas;

import com.epson.pulsenseview.view.meter.MatrixStack;
import com.epson.pulsenseview.view.meter.renderer.AbstractRenderer;

public class GroupRectRenderer extends AbstractRenderer {

	@Override
	protected boolean draw(Canvas canvas, MatrixStack stack) {
		return true;
	}


}
