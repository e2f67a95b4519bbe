/*
 * Draws the measurement part of a meter on a Canvas: an outline bitmap, goal flags that rotate
 * around the meter centre, fan-shaped indicator sweeps clipped out of a coloured bitmap, a start
 * point mark and an icon. The constructor sizes four text paints and places the start point from
 * the outline rect. Each draw picks the outline bitmap from the indicator parameters and the
 * offset flag, then rotates and places every FlagRenderer from the matching GoalFlagParam entry.
 * The main text value, flag goals and indicator values animate the same way: a setter stores the
 * target, the gap and a per-frame step of gap/60, and calculate() adds one step per call until the
 * value reaches or passes the target, then snaps to it. Every draw returns false until
 * MeterImageManager reports that loading is complete.
 */
package com.epson.pulsenseview.view.meter.renderer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.ScreenOrientationHelper;
import com.epson.pulsenseview.view.meter.GoalFlagParam;
import com.epson.pulsenseview.view.meter.IndicatorParam;
import com.epson.pulsenseview.view.meter.MatrixStack;
import com.epson.pulsenseview.view.meter.MeterImageManager;
import com.epson.pulsenseview.view.meter.MeterTextPaint;
import com.epson.pulsenseview.view.meter.adapter.IMeterAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * メーターの計測データ部を描画します。
 *
 */
public class MeterRenderer extends EffectRenderer {
    // Indicator Child ID
    protected static final String ID_CHILD_INDICATOR = "indicator";
    /**
     * Each ID_CHILD_ value is a key for addChild/getChild; in this class only the start point key
     * is registered, in the constructor.
     */
    protected static final String ID_CHILD_FLAG = "flag";
    protected static final String ID_CHILD_MAIN_DISPLAY = "maindisplay";
    protected static final String ID_CHILD_MAIN_UNIT = "mainunit";
    protected static final String ID_CHILD_TITLE = "title";
    protected static final String ID_CHILD_STARTPOINT = "startpoint";
    protected static final String ID_CHILD_ICON = "icon";

    // Indicator 最大360度
    protected static final float LIMIT_IND_SIRCLE = 360f;

    // Indicator 最大180度
    protected static final float LIMIT_IND_HALF_SIRCLE = 180f;

    /**
     * Fraction of half an image width used as the sideways shift when the offset is on; for a
     * 640-wide image the shift is 320 * 0.009803922, about 3.14 px, to the right for non-left or
     * non-reversed items and to the left otherwise.
     */
    private static final float GLAPH_GAP_DELAY = 0.009803922f;

    // 画像サイズに対する倍率
    private static final float MAG_VALUE_BMP_GOAL_FLAG_O_X = 0.1875f;
    /**
     * These ratios are multiplied by the outline width or by an image rect, so layout follows the
     * loaded bitmap size; for example, a 640-wide outline gives a main text size of round(640 *
     * 0.125195) = 80 and a title size of round(640 * 0.056338) = 36.
     */
    private static final float MAG_VALUE_BMP_GOAL_FLAG_O_Y = 0.28f;
    protected static final float MAG_VALUE_BMP_ICON_P_Y = 0.23125f;
    private static final float MAG_VALUE_BMP_START_POINT_H = 0.1015625f;
    protected static final float MAG_VALUE_TEXT_MAIN_SIZE = 0.125195f;
    private static final float MAG_VALUE_TEXT_MAIN_UNIT_SIZE = 0.056338f;
    private static final float MAG_VALUE_TEXT_TITLE_SIZE = 0.056338f;

    // メインテキストの桁数の境界値
    protected static final float MAIN_TEXT_DIGIT_4 = 1000f;
    protected static final float MAIN_TEXT_DIGIT_5 = 10000f;
    protected static final float MAIN_TEXT_DIGIT_6 = 100000f;

    // 100時間 = 6000分
    protected static final float ONE_HUNDRED_HOURS_MIN = 6000;

    // タイトルテキストの位置調整
    protected static final float TITLE_TEXT_POS_ADJUST = 2f;

    private List<String> indChildList = new ArrayList<String>();

    /**
     * When null, draw stops after the outline and calculate skips all flag animation.
     */
    private GoalFlagParam goalParam;

