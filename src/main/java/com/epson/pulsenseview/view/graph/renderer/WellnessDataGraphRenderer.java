/*
 * Works as the root renderer of a wellness graph screen that holds five pairs of child renderers,
 * one graph and one axis for each graph type, each registered under the type string plus ".graph"
 * or ".axis". Callers store day, week and month data entities through setters; setGraphDateEntity,
 * setGraphWeekEntity or setGraphMonthEntity then passes the matching entity to the current graph
 * child, sets the alpha of the previous pair to 0 and the current pair to 1, and calls
 * setGraphMode to bring the axis in line with the graph's geometry. setCurrantGraphType chooses
 * which pair is visible, and showRenderer and hideRenderer fade that pair in or out. The root
 * draws nothing itself.
 */
package com.epson.pulsenseview.view.graph.renderer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

import com.epson.pulsenseview.entity.meter.WEDataCalorieEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyCalorieEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyExerciseEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailySleepEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyStepEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyStressEntity;
import com.epson.pulsenseview.entity.meter.WEDataExerciseEntity;
import com.epson.pulsenseview.entity.meter.WEDataSleepEntity;
import com.epson.pulsenseview.entity.meter.WEDataStepEntity;
import com.epson.pulsenseview.entity.meter.WEDataStressEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.graph.renderer.axis.CalorieGraphAxisRenderer;
import com.epson.pulsenseview.view.graph.renderer.axis.ExerciseGraphAxisRenderer;
import com.epson.pulsenseview.view.graph.renderer.axis.GraphAxisRenderer;
import com.epson.pulsenseview.view.graph.renderer.axis.SleepGraphAxisRenderer;
import com.epson.pulsenseview.view.graph.renderer.axis.StepGraphAxisRenderer;
import com.epson.pulsenseview.view.graph.renderer.axis.StressGraphAxisRenderer;
import com.epson.pulsenseview.view.mainapp.meter_graph.GraphType;
import com.epson.pulsenseview.view.mainapp.meter_graph.WEDataDebugEntityFactory;
import com.epson.pulsenseview.view.meter.MatrixStack;
import com.epson.pulsenseview.view.meter.renderer.AbstractRenderer;
import com.epson.pulsenseview.view.meter.renderer.EffectRenderer;
import com.epson.pulsenseview.view.meter.renderer.RendererAnimatorFactory;
import com.epson.pulsenseview.view.meter.renderer.RootRenderer;

import java.util.Date;
import java.util.List;

/**
 * My健康画面ルートRenderer
 */
public class WellnessDataGraphRenderer extends RootRenderer {

    /**
     * グラフ状態　日
     */
    public static final int GRAPH_STATE_DAY = 0;

    /**
     * グラフ状態　週
     */
    public static final int GRAPH_STATE_WEEK = 1;

    /**
     * グラフ状態　月
     */
    public static final int GRAPH_STATE_MONTH = 2;

    /**
     * グラフ状態　なし
     */
    public static final int GRAPH_STATE_NONE = -1;

    /**
     * 子Renderer名の接尾辞　軸
     */
    public static final String TYPE_AXIS  = ".axis";

    /**
     * 子Renderer名の接尾辞　グラフ
     */
    public static final String TYPE_GRAPH = ".graph";

    /**
     * 現在のグラフタイプ
     */
    private String currantGraphType = GraphType.STRESS;

    /**
     * 現在選択されているグラフ状態
     */
    private int currantGraphState = GRAPH_STATE_DAY;

    /**
     * 以前選択されたグラフタイプ
     */
    private String beforeGraphType = GraphType.STRESS;

    /**
     * 以前選択されたグラフ状態
     */
    private int beforeGraphState = GRAPH_STATE_DAY;

    /**
     * 消費カロリー日別の値を持つデータEntity
     */
    private WEDataDailyCalorieEntity calorieDailyEntity;

    /**
     * エクササイズ日別の値を持つデータEntity
     */
    private WEDataDailyExerciseEntity exerciseDailyEntity;

    /**
     * スリープ日別の値を持つデータEntity
     */
    private WEDataDailySleepEntity sleepDailyEntity;

    /**
     * ステップ日別の値を持つデータEntity
     */
    private WEDataDailyStepEntity stepDailyEntity;

    /**
     * ストレス日別の値を持つデータEntity
     */
    private WEDataDailyStressEntity stressDailyEntity;

    /**
     * 消費カロリー　週の値を持つデータEntity
     */
    private WEDataCalorieEntity calorieWeekEntity;

