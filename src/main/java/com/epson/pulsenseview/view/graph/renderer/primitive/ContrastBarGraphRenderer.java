/*
 * Draws two sets of vertical gradient bars, an upper and a lower set, under the matrix stack's
 * current transform. The constructor resolves each bar's two color resource IDs, builds a
 * BOTTOM_TOP GradientDrawable for each rectangle and sets its bounds once, so draw only replays
 * the prepared drawables. Top bars are painted before bottom bars, so where they overlap, the
 * bottom set ends up on top.
 */
package com.epson.pulsenseview.view.graph.renderer.primitive;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.epson.pulsenseview.view.meter.MatrixStack;

import java.util.ArrayList;
import java.util.List;

public class ContrastBarGraphRenderer extends BarGraphRenderer {

	/**
	 * Slot 0 of each color pair is the bar's bottom color and slot 1 is its top color, which
	 * matches the BOTTOM_TOP orientation.
	 */
	private final static int START_BOTTOM_COLOR_INDEX = 0;
	private final static int END_TOP_COLOR_INDEX = 1;
	private final static int COLOR_INDEX_MAX = 2;

	private List<Rect> topRectList = new ArrayList<Rect>();
	private List<Rect> buttomRectList = new ArrayList<Rect>();
	private List<GradientDrawable> topGraDrawList = new ArrayList<GradientDrawable>();
	private List<GradientDrawable> buttomGraDrawList = new ArrayList<GradientDrawable>();
	private List<int[]> topColorArrayList = new ArrayList<int[]>();
	private List<int[]> buttomClorArrayList = new ArrayList<int[]>();


	/**
	 * Each color ID array must be at least as long as its rect array, since entry i of each is
	 * read for rect i. An empty rect array just yields no bars in that set.
	 */
	public ContrastBarGraphRenderer(Rect[] topRects, Rect[] bottomRects, int[] topStartColorId, int[] topEndColorId, int[] buttomStartColorId, int[] buttomEndColorId) {

		for (int i = 0; i < topRects.length; i++) {
			topColorArrayList.add(new int[COLOR_INDEX_MAX]);
			topColorArrayList.get(i)[START_BOTTOM_COLOR_INDEX] = getContext().getResources().getColor(topStartColorId[i]);
			topColorArrayList.get(i)[END_TOP_COLOR_INDEX] = getContext().getResources().getColor(topEndColorId[i]);
			topRectList.add(topRects[i]);
			topGraDrawList.add(new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP,topColorArrayList.get(i)));
			topGraDrawList.get(i).setBounds(topRectList.get(i));
		}

		for (int i = 0; i < bottomRects.length; i++) {
			buttomClorArrayList.add(new int[COLOR_INDEX_MAX]);
			buttomClorArrayList.get(i)[START_BOTTOM_COLOR_INDEX] = getContext().getResources().getColor(buttomStartColorId[i]);
			buttomClorArrayList.get(i)[END_TOP_COLOR_INDEX] = getContext().getResources().getColor(buttomEndColorId[i]);
			buttomRectList.add(bottomRects[i]);
			buttomGraDrawList.add(new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP, buttomClorArrayList.get(i)));
			buttomGraDrawList.get(i).setBounds(buttomRectList.get(i));
		}


	}

	/*
	 * (非 Javadoc)
	 * @see com.epson.pulsenseview.view.graph.renderer.primitive.PrimitiveGraphRenderer#draw(android.graphics.Canvas, com.epson.pulsenseview.view.meter.MatrixStack)
	 */
	@Override
	protected boolean draw(Canvas canvas, MatrixStack stack) {

		// Saving before concat keeps the stack's matrix from carrying over to renderers drawn
		// after this one, and restore removes it again.
		canvas.save();
		canvas.concat(stack.getCurrantMatrix());
		for (int i = 0; i < topGraDrawList.size(); i++) {
			topGraDrawList.get(i).draw(canvas);
		}
		for (int i = 0; i < buttomGraDrawList.size(); i++) {
			buttomGraDrawList.get(i).draw(canvas);
		}
		canvas.restore();
		return true;
	}



}