    /**
     * Must be set before the first draw, because settingOutLine reads its data without a null
     * check.
     */
    private IndicatorParam param;

    /**
     * Loaded in the constructor, but settingOutLine replaces it on every draw.
     */
    private Bitmap bmpOutline;

    /**
     * Always the rect of the plain inside outline, even when a split outline is drawn; text sizes,
     * start point and flag positions all derive from it.
     */
    private RectF rectOutline;

    private Paint titlePaint;

    private Paint mainPaint;

    private Paint mainUnitPaint;

    private Paint mainSignPaint;

    /**
     * Must stay non-null, because setTitleText calls equals on the current value.
     */
    private String titleText = "defaultText";

    private String mainValueText = "012";

    private String mainUnitText = "";

    /**
     * When true and no exercise indicator is present, the split outline is drawn and each flag is
     * shifted sideways by half the outline width times GLAPH_GAP_DELAY.
     */
    private boolean isUseOffset = false;

    /**
     * Read by index together with the goal parameter data in draw, so it needs at least as many
     * entries as that data.
     */
    private List<FlagRenderer> flagList = new ArrayList<FlagRenderer>();

    private AbstractRenderer icon;

    /**
     * Name of the child that calculate redraws while the main text value animates; with the
     * default empty name no child is redrawn.
     */
    private String mainTextName = "";

    private TextRenderer mainTextRenderer;

    /**
     * textValue is the target, textNowValue the displayed value, textGap the distance at the start
     * of the animation and textGapFrame the step added per calculate call.
     */
    private float textValue = 0f;
    private float textNowValue = 0f;
    private float textGap = 0f;
    private float textGapFrame = 0f;

    public List<String> getIndChildList() {
        return indChildList;
    }

    public GoalFlagParam getGoalParam() {
        return goalParam;
    }

    public void setGoalParam(GoalFlagParam goalParam) {
        this.goalParam = goalParam;
    }

    public IndicatorParam getParam() {
        return param;
    }

    public void setParam(IndicatorParam param) {
        this.param = param;
    }

    public Bitmap getBmpOutline() {
        return bmpOutline;
    }

    public RectF getRectOutline() {
        return rectOutline;
    }

    public Paint getTitlePaint() {
        return titlePaint;
    }

    public Paint getMainPaint() {
        return mainPaint;
    }

    public Paint getMainUnitPaint() {
        return mainUnitPaint;
    }

    public Paint getMainSignPaint() {
        return mainSignPaint;
    }

    public String getTitleText() {
        return titleText;
    }

    /**
     * A redraw is requested only when the text really changes, so setting the same title each
     * frame costs nothing.
     */
    public void setTitleText(String titleText) {
        if (!this.titleText.equals(titleText)) {
            this.titleText = titleText;

            requestRedraw();
        }
    }

    public String getMainValueText() {
        return mainValueText;
    }

    public String getMainUnitText() {
        return mainUnitText;
    }

    /**
     * Unlike setTitleText, this setter requests no redraw.
     */
    public void setMainUnitText(String mainUnitText) {
        this.mainUnitText = mainUnitText;
    }

    public boolean isUseOffset() {
        return isUseOffset;
    }

    public void setUseOffset(boolean isUseOffset) {
        this.isUseOffset = isUseOffset;
    }

    public List<FlagRenderer> getFlagList() {
        return flagList;
    }

    /**
     * The new list must line up index by index with the goal parameter data.
     */
    public void setFlagList(List<FlagRenderer> flagList) {
        this.flagList = flagList;
    }

    public AbstractRenderer getIcon() {
        return icon;
    }

    public void setIcon(AbstractRenderer icon) {
        this.icon = icon;
    }

    /**
     * The adapter fills this renderer's indicator values; useAnimation is passed through to it.
     */
    public void updateMeter(IMeterAdapter adapter, boolean useAnimation) {
        adapter.updateIndicator(this, useAnimation);
    }

    /**
     * メイン表示用テキストの描画を行う
     */
    public void updateMainText() {

    }

