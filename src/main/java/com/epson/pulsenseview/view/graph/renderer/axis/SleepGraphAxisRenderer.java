/*
 * Draws the sleep graph axis by running drawGraphLine under the lock of getUnitStrList, then
 * drawHRate, and then, only in day or variable-day state, a minimum reference line with its text
 * label.
 */
package com.epson.pulsenseview.view.graph.renderer.axis;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.view.meter.MatrixStack;

/**
 * 睡眠グラフX軸レンダラー
 */
public class SleepGraphAxisRenderer extends GraphAxisRenderer {
    public static final String KEY_SLEEP_MAX_VALUE = "sleep.axis.maxText";
    /**
     * Float.MAX_VALUE in minOrgValue means no minimum has been set, which keeps the minimum line
     * hidden; minValue only gives the line's height above the baseline.
     */
    private float minValue = Float.MAX_VALUE;  // 最少値
    private float minOrgValue = Float.MAX_VALUE;  // 最少値のオリジナル値
    private float minPosY;
    private float maxPosY;
    private String minValueStr = ""; // 最少値の文字列
    private Paint unitPaint; // テキスト描画領域

    /**
     * コンストラクタ
     */
    public SleepGraphAxisRenderer() {
        super(true);

        int unitColor = getContext().getResources().getColor(R.color.text3);
        float textSize = 24 * getScreenCoefficient();
        unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unitPaint.setTextSize(textSize);
        unitPaint.setTextAlign(Paint.Align.CENTER);
        unitPaint.setColor(unitColor);
    }

    public void setMaxPosY(float maxPosY) {
        this.maxPosY = maxPosY;
    }

    public float getMinValue() {
        return minValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public void setMinOrgValue(float minOrgValue) {
        this.minOrgValue = minOrgValue;
    }

    public void setMinValueStr(String minValueStr) {
        this.minValueStr = minValueStr;
    }

    @Override
    protected boolean draw(Canvas canvas, MatrixStack matStack) {
        // Holds the monitor of the list returned by getUnitStrList while drawGraphLine runs,
        // excluding any other block synchronized on that same list.
        synchronized (getUnitStrList()) {
            drawGraphLine(canvas);
        }

        drawHRate(canvas);

        if ((getGraphState() == GRAPH_STATE_DAY
                && minOrgValue != Float.MAX_VALUE)
                || (getGraphState() == GRAPH_STATE_VARIABLE_DAY
                && minOrgValue != Float.MAX_VALUE)) {
            // Skipped when minValue lies within 28 units of getStrokeValue(), e.g. a stroke of 120
            // and a min of 100 leave a gap of 20 and no line.
            if (Math.abs(getStrokeValue() - minValue) > 28) {
                // The baseline is design y 384, so minValue 100 places the line at 284, with its
                // label at x 20 and 12 units below the line.
                minPosY = 384 - minValue;
                canvas.drawLine(
                        172 * getScreenCoefficient(),
                        this.minPosY * getScreenCoefficient(), canvas.getWidth() - (float) 18 * getScreenCoefficient(),
                        this.minPosY * getScreenCoefficient(), getStrokePaint());
                canvas.drawText(minValueStr,
                        20 * getScreenCoefficient(),
                        (this.minPosY + 12) * getScreenCoefficient(),
                        getMaxPaint());
            }
        }

        return true;
    }

}
