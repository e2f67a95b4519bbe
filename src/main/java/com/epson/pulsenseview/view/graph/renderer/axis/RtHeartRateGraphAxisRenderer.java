/*
 * Draws the real-time heart-rate graph's axis: a baseline at design y 200 running from x 232 to
 * 110 units short of the right edge, plus optional max and min reference lines with text labels.
 * Those two lines are raised above the baseline by the stroke values callers set. Every design
 * coordinate is multiplied by getScreenCoefficient() at draw time. onActive separately derives the
 * same horizontal span from the display width and stores it for getRtHeartrateLineLength.
 */
package com.epson.pulsenseview.view.graph.renderer.axis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.epson.pulsenseview.view.meter.MatrixStack;

/**
 * リアルタイム心拍グラフX軸点線レンダラー
 */
public class RtHeartRateGraphAxisRenderer extends GraphAxisRenderer {
    public static final String KEY_RT_HEARTRATE_MAX_VALUE = "rtheartrate.axis.maxText";

    /**
     * Unscaled design coordinates: the x of the labels, the y of the baseline, and the x where
     * every line starts.
     */
    public static final float RT_HEARTRATE_GRAPH_AXIS_LINE_TEXT_X = 152.0f;
    public static final float RT_HEARTRATE_GRAPH_AXIS_LINE_Y = 200.0f;
    public static final float RT_HEARTRATE_GRAPH_AXIS_LINE_START_X = 232.0f;

    /**
     * Stays 0 until onActive runs, and holds a value truncated to a whole number of pixels.
     */
    private float rtHeartrateLineLength = 0;

    /**
     * Height of the max line above the baseline in design units; 0 or less hides the line and its
     * label.
     */
    private int strokeMaxValue = 0;  // 最大ホトグラムストローク値
    private int strokeMinValue = 0;  // 最小ホトグラムストローク値

    private String minStr;

    /**
     * コンストラクタ
     */
    public RtHeartRateGraphAxisRenderer() {
        super(true);
    }

    public float getRtHeartrateLineLength() {
        return rtHeartrateLineLength;
    }

    public int getStrokeMaxValue() {
        return strokeMaxValue;
    }

    public void setStrokeMaxValue(int strokeMaxValue) {
        this.strokeMaxValue = strokeMaxValue;
    }

    public int getStrokeMinValue() {
        return strokeMinValue;
    }

    public void setStrokeMinValue(int strokeMinValue) {
        this.strokeMinValue = strokeMinValue;
    }

    public void setMinStr(String minStr) {
        this.minStr = minStr;
    }

    @Override
    protected void onActive() {
        Display disp = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        disp.getMetrics(dm);
        Point point = new Point();
        disp.getSize(point);
        // Display width minus the 110-unit right margin and the 232-unit start, both scaled: width
        // 1080 at coefficient 1.5 gives 1080 - 165 - 348 = 567, the same span draw uses when the
        // canvas is as wide as the display.
        rtHeartrateLineLength = (int) (point.x - (float) 110 * getScreenCoefficient() - RT_HEARTRATE_GRAPH_AXIS_LINE_START_X * getScreenCoefficient() );
    }

    @Override
    protected boolean draw(Canvas canvas, MatrixStack matStack) {
        float startX = RT_HEARTRATE_GRAPH_AXIS_LINE_START_X * getScreenCoefficient();
        float endX = canvas.getWidth() - (float) 110 * getScreenCoefficient();
        float startY = RT_HEARTRATE_GRAPH_AXIS_LINE_Y * getScreenCoefficient();

        canvas.drawLine(startX, startY,
                endX , startY ,getLinePaint());

        // A max of 50 puts the line at design y 150 and its label baseline 12 units lower, at 162.
        if( strokeMaxValue > 0 ) {
            canvas.drawLine(startX, (RT_HEARTRATE_GRAPH_AXIS_LINE_Y - strokeMaxValue) * getScreenCoefficient(),
                            endX , (RT_HEARTRATE_GRAPH_AXIS_LINE_Y - strokeMaxValue) * getScreenCoefficient(),getStrokePaint());
            canvas.drawText(getMaxStr(),
                            RT_HEARTRATE_GRAPH_AXIS_LINE_TEXT_X * getScreenCoefficient(),
                            ( RT_HEARTRATE_GRAPH_AXIS_LINE_Y - strokeMaxValue + 12) * getScreenCoefficient(),
                            getMaxPaint());
        }

        // The min line needs a positive value more than 28 units from the max, so max 60 with min
        // 40 (a gap of 20) draws only the max line; the min label reuses getMaxPaint.
        if( Math.abs(strokeMaxValue - strokeMinValue) > 28 && strokeMinValue > 0 ) {
            canvas.drawLine(startX, (RT_HEARTRATE_GRAPH_AXIS_LINE_Y - strokeMinValue) * getScreenCoefficient(),
                            endX , (RT_HEARTRATE_GRAPH_AXIS_LINE_Y - strokeMinValue) * getScreenCoefficient(),getStrokePaint());
            canvas.drawText(minStr,
                            RT_HEARTRATE_GRAPH_AXIS_LINE_TEXT_X * getScreenCoefficient(),
                            ( RT_HEARTRATE_GRAPH_AXIS_LINE_Y - strokeMinValue + 12) * getScreenCoefficient(),
                            getMaxPaint());
        }
        return true;
    }

}
