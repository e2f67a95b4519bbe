/*
 * Draws the calorie graph's axis layer onto a Canvas. It draws a fixed horizontal baseline,
 * optional solid reference lines above and below it with value labels, optional dashed target
 * lines with flag icons, and the time-unit and AM/PM labels. Vertical positions are kept in
 * unscaled units measured from the baseline at 258. They are multiplied by getScreenCoefficient()
 * only at draw time. Callers set offsets, label strings and flags through the setters, and the
 * next draw call reads them; upper items move up by subtracting their offset and lower items move
 * down by adding it.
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

public class CalorieGraphAxisRenderer extends GraphAxisRenderer {

    public static final String KEY_CALORIE_TITLE = "calorie.axis.hRrestText";
    public static final String KEY_CALORIE_MAX_VALUE = "calorie.axis.maxText";
    public static final String KEY_CALORIE_MIN_VALUE = "calorie.axis.minText";
    public static final String KEY_CALORIE_TOP_TARGET_FLAG = "calorie.axis.topflag";
    public static final String KEY_CALORIE_BUTTOM_TARGET_FLAG = "calorie.axis.buttomflag";
    
    private Bitmap topTargetBmp;
    private Bitmap bottomTargetBmp;
    /**
     * Unscaled distance of the upper dashed target line above the baseline; a value of zero or
     * less hides that target.
     */
    private float topTargetValue;
    private float topTargetOrgValue = 0.0f;
    private float bottomTargetValue;
    private float bottomTargetOrgValue = 0.0f;
    private float topTargetPosY;
    private float bottomTargetPosY;
    private Paint textPaint;
    private Rect topTargetSrcRect = new Rect();
    private Rect bottomTargetSrcRect = new Rect();
    private RectF topTargetDstRect = new RectF();
    private RectF bottomTargetDstRect = new RectF();
    private Paint topTargetStrokePaint;
    private Paint bottomTargetStrokePaint;
    /**
     * Unscaled y of the upper and lower reference lines, recomputed on every draw from the
     * baseline and the stroke offsets.
     */
    private float topPosY;
    private float bottomPosY;
    private float topTextPosY;
    private float bottomTextPosY;
    /**
     * Unscaled offsets of the reference lines from the baseline: the top one is subtracted from
     * 258, the bottom one added.
     */
    private int topStrokeValue = 0;
    private int buttomStrokeValue = 0;
    /**
     * Gate values for the reference lines: a line and its label are drawn only while the matching
     * value is greater than zero.
     */
    private float topOrgValue = 0;
    private float buttomOrgValue = 0;
    private int topValue = 0;
    private int buttomValue = 0;
    /**
     * Label text drawn at the left edge beside each reference line; it is drawn exactly as set,
     * with no formatting here.
     */
    private String topValueStr = "";
    private String buttomValueStr = "";
    private Paint targetPaint;
    /**
     * Must be true, together with a positive target value, for either dashed target line and its
     * icon to be drawn.
     */
    private boolean isDrawTarget;

    public void setTopTargetValue(float topTargetValue) {
        this.topTargetValue = topTargetValue;
    }

    /**
     * コンストラクタ
     */
    public CalorieGraphAxisRenderer() {
        super(false);
        final float FONT_SIZE = 32.0f;
        // Unscaled y of the baseline; draw uses the same 258 when it places the baseline and the
        // offset lines.
        final float FIXED_POS_Y = 258;

        // Font size scales with the screen, so a coefficient of 1.5 gives a 48-pixel font from the
        // base size of 32.
        float fontSize = FONT_SIZE * this.getScreenCoefficient();
        // テキスト描画用Paint
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(fontSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(this.getFontColor());
        topPosY = FIXED_POS_Y;
        bottomPosY = FIXED_POS_Y;

        // Target用Paint
        topTargetStrokePaint = new Paint();
        DashPathEffect dpe = new DashPathEffect(new float[] {5, 5}, 0); // ５ピクセルの線と５ピクセルの間隔
        topTargetStrokePaint.setPathEffect(dpe);
        topTargetStrokePaint.setStyle(Paint.Style.STROKE); // 線のスタイル
        // Stroke width is converted from 2 dp to whole pixels, unlike the rest of the geometry,
        // which uses the screen coefficient.
        topTargetStrokePaint.setStrokeWidth(UnitConvertHelper.dp2Pix(2).intValue());
        topTargetStrokePaint.setColor(this.getContext().getResources()
                .getColor(R.color.calorie_out));

        // Target用Paint
        bottomTargetStrokePaint = new Paint();
        DashPathEffect dpe2 = new DashPathEffect(new float[] {5, 5}, 0); // ５ピクセルの線と５ピクセルの間隔
        bottomTargetStrokePaint.setPathEffect(dpe2);
        bottomTargetStrokePaint.setStyle(Paint.Style.STROKE); // 線のスタイル
        bottomTargetStrokePaint.setStrokeWidth(UnitConvertHelper.dp2Pix(2).intValue());
        bottomTargetStrokePaint.setColor(this.getContext().getResources()
                .getColor(R.color.calorie_in));

        this.targetPaint = new Paint();
    }

    @Override
    protected boolean draw(Canvas canvas, MatrixStack matrixStack) {

        // Unscaled layout constants: lines run from x=172 (x=144 for targets) to 18 units short of
        // the canvas's right edge, and the target flag is placed at x=128, starting 20 units above
        // its line and enlarged 1.35 times.
        final int GRAPH_START_X = 172;
        final int GRAPH_END_X_RIGHT = 18;
        final int FIXED_POS_Y = 258;
        final float TARGET_MARKER_SIZE_SCALE = 1.35f;
        final float TARGET_POS_X = 128;
        final float TARGET_POS_Y =20;
        final float TARGET_LINE_START_X = 144;

        MeterImageManager mgrImage = MeterImageManager.get();
        // Nothing is drawn before the flag bitmaps are available; the false result reports that
        // this frame was skipped.
        if (!mgrImage.isLoadComplete()) {
            return false;
        }
        this.topTargetBmp = mgrImage.getImage(R.drawable.i02_graph_view_icon_flag_calorie_1s_2x);
        this.bottomTargetBmp = mgrImage.getImage(R.drawable.i02_graph_view_icon_flag_calorie_2s_2x);

        // The source rectangles cover the whole bitmap, so their right and bottom values are the
        // bitmap's width and height in the icon sizing below.
        topTargetSrcRect.set(0, 0, topTargetBmp.getWidth(), topTargetBmp.getHeight());
        bottomTargetSrcRect.set(0, 0, bottomTargetBmp.getWidth(), bottomTargetBmp.getHeight());

        // タイトル表示
        drawHRate(canvas);

        // 横軸線
        canvas.drawLine(GRAPH_START_X*this.getScreenCoefficient(), FIXED_POS_Y*this.getScreenCoefficient(),
                        canvas.getWidth() - GRAPH_END_X_RIGHT*this.getScreenCoefficient(), FIXED_POS_Y*this.getScreenCoefficient(),
                        this.getLinePaint());

        // With a top offset of 40 and a bottom offset of 30, the lines sit at 218 and 288 in
        // unscaled units.
        topPosY = FIXED_POS_Y - this.topStrokeValue;
        bottomPosY = FIXED_POS_Y + this.buttomStrokeValue;

        // Text baselines sit 12 units below each line, so a 218 line gets its label at 230,
        // roughly centred on the line for this font size.
        topTextPosY = topPosY + 12.0f;
        bottomTextPosY = bottomPosY + 12.0f;

        // Reference lines use the shared stroke paint from the base class, while the targets use
        // their own dashed paints.
        if (this.topOrgValue > 0.0f) {
            // 直線
            canvas.drawLine(GRAPH_START_X*this.getScreenCoefficient(), topPosY*this.getScreenCoefficient(),
                    canvas.getWidth() - GRAPH_END_X_RIGHT*this.getScreenCoefficient(), topPosY*this.getScreenCoefficient(),
                    this.getStrokePaint());

            // テキスト
            canvas.drawText(this.topValueStr, 10.0f * this.getScreenCoefficient(), topTextPosY * this.getScreenCoefficient(),
                    textPaint);
        }
        if (this.buttomOrgValue > 0.0f) {
            // 直線
            canvas.drawLine(GRAPH_START_X*this.getScreenCoefficient(), bottomPosY*this.getScreenCoefficient(),
                    canvas.getWidth() - GRAPH_END_X_RIGHT*this.getScreenCoefficient(), bottomPosY*this.getScreenCoefficient(),
                    this.getStrokePaint());

            // テキスト
            canvas.drawText(this.buttomValueStr, 10.0f * this.getScreenCoefficient(), bottomTextPosY * this.getScreenCoefficient(),
                    textPaint);
        }

        // 上のTarget
        if (isDrawTarget && this.topTargetValue > 0.0f) {
            // With a target value of 100 and a coefficient of 1, the dashed line lies at y=158,
            // and the flag spans from y=138 down by 1.35 times the bitmap height, starting at
            // x=128.
            topTargetPosY = FIXED_POS_Y - this.topTargetValue;

            // 水平線
            canvas.drawLine(TARGET_LINE_START_X * this.getScreenCoefficient(),
                            topTargetPosY * this.getScreenCoefficient(), canvas.getWidth() - GRAPH_END_X_RIGHT * this.getScreenCoefficient(),
                            topTargetPosY * this.getScreenCoefficient(), topTargetStrokePaint);

            // Targetアイコン
            topTargetDstRect.set(TARGET_POS_X * this.getScreenCoefficient(),
                                topTargetPosY * this.getScreenCoefficient() - TARGET_POS_Y * this.getScreenCoefficient(),
                                TARGET_POS_X * this.getScreenCoefficient() + topTargetSrcRect.right * TARGET_MARKER_SIZE_SCALE * this.getScreenCoefficient(),
                                topTargetPosY * this.getScreenCoefficient() + (-TARGET_POS_Y + topTargetSrcRect.bottom * TARGET_MARKER_SIZE_SCALE) * this.getScreenCoefficient());
            canvas.drawBitmap(topTargetBmp, topTargetSrcRect, topTargetDstRect, targetPaint);
        }

        // 下のTarget
        if (isDrawTarget && this.bottomTargetValue > 0.0f) {
            // The lower target mirrors the upper one but is measured downward, so a value of 50
            // puts it at y=308.
            bottomTargetPosY = FIXED_POS_Y + this.bottomTargetValue;

            // 水平線
            canvas.drawLine(TARGET_LINE_START_X * this.getScreenCoefficient(),
                            bottomTargetPosY * this.getScreenCoefficient(),
                            canvas.getWidth() - GRAPH_END_X_RIGHT * this.getScreenCoefficient(),
                            bottomTargetPosY * this.getScreenCoefficient(), bottomTargetStrokePaint);

            // Targetアイコン
            bottomTargetDstRect.set(TARGET_POS_X * this.getScreenCoefficient(),
                                    bottomTargetPosY * this.getScreenCoefficient() - TARGET_POS_Y * this.getScreenCoefficient(),
                                    TARGET_POS_X * this.getScreenCoefficient() + bottomTargetSrcRect.right * TARGET_MARKER_SIZE_SCALE * this.getScreenCoefficient(),
                                    bottomTargetPosY * this.getScreenCoefficient() + (-TARGET_POS_Y + bottomTargetSrcRect.bottom * TARGET_MARKER_SIZE_SCALE) * this.getScreenCoefficient());
            canvas.drawBitmap(bottomTargetBmp, bottomTargetSrcRect, bottomTargetDstRect, targetPaint);
        } else {
            // When the lower target is not drawn, its stored position is reset to zero.
            bottomTargetPosY = 0;
        }

        // Iteration locks on the unit string list so that it cannot change while being drawn. Each
        // string is paired by index with its x position and its paint, so those lists must be at
        // least as long.
        synchronized (this.getUnitStrList()) {
            int index = 0;
            for (String time: this.getUnitStrList()) {
                // Unit labels share a fixed unscaled baseline of y=120.
                canvas.drawText(time, getUnitPosXList().get(index),
                        120.0f*this.getScreenCoefficient(), getPaintList().get(index));
                index++;
            }
        }

        // AM/PM markers are drawn only for the day view in a mode other than 24-hour.
        if (this.getTimeMode() != GRAPH_TIME_MODE_24 && this.getGraphState() == GRAPH_STATE_DAY) {
                for (int i = 0; i < this.getAmpmStrList().size(); i++) {
                    String ampm = this.getAmpmStrList().get(i);
                    // The index i*11+i equals i*12, so marker 0 uses the x of unit label 0 and
                    // marker 1 uses the x of unit label 12. The unscaled baseline is 30*3 = 90.
                    canvas.drawText(ampm, getUnitPosXList().get(i*11 +i), 30.0f*3*this.getScreenCoefficient(), this.getUnitAmPmPaint());
                }
        }
        // True tells the caller that this frame was drawn.
        return true;
    }

    public void setTopTargetOrgValue(float topTargetOrgValue) {
        this.topTargetOrgValue = topTargetOrgValue;
    }

    public void setBottomTargetValue(float bottomTargetValue) {
        this.bottomTargetValue = bottomTargetValue;
    }

    public void setBottomTargetOrgValue(float bottomTargetOrgValue) {
        this.bottomTargetOrgValue = bottomTargetOrgValue;
    }

    public int getTopStrokeValue() {
        return topStrokeValue;
    }

    /**
     * Offsets are in unscaled units and are applied on the next draw call.
     */
    public void setTopStrokeValue(int topStrokeValue) {
        this.topStrokeValue = topStrokeValue;
    }

    public int getButtomStrokeValue() {
        return buttomStrokeValue;
    }

    public void setButtomStrokeValue(int buttomStrokeValue) {
        this.buttomStrokeValue = buttomStrokeValue;
    }

    /**
     * Zero or less hides the upper reference line and its label.
     */
    public void setTopOrgValue(float topOrgValue) {
        this.topOrgValue = topOrgValue;
    }

    public void setButtomOrgValue(float buttomOrgValue) {
        this.buttomOrgValue = buttomOrgValue;
    }

    public int getTopValue() {
        return topValue;
    }

    public void setTopValue(int topValue) {
        this.topValue = topValue;
    }

    public int getButtomValue() {
        return buttomValue;
    }

    public void setButtomValue(int buttomValue) {
        this.buttomValue = buttomValue;
    }

    /**
     * Drawn as given; an empty string draws no visible text but still leaves the line visible.
     */
    public void setTopValueStr(String topValueStr) {
        this.topValueStr = topValueStr;
    }

    public void setButtomValueStr(String buttomValueStr) {
        this.buttomValueStr = buttomValueStr;
    }

    /**
     * Turning this off hides both dashed targets and their flags, whatever the target values are.
     */
    public void setDrawTarget(boolean drawTarget) {
        isDrawTarget = drawTarget;
    }
}
