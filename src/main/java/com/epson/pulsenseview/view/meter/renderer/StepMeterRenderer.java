/*
 * Builds a circular step meter: the constructor adds the step icon, creates two indicator entries
 * (steps and zone) and one goal-flag entry derived from the step entry, then adds flag, indicator,
 * title, main-number and unit children. settingIndParam must run before settingGoalParam, since
 * the goal copies the step entry's maximum and limit. Children are registered under fixed names
 * that the landscape branch and draw later look up. On each draw the parent draws first, then the
 * icon is re-placed and the main string is refreshed from getTextNowValue as a truncated integer.
 * updateMainText picks one of four font magnifications by digit count.
 */
package com.epson.pulsenseview.view.meter.renderer;

import android.graphics.Canvas;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.ScreenOrientationHelper;
import com.epson.pulsenseview.view.meter.GoalFlagParam;
import com.epson.pulsenseview.view.meter.IndicatorParam;
import com.epson.pulsenseview.view.meter.MatrixStack;

/**
 * ステップレンダラークラス「StepMeterRenderer」
 * <p>
 * 歩数を表示する円形のステップメーターを提供
 *
 */
public class StepMeterRenderer extends MeterRenderer {

    /**
     * フラグインデックス　右
     */
    private static final int FLAG_INDEX_STEP_RIGHT = 0;
    /**
     * メーターに表示する歩数インデックス
     */
    private static final int IND_INDEX_STEP_STEP = 0;
    /**
     * メーターに表示する活動量インデックス
     */
    private static final int IND_INDEX_STEP_ZONE = 1;
    /**
     * ステップインジケーターの最大値（歩）
     */
    private static final float GRAPH_STEP_IND_MAX_VALUE = 30000.0f;
    /**
     * ステップメーターのテキスト拡大率（3桁以下の場合）
     */
    private static final float MAGNIFICATION_MAIN_TEXT_DIGIT_3_UNDER = 1.5f;
    /**
     * ステップメーターのテキスト拡大率（4桁の場合）
     */
    private static final float MAGNIFICATION_MAIN_TEXT_DIGIT_4 = 1.3f;
    /**
     * ステップメーターのテキスト拡大率（5桁の場合）
     */
    private static final float MAGNIFICATION_MAIN_TEXT_DIGIT_5 = 1.2f;
    /**
     * ステップメーターのテキスト拡大率（6桁の場合）
     */
    private static final float MAGNIFICATION_MAIN_TEXT_DIGIT_6 = 1.1f;


    /**
     * インジケーターの固有ID
     */
    private static final String ID_UNIQUE_INDICATOR_NAME = "Step";

