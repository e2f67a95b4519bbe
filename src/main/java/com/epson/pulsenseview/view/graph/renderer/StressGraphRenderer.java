/*
 * Builds the stress graph as child renderers for a day, week or month view and fills in the stress
 * axis scale values and labels. displayGraph removes the children of the previous build, prepares
 * the axis, then hands off to one builder per period. The day builder makes three line graphs from
 * plotted pulse values. The week and month builders make one two-sided bar per day, with relaxed
 * time above a shared baseline and elevated time below it. The entity setter for the chosen period
 * must be called before displayGraph, and setMarker places the day's event markers after
 * initMarkerList resets the recorded marker dates.
 */
package com.epson.pulsenseview.view.graph.renderer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.AppTimeZone;
import com.epson.pulsenseview.constant.TimetableType;
import com.epson.pulsenseview.entity.meter.PlotPulseEntity;
import com.epson.pulsenseview.entity.meter.StressDurationEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyStressEntity;
import com.epson.pulsenseview.entity.meter.WEDataStressEntity;
import com.epson.pulsenseview.entity.sqlite.WorkEventMarkerRecordEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.graph.renderer.axis.StressGraphAxisRenderer;
import com.epson.pulsenseview.view.graph.renderer.primitive.ContrastBarGraphRenderer;
import com.epson.pulsenseview.view.graph.renderer.primitive.LineGraphRenderer;
import com.epson.pulsenseview.view.graph.renderer.primitive.PrimitiveGraphRenderer;
import com.epson.pulsenseview.view.meter.MatrixStack;
import com.epson.pulsenseview.view.meter.renderer.MeterCalculation;
import com.epson.pulsenseview.view.meter.renderer.RendererAnimatorFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Keeps barList as its only record of the children it added, so each rebuild can remove them
 * first.
 */
public class StressGraphRenderer extends GraphRenderer {
    /**
     * Seconds per minute. The float form turns seconds into minutes for axis labels, and the long
     * form cuts second counts to whole minutes by dividing and multiplying back.
     */
    private static final float DIV_SECOND_TO_MINUTE = 60.0f;
    private static final long DIV_SECOND_TO_MINUTE_LONG = 60;

    /**
     * Length of the day graph's fade-in and of each bar's grow animation.
     */
    private static final long GRAPH_ANIMETION_TIME_MILLISECOND = 500;

    /**
     * Each bar renderer gets one-element rect arrays, and this is their single slot.
     */
    private static final int RECT_INDEX = 0;

    private static final int GRADIENT_INDEX_FIRST = 0;
    private static final int GRADIENT_INDEX_MAX = 1;

    /**
     * Fixed positions of the day graph's three lines in barList, also used as suffixes of their
     * child keys. They hold only because barList is emptied before the lines are added.
     */
    private static final int GRAPH_LINE_INDEX_NONE = 0;
    private static final int GRAPH_LINE_INDEX_ANTI_STRESS = 1;
    private static final int GRAPH_LINE_INDEX_STRESS = 2;

    /**
     * Size of isUseBlockArray.
     */
    private static final int HOUR_TYPE_MAX = 6;

    /**
     * Child keys are this prefix plus the line or bar index, e.g. stress.day.graph.2 for the
     * stress line.
     */
    public static final String KEY_STRESS_DAY_GRAPH_BASE = "stress.day.graph.";

    public static final String KEY_STRESS_WEEK_GRAPH_BASE = "stress.week.graph.";

    public static final String KEY_STRESS_MONTH_GRAPH_BASE = "stress.month.graph.";

    /**
     * Children added by the latest build, in insertion order. Because displayGraph clears the list
     * before rebuilding, index i is the i-th child added in the current build.
     */
    private List<PrimitiveGraphRenderer> barList = new ArrayList<PrimitiveGraphRenderer>();

    /**
     * Dates of the markers setMarker actually placed. The getter returns this same list, so
     * callers see later clears and additions.
     */
    private List<Date> markerDateList = new ArrayList<Date>();

