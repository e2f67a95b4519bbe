/*
 * Draws a set of rectangles, each filled with its own bottom-to-top gradient, under the stack's
 * current transform. The constructor resolves every rectangle's two color resource IDs, then
 * creates and bounds one GradientDrawable per rectangle and records the count. Draw then paints
 * them in array order, so later rectangles cover earlier ones where they overlap.
 */
package com.epson.pulsenseview.view.graph.renderer.primitive;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.epson.pulsenseview.view.meter.MatrixStack;

import java.util.ArrayList;
import java.util.List;

public class StackBarGraphRenderer extends BarGraphRenderer {

	private final static int START_BOTTOM_COLOR_INDEX = 0;
	private final static int END_TOP_COLOR_INDEX = 1;
	private final static int COLOR_INDEX_MAX = 2;

	private List<Rect> rectList = new ArrayList<Rect>();
	private List<GradientDrawable> gDrawList = new ArrayList<GradientDrawable>();
	private List<int[]> colorArrayList = new ArrayList<int[]>();
	/**
	 * Count fixed at construction; draw loops up to this value instead of reading the list size.
	 */
	private int gDrawListSize = -1;


	/**
	 * startColorId and endColorId need at least rects.length entries; startColorId gives each
	 * bar's bottom color and endColorId its top color.
	 */
	public StackBarGraphRenderer(Rect[] rects, int[] startColorId, int[] endColorId) {


		for (int i = 0; i < (rects.length); i++) {

			colorArrayList.add(new int[COLOR_INDEX_MAX]);
			colorArrayList.get(i)[START_BOTTOM_COLOR_INDEX] = getContext().getResources().getColor(startColorId[i]);
			colorArrayList.get(i)[END_TOP_COLOR_INDEX] = getContext().getResources().getColor(endColorId[i]);
			rectList.add(rects[i]);
			gDrawList.add(new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP,colorArrayList.get(i)));
			gDrawList.get(i).setBounds(rectList.get(i));
		}

		gDrawListSize = gDrawList.size();

	}

	/*
	 * (非 Javadoc)
	 * @see com.epson.pulsenseview.view.graph.renderer.primitive.PrimitiveGraphRenderer#draw(android.graphics.Canvas, com.epson.pulsenseview.view.meter.MatrixStack)
	 */
	@Override
	protected boolean draw(Canvas canvas, MatrixStack stack) {
		canvas.save();
		canvas.concat(stack.getCurrantMatrix());
		for (int i = 0; i < gDrawListSize; i++) {
			gDrawList.get(i).draw(canvas);
		}
		canvas.restore();

		return true;
	}

}
