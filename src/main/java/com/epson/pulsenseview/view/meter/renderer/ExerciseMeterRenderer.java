/*
 * Builds and animates an exercise meter: an icon, three indicator rings sharing a 720 maximum on
 * the full-circle limit, one goal flag, a title and the main value shown as a time string.
 * Indicator parameters must exist before the goal parameters copy from them. The main text
 * renderer must be registered before updateMainText resizes it. Each draw re-formats the current
 * value through MeterCalculation.valueToTime into the named text child. In landscape only the icon
 * stays visible, enlarged fivefold.
 */
package com.epson.pulsenseview.view.meter.renderer;

import android.graphics.Canvas;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.ScreenOrientationHelper;
import com.epson.pulsenseview.view.meter.GoalFlagParam;
import com.epson.pulsenseview.view.meter.IndicatorParam;
import com.epson.pulsenseview.view.meter.MatrixStack;

//各メータ用クラス
//EXERCISE
public class ExerciseMeterRenderer extends MeterRenderer {

    private static final String ID_UNIQUE_INDICATOR_NAME = "Exercise";

    //拡大倍率
    private static final float MAGNIFICATION_MAIN_TEXT_ONE_HUNDRED_HOURS_OR_MORE = 1.3f;
    /**
     * Applied in updateMainText: the larger 1.5 below ONE_HUNDRED_HOURS_MIN and 1.3 at or above
     * it, so longer time strings still fit.
     */
    private static final float MAGNIFICATION_MAIN_TEXT_ONE_HUNDRED_HOURS_LESS = 1.5f;

    //その他
    private static final float GRAPH_EXERCISE_IND_MAX_VALUE = 720;
    
    //右向きフラグ表示
    private static final int FLAG_INDEX_EXERCISE_RIGHT = 0;
    
    //ポインタインデックス
    private static final int IND_INDEX_EXERCISE_EXER = 0;
    /**
     * These follow the order of the entries built in settingIndParam: exer, aerobic, zone.
     */
    private static final int IND_INDEX_EXERCISE_AEROBIC = 1;
    private static final int IND_INDEX_EXERCISE_ZONE = 2;

    /*****************************************************
     * コンストラクタ
     *****************************************************/
    public ExerciseMeterRenderer() {

        // アイコン作成
        setIcon(new IconRenderer(R.drawable.i01_meter_meter_icon_exercise_2x));
        // The landscape branch finds the icon again by this name, so the two must match.
        this.addChild(getIcon(), "iconExercise");

        // インジケータ作成 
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
            // The single flag takes its maximum from indicator 0, which is 720.
            getFlagList().get(mrkIndex).setValueMax(indParam.getValueMax());

            //次の目標器用に
            mrkIndex++;
        }

        //インジケータ設定
        mrkIndex = 0;
        for (IndicatorParam.IndicatorData param : getParam().getParamData()) {
            // Names three indicator children, 0 to 2, in parameter order.
            settingIndicator(param, mrkIndex);
            mrkIndex++;
        }

        //タイトル文作成
        setTitleText(getContext().getString(R.string.exercize_meter_title));

        //タイトルはメイン値の上に表示
        TextRenderer title = new TextRenderer(getTitleText(), 
                getRectOutline().width() / 2, 
                (getRectOutline().height() / 2) - (getTitlePaint().getTextSize() * 2),
                getTitlePaint(),
                false
                );
        // Placed at the horizontal center, two title text sizes above the vertical center.
        addChild(title, "titleExercise");

        // メイン値設定
        // 値を時間表記に変換
        setMainValueText(MeterCalculation.valueToTime(getTextNowValue()));

        //名前設定
        setMainTextName("maindisplayExercise");

        //メインテキストを表示
        setMainTextRenderer(
            new TextRenderer(
                getMainValueText(), 
                (getRectOutline().width() / 2) , 
                (getRectOutline().height() / 2) + (getMainPaint().getTextSize() / 2.5f),
                getMainPaint()
            ));

        //追加
        addChild(getMainTextRenderer(),getMainTextName());
        
        // テキストを更新
        // 桁数による拡大率設定
        // フォントサイズ設定
        // 表示位置設定
        updateMainText();

