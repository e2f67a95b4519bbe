/*
 * Builds and animates a calorie meter: an icon, three indicator rings sharing a 4000 maximum on a
 * half-circle limit, two goal flags, a title, the main value, its unit and a separate sign. The
 * constructor must fill the indicator parameters before the goal parameters, because each flag
 * copies the maximum and limit of an indicator entry. It must also register the main text renderer
 * before updateMainText resizes and moves it. Each draw call re-reads the current value, splits it
 * into a sign and an absolute integer, and writes both into the named text children. In landscape
 * only the icon stays visible, enlarged fivefold.
 */
package com.epson.pulsenseview.view.meter.renderer;

import android.graphics.Canvas;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.ScreenOrientationHelper;
import com.epson.pulsenseview.view.meter.GoalFlagParam;
import com.epson.pulsenseview.view.meter.IndicatorParam;
import com.epson.pulsenseview.view.meter.MatrixStack;

//--------------------------------
//+++ カロリーメータ
//--------------------------------
public class CalorieMeterRenderer extends MeterRenderer {
    // ++++++++++++++++++++++++++++++
    // 表示定数
    // ++++++++++++++++++++++++++++++
    // 拡大倍率
    private static final float MAGNIFICATION_MAIN_TEXT_DIGIT_3_UNDER = 1.5f;
    /**
     * With the 1.5 factor above, these multiply width times MAG_VALUE_TEXT_MAIN_SIZE in
     * updateMainText; wider numbers get smaller factors so they still fit, e.g. the
     * MAIN_TEXT_DIGIT_4 band uses 1.2 and the MAIN_TEXT_DIGIT_6 band uses 1.
     */
    private static final float MAGNIFICATION_MAIN_TEXT_DIGIT_4 = 1.2f;
    private static final float MAGNIFICATION_MAIN_TEXT_DIGIT_5 = 1.1f;
    private static final float MAGNIFICATION_MAIN_TEXT_DIGIT_6 = 1f;
    // その他
    private static final float GRAPH_CALORIE_IND_MAX_VALUE = 4000;

    // 外向きフラグ表示
    private static final int FLAG_INDEX_CALORIE_RIGHT = 0;
    // 内向きフラグ表示
    private static final int FLAG_INDEX_CALORIE_LEFT = 1;
    
    // 自分のインジケータ
    private static final String ID_UNIQUE_INDICATOR_NAME = "Calorie";
    //自身の子メインポインタ
    private static final String ID_CHILD_MAIN_SIGN = "sign";
    //ポインタインデックス
    private static final int IND_INDEX_CALORIE_OUT = 0;
    /**
     * These follow the order of the entries built in settingIndParam: 0 out, 1 resting, 2 in, the
     * last being the only one flagged reverse.
     */
    private static final int IND_INDEX_CALORIE_RESTING = 1;
    private static final int IND_INDEX_CALORIE_IN = 2;
    

    // プラスマイナスの記号
    private static final String MAIN_SIGN_TEXT_PLUS = "+";
    /**
     * The sign is drawn by its own text child, so the main digits never carry a minus; ± is used
     * only when the value is exactly zero.
     */
    private static final String MAIN_SIGN_TEXT_MINUS = "-";
    private static final String MAIN_SIGN_TEXT_PLUSMINUS = "±";
    
    /**
     * Current sign string; it starts as ±, is recomputed in the constructor and on every draw, and
     * is pushed into the "signCalorie" child in draw.
     */
    private String mainSignText;