    /**
     * The outline rect has to be loaded first, because the start point position and all text sizes
     * are computed from it, so MeterImageManager must already hold that image's rect.
     */
    public MeterRenderer() {

        MeterImageManager manager = MeterImageManager.get();
        bmpOutline = manager.getImage(R.drawable.i01_meter_meter_outline_inside_2x);
        rectOutline = manager.getRect(R.drawable.i01_meter_meter_outline_inside_2x);
        addChild(new StartPointRenderer(), ID_CHILD_STARTPOINT);
        // Horizontally centred, at 0.1015625 of the outline height; a 640x640 outline puts it at
        // (320, 65).
        getChild(ID_CHILD_STARTPOINT).setPosition(rectOutline.width() / 2f,
                rectOutline.height() * MAG_VALUE_BMP_START_POINT_H);

        // All four paints start with the same resource colour.
        Resources resources = getContext().getResources();
        int defaultColor = resources.getColor(R.color.text3);

        titlePaint = MeterTextPaint.getPaint();
        titlePaint.setTextSize(Math.round(rectOutline.width() * MAG_VALUE_TEXT_TITLE_SIZE));
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setColor(defaultColor);

        mainPaint = MeterTextPaint.getPaint();
        mainPaint.setTextSize(Math.round(rectOutline.width() * MAG_VALUE_TEXT_MAIN_SIZE));
        mainPaint.setTextAlign(Paint.Align.CENTER);
        mainPaint.setColor(defaultColor);

        // The unit paint uses the default typeface and right alignment, while the other three are
        // centred.
        mainUnitPaint = MeterTextPaint.getPaint();
        mainUnitPaint.setTypeface(Typeface.DEFAULT);
        mainUnitPaint.setTextSize(Math.round(rectOutline.width() * MAG_VALUE_TEXT_MAIN_UNIT_SIZE));
        mainUnitPaint.setTextAlign(Paint.Align.RIGHT);
        mainUnitPaint.setColor(defaultColor);

        // Same size as the main paint, and saved and restored together with it.
        mainSignPaint = MeterTextPaint.getPaint();
        mainSignPaint.setTextSize(Math.round(rectOutline.width() * MAG_VALUE_TEXT_MAIN_SIZE));
        mainSignPaint.setTextAlign(Paint.Align.CENTER);
        mainSignPaint.setColor(defaultColor);
        // The start point stays a child in landscape but is hidden, so its position is still set.
        if(ScreenOrientationHelper.isLandscape(getContext())){
            getChild(ID_CHILD_STARTPOINT).setVisible(false);
        }
    }

    /**
     * Returns false while images are loading. The outline is chosen and drawn first; flags are
     * only rotated, ordered and placed here, and their own draw method paints them.
     */
    @Override
    public boolean draw(Canvas canvas, MatrixStack stack) {
        // ImageManager取得
        MeterImageManager manager = MeterImageManager.get();
        if (!manager.isLoadComplete()) {
            return false;
        }

        // Called every frame, so the outline follows changes to the indicator parameters or the
        // offset flag without an explicit refresh.
        settingOutLine(manager);

        canvas.drawBitmap(bmpOutline, stack.getCurrantMatrix(), new Paint());

        // With no goal parameters, only the outline is drawn.
        if (goalParam == null) {
            return true;
        }

        // Entry i of the goal data drives flagList entry i; a shorter flagList makes get throw
        // IndexOutOfBoundsException.
        GoalFlagParam.GoalFlagData[] data = getGoalParam().getParamData();
        for (int i = 0, max = data.length; i < max; i++) {
            GoalFlagParam.GoalFlagData tmp = data[i];

            FlagRenderer flag = flagList.get(i);
            // Rotation is limit * (nowValue / valueMax), negated for left flags; with limit 180,
            // now 50 and max 100 a right flag turns 90 degrees and a left flag -90.
            float flagParcent = flag.getCalcRotPar();

            flagParcent = !tmp.isLeft() ? flagParcent : -flagParcent;
            flag.setRotate(tmp.getLimit() * flagParcent);

            flag.setZOrder(0.1f);

            float splitOffset = 0;

            // With a 640-wide outline the offset is about +3.14 px for a right flag and -3.14 px
            // for a left one.
            if (isUseOffset) {
                splitOffset = !tmp.isLeft() ? rectOutline.width() / 2f * GLAPH_GAP_DELAY : -(rectOutline.width() / 2f * GLAPH_GAP_DELAY);
            }
            // Each flag is placed at the outline centre; the origin set in the FlagRenderer
            // constructor lies below the flag image, so rotating swings the flag around the
            // centre.
            flag.setPosition(rectOutline.width() / 2f + splitOffset, rectOutline.height() / 2f);
        }

        return true;
    }