    /**
     * エクササイズ　週の値を持つデータEntity
     */
    private WEDataExerciseEntity exerciseWeekEntity;

    /**
     * スリープ　週の値を持つデータEntity
     */
    private WEDataSleepEntity sleepWeekEntity;

    /**
     * ステップ　週の値を持つデータEntity
     */
    private WEDataStepEntity stepWeekEntity;

    /**
     * ストレス　週の値を持つデータEntity
     */
    private WEDataStressEntity stressWeekEntity;

    /**
     * 消費カロリー　月の値を持つデータEntity
     */
    private WEDataCalorieEntity calorieMonthEntity;

    /**
     * エクササイズ　月の値を持つデータEntity
     */
    private WEDataExerciseEntity exerciseMonthEntity;

    /**
     * スリープ　月の値を持つデータEntity
     */
    private WEDataSleepEntity sleepMonthEntity;

    /**
     * ステップ　月の値を持つデータEntity
     */
    private WEDataStepEntity stepMonthEntity;

    /**
     * ストレス　月の値を持つデータEntity
     */
    private WEDataStressEntity stressMonthEntity;

    /**
     * コンストラクタ
     * @param view Viewのインスタンス
     */
    public WellnessDataGraphRenderer(View view) {
        // The base class must be set up before any child is added, because initRenderer calls
        // addChild on this instance.
        super(view);
        // Each call registers one graph/axis pair, and every later lookup builds its key the same
        // way as type + TYPE_GRAPH or type + TYPE_AXIS. Registering all five here means getChild
        // finds a child for every GraphType constant the setters use.
        initRenderer(GraphType.CALORIE,
                new CalorieGraphRenderer(),
                new CalorieGraphAxisRenderer());
        initRenderer(GraphType.EXERCISE,
                new ExerciseGraphRenderer(),
                new ExerciseGraphAxisRenderer());
        initRenderer(GraphType.SLEEP,
                new SleepGraphRenderer(),
                new SleepGraphAxisRenderer());
        initRenderer(GraphType.STEP,
                new StepGraphRenderer(),
                new StepGraphAxisRenderer());
        initRenderer(GraphType.STRESS,
                new StressGraphRenderer(),
                new StressGraphAxisRenderer());
        // Only the stress day entity is filled at construction, from the debug factory. The field
        // default for the current type is STRESS, so the first setGraphDateEntity call hands this
        // entity to the stress graph, while the other four types keep null entities until their
        // setters are called.
        this.stressDailyEntity = WEDataDebugEntityFactory.createWEDataDailyStressEntity();
        // Runs the full day-mode path once: state DAY, the alpha of the before pair (STRESS) set
        // to 0 and then that of the current pair (also STRESS) set to 1, the entity handed over,
        // and setGraphMode applied without animation.
        setGraphDateEntity(false);
        // setGraphDateEntity has already set the state to DAY, so these three assignments only
        // repeat values that are already held.
        this.currantGraphState = GRAPH_STATE_DAY;
        this.beforeGraphType = this.currantGraphType;
        this.beforeGraphState = GRAPH_STATE_DAY;
        // setGraphDateEntity has just called setGraphMode, so this is a second pass with the same
        // state and type, which re-syncs the axis before the first redraw.
        setGraphMode(false);
        ((GraphRenderer) this.getChild(this.currantGraphType + TYPE_GRAPH)).requestRedraw();
        ((GraphAxisRenderer) this.getChild(this.currantGraphType + TYPE_AXIS)).requestRedraw();
        // Request a redraw for the stress pair so the first frame shows the day graph.
        selectRedraw(this.currantGraphType);
    }

    public String getCurrantGraphType() {
        return currantGraphType;
    }

    public int getCurrantGraphState() {
        return currantGraphState;
    }

    /**
     * Only stores the value; it causes no redraw and hands no entity to a child. setGraph*Entity
     * sets the state itself and then calls setGraphMode.
     */
    public void setCurrantGraphState(int currantGraphState) {
        this.currantGraphState = currantGraphState;
    }

    public String getBeforeGraphType() {
        return beforeGraphType;
    }

    /**
     * beforeGraphType is read only by the setGraph*Entity methods, which set the alpha of that
     * pair to 0. Apart from the constructor, this setter is the only place it changes, so a caller
     * that switches types must set it here for the old pair to be hidden.
     */
    public void setBeforeGraphType(String beforeGraphType) {
        this.beforeGraphType = beforeGraphType;
    }

    public int getBeforeGraphState() {
        return beforeGraphState;
    }

