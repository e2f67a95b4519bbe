/*
 * Builds a filled area graph as one closed Path from a series of values and paints it with a
 * vertical LinearGradient. The constructor scales the x origin by coefficientRate, prepares one
 * path, paint and shader, then calls setLineGraphPath. That method resets the path and walks the
 * data through setPath, adding one vertex per value. setPath keeps the previous point's x, value
 * and companion value in fields, so vertices must be added in index order after a reset. Negative
 * values are drawn at zero height, and baseline vertices are added at some transitions into and
 * out of them.
 */
package com.epson.pulsenseview.view.graph.renderer.primitive;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import com.epson.pulsenseview.view.meter.MatrixStack;

import java.util.ArrayList;
import java.util.List;

public class LineGraphRenderer extends PrimitiveGraphRenderer {

	private final static int GRAPH_START_COLOR_INSTANCE = 1;
	private final static int GRAPH_END_COLOR_INSTANCE = 1;
	private final static int GRAPH_START_COLOR_INDEX = 0;
	private final static int GRAPH_END_COLOR_INDEX = 0;


	/**
	 * Unscaled x of the first point and y of the zero baseline; both are multiplied by the
	 * coefficient before use.
	 */
	private final static int GRAPH_DEFAULT_POS_X = 172;
	private final static int GRAPH_DEFAULT_POS_Y = 384;

	private List<Path> pathList = new ArrayList<Path>();
	private List<Paint> paintList = new ArrayList<Paint>();
	private List<Shader> shaderList = new ArrayList<Shader>();

	private int defaultPosX = GRAPH_DEFAULT_POS_X;
	private int startX = -1;;
	private int graphX = -1;
	private int beforeX = -1;

	private int startIndex = 0;
	private float graphValue = 0;
	private float beforeValue = 0;
	private float beforeNonValue = 0;
	private boolean isUseNoneArray = false;
	private boolean isSleep = false;

	private int useCnt = 1;

	private int lineLength;
	private int[] startColorArray = null;
	private int[] endColorArray   = null;
	private float coefficientValue = 0;


	/**
	 * strStColor and endStColor are color values used as they are, not resource IDs. With
	 * isJumpGraph, x starts 20 units further right before scaling: coefficientRate 1.5 gives (172
	 * + 20) * 1.5 = 288 instead of 258.
	 */
	public LineGraphRenderer(int graphSize, int strStColor, int endStColor, float[] values, float[] nonValue, int pxLineSize, boolean isJumpGraph, float coefficientRate, boolean isSleepModFlg) {
		lineLength = pxLineSize;
		coefficientValue = coefficientRate;
		if (isJumpGraph) {
	    	defaultPosX = (int)((GRAPH_DEFAULT_POS_X + 20) * coefficientRate);
		}
		else {
	    	defaultPosX = (int)(GRAPH_DEFAULT_POS_X * coefficientRate);
		}
		startX = defaultPosX;
		graphX = defaultPosX;
		beforeX = defaultPosX;
		startColorArray = new int[useCnt];
		startColorArray[GRAPH_START_COLOR_INDEX] = strStColor;
		endColorArray = new int[useCnt];
		endColorArray[GRAPH_END_COLOR_INDEX] = endStColor;

		for (int i = 0; i < useCnt; i++) {
			pathList.add(new Path());
			paintList.add(new Paint(Paint.ANTI_ALIAS_FLAG));
			shaderList.add(new LinearGradient(
					0, this.coefficientValue * GRAPH_DEFAULT_POS_Y, 0, this.coefficientValue * 129,
					startColorArray[i],
					endColorArray[i],
					Shader.TileMode.CLAMP));
		}

		if (nonValue != null) {
			isUseNoneArray = true;
		}

		isSleep = isSleepModFlg;

		setLineGraphPath(values, nonValue);
	}