    @Override
    protected void calculate() {
        // The text animation steps only while the value differs from its target. Starting at 0,
        // changeTextValue(120, true) gives a gap of 120 and a step of 2, so after 60 calls the
        // value is 120.
        if (textGap != 0 && textNowValue != textValue) {
            textNowValue += textGapFrame;

            // Overshoot from float steps is clamped so the value ends exactly on the target.
            if ((textGap > 0f && textNowValue > textValue) ||
                    (textGap < 0f && textNowValue < textValue)) {
                textNowValue = textValue;
            }

            if (mainTextName != "") {
                getChild(mainTextName).requestRedraw();
            }
        }

        if (goalParam == null) {
            return;
        }

        // Flags that are not animating, or whose goal was unset at their last draw, are skipped;
        // isNoConfig is only refreshed in FlagRenderer.draw.
        for (FlagRenderer flag : getFlagList()) {
            if (!flag.isAnimetion()) {
                continue;
            }

            if (flag.isNoConfig()) {
                continue;
            }

            // If the flag is already at or past its goal before stepping, or the gap is zero, the
            // animation stops without being marked finished.
            if ((flag.getGap() > 0f && flag.getNowValue() < flag.getGoalValue()) ||
                    (flag.getGap() < 0f && flag.getNowValue() > flag.getGoalValue())) {
                flag.setNowValue(flag.getNowValue() + flag.getGapFrame());
            } else {
                flag.setAnimetion(false);
                continue;
            }
            // After the step, reaching or passing the goal snaps to it and marks the animation
            // finished.
            if ((flag.getGap() > 0f && flag.getNowValue() >= flag.getGoalValue()) ||
                    (flag.getGap() < 0f && flag.getNowValue() <= flag.getGoalValue())) {
                flag.setNowValue(flag.getGoalValue());
                flag.setAnimetion(false);
                flag.setAnimetionFinish(true);
            }
            // A redraw is requested for each flag that moved this call.
            requestRedraw();
        }
    }

    /**
     * Outline priority: if any indicator uses the exercise split-realtime image, the
     * split-realtime outline is used; otherwise the offset flag picks the plain or the split
     * outline.
     */
    public void settingOutLine(MeterImageManager manager) {

        IndicatorParam.IndicatorData[] paramData = param.getParamData();

        boolean isLoadExercise = false;
        for (IndicatorParam.IndicatorData indicatorData : paramData) {
            if ((indicatorData.getImageID() == R.drawable.i01_meter_meter_colorbase_exercise_all_split_realtime_2x)) {
                isLoadExercise = true;
                break;
            }
        }
        if (isLoadExercise) {
            bmpOutline = manager.getImage(R.drawable.i01_meter_meter_outline_inside_split_realtime_2x);
        } else if (!isUseOffset) {
            bmpOutline = manager.getImage(R.drawable.i01_meter_meter_outline_inside_2x);
        } else {
            bmpOutline = manager.getImage(R.drawable.i01_meter_meter_outline_inside_split_2x);
        }
    }

    /**
     * Only the main and sign text sizes are kept; restore reads the same keys.
     */
    @Override
    public void save(Bundle outState) {
        outState.putFloat("mainPaintTextSize", getMainPaint().getTextSize());
        outState.putFloat("mainSignPaintTextSize", getMainSignPaint().getTextSize());
    }

    @Override
    public void restore(Bundle savedInstanceState) {
        // Bundle.getFloat returns 0 for a key that is absent, so restoring from a bundle that save
        // did not write sets both sizes to 0.
        getMainPaint().setTextSize(savedInstanceState.getFloat("mainPaintTextSize"));
        getMainSignPaint().setTextSize(savedInstanceState.getFloat("mainSignPaintTextSize"));
    }

