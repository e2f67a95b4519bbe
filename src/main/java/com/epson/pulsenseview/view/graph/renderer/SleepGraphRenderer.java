/*
 * Renders a sleep graph for a day, week or month view on top of a SleepGraphAxisRenderer. Callers
 * first store the data for a view through the setters, then call displayGraph. displayGraph
 * removes the previous children, sets the axis start date and hands off to the matching init
 * method. The day view builds three line renderers (all pulse, shallow, deep); the week and month
 * views build one two-segment stacked bar per day. Each init method scales values onto a 255
 * basis, sends the max and min labels and the stroke value to the axis, may start an animation,
 * and requests redraws; the children do all visible drawing.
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
import com.epson.pulsenseview.entity.meter.SleepDurationEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailySleepEntity;
import com.epson.pulsenseview.entity.meter.WEDataSleepEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.calendar.UTCCalendarUtils;
import com.epson.pulsenseview.view.graph.renderer.axis.SleepGraphAxisRenderer;
import com.epson.pulsenseview.view.graph.renderer.primitive.LineGraphRenderer;
import com.epson.pulsenseview.view.graph.renderer.primitive.PrimitiveGraphRenderer;
import com.epson.pulsenseview.view.graph.renderer.primitive.StackBarGraphRenderer;
import com.epson.pulsenseview.view.meter.MatrixStack;
import com.epson.pulsenseview.view.meter.renderer.MeterCalculation;
import com.epson.pulsenseview.view.meter.renderer.RendererAnimatorFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Owns the renderers in barList; each displayGraph call detaches them and builds a fresh set, so
 * the children always reflect the last data passed in.
 */
public class SleepGraphRenderer extends GraphRenderer {

    /**
     * Child keys are a prefix plus an index, for example "sleep.week.graph.3" for the fourth bar
     * of a week.
     */
    public static final String KEY_SLEEP_DAY_GRAPH_BASE = "sleep.day.graph.";
    public static final String KEY_SLEEP_WEEK_GRAPH_BASE = "sleep.week.graph.";
    public static final String KEY_SLEEP_MONTH_GRAPH_BASE = "sleep.month.graph.";

    /**
     * Length of the day fade-in and of the week and month vertical scale animations.
     */
    private static final long GRAPH_ANIMETION_TIME_MILLISECOND = 500;
    /**
     * The float divisor turns seconds into fractional minutes for the max label; the long divisor
     * truncates to whole minutes, for example 3725 / 60 * 60 = 3720.
     */
    private static final float DIV_SECOND_TO_MINUTE = 60f;
    private static final long DIV_SECOND_TO_MINUTE_LONG = 60;

    /**
     * Positions of the three day-view line renderers in barList; initDayGraph adds them in exactly
     * this order and then fetches them back by these indices.
     */
    private static final int GRAPH_LINE_INDEX_NONE = 0;
    private static final int GRAPH_LINE_INDEX_SHALLOW = 1;
    private static final int GRAPH_LINE_INDEX_DEEP = 2;
    /**
     * Segments per stacked bar: segment 0 is the still duration and segment 1 is the restless
     * duration.
     */
    private static final int SLEEP_GRAPH_STACK_BAR_MAX = 2;

    /**
     * Set only through the setters and read only by the matching init method, so the entity for a
     * view must be set before displayGraph is called for it.
     */
    private WEDataDailySleepEntity weDailySleepEntity;
    private WEDataSleepEntity weWeekSleepEntity;
    private WEDataSleepEntity weMonthSleepEntity;
    /**
     * Children created by the last displayGraph call; the next call removes and clears them so old
     * bars do not pile up.
     */
    private List<PrimitiveGraphRenderer> barList = new ArrayList<>();

    /**
     * The grad start color list.
     */
    private int[] gStartColArray = new int[SLEEP_GRAPH_STACK_BAR_MAX];
    /**
     * The grad end color list.
     */
    private int[] gEndColArray;