    /**
     * コンストラクター
     * <p>
     * ステップメーターを表現するのに必要なアイコン、テキスト等のレンダラーを生成・追加
     */
    public StepMeterRenderer() {
        // Registered as "iconStep" so the landscape branch can enlarge it by name.
        setIcon(new IconRenderer(R.drawable.i01_meter_meter_icon_step_2x));
        addChild(getIcon(), "iconStep");
        settingIndParam();
        settingGoalParam();
        // The flags take their range from the step indicator entry, so a flag and the step
        // indicator share the same maximum.
        IndicatorParam.IndicatorData indParam = getParam().getParamData()[IND_INDEX_STEP_STEP];
        GoalFlagParam.GoalFlagData[] flagData = getGoalParam().getParamData();
        int flagIndex = 0;
        // One FlagRenderer is made per goal entry; settingGoalParam creates exactly one, named
        // "flagStep0", which also serves as its child name.
        for (GoalFlagParam.GoalFlagData flagParam : flagData) {
            getFlagList().add(new FlagRenderer(flagParam.getImageID(), this));
            addChild(getFlagList().get(flagIndex), flagParam.getImageName());
            // Sets the flag's maximum to 30000 by way of the step entry, so the flag uses the same
            // scale as the step indicator.
            getFlagList().get(flagIndex).setValueMax(indParam.getValueMax());
            flagIndex++;
        }
        IndicatorParam appParam = getParam();
        IndicatorParam.IndicatorData[] indData = appParam.getParamData();
        int indIndex = 0;
        // Index 0 is the step indicator and index 1 the zone indicator; both use the 30000 maximum
        // and a full-circle limit.
        for (IndicatorParam.IndicatorData indParam2 : indData) {
            settingIndicator(indParam2, indIndex);
            indIndex++;
        }

        // The false flag keeps the title string out of save(); only its position is stored.
        setTitleText(getContext().getString(R.string.step_meter_title));
        addChild(
                new TextRenderer(
                        getTitleText(),
                        getRectOutline().width() / 2.0f,
                        getRectOutline().height() / 2.0f - getTitlePaint().getTextSize() * 2.0f,
                        getTitlePaint(),
                        false
                ),
                "titleStep"
        );

        // The cast truncates, so a value of 1234.9 is shown as "1234".
        setMainValueText(Integer.toString((int)getTextNowValue()));
        setMainTextName("maindisplayStep");
        // The baseline lies 0.4 text sizes below the center, e.g. 40 pixels for a text size of
        // 100.
        setMainTextRenderer(
                new TextRenderer(
                        getMainValueText(),
                        getRectOutline().width() / 2.0f,
                        getRectOutline().height() / 2.0f + getMainPaint().getTextSize() / 2.5f,
                        getMainPaint()
                )
        );
        addChild(getMainTextRenderer(), getMainTextName());
        setMainUnitText(getContext().getString(R.string.common_unit_steps));
        // The unit label sits toward the lower right: for a 350 x 350 outline, x = 350 − 100 = 250
        // and y = 350 − 125 = 225.
        addChild(
                new TextRenderer(
                        getMainUnitText(),
                        getRectOutline().width() - getRectOutline().width() / 3.5f,
                        getRectOutline().height() - getRectOutline().height() / 2.8f,
                        getMainUnitPaint(),
                        false
                ),
                "mainunitStep"
        );
        // Runs after the main renderer exists, because updateMainText moves that renderer's
        // position.
        updateMainText();

        // 画面の向きが横のとき
        if (ScreenOrientationHelper.isLandscape(getContext())) {
            // The flags are hidden together with the texts, so landscape shows only the indicators
            // and the enlarged icon.
            for (FlagRenderer renderer : getFlagList()) {
                renderer.setVisible(false); // 目標flagを非表示に
            }
            getChild("titleStep").setVisible(false);
            getChild("maindisplayStep").setVisible(false);
            getChild("mainunitStep").setVisible(false);
            getChild("iconStep").setScale(5.0f); // アイコンは後ろへ拡大
        }
    }

    /**
     * ステップインジケーターの数値変更
     *
     * @param canvas Canvasオブジェクト
     * @param world　ワールド座標での座標変換結果
     * @return 常にtrue
     */
    @Override
    public boolean draw(Canvas canvas, MatrixStack world) {
        super.draw(canvas, world);

        getIcon().setPosition(getRectOutline().width() / 2.0f, getRectOutline().height() * MAG_VALUE_BMP_ICON_P_Y);
        // Only the string changes per frame; the font size keeps whatever updateMainText last
        // chose.
        setMainValueText(Integer.toString((int)getTextNowValue()));
        TextRenderer draw = ((TextRenderer) getChild("maindisplayStep"));
        draw.setStrText(getMainValueText());
        return true;
    }

    /**
     * ステップインジケーターの目標パラメーターを生成
     */
    private void settingGoalParam() {
        setGoalParam(new GoalFlagParam());
        GoalFlagParam appGoalParam = getGoalParam();
        IndicatorParam.IndicatorData[] indData = getParam().getParamData();
        // createParam(1) gives a single flag entry, at index FLAG_INDEX_STEP_RIGHT (0).
        GoalFlagParam.GoalFlagData[] data = appGoalParam.createParam(1);
        // Reads the step entry, so settingIndParam must already have run; otherwise getParam() has
        // no data to copy.
        data[FLAG_INDEX_STEP_RIGHT].setValueMax(indData[IND_INDEX_STEP_STEP].getValueMax());
        data[FLAG_INDEX_STEP_RIGHT].setLimit(indData[IND_INDEX_STEP_STEP].getLimit());
        data[FLAG_INDEX_STEP_RIGHT].setImageID(R.drawable.i01_meter_view_icon_flag_step_2x);
        // Builds the name "flagStep0", which the constructor also uses as the flag's child name.
        data[FLAG_INDEX_STEP_RIGHT].setImageName("flagStep" + Integer.toString(FLAG_INDEX_STEP_RIGHT));
    }