    public void setBeforeGraphState(int beforeGraphState) {
        this.beforeGraphState = beforeGraphState;
    }

    public WEDataDailyCalorieEntity getCalorieDailyEntity() {
        return calorieDailyEntity;
    }

    public void setCalorieDailyEntity(WEDataDailyCalorieEntity calorieDailyEntity) {
        this.calorieDailyEntity = calorieDailyEntity;
    }

    public WEDataDailyExerciseEntity getExerciseDailyEntity() {
        return exerciseDailyEntity;
    }

    public void setExerciseDailyEntity(WEDataDailyExerciseEntity exerciseDailyEntity) {
        this.exerciseDailyEntity = exerciseDailyEntity;
    }

    public WEDataDailySleepEntity getSleepDailyEntity() {
        return sleepDailyEntity;
    }

    public void setSleepDailyEntity(WEDataDailySleepEntity sleepDailyEntity) {
        this.sleepDailyEntity = sleepDailyEntity;
    }

    public WEDataDailyStepEntity getStepDailyEntity() {
        return stepDailyEntity;
    }

    public void setStepDailyEntity(WEDataDailyStepEntity stepDailyEntity) {
        this.stepDailyEntity = stepDailyEntity;
    }

    public WEDataDailyStressEntity getStressDailyEntity() {
        return stressDailyEntity;
    }

    public void setStressDailyEntity(WEDataDailyStressEntity stressDailyEntity) {
        this.stressDailyEntity = stressDailyEntity;
    }

    /**
     * The same entity type serves both the week and the month fields. Only the setGraphWeekEntity
     * or setGraphMonthEntity call decides which period the graph renders.
     */
    public WEDataCalorieEntity getCalorieWeekEntity() {
        return calorieWeekEntity;
    }

    public void setCalorieWeekEntity(WEDataCalorieEntity calorieWeekModel) {
        this.calorieWeekEntity = calorieWeekModel;
    }

    public WEDataExerciseEntity getExerciseWeekEntity() {
        return exerciseWeekEntity;
    }

    public void setExerciseWeekEntity(WEDataExerciseEntity exerciseWeekModel) {
        this.exerciseWeekEntity = exerciseWeekModel;
    }

    public WEDataSleepEntity getSleepWeekEntity() {
        return sleepWeekEntity;
    }

    public void setSleepWeekEntity(WEDataSleepEntity sleepWeekModel) {
        this.sleepWeekEntity = sleepWeekModel;
    }

    public WEDataStepEntity getStepWeekEntity() {
        return stepWeekEntity;
    }

    public void setStepWeekEntity(WEDataStepEntity stepWeekModel) {
        this.stepWeekEntity = stepWeekModel;
    }

    public WEDataStressEntity getStressWeekEntity() {
        return stressWeekEntity;
    }

    public void setStressWeekEntity(WEDataStressEntity stressWeekModel) {
        this.stressWeekEntity = stressWeekModel;
    }

    public WEDataCalorieEntity getCalorieMonthEntity() {
        return calorieMonthEntity;
    }

    public void setCalorieMonthEntity(WEDataCalorieEntity calorieMonthModel) {
        this.calorieMonthEntity = calorieMonthModel;
    }

    public WEDataExerciseEntity getExerciseMonthEntity() {
        return exerciseMonthEntity;
    }

    public void setExerciseMonthEntity(WEDataExerciseEntity exerciseMonthModel) {
        this.exerciseMonthEntity = exerciseMonthModel;
    }

    public WEDataSleepEntity getSleepMonthEntity() {
        return sleepMonthEntity;
    }

    public void setSleepMonthEntity(WEDataSleepEntity sleepMonthModel) {
        this.sleepMonthEntity = sleepMonthModel;
    }

    public WEDataStepEntity getStepMonthEntity() {
        return stepMonthEntity;
    }

    public void setStepMonthEntity(WEDataStepEntity stepMonthModel) {
        this.stepMonthEntity = stepMonthModel;
    }

    public WEDataStressEntity getStressMonthEntity() {
        return stressMonthEntity;
    }

    public void setStressMonthEntity(WEDataStressEntity stressMonthModel) {
        this.stressMonthEntity = stressMonthModel;
    }