    {
        // index 0: deep sleep bar, index 1: shallow sleep bar
        gStartColArray[0] = R.color.deep_sleep_gradient_graph2;
        gStartColArray[1] = R.color.shallow_sleep_gradient_graph2;
        // The start and end color arrays line up by index and are passed together to every
        // StackBarGraphRenderer.
        gEndColArray = new int[SLEEP_GRAPH_STACK_BAR_MAX];
        gEndColArray[0] = R.color.deep_sleep_gradient_graph1;
        gEndColArray[1] = R.color.shallow_sleep_gradient_graph1;
    }

    /**
     * The setters only store the reference; nothing is rebuilt until displayGraph is called.
     */
    public void setWeDailySleepEntity(final WEDataDailySleepEntity pWEDailySleepEntity) {
        weDailySleepEntity = pWEDailySleepEntity;
    }

    public void setWeWeekSleepEntity(final WEDataSleepEntity pWeWeekSleepEntity) {
        weWeekSleepEntity = pWeWeekSleepEntity;
    }

    public void setWeMonthSleepEntity(final WEDataSleepEntity pWeMonthSleepEntity) {
        weMonthSleepEntity = pWeMonthSleepEntity;
    }

    @Override
    protected void onActive() {

        int width = getView().getWidth();

    }

    /**
     * Any kind other than day, week or month only clears the old children and redraws, which
     * leaves the graph empty.
     */
    @Override
    public void displayGraph(final int kind, final boolean blnIsNeedAnimation) {
        // Old children must be detached before new ones are added under the same keys.
        if (barList != null) {
            for (PrimitiveGraphRenderer renderer : barList) {
                if (renderer != null) {
                    removeChild(renderer);
                }
            }
            barList.clear();
        }
        // The cast requires the axis to be a SleepGraphAxisRenderer.
        SleepGraphAxisRenderer axis = (SleepGraphAxisRenderer) getAxis();
        switch (kind) {
            case GRAPH_STATE_DAY:
                getAxis().setToday(this.getToday());
                // The day axis starts at the first sleep time rounded down to the minute. With no
                // sleep recorded it starts at UTC midnight of the current local time; initDayGraph
                // repeats this rule to measure the window length.
                if (weDailySleepEntity.getDailyDataSleep().getFirstSleep() != null) {
                    Date date = DateTimeConvertHelper.makeDateObject(weDailySleepEntity.getDailyDataSleep().getFirstSleep(), AppTimeZone.UTC);
                    getAxis().setStartDay(UTCCalendarUtils.roundDownMinute(date));
                    LogUtils.d("setSleepFirst GetDate " + getAxis().getStartDay());
                } else {
                    getAxis().setStartDay(UTCCalendarUtils.setMidnight(DateTimeConvertHelper.local2UTC(new Date())));
                    LogUtils.d("setSleepFirst DummyCreate" + getAxis().getStartDay() );
                }
                // All three views switch the axis heart-rate drawing flag off.
                getAxis().setDrawHRate(false);
                initDayGraph(kind, axis, blnIsNeedAnimation);
                getAxis().requestRedraw();
                break;
            case GRAPH_STATE_WEEK:
                getAxis().setToday(this.getToday());
                // The week and month start dates are read as local times and converted to UTC
                // before going to the axis.
                getAxis().setStartDay(DateTimeConvertHelper.local2UTC(new Date(weWeekSleepEntity.getStartDate())));
                getAxis().setDrawHRate(false);
                initWeekGraph(kind, axis, blnIsNeedAnimation);
                break;
            case GRAPH_STATE_MONTH:
                getAxis().setToday(this.getToday());
                getAxis().setStartDay(DateTimeConvertHelper.local2UTC(new Date(weMonthSleepEntity.getStartDate())));
                getAxis().setDrawHRate(false);
                initMonthGraph(kind, axis, blnIsNeedAnimation);
                break;
            default:
                break;
        }

        // axis and getAxis() refer to the same object, so both children and axis are redrawn after
        // the rebuild.
        this.requestRedraw();
        getAxis().requestRedraw();
        axis.requestRedraw();
    }

