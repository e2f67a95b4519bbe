/*
 * Builds a circular stress meter with two half-circle indicators, mental (index 0) and physical
 * (index 1, drawn reversed), plus two state icons that show which of the two values is larger. The
 * constructor turns on the offset flag before building the indicators, keeps them in stressIndList
 * in parameter order, and adds the icons as "StressRelax" (mental) and "StressExcite" (physical).
 * On each draw the parent draws first; then setIconScale compares the two indicator values and the
 * icons are placed on either side of the center and scaled by the result. No main number text is
 * shown. StressIconRenderer draws one bitmap from MeterImageManager through the world matrix, and
 * only once the images have loaded.
 */
package com.epson.pulsenseview.view.meter.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.ScreenOrientationHelper;
import com.epson.pulsenseview.view.meter.IndicatorParam;
import com.epson.pulsenseview.view.meter.MatrixStack;
import com.epson.pulsenseview.view.meter.MeterImageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * ストレスレンダラークラス「StressMeterRenderer」
 * <p>
 * ストレスの量と種類を表示する円形のストレスメーターを提供
 *
 */
public class StressMeterRenderer extends MeterRenderer {

    /**
     * メーターに表示するストレスのインデックス（「緊張」）
     */
    private static final int IND_INDEX_STRESS_PHYSICAL = 1;
    /**
     * メーターに表示するストレスのインデックス（「楽しむ」）
     */
    private static final int IND_INDEX_STRESS_MENTAL = 0;
    /**
     * ストレスインジケーターの最大値
     */
    private static final float GRAPH_STRESS_IND_MAX_VALUE = 480.0f;
    /**
     * ストレスメーターのインジケーターの通常拡大率
     */
    private static final float SCALE_BASE = 0.41666666f;
    /**
     * ストレスメーターのインジケーターの最大拡大率
     */
    private static final float SCALE_ICON_MAX = 1.25f;

    /**
     * ストレスメーターのインジケーターの最小拡大率
     */
    private static final float SCALE_ICON_MIN = 0.75f;

    /**
     * ストレスメーターのインジケーター表示順インデックス（比較用の１）
     */
    private static final int SCALE_INDEX_MENTAL = 0;
    /**
     * ストレスメーターのインジケーター表示順インデックス（比較用の２）
     */
    private static final int SCALE_INDEX_PHYSICAL = 1;
    /**
     * インジケーターの固有ID
     */
    private static final String ID_UNIQUE_INDICATOR_NAME = "Stress";

    /**
     * ストレスインジケータ用レンダラーリスト
     */
    private List<IndicatorRenderer> stressIndList = new ArrayList<IndicatorRenderer>();
    /**
     * ストレスメーターのインジケーターを表示するレンダラーのリスト
     */
    private List<StressIconRenderer> stateIconList = new ArrayList<StressIconRenderer>();
    /**
     * ストレスメーターのインジケーター用拡大率の配列
     */
    private float[] iconScales;