    /*****************************************************
     * コンストラクタ
     *****************************************************/
    public CalorieMeterRenderer() {
        
        // 基本的に±
        mainSignText = MAIN_SIGN_TEXT_PLUSMINUS;
        
        // 自分のオフセットを使用する
        this.setUseOffset(true);
        
        //--- アイコン作成 ---
        setIcon(new IconRenderer(R.drawable.i01_meter_meter_icon_calorie_2x));
        // Child names such as this one are looked up again in the landscape branch and in draw, so
        // they must stay identical.
        this.addChild(getIcon(), "iconCalorie");
        
        //--- インジケータ作成 ---
        //データをセットしなおし
        settingIndParam();
        
        //-- 目標作成 ---
        //データをセットしなおし
        settingGoalParam();
        
        //-- 目標フラグ作成 ---
        IndicatorParam.IndicatorData indParam = getParam().getParamData()[0];
        // get(mrkIndex) returns the flag just added only while the flag list starts empty and
        // grows by one per pass.
        int mrkIndex = 0;
        for (GoalFlagParam.GoalFlagData goalParam : getGoalParam().getParamData()) {
            //フラグを作る
            getFlagList().add(new FlagRenderer(goalParam.getImageID(), this));
            
            //子に追加
            this.addChild(getFlagList().get(mrkIndex), goalParam.getImageName());
            // Every flag takes its maximum from indicator 0 rather than from its own goal entry;
            // both are 4000 here, so each flag and the rings share one scale.
            getFlagList().get(mrkIndex).setValueMax(indParam.getValueMax());
            
            //次の目標器用に
            mrkIndex++;
        }

        //-- インジケータ設定 ---
        mrkIndex = 0;
        for (IndicatorParam.IndicatorData param : getParam().getParamData()) {
            // The running index names each indicator child, giving three children numbered 0 to 2
            // in parameter order.
            settingIndicator(param, mrkIndex);
            mrkIndex++;
        }

        //タイトル文作成
        setTitleText(getContext().getString(R.string.carolie_meter_title));
        
        //タイトルはメイン値の上に表示
        TextRenderer title = new TextRenderer(getTitleText(), 
                getRectOutline().width() / 2, 
                (getRectOutline().height() / 2) - (getTitlePaint().getTextSize() * 2),
                getTitlePaint(),
                false);
        // The title sits at the horizontal center, two title text sizes above the vertical center,
        // e.g. outline height 400 and text size 20 put it at y 160.
        addChild(title, "titleCalorie");
        
        
        //--- メイン値設定 ---
        //整数部分
        int value = (int)getTextNowValue();
        
        //符号設定
        if (getTextNowValue() < 0) {
            // The int cast truncates toward zero, so -250.7 becomes 250 after Math.abs below and
            // is shown as "-" beside "250".
            mainSignText = MAIN_SIGN_TEXT_MINUS;
        }
        else if (getTextNowValue() == 0) {
            // Only an exact zero gets ±; a fraction such as 0.4 gets "+" while its digits read
            // "0", and -0.4 gets "-" with "0".
            mainSignText = MAIN_SIGN_TEXT_PLUSMINUS;
        }
        else {
            mainSignText = MAIN_SIGN_TEXT_PLUS;
        }
        
        //マイナスは取り外し
        setMainValueText(Integer.toString(Math.abs(value)));
        
        //名前設定
        setMainTextName("maindisplayCalorie");

        //メインテキストを表示
        setMainTextRenderer(
                        new TextRenderer(
                                        getMainValueText(), 
                                        (getRectOutline().width() / 2),
                                        (getRectOutline().height() / 2) + (getMainPaint().getTextSize() / 2.5f),
                                        getMainPaint()));
        
        //追加
        addChild(getMainTextRenderer(),getMainTextName());
        
        // 単位文字列の表示
        // 単位を取得
        // 単位をセットしてテキスト表示
        if (EnvironmentPreferenceHelper.getUnitSystem() == EnvironmentPreferenceHelper.UnitSystemType.IMPERIAL_UNITS) {
            // Only the label switches between the cal and kcal strings by unit system; the shown
            // number is not converted in this class.
            setMainUnitText(getContext().getString(R.string.common_unit_cal));
        }
        else {
            setMainUnitText(getContext().getString(R.string.common_unit_kcal));
        }

        // 表示
        TextRenderer mainunit = new TextRenderer(
                        getMainUnitText(), 
                        getRectOutline().width() - (getRectOutline().width() / 3.5f),
                        getRectOutline().height() - (getRectOutline().height() / 2.8f),
                        getMainUnitPaint(),
                        false);
        // The unit is anchored toward the lower right, e.g. a 350 by 350 outline puts it at x 250
        // (350 - 100) and y 225 (350 - 125).
        addChild(mainunit, "mainunitCalorie");
        
        // 符号サイズ
        getMainSignPaint().setTextSize(getRectOutline().width() * 0.150234f);
        //符号の表示
        TextRenderer sign = 
            new TextRenderer(mainSignText, 
                    (getRectOutline().width() / 3.5f),  
                    (getRectOutline().height() / 2) + (getMainSignPaint().getTextSize() / 2.5f), 
                    getMainSignPaint());
        // The sign is sized at about 15% of the outline width and placed left of center at width /
        // 3.5, e.g. x 100 for width 350, using the same baseline offset rule as the main text.
        addChild(sign, "signCalorie");

        // テキストを更新
        // 桁数による拡大率設定
        // フォントサイズ設定
        // 表示位置設定
        updateMainText();
        
        //横表示の場合はアイコン以外を表示しない
        if (ScreenOrientationHelper.isLandscape(getContext())) {
            //目標非表示
            for(FlagRenderer flag : getFlagList()) {
                // In landscape every flag and every text child is hidden so only the icon remains;
                // the names below must match those given to addChild above.
                flag.setVisible(false);
            }
            
            //値やタイトル等の表示を隠す
            this.getChild("titleCalorie").setVisible(false);
            this.getChild("maindisplayCalorie").setVisible(false);
            this.getChild("mainunitCalorie").setVisible(false);
            this.getChild("signCalorie").setVisible(false);
            
            //アイコンのみ表示させる
            this.getChild("iconCalorie").setScale(5f);
        }
    }
    
    
    /**
     * Calls the parent draw first, then re-places the icon and repeats the constructor's sign and
     * digit logic on the current value, so the text follows value changes without rebuilding
     * children; font size and position from updateMainText are not recomputed here.
     */
    @Override
    public boolean draw(Canvas canvas, MatrixStack matrixStack) {
        
        //親クラス描画
        super.draw(canvas, matrixStack);

        // The icon is re-centered horizontally each frame and placed at height times
        // MAG_VALUE_BMP_ICON_P_Y vertically.
        getIcon().setPosition(getRectOutline().width() / 2, getRectOutline().height() * MAG_VALUE_BMP_ICON_P_Y);
        
        // メイン値設定
        int value = (int)getTextNowValue();
        
        //符号設定
        if (getTextNowValue() < 0) {
            // Same sign rule as the constructor: negative gives "-", exactly zero gives ±,
            // anything else "+".
            mainSignText = MAIN_SIGN_TEXT_MINUS;
        }
        else if (getTextNowValue() == 0) {
            mainSignText = MAIN_SIGN_TEXT_PLUSMINUS;
        }
        else {
            mainSignText = MAIN_SIGN_TEXT_PLUS;
        }
        
        //マイナスは外す
        setMainValueText(Integer.toString(Math.abs(value)));
        
        ((TextRenderer)this.getChild("maindisplayCalorie")).setStrText(getMainValueText());
        ((TextRenderer)this.getChild("signCalorie")).setStrText(mainSignText);

        // The parent draw result is discarded; this method reports true every time.
        return true;
    }

