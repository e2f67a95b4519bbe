/*
 * Builds the calorie graph as one bar child per hour or day and passes scale values to the calorie
 * axis. A caller first sets the day, week or month entity through the setters, then calls
 * displayGraph with a tab index. displayGraph removes the previous bars, configures the axis for
 * that tab and hands off to initDayGraph, initWeekGraph or initMonthGraph. Each init method
 * builds, for every slot, two stacked upper rectangles (resting calories, then active above them)
 * rising from a baseline at y 258, and one lower rectangle for taken calories hanging below it. It
 * then registers the bar as a child and optionally animates it, while the shared barList holds
 * only the current tab's bars.
 */
package com.epson.pulsenseview.view.graph.renderer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.entity.meter.WEDataCalorieEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyCalorieEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.view.graph.renderer.axis.CalorieGraphAxisRenderer;
import com.epson.pulsenseview.view.graph.renderer.primitive.ContrastBarGraphRenderer;
import com.epson.pulsenseview.view.meter.MatrixStack;
import com.epson.pulsenseview.view.meter.renderer.RendererAnimatorFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds one entity per period, and only the entity for the requested tab is read, so it must be
 * set before displayGraph is called for that tab.
 */
public class CalorieGraphRenderer extends GraphRenderer {

    // グラフオブジェクトのリスト
    private List<ContrastBarGraphRenderer> barList = new ArrayList<ContrastBarGraphRenderer>();
    /**
     * Child keys are one of these prefixes plus the slot index; for example, hour 5 of the day tab
     * is registered as calorie.day.graph.5, and the separate prefixes keep the keys of different
     * tabs distinct.
     */
    public final static String KEY_CALORIE_DAY_GRAPH_BASE = "calorie.day.graph.";
    public final static String KEY_CALORIE_WEEK_GRAPH_BASE = "calorie.week.graph.";
    public final static String KEY_CALORIE_MONTH_GRAPH_BASE = "calorie.month.graph.";

    // カロリー情報オブジェクト
    private WEDataDailyCalorieEntity weDailyCalorieEntity;
    /**
     * Week and month share one entity type; besides the bar values, their start dates set the axis
     * start day in displayGraph.
     */
    private WEDataCalorieEntity weWeekCalorieEntity;
    private WEDataCalorieEntity weMonthCalorieEntity;

    // インデックス
    private final static int RECT_INDEX = 0;
    private final static int GRADIENT_INDEX_MAX = 1;
    private final static int GRADIENT_INDEX_FIRST = 0;
    /**
     * Number of stacked segments in each upper bar: index 0 is resting calories and index 1 is
     * active calories. The upper gradient arrays and the per-bar rectangle arrays are sized by it.
     */
    private static final int CALORIE_GRAPH_STACK_BAR_MAX = 2;

    /**
     * Length of each bar's grow-in animation, 500 ms; every bar gets its own animator of this
     * length.
     */
    private static final long GRAPH_ANIMETION_TIME_MILLISECOND = 500;

    /**
     * Gradient colour resource ids for the upper segments, aligned with the stack index: element 0
     * colours the resting segment and element 1 the active one. The same array references are
     * passed to every bar.
     */
    private int[] topGradStartColArray = new int[CALORIE_GRAPH_STACK_BAR_MAX]; // グラデーション開始色
    private int[] topGradEndColArray;   // グラデーション終了色
    /**
     * The lower bar has a single segment, so its start and end gradient arrays hold one id each.
     */
    private int[] buttomGradStartColArray; // グラデーション開始色
    private int[] buttomGradEndColArray;   // グラデーション終了色

    /**
     * コンストラクタ
     */
    public CalorieGraphRenderer() {
        // Only R.color resource ids are stored here, not resolved colour values, so no Context is
        // needed at construction time.
        topGradStartColArray[0] = R.color.calorie_out_gradient_graph2;
        topGradStartColArray[1] = R.color.calorie_out_act_gradient_graph2;
        topGradEndColArray = new int[CALORIE_GRAPH_STACK_BAR_MAX];
        topGradEndColArray[0] = R.color.calorie_out_gradient_graph1;
        topGradEndColArray[1] = R.color.calorie_out_act_gradient_graph1;
        buttomGradStartColArray = new int[1];
        buttomGradStartColArray[0] = R.color.calorie_in_gradient_graph2;
        buttomGradEndColArray = new int[1];
        buttomGradEndColArray[0] = R.color.calorie_in_gradient_graph1;
    }