        //横表示の場合はアイコン以外を表示しない
        if (ScreenOrientationHelper.isLandscape(getContext())) {
            //目標非表示
            for(FlagRenderer flag : getFlagList()) {
                flag.setVisible(false);
            }
            
            //値やタイトル等の表示を隠す
            this.getChild("titleExercise").setVisible(false);
            // Only the title and main value exist as text children here, so only they are hidden;
            // no unit or sign is built for this meter.
            this.getChild("maindisplayExercise").setVisible(false);
            
            //アイコンのみ表示させる
            this.getChild("iconExercise").setScale(5f);
        }
    }

    /*****************************************************
     * 描画
     *****************************************************/
    @Override
    public boolean draw(Canvas canvas, MatrixStack matrixStack) {

        // 親クラス描画メソッド
        super.draw(canvas, matrixStack);


        // The parent draw runs first; the icon is then re-placed and the time string refreshed,
        // e.g. a value of 125 shows "02:05". Font size is not recomputed here.
        getIcon().setPosition(getRectOutline().width() / 2,
                        getRectOutline().height() * MAG_VALUE_BMP_ICON_P_Y);

        // メイン値設定
        // 値を時間表記に変換
        setMainValueText(MeterCalculation.valueToTime(getTextNowValue()));

        //テキスト更新
        ((TextRenderer)this.getChild("maindisplayExercise")).setStrText(getMainValueText());
        // The parent draw result is discarded; this method always returns true.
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
        
        //右向き
        GoalFlagParam.GoalFlagData flag = lookF.createParam(1)[0];
        // createParam(1) yields one entry, which copies indicator 0's maximum and limit, so
        // settingIndParam must run first.
        flag.setValueMax(indParam[0].getValueMax());
        flag.setLimit(indParam[0].getLimit());
        flag.setImageID(R.drawable.i01_meter_view_icon_flag_exercise_2x);
        // 画像の指定
        flag.setImageName("flagExercise0");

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
        indPolicy[0].setValueMax(GRAPH_EXERCISE_IND_MAX_VALUE);
        // All three rings use the full-circle limit, unlike the calorie half circle, and none has
        // setReverse called here.
        indPolicy[0].setLimit(LIMIT_IND_SIRCLE);
        indPolicy[0].setImageID(R.drawable.i01_meter_meter_colorbase_exercise_exer_2x);
        
        // policy2
        indPolicy[1].setValueMax(GRAPH_EXERCISE_IND_MAX_VALUE);
        indPolicy[1].setLimit(LIMIT_IND_SIRCLE);
        indPolicy[1].setImageID(R.drawable.i01_meter_meter_colorbase_exercise_aerobic_2x);
        
        // policy3
        indPolicy[2].setValueMax(GRAPH_EXERCISE_IND_MAX_VALUE);
        indPolicy[2].setLimit(LIMIT_IND_SIRCLE);
        indPolicy[2].setImageID(R.drawable.i01_meter_meter_colorbase_exercise_zone_2x);

    }
    
    /*****************************************************
    * インジケータ作成と設定
    *****************************************************/
   private void settingIndicator(IndicatorParam.IndicatorData param, int indIndex) {
       // インジケータの子の名前を生成
       getIndChildList().add(ID_CHILD_INDICATOR + ID_UNIQUE_INDICATOR_NAME + Integer.toString(indIndex));
       
       // インジケータ生成
       IndicatorRenderer ind = new IndicatorRenderer();
       //設定（メモリの設定はロード時）
       this.addChild(ind, getIndChildList().get(indIndex));
       
       // インジケータ設定
       ind.setIndMax(param.getValueMax());
       // Unlike the calorie meter, the offset flag is not copied, and this constructor never turns
       // it on. The list index must equal indIndex, so calls must run 0, 1, 2 from an empty name
       // list.
       ind.setIndLimit(param.getLimit());
       ind.setImageID(param.getImageID());
       ind.setReverse(param.isReverse());
   }

    @Override
    public void updateMainText() {
        
        // 100時間以上の場合はフォントを小さくする
        if (getTextNowValue() < ONE_HUNDRED_HOURS_MIN) {
            // Compares the raw value, not a digit count; x is never changed, so the text stays at
            // the center set in the constructor.
            getMainPaint().setTextSize(
                            getRectOutline().width()
                                            * MAG_VALUE_TEXT_MAIN_SIZE
                                            * MAGNIFICATION_MAIN_TEXT_ONE_HUNDRED_HOURS_LESS);
            // The baseline depends on the new text size, so it must follow setTextSize.
            getMainTextRenderer().getPos().y =
                            (getRectOutline().height() / 2)
                                            + (getMainPaint().getTextSize() / 2.5f);
        }
        else {
            getMainPaint().setTextSize(
                            getRectOutline().width()
                                            * MAG_VALUE_TEXT_MAIN_SIZE
                                            * MAGNIFICATION_MAIN_TEXT_ONE_HUNDRED_HOURS_OR_MORE);
            getMainTextRenderer().getPos().y =
                            (getRectOutline().height() / 2)
                                            + (getMainPaint().getTextSize() / 2.5f);
        }
    }
}
