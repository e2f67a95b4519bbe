/*
 * Fills one rectangle with a vertical two-color gradient, drawn under the matrix stack's current
 * transform. The three constructors differ only in where the colors come from: fixed black to
 * white, two color resource IDs, or a ready-made color array used as given. Each one builds one
 * BOTTOM_TOP GradientDrawable, and draw sets its bounds to the stored rectangle every time before
 * painting.
 */
package com.epson.pulsenseview.view.graph.renderer.primitive;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.epson.pulsenseview.view.meter.MatrixStack;
import com.epson.pulsenseview.view.meter.renderer.AbstractRenderer;

public class RectRenderer extends AbstractRenderer {

	private final static int START_BOTTOM_COLOR_INDEX = 0;
	private final static int END_TOP_COLOR_INDEX = 1;
	private final static int COLOR_INDEX_MAX = 2;
    private int[] gColorArray = null;
    private GradientDrawable gDraw = null;
    private Rect graphRect = null;

	public RectRenderer(Rect rect) {
		gColorArray = new int[COLOR_INDEX_MAX];
		gColorArray[START_BOTTOM_COLOR_INDEX] = Color.BLACK;
		gColorArray[END_TOP_COLOR_INDEX] = Color.WHITE;
		graphRect = rect;
		gDraw = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,gColorArray);
	}

	public RectRenderer(Rect rect, int startColorId, int endColorId) {
		gColorArray = new int[COLOR_INDEX_MAX];
		gColorArray[START_BOTTOM_COLOR_INDEX] = getContext().getResources().getColor(startColorId);
		gColorArray[END_TOP_COLOR_INDEX] = getContext().getResources().getColor(endColorId);
		graphRect = rect;
		gDraw = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,gColorArray);
	}

	/**
	 * The array goes straight to GradientDrawable, so its first entry is the bottom color and its
	 * last entry the top color.
	 */
	public RectRenderer(Rect rect, int[] gColorArray) {
		this.gColorArray = gColorArray;
		graphRect = rect;
		gDraw = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,gColorArray);
	}

	@Override
	protected boolean draw(Canvas canvas, MatrixStack stack) {
		gDraw.setBounds(graphRect);
		canvas.save();
		canvas.concat(stack.getCurrantMatrix());
		gDraw.draw(canvas);
		canvas.restore();
		return true;
	}

}