    private void initDayGraph(int mode, final SleepGraphAxisRenderer axis, final boolean blnIsNeedAnimation) {

        // Lines need no bar width or margin. The start X of 172 uses the same unscaled units as
        // the 196 and 180 in the week and month views.
        setRectWidth(0);
        setRectMargin(0);
        setRectStartPosX(172);

        // Three parallel series with one slot per plotted pulse; a value of -1 marks a slot with
        // nothing to plot in that series.
        float[] pulse = new float[weDailySleepEntity.getPlotPulses().size()];
        float[] pulseShallow = new float[weDailySleepEntity.getPlotPulses().size()];
        float[] pulseDeep = new float[weDailySleepEntity.getPlotPulses().size()];

        // Both bounds are shifted down by 28, matching the 28 that getPulseValue subtracts from
        // each sample. Example: a raw max of 88 gives 60, and a sample of 58 maps to 255 * 30 / 60
        // = 127.5.
        float iPulseMax = weDailySleepEntity.getPulseMax() - 28.0F;
        float iPulseMin = weDailySleepEntity.getPulseMin() - 28.0F;

        // Set Graph length (variable length)
        Date startTime;
        Date endTime = null;
        if (weDailySleepEntity.getDailyDataSleep().getFirstSleep() != null) {
            Date firstTime = DateTimeConvertHelper.makeDateObject(
                    weDailySleepEntity.getDailyDataSleep().getFirstSleep(),
                    AppTimeZone.UTC);
            startTime = UTCCalendarUtils.roundDownMinute(firstTime);
        } else {
                startTime = UTCCalendarUtils.setMidnight(DateTimeConvertHelper.local2UTC(new Date()));
        }
        // The window ends at the last wakeup rounded up to the minute. With no wakeup it ends one
        // day minus one minute after the start.
        if (weDailySleepEntity.getDailyDataSleep().getLastWakeup() != null) {
            Date lastTime = DateTimeConvertHelper.makeDateObject(
                    weDailySleepEntity.getDailyDataSleep().getLastWakeup(),
                    AppTimeZone.UTC);
            endTime = UTCCalendarUtils.roundUpMinute(lastTime);
        } else {
                endTime = UTCCalendarUtils.addMinute(UTCCalendarUtils.addDate(startTime,1), -1);
        }
        // toHours truncates, so a window of 23 h 59 min gives 23 and a window of 7 h 30 min gives
        // 7.
        long diff = endTime.getTime() - startTime.getTime();
        axis.setVariableDayLength(TimeUnit.MILLISECONDS.toHours(diff));

        for (int i = 0, length = weDailySleepEntity.getPlotPulses().size(); i < length; i++) {
            // A null sample is -1 in all three series.
            if (weDailySleepEntity.getPlotPulses().get(i) != null) {
                PlotPulseEntity plotPulse = weDailySleepEntity.getPlotPulses().get(i);
                float iPulse = plotPulse.getPulse().floatValue();
                // Sets the pulse value with a 255 basis.
                pulse[i] = getPulseValue(255.0F, iPulse, iPulseMax);
                // The shallow and deep series keep a value only where the sample's timetable type
                // matches, and hold -1 elsewhere. Each colored line therefore covers only its own
                // phase; the full pulse series is passed to those renderers as a second array.
                pulseShallow[i] = plotPulse.getTimetableType().equals(TimetableType.MeasuredSleepTime.toString()) ? getPulseValue(255.0F, iPulse, iPulseMax) : -1;
                pulseDeep[i] = plotPulse.getTimetableType().equals(TimetableType.DeepSleepTime.toString()) ? getPulseValue(255.0F, iPulse, iPulseMax) : -1;
            } else {
                pulse[i] = -1;
                pulseShallow[i] = -1;
                pulseDeep[i] = -1;
            }
        }

        // The add order must match the GRAPH_LINE_INDEX constants, because each child is fetched
        // back by index right after it is added.
        barList.add(new LineGraphRenderer(mode, getContext().getResources().getColor(R.color.stress_gray_graph), getContext().getResources().getColor(R.color.stress_gray_graph),
                pulse, null, axis.getLineLength(), false, getAxis().getScreenCoefficient(), true));
        addChild(barList.get(GRAPH_LINE_INDEX_NONE), KEY_SLEEP_DAY_GRAPH_BASE + GRAPH_LINE_INDEX_NONE);


        barList.add(new LineGraphRenderer(mode, getContext().getResources().getColor(R.color.shallow_sleep_gradient_graph2), getContext().getResources().getColor(R.color.shallow_sleep_gradient_graph1),
                pulseShallow, pulse, axis.getLineLength(), false, getAxis().getScreenCoefficient(), true));
        addChild(barList.get(GRAPH_LINE_INDEX_SHALLOW), KEY_SLEEP_DAY_GRAPH_BASE + GRAPH_LINE_INDEX_SHALLOW);

        barList.add(new LineGraphRenderer(mode, getContext().getResources().getColor(R.color.deep_sleep_gradient_graph2), getContext().getResources().getColor(R.color.deep_sleep_gradient_graph1),
                pulseDeep, pulse, axis.getLineLength(), false, getAxis().getScreenCoefficient(), true));
        addChild(barList.get(GRAPH_LINE_INDEX_DEEP), KEY_SLEEP_DAY_GRAPH_BASE + GRAPH_LINE_INDEX_DEEP);


        // The labels show the raw, unshifted pulse values. The min position uses the same basis:
        // raw 88 and 48 give 60 and 20, so the min line sits at 20 / 60 * 255 = 85.
        if (iPulseMax >= 0) {
            axis.setMaxOrgValue(iPulseMax);
            axis.setStrokeValue((int) ((iPulseMax / iPulseMax) * 255.0F));
            axis.setMaxStr(Long.toString(weDailySleepEntity.getPulseMax()));
            axis.setMinOrgValue(iPulseMin);
            axis.setMinValue(((iPulseMin / iPulseMax) * 255.0F));
            axis.setMinValueStr(Long.toString(weDailySleepEntity.getPulseMin()));
        } else {
            // A shifted max below zero, meaning a raw max under 28, sends -1 markers and "0"
            // labels to the axis.
            axis.setMaxOrgValue(-1);
            axis.setStrokeValue(-1);
            axis.setMaxStr("0");
            axis.setMinOrgValue(-1);
            axis.setMinValue(-1);
            axis.setMinValueStr("0");
        }

        axis.setHRrateValue(weDailySleepEntity.getDailyDataSleep().getHrRest());
        // Fades the whole renderer from transparent to opaque; the end listener redraws so the
        // final frame is painted.
        if (blnIsNeedAnimation) {

            final AnimatorSet animSet = new AnimatorSet();
            animSet.play(RendererAnimatorFactory.createAlphaAnimator(SleepGraphRenderer.this, 0f, 1f, GRAPH_ANIMETION_TIME_MILLISECOND));
            animSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator pAnimator) {
                    SleepGraphRenderer.this.requestRedraw();
                    getAxis().requestRedraw();
                }
            });
            animSet.start();
        }

        this.requestRedraw();
        getAxis().requestRedraw();
        axis.requestRedraw();
    }


    private void initWeekGraph(int mode, final SleepGraphAxisRenderer axis, final boolean blnIsNeedAnimation) {
        // Scaled bar width of 72. The margin is one seventh of the axis line length, so the seven
        // bars step evenly across the axis.
        setRectWidth(getAxis().getScreenCoefficient() * 72);
        setRectMargin(getAxis().getLineLength() / 7);
        setRectStartPosX(196);

        // truncated to whole minutes
        final float dSleepMax = (weWeekSleepEntity.getSleepDurationpMax() / DIV_SECOND_TO_MINUTE_LONG) * DIV_SECOND_TO_MINUTE_LONG;

        SleepDurationEntity sleep;
        // Bars are built only when the entity reports days. The loop then always reads duration
        // entries 0 to 6, so the list needs at least seven entries; null entries are allowed.
        if (weWeekSleepEntity.getNumberOfDays() > 0) {

            for (int i = 0; i < 7; i++) {
                int nextXPosOffset = (int) (i * getRectMargin());
                int startY;
                // The bar's left edge is 196 scaled plus i margins, and its right edge adds the
                // bar width.
                int endX = (int) (getAxis().getScreenCoefficient() * 196 + getRectWidth() + nextXPosOffset);
                int endY;
                long lSleepValueStill, lSleepValueRestless;
                Rect[] rectArray = new Rect[SLEEP_GRAPH_STACK_BAR_MAX];
                float[] sleepRestlessValue = new float[SLEEP_GRAPH_STACK_BAR_MAX];
                float[] sleepStillValue = new float[SLEEP_GRAPH_STACK_BAR_MAX];
                float fLowerInterval = 0;

                for (int j = 0; j < SLEEP_GRAPH_STACK_BAR_MAX; j++) {
                    // value scale table
                    if (weWeekSleepEntity.getDurations().get(i) != null) {
                        sleep = weWeekSleepEntity.getDurations().get(i);
                        lSleepValueStill = ((sleep.getStillDuration() / DIV_SECOND_TO_MINUTE_LONG) * DIV_SECOND_TO_MINUTE_LONG);
                        lSleepValueRestless = ((sleep.getRestlessDuration() / DIV_SECOND_TO_MINUTE_LONG) * DIV_SECOND_TO_MINUTE_LONG);
                    } else {
                        lSleepValueStill = 0;
                        lSleepValueRestless = 0;
                    }
                    // Every y value, in 255-basis units, is offset by 130 before scaling. The
                    // bottom of segment 0 is therefore always 255 + 130 = 385.
                    float fCutoff = 130.0F;

                    // Example with max 28800, still 14400 and restless 7200. Segment 0 gives r =
                    // 127.5 and spans 257 to 385, so fLowerInterval = 128. Segment 1 gives r =
                    // 63.75, s = 191.25 and spans 193 to 257, which stacks it directly on top of
                    // segment 0.
                    float fSleepValue = ((j > 0) ? lSleepValueRestless : lSleepValueStill);
                    sleepRestlessValue[j] = fSleepValue / dSleepMax * 255.0F;
                    sleepStillValue[j] = 255.0F - sleepRestlessValue[j];

                    startY = (int) (sleepStillValue[j] + fCutoff - fLowerInterval);
                    endY = (int) (sleepStillValue[j] + sleepRestlessValue[j] + fCutoff - fLowerInterval);
                    rectArray[j] = new Rect((int) (getAxis().getScreenCoefficient() * 196 + nextXPosOffset), (int) (startY * getAxis().getScreenCoefficient()), endX, (int) (endY * getAxis().getScreenCoefficient()));
                    // Carries the height of the segment below, so the next segment is lifted by
                    // that amount.
                    fLowerInterval = endY - startY;
                }

                barList.add(new StackBarGraphRenderer(rectArray, gStartColArray, gEndColArray));
                addChild(barList.get(i), KEY_SLEEP_WEEK_GRAPH_BASE + i);

                // Origin and position Y are both set to 384 scaled units, next to the 385 base
                // that every bar shares.
                barList.get(i).setOriginY(getAxis().getScreenCoefficient() * 384);
                barList.get(i).setPosition(barList.get(i).getX(), getAxis().getScreenCoefficient() * 384);
                // Each bar gets its own 0-to-1 vertical scale animator, and all are started in the
                // same pass, so the bars grow together.
                if (blnIsNeedAnimation) {

                    final AnimatorSet animSet = new AnimatorSet();
                    animSet.play(RendererAnimatorFactory.createScaleYAnimator(barList.get(i), 0, 1f, GRAPH_ANIMETION_TIME_MILLISECOND));
                    animSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(final Animator pAnimator) {
                            SleepGraphRenderer.this.requestRedraw();
                            getAxis().requestRedraw();
                        }
                    });
                    animSet.start();
                }
            }
        }

        // The stroke is the raw max over the truncated max times 255, for example 28830 / 28800 *
        // 255 = 255.27, which casts to 255. The label gets 28830 / 60 = 480.5 minutes.
        if (dSleepMax >= 0) {
            axis.setMaxOrgValue(weWeekSleepEntity.getSleepDurationpMax());
            float fTmpGraphHeight = (((float) weWeekSleepEntity.getSleepDurationpMax() / dSleepMax)) * 255.0F;
            getAxis().setStrokeValue((int) fTmpGraphHeight);
            getAxis().setMaxStr(MeterCalculation.valueToTime(weWeekSleepEntity.getSleepDurationpMax() / DIV_SECOND_TO_MINUTE));
        } else {
            axis.setMaxOrgValue(-1);
            axis.setStrokeValue(-1);
            axis.setMaxStr("0");
        }
        // Passes the weekly rest heart rate to the axis.
        getAxis().setHRrateValue(weWeekSleepEntity.getHrRest());

        this.requestRedraw();
        getAxis().requestRedraw();
        axis.requestRedraw();
    }

    private void initMonthGraph(int mode, final SleepGraphAxisRenderer axis, final boolean blnIsNeedAnimation) {
        // Scaled bar width of 20 and a margin of one thirty-first of the line length; bars start
        // at 180 instead of 196.
        setRectWidth(getAxis().getScreenCoefficient() * 20);
        setRectMargin(getAxis().getLineLength() / 31);
        setRectStartPosX(180);

        // truncated to whole minutes
        final float dSleepMax = (weMonthSleepEntity.getSleepDurationpMax() / DIV_SECOND_TO_MINUTE_LONG) * DIV_SECOND_TO_MINUTE_LONG;


        SleepDurationEntity sleep;
        if (weMonthSleepEntity.getNumberOfDays() > 0) {
            // The axis is told how many days to lay out. The loop reads one duration entry per
            // reported day, so the list must be at least that long.
            axis.setMonthLength(weMonthSleepEntity.getNumberOfDays());

            for (int i = 0; i < weMonthSleepEntity.getNumberOfDays(); i++) {
                int nextXPosOffset = (int) (i * getRectMargin());
                int startY = 0;
                int endX = (int) (getAxis().getScreenCoefficient() * 180 + getRectWidth() + nextXPosOffset);
                int endY = 0;
                long lSleepValueStill, lSleepValueRestless;
                Rect[] rectArray = new Rect[SLEEP_GRAPH_STACK_BAR_MAX];
                float[] sleepRestlessValue = new float[SLEEP_GRAPH_STACK_BAR_MAX];
                float[] sleepStillValue = new float[SLEEP_GRAPH_STACK_BAR_MAX];
                float fLowerInterval = 0;

                for (int j = 0; j < SLEEP_GRAPH_STACK_BAR_MAX; j++) {
                    // value scale table
                    if (weMonthSleepEntity.getDurations().get(i) != null) {
                        sleep = weMonthSleepEntity.getDurations().get(i);
                        lSleepValueStill = ((sleep.getStillDuration() / DIV_SECOND_TO_MINUTE_LONG) * DIV_SECOND_TO_MINUTE_LONG);
                        lSleepValueRestless = ((sleep.getRestlessDuration() / DIV_SECOND_TO_MINUTE_LONG) * DIV_SECOND_TO_MINUTE_LONG);
                    } else {
                        lSleepValueStill = 0;
                        lSleepValueRestless = 0;
                    }
                    float fCutoff = 130.0F;
                    // Uses the same stacking as the week view: segment 0 (still) sits on the 385
                    // base and segment 1 (restless) is stacked on top of it.
                    float fSleepValue = ((j > 0) ? lSleepValueRestless : lSleepValueStill);

                    sleepRestlessValue[j] = fSleepValue / dSleepMax * 255.0F;
                    sleepStillValue[j] = 255.0F - sleepRestlessValue[j];

                    startY = (int) (sleepStillValue[j] + fCutoff - fLowerInterval);
                    endY = (int) (sleepStillValue[j] + sleepRestlessValue[j] + fCutoff - fLowerInterval);
                    rectArray[j] = new Rect((int) (getAxis().getScreenCoefficient() * 180 + nextXPosOffset), (int) (startY * getAxis().getScreenCoefficient()), endX, (int) (endY * getAxis().getScreenCoefficient()));
                    fLowerInterval = endY - startY;
                }
                barList.add(new StackBarGraphRenderer(rectArray, gStartColArray, gEndColArray));
                addChild(barList.get(i), KEY_SLEEP_MONTH_GRAPH_BASE + i);

                // Uses the same 384 scaled origin and position as the week bars.
                barList.get(i).setOriginY(getAxis().getScreenCoefficient() * 384);
                barList.get(i).setPosition(barList.get(i).getX(), getAxis().getScreenCoefficient() * 384);
                if (blnIsNeedAnimation) {

                    final AnimatorSet animSet = new AnimatorSet();
                    animSet.play(RendererAnimatorFactory.createScaleYAnimator(barList.get(i), 0, 1, GRAPH_ANIMETION_TIME_MILLISECOND));
                    animSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(final Animator pAnimator) {
                            SleepGraphRenderer.this.requestRedraw();
                            getAxis().requestRedraw();
                        }
                    });
                    animSet.start();
                }
            }
        }

        // Uses the same stroke and label derivation as the week view, applied to the monthly
        // maximum.
        if (dSleepMax >= 0) {

            axis.setMaxOrgValue((float) weMonthSleepEntity.getSleepDurationpMax());

            float fTmpGraphHeight = ((float) weMonthSleepEntity.getSleepDurationpMax() / dSleepMax) * 255.0F;
            getAxis().setStrokeValue((int) fTmpGraphHeight);

            getAxis().setMaxStr(MeterCalculation.valueToTime(weMonthSleepEntity.getSleepDurationpMax() / DIV_SECOND_TO_MINUTE));
        } else {

            axis.setMaxOrgValue(-1);
            axis.setStrokeValue(-1);
            axis.setMaxStr("0");
        }

        getAxis().setHRrateValue(weMonthSleepEntity.getHrRest());

        this.requestRedraw();
        getAxis().requestRedraw();
        axis.requestRedraw();
    }

    /**
     * Maps a raw pulse iX onto the iY basis after the 28 shift. A positive iPulseMax scales it
     * proportionally, a negative one gives -1, and exactly zero gives 0. Example: iX = 73 with
     * iPulseMax = 90 gives 255 * 45 / 90 = 127.5.
     */
    private float getPulseValue(final float iY, final float iX, final float iPulseMax) {
        float ret = 0;
        if (iPulseMax > 0) {
            ret = iY * (((iX - 28.0F) / iPulseMax));
        }
        else if (iPulseMax != 0) {
            ret = -1;
        }

        return ret;
    }

    /**
     * Draws nothing itself and returns true; the graph on screen comes from the child renderers
     * and the axis.
     */
    @Override
    protected boolean draw(final Canvas pCanvas, final MatrixStack pParentMatrixStack) {

        return true;
    }
}
