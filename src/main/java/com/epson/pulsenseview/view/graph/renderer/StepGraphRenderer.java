/*
 * Builds a step-count graph for a day, week or month view out of child renderers of this
 * GraphRenderer. displayGraph first removes the bars and line graph from the previous call, sets
 * up the StepGraphAxisRenderer, and then calls one init method for the chosen view. Each init
 * method scales entity values into a 0..255 vertical range, adds one RectRenderer bar per slot
 * anchored at 384 scaled units, and passes max and target values to the axis. The day view also
 * adds a gray pulse line graph that fades in, and its bars grow only after that fade. The entity
 * for a view must be set before that view is displayed, because its init method reads the entity
 * directly.
 */
package com.epson.pulsenseview.view.graph.renderer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.entity.meter.PlotPulseEntity;
import com.epson.pulsenseview.entity.meter.StepEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyStepEntity;
import com.epson.pulsenseview.entity.meter.WEDataStepEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.view.graph.renderer.axis.StepGraphAxisRenderer;
import com.epson.pulsenseview.view.graph.renderer.primitive.LineGraphRenderer;
import com.epson.pulsenseview.view.graph.renderer.primitive.RectRenderer;
import com.epson.pulsenseview.view.meter.MatrixStack;
import com.epson.pulsenseview.view.meter.renderer.RendererAnimatorFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StepGraphRenderer extends GraphRenderer{

    /**
     * Child-key prefixes; the bar index is appended to them, so the sixth day bar is added under
     * "step.day.graph.5".
     */
    public final static String KEY_STEP_DAY_GRAPH_BASE = "step.day.graph.";
    public final static String KEY_STEP_DAY_LINE_GRAPH_BASE = "step.day.linegraph.";
    public final static String KEY_STEP_WEEK_GRAPH_BASE = "step.week.graph.";
    public final static String KEY_STEP_MONTH_GRAPH_BASE = "step.month.graph.";
    /**
     * Used as the duration of every animator, and also as the start delay of the day bars, so the
     * line fades in over 500 ms before the bars start to grow.
     */
    private final static long GRAPH_ANIMETION_TIME_MILLISECOND = 500;

    /**
     * Entity for the day view: pulse plots for the line graph, 24 hourly step values for the bars,
     * plus their maxima.
     */
    private WEDataDailyStepEntity weDailyStepEntity;
    private WEDataStepEntity weWeekStepEntity;
    private WEDataStepEntity weMonthStepEntity;
    /**
     * Bars built by the last displayGraph call; bar i is also the child stored under the matching
     * prefix plus i.
     */
    private List<RectRenderer> barList = new ArrayList<>();
    /**
     * Non-null only after the day view has been built; displayGraph removes it and resets it to
     * null.
     */
    private LineGraphRenderer lineGraph;

    public StepGraphRenderer() {
        super();

    }

    /**
     * Read by initDayGraph only; must be set before displayGraph is called with GRAPH_STATE_DAY.
     */
    public void setWeDailyStepEntity(WEDataDailyStepEntity weDailyStepEntity){
        this.weDailyStepEntity = weDailyStepEntity;
    }

    /**
     * Read by displayGraph and initWeekGraph for the week view, including its start date.
     */
    public void setWeWeekStepEntity(WEDataStepEntity weWeekStepEntity){
        this.weWeekStepEntity = weWeekStepEntity;
    }

    /**
     * Read by displayGraph and initMonthGraph for the month view, including its start date and day
     * count.
     */
    public void setWeMonthStepEntity(WEDataStepEntity weMonthStepEntity){
        this.weMonthStepEntity = weMonthStepEntity;
    }

    @Override
    protected void onActive() {
        int width = getView().getWidth();
    }

    /**
     * Rebuilds the graph for the given view type; enableDrawingAnimation decides whether the new
     * bars and line are animated in.
     */
    @Override
    public void displayGraph(int type, boolean enableDrawingAnimation){

        // Old children are removed before new ones are added, so switching views does not leave
        // bars from the previous type on screen.
        if (barList != null){
            for (RectRenderer it:barList) {
                if (it != null){
                    removeChild(it);
                }
            }
            barList.clear();
        }

        if(lineGraph != null){
            removeChild(lineGraph);
            lineGraph = null;
        }

        // The axis must be a StepGraphAxisRenderer; the cast throws otherwise.
        StepGraphAxisRenderer axis = (StepGraphAxisRenderer)getAxis();
        // 0: day, 1: week, 2: month
        switch (type){
            case GRAPH_STATE_DAY:
                // The day view draws no target line; only the week and month views pass a target
                // to the axis.
                axis.setDrawTarget(false);
                initDayGraph(type, axis, enableDrawingAnimation);
                break;

            case GRAPH_STATE_WEEK:
                getAxis().setToday(getToday());
                // The axis start day comes from the entity's start date in milliseconds, converted
                // from local time to UTC.
                getAxis().setStartDay(DateTimeConvertHelper.local2UTC(new Date(weWeekStepEntity.getStartDate())));
                axis.setDrawTarget(true);
                initWeekGraph(type, axis, enableDrawingAnimation);
                break;

            case GRAPH_STATE_MONTH:
                getAxis().setToday(getToday());
                getAxis().setStartDay(DateTimeConvertHelper.local2UTC(new Date(weMonthStepEntity.getStartDate())));
                axis.setDrawTarget(true);
                initMonthGraph(type, axis, enableDrawingAnimation);
                break;
        }
        requestRedraw();
        getAxis().requestRedraw();
        axis.requestRedraw();
    }

    /**
     * Paints nothing itself; what shows on screen are the children added by the init methods.
     */
    @Override
    protected boolean draw(Canvas canvas, MatrixStack matrixStack) {
        return true;
    }


    private void initDayGraph(int type, StepGraphAxisRenderer axis, boolean enableDrawingAnimation){
        float barHight;
        int size;
        int startX;
        int startY;

        // Width and margin are zeroed while the line graph is built, and set again for the bars
        // further down.
        setRectWidth(0f);
        setRectMargin(0f);
        setRectStartPosX(180);

        // Both gradient ends use the same gray, so the pulse line is drawn in one color.
        int color[] = {getContext().getResources().getColor(R.color.step_gray_graph), getContext().getResources().getColor(R.color.step_gray_graph)};
        if (weDailyStepEntity.getPlotPulses() != null)
            size = weDailyStepEntity.getPlotPulses().size();
        else
            size = 0;

        int index;
        // One entry per plot pulse, in list order; a null entry or a null pulse is scaled as the
        // value -1.
        float[] lineGraphPulseList = new float[size];
        int alpha = 255;
        float margin;
        // The pulse range starts at 28. With pulseMax 128 the margin is 100, so a pulse of 78
        // becomes 255*(50/100)=127.5 and a missing pulse (-1) becomes 255*(-29/100)=-73.95.
        margin = weDailyStepEntity.getPulseMax() - 28f;
        index = 0;
        if (weDailyStepEntity.getPlotPulses() != null) {
            for (PlotPulseEntity item : weDailyStepEntity.getPlotPulses()){
                if(item != null) {
                    if(item.getPulse() != null)
                        lineGraphPulseList[index] = getPulseValue(alpha, item.getPulse(), margin);
                    else
                        lineGraphPulseList[index] = getPulseValue(alpha, -1, margin);
                }
                else
                    lineGraphPulseList[index] = getPulseValue(alpha, -1, margin);
                index++;
            }
        }

        int lineLength = axis.getLineLength();
        float axisCoe = getAxis().getScreenCoefficient();
        lineGraph = new LineGraphRenderer(0, color[0], color[1], lineGraphPulseList, null, lineLength, true, axisCoe, false);
        addChild(lineGraph, KEY_STEP_DAY_LINE_GRAPH_BASE);
        // The alpha animator acts on this whole renderer, fading it from 0 to 1.
        if (enableDrawingAnimation) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(RendererAnimatorFactory.createAlphaAnimator(this, 0f, 1f, GRAPH_ANIMETION_TIME_MILLISECOND));
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    requestRedraw();
                    getAxis().requestRedraw();
                }
            });
            animatorSet.start();
        }


        // Hourly bars are 26 units wide. Spacing is lineLength/24 in integer division, so a line
        // length of 720 places the bars 30 pixels apart.
        setRectWidth(getAxis().getScreenCoefficient() *26f);
        setRectMargin(getAxis().getLineLength() / 24);
        long maxSteps = weDailyStepEntity.getStepMax();
        // Bars are built only when pulse plots exist, and then hourly steps are read at indexes
        // 0..23, so that list needs 24 entries.
        if(size > 0){
            for(int i = 0; i < 24; i++){
                long steps = 0;

                if (weDailyStepEntity.getHourlySteps().get(i) != null)
                    steps = weDailyStepEntity.getHourlySteps().get(i).getStep();
                // Bars are scaled to the day maximum: 400 steps with a maximum of 1000 give a
                // height of 102. A zero maximum gives flat bars.
                if(maxSteps != 0)
                    barHight = steps / (float)maxSteps * 255f;
                else
                    barHight = 0;
                startX = (int)(i * getRectMargin());
                startY =(int)(255f -barHight) ;
                // Left edge is 180 scaled units plus i times the spacing. The top is (385 -
                // height) and the bottom is startY + height + 130, about 385. Because startY is
                // truncated, a height of 102.4 gives startY 152 and a bottom of 384, while 102
                // gives a bottom of 385, before scaling.
                Rect rect = new Rect((int) ((getAxis().getScreenCoefficient() * 180f) + startX),
                        (int)((int)(255f - barHight + 130f) * getAxis().getScreenCoefficient()),
                        (int) (((getAxis().getScreenCoefficient() * 180f) + getRectWidth()) + startX),
                        (int)((int)(startY + barHight + 130f) * getAxis().getScreenCoefficient()));

                barList.add(new RectRenderer(rect, R.color.non_fat_burn_step_gradient_graph2, R.color.non_fat_burn_step_gradient_graph1));
                addChild(barList.get(i), KEY_STEP_DAY_GRAPH_BASE + i);
                // The origin sits on the 384 baseline, so the scale-Y animation grows bars upward
                // from the axis rather than from their centers.
                barList.get(i).setOriginY(384f * getAxis().getScreenCoefficient());
                barList.get(i).setPosition(barList.get(i).getX(), 384f * getAxis().getScreenCoefficient());

                if (enableDrawingAnimation){
                    // Bars start at zero height so they stay hidden during the start delay while
                    // the line fades in.
                    barList.get(i).setScaleY(0f);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(RendererAnimatorFactory.createScaleYAnimator(barList.get(i), 0f, 1f, GRAPH_ANIMETION_TIME_MILLISECOND));
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            requestRedraw();
                            getAxis().requestRedraw();
                        }
                    });
                    animatorSet.setStartDelay(GRAPH_ANIMETION_TIME_MILLISECOND);
                    animatorSet.start();
                }
            }
        }

        // A stroke value of 255 puts the max marker at the top of the range; with no steps, -1 and
        // "0" are passed instead.
        if (maxSteps > 0) {
            axis.setMaxOrgValue((float)maxSteps);
            axis.setStrokeValue(255);
            axis.setMaxStr(Long.toString(weDailyStepEntity.getStepMax()));
        }
        else {
            axis.setMaxOrgValue(-1f);
            axis.setStrokeValue(-1);
            axis.setMaxStr("0");
        }
        requestRedraw();
        getAxis().requestRedraw();
        axis.requestRedraw();
    }

    /**
     * Seven daily bars 72 units wide, spaced lineLength/7 apart, starting at x 196.
     */
    private void initWeekGraph(int type, StepGraphAxisRenderer axis, boolean enableDrawingAnimation){
        float barHight;
        int startX;
        int startY;

        setRectWidth(getAxis().getScreenCoefficient() * 72f);
        setRectMargin(getAxis().getLineLength() / 7);
        setRectStartPosX(196);

        long maxSteps = weWeekStepEntity.getStepMax();
        long target = weWeekStepEntity.getTargetStep();
        // The scale uses the larger of the real maximum and the target so both fit: with a maximum
        // of 8000 and a target of 10000, max is 10000 and an 8000-step bar is 204 high.
        float max = maxSteps > target ? maxSteps:target;
        // A non-empty daily list is read at indexes 0..6, so it needs at least seven entries.
        if(weWeekStepEntity.getDailySteps().size() > 0){
            for(int i = 0; i < 7; i++){
                long steps = 0;
                if (weWeekStepEntity.getDailySteps().get(i) != null)
                    steps = weWeekStepEntity.getDailySteps().get(i).getStep();

                barHight = (steps / max) * 255f;
                startX = (int)(i * getRectMargin());
                startY =(int)(255f -barHight);
                Rect rect = new Rect((int) ((getAxis().getScreenCoefficient() * 196f) + startX),
                        (int)((int)(255f - barHight + 130f) * getAxis().getScreenCoefficient()),
                        (int) (((getAxis().getScreenCoefficient() * 196f) + getRectWidth()) + startX),
                        (int)((int)(startY + barHight + 130f) * getAxis().getScreenCoefficient()));

                barList.add(new RectRenderer(rect, R.color.non_fat_burn_step_gradient_graph2, R.color.non_fat_burn_step_gradient_graph1));

                addChild(barList.get(i), KEY_STEP_WEEK_GRAPH_BASE + i);
                barList.get(i).setOriginY(384f * getAxis().getScreenCoefficient());
                barList.get(i).setPosition(barList.get(i).getX(), 384f * getAxis().getScreenCoefficient());

                // Unlike the day bars, these start growing at once with no delay and no preset
                // zero scale.
                if (enableDrawingAnimation){
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(RendererAnimatorFactory.createScaleYAnimator(barList.get(i), 0f, 1f, GRAPH_ANIMETION_TIME_MILLISECOND));
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            requestRedraw();
                            getAxis().requestRedraw();
                        }
                    });
                    animatorSet.start();
                }
            }
        }

        if (maxSteps > 0) {
            axis.setMaxOrgValue((float)maxSteps);
            // The max marker is placed relative to max: 8000 of 10000 gives 204.
            axis.setStrokeValue((int)((float)maxSteps / max * 255f));
            axis.setMaxStr(Integer.toString((int)maxSteps));
        }
        else {
            axis.setMaxOrgValue(-1f);
            axis.setStrokeValue(-1);
            axis.setMaxStr("0");
        }

        // The target line is drawn only when both steps and target are positive; a target equal to
        // max sits at 255.
        if (maxSteps > 0 && target > 0) {
            axis.setTargetOrgValue((float)target);
            axis.setTargetValue((float)target / max * 255f);
        }
        else {
            axis.setTargetOrgValue(-1);
            axis.setTargetValue(-1);
        }
        requestRedraw();
        getAxis().requestRedraw();
        axis.requestRedraw();
    }

    private void initMonthGraph(int type, StepGraphAxisRenderer axis, boolean enableDrawingAnimation){
        float barHight;

        int startX;
        int startY;

        // Bars are 20 units wide. Spacing is lineLength/31 for every month, so a shorter month
        // leaves empty space on the right.
        setRectWidth(getAxis().getScreenCoefficient() * 20f);
        setRectMargin(getAxis().getLineLength() / 31);
        setRectStartPosX(180);
        long maxSteps = weMonthStepEntity.getStepMax();
        long target = weMonthStepEntity.getTargetStep();
        float max = maxSteps > target ? maxSteps:target;

        if(weMonthStepEntity.getDailySteps().size() > 0){
            // The axis gets the day count before the bars are built. The loop reads that many
            // entries from the daily list.
            axis.setMonthLength(weMonthStepEntity.getNumberOfDays());
            for(int i = 0; i < weMonthStepEntity.getNumberOfDays(); i++){
                long steps = 0;
                if (weMonthStepEntity.getDailySteps().get(i) != null)
                    steps = weMonthStepEntity.getDailySteps().get(i).getStep();

                barHight = (steps / max) * 255f;
                startX = (int)(i * getRectMargin());
                startY =(int)(255f -barHight);
                Rect rect = new Rect((int) ((getAxis().getScreenCoefficient() * 180f) + startX),
                        (int)((int)(255f - barHight + 130f) * getAxis().getScreenCoefficient()),
                        (int) (((getAxis().getScreenCoefficient() * 180f) + getRectWidth()) + startX),
                        (int)((int)(startY + barHight + 130f) * getAxis().getScreenCoefficient()));

                barList.add(new RectRenderer(rect, R.color.non_fat_burn_step_gradient_graph2, R.color.non_fat_burn_step_gradient_graph1));
                addChild(barList.get(i), KEY_STEP_MONTH_GRAPH_BASE + i);
                barList.get(i).setOriginY(384f * getAxis().getScreenCoefficient());
                barList.get(i).setPosition(barList.get(i).getX(), 384f * getAxis().getScreenCoefficient());

                if (enableDrawingAnimation){
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(RendererAnimatorFactory.createScaleYAnimator(barList.get(i), 0f, 1f, GRAPH_ANIMETION_TIME_MILLISECOND));
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            requestRedraw();
                            getAxis().requestRedraw();
                        }
                    });
                    animatorSet.start();
                }
            }
        }

        // Same marker and label rules as the week view, using the month maximum and target.
        if (maxSteps > 0) {
            axis.setMaxOrgValue((float)maxSteps);
            axis.setStrokeValue((int)((float)maxSteps / max * 255f));
            axis.setMaxStr(Integer.toString((int)maxSteps));
        }
        else {
            axis.setMaxOrgValue(-1f);
            axis.setStrokeValue(-1);
            axis.setMaxStr("0");
        }

        if (maxSteps > 0 && target > 0) {
            axis.setTargetOrgValue((float)target);
            axis.setTargetValue((float)target / max * 255f);
        }
        else {
            axis.setTargetOrgValue(-1);
            axis.setTargetValue(-1);
        }
        requestRedraw();
        getAxis().requestRedraw();
        axis.requestRedraw();
    }

    // Scales a pulse above the axis minimum (28) into 0..in_max; -1 when margin is negative
    private float getPulseValue(float in_max, float inValue, float margin){
        float retval = 0;

        // Only the low end is fixed by the margin check. A pulse below 28 gives a negative value
        // and one above pulseMax gives more than in_max, with no clamping. With margin 50, a pulse
        // of 103 gives 255*1.5=382.5.
        if(margin > 0)
            retval = in_max * ((inValue - 28f) / margin);
        else if(margin == 0) {
            retval = 0;
        }else{
            retval = -1;
        }
        return retval;
    }
}