	/*
	 * (非 Javadoc)
	 * @see com.epson.pulsenseview.view.graph.renderer.primitive.PrimitiveGraphRenderer#draw(android.graphics.Canvas, com.epson.pulsenseview.view.meter.MatrixStack)
	 */
	@Override
	protected boolean draw(Canvas canvas, MatrixStack stack) {

	    int devicePath = 0;
	    for (Path path : pathList) {
			paintList.get(devicePath).setStyle(Paint.Style.FILL_AND_STROKE);
			paintList.get(devicePath).setShader(shaderList.get(devicePath));
			canvas.drawPath(path, paintList.get(devicePath));
			devicePath++;
		}

		return true;
	}

	private void setPath(float data, int index, int max, float nondata) {

		// Points are spread evenly over lineLength: 300 px across 10 values gives 30 px steps, so
		// index 3 lands at startX + 90.
		float interval = (float)lineLength / max;

		// The value is truncated toward zero (12.7 becomes 12). The signed result is stored in
		// beforeValue so the next call can detect a transition.
		float dataInt = (int)data;

		//-1の場合は非装着データ。０として描画
		if (dataInt < 0) {
			graphValue = 0;
		}
		else {
			graphValue = dataInt;
		}

		if (index == 0) {
			graphX = startX;
		}
		//非装時以外 装時データの部分のみ描画or睡眠モード時データ非装時の部分のみ描画
		else if (isUseNoneArray) {
			graphX = (int)(startX + ((index - startIndex) * interval));

			// Moving from a positive value to a negative one drops the outline to the baseline at
			// the previous x, closing that section of fill.
			if (data < 0 && beforeValue > 0) {
				pathList.get(0).lineTo(beforeX, GRAPH_DEFAULT_POS_Y * coefficientValue);
			}
			else if (data > 0 && beforeValue < 0 && beforeNonValue > 0) {
				// Returning to a positive value after a negative one whose companion value was
				// positive first adds a vertex at the previous x, at the companion's height.
				pathList.get(0).lineTo(beforeX, ((beforeNonValue * -1) + GRAPH_DEFAULT_POS_Y) * coefficientValue);
			}
			//睡眠モード時の為の処理
			else if (isSleep && data > 0 && beforeNonValue < 0) {
				pathList.get(0).lineTo(graphX, GRAPH_DEFAULT_POS_Y * coefficientValue);
			}
		}
		else {
			graphX = (int)(startX + ((index - startIndex) * interval));

			if (data < 0 && beforeValue > 0) {
				pathList.get(0).lineTo(beforeX, GRAPH_DEFAULT_POS_Y * coefficientValue);
			}
			//睡眠モード時の為の処理
			else if (isSleep && data > 0 && beforeValue < 0) {
				pathList.get(0).lineTo(graphX, GRAPH_DEFAULT_POS_Y * coefficientValue);
			}
		}
		// Every call adds the value's own vertex. Since y grows downward, value 50 with
		// coefficient 1 sits at 384 - 50 = 334.
		pathList.get(0).lineTo(graphX, ((graphValue * -1) + GRAPH_DEFAULT_POS_Y) * coefficientValue);
	    beforeX = graphX;
		beforeValue = dataInt;
	    beforeNonValue = (int)nondata;
	}





	/**
	 * メソッド名:setLineGraphPath<br>
	 * 　　　機能:線グラフ表示処理<br>
	 *
	 */
	public void setLineGraphPath(float[] data, float[] nondata) {

		int valueMax = data.length;

		pathList.get(0).reset();
		pathList.get(0).moveTo(defaultPosX, GRAPH_DEFAULT_POS_Y * coefficientValue);

		for (int i = 0; i < data.length; i++) {
			// When the constructor received a non-null nonValue, nondata must be at least as long
			// as data; otherwise -1 is passed as the companion value.
			if (isUseNoneArray) {
				setPath(data[i], i, valueMax,  nondata[i]);
			}
			else {
				setPath(data[i], i, valueMax, -1);
			}
		}

		// Dropping to the baseline at the last x, then closing back to the starting moveTo, seals
		// the area under the curve for the FILL_AND_STROKE paint.
		pathList.get(0).lineTo(graphX, GRAPH_DEFAULT_POS_Y * coefficientValue);
		pathList.get(0).close();
	}

}