    /**
     * 一日のグラフ情報を設定する
     *
     * @param weDailyCalorieEntity 一日のカロリー消費情報
     */
    public void setWeDailyCalorieEntity(WEDataDailyCalorieEntity weDailyCalorieEntity) {
        // Only stored; nothing is rebuilt or redrawn until displayGraph is called.
        this.weDailyCalorieEntity = weDailyCalorieEntity;
    }

    /**
     * 一週間のグラフ情報を設定する
     *
     * @param weWeekCalorieEntity 一週間のカロリー消費情報
     */
    public void setWeWeekCalorieEntity(WEDataCalorieEntity weWeekCalorieEntity) {
        this.weWeekCalorieEntity = weWeekCalorieEntity;
    }

    /**
     * １か月のグラフ情報を設定する
     *
     * @param weMonthCalorieEntity １か月のカロリー消費情報
     */
    public void setWeMonthCalorieEntity(WEDataCalorieEntity weMonthCalorieEntity) {
        this.weMonthCalorieEntity = weMonthCalorieEntity;
    }


    /**
     * グラフを再描画する
     *
     * @param tabIndex  表示するタブインデックス
     * @param animation アニメーションを行う
     */
    @Override
    public void displayGraph(int tabIndex, boolean animation) {

        // Detaches and drops the previous tab's bars first. The init methods depend on barList
        // starting empty, because they read each new bar back with barList.get(graphIndex).
        if (barList != null) {
            for (ContrastBarGraphRenderer bar : barList) {
                if (bar != null) {
                    removeChild(bar);
                }
            }
            barList.clear();
        }
        // The cast requires the axis held by the base class to be a CalorieGraphAxisRenderer; any
        // other type throws ClassCastException here before any tab is handled.
        CalorieGraphAxisRenderer axis =  (CalorieGraphAxisRenderer)getAxis();
        // 0: 日, 1: 週, 2: 月
        switch (tabIndex) {
            case GRAPH_STATE_DAY:
                // Both today and the start day receive today's date, and the target and HRate
                // marks are switched off for the day tab.
                getAxis().setToday(getToday());
                getAxis().setStartDay(getToday());
                axis.setDrawTarget(false);
                axis.setDrawHRate(false);
                initDayGraph(tabIndex, axis, animation);
                break;
            case GRAPH_STATE_WEEK:
                getAxis().setToday(getToday());
                // The week start comes from the entity's start date in milliseconds, passed
                // through local2UTC; if no week entity was set, this line throws
                // NullPointerException.
                getAxis().setStartDay(DateTimeConvertHelper.local2UTC(new Date(weWeekCalorieEntity.getStartDate())));
                axis.setDrawTarget(true);
                axis.setDrawHRate(false);
                initWeekGraph(tabIndex, axis, animation);
                break;
            case GRAPH_STATE_MONTH:
                getAxis().setToday(getToday());
                // Same as the week case, using the month entity, which must likewise be set before
                // this tab is shown.
                getAxis().setStartDay(DateTimeConvertHelper.local2UTC(new Date(weMonthCalorieEntity.getStartDate())));
                axis.setDrawTarget(true);
                axis.setDrawHRate(false);
                initMonthGraph(tabIndex, axis, animation);
                break;
        }
        // Reached for every tab index; an index matching no case leaves barList empty and only
        // triggers these redraws.
        requestRedraw();
        getAxis().requestRedraw();
        axis.requestRedraw();
    }

