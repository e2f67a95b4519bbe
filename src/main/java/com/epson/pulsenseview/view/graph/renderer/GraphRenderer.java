/*
 * Base for graph renderers; it defines the shared layout constants, the 255-unit plot height, the
 * heart-rate limits and the day, week and month state codes. It also holds the state that
 * subclasses set in displayGraph and then read back while placing bars: the axis renderer, today's
 * date, an animation flag, and bar width, margin and start X.
 */
package com.epson.pulsenseview.view.graph.renderer;

import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.view.graph.renderer.axis.GraphAxisRenderer;
import com.epson.pulsenseview.view.meter.renderer.EffectRenderer;
import com.epson.pulsenseview.view.meter.renderer.IClearCanvas;

import java.util.Date;

public abstract class GraphRenderer extends EffectRenderer implements IClearCanvas {

	public static final int GRAPH_BAR_DAY_MAX = 24;
	public static final int GRAPH_BAR_WEEK_MAX = 7;
	public static final int GRAPH_BAR_MONTH_MAX = 31;
	/**
	 * Full plotted height in unscaled units; renderers scale values so the largest one reaches
	 * this height.
	 */
	public static final float GRAPH_HIGHT_MAX = 255.0f;
	public static final float GRAPH_HALF_HIGHT_MAX = 128.0f;
	public static final float HEARTRATE_GRAPH_TOP_LIMIT_VALUE = 212.0f;
	/**
	 * Heart rates are plotted relative to this floor, so 28 maps to height 0.
	 */
	public static final float HEARTRATE_GRAPH_LOWER_LIMIT_VALUE = 28.0f;// 下限値

	public static final int GRAPH_DAY_LEFT_POS_X = 180;
	public static final int GRAPH_WEEK_LEFT_POS_X = 196;
	public static final int GRAPH_MONTH_LEFT_POS_X = 180;

	public static final int GRAPH_DAY_TOP_MARGIN = 130;
	public static final int GRAPH_WEEK_TOP_MARGIN = 130;
	public static final int GRAPH_MONTH_TOP_MARGIN = 130;

	// 左線とグラフの項目表示位置のマージン
	public static final int GRAPH_LINE_START_X_MARGIN = 20;

	/**
	 * Values for displayGraph's state argument.
	 */
	public static final int GRAPH_STATE_DAY = 0;
	public static final int GRAPH_STATE_WEEK = 1;
	public static final int GRAPH_STATE_MONTH = 2;

	/**
	 * Captured once when the renderer is created and converted with local2UTC; it stays fixed
	 * unless setToday is called.
	 */
	private Date today = DateTimeConvertHelper.local2UTC(new Date());
	private GraphAxisRenderer axis;
	private boolean isAnimetion = false;
	/**
	 * -1 means the layout has not yet been set by a displayGraph call.
	 */
	private float rectWidth = -1;
	private float rectMargin = -1;
	private float rectStartPosX = -1;

	public GraphAxisRenderer getAxis() {
		return axis;
	}

	public void setAxis(GraphAxisRenderer axis) {
		this.axis = axis;
	}

	public Date getToday() {
		return today;
	}

	public void setToday(Date today) {
		this.today = today;
	}

	public abstract void displayGraph(int state, boolean isAnime);

	public boolean isAnimetion() {
		return isAnimetion;
	}

	public void setAnimetion(boolean isAnimetion) {
		this.isAnimetion = isAnimetion;
	}

	public float getRectWidth() {
		return rectWidth;
	}

	public void setRectWidth(float rectWidth) {
		this.rectWidth = rectWidth;
	}

	public float getRectMargin() {
		return rectMargin;
	}

	public void setRectMargin(float rectMargin) {
		this.rectMargin = rectMargin;
	}

	public float getRectStartPosX() {
		return rectStartPosX;
	}

	public void setRectStartPosX(float rectStartPosX) {
		this.rectStartPosX = rectStartPosX;
	}

}