    public String getMainTextName() {
        return mainTextName;
    }

    public void setMainTextName(String mainTextName) {
        this.mainTextName = mainTextName;
    }

    /**
     * Without animation, target and displayed value jump together. With animation, the gap is
     * taken from the displayed value, so a change in mid-animation restarts from where the text is
     * now; unlike indicators and flags, the target is not clamped.
     */
    public void changeTextValue(float value, boolean isAnimetion) {
        if (!isAnimetion) {
            this.textValue = value;
            this.textNowValue = value;
        } else {
            this.textValue = value;
            this.textGap = value - this.textNowValue;
            this.textGapFrame = this.textGap / 60f;
        }
    }

    /**
     * updateMainText has an empty body here, so by itself this only stores the text; the call is
     * skipped while no main text renderer is set.
     */
    public void setMainValueText(String text) {
        this.mainValueText = text;

        if (mainTextRenderer != null) {
            updateMainText();
        }
    }

    public float getTextValue() {
        return textValue;
    }

    public float getTextNowValue() {
        return textNowValue;
    }
    public TextRenderer getMainTextRenderer() {
        return mainTextRenderer;
    }

    public void setMainTextRenderer(TextRenderer mainTextRenderer) {
        this.mainTextRenderer = mainTextRenderer;
    }

    /**
     * Draws one bitmap chosen by id; the origin is the top centre of the image, so the position it
     * is given is where that point lands.
     */
    static class IconRenderer extends AbstractRenderer {
        private int iconID;

        @Override
        public boolean draw(Canvas canvas, MatrixStack stack) {
            // ImageManager取得
            MeterImageManager manager = MeterImageManager.get();
            if (!manager.isLoadComplete()) {
                return false;
            }
            canvas.drawBitmap(manager.getImage(iconID), stack.getCurrantMatrix(), new Paint());
            return true;
        }

        public IconRenderer(int imageID) {
            iconID = imageID;

            // The image rect must already be available from MeterImageManager when the renderer is
            // built.
            setOrigin(MeterImageManager.get().getRect(iconID).width() / 2f, 0);
        }
    }

    /**
     * 計測値を扇形で表すIndicatorの描画クラスです。
     */
    public static class IndicatorRenderer extends AbstractRenderer {

        private static final float DEGREE_MAX = 360f;

        /**
         * indValue is the target, nowValue the displayed value, indMax the value that fills the
         * sweep and indLimit the largest sweep in degrees.
         */
        private float indValue = 0f;
        private float indMax = 1f;
        private float indLimit = LIMIT_IND_HALF_SIRCLE;
        /**
         * When true the sweep runs counter-clockwise and the offset shift goes to the left.
         */
        private boolean isReverse = false;
        private int imageID = -1;
        private boolean isUseOffset = false;

        private boolean isAnimetion = false;
        private boolean isAnimetionFinish = false;
        private float nowValue = 0f;
        private float gap = 0f;
        private float gapFrame = 0f;

        public float getIndValue() {
            return indValue;
        }

        public float getIndMax() {
            return indMax;
        }

        public void setIndMax(float max) {
            this.indMax = max;
        }

        public float getIndLimit() {
            return indLimit;
        }

        public void setIndLimit(float limit) {
            this.indLimit = limit;
        }

        public void setReverse(boolean isReverse) {
            this.isReverse = isReverse;
        }

        public void setImageID(int imageID) {
            this.imageID = imageID;
        }

        public void setUseOffset(boolean isUseOffset) {
            this.isUseOffset = isUseOffset;
        }

        public float getNowValue() {
            return nowValue;
        }
        public boolean isAnimetion() {
            return isAnimetion;
        }
        public void setAnimetion(boolean animetion) {
            isAnimetion = animetion;
        }

