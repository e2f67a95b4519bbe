/*
 * Builds a circular sleep meter: the constructor adds the sleep icon, one indicator child per
 * entry of the two-entry shallow/deep parameter set, a title and a time-formatted main value, then
 * sizes the main text and, in landscape, hides both texts and enlarges the icon. settingIndParam
 * has to run before the indicator loop because settingIndicator reads the IndicatorData it
 * creates. Each draw lets the parent draw, then re-places the icon and refreshes the main string
 * from getTextNowValue. updateMainText sets the main text's size and baseline from that same
 * value.
 */
package com.epson.pulsenseview.view.meter.renderer;

import android.graphics.Canvas;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.ScreenOrientationHelper;
import com.epson.pulsenseview.view.meter.IndicatorParam;
import com.epson.pulsenseview.view.meter.MatrixStack;

/**
 * 睡眠レンダラークラス「SleepMeterRenderer」
 * <p>
 * 睡眠を表示する円形の時間メーターを提供
 *
 */
public class SleepMeterRenderer extends MeterRenderer {

    /**
     * メーターに表示する睡眠インデックス（浅い）
     */
    private static final int IND_INDEX_SLEEP_SHALLOW = 0;
    /**
     * メーターに表示する睡眠インデックス（深い）
     */
    private static final int IND_INDEX_SLEEP_DEEP = 1;
    /**
     * 睡眠インジケーターの最大値
     */
    private static final float GRAPH_SLEEP_IND_MAX_VALUE = 24 * 60 * 0.5f;
    /**
     * 睡眠メーターのメイン数値表示用文字の拡大率（0〜99時間59分の場合）
     */
    private static final float MAGNIFICATION_MAIN_TEXT_ONE_HUNDRED_HOURS_LESS = 1.5f;
    /**
     * 睡眠メーターのメイン数値表示用文字の拡大率（100時間以上の場合）
     */
    private static final float MAGNIFICATION_MAIN_TEXT_ONE_HUNDRED_HOURS_OR_MORE = 1.3f;


    /**
     * 睡眠インジケーターの固有ID
     */
    private static final String ID_UNIQUE_INDICATOR_NAME = "Sleep";

    /**
     * コンストラクター
     * <p>
     * 睡眠用のアイコン、タイトルテキスト、メイン数値のテキスト、
     * インジケーターパラメーターを設定し、生成
     */
    public SleepMeterRenderer() {
        // The icon is registered under the name "iconSleep" so the landscape branch below can find
        // it again with getChild.
        setIcon(new IconRenderer(R.drawable.i01_meter_meter_icon_sleep_2x));
        addChild(getIcon(), "iconSleep");
        settingIndParam();
        // The array holds index 0 (shallow) and index 1 (deep), so the loop adds the indicator
        // children in that order with indIndex matching each entry's position.
        IndicatorParam appParam = getParam();
        IndicatorParam.IndicatorData[] indData = appParam.getParamData();
        int indIndex = 0;
        for (IndicatorParam.IndicatorData indParam : indData) {
            settingIndicator(indParam, indIndex);
            indIndex++;
        }
        // The title baseline sits two title text sizes above the vertical center; the false flag
        // keeps the title string out of save(), so only its position is stored and restored.
        setTitleText(getContext().getString(R.string.sleep_meter_title));
        addChild(
                new TextRenderer(
                        getTitleText(),
                        getRectOutline().width() / 2.0f,
                        getRectOutline().height() / 2.0f - getTitlePaint().getTextSize() * 2.0f,
                        getTitlePaint(),
                        false
                ),
                "titleSleep"
        );

        setMainValueText(MeterCalculation.valueToTime(getTextNowValue()));

        setMainTextName("maindisplaySleep");
        // The baseline is set 0.4 text sizes below the center, e.g. a text size of 100 puts it 40
        // below height / 2; updateMainText recomputes this after changing the size.
        setMainTextRenderer(
                new TextRenderer(
                        getMainValueText(),
                        getRectOutline().width() / 2.0f,
                        getRectOutline().height() / 2.0f + getMainPaint().getTextSize() / 2.5f,
                        getMainPaint()
                )
        );
        addChild(getMainTextRenderer(), getMainTextName());
        // Must follow setMainTextRenderer, because updateMainText writes into
        // getMainTextRenderer().getPos().
        updateMainText();

        // 画面の向きが横のとき
        if (ScreenOrientationHelper.isLandscape(getContext())) {
            getChild("titleSleep").setVisible(false);
            getChild("maindisplaySleep").setVisible(false);
            getChild("iconSleep").setScale(5.0f); // アイコンは後ろへ拡大
        }
    }