    /**
     * ステップインジケーターのパラメーターを生成
     */
    private void settingIndParam() {
        setParam(new IndicatorParam());
        IndicatorParam appParam = getParam();
        IndicatorParam.IndicatorData[] indData = appParam.createParam(2);
        indData[IND_INDEX_STEP_STEP].setValueMax(GRAPH_STEP_IND_MAX_VALUE);
        indData[IND_INDEX_STEP_STEP].setLimit(LIMIT_IND_SIRCLE);
        indData[IND_INDEX_STEP_STEP].setImageID(R.drawable.i01_meter_meter_colorbase_step_step_2x);
        indData[IND_INDEX_STEP_ZONE].setValueMax(GRAPH_STEP_IND_MAX_VALUE);
        indData[IND_INDEX_STEP_ZONE].setLimit(LIMIT_IND_SIRCLE);
        indData[IND_INDEX_STEP_ZONE].setImageID(R.drawable.i01_meter_meter_colorbase_step_zone_2x);
    }

    /**
     * インジケーターの設定を行う
     *
     * @param indParam インジケーター用のパラメーター
     * @param Index    設定対象インジケーターのインデックス番号
     */
    private void settingIndicator(IndicatorParam.IndicatorData indParam, int Index) {
        // get(Index) finds the name just added only while entries are appended in index order
        // starting at 0.
        getIndChildList().add(ID_CHILD_INDICATOR + ID_UNIQUE_INDICATOR_NAME + Integer.toString(Index));
        IndicatorRenderer draw = new IndicatorRenderer();
        addChild(draw, getIndChildList().get(Index));
        draw.setIndMax(indParam.getValueMax());
        draw.setIndLimit(indParam.getLimit());
        draw.setImageID(indParam.getImageID());
        draw.setReverse(indParam.isReverse());
        // Copies the current offset flag; this class never sets it, so the indicators take
        // whatever value the base class holds.
        draw.setUseOffset(isUseOffset());
    }

    /**
     * ステップメーターのテキスト変更処理
     * <p>
     * 数値に応じフォントサイズとメイン数値表示用文字の表示位置を変更
     */
    @Override
    public void updateMainText() {

        // The checks run from the largest threshold down, so the first match wins; the factors
        // 1.1, 1.2, 1.3 and 1.5 shrink the text as digits grow, and a 6-digit value is drawn at
        // 1.1 / 1.5 ≈ 0.73 of the size of a 3-digit one. Each branch recomputes y from the new
        // size.
        if (getTextNowValue() >= MAIN_TEXT_DIGIT_6) {
            getMainPaint().setTextSize(
                    getRectOutline().width() * MAG_VALUE_TEXT_MAIN_SIZE * MAGNIFICATION_MAIN_TEXT_DIGIT_6
            );
            getMainTextRenderer().getPos().y =
                    getRectOutline().height() / 2.0f + getMainPaint().getTextSize() / 2.5f;
        } else if (getTextNowValue() >= MAIN_TEXT_DIGIT_5) {
            getMainPaint().setTextSize(
                    getRectOutline().width() * MAG_VALUE_TEXT_MAIN_SIZE * MAGNIFICATION_MAIN_TEXT_DIGIT_5
            );
            getMainTextRenderer().getPos().y =
                    getRectOutline().height() / 2.0f + getMainPaint().getTextSize() / 2.5f;
        } else if (getTextNowValue() >= MAIN_TEXT_DIGIT_4) {
            getMainPaint().setTextSize(
                    getRectOutline().width() * MAG_VALUE_TEXT_MAIN_SIZE * MAGNIFICATION_MAIN_TEXT_DIGIT_4
            );
            getMainTextRenderer().getPos().y =
                    getRectOutline().height() / 2.0f + getMainPaint().getTextSize() / 2.5f;
        } else {
            getMainPaint().setTextSize(
                    getRectOutline().width() * MAG_VALUE_TEXT_MAIN_SIZE * MAGNIFICATION_MAIN_TEXT_DIGIT_3_UNDER
            );
            getMainTextRenderer().getPos().y =
                    getRectOutline().height() / 2.0f + getMainPaint().getTextSize() / 2.5f;
        }
    }
}