        /** Creates a fan-shaped clip path. */
        private Path createFanMask(MatrixStack stack,float centerX, float centerY, float radius, float sweepAngle) {
            // The wedge is built in image coordinates and then transformed by the same matrix used
            // for the bitmap, so the clip lines up with the drawn image on the canvas.
            Path fanShapePath = new Path();
            RectF rect = new RectF(centerX - radius, centerY - radius,
                    centerX + radius, centerY + radius);
            // An angle of -90 starts at the top of the circle; a positive sweep runs clockwise and
            // a negative one counter-clockwise, and lineTo back to the centre closes the wedge.
            fanShapePath.arcTo(rect, -90, sweepAngle);
            fanShapePath.lineTo(centerX, centerY);
            fanShapePath.transform(stack.getCurrantMatrix());

            return fanShapePath;
        }

        /**
         * クリッピング処理を呼び出します
         *
         * @param path クリップに使うパス
         */
        private void clipPath(Canvas canvas,Path path) {
            // 透過する部分以外の領域を削る
            canvas.clipPath(path, Region.Op.INTERSECT);
        }

        /**
         * From Android P, clip calls accept only INTERSECT and DIFFERENCE, so on O and later the
         * clip is undone by restore, which pairs with the save at the start of draw.
         */
        private void resetClip(Canvas canvas) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                canvas.restore();
            } else {
                // キャンバス全体との UNION でクリップを解除する
                canvas.clipRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), Region.Op.UNION);
            }
        }

        @Override
        public boolean draw(Canvas canvas, MatrixStack stack) {
            // Android O 以降は save/restore でクリップを戻す
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This save must come before the clip so that resetClip can restore it.
                canvas.save();
            }

            // ImageManager取得
            MeterImageManager manager = MeterImageManager.get();
            if (!manager.isLoadComplete()) {
                return false;
            }
            if (imageID < 0 ) {
                Log.v("MeterError","imageID is not set!! id = "+imageID);
                return false;
            }

            Bitmap imgIndicator = manager.getImage(imageID);

            float splitOffset = 0;

            // The shift is half the image width times GLAPH_GAP_DELAY, applied to the current
            // matrix before the wedge and the bitmap use it.
            if (isUseOffset) {
                splitOffset = !isReverse ? imgIndicator.getWidth() / 2f * GLAPH_GAP_DELAY : -(imgIndicator.getWidth() / 2f * GLAPH_GAP_DELAY);
                stack.getCurrantMatrix().preTranslate(splitOffset, 0);
            }

            // indValueを0のときは円は描画しない
            // 値が設定されていない場合は、円は描画しない

            float percent = 0f;
            // Zero or negative values give percent 0 and an empty wedge. With now 75, max 100 and
            // limit 180 the sweep is 135 degrees, or -135 when reversed.
            if (nowValue > 0f) {
                percent = nowValue / indMax;
            }
            // 万が一、たとえば200などが入ってきたときに回りすぎないようにここでマックスを張る
            if (1 < percent) {
                percent = 1;
            }

            float endAngle = !isReverse ? indLimit * percent : -(indLimit * percent);

            // Only a full positive sweep of 360 or more skips the clip and shows the whole bitmap;
            // any reversed sweep is negative and is always clipped.
            if (endAngle < LIMIT_IND_SIRCLE) {
                // The wedge is centred on the image with a radius of half its height.
                Path path = createFanMask(stack,imgIndicator.getWidth() / 2f, imgIndicator.getHeight() / 2f, imgIndicator.getHeight() / 2f, endAngle);
                clipPath(canvas,path);
            }

            canvas.drawBitmap(
                    imgIndicator,
                    stack.getCurrantMatrix(),
                    new Paint()
            );

            resetClip(canvas);
            return true;
        }

        @Override
        protected void calculate() {
            if (!isAnimetion) {
                return;
            }
            // If the value is already at or past the target, or the gap is zero, the animation
            // stops without being marked finished.
            if ((gap > 0f && nowValue < indValue) ||
                    (gap < 0f && nowValue > indValue)) {
                nowValue += gapFrame;
            } else {
                isAnimetion = false;
                return;
            }
            // Reaching or passing the target snaps to it and marks the animation finished.
            if ((gap > 0f && nowValue >= indValue) ||
                    (gap < 0f && nowValue <= indValue)) {
                nowValue = indValue;
                isAnimetion = false;

                isAnimetionFinish = true;
            }
            requestRedraw();
        }

        @Override
        public void save(Bundle outState) {
            outState.putFloat("nowValue", nowValue);
            outState.putFloat("indValue", indValue);
            outState.putFloat("gap", gap);
            outState.putFloat("gapFrame", gapFrame);
            outState.putBoolean("isAnimetion", isAnimetion);
            outState.putBoolean("isAnimetionFinish", isAnimetionFinish);
        }
        /**
         * nowValue is restored only in mid-animation; a finished animation jumps to the target,
         * and otherwise nowValue keeps its current value. indMax and indLimit are not saved.
         */
        @Override
        public void restore(Bundle savedInstanceState) {
            isAnimetion = savedInstanceState.getBoolean("isAnimetion");
            isAnimetionFinish = savedInstanceState.getBoolean("isAnimetionFinish");
            indValue = savedInstanceState.getFloat("indValue");

            if (isAnimetion) {
                nowValue = savedInstanceState.getFloat("nowValue");
                gap = savedInstanceState.getFloat("gap");
                gapFrame = savedInstanceState.getFloat("gapFrame");
            }

            if (isAnimetionFinish) {
                nowValue = indValue;
            }
        }

        /**
         * 値のセット
         */
        public void setIndValue(float goalValue, boolean isAnimetion) {
            // Without animation the value is not clamped and a redraw is requested at once. With
            // animation the target is clamped to indMax; for now 20, goal 140 and max 100 the
            // target becomes 100, the gap 80 and the step about 1.333, which takes 60 calculate
            // calls.
            if (!isAnimetion) {
                this.indValue = goalValue;
                this.nowValue = goalValue;
                requestRedraw();
            } else {
                this.indValue = goalValue <= indMax ? goalValue : indMax;
                this.gap = this.indValue - this.nowValue;
                this.gapFrame = this.gap / 60f;
                this.isAnimetion = isAnimetion;
                this.isAnimetionFinish = false;
            }
        }

        /**
         * Indicatorの最大値を変換します
         */
        public void changeIndMax(float max) {
            // Keeps the same fraction of the scale: now 50 on a maximum of 100 becomes 100 for a
            // new maximum of 200. indMax itself is not changed here, and with the gap at zero a
            // running animation stops on its next calculate.
            this.indValue = max * (nowValue / indMax);
            this.nowValue = this.indValue;
            this.gap = 0f;
            this.gapFrame = 0f;
        }
    }

    /**
     * Flag描画クラス
     */
    public static class FlagRenderer extends AbstractRenderer {

        // Goalの値　0以下は未設定
        private float goalValue = -1f;
        private boolean isAnimetion = false;
        private boolean isAnimetionFinish = false;
        private int flagID;
        private float nowValue;
        private float valueMax;
        private float gap;
        private float gapFrame;

        private boolean isNoConfig = false;

        /**
         * コンストラクタ
         */
        public FlagRenderer(int imageID, MeterRenderer parent) {

            // The origin is 0.1875 of the flag width across and the flag height plus 0.28 of the
            // outline width down, so at the outline centre the flag stands about 179 px above
            // centre for a 640-wide outline. The parent's offset setting is read only here.
            flagID = imageID;
            MeterImageManager manager = MeterImageManager.get();
            RectF rectFlag = manager.getRect(flagID);
            RectF rect = manager.getRect(parent.isUseOffset() ? R.drawable.i01_meter_meter_outline_inside_split_2x
                    : R.drawable.i01_meter_meter_outline_inside_2x);


            setOrigin(rectFlag.width() * MAG_VALUE_BMP_GOAL_FLAG_O_X, rectFlag.height() + rect.width() * MAG_VALUE_BMP_GOAL_FLAG_O_Y);
        }

        public float getGoalValue() {
            return goalValue;
        }

        public float getNowValue() {
            return nowValue;
        }

        public void setNowValue(float nowValue) {
            this.nowValue = nowValue;
        }

        public float getValueMax() {
            return valueMax;
        }

        public void setValueMax(float valueMax) {
            this.valueMax = valueMax;
        }

        public float getGap() {
            return gap;
        }

        public float getGapFrame() {
            return gapFrame;
        }

        public boolean isAnimetion() {
            return isAnimetion;
        }

        public void setAnimetion(boolean animetion) {
            isAnimetion = animetion;
        }

        public boolean isAnimetionFinish() {
            return isAnimetionFinish;
        }

        public void setAnimetionFinish(boolean isAnimetionFinish) {
            this.isAnimetionFinish = isAnimetionFinish;
        }

        /**
         * 設定値未設定の場合はtrueを返却します
         */
        public boolean isNoConfig() {
            return isNoConfig;
        }

        @Override
        public boolean draw(Canvas canvas, MatrixStack stack) {
            // ImageManager取得
            MeterImageManager manager = MeterImageManager.get();
            if (!manager.isLoadComplete()) {
                return false;
            }

            // A goal of 0 or less hides the flag and makes MeterRenderer.calculate skip its
            // animation.
            isNoConfig = goalValue <= 0;
            if (!isNoConfig) {
                Bitmap bmp = manager.getImage(flagID);
                Paint paint = new Paint();
                paint.setFilterBitmap(true);
                canvas.drawBitmap(bmp, stack.getCurrantMatrix(), paint);
            }

            return true;
        }

        /**
         * 値のセット
         */
        public void setGoalValue(float goalValue, boolean isAnimetion) {
            // Without animation the goal is not clamped and a redraw is requested at once; with
            // animation it is clamped to valueMax and reached in 60 steps of gap/60 from the
            // current nowValue.
            if (!isAnimetion) {
                this.goalValue = goalValue;
                this.nowValue = goalValue;
                requestRedraw();
            } else {
                this.goalValue = goalValue <= valueMax ? goalValue : valueMax;
                this.gap = this.goalValue - this.nowValue;
                this.gapFrame = this.gap / 60f;
                this.isAnimetion = isAnimetion;
                this.isAnimetionFinish = false;
            }
        }

        /**
         * Goalの最高値を変更します
         */
        public void changeFlagMax(float max) {
            // Rescales the goal to the new maximum at the same fraction and stops any animation;
            // valueMax itself is set separately through setValueMax.
            this.goalValue = max * (nowValue / valueMax);
            this.nowValue = this.goalValue;
            this.gap = 0f;
            this.gapFrame = 0f;
        }

        public float getCalcRotPar(){

            // valueMax starts at 0, so setValueMax must be called before this fraction is used for
            // rotation.
            return nowValue / valueMax;
        }

        @Override
        public void save(Bundle outState) {
            outState.putFloat("goalValue", goalValue);
            outState.putFloat("nowValue", nowValue);
            outState.putFloat("gap", gap);
            outState.putFloat("gapFrame", gapFrame);
            outState.putBoolean("isAnimetion", isAnimetion);
            outState.putBoolean("isAnimetionFinish", isAnimetionFinish);
        }
        @Override
        public void restore(Bundle savedInstanceState) {
            // As for indicators, nowValue comes back only in mid-animation, and a finished
            // animation jumps to the goal.
            isAnimetion = savedInstanceState.getBoolean("isAnimetion");
            isAnimetionFinish = savedInstanceState.getBoolean("isAnimetionFinish");
            goalValue = savedInstanceState.getFloat("goalValue");

            if (isAnimetion) {
                nowValue = savedInstanceState.getFloat("nowValue");
                gap = savedInstanceState.getFloat("gap");
                gapFrame = savedInstanceState.getFloat("gapFrame");
            }

            if (isAnimetionFinish) {
                nowValue = goalValue;
            }
        }

    }

    static class StartPointRenderer extends AbstractRenderer {

        public StartPointRenderer() {
            // The origin is the top centre of the start point image, so the constructor's position
            // puts that point on the outline's centre line.
            setOrigin(MeterImageManager.get().getRect(R.drawable.i01_meter_meter_startpoint_2x).width() / 2f, 0);
        }

        @Override
        public boolean draw(Canvas canvas, MatrixStack stack) {
            MeterImageManager manager = MeterImageManager.get();
            if (!manager.isLoadComplete()) {
                return false;
            }
            canvas.drawBitmap(
                    manager.getImage(R.drawable.i01_meter_meter_startpoint_2x),
                    stack.getCurrantMatrix(),
                    new Paint()
            );
            return true;
        }
    }


}