    /**
     * 一日単位のグラフを表示します。
     *
     * @param tabIndex  表示タブ
     * @param renderer  グラフ情報
     * @param animation アニメーション有無
     */
    private void initDayGraph(int tabIndex, final CalorieGraphAxisRenderer renderer,
                              boolean animation) {

        // Height, in unscaled units, that a value equal to the scale maximum fills; each half of
        // the graph spans this much above or below the baseline at 258.
        final float STROKE_MAX = 128.0f;    // 最大描画ピクセル

        // グラフレイアウト設定
        setRectWidth(getAxis().getScreenCoefficient() * 26f);
        // Slots are spaced by the axis line length divided into 24 hours, so slot i starts at 180
        // scaled plus i times this margin. The rectangle math below uses its own 180.0f literal
        // rather than the start position set next, so the two must be changed together.
        setRectMargin(getAxis().getLineLength() / 24);
        setRectStartPosX(180.0f);

        // The day graph scales each half by its own maximum, burned calories for the upper half
        // and taken calories for the lower half, so the two halves can have different calories per
        // unit of height.
        long topHighestValue = weDailyCalorieEntity.getBurnCalorieMax();
        // Kept as a float so that value / scale below is floating-point division; with two longs,
        // every hour below the maximum would truncate to 0.
        float topOrgScaleValueF = topHighestValue;
        long buttomHighestValue = weDailyCalorieEntity.getTakenCalorieMax();
        float buttomOrgScaleValueF = buttomHighestValue;

        // 時間単位のグラフを表示します。
        if(weDailyCalorieEntity.getHourlyCalories().size() > 0) {
            // Runs only when hourly data exists, and then always reads 24 entries. A non-empty
            // hourly list therefore must hold at least 24 elements, or get throws
            // IndexOutOfBoundsException; null entries are drawn as zero-height bars.
            for (int graphIndex = 0; graphIndex < 24; graphIndex++) {
                // グラフ作成
                Rect[] calorieTopDrawRectArray = new Rect[CALORIE_GRAPH_STACK_BAR_MAX];
                float[] topFillStrokeArray = new float[CALORIE_GRAPH_STACK_BAR_MAX];
                float[] topEmptyStrokeArray = new float[CALORIE_GRAPH_STACK_BAR_MAX];
                Rect[] calorieButtomDrawRectArray = new Rect[1];
                // 開始位置
                int startPos = (int) (graphIndex * getRectMargin());
                // 終了位置
                int endPos = (int) (180.0f
                        * getAxis().getScreenCoefficient()
                        + getRectWidth() + startPos);

                // Height already stacked in this bar, in unscaled units; each segment is placed
                // directly above the one before it.
                float totalPos = 0;

                for (int stackIndex = 0; stackIndex < CALORIE_GRAPH_STACK_BAR_MAX; stackIndex++) {
                    long startValue = 0;
                    long endValue = 0;
                    // startValue holds active calories and endValue holds resting calories. Case 0
                    // uses resting and case 1 uses active, so resting sits on the baseline with
                    // active stacked above it.
                    if (weDailyCalorieEntity.getHourlyCalories().get(graphIndex) != null) {
                        startValue = weDailyCalorieEntity.getHourlyCalories().get(graphIndex).getActiveCalorie();
                        endValue = weDailyCalorieEntity.getHourlyCalories().get(graphIndex).getRestingCalorie();
                    }

                    switch (stackIndex) {
                        case 0:
                            topFillStrokeArray[stackIndex] = endValue / topOrgScaleValueF * STROKE_MAX;
                            break;
                        case 1:
                            topFillStrokeArray[stackIndex] = startValue / topOrgScaleValueF * STROKE_MAX;
                            break;
                    }

                    // Fill and empty always add up to 128, which is why endY reduces to 258 minus
                    // totalPos and does not depend on the fill.
                    topEmptyStrokeArray[stackIndex] = STROKE_MAX - topFillStrokeArray[stackIndex];
                    // startY is endY minus the fill, so each segment spans exactly its fill. For
                    // example, with scale 400, resting 200 gives fill 64, startY 194, endY 258 and
                    // totalPos 64; active 100 then gives fill 32, startY 162 and endY 194.
                    int startY = (int) (STROKE_MAX - topFillStrokeArray[stackIndex] + 130 - totalPos);
                    int endY = (int) (topFillStrokeArray[stackIndex] + topEmptyStrokeArray[stackIndex] + 130 - totalPos);

                    // The Y values are truncated to int in unscaled units and only then multiplied
                    // by the screen coefficient. X runs from the slot's left edge to endPos, which
                    // adds the rect width to that edge.
                    calorieTopDrawRectArray[stackIndex] = new Rect(
                            (int) (180.0f * getAxis().getScreenCoefficient() + startPos),
                            (int) (startY * getAxis().getScreenCoefficient()),
                            endPos,
                            (int) (endY * getAxis().getScreenCoefficient()));
                    // Adds the integer height just placed, so the next segment's lower edge is
                    // this segment's upper edge.
                    totalPos += endY - startY;
                }

                long startValue = 0;
                if (weDailyCalorieEntity.getHourlyCalories().get(graphIndex) != null) {
                    startValue = weDailyCalorieEntity.getHourlyCalories().get(graphIndex).getTakenCalorie();
                }
                // Taken calories hang below the baseline, from 258 down to 258 plus the fill; for
                // example, 300 out of a 600 maximum gives fill 64 and a lower edge at 322 before
                // scaling.
                float buttomFillStroke = startValue / buttomOrgScaleValueF * STROKE_MAX;
                int buttomEndY = (int) (buttomFillStroke + 258);
                calorieButtomDrawRectArray[0] = new Rect(
                        (int) (180.0f * getAxis().getScreenCoefficient() + startPos),
                        (int) (258 * getAxis().getScreenCoefficient()),
                        endPos,
                        (int) (buttomEndY * getAxis().getScreenCoefficient()));

                // グラフオブジェクト作成
                barList.add(new ContrastBarGraphRenderer(
                        calorieTopDrawRectArray,
                        calorieButtomDrawRectArray,
                        topGradStartColArray,
                        topGradEndColArray,
                        buttomGradStartColArray,
                        buttomGradEndColArray));
                // The new bar is element graphIndex only because displayGraph cleared barList
                // beforehand; its child key is the day prefix plus the hour index.
                addChild(barList.get(graphIndex), KEY_CALORIE_DAY_GRAPH_BASE + graphIndex);
                //  原点Y座標設定
                barList.get(graphIndex).setOriginY(258 * getAxis().getScreenCoefficient());
                // Origin Y and position Y are both set to the scaled baseline where the upper and
                // lower rectangles meet, while the X position is kept as the bar already reports
                // it.
                barList.get(graphIndex).setPosition(barList.get(graphIndex).getX(), (258 * getAxis().getScreenCoefficient()));

                if (animation) {
                    // Each bar gets its own AnimatorSet that scales Y from 0 to 1 over 500 ms;
                    // when animation is false, no animator is created at all.
                    AnimatorSet set = new AnimatorSet();
                    Animator barAnim = RendererAnimatorFactory.createScaleYAnimator(
                            barList.get(graphIndex), 0, 1,
                            GRAPH_ANIMETION_TIME_MILLISECOND);
                    set.play(barAnim);
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Redraws the graph and the axis once a bar's scaling ends; one such
                            // listener fires for each animated bar.
                            requestRedraw();
                            getAxis().requestRedraw();
                        }
                    });
                    // Started at once inside the loop, so all bars of the tab grow at the same
                    // time.
                    set.start();
                }
            }
        }

        // 最大値表示データ作成
        if (topOrgScaleValueF >= 0) {
            renderer.setTopOrgValue(topOrgScaleValueF);   // 数値表示に使う値

            float topPer = topHighestValue / topOrgScaleValueF;
            int topStrokeMax = (int) (STROKE_MAX * topPer);
            renderer.setTopStrokeValue(topStrokeMax);
            renderer.setTopValueStr(Long.toString(topHighestValue));
        } else {
            renderer.setTopOrgValue(-1);
            renderer.setTopStrokeValue(-1);
            renderer.setTopValueStr("0");
        }

        // The taken side follows the same rule: buttomPer is 1 for a positive maximum and NaN,
        // giving a stroke of 0, for a maximum of 0.
        if (buttomOrgScaleValueF >= 0) {
            renderer.setButtomOrgValue(buttomOrgScaleValueF);
            float buttomPer = buttomHighestValue / buttomOrgScaleValueF;
            int buttomStrokeMax = (int) (STROKE_MAX * buttomPer);
            renderer.setButtomStrokeValue(buttomStrokeMax);
            renderer.setButtomValueStr(Long.toString(buttomHighestValue));
        } else {
            renderer.setButtomOrgValue(-1);
            renderer.setButtomStrokeValue(-1);
            renderer.setButtomValueStr("0");
        }

        // Requests redraws so the scale values just pushed to the axis are shown.
        requestRedraw();
        getAxis().requestRedraw();
        renderer.requestRedraw();
    }

    /**
     * 一週間単位のグラフを表示します。
     *
     * @param tabIndex  表示タブ
     * @param renderer  グラフ情報
     * @param animation アニメーション有無
     */
    private void initWeekGraph(int tabIndex, final CalorieGraphAxisRenderer renderer,
                               boolean animation) {

        final float STROKE_MAX = 128.0f;    // 最大描画ピクセル

        // グラフレイアウト設定
        setRectWidth(getAxis().getScreenCoefficient() * 72f);
        setRectMargin(getAxis().getLineLength() / 7);
        setRectStartPosX(196.0f);

        long burnHighestValue = weWeekCalorieEntity.getBurnCalorieMax();
        long targetBurnHighestValue = weWeekCalorieEntity.getTargetBurnCalorie();
        // The week scale is the larger of the actual maximum and the target, so neither the bars
        // nor the target mark exceed 128. For example, a burn maximum of 2000 with a target of
        // 2500 gives a scale of 2500, a tallest bar of 2000/2500*128 = 102 after truncation, and a
        // target mark at 128.
        float topOrgScaleValueF = (burnHighestValue > targetBurnHighestValue) ? burnHighestValue : targetBurnHighestValue;

        long takenHighestValue = weWeekCalorieEntity.getTakenCalorieMax();
        long targetTakenHighestValue = weWeekCalorieEntity.getTargetTakenCalorie();
        float buttomOrgScaleValueF = (takenHighestValue > targetTakenHighestValue) ? takenHighestValue : targetTakenHighestValue;

        // Non-empty daily data must hold at least 7 entries, because all 7 are read.
        if(weWeekCalorieEntity.getDailyCalories().size() > 0) {
            for (int graphIndex = 0; graphIndex < 7; graphIndex++) {
                // グラフ作成
                Rect[] calorieTopDrawRectArray = new Rect[CALORIE_GRAPH_STACK_BAR_MAX];
                float[] topFillStrokeArray = new float[CALORIE_GRAPH_STACK_BAR_MAX];
                float[] topEmptyStrokeArray = new float[CALORIE_GRAPH_STACK_BAR_MAX];
                Rect[] calorieButtomDrawRectArray = new Rect[1];
                // 開始位置
                int startPos = (int) (graphIndex * getRectMargin());
                // 終了位置
                int endPos = (int) (196.0f
                        * getAxis().getScreenCoefficient()
                        + getRectWidth() + startPos);

                float totalPos = 0;

                // Same stacking as the day graph: resting on the baseline and active above it,
                // each taking value / scale * 128 units.
                for (int stackIndex = 0; stackIndex < CALORIE_GRAPH_STACK_BAR_MAX; stackIndex++) {
                    long startValue = 0;
                    long endValue = 0;
                    if (weWeekCalorieEntity.getDailyCalories().get(graphIndex) != null) {
                        startValue = weWeekCalorieEntity.getDailyCalories().get(graphIndex).getActiveCalorie();
                        endValue = weWeekCalorieEntity.getDailyCalories().get(graphIndex).getRestingCalorie();
                    }

                    switch (stackIndex) {
                        case 0:
                            topFillStrokeArray[stackIndex] = endValue / topOrgScaleValueF * STROKE_MAX;
                            break;
                        case 1:
                            topFillStrokeArray[stackIndex] = startValue / topOrgScaleValueF * STROKE_MAX;
                            break;
                    }

                    topEmptyStrokeArray[stackIndex] = STROKE_MAX - topFillStrokeArray[stackIndex];
                    int startY = (int) (STROKE_MAX - topFillStrokeArray[stackIndex] + 130 - totalPos);
                    int endY = (int) (topFillStrokeArray[stackIndex] + topEmptyStrokeArray[stackIndex] + 130 - totalPos);

                    calorieTopDrawRectArray[stackIndex] = new Rect(
                            (int) (196.0f
                                    * getAxis().getScreenCoefficient() + startPos),
                            (int) (startY * getAxis().getScreenCoefficient()),
                            endPos,
                            (int) (endY * getAxis().getScreenCoefficient()));
                    totalPos += endY - startY;
                }

                long startValue = 0;
                if (weWeekCalorieEntity.getDailyCalories().get(graphIndex) != null) {
                    startValue = weWeekCalorieEntity.getDailyCalories().get(graphIndex).getTakenCalorie();
                }
                // The lower bar uses the taken scale, which may come from the target, so a day
                // exactly at the taken target reaches 258 + 128 before scaling.
                float buttomFillStroke = startValue / buttomOrgScaleValueF * STROKE_MAX;
                int buttomEndY = (int) (buttomFillStroke + 258);
                calorieButtomDrawRectArray[0] = new Rect(
                        (int) (196.0f * getAxis().getScreenCoefficient() + startPos),
                        (int) (258 * getAxis().getScreenCoefficient()),
                        endPos,
                        (int) (buttomEndY * getAxis().getScreenCoefficient()));

                // グラフオブジェクト作成
                barList.add(new ContrastBarGraphRenderer(
                        calorieTopDrawRectArray,
                        calorieButtomDrawRectArray,
                        topGradStartColArray,
                        topGradEndColArray,
                        buttomGradStartColArray,
                        buttomGradEndColArray));
                // Week bars are keyed with the week prefix plus the day index, and their index in
                // barList matches graphIndex because the list was cleared first.
                addChild(barList.get(graphIndex), KEY_CALORIE_WEEK_GRAPH_BASE + graphIndex);
                //  原点Y座標設定
                barList.get(graphIndex).setOriginY(258 * getAxis().getScreenCoefficient());
                barList.get(graphIndex).setPosition(barList.get(graphIndex).getX(), (258 * getAxis().getScreenCoefficient()));
                if (animation) {
                    AnimatorSet set = new AnimatorSet();
                    Animator barAnim = RendererAnimatorFactory.createScaleYAnimator(
                            barList.get(graphIndex), 0, 1,
                            GRAPH_ANIMETION_TIME_MILLISECOND);
                    set.play(barAnim);
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            requestRedraw();
                            getAxis().requestRedraw();
                        }
                    });
                    set.start();
                }
            }
        }

        if (topOrgScaleValueF >= 0) {
            // The displayed value is the real maximum, not the scale; in the day graph the two are
            // the same, but here the target may be larger.
            renderer.setTopOrgValue(burnHighestValue);   // 数値表示に使う値
            float topPer = burnHighestValue / topOrgScaleValueF;
            int topStrokeMax = (int) (STROKE_MAX * topPer);
            renderer.setTopStrokeValue(topStrokeMax);
            renderer.setTopValueStr(Long.toString(burnHighestValue));

            // The target mark height is target / scale * 128, which equals 128 whenever the target
            // is what set the scale.
            renderer.setTopTargetOrgValue(targetBurnHighestValue);// 数値表示に使う値
            float topTargetPer = targetBurnHighestValue/topOrgScaleValueF;
            float topTargetStrokeMax = STROKE_MAX * topTargetPer;
            renderer.setTopTargetValue(topTargetStrokeMax);
        } else {
            // A negative scale requires both the maximum and the target to be negative; -1 is then
            // passed as the marker value.
            renderer.setTopOrgValue(-1);
            renderer.setTopTargetOrgValue(-1);
            renderer.setTopStrokeValue(-1);
            renderer.setTopValueStr("0");
        }

        if (buttomOrgScaleValueF >= 0) {
            renderer.setButtomOrgValue(takenHighestValue);
            float buttomPer = takenHighestValue / buttomOrgScaleValueF;
            int buttomStrokeMax = (int) (STROKE_MAX * buttomPer);
            renderer.setButtomStrokeValue(buttomStrokeMax);
            renderer.setButtomValueStr(Long.toString(takenHighestValue));

            // Bottom target stroke; for example, a target of 1800 on a scale of 2400 gives 0.75 *
            // 128 = 96.
            renderer.setBottomTargetOrgValue(targetTakenHighestValue);// 数値表示に使う値
            float bottomTargetPer = targetTakenHighestValue/buttomOrgScaleValueF;
            float bottomTargetStrokeMax = STROKE_MAX * bottomTargetPer;
            renderer.setBottomTargetValue(bottomTargetStrokeMax);
        } else {
            renderer.setButtomOrgValue(-1);
            renderer.setButtomStrokeValue(-1);
            renderer.setButtomValueStr("0");
        }

        requestRedraw();
        getAxis().requestRedraw();
        renderer.requestRedraw();
    }

    /**
     * １ヶ月単位のグラフを表示します。
     *
     * @param tabIndex  表示タブ
     * @param renderer  グラフ情報
     * @param animation アニメーション有無
     */
    private void initMonthGraph(int tabIndex, final CalorieGraphAxisRenderer renderer,
                                boolean animation) {

        final float STROKE_MAX = 128.0f;    // 最大描画ピクセル

        // グラフレイアウト設定
        setRectWidth(getAxis().getScreenCoefficient() * 20f);
        setRectMargin(getAxis().getLineLength() / 31);
        setRectStartPosX(180.0f);

        long burnHighestValue = weMonthCalorieEntity.getBurnCalorieMax();
        long targetBurnHighestValue = weMonthCalorieEntity.getTargetBurnCalorie();
        // Same scale rule as the week graph: the larger of the actual maximum and the target.
        float topOrgScaleValueF = (burnHighestValue > targetBurnHighestValue) ? burnHighestValue : targetBurnHighestValue;

        long takenHighestValue = weMonthCalorieEntity.getTakenCalorieMax();
        long targetTakenHighestValue = weMonthCalorieEntity.getTargetTakenCalorie();
        float buttomOrgScaleValueF = (takenHighestValue > targetTakenHighestValue) ? takenHighestValue : targetTakenHighestValue;

        if(weMonthCalorieEntity.getDailyCalories().size() > 0) {
            // The axis receives the day count before the bars are built. The loop then reads
            // exactly getNumberOfDays entries, so the daily list must be at least that long.
            renderer.setMonthLength(weMonthCalorieEntity.getNumberOfDays());
            for (int graphIndex = 0; graphIndex < weMonthCalorieEntity.getNumberOfDays(); graphIndex++) {
                // グラフ作成
                Rect[] calorieTopDrawRectArray = new Rect[CALORIE_GRAPH_STACK_BAR_MAX];
                float[] topFillStrokeArray = new float[CALORIE_GRAPH_STACK_BAR_MAX];
                float[] topEmptyStrokeArray = new float[CALORIE_GRAPH_STACK_BAR_MAX];
                Rect[] calorieButtomDrawRectArray = new Rect[1];
                // 開始位置
                int startPos = (int) (graphIndex * getRectMargin());
                // 終了位置
                int endPos = (int) (180.0f
                        * getAxis().getScreenCoefficient()
                        + getRectWidth() + startPos);

                float totalPos = 0;

                for (int stackIndex = 0; stackIndex < CALORIE_GRAPH_STACK_BAR_MAX; stackIndex++) {
                    long startValue = 0;
                    long endValue = 0;
                    if (weMonthCalorieEntity.getDailyCalories().get(graphIndex) != null) {
                        startValue = weMonthCalorieEntity.getDailyCalories().get(graphIndex).getActiveCalorie();
                        endValue = weMonthCalorieEntity.getDailyCalories().get(graphIndex).getRestingCalorie();
                    }

                    switch (stackIndex) {
                        case 0:
                            topFillStrokeArray[stackIndex] = endValue / topOrgScaleValueF * STROKE_MAX;
                            break;
                        case 1:
                            topFillStrokeArray[stackIndex] = startValue / topOrgScaleValueF * STROKE_MAX;
                            break;
                    }

                    topEmptyStrokeArray[stackIndex] = STROKE_MAX - topFillStrokeArray[stackIndex];
                    int startY = (int) (STROKE_MAX - topFillStrokeArray[stackIndex] + 130 - totalPos);
                    int endY = (int) (topFillStrokeArray[stackIndex] + topEmptyStrokeArray[stackIndex] + 130 - totalPos);

                    calorieTopDrawRectArray[stackIndex] = new Rect(
                            (int) (180.0f * getAxis().getScreenCoefficient() + startPos),
                            (int) (startY * getAxis().getScreenCoefficient()),
                            endPos,
                            (int) (endY * getAxis().getScreenCoefficient()));
                    totalPos += endY - startY;
                }

                long startValue = 0;
                if (weMonthCalorieEntity.getDailyCalories().get(graphIndex) != null) {
                    startValue = weMonthCalorieEntity.getDailyCalories().get(graphIndex).getTakenCalorie();
                }
                float buttomFillStroke = startValue / buttomOrgScaleValueF * STROKE_MAX;
                int buttomEndY = (int) (buttomFillStroke + 258);
                calorieButtomDrawRectArray[0] = new Rect(
                        (int) (180.0f * getAxis().getScreenCoefficient() + startPos),
                        (int) (258 * getAxis().getScreenCoefficient()),
                        endPos,
                        (int) (buttomEndY * getAxis().getScreenCoefficient()));

                // グラフオブジェクト作成
                barList.add(new ContrastBarGraphRenderer(
                        calorieTopDrawRectArray,
                        calorieButtomDrawRectArray,
                        topGradStartColArray,
                        topGradEndColArray,
                        buttomGradStartColArray,
                        buttomGradEndColArray));
                // Month bars are keyed with the month prefix plus the day index.
                addChild(barList.get(graphIndex), KEY_CALORIE_MONTH_GRAPH_BASE + graphIndex);
                //  原点Y座標設定
                barList.get(graphIndex).setOriginY(258 * getAxis().getScreenCoefficient());
                barList.get(graphIndex).setPosition(barList.get(graphIndex).getX(), (258 * getAxis().getScreenCoefficient()));

                if (animation) {
                    AnimatorSet set = new AnimatorSet();
                    Animator barAnim = RendererAnimatorFactory.createScaleYAnimator(
                            barList.get(graphIndex), 0, 1,
                            GRAPH_ANIMETION_TIME_MILLISECOND);
                    set.play(barAnim);
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            requestRedraw();
                            getAxis().requestRedraw();
                        }
                    });
                    set.start();
                }
            }
        }

        // Same handling of scale and target as the week graph, with every value divided by the
        // larger of the maximum and the target.
        if (topOrgScaleValueF >= 0) {
            renderer.setTopOrgValue(burnHighestValue);   // 数値表示に使う値
            float topPer = burnHighestValue / topOrgScaleValueF;
            int topStrokeMax = (int) (STROKE_MAX * topPer);
            renderer.setTopStrokeValue(topStrokeMax);
            renderer.setTopValueStr(Long.toString(burnHighestValue));

            renderer.setTopTargetOrgValue(targetBurnHighestValue);// 数値表示に使う値
            float topTargetPer = targetBurnHighestValue/topOrgScaleValueF;
            float topTargetStrokeMax = STROKE_MAX * topTargetPer;
            renderer.setTopTargetValue(topTargetStrokeMax);
        } else {
            renderer.setTopOrgValue(-1);
            renderer.setTopStrokeValue(-1);
            renderer.setTopValueStr("0");
        }

        if (buttomOrgScaleValueF >= 0) {
            renderer.setButtomOrgValue(takenHighestValue);
            float buttomPer = takenHighestValue / buttomOrgScaleValueF;
            int buttomStrokeMax = (int) (STROKE_MAX * buttomPer);
            renderer.setButtomStrokeValue(buttomStrokeMax);
            renderer.setButtomValueStr(Long.toString(takenHighestValue));

            renderer.setBottomTargetOrgValue(targetTakenHighestValue);// 数値表示に使う値
            float bottomTargetPer = targetTakenHighestValue/buttomOrgScaleValueF;
            float bottomTargetStrokeMax = STROKE_MAX * bottomTargetPer;
            renderer.setBottomTargetValue(bottomTargetStrokeMax);
        } else {
            renderer.setButtomOrgValue(-1);
            renderer.setButtomStrokeValue(-1);
            renderer.setButtomValueStr("0");
        }

        requestRedraw();
        getAxis().requestRedraw();
        renderer.requestRedraw();
    }

    @Override
    protected boolean draw(Canvas canvas, MatrixStack matrixStack) {
        // Draws nothing itself and returns true; the rectangles are held by the bar children
        // attached in the init methods.
        return true;
    }
}