    /*****************************************************
     * 目標管理クラスにデータ参照を差し込み
     *****************************************************/
    private void settingGoalParam() {
        //生成と初期化
        setGoalParam(new GoalFlagParam());
        
        //使用しやすく格納
        GoalFlagParam lookF = this.getGoalParam();
        
        //参照値にするためにグラフのほうのパラメータを格納
        IndicatorParam.IndicatorData[] indParam = this.getParam().getParamData();
        
        //外向き
        GoalFlagParam.GoalFlagData[] flags = lookF.createParam(2);
        // createParam(2) yields two entries; entry 0 is the outward flag and copies the maximum
        // and limit of indicator 0, so settingIndParam must have run first.
        GoalFlagParam.GoalFlagData flag = flags[0];
        flag.setValueMax(indParam[0].getValueMax());
        flag.setLimit(indParam[0].getLimit());
        flag.setImageID(R.drawable.i01_meter_view_icon_flag_calorie_1_2x);
        // 画像の指定
        flag.setImageName("flagCalorie0");
        //内向き
        flag = flags[1];
        // Entry 1 copies indicator 1, the resting ring, instead of indicator 0.
        flag.setValueMax(indParam[1].getValueMax());
        flag.setLimit(indParam[1].getLimit());
        flag.setImageID(R.drawable.i01_meter_view_icon_flag_calorie_2_2x);
        flag.setImageName("flagCalorie1");
        // Only this inward flag is marked left; the outward flag keeps its default.
        flag.setLeft(true);
    }
    
    /*****************************************************
     * インジケータ管理クラスにデータ差し込み
     *****************************************************/
    private void settingIndParam() {
        // 生成と初期化
        this.setParam(new IndicatorParam());

        // パラメータ分セット
        IndicatorParam.IndicatorData[] indPolicy = this.getParam().createParam(3);

        // policy1
        indPolicy[0].setValueMax(GRAPH_CALORIE_IND_MAX_VALUE);
        // All three rings share the 4000 maximum and the half-circle limit and differ only in
        // image and, for the in entry, direction.
        indPolicy[0].setLimit(LIMIT_IND_HALF_SIRCLE);
        indPolicy[0].setImageID(R.drawable.i01_meter_meter_colorbase_calorie_out_2x);
        
        // policy2
        indPolicy[1].setValueMax(GRAPH_CALORIE_IND_MAX_VALUE);
        indPolicy[1].setLimit(LIMIT_IND_HALF_SIRCLE);
        indPolicy[1].setImageID(R.drawable.i01_meter_meter_colorbase_calorie_resting_2x);
        
        // policy3
        indPolicy[2].setValueMax(GRAPH_CALORIE_IND_MAX_VALUE);
        indPolicy[2].setLimit(LIMIT_IND_HALF_SIRCLE);
        indPolicy[2].setImageID(R.drawable.i01_meter_meter_colorbase_calorie_in_2x);
        //逆向きに表示
        indPolicy[2].setReverse(true);
       
    }
    