    /**
     * コンストラクター
     * <p>
     * ストレスメーターを表現するのに必要なアイコン、テキスト等のレンダラーを生成・追加
     */
    public StressMeterRenderer() {
        // Must come before settingIndicator, because each indicator copies isUseOffset() when it
        // is created.
        setUseOffset(true);

        setIcon(new IconRenderer(R.drawable.i01_meter_meter_icon_stress_2x));
        addChild(getIcon(), "iconStress");
        // Builds the parameters and fills stressIndList, which setIconScale reads by index later
        // in this constructor.
        settingIndParam();
        IndicatorParam appParam = getParam();
        IndicatorParam.IndicatorData[] indData = appParam.getParamData();
        int indIndex = 0;
        for (IndicatorParam.IndicatorData indParam : indData) {
            settingIndicator(indParam, indIndex);
            indIndex++;
        }
        setTitleText(getContext().getString(R.string.stress_meter_title));
        addChild(
                new TextRenderer(
                        getTitleText(),
                        getRectOutline().width() / 2.0f,
                        getRectOutline().height() / 2.0f - getTitlePaint().getTextSize() * 2.0f,
                        getTitlePaint(),
                        false

                ),
                "titleStress"
        );

        // Icon 0 uses the mental image and icon 1 the physical image, matching SCALE_INDEX_MENTAL
        // and SCALE_INDEX_PHYSICAL.
        stateIconList.add(new StressIconRenderer(R.drawable.i02_graph_graph_icon_stress_mental_big_2x));
        stateIconList.add(new StressIconRenderer(R.drawable.i02_graph_graph_icon_stress_physical_big_2x));
        // SCALE_BASE is only the starting scale; the first draw replaces it with the value from
        // iconScales.
        stateIconList.get(0).setScale(SCALE_BASE);
        stateIconList.get(1).setScale(SCALE_BASE);
        // draw finds the icons by these names: "StressRelax" is the mental icon and "StressExcite"
        // the physical one.
        addChild(stateIconList.get(0), "StressRelax");
        addChild(stateIconList.get(1), "StressExcite");
        // The array must exist before setIconScale writes into it; one slot per icon.
        iconScales = new float[2];
        setIconScale();

        // 画面の向きが横のとき
        if (ScreenOrientationHelper.isLandscape(getContext())) {
            getChild("titleStress").setVisible(false);
            // Both state icons are hidden, so landscape shows only the indicators and the enlarged
            // icon.
            stateIconList.get(SCALE_INDEX_MENTAL).setVisible(false); // ストレスアイコンを非表示に
            stateIconList.get(SCALE_INDEX_PHYSICAL).setVisible(false);
            getChild("iconStress").setScale(5.0f); // アイコンは後ろへ拡大
        }
    }

    /**
     * ストレスメーターの場合、メイン表示のテキストを設定せずアイコンを更新
     *
     * @param canvas Canvasオブジェクト
     * @param world　ワールド座標での座標変換結果
     * @return 常にtrue
     */
    @Override
    public boolean draw(Canvas canvas, MatrixStack world) {
        super.draw(canvas, world);
        getIcon().setPosition(
                getRectOutline().width() / 2.0f,
                getRectOutline().height() * MAG_VALUE_BMP_ICON_P_Y
        );
        // Recomputed on every frame, so the larger icon follows the current indicator values.
        setIconScale();
        AbstractRenderer stressDraw = getChild("StressRelax");
        // The mental icon sits right of center and slightly below it: for a 480 x 480 outline, at
        // (300, 260).
        stressDraw.setPosition(
                getRectOutline().width() / 2.0f + getRectOutline().width() / 8.0f,
                getRectOutline().height() / 2.0f + getRectOutline().height() / 24.0f
        );

        stressDraw.setScale(iconScales[SCALE_INDEX_MENTAL]);

        stressDraw = getChild("StressExcite");
        // The physical icon mirrors it on the left, at (180, 260) for a 480 x 480 outline.
        stressDraw.setPosition(
                getRectOutline().width() / 2.0f - getRectOutline().width() / 8.0f,
                getRectOutline().height() / 2.0f + getRectOutline().height() / 24.0f
        );

        stressDraw.setScale(iconScales[SCALE_INDEX_PHYSICAL]);
        return true;
    }

    /**
     * ストレスインジケーターのパラメーター生成
     */
    private void settingIndParam() {
        setParam(new IndicatorParam());
        IndicatorParam appParam = getParam();
        // Two entries, mental at index 0 and physical at index 1, each limited to a half circle
        // with a maximum of 480.
        IndicatorParam.IndicatorData[] data = appParam.createParam(2);
        data[IND_INDEX_STRESS_MENTAL].setValueMax(GRAPH_STRESS_IND_MAX_VALUE);
        data[IND_INDEX_STRESS_MENTAL].setLimit(LIMIT_IND_HALF_SIRCLE);
        data[IND_INDEX_STRESS_MENTAL].setImageID(R.drawable.i01_meter_meter_colorbase_stress_mental_2x);
        data[IND_INDEX_STRESS_PHYSICAL].setValueMax(GRAPH_STRESS_IND_MAX_VALUE);
        data[IND_INDEX_STRESS_PHYSICAL].setLimit(LIMIT_IND_HALF_SIRCLE);
        data[IND_INDEX_STRESS_PHYSICAL].setImageID(R.drawable.i01_meter_meter_colorbase_stress_physical_2x);
        // Only the physical indicator is reversed, so the two halves are drawn in opposite
        // directions.
        data[IND_INDEX_STRESS_PHYSICAL].setReverse(true);
    }