    /**
     * Source data per period. Each builder reads only the entity matching its graph type, so that
     * entity must be set before displayGraph.
     */
    private WEDataDailyStressEntity weDailyStressEntity;
    private WEDataStressEntity weWeekStressEntity;
    private WEDataStressEntity weMonthStressEntity;

    /**
     * 時間帯ごとのスロットの使用状況。
     */
    private boolean[] isUseBlockArray = new boolean[HOUR_TYPE_MAX];

    /**
     * One-element arrays of color resource IDs for the bar gradients: the top pair uses the
     * anti-stress colors and the bottom pair the stress colors.
     */
    private int[] topGradStartColArray;
    private int[] topGradEndColArray;
    private int[] buttomGradStartColArray;
    private int[] buttomGradEndColArray;

    /**
     * Fills each gradient array's single slot; every bar built later shares these arrays.
     */
    public StressGraphRenderer() {
        topGradStartColArray = new int[1];
        topGradStartColArray[GRADIENT_INDEX_FIRST] = R.color.anti_stress_gradient_graph2;

        topGradEndColArray = new int[1];
        topGradEndColArray[GRADIENT_INDEX_FIRST] = R.color.anti_stress_gradient_graph1;

        buttomGradStartColArray = new int[1];
        buttomGradStartColArray[GRADIENT_INDEX_FIRST] = R.color.stress_gradient_graph2;

        buttomGradEndColArray = new int[1];
        buttomGradEndColArray[GRADIENT_INDEX_FIRST] = R.color.stress_gradient_graph1;

    }

    public void setWeDailyStressEntity(WEDataDailyStressEntity weDailyStressEntity) {
        this.weDailyStressEntity = weDailyStressEntity;
    }

    public void setWeWeekStressEntity(WEDataStressEntity weWeekStressEntity) {
        this.weWeekStressEntity = weWeekStressEntity;
    }

    public void setWeMonthStressEntity(WEDataStressEntity weMonthStressEntity) {
        this.weMonthStressEntity = weMonthStressEntity;
    }

    public List<Date> getMarkerDateList() {
        return markerDateList;
    }

    /**
     * meterのgraphを表示する。
     * @param graphType graphのtype
     */
    @Override
    public void displayGraph(int graphType, boolean animate){


        //既存のグラフがあれば削除
        if (null != barList){
            // Remove every child added by the previous build before the list is emptied, since the
            // list is the only record of them.
            for(PrimitiveGraphRenderer objLineLR : barList){
                if(null != objLineLR){
                    //子要素削除
                    removeChild(objLineLR);
                }
            }
            //リスト削除
            barList.clear();

        }

        // The axis must be a StressGraphAxisRenderer, or the cast throws.
        StressGraphAxisRenderer axis = (StressGraphAxisRenderer) getAxis();

        // Prepares the axis for the new type before the builders set its values.
        axis.initDraw(graphType);

        switch (graphType){

            case GRAPH_STATE_DAY: // day
                axis.setToday(getToday());
                axis.setStartDay(getToday());
                axis.setDrawHRate(false);

                initDayGraph(graphType, axis, animate);
                break;

            case GRAPH_STATE_WEEK: // week
                axis.setToday(getToday());
                // Week and month start days come from the entity's start date passed through
                // local2UTC, whereas the day view starts on today.
                axis.setStartDay(DateTimeConvertHelper.local2UTC(new Date(weWeekStressEntity.getStartDate())));
                axis.setDrawHRate(false);

                initWeekGraph(graphType, axis, animate);
                break;

            case GRAPH_STATE_MONTH: // month
                axis.setToday(getToday());
                axis.setStartDay(DateTimeConvertHelper.local2UTC(new Date(weMonthStressEntity.getStartDate())));
                axis.setDrawHRate(false);

                initMonthGraph(graphType, axis, animate);
                break;

            // An unknown type leaves the graph empty, because the old children are already
            // removed.
            default:

                break;
        }


        requestRedraw();
        getAxis().requestRedraw();
        axis.requestRedraw();

    }