    /***************************************************** 
    * インジケータ作成と設定  
    *****************************************************/
    private void settingIndicator(IndicatorParam.IndicatorData param, int depth) {
        // インジケータの子の名前を生成
        getIndChildList().add(ID_CHILD_INDICATOR + ID_UNIQUE_INDICATOR_NAME + Integer.toString(depth));
        
        // インジケータ生成
        IndicatorRenderer ind = new IndicatorRenderer();
        //設定（メモリの設定はロード時）
        this.addChild(ind, getIndChildList().get(depth));
        
        // インジケータ設定
        ind.setIndMax(param.getValueMax());
        // Each renderer copies maximum, limit, image and direction from its entry;
        // getIndChildList().get(depth) finds the name just added only if the list started empty
        // and calls arrive with depth 0, 1, 2.
        ind.setIndLimit(param.getLimit());
        ind.setImageID(param.getImageID());
        ind.setReverse(param.isReverse());
        // Indicators inherit the offset flag the constructor turned on for this meter.
        ind.setUseOffset(isUseOffset());
        
    }
    
    /*****************************************************
     * メインテキスト処理
     *****************************************************/
    @Override
    public void updateMainText() {

        // 桁数に応じて拡大率変更
        // 現在値の絶対値をとる
        float val = Math.abs((float) Math.floor(getTextNowValue()));

        // 桁数ににフォントサイズを変更
        if (val >= MAIN_TEXT_DIGIT_6) {
            // The band is picked from |floor(value)|; floor, unlike the cast used for the shown
            // digits, rounds negatives down, so -250.3 is measured as 251 while 250 is displayed.
            // The MAIN_TEXT_DIGIT_6 band and above uses factor 1.
            getMainPaint().setTextSize(
                    getRectOutline().width()
                            * MAG_VALUE_TEXT_MAIN_SIZE
                            * MAGNIFICATION_MAIN_TEXT_DIGIT_6);
            // In the two largest bands the text shifts right of center by width / 17, e.g. 20 for
            // width 340.
            getMainTextRenderer().getPos().x = getRectOutline().width() / 2 + getRectOutline().width() / 17;
            // The baseline is recomputed from the new text size, so it must follow setTextSize.
            getMainTextRenderer().getPos().y = (getRectOutline().height() / 2)
                            + (getMainPaint().getTextSize() / 2.5f);
        }
        else if (val >= MAIN_TEXT_DIGIT_5) {
            getMainPaint().setTextSize(
                            getRectOutline().width()
                                            * MAG_VALUE_TEXT_MAIN_SIZE
                                            * MAGNIFICATION_MAIN_TEXT_DIGIT_5);
            getMainTextRenderer().getPos().x = getRectOutline().width() / 2 + getRectOutline().width() / 17;
            getMainTextRenderer().getPos().y = (getRectOutline().height() / 2)
                            + (getMainPaint().getTextSize() / 2.5f);
        }
        else if (val >= MAIN_TEXT_DIGIT_4) {
            getMainPaint().setTextSize(
                            getRectOutline().width()
                                            * MAG_VALUE_TEXT_MAIN_SIZE
                                            * MAGNIFICATION_MAIN_TEXT_DIGIT_4);
            // The MAIN_TEXT_DIGIT_4 band shifts by the smaller width / 24, about 14.2 for width
            // 340.
            getMainTextRenderer().getPos().x = getRectOutline().width() / 2 + getRectOutline().width() / 24;
            getMainTextRenderer().getPos().y = (getRectOutline().height() / 2)
                            + (getMainPaint().getTextSize() / 2.5f);
        }
        else {
            getMainPaint().setTextSize(
                            getRectOutline().width()
                                            * MAG_VALUE_TEXT_MAIN_SIZE
                                            * MAGNIFICATION_MAIN_TEXT_DIGIT_3_UNDER);
            // Below the lowest threshold the text is centered and uses the largest factor, 1.5.
            getMainTextRenderer().getPos().x = getRectOutline().width() / 2;
            getMainTextRenderer().getPos().y = (getRectOutline().height() / 2)
                            + (getMainPaint().getTextSize() / 2.5f);
        }
    }
}
