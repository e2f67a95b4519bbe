/*
 * Draws the step graph axis once MeterImageManager has finished loading. It fetches the flag
 * bitmap and runs drawGraphLine and drawHRate. When the target is enabled and its original value
 * is positive, it adds a dashed target line with a flag icon at its left end. draw returns false
 * while images are still loading and true after drawing.
 */
package com.epson.pulsenseview.view.graph.renderer.axis;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.UnitConvertHelper;
import com.epson.pulsenseview.view.meter.MatrixStack;
import com.epson.pulsenseview.view.meter.MeterImageManager;

/**
 * 歩数グラフX軸レンダラー
 */
public class StepGraphAxisRenderer extends GraphAxisRenderer {
    public static final String KEY_STEP_MAX_VALUE = "step.axis.maxText";
    public static final String KEY_STEP_TARGET_FLAG = "step.axis.flag";
    private boolean isDrawTarget; // 目標を描画するかのflag
    private float targetPosY; // 目標歩数のグラフのY座標pos
    /**
     * Height of the target line above the baseline at design y 384, in design units;
     * targetOrgValue only decides whether the line is drawn.
     */
    private float targetValue;  // 目標歩数スケール歩数
    private Rect targetSrcRect = new Rect();
    private Bitmap targetBmp;
    private RectF targetDstRect = new RectF();
    private float targetOrgValue = 0.0f;
    private Paint targetPaint = new Paint();
    private float maxPosY;

    public void setMaxPosY(float maxPosY) {
        this.maxPosY = maxPosY;
    }

    /**
     * コンストラクタ
     */
    public StepGraphAxisRenderer() {
        super(true);
        // Dash pattern of 5 pixels drawn and 5 skipped, stroked 2 dp wide in the target_step
        // color.
        targetPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 0));
        targetPaint.setStyle(Paint.Style.STROKE);
        targetPaint.setStrokeWidth(UnitConvertHelper.dp2Pix(2).intValue());
        targetPaint.setColor(getContext().getResources().getColor(R.color.target_step));
    }

    public void setTargetValue(float targetValue) {
        this.targetValue = targetValue;
    }

    public void setTargetOrgValue(float targetOrgValue) {
        this.targetOrgValue = targetOrgValue;
    }

    public void setDrawTarget(boolean drawTarget) {
        this.isDrawTarget = drawTarget;
    }

    @Override
    protected boolean draw(Canvas canvas, MatrixStack matStack) {
        MeterImageManager imgMgr = MeterImageManager.get();
        if (!imgMgr.isLoadComplete()) {
            return false;
        }
        targetBmp = imgMgr.getImage(R.drawable.i02_graph_view_icon_flag_step_s_2x);

        // The source rectangle covers the whole bitmap and is refreshed every frame from the
        // current image.
        targetSrcRect.set(0, 0, targetBmp.getWidth(), targetBmp.getHeight());

        drawGraphLine(canvas);

        drawHRate(canvas);

        if (isDrawTarget && targetOrgValue > 0) {
            // A targetValue of 150 puts the line at design y 234, running from x 144 to 18 units
            // short of the right edge.
            targetPosY = 384 - targetValue;
            canvas.drawLine(
                    144 * getScreenCoefficient(),
                    this.targetPosY * getScreenCoefficient(), canvas.getWidth() - (float) 18 * getScreenCoefficient(),
                    this.targetPosY * getScreenCoefficient(), targetPaint);
            // The flag spans 1.35 times its bitmap size in design units, with its left edge at x
            // 128 and its top 20 units above the line; a 40-pixel-wide bitmap ends at 40 * 1.35 +
            // 128 = 182.
            targetDstRect.set(
                    128 * getScreenCoefficient(),
                    (this.targetPosY - 20) * getScreenCoefficient(),
                    (targetSrcRect.right * 1.35f + 128)
                            * getScreenCoefficient(),
                    (this.targetPosY - 20 + targetSrcRect.bottom * 1.35f)
                            * getScreenCoefficient());
            canvas.drawBitmap(targetBmp, targetSrcRect, targetDstRect, targetPaint);
        }
        return true;
    }

}