    /**
     * Builds three line graphs from the day's plotted pulses and sets the axis scale from the
     * pulse range. Each pulse becomes 255 * (pulse - 28) / (max - 28), so with a maximum of 128 a
     * pulse of 78 maps to 127.5 and the maximum itself maps to 255. Missing points, and points
     * outside a line's timetable type, hold -1.
     */
    private void initDayGraph(int graphType, StressGraphAxisRenderer axis, boolean animate){

        // Day lines are not bars, so width and margin are zero.
        setRectWidth(0);
        setRectMargin(0);
        setRectStartPosX(172);

        float[] antiSkewVal = new float[weDailyStressEntity.getPlotPulses().size()];
        float[] antiOrigVal = new float[weDailyStressEntity.getPlotPulses().size()];
        float[] antiStressVal = new float[weDailyStressEntity.getPlotPulses().size()];

        // The 28 offset matches the one getPulseValue subtracts from each pulse, so both are
        // measured from the same base.
        float pulseMax = weDailyStressEntity.getPulseMax() - 28f;
        float pulseMin = weDailyStressEntity.getPulseMin() - 28f;
        LogUtils.d("getPulseMin = " + weDailyStressEntity.getPulseMin() + " pulseMin = " + pulseMin);

        int plotPulsesListSizeLog = weDailyStressEntity.getPlotPulses().size();
        LogUtils.d("plotPulsesListSizeLog = " + plotPulsesListSizeLog);
        for (int i = 0; i < plotPulsesListSizeLog; i++) {
            if (null != weDailyStressEntity.getPlotPulses().get(i)) {
                PlotPulseEntity plotPulse = weDailyStressEntity.getPlotPulses().get(i);
                float baseVal = plotPulse.getPulse();
                // Every non-null point goes into the gray full line, which is also the second
                // series of both colored lines.
                antiOrigVal[i] = getPulseValue(255f, baseVal, pulseMax);

                //TimetableTypeがMentalStressTime / RelaxingTimeの場合のみ値を設定
                antiSkewVal[i] = plotPulse.getTimetableType().equals(TimetableType.MentalStressTime.toString()) ? getPulseValue(255f, baseVal, pulseMax) : -1;
                // antiSkewVal keeps only MentalStressTime points and feeds the stress line.
                // antiStressVal keeps only RelaxingTime points and feeds the anti-stress line.
                antiStressVal[i] = plotPulse.getTimetableType().equals(TimetableType.RelaxingTime.toString()) ? getPulseValue(255f, baseVal, pulseMax) : -1;


            } else {
                // A null point is -1 in all three series.
                antiSkewVal[i] = -1;
                antiOrigVal[i] = -1;
                antiStressVal[i] = -1;
            }

        }

        //薄いライングラフを作る。
        barList.add(new LineGraphRenderer(graphType, getContext().getResources().getColor(R.color.stress_gray_graph),
                getContext().getResources().getColor(R.color.stress_gray_graph), antiOrigVal, null, axis.getLineLength(), false, getAxis().getScreenCoefficient(), false));
        // Line colors are resolved through getColor before being passed in, unlike the bars, which
        // receive resource IDs.
        addChild(barList.get(GRAPH_LINE_INDEX_NONE), KEY_STRESS_DAY_GRAPH_BASE + GRAPH_LINE_INDEX_NONE);


        //antistressグラフを作る。
        barList.add(new LineGraphRenderer(graphType, getContext().getResources().getColor(R.color.anti_stress_gradient_graph2),
                getContext().getResources().getColor(R.color.anti_stress_gradient_graph1), antiStressVal, antiOrigVal, axis.getLineLength(), false, getAxis().getScreenCoefficient(), false));
        addChild(barList.get(GRAPH_LINE_INDEX_ANTI_STRESS),KEY_STRESS_DAY_GRAPH_BASE + GRAPH_LINE_INDEX_ANTI_STRESS);


        //stressグラフを作る。
        barList.add(new LineGraphRenderer(graphType, getContext().getResources().getColor(R.color.stress_gradient_graph2),
                getContext().getResources().getColor(R.color.stress_gradient_graph1), antiSkewVal, antiOrigVal, axis.getLineLength(), false, getAxis().getScreenCoefficient(), false));
        addChild(barList.get(GRAPH_LINE_INDEX_STRESS),KEY_STRESS_DAY_GRAPH_BASE + GRAPH_LINE_INDEX_STRESS);



        // With a raw max of 128 and min of 78, the top stroke is 255 and the bottom stroke is 50 /
        // 100 * 255 = 127.5, and the labels show the raw values. A raw maximum below 28 makes
        // pulseMax negative and takes the else branch, which marks both sides -1 and labels them
        // 0.
        if (pulseMax >= 0) {
            axis.setTopOrgValue(pulseMax);
            axis.setTopStrokeValue((pulseMax / pulseMax) * 255f);
            axis.setTopValueStr(Long.toString(weDailyStressEntity.getPulseMax()));

            axis.setButtomOrgValue(pulseMin);
            axis.setButtomStrokeValue((pulseMin / pulseMax) * 255f);
            axis.setButtomValueStr(Long.toString(weDailyStressEntity.getPulseMin()));

        } else {
            axis.setTopOrgValue(-1);
            axis.setTopStrokeValue(-1);
            axis.setTopValueStr("0");

            axis.setButtomOrgValue(-1);
            axis.setButtomStrokeValue(-1);
            axis.setButtomValueStr("0");

        }
        // The rest heart rate comes from the daily stress data inside the entity.
        axis.setHRrateValue(weDailyStressEntity.getDailyDataStress().getHrRest());

        // Fades the whole renderer from transparent to opaque, and the end listener redraws this
        // renderer and the axis once the fade stops.
        if (animate) {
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

        requestRedraw();
        getAxis().requestRedraw();
        axis.requestRedraw();

    }

    /**
     * Builds one bar per day of the week. Relaxed and elevated seconds share one scale, on which
     * the larger of the two maxima maps to 128 units. Each day's relaxed time rises above the
     * baseline at 258 and its elevated time drops below it, and all positions are multiplied by
     * the screen coefficient.
     */
    private void initWeekGraph(int graphType, StressGraphAxisRenderer axis, boolean animate){
        // Bars are 72 scaled units wide and spaced a seventh of the axis line apart.
        setRectWidth(getAxis().getScreenCoefficient() * 72);
        setRectMargin(getAxis().getLineLength() / 7);
        setRectStartPosX(196);


        // Dividing by 60 and multiplying back keeps whole minutes when the maximum is integral,
        // e.g. 3725 s becomes 3720 s.
        float restMaxSec = (float)(weWeekStressEntity.getRelaxedMax()/DIV_SECOND_TO_MINUTE_LONG * DIV_SECOND_TO_MINUTE_LONG);
        float stressMaxSec = (float)(weWeekStressEntity.getElevatedMax()/DIV_SECOND_TO_MINUTE_LONG * DIV_SECOND_TO_MINUTE_LONG);

        // A shared scale keeps relaxed and elevated bars comparable.
        float valMax = restMaxSec > stressMaxSec ? restMaxSec : stressMaxSec;

        if (weWeekStressEntity.getNumberOfDays() > 0){

            for (int i = 0; i < weWeekStressEntity.getNumberOfDays(); i++) {

                Rect[] arrayAboveRect = new Rect[1];
                Rect[] arrayBottomRect = new Rect[1];

                // *** above

                int startPosX = (int) (i * getRectMargin());
                // The left edge is the day offset plus 196 scaled units, and the right edge adds
                // the bar width to that.
                int endPosX = (int) (getRectWidth() + getAxis().getScreenCoefficient() * 196 + startPosX);

                // Height in unscaled units: with valMax 3600 s and 1800 s relaxed, valAbove is 64
                // and its top sits at 64. A null duration counts as zero.
                float valAbove = (weWeekStressEntity.getDurations().get(i) != null ? weWeekStressEntity.getDurations().get(i).getDailyRelaxedDuration() / DIV_SECOND_TO_MINUTE_LONG * DIV_SECOND_TO_MINUTE_LONG : 0L) / valMax * 128;
                float valAboveTopPos = 128 - valAbove;

                // The above rect spans from 130 plus its top down to about 258 (130 + 128), so
                // relaxed bars end at the baseline and grow upward. For example, 1800 s of 3600
                // spans 194 to 258 before scaling.
                arrayAboveRect[RECT_INDEX] = new Rect((int) (startPosX + 196 * getAxis().getScreenCoefficient()),
                        (int) ((valAboveTopPos + 130) * getAxis().getScreenCoefficient()),
                        endPosX,
                        (int) ((((int)valAboveTopPos) + valAbove + 130) * getAxis().getScreenCoefficient())
                );

                // *** bottom

                float valBottom = (weWeekStressEntity.getDurations().get(i) != null ? weWeekStressEntity.getDurations().get(i).getDailyElevatedDuration() / DIV_SECOND_TO_MINUTE_LONG * DIV_SECOND_TO_MINUTE_LONG : 0L) / valMax * 128;

                // The bottom rect starts at the baseline 258 and extends down by the elevated
                // height, e.g. 900 s of 3600 gives 258 to 290.
                arrayBottomRect[RECT_INDEX] = new Rect((int) (startPosX + 196 * getAxis().getScreenCoefficient()),
                        (int) ((258) * getAxis().getScreenCoefficient()),
                        endPosX,
                        (int) ((258 + valBottom) * getAxis().getScreenCoefficient())
                );


                barList.add(new ContrastBarGraphRenderer(arrayAboveRect, arrayBottomRect,
                        topGradStartColArray,
                        topGradEndColArray,
                        buttomGradStartColArray,
                        buttomGradEndColArray));

                // barList.get(i) is the bar just added, because barList was emptied before the
                // loop.
                addChild(barList.get(i), KEY_STRESS_WEEK_GRAPH_BASE + i);
                // The Y origin and position are set to the baseline row, which the Y-scale
                // animation below then works against.
                barList.get(i).setOriginY(258*getAxis().getScreenCoefficient());
                barList.get(i).setPosition(barList.get(i).getX(), 258*getAxis().getScreenCoefficient());

                // Each bar grows its Y scale from 0 to 1 and redraws this renderer and the axis
                // when done.
                if (animate) {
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

        // The top label and stroke come from the relaxed maximum on the shared scale. Relaxed 3600
        // s and elevated 1800 s give a top stroke of 128 and a bottom stroke of 64, labelled from
        // 60 and 30 minutes. A zero maximum marks its side -1 and labels it 00:00.
        if (restMaxSec > 0){
            axis.setTopOrgValue(restMaxSec);
            axis.setTopStrokeValue( (restMaxSec / valMax) * 128);
            axis.setTopValueStr(MeterCalculation.valueToTime(restMaxSec / DIV_SECOND_TO_MINUTE));
        } else {
            axis.setTopOrgValue(-1);
            axis.setTopStrokeValue(-1);
            axis.setTopValueStr("00:00");
        }

        if (stressMaxSec > 0){
            axis.setButtomOrgValue(stressMaxSec);
            axis.setButtomStrokeValue((stressMaxSec / valMax) * 128);
            axis.setButtomValueStr(MeterCalculation.valueToTime(stressMaxSec / DIV_SECOND_TO_MINUTE));
        } else {
            axis.setButtomOrgValue(-1);
            axis.setButtomStrokeValue(-1);
            axis.setButtomValueStr("00:00");
        }

        // The rest heart rate for the axis comes from the week entity.
        axis.setHRrateValue(weWeekStressEntity.getHrRest());

        requestRedraw();
        getAxis().requestRedraw();
        axis.requestRedraw();

    }


    /**
     * Builds the month's bars the same way as the week graph, but with 20-unit bars spaced a
     * thirty-first of the axis line apart and a left inset of 180 instead of 196. The axis is also
     * told how many days the month has.
     */
    private void initMonthGraph(int graphType, StressGraphAxisRenderer axis, boolean animate){
        setRectWidth(getAxis().getScreenCoefficient() * 20);
        setRectMargin(getAxis().getLineLength() / 31);
        setRectStartPosX(180);

        float restMaxSec = (float)(weMonthStressEntity.getRelaxedMax()/DIV_SECOND_TO_MINUTE_LONG * DIV_SECOND_TO_MINUTE_LONG);
        float stressMaxSec = (float)(weMonthStressEntity.getElevatedMax()/DIV_SECOND_TO_MINUTE_LONG * DIV_SECOND_TO_MINUTE_LONG);

        float valMax = restMaxSec > stressMaxSec ? restMaxSec : stressMaxSec;

        if (weMonthStressEntity.getNumberOfDays() > 0){
            // The axis receives the day count only when there is at least one day.
            axis.setMonthLength(weMonthStressEntity.getNumberOfDays());
            for (int i = 0; i < weMonthStressEntity.getNumberOfDays(); i++) {
                Rect[] arrayAboveRect = new Rect[1];
                Rect[] arrayBottomRect = new Rect[1];

                // *** above

                int startPosX = (int) (i * getRectMargin());
                int endPosX = (int) (getRectWidth() + getAxis().getScreenCoefficient() * 180 + startPosX);

                // Same 128-unit shared scale and null-as-zero rule as the week bars.
                float valAbove = (weMonthStressEntity.getDurations().get(i) != null ? weMonthStressEntity.getDurations().get(i).getDailyRelaxedDuration() / DIV_SECOND_TO_MINUTE_LONG * DIV_SECOND_TO_MINUTE_LONG : 0L) / valMax * 128;
                float valAboveTopPos = 128 - valAbove;

                arrayAboveRect[RECT_INDEX] = new Rect((int) (startPosX + 180 * getAxis().getScreenCoefficient()),
                        (int) ((valAboveTopPos + 130) * getAxis().getScreenCoefficient()),
                        endPosX,
                        (int) ((((int)valAboveTopPos) + valAbove + 130) * getAxis().getScreenCoefficient())
                );

                // *** bottom

                float valBottom = (weMonthStressEntity.getDurations().get(i) != null ? weMonthStressEntity.getDurations().get(i).getDailyElevatedDuration() / DIV_SECOND_TO_MINUTE_LONG * DIV_SECOND_TO_MINUTE_LONG : 0L) / valMax * 128;

                arrayBottomRect[RECT_INDEX] = new Rect((int) (startPosX + 180 * getAxis().getScreenCoefficient()),
                        (int) ((258) * getAxis().getScreenCoefficient()),
                        endPosX,
                        (int) ((258 + valBottom) * getAxis().getScreenCoefficient())
                );


                // The gradient arrays are the shared ones filled in the constructor.
                barList.add(new ContrastBarGraphRenderer(arrayAboveRect, arrayBottomRect,
                        topGradStartColArray,
                        topGradEndColArray,
                        buttomGradStartColArray,
                        buttomGradEndColArray));

                addChild(barList.get(i), KEY_STRESS_MONTH_GRAPH_BASE + i);
                barList.get(i).setOriginY(258*getAxis().getScreenCoefficient());
                barList.get(i).setPosition(barList.get(i).getX(), 258*getAxis().getScreenCoefficient());

                if (animate) {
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

        // Same axis rule as the week graph: each side's stroke is its maximum over valMax times
        // 128, or -1 with 00:00 when that maximum is zero.
        if (restMaxSec > 0){
            axis.setTopOrgValue(restMaxSec);
            axis.setTopStrokeValue((restMaxSec / valMax) * 128);
            axis.setTopValueStr(MeterCalculation.valueToTime(restMaxSec / DIV_SECOND_TO_MINUTE));
        } else {
            axis.setTopOrgValue(-1);
            axis.setTopStrokeValue(-1);
            axis.setTopValueStr("00:00");
        }

        if (stressMaxSec > 0){
            axis.setButtomOrgValue(stressMaxSec);
            axis.setButtomStrokeValue((stressMaxSec / valMax) * 128);
            axis.setButtomValueStr(MeterCalculation.valueToTime(stressMaxSec / DIV_SECOND_TO_MINUTE));
        } else {
            axis.setButtomOrgValue(-1);
            axis.setButtomStrokeValue(-1);
            axis.setButtomValueStr("00:00");
        }

        axis.setHRrateValue(weMonthStressEntity.getHrRest());

        requestRedraw();
        getAxis().requestRedraw();
        axis.requestRedraw();

    }



    /**
     * markerListと時間帯保存用の配列を初期化する。
     */
    public void initMarkerList(){
        // Clears the placed marker dates and sets every slot of isUseBlockArray to false.
        // setMarker only appends, so without this, dates from an earlier call would remain.
        if (null != markerDateList){
            markerDateList.clear();
        }

        for (int i=0; i < isUseBlockArray.length; i++){
            isUseBlockArray[i] = false;
        }
    }

    /**
     * Places the day's event markers on the axis, skipping any marker less than four hours after
     * the last one placed. For markers at 08:00, 10:00 and 12:30, the first and last are placed
     * and 10:00 is skipped, because the gap is measured from the last placed marker, not the last
     * one seen. Does nothing when the day has no plotted pulses.
     */
    public void setMarker(StressGraphAxisRenderer axis){

        if (weDailyStressEntity.getPlotPulses().size() <= 0){
            return;
        }


        int eventMarkerCount = weDailyStressEntity.getEventMarkers().size();
        // Starting at zero lets the first marker pass the gap check unless its time is within four
        // hours of the epoch.
        long setPreviousEventMarkerTime = 0;
        for (int i= 0; i < eventMarkerCount; i++) {

            // Both parsing and the calendar use UTC, so hour and minute are read in the same zone
            // the time was parsed in.
            Calendar setEventMarkerCalendar = Calendar.getInstance(AppTimeZone.UTC);
            setEventMarkerCalendar.setTime(DateTimeConvertHelper.makeDateObjectIgnoreTimeZone(weDailyStressEntity.getEventMarkers().get(i).getDaytime(), AppTimeZone.UTC));
            int hour = setEventMarkerCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = setEventMarkerCalendar.get(Calendar.MINUTE);


            long setEventMarkerTime = setEventMarkerCalendar.getTimeInMillis();

            long markerInterbalThreshold = 1000 * 60 * 60 * 4;   //4時間


            // The x position is the hour's unit position plus whole tenths of the hour, each a
            // sixth of the gap between unit positions 1 and 2, minus 27 scaled units (20 × 1.35).
            // So 14:47 lands four sixths past the 14:00 mark, and y is 0.
            if ((setEventMarkerTime - setPreviousEventMarkerTime) >= markerInterbalThreshold){

                // 1時間の幅を6分割し、10分単位で位置を決める
                axis.setMarkerPos(weDailyStressEntity.getEventMarkers().get(i),
                        axis.getUnitPosXList().get(hour) + ((axis.getUnitPosXList().get(2) - axis.getUnitPosXList().get(1)) / 6) *
                                (int) Math.floor((float)minute * 0.1f)
                                - 20 * getAxis().getScreenCoefficient() * 1.35f, 0);
                // The date list records only the markers handed to the axis.
                markerDateList.add(DateTimeConvertHelper.makeDateObjectIgnoreTimeZone(weDailyStressEntity.getEventMarkers().get(i).getDaytime(), AppTimeZone.UTC));
                // The previous time advances only when a marker is placed.
                setPreviousEventMarkerTime = setEventMarkerTime;


            }

        }

        requestRedraw();
        getAxis().requestRedraw();
        axis.requestRedraw();

    }


    /**
     * Scales pulse minus 28 against maxVal onto 0..baseVal: baseVal 255, pulse 78 and maxVal 100
     * give 127.5. A zero maxVal gives 0 and a negative one gives -1, the same no-value mark the
     * day series use.
     */
    private float getPulseValue (float baseVal, float pulse, float maxVal) {

        float retVal;

        if (maxVal > 0) {
            retVal = baseVal * ((pulse - 28) / maxVal);
        } else if (maxVal == 0) {
            retVal = 0;
        } else {
            retVal = -1;
        }

        return retVal;

    }


    /**
     * Draws nothing itself and returns true.
     */
    @Override
    protected boolean draw(Canvas canvas, MatrixStack matrixStack) {
        return true;
    }

}