    /**
     * 各グラフの初期作成.<br>
     * @param name 名前
     * @param graphRenderer グラフRenderer
     * @param axisRenderer 軸Renderer
     */
    private void initRenderer(String name, GraphRenderer graphRenderer, GraphAxisRenderer axisRenderer) {
        // When the child supports effects, it starts with an alpha effect at 0, so a pair is
        // invisible until a setGraph*Entity call or showRenderer raises its alpha. Later code
        // casts every child to EffectRenderer and fetches that effect, so it relies on this effect
        // being present.
        if(graphRenderer instanceof EffectRenderer) {
            graphRenderer.addEffect(new EffectRenderer.EffectAlpha(0.0f));
        }
        // The key is the type plus the suffix, for example GraphType.CALORIE + ".graph".
        // setCurrantGraphType, setGraphMode and the entity setters rebuild the same key to find
        // this child.
        this.addChild(graphRenderer, name + TYPE_GRAPH);

        if(axisRenderer instanceof EffectRenderer) {
            axisRenderer.addEffect(new EffectRenderer.EffectAlpha(0.0f));
        }
        this.addChild(axisRenderer, name + TYPE_AXIS);
    }

    /**
     * 本日の日付をセットする.<br>
     * 本日からさかのぼっての過去のデータを表示する.<br>
     * @param today 本日の日付変数
     */
    public void setToday(Date today) {
        // The date is converted from local time to UTC once here, before it is passed on, so every
        // graph child receives the same UTC instant.
        today = DateTimeConvertHelper.local2UTC(today);
        // Only GraphRenderer children receive the date; axis renderers are skipped by the
        // instanceof test.
        for(AbstractRenderer renderer : this.getChildren()) {
            if(renderer instanceof GraphRenderer) {
                ((GraphRenderer) renderer).setToday(today);
            }
        }
    }

    /**
     * 各グラフの表示用のRendererをセット.<br>
     * @param graphType グラフタイプ
     */
    public void setCurrantGraphType(String graphType) {
        // Only the type and visibility change here; no entity is passed and no state is set. A
        // setGraph*Entity call is needed to load data for the new type.
        this.currantGraphType = graphType;
        // All ten children are hidden first, so exactly one pair stays visible after the two lines
        // below.
        for(AbstractRenderer renderer : this.getChildren()) {
            renderer.setVisible(false);
        }
        // If graphType is not one of the five registered names, getChild has no such key.
        this.getChild(this.currantGraphType + TYPE_GRAPH).setVisible(true);
        this.getChild(this.currantGraphType + TYPE_AXIS).setVisible(true);
    }