    /**
     * 描画処理
     * <p>
     * アイコンの位置を設定し、メイン表示用の文字列を更新
     *
     * @param canvas Canvasオブジェクト
     * @param world　ワールド座標での座標変換結果
     * @return 常にtrue
     */
    @Override
    public boolean draw(Canvas canvas, MatrixStack world) {
        super.draw(canvas, world);

        // The icon stays centered horizontally, with its y a fixed fraction of the outline height,
        // recomputed on every draw so it follows the current outline size.
        getIcon().setPosition(getRectOutline().width() / 2.0f, getRectOutline().height() * MAG_VALUE_BMP_ICON_P_Y);
        // Only the string is replaced here; the text size and baseline stay as updateMainText last
        // set them.
        setMainValueText(MeterCalculation.valueToTime(getTextNowValue()));
        TextRenderer draw = ((TextRenderer) getChild("maindisplaySleep"));
        draw.setStrText(getMainValueText());
        return true;
    }

    /**
     * 睡眠インジケーターのパラメーター生成
     */
    private void settingIndParam() {
        setParam(new IndicatorParam());
        IndicatorParam appParam = getParam();
        // createParam(2) yields one entry per sleep index constant, and the constructor's loop
        // turns each into one indicator.
        IndicatorParam.IndicatorData[] data = appParam.createParam(2);
        // 24 * 60 * 0.5 evaluates to 720.0f; shallow and deep share this maximum, so both are
        // scaled against the same full range.
        data[IND_INDEX_SLEEP_SHALLOW].setValueMax(GRAPH_SLEEP_IND_MAX_VALUE);
        data[IND_INDEX_SLEEP_SHALLOW].setLimit(LIMIT_IND_SIRCLE);
        data[IND_INDEX_SLEEP_SHALLOW].setImageID(R.drawable.i01_meter_meter_colorbase_sleep_shallow_2x);
        data[IND_INDEX_SLEEP_DEEP].setValueMax(GRAPH_SLEEP_IND_MAX_VALUE);
        data[IND_INDEX_SLEEP_DEEP].setLimit(LIMIT_IND_SIRCLE);
        data[IND_INDEX_SLEEP_DEEP].setImageID(R.drawable.i01_meter_meter_colorbase_sleep_deep_2x);
    }

    /**
     * インジケーターの設定
     * <p>
     * インジケーター用レンダラー「MeterRenderer.IndicatorRenderer」を生成し、
     * 各パラメーターを設定
     *
     * @param indParam インジケーター用パラメーター
     * @param Index    設定対象インジケーターのインデックス番号
     */
    private void settingIndicator(IndicatorParam.IndicatorData indParam, int Index) {
        // get(Index) returns the name just added only while the list gains exactly one entry per
        // index, starting at 0, as the constructor's loop does.
        getIndChildList().add(ID_CHILD_INDICATOR + ID_UNIQUE_INDICATOR_NAME + Integer.toString(Index));
        IndicatorRenderer draw = new IndicatorRenderer();
        addChild(draw, getIndChildList().get(Index));
        draw.setIndMax(indParam.getValueMax());
        draw.setIndLimit(indParam.getLimit());
        draw.setImageID(indParam.getImageID());
        draw.setReverse(indParam.isReverse());
        // The offset flag is copied at creation time, so it has to be set before the indicators
        // are built.
        draw.setUseOffset(isUseOffset());
    }

    /**
     * 睡眠メーターのメイン数値表示用文字の表示位置と大きさの更新処理
     * <p>
     * 数値に応じテキスト拡大率を設定し、表示位置を更新
     */
    @Override
    public void updateMainText() {
        // Below ONE_HUNDRED_HOURS_MIN the text uses factor 1.5, otherwise 1.3, so the longer
        // string is drawn at 1.3 / 1.5 ≈ 0.87 of the size; in both branches y is recomputed
        // because the baseline offset depends on the new size.
        if (getTextNowValue() < ONE_HUNDRED_HOURS_MIN) {
            getMainPaint().setTextSize(
                    getRectOutline().width() * MAG_VALUE_TEXT_MAIN_SIZE * MAGNIFICATION_MAIN_TEXT_ONE_HUNDRED_HOURS_LESS
            );
            getMainTextRenderer().getPos().y =
                    getRectOutline().height() / 2.0f + getMainPaint().getTextSize() / 2.5f;
        } else {
            getMainPaint().setTextSize(
                    getRectOutline().width() * MAG_VALUE_TEXT_MAIN_SIZE * MAGNIFICATION_MAIN_TEXT_ONE_HUNDRED_HOURS_OR_MORE
            );
            getMainTextRenderer().getPos().y =
                    getRectOutline().height() / 2.0f + getMainPaint().getTextSize() / 2.5f;
        }
    }
}