    /**
     * ストレスインジケーターを設定する
     * <p>
     * インジケーター用レンダラー「MeterRenderer.IndicatorRenderer」を生成し、
     * 各パラメーターを設定
     *
     * @param indParam インジケーター用パラメーター
     * @param Index    設定対象インジケーターのインデックス番号
     */
    private void settingIndicator(IndicatorParam.IndicatorData indParam, int Index) {
        getIndChildList().add(ID_CHILD_INDICATOR + ID_UNIQUE_INDICATOR_NAME + Integer.toString(Index));
        IndicatorRenderer draw = new IndicatorRenderer();
        addChild(draw, getIndChildList().get(Index));
        // The list fills in parameter order, so index 0 holds the mental and index 1 the physical
        // indicator, as setIconScale assumes.
        stressIndList.add(draw);
        draw.setIndMax(indParam.getValueMax());
        draw.setIndLimit(indParam.getLimit());
        draw.setImageID(indParam.getImageID());
        draw.setReverse(indParam.isReverse());
        draw.setUseOffset(isUseOffset());
    }

    /**
     * ストレスのインジケーター用アイコンのスケールを設定する（比較により）
     */
    private void setIconScale() {
        // 0.3125 / 0.5208333 は最小・最大拡大率に通常拡大率を掛けた値
        if (stressIndList.get(SCALE_INDEX_MENTAL).getIndValue() == stressIndList.get(SCALE_INDEX_PHYSICAL).getIndValue()) {
            // With equal values, both icons get the small scale (0.75 of the base).
            iconScales[SCALE_INDEX_MENTAL] = 0.3125f;
            iconScales[SCALE_INDEX_PHYSICAL] = 0.3125f;
        } else if (stressIndList.get(SCALE_INDEX_MENTAL).getIndValue() < stressIndList.get(SCALE_INDEX_PHYSICAL).getIndValue()) {
            iconScales[SCALE_INDEX_MENTAL] = 0.3125f;
            iconScales[SCALE_INDEX_PHYSICAL] = 0.5208333f;
        } else {
            iconScales[SCALE_INDEX_MENTAL] = 0.5208333f;
            iconScales[SCALE_INDEX_PHYSICAL] = 0.3125f;
        }
    }

    /**
     * ストレスアイコンレンダラークラス
     *
     * ストレスインジケーター用のアイコンを描画
     */
    static class StressIconRenderer extends AbstractRenderer {
        /**
         * Resource ID of the bitmap that draw fetches from MeterImageManager.
         */
        private int stressIconID;
        private RectF rectIcon;


        public void setStressIconID(int stressIconID) {
            this.stressIconID = stressIconID;
        }
        public RectF getRectIcon() {
            return rectIcon;
        }

        /**
         * コンストラクター
         *
         * @param imageID Drawableに登録したアイコンのID
         */
        public StressIconRenderer(int imageID) {
            stressIconID = imageID;
            // The icon's rectangle comes from the image manager, and the origin is set to its
            // center, half its width and height.
            rectIcon = MeterImageManager.get().getRect(stressIconID);
            setOrigin(rectIcon.width() / 2, rectIcon.height() / 2);
        }

        /**
         * 描画処理
         *
         * @param canvas Canvasオブジェクト
         * @param world　ワールド座標での座標変換結果
         * @return 描画条件を満たさない場合false
         */
        @Override
        public boolean draw(Canvas canvas, MatrixStack world) {
            MeterImageManager meterImage = MeterImageManager.get();
            // Nothing is drawn until the image manager reports that loading is complete, and false
            // is returned.
            if (!meterImage.isLoadComplete()) {
                return false;
            }
            // The save count is kept so that restoreToCount undoes the matrix change even if more
            // states are pushed in between.
            int count = canvas.getSaveCount();
            canvas.save();
            Bitmap iconBitmap = meterImage.getImage(stressIconID);
            BitmapDrawable drawable = new BitmapDrawable(getContext().getResources(), iconBitmap);
            // The bitmap is drawn at its natural size from (0, 0); placement and scale come only
            // from the concatenated world matrix.
            drawable.setBounds(0, 0, drawable.getBitmap().getWidth(), drawable.getBitmap().getHeight());
            canvas.concat(world.getCurrantMatrix());
            drawable.draw(canvas);
            canvas.restoreToCount(count);
            return true;
        }
    }
}