    /**
     * 現在選択されたグラフをメインの前面に表示.<br>
     * @param isAnimation(trueでアニメーション実行/falseでなし)
     */
    public void showRenderer(boolean isAnimation) {
        // A 0 ms duration makes the fade finish at once when isAnimation is false. The same
        // listener path still runs, so visibility and the redraws happen in both cases.
        long time = 0;
        if(isAnimation) {
            time = 550L;
        }
        // Both animators are added without an ordering between them, so the graph and the axis go
        // from alpha 0 to 1 over the same duration.
        AnimatorSet set = new AnimatorSet();
        set.play(RendererAnimatorFactory.createAlphaAnimator((EffectRenderer)this.getChild(this.currantGraphType + TYPE_GRAPH),0, 1 ,time));
        set.play(RendererAnimatorFactory.createAlphaAnimator((EffectRenderer)this.getChild(this.currantGraphType + TYPE_AXIS),0, 1 ,time));
        // The work happens in onAnimationStart so the root is visible and redrawn from the first
        // animated frame; deferring it to the end would leave the fade unseen.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisible(true);
                ((GraphRenderer) getChild(currantGraphType + TYPE_GRAPH)).requestRedraw();
                ((GraphAxisRenderer) getChild(currantGraphType + TYPE_AXIS)).requestRedraw();
                selectRedraw(currantGraphType);
            }
        });
        // Callers should make sure the current type's children exist before starting the
        // animation, because the casts inside the listener happen when the animation starts.
        set.start();
    }

    /**
     * 現在選択されているグラフをメインの後ろに移動.<br>
     * @param isAnimation(trueでアニメーション実行/falseでなし)
     */
    public void hideRenderer(boolean isAnimation) {
        // Uses the same 550 ms or 0 ms duration as showRenderer, so hiding and showing take the
        // same time.
        long time = 0;
        if(isAnimation) {
            time = 550L;
        }
        // Mirrors showRenderer, with the alpha going from 1 to 0 for the current graph and its
        // axis.
        AnimatorSet set = new AnimatorSet();
        set.play(RendererAnimatorFactory.createAlphaAnimator((EffectRenderer)this.getChild(this.currantGraphType + TYPE_GRAPH),1, 0 ,time));
        set.play(RendererAnimatorFactory.createAlphaAnimator((EffectRenderer)this.getChild(this.currantGraphType + TYPE_AXIS),1, 0 ,time));
        // Visibility is turned off only in onAnimationEnd, after alpha reaches 0; turning it off
        // at the start would cut the fade short.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisible(false);
            }
        });
        set.start();
    }

    /**
     * The root has no values of its own to compute; each child renderer does its own calculation.
     */
    @Override
    protected void calculate() {

    }

    /**
     * Returning true with no drawing leaves all visible output to the child renderers.
     */
    @Override
    protected boolean draw(Canvas canvas, MatrixStack matrixStack) {
        return true;
    }

    /**
     * PorterDuff DST keeps the destination pixels, so a clear with this mode leaves what is
     * already on the canvas.
     */
    @Override
    public PorterDuff.Mode getCanvasClearMode() {
        return PorterDuff.Mode.DST;
    }

    @Override
    public int getCanvasClearColor() {
        return Color.TRANSPARENT;
    }


    /**
     * Always returns false for this root.
     */
    @Override
    public boolean isRedrawTestEnable() {
        return false;
    }


    /**
     * GRAPH状態をセット.<br>
     * @param isAnimation(trueでアニメーションありfalseでなし)
     */
    public void setGraphMode(boolean isAnimation) {
    	//Log
    	LogUtils.d("DEBUG GRAPH setGraphMode -----------------------------------------------");
    	// The start time is used only for the debug log at the end, which reports how long the
    	// setup took in milliseconds.
    	long startTime = System.currentTimeMillis();
    	LogUtils.d("DEBUG GRAPH setGraphMode set graph start ms = " + startTime);

        ((GraphRenderer) this.getChild(this.currantGraphType + TYPE_GRAPH)).setAxis((GraphAxisRenderer) this.getChild(this.currantGraphType + TYPE_AXIS));
        ((GraphRenderer) this.getChild(this.currantGraphType + TYPE_GRAPH)).displayGraph(currantGraphState, isAnimation);

        // The axis time mode follows the preference: TIME_STYLE_24 selects 24-hour labels and
        // TIME_STYLE_12 selects AM/PM labels. For any other value neither branch runs, and the
        // axis keeps its earlier mode.
        if(EnvironmentPreferenceHelper.getTimeStyle() == EnvironmentPreferenceHelper.TimeStyleType.TIME_STYLE_24) {
            // 24時間表示
            ((GraphAxisRenderer) this.getChild(this.currantGraphType + TYPE_AXIS)).setTimeMode(GraphAxisRenderer.GRAPH_TIME_MODE_24);
        } else if(EnvironmentPreferenceHelper.getTimeStyle() == EnvironmentPreferenceHelper.TimeStyleType.TIME_STYLE_12) {
            // 12時間(AM/PM)表示
            ((GraphAxisRenderer) this.getChild(this.currantGraphType + TYPE_AXIS)).setTimeMode(GraphAxisRenderer.GRAPH_TIME_MODE_1_12);
        }
        // Sleep in day mode gets GRAPH_STATE_VARIABLE_DAY instead of the plain state. Every other
        // combination passes currantGraphState straight to the axis.
        if(this.getChild(this.currantGraphType + TYPE_AXIS) instanceof SleepGraphAxisRenderer && currantGraphState == GRAPH_STATE_DAY) {
            // スリープの日グラフは専用の軸状態を使う
            ((GraphAxisRenderer) this.getChild(this.currantGraphType + TYPE_AXIS)).setGraphState(GraphAxisRenderer.GRAPH_STATE_VARIABLE_DAY);
        } else {
            ((GraphAxisRenderer) this.getChild(this.currantGraphType + TYPE_AXIS)).setGraphState(currantGraphState);
        }

        // The graph's bar margin, width and start X are read after displayGraph has run and copied
        // to the axis, so axis units line up with the bars. Changing the order so this runs before
        // displayGraph would copy the previous layout.
        float margin = ((GraphRenderer) this.getChild(this.currantGraphType + TYPE_GRAPH)).getRectMargin();
        float width = ((GraphRenderer) this.getChild(this.currantGraphType + TYPE_GRAPH)).getRectWidth();
        float start = ((GraphRenderer) this.getChild(this.currantGraphType + TYPE_GRAPH)).getRectStartPosX();
        ((GraphAxisRenderer) this.getChild(this.currantGraphType + TYPE_AXIS)).setUnitMargin(margin);
        ((GraphAxisRenderer) this.getChild(this.currantGraphType + TYPE_AXIS)).setUnitGraphWidth(width);
        ((GraphAxisRenderer) this.getChild(this.currantGraphType + TYPE_AXIS)).setUnitGraphStartPosX(start);
        ((GraphAxisRenderer) this.getChild(this.currantGraphType + TYPE_AXIS)).setUnitText(currantGraphState);
        // Marker setup runs only for the stress graph in day mode. In week and month, or for other
        // types, the marker lists are left as they were.
        if(this.getChild(this.currantGraphType + TYPE_GRAPH) instanceof StressGraphRenderer && currantGraphState == GRAPH_STATE_DAY) {
            StressGraphRenderer graphRenderer =
                    (StressGraphRenderer) this.getChild(this.currantGraphType +  TYPE_GRAPH);
            StressGraphAxisRenderer axisRenderer = (StressGraphAxisRenderer)
                    this.getChild(this.currantGraphType +  TYPE_AXIS);
            // Both lists are reset before setMarker, so markers from an earlier pass are not kept
            // together with the new ones.
            graphRenderer.initMarkerList();
            axisRenderer.initMarkerInfoList();
            // setMarker receives the stress axis, which holds the MarkerInfo list that
            // getMarkerInfos later returns.
            graphRenderer.setMarker((StressGraphAxisRenderer) this.getChild(this.currantGraphType + TYPE_AXIS));
        }


        ((GraphRenderer) this.getChild(this.currantGraphType + TYPE_GRAPH)).requestRedraw();
        ((GraphAxisRenderer) this.getChild(this.currantGraphType + TYPE_AXIS)).requestRedraw();
        // Redraws are requested only after all axis settings are in place, so the next frame uses
        // the new state.
        selectRedraw(this.currantGraphType);
        // The end time is read twice, so the logged end time and the logged difference can differ
        // by a millisecond.
        LogUtils.d("DEBUG GRAPH setGraphMode set graph end ms = " + System.currentTimeMillis() + " div ms = " + (System.currentTimeMillis() - startTime));
    }

    /**
     * グラフ表示を日別エンティティに変更する.<br>
     * @param isAnimation(trueでアニメーションあり-falseでアニメーションなし)
     */
    public void setGraphDateEntity(boolean isAnimation) {
        // The state is set before anything else, because setGraphMode below reads
        // currantGraphState for displayGraph, the axis state and the marker check.
        currantGraphState = GRAPH_STATE_DAY;
        ((EffectRenderer.EffectAlpha)((EffectRenderer)this.getChild(beforeGraphType + TYPE_GRAPH)).getEffect(EffectRenderer.EffectAlpha.IDENTIFIER)).setAlpha(0.0f);
        ((EffectRenderer.EffectAlpha)((EffectRenderer)this.getChild(beforeGraphType + TYPE_AXIS)).getEffect(EffectRenderer.EffectAlpha.IDENTIFIER)).setAlpha(0.0f);
        // The branches compare with ==, so only the GraphType constant instances themselves select
        // a branch. A string with equal contents but a different instance matches no branch, and
        // no entity is passed. A null entity field is passed on as null.
        if(currantGraphType == GraphType.CALORIE) {
            ((CalorieGraphRenderer) this.getChild(currantGraphType + TYPE_GRAPH)).setWeDailyCalorieEntity(calorieDailyEntity);
        } else if(currantGraphType == GraphType.EXERCISE) {
            ((ExerciseGraphRenderer) this.getChild(currantGraphType + TYPE_GRAPH)).setWeDailyExerciseEntity(exerciseDailyEntity);
        } else if(currantGraphType == GraphType.SLEEP) {
            ((SleepGraphRenderer) this.getChild(currantGraphType + TYPE_GRAPH)).setWeDailySleepEntity(sleepDailyEntity);
        } else if(currantGraphType == GraphType.STEP) {
            ((StepGraphRenderer) this.getChild(currantGraphType + TYPE_GRAPH)).setWeDailyStepEntity(stepDailyEntity);
        } else if(currantGraphType == GraphType.STRESS) {
            ((StressGraphRenderer) this.getChild(currantGraphType + TYPE_GRAPH)).setWeDailyStressEntity(stressDailyEntity);
        }
        ((EffectRenderer.EffectAlpha)((EffectRenderer)this.getChild(currantGraphType + TYPE_GRAPH)).getEffect(EffectRenderer.EffectAlpha.IDENTIFIER)).setAlpha(1.0f);
        ((EffectRenderer.EffectAlpha)((EffectRenderer) this.getChild(currantGraphType + TYPE_AXIS)).getEffect(EffectRenderer.EffectAlpha.IDENTIFIER)).setAlpha(1.0f);
        // The alpha of the before pair is set to 0 before that of the current pair is set to 1.
        // When both names are the same, for example STRESS and STRESS, the pair ends at 1 and
        // stays visible.
        setGraphMode(isAnimation);
        // Only the state is recorded as previous; beforeGraphType is left for the caller to
        // update.
        beforeGraphState = currantGraphState;
        ((GraphRenderer) this.getChild(currantGraphType + TYPE_GRAPH)).requestRedraw();
        ((GraphAxisRenderer) this.getChild(currantGraphType + TYPE_AXIS)).requestRedraw();
        // setGraphMode has already requested these redraws; they are requested again after
        // beforeGraphState is updated.
        selectRedraw(currantGraphType);
    }
    /**
     * Same sequence as setGraphDateEntity: state first, alpha of the previous pair set to 0, week
     * entity passed to the current graph, alpha of the current pair set to 1, then setGraphMode
     * and the redraws.
     */
    public void setGraphWeekEntity(boolean isAnimation) {
        currantGraphState = GRAPH_STATE_WEEK;
        ((EffectRenderer.EffectAlpha)((EffectRenderer)this.getChild(beforeGraphType + TYPE_GRAPH)).getEffect(EffectRenderer.EffectAlpha.IDENTIFIER)).setAlpha(0.0f);
        ((EffectRenderer.EffectAlpha)((EffectRenderer)this.getChild(beforeGraphType + TYPE_AXIS)).getEffect(EffectRenderer.EffectAlpha.IDENTIFIER)).setAlpha(0.0f);
        // Each type receives its week field, for example calorieWeekEntity through
        // setWeWeekCalorieEntity. Matching is by reference, as in the day method.
        if(currantGraphType == GraphType.CALORIE) {
            ((CalorieGraphRenderer) this.getChild(currantGraphType + TYPE_GRAPH)).setWeWeekCalorieEntity(calorieWeekEntity);
        } else if(currantGraphType == GraphType.EXERCISE) {
            // The state is already WEEK from the first line of this method, so this assignment
            // leaves it unchanged.
            currantGraphState = GRAPH_STATE_WEEK;
            ((ExerciseGraphRenderer) this.getChild(currantGraphType + TYPE_GRAPH)).setWeWeekExerciseEntity(exerciseWeekEntity);
        } else if(currantGraphType == GraphType.SLEEP) {
            ((SleepGraphRenderer) this.getChild(currantGraphType + TYPE_GRAPH)).setWeWeekSleepEntity(sleepWeekEntity);
        } else if(currantGraphType == GraphType.STEP) {
            ((StepGraphRenderer) this.getChild(currantGraphType + TYPE_GRAPH)).setWeWeekStepEntity(stepWeekEntity);
        } else if(currantGraphType == GraphType.STRESS) {
            ((StressGraphRenderer) this.getChild(currantGraphType + TYPE_GRAPH)).setWeWeekStressEntity(stressWeekEntity);
        }
        ((EffectRenderer.EffectAlpha)((EffectRenderer)this.getChild(currantGraphType + TYPE_GRAPH)).getEffect(EffectRenderer.EffectAlpha.IDENTIFIER)).setAlpha(1.0f);
        ((EffectRenderer.EffectAlpha)((EffectRenderer) this.getChild(currantGraphType + TYPE_AXIS)).getEffect(EffectRenderer.EffectAlpha.IDENTIFIER)).setAlpha(1.0f);
        // setGraphMode runs with currantGraphState set to WEEK, so the stress marker setup and the
        // sleep variable-day axis state are both skipped.
        setGraphMode(isAnimation);
        // Records WEEK as the previous state for callers that compare it before the next switch.
        beforeGraphState = currantGraphState;
        ((GraphRenderer) this.getChild(currantGraphType + TYPE_GRAPH)).requestRedraw();
        ((GraphAxisRenderer) this.getChild(currantGraphType + TYPE_AXIS)).requestRedraw();
        // Same final redraw as in the day and month methods.
        selectRedraw(currantGraphType);
    }
    /**
     * Same sequence as the day and week methods, with the state set to MONTH and the month entity
     * fields.
     */
    public void setGraphMonthEntity(boolean isAnimation) {
        currantGraphState = GRAPH_STATE_MONTH;
        ((EffectRenderer.EffectAlpha)((EffectRenderer)this.getChild(beforeGraphType + TYPE_GRAPH)).getEffect(EffectRenderer.EffectAlpha.IDENTIFIER)).setAlpha(0.0f);
        ((EffectRenderer.EffectAlpha)((EffectRenderer)this.getChild(beforeGraphType + TYPE_AXIS)).getEffect(EffectRenderer.EffectAlpha.IDENTIFIER)).setAlpha(0.0f);
        // Each type receives its month field, for example stressMonthEntity through
        // setWeMonthStressEntity. Matching is by reference, as in the day method.
        if(currantGraphType == GraphType.CALORIE) {
            ((CalorieGraphRenderer) this.getChild(currantGraphType + TYPE_GRAPH)).setWeMonthCalorieEntity(calorieMonthEntity);
        } else if(currantGraphType == GraphType.EXERCISE) {
            ((ExerciseGraphRenderer) this.getChild(currantGraphType + TYPE_GRAPH)).setWeMonthExerciseEntity(exerciseMonthEntity);
        } else if(currantGraphType == GraphType.SLEEP) {
            ((SleepGraphRenderer) this.getChild(currantGraphType + TYPE_GRAPH)).setWeMonthSleepEntity(sleepMonthEntity);
        } else if(currantGraphType == GraphType.STEP) {
            ((StepGraphRenderer) this.getChild(currantGraphType + TYPE_GRAPH)).setWeMonthStepEntity(stepMonthEntity);
        } else if(currantGraphType == GraphType.STRESS) {
            ((StressGraphRenderer) this.getChild(currantGraphType + TYPE_GRAPH)).setWeMonthStressEntity(stressMonthEntity);
        }
        ((EffectRenderer.EffectAlpha)((EffectRenderer)this.getChild(currantGraphType + TYPE_GRAPH)).getEffect(EffectRenderer.EffectAlpha.IDENTIFIER)).setAlpha(1.0f);
        ((EffectRenderer.EffectAlpha)((EffectRenderer) this.getChild(currantGraphType + TYPE_AXIS)).getEffect(EffectRenderer.EffectAlpha.IDENTIFIER)).setAlpha(1.0f);
        // setGraphMode passes MONTH on to displayGraph, setGraphState and setUnitText, which set
        // the axis units for a month.
        setGraphMode(isAnimation);
        // Records MONTH as the previous state.
        beforeGraphState = currantGraphState;
        ((GraphRenderer) this.getChild(currantGraphType + TYPE_GRAPH)).requestRedraw();
        ((GraphAxisRenderer) this.getChild(currantGraphType + TYPE_AXIS)).requestRedraw();
        // Same final redraw as in the other two entity methods.
        selectRedraw(currantGraphType);
    }

    /**
     * マーカーデータリストを取得.<br>
     * @return marker データリスト
     */
    public List<StressGraphAxisRenderer.MarkerInfo> getMarkerInfos() {

        // The lookup uses a fixed child name instead of building the key from currantGraphType, so
        // it always goes to the same child whichever type is showing. The cast requires that child
        // to be a StressGraphAxisRenderer.
        StressGraphAxisRenderer axisRenderer = (StressGraphAxisRenderer)getChild("graph.stress.axis");

        // The list is the one filled when setGraphMode runs for the stress day graph; its contents
        // depend on the last such pass.
        return axisRenderer.getMarkerInfos();

    }

    /**
     * 選択された項目の軸を再描画.<br>
     * @param type 選択された項目
     */
    public void selectRedraw(String type) {
    	// The branch is chosen from the currantGraphType field, and each branch requests a redraw
    	// on the matching axis child. The comparison is by reference, as in the entity methods, so
    	// a type string that matches none of the constants triggers no redraw.
    	if(currantGraphType == GraphType.CALORIE) {
    		((CalorieGraphAxisRenderer) this.getChild(this.currantGraphType + TYPE_AXIS)).requestRedraw();
    	}
    	else if(currantGraphType == GraphType.EXERCISE) {
    		((ExerciseGraphAxisRenderer) this.getChild(this.currantGraphType + TYPE_AXIS)).requestRedraw();
    	}
    	else if(currantGraphType == GraphType.SLEEP) {
    		((SleepGraphAxisRenderer) this.getChild(this.currantGraphType + TYPE_AXIS)).requestRedraw();
    	}
    	else if(currantGraphType == GraphType.STEP) {
    		((StepGraphAxisRenderer) this.getChild(this.currantGraphType + TYPE_AXIS)).requestRedraw();
    	}
    	else if(currantGraphType == GraphType.STRESS) {
    		((StressGraphAxisRenderer) this.getChild(this.currantGraphType + TYPE_AXIS)).requestRedraw();
    	}
    }

}
