/*
 * Draws the exercise graph's axis layer. It first draws the graph line and title from the base
 * class, then either a dashed target line with a flag icon or, otherwise, a solid minimum line
 * with a label. Offsets are set through setters in unscaled units measured up from a bottom edge
 * at 384, and they are multiplied by getScreenCoefficient() only when drawn. draw returns false
 * without drawing until MeterImageManager reports its images loaded.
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

public class ExerciseGraphAxisRenderer extends GraphAxisRenderer {

    public static final String  KEY_EXERCISE_TARGET_FLAG = "exercise.axis.flag";
    public static final String  KEY_EXERCISE_MAX_VALUE = "exercise.axis.maxText";
    private float maxPosY;

    public void setMaxPosY(float maxPosY) {
        this.maxPosY = maxPosY;
    }

    /**
     * Flag bitmap, fetched again from MeterImageManager on every draw; its full bounds become the
     * source rectangle.
     */
    private Bitmap targetBmp = null;
    /**
     * Unscaled height of the target line above the bottom edge; draw subtracts it from 384.
     */
    private float targetValue;
    private float targetPosY;
    private Rect targetSrcRect = new Rect();
    private RectF targetDstRect = new RectF();
    /**
     * Gate for the target: its line and icon are drawn only while this is greater than zero and
     * drawing is enabled.
     */
    private float targetOrgValue = 0.0f;
    private float minPosY;
    private float minValue;
    /**
     * Gate for the minimum line; it starts at zero, which already allows the minimum branch to
     * run.
     */
    private float minOrgValue = 0.0f;
    private String minValueStr = "";
    /**
     * Dashed paint for the target line; the separate targetPaint is used only for the flag bitmap.
     */
    private Paint targetPeint;
    private Paint targetPaint;
    private Paint unitPaint;
    private boolean isDrawTarget;

    /**
     * コンストラクタ
     */
    public ExerciseGraphAxisRenderer() {
        super(true);
        final float FONT_SIZE_24 = 24.0f;

        // With a coefficient of 2 this gives a 48-pixel unit font.
        float fontSize = FONT_SIZE_24 * this.getScreenCoefficient();
        int fontColor = this.getContext().getResources().getColor(R.color.text3);

        // 単位用ペイント
        unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unitPaint.setTextSize(fontSize);
        unitPaint.setTextAlign(Paint.Align.CENTER);
        unitPaint.setColor(fontColor);

        // Target用Paint
        targetPeint = new Paint();
        DashPathEffect dpe = new DashPathEffect(new float[] {5, 5}, 0); // ５ピクセルの線と５ピクセルの間隔
        targetPeint.setPathEffect(dpe);
        targetPeint.setStyle(Paint.Style.STROKE); // 線のスタイル
        targetPeint.setStrokeWidth(UnitConvertHelper.dp2Pix(2).intValue());
        targetPeint.setColor(this.getContext().getResources().getColor(R.color.target_exercise));

        this.targetPaint = new Paint();
    }


    @Override
    protected boolean draw(Canvas canvas, MatrixStack matrixStack) {
        MeterImageManager mgrImage = MeterImageManager.get();
        // Unscaled y of the graph's bottom edge, from which the target and minimum heights are
        // measured upward.
        final int GRAPH_END_Y = 384;
        if (!mgrImage.isLoadComplete()) {
            return false;
        }
        this.targetBmp = mgrImage.getImage(R.drawable.i02_graph_view_icon_flag_exercise_s_2x);
        this.targetSrcRect.set(0, 0, targetBmp.getWidth(), targetBmp.getHeight());

        //　グラフ線表示
        drawGraphLine(canvas);

        // タイトル表示
        drawHRate(canvas);

        // Target
        if (isDrawTarget && this.targetOrgValue > 0.0f) {
            // A target value of 120 puts the line at y=264 and the flag's top edge 20 units
            // higher, at 244, with the flag 1.35 times the bitmap size, both scaled.
            targetPosY = GRAPH_END_Y - this.targetValue;

            // 水平線
            final int START_X = 144;
            final int END_X_RIGHT = 18;
            canvas.drawLine(START_X * this.getScreenCoefficient(),
                            targetPosY * this.getScreenCoefficient(),
                            canvas.getWidth() - END_X_RIGHT * this.getScreenCoefficient(),
                            targetPosY * this.getScreenCoefficient(), targetPeint);

            // Targetアイコン
            final float TARGET_MARKER_SIZE_SCALE = 1.35f;
            final int DSTRECT_START_X = 128;
            final int DSTRECT_START_Y = 20;
            targetDstRect.set(DSTRECT_START_X * this.getScreenCoefficient(),
                              (targetPosY - DSTRECT_START_Y) * this.getScreenCoefficient(),
                              DSTRECT_START_X * this.getScreenCoefficient() +
                                (targetSrcRect.right * TARGET_MARKER_SIZE_SCALE) * this.getScreenCoefficient(),
                              (targetPosY - DSTRECT_START_Y) * this.getScreenCoefficient() +
                                (targetSrcRect.bottom * TARGET_MARKER_SIZE_SCALE) * this.getScreenCoefficient());
            canvas.drawBitmap(targetBmp, targetSrcRect, targetDstRect, targetPaint);
        } else if (this.minOrgValue >= 0.0f) {
            // The minimum line is skipped when it would lie within 28 units of the stroke line.
            // For example, with a stroke of 200, a minimum of 180 (gap 20) is hidden and a minimum
            // of 150 (gap 50) is drawn at y=234.
            if (Math.abs(this.getStrokeValue() - this.minValue) > 28.0f) {
                minPosY = GRAPH_END_Y - this.minValue;

                final int START_X = 172;
                final int END_X_RIGHT = 18;
                canvas.drawLine(START_X * this.getScreenCoefficient(), minPosY * this.getScreenCoefficient(),
                                canvas.getWidth() - END_X_RIGHT * this.getScreenCoefficient(), minPosY * this.getScreenCoefficient(),
                                this.getStrokePaint());
                // The label sits at x=20 with its baseline 12 units below the line and uses the
                // base class's max-label paint.
                canvas.drawText(this.minValueStr, 20.0f * this.getScreenCoefficient(),(minPosY + 12.0f)*this.getScreenCoefficient(),
                                this.getMaxPaint());
            }
        } else {
            // When nothing is drawn, both stored positions are reset to zero.
            targetPosY = 0;
            minPosY = 0;
        }

        return true;
    }

    /**
     * Unscaled height above the bottom edge; the next draw call uses it.
     */
    public void setTargetValue(float targetValue) {
        this.targetValue = targetValue;
    }

    public void setTargetOrgValue(float targetOrgValue) {
        this.targetOrgValue = targetOrgValue;
    }

    public float getMinValue() {
        return minValue;
    }

    /**
     * Unscaled height of the minimum line above the bottom edge; draw compares it with the stroke
     * value before drawing.
     */
    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public void setMinOrgValue(float minOrgValue) {
        this.minOrgValue = minOrgValue;
    }

    public void setMinValueStr(String minValueStr) {
        this.minValueStr = minValueStr;
    }

    /**
     * When false, the target is skipped and the minimum branch is tried instead.
     */
    public void setDrawTarget(boolean drawTarget) {
        isDrawTarget = drawTarget;
    }
}
