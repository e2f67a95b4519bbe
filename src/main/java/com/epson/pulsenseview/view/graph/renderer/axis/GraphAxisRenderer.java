/*
 * Draws the horizontal axis of a chart: a base line, an optional dashed reference line with its
 * label, a row of slot labels, AM/PM markers above them, and a heart-rate caption. The constructor
 * scales coordinates from a 1080 px wide mockup by a screen coefficient and builds the paints.
 * Callers set the graph state, dates, lengths and time mode through the setters, then call
 * setUnitText, which rebuilds three parallel lists of label text, x position and paint.
 * drawGraphLine and drawHRate then paint from those lists and fields. Rebuilding and drawing the
 * labels both lock on unitStrList, so a draw does not see half-built lists.
 */
package com.epson.pulsenseview.view.graph.renderer.axis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.AppTimeZone;
import com.epson.pulsenseview.helper.ScreenOrientationHelper;
import com.epson.pulsenseview.helper.UnitConvertHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.meter.renderer.EffectRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Graph Renderer for axis.
 */
public abstract class GraphAxisRenderer extends EffectRenderer {

    // Screen size of Mockup
    public static final int GRAPH_AXIS_LINE_Y = 384;
    /**
     * Like the other mockup constants here, this x is multiplied by screenCoefficient before
     * drawing; the reference-line label starts at 20 px, left of where the axis starts at 172 px.
     */
    public static final float GRAPH_AXIS_LINE_TEXT_X = 20f;
    public static final int GRAPH_AXIS_LINE_START_X = 172;
    /**
     * Right margin: the axis ends this many mockup pixels before the right edge of the canvas.
     */
    public static final int GRAPH_AXIS_LINE_DELAY_X = 18;
    public static final int GRAPH_AXIS_STROKE_Y = 126;
    public static final int GRAPH_AXIS_CONTRAST_LINE_Y = 258;
    public static final int GRAPH_H_RATE_TEXT_SIZE = 36;
    public static final int GRAPH_AXIS_AM_PM_Y = 90;
    public static final int GRAPH_AXIS_TARGET_FLAG_MARGIN_Y = 112;
    public static final int GRAPH_AXIS_TARGET_STROKE_START_X = 144;
    public static final int GRAPH_AXIS_VARIABLE_UNIT_MARGIN = 24;
    /**
     * In month state, only these days of the month get a number; every other day gets a dot.
     */
    private static final int[] GRAPH_MONTH_DISPLAY_UNIT_ARRAY = new int[]{1, 10, 20, 30};
    public static final int GRAPH_ONE_DAY_HOUR = 24;
    public static final int GRAPH_HALF_DAY_HOUR = 12;
    public static final int GRAPH_CARRY_BORDER = 10;

    // Landscape
    public static final float GRAPH_LANDSCAPE_COEFFICIENT = 0.8f;

    public static final float GRAPH_DAY_UNIT_LEFT_POS_X = 180f;
    public static final float GRAPH_WEEK_UNIT_LEFT_POS_X = 196f;
    public static final float GRAPH_MONTH_UNIT_LEFT_POS_X = 180f;
    public static final int GRAPH_UNIT_WEEK_MAX = 7;
    public static final int GRAPH_UNIT_MONTH_MAX = 31;
    /**
     * Besides being the hour-slot count, this 24 also sets the base label text size (24 *
     * screenCoefficient) and is the term subtracted from the variable-day slot spacing in
     * calcUnitPosX.
     */
    public static final int GRAPH_UNIT_DAY_MAX = 24;
    public static final int GRAPH_UNIT_POS_Y = 120;

    public static final int GRAPH_DIF_BOARDER_VALUE = 28;

    public static final int GRAPH_10_MIN_DIV = 6;

    // The coefficient of multiplication when screen resolution is lower
    public static final float GRAPH_HDPI_TO_XHDPI_SCALE = 1.35f;

    // For UNIT TEXT
    public static final String KEY_GRAPH_UNIT_TEXT_BASE = "step.text.unit.";

    //For POSITION TIME MODE
    public static final int GRAPH_TIME_MODE_0_11 = 1;
    /**
     * 0 means 24-hour labels; 1 and 2 give 12-hour labels with 00 or 12 for the first hour, and
     * only the 12-hour modes draw AM/PM markers.
     */
    public static final int GRAPH_TIME_MODE_1_12 = 2;
    public static final int GRAPH_TIME_MODE_24 = 0;

    //GRAPH STATE DEFINE
    public static final int GRAPH_STATE_DAY = 0;
    public static final int GRAPH_STATE_WEEK = 1;
    public static final int GRAPH_STATE_MONTH = 2;
    public static final int GRAPH_STATE_VARIABLE_DAY = 3;

    /**
     * The dashed line is drawn only when this is true and maxOrgValue is above zero.
     */
    private boolean isUseStrokeLine;
    /**
     * These three lists run in parallel: entry i of each holds the text, x position and paint of
     * the same slot. setUnitText fills them together, and unitStrList is also the lock object for
     * reading and rebuilding them.
     */
    private List<String> unitStrList = new ArrayList<String>();
    private List<Float> unitPosXList = new ArrayList<Float>();
    private List<Paint> paintList = new ArrayList<Paint>();
    private List<String> ampmStrList = new ArrayList<String>();
    /**
     * Slot index under each AM/PM marker; filled only in variable-day state, while day state
     * places markers at slots 0 and 12.
     */
    private List<Integer> ampmPosIndexList = new ArrayList<Integer>();

    private int graphState = 0; // 0 : day, 1 : week, 2 : month, 3 : variable day
    private int strokeValue; // value for the dashed stroke line.
    private String maxStr = "default"; // text drawn beside the stroke line.
    private Date today;
    private Date startDay;
    /**
     * Number of day slots in month state; used as a float loop bound, so a value like 30.5 gives
     * 31 slots.
     */
    private float monthLength;
    private int timeMode = 0;
    private float maxOrgValue = 0;
    private float unitMargin = 0f;
    /**
     * Added to positions in screen pixels without scaling, while unitGraphStartPosX is in mockup
     * pixels and is scaled; each label sits at the middle of its bar.
     */
    private float unitGraphWidth = 0;
    private float unitGraphStartPosX = 0;
    private long hRrateValue = 0;
    private String hRrateValueStr = "";
    /**
     * Number of hours in variable-day state; it sets both the label count and the slot spacing.
     */
    private long variableDayLength = 0;

    private float screenWidth = -1;
    private float screenHight = -1;
    /**
     * Screen width over 1080, times 0.8 in landscape. All three screen values start at -1 and are
     * set in the constructor.
     */
    private float screenCoefficient = -1;

    //paint
    private int fontColor;
    private Paint linePaint;
    private Paint strokePaint;
    private Paint unitPaint;
    private Paint unitAmPmPaint;
    private Paint unitBoldPaint;
    private Paint maxPaint;
    private Paint hrPaint;

    //line
    private int lineLength;

    //string
    private String hRrateTitleStr;

    //flag
    private boolean isDrawHRate;

    public Paint getLinePaint() {
        return linePaint;
    }

    public Paint getStrokePaint() {
        return strokePaint;
    }

    public Paint getUnitPaint() {
        return unitPaint;
    }

    public Paint getUnitAmPmPaint() {
        return unitAmPmPaint;
    }

    public Paint getUnitBoldPaint() {
        return unitBoldPaint;
    }

    public Paint getMaxPaint() {
        return maxPaint;
    }

    /**
     * Sets up the screen scale, the paints and the axis length once; the paints keep the sizes
     * chosen here even if the screen later changes.
     */
    public GraphAxisRenderer(boolean isUseStrokeLine) {
        this.isUseStrokeLine = isUseStrokeLine;
        // Landscape value of adjustment always should be 1 when it is false.
        float landScapeAdjustment;
        // If you are in landscape mode, Coefficient value of screen height * 0.8f
        if (ScreenOrientationHelper.isLandscape(this.getContext())) {
            // In landscape both the coefficient and the usable height shrink by 0.8, which makes
            // the whole axis layout smaller.
            landScapeAdjustment = GRAPH_LANDSCAPE_COEFFICIENT;
        } else {
            landScapeAdjustment = 1f;
        }

        // Get device display size.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        Point point = new Point();
        display.getSize(point);

        // Basic value of Mockup : 1080px
        screenWidth = point.x;
        // Example: a 1440 px wide portrait screen gives 1440 / 1080 = 1.333; a 1920 px wide
        // landscape screen gives 1920 / 1080 * 0.8 = 1.422.
        screenCoefficient = screenWidth / 1080f * landScapeAdjustment;
        screenHight = point.y * landScapeAdjustment;

        linePaint = new Paint();
        linePaint.setStrokeWidth(UnitConvertHelper.dp2Pix(1).intValue());
        linePaint.setColor(this.getContext().getResources().getColor(R.color.ui_dark_gray));

        strokePaint = new Paint();
        // Dash pattern of 5 px drawn, 5 px gap, starting at phase 0.
        strokePaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(UnitConvertHelper.dp2Pix(2).intValue());
        strokePaint.setColor(this.getContext().getResources().getColor(R.color.ui_dark_gray));

        fontColor = this.getContext().getResources().getColor(R.color.text3);

        // Base label size is 24 mockup pixels, so 24 px at a coefficient of 1.
        float unitBaseSize = GraphAxisRenderer.GRAPH_UNIT_DAY_MAX * screenCoefficient;
        unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unitPaint.setTextSize(unitBaseSize); // unit text size.
        unitPaint.setTextAlign(Paint.Align.CENTER);
        unitPaint.setColor(fontColor);

        // add AM/PM text
        unitAmPmPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        String amText = (String) this.getContext().getResources().getText(R.string.common_time_am_ex);
        // An AM string longer than two characters is drawn at 18 instead of 24 mockup pixels, so
        // the wider marker fits over its slot.
        if (amText.length() > 2) {
            unitAmPmPaint.setTextSize(18 * screenCoefficient); // unit text size.
        } else {
            unitAmPmPaint.setTextSize(unitBaseSize); // unit text size.
        }

        unitAmPmPaint.setTextAlign(Paint.Align.CENTER);
        unitAmPmPaint.setColor(fontColor);

        // For toDay text of pulse unit
        unitBoldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unitBoldPaint.setTextSize(unitBaseSize); // unit text size.
        unitBoldPaint.setTextAlign(Paint.Align.CENTER);
        unitBoldPaint.setTypeface(Typeface.DEFAULT_BOLD);
        unitBoldPaint.setColor(fontColor);

        maxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Reference-line label: 32 mockup pixels, left-aligned at GRAPH_AXIS_LINE_TEXT_X.
        maxPaint.setTextSize(32 * screenCoefficient); // unit text size.
        maxPaint.setTextAlign(Paint.Align.LEFT);
        maxPaint.setColor(getFontColor());

        hrPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hrPaint.setTextSize(GRAPH_H_RATE_TEXT_SIZE * screenCoefficient);
        // Right alignment makes the heart-rate caption end at the x passed in drawHRate, the right
        // end of the axis.
        hrPaint.setTextAlign(Paint.Align.RIGHT);
        hrPaint.setColor(getFontColor());

        hRrateTitleStr = (String) this.getContext().getResources().getText(R.string.graph_hr);
        // Usable axis width in screen pixels. Example: 1080 px wide at coefficient 1 gives 1080 -
        // 18 - 172 = 890; truncated to int, so later slot divisions are integer divisions.
        lineLength = (int) (point.x - (GRAPH_AXIS_LINE_DELAY_X * screenCoefficient) - (GRAPH_AXIS_LINE_START_X
                * screenCoefficient));

        LogUtils.d("LINE_LENGTH widthBase = " + lineLength);
        LogUtils.d("screenCoefficient = " + screenCoefficient);
    }

    public List<String> getUnitStrList() {
        return unitStrList;
    }

    public List<Float> getUnitPosXList() {
        return unitPosXList;
    }

    public List<Paint> getPaintList() {
        return paintList;
    }

    public List<String> getAmpmStrList() {
        return ampmStrList;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setUseStrokeLine(boolean isUseStrokeLine) {
        this.isUseStrokeLine = isUseStrokeLine;
    }

    public int getGraphState() {
        return graphState;
    }

    public void setGraphState(int graphState) {
        this.graphState = graphState;
    }

    public int getTimeMode() {
        return timeMode;
    }

    public void setTimeMode(int timeMode) {
        this.timeMode = timeMode;
    }

    public int getStrokeValue() {
        return strokeValue;
    }

    public void setStrokeValue(int strokeValue) {
        this.strokeValue = strokeValue;
    }

    public String getMaxStr() {
        return maxStr;
    }

    public void setMaxStr(String maxStr) {
        this.maxStr = maxStr;
    }

    /**
     * Only its sign is read: drawGraphLine draws the dashed line only when this is above zero.
     */
    public void setMaxOrgValue(float maxOrgValue) {
        this.maxOrgValue = maxOrgValue;
    }

    public void setUnitMargin(float unitMargin) {
        this.unitMargin = unitMargin;
    }

    public void setUnitGraphWidth(float unitGraphWidth) {
        this.unitGraphWidth = unitGraphWidth;
    }

    public void setUnitGraphStartPosX(float unitGraphStartPosX) {
        this.unitGraphStartPosX = unitGraphStartPosX;
    }

    public long getHRrateValue() {
        return hRrateValue;
    }

    /**
     * Value shown by drawHRate; it is turned into text on each draw.
     */
    public void setHRrateValue(long rRateValue) {
        this.hRrateValue = rRateValue;
    }

    /**
     * drawHRate overwrites this with the text of hRrateValue before drawing, so a string set here
     * does not reach the screen.
     */
    public void setHRrateValueStr(String rrateValueStr) {
        this.hRrateValueStr = rrateValueStr;
    }

    public void setDrawHRate(boolean isDrawHRate) {
        this.isDrawHRate = isDrawHRate;
    }

    public void setVariableDayLength(long variableDayLength) {
        this.variableDayLength = variableDayLength;
    }

    public int getLineLength() {
        return lineLength;
    }

    public Date getToday() {
        return today;
    }

    public void setToday(Date today) {
        this.today = today;
    }

    public Date getStartDay() {
        return startDay;
    }

    public void setStartDay(Date startDay) {
        this.startDay = startDay;
    }

    public void setMonthLength(float monthLength) {
        this.monthLength = monthLength;
    }

    public float getScreenWidth() {
        return screenWidth;
    }

    public float getScreenHight() {
        return screenHight;
    }

    public float getScreenCoefficient() {
        return screenCoefficient;
    }

    /**
     * Draws the base axis, the optional dashed reference line, the slot labels and the AM/PM
     * markers in that order. It relies on setUnitText having built lists of equal length.
     */
    public boolean drawGraphLine(Canvas canvas) {
        // X axis
        canvas.drawLine(GRAPH_AXIS_LINE_START_X * screenCoefficient, GRAPH_AXIS_LINE_Y * screenCoefficient,
                canvas.getWidth() - GRAPH_AXIS_LINE_DELAY_X * screenCoefficient, GRAPH_AXIS_LINE_Y * screenCoefficient,
                linePaint);

        // Dashed stroke line and its label
        if (isUseStrokeLine && maxOrgValue > 0) {
            // The dashed line sits strokeValue mockup pixels above the axis at y 384; example:
            // strokeValue 126 puts it at 258 * coefficient.
            canvas.drawLine(GRAPH_AXIS_LINE_START_X * screenCoefficient, (GRAPH_AXIS_LINE_Y - strokeValue)
                    * screenCoefficient, canvas.getWidth() - GRAPH_AXIS_LINE_DELAY_X * screenCoefficient,
                    (GRAPH_AXIS_LINE_Y - strokeValue) * screenCoefficient, strokePaint);
            // The label baseline is 12 mockup pixels below the dashed line, so the text sits
            // roughly centred on it.
            canvas.drawText(maxStr, GRAPH_AXIS_LINE_TEXT_X * screenCoefficient, (GRAPH_AXIS_LINE_Y - strokeValue
                    + 12) * screenCoefficient, maxPaint);
        } else {
            // Without a dashed line the stored value drops to 0, so getStrokeValue reports 0 until
            // it is set again.
            strokeValue = 0;
        }

        // Draw unit of gragh x axis string
        if (unitPosXList.size() > 0) {
            // Holding the same lock as setUnitText keeps the lists from being cleared or refilled
            // during this loop.
            synchronized (unitStrList) {
                LogUtils.d("unitStrList = " + unitStrList.size());
                int index = 0;
                for (String str : unitStrList) {
                    // Text, position and paint are looked up by the same index, so a slot whose
                    // position list is shorter than its text list would fail here.
                    canvas.drawText(str, unitPosXList.get(index),
                            GRAPH_UNIT_POS_Y * screenCoefficient, paintList.get(index));
                    index++;
                }
            }
        }

        // Draw AM/PM text above the unit text
        synchronized (unitStrList) {
            // With no positions, as in variable-day state with variableDayLength 0, neither labels
            // nor markers are drawn.
            if (unitPosXList.size() > 0 && ampmStrList.size() > 0) {
                if ((timeMode != GRAPH_TIME_MODE_24) && (graphState == GRAPH_STATE_DAY)) {
                    for (int index = 0; index < ampmStrList.size(); index++) {
                        // In day state the markers go over slot 0 for AM and slot 12 for PM,
                        // giving index * 12.
                        canvas.drawText(ampmStrList.get(index), unitPosXList.get(index * GRAPH_HALF_DAY_HOUR),
                                GRAPH_AXIS_AM_PM_Y * screenCoefficient, unitAmPmPaint);
                    }
                } else if ((timeMode != GRAPH_TIME_MODE_24) && (graphState == GRAPH_STATE_VARIABLE_DAY)) {
                    for (int index = 0; index < ampmStrList.size(); index++) {
                        // In variable-day state each marker uses the slot index saved beside it
                        // while the labels were built.
                        canvas.drawText(ampmStrList.get(index), unitPosXList.get(ampmPosIndexList.get(index)),
                                GRAPH_AXIS_AM_PM_Y * screenCoefficient, unitAmPmPaint);
                    }
                }
            }
            // This is the only exit, so the result is true whenever drawing finishes.
            return true;
        }
    }

    /**
     * Draws the heart-rate caption, title plus value, right-aligned at the right end of the axis
     * just below it, when setDrawHRate(true) was called.
     */
    public void drawHRate(Canvas canvas) {
        if (isDrawHRate) {
            hRrateValueStr = Long.toString(hRrateValue);
            String str = hRrateTitleStr + hRrateValueStr;
            // 172 * c + lineLength equals screen width - 18 * c, the axis end; y is 36 mockup
            // pixels below the axis, one caption height.
            canvas.drawText(str, (GRAPH_AXIS_LINE_START_X * screenCoefficient) + lineLength,
                    (GRAPH_AXIS_LINE_Y + GRAPH_H_RATE_TEXT_SIZE) * screenCoefficient, hrPaint);
        }
    }

    /**
     * Rebuilds every slot label for the current graph state. graphState, timeMode, startDay,
     * today, monthLength, variableDayLength and the bar start and width must be set first.
     */
    public void setUnitText(int year) {
        synchronized (unitStrList) {
            // The lists are cleared first, positions come next from calcUnitPosX, and the
            // state-specific method then appends text and paint for each slot.
            initList();
            calcUnitPosX();
            switch (graphState) {
                case GRAPH_STATE_DAY:
                    setDayUnitText();
                    break;

                case GRAPH_STATE_WEEK:
                    setWeekUnitText();
                    break;

                case GRAPH_STATE_MONTH:
                    setMonthUnitText();
                    break;

                case GRAPH_STATE_VARIABLE_DAY:
                    setVariableDayUnitText();
                    break;

                default:
                    LogUtils.d("Mismatch of graph unit text state.");
                    break;
            }
            requestRedraw();
        }
    }

    /**
     * The nested lock on unitStrList is reentrant, so calling it from inside setUnitText does not
     * block.
     */
    private void initList() {
        synchronized (unitStrList) {
            if (unitStrList != null) {
                unitStrList.clear();
            }
            if (paintList != null) {
                paintList.clear();
            }
            if (ampmStrList != null) {
                ampmStrList.clear();
            }
            if (ampmPosIndexList != null) {
                ampmPosIndexList.clear();
            }
        }
    }

    /**
     * Fills the 24 hour slots of a day. Only even hours get a number, odd hours get a dot, and AM
     * and PM markers are queued for slots 0 and 12.
     */
    private void setDayUnitText() {
        for (int index = 0; index < GRAPH_UNIT_DAY_MAX; index++) {

            paintList.add(unitPaint);

            String text;
            switch (timeMode) {
                case GRAPH_TIME_MODE_0_11:
                    // 12-hour numbering: index 14 gives 14 % 12 = 2, drawn as 02; index 0 and 12
                    // both give 00.
                    int remainder0To11 = (index % GRAPH_HALF_DAY_HOUR);
                    if (remainder0To11 < 10) {
                        text = "0" + Integer.toString(remainder0To11);
                    } else {
                        text = Integer.toString(remainder0To11);
                    }
                    break;
                case GRAPH_TIME_MODE_1_12:
                    int remainder1To12 = (index % GRAPH_HALF_DAY_HOUR);
                    if (remainder1To12 < 10) {
                        text = "0" + Integer.toString(remainder1To12);
                    } else {
                        text = Integer.toString(remainder1To12);
                    }
                    // For the 1-to-12 style, the zero hour reads 12, so midnight and noon show 12.
                    if (text.equals("00")) {
                        text = "12";
                    }
                    break;
                case GRAPH_TIME_MODE_24:
                    int remainder0To24 = index;
                    if (remainder0To24 < 10) {
                        text = "0" + Integer.toString(remainder0To24);
                    } else {
                        text = Integer.toString(remainder0To24);
                    }
                    break;
                default:
                    text = "";
                    break;
            }

            // Odd indices are replaced by a dot after formatting, so in 24-hour mode the labels
            // read 00, dot, 02, dot up to 22.
            boolean isScaleValue = ((index % 2) == 0) ? false : true;
            if (isScaleValue) {
                // halfwidth middle dot for odd hours
                text = "\uFF65";
            }

            unitStrList.add(text);

            // Markers are queued even in 24-hour mode; drawGraphLine draws them only in the
            // 12-hour modes.
            if (index == 0) {
                ampmStrList.add((String) this.getContext().getResources().getText(R.string.common_time_am_ex));
            } else if (index == GRAPH_HALF_DAY_HOUR) {
                ampmStrList.add((String) this.getContext().getResources().getText(R.string.common_time_pm_ex));
            }
        }
        requestRedraw();
    }

    /**
     * Labels seven consecutive days from startDay with their day of the month, in bold for the day
     * that matches today in day, month and year.
     */
    private void setWeekUnitText() {
        Calendar cal = Calendar.getInstance(AppTimeZone.UTC);
        cal.setTime(startDay);
        Calendar today_cal = Calendar.getInstance(AppTimeZone.UTC);
        today_cal.setTime(today);

        int todayDayOfMonth = today_cal.get(Calendar.DAY_OF_MONTH);
        int year = today_cal.get(Calendar.YEAR);

        for (int index = 0; index < GRAPH_UNIT_WEEK_MAX; index++) {
            int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
            int iYear = cal.get(Calendar.YEAR);

            // Comparing month and year too keeps the same day number in another month from being
            // bolded.
            if ((dayOfMonth == todayDayOfMonth) && (year == iYear)
                    && (cal.get(Calendar.MONTH) == today_cal.get(Calendar.MONTH))) {
                paintList.add(unitBoldPaint);
            } else {
                paintList.add(unitPaint);
            }
            String dayText = Integer.toString(dayOfMonth);
            unitStrList.add(dayText);
            // Adding one DATE rolls across month and year ends, so a week starting on the 30th
            // reads 30, 31, 1 and so on.
            cal.add(Calendar.DATE, 1);
        }
        requestRedraw();
    }

    /**
     * Labels monthLength days from startDay. Days 1, 10, 20 and 30 get numbers, other days get
     * dots, and today is always a bold number.
     */
    private void setMonthUnitText() {
        Calendar cal = Calendar.getInstance(AppTimeZone.UTC);
        cal.setTime(startDay);

        Calendar today_cal = Calendar.getInstance(AppTimeZone.UTC);
        today_cal.setTime(today);
        int todayDayOfMonth = today_cal.get(Calendar.DAY_OF_MONTH);

        SimpleDateFormat std = new SimpleDateFormat("yyyy-MM-dd");
        std.setTimeZone(AppTimeZone.UTC);
        Calendar cal_rs = Calendar.getInstance(AppTimeZone.UTC);
        cal_rs.setTime(today);
        // Yesterday and tomorrow are kept as UTC yyyy-MM-dd strings so each slot can be matched by
        // formatting its own date the same way.
        cal_rs.add(Calendar.DATE, -1);
        String prev_end_date = std.format(cal_rs.getTime());
        cal_rs.setTime(today);
        cal_rs.add(Calendar.DATE, 1);
        String next_start_date = std.format(cal_rs.getTime());

        int year = today_cal.get(Calendar.YEAR);

        for (int index = 0; index < monthLength; index++) {
            int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
            int iYear = cal.get(Calendar.YEAR);
            boolean flag = false;
            String text = "";
            for (int unit : GRAPH_MONTH_DISPLAY_UNIT_ARRAY) {
                if (dayOfMonth == unit) {
                    // A labelled day right next to today turns into a dot so it does not crowd
                    // today's bold number; example: with today the 11th, day 10 becomes a dot.
                    if (prev_end_date.equals(std.format(cal.getTime())) || next_start_date.equals(std.format(cal.getTime()))) {
                        text = "\uFF65";
                        flag = true;
                        break;
                    }

                    text = Integer.toString(dayOfMonth);
                    flag = true;
                    break;
                }
            }
            if (flag == false) {
                text = "\uFF65";
            }
            // Today's check runs after the label rules, so today shows its number even when it is
            // not one of the labelled days.
            if ((dayOfMonth == todayDayOfMonth) && (year == iYear) && (today_cal.get(Calendar.MONTH) == cal
                    .get(Calendar.MONTH))) {
                // today's text
                text = Integer.toString(dayOfMonth);
                paintList.add(unitBoldPaint);
            } else {
                paintList.add(unitPaint);
            }
            unitStrList.add(text);
            cal.add(Calendar.DATE, 1);
        }
        requestRedraw();
    }

    /**
     * Labels one slot per hour from the hour of startDay, dayLength + 1 slots in all. It also
     * records where AM/PM markers go so drawGraphLine can place them by slot index.
     */
    private void setVariableDayUnitText() {

        Calendar cal = Calendar.getInstance(AppTimeZone.UTC);
        cal.setTime(startDay);

        long dayLength = variableDayLength;
        // Spans of 0 or 1 hour are raised by one; example: variableDayLength 1 gives dayLength 2
        // and three slots, matching the count in calcUnitPosX.
        if (dayLength <= 1) {
            dayLength = dayLength + 1;
        }

        for (int index = 0; index < dayLength + 1; index++) {

            int hour = cal.get(Calendar.HOUR_OF_DAY);

            // Text of every hour
            paintList.add(unitPaint);
            String text = "";
            switch (timeMode) {
                case GRAPH_TIME_MODE_0_11:
                    int remainder0To11 = (hour % GRAPH_HALF_DAY_HOUR);
                    if (remainder0To11 < 10) {
                        text = "0" + Integer.toString(remainder0To11);
                    } else {
                        text = Integer.toString(remainder0To11);
                    }
                    break;

                case GRAPH_TIME_MODE_1_12:
                    int remainder1To12 = (hour % GRAPH_HALF_DAY_HOUR);
                    if (remainder1To12 < 10) {
                        text = "0" + Integer.toString(remainder1To12);
                    } else {
                        text = Integer.toString(remainder1To12);
                    }
                    if (text.equals("00")) {
                        text = "12";
                    }
                    break;

                case GRAPH_TIME_MODE_24:
                    int remainder0To24 = (hour % GRAPH_ONE_DAY_HOUR);
                    if (remainder0To24 < 10) {
                        text = "0" + Integer.toString(remainder0To24);
                    } else {
                        text = Integer.toString(remainder0To24);
                    }
                    break;

                default:
                    LogUtils.d("Mismatch of graph unit texts.");
                    text = "";
                    break;
            }

            // Set according to settings of unit amount.
            boolean isScaleValue = ((hour % 2) == 0) ? false : true;
            // With fewer than 2 hours every slot keeps its number, since there are too few slots
            // to dot alternate ones.
            if (variableDayLength < 2) {
                isScaleValue = false;
            }
            if (isScaleValue) {
                // halfwidth middle dot for odd hours
                text = "\uFF65";
            }
            unitStrList.add(text);

            // Markers are recorded at the slot where the hour is 0 or 12, together with that
            // slot's index.
            if (timeMode != GRAPH_TIME_MODE_24) {
                if (hour == 0) {
                    ampmStrList.add((String) this.getContext().getResources().getText(R.string.common_time_am_ex));
                    ampmPosIndexList.add(index);
                } else if (hour == GRAPH_HALF_DAY_HOUR) {
                    ampmStrList.add((String) this.getContext().getResources().getText(R.string.common_time_pm_ex));
                    ampmPosIndexList.add(index);
                }

                // If no marker landed on the first slot, one for its half of the day is added
                // there, unless isOverlapAMPMText finds a slot too narrow for the text.
                if ((index == 0) && (ampmStrList.size() <= 0)
                        && !isOverlapAMPMText(dayLength, hour)) {
                    if (hour < GRAPH_HALF_DAY_HOUR) {
                        ampmStrList.add((String) this.getContext().getResources().getText(R.string.common_time_am_ex));
                        ampmPosIndexList.add(index);
                    } else {
                        ampmStrList.add((String) this.getContext().getResources().getText(R.string.common_time_pm_ex));
                        ampmPosIndexList.add(index);
                    }
                }
            }
            cal.add(Calendar.HOUR_OF_DAY, 1);
        }
        requestRedraw();
    }

    /**
     * Fills unitPosXList with one x per slot for the current graph state; setUnitText runs it
     * before the texts are built so both lists describe the same slots.
     */
    public void calcUnitPosX() {
        if (unitPosXList != null) {
            unitPosXList.clear();
        }
        LogUtils.d("UNIT_MARGIN = " + unitMargin);
        switch (graphState) {
            case GRAPH_STATE_DAY:
                for (int index = 0; index < GRAPH_UNIT_DAY_MAX; index++) {
                    // The first two terms reduce to unitGraphStartPosX * c plus half a bar;
                    // example at c = 1 with start 180 and width 20: 190, then steps of 890 / 24 =
                    // 37 px from integer division.
                    unitPosXList.add(GRAPH_AXIS_LINE_START_X * screenCoefficient + ((unitGraphStartPosX
                            - GRAPH_AXIS_LINE_START_X) * screenCoefficient + unitGraphWidth * 0.5f)
                            + ((lineLength / GRAPH_UNIT_DAY_MAX) * index));
                }
                break;
            case GRAPH_STATE_WEEK:
                for (int index = 0; index < GRAPH_UNIT_WEEK_MAX; index++) {
                    unitPosXList.add(GRAPH_AXIS_LINE_START_X * screenCoefficient + ((unitGraphStartPosX
                            - GRAPH_AXIS_LINE_START_X) * screenCoefficient + unitGraphWidth * 0.5f)
                            + ((lineLength / GRAPH_UNIT_WEEK_MAX) * index));
                }
                break;
            case GRAPH_STATE_MONTH:
                // The month step always divides by 31, so a 30-day month leaves the last step's
                // width unused at the right end.
                for (int index = 0; index < monthLength; index++) {
                    unitPosXList.add(GRAPH_AXIS_LINE_START_X * screenCoefficient + ((unitGraphStartPosX
                            - GRAPH_AXIS_LINE_START_X) * screenCoefficient + unitGraphWidth * 0.5f)
                            + ((lineLength / GRAPH_UNIT_MONTH_MAX) * index));
                }
                break;
            case GRAPH_STATE_VARIABLE_DAY:
                // Same widening as in setVariableDayUnitText, so both methods produce the same
                // number of slots.
                long dayLength = variableDayLength;
                if (dayLength <= 1) {
                    dayLength = dayLength + 1;
                }

                for (int index = 0; index < dayLength + 1; index++) {
                    // With variableDayLength 0 no positions are added and the following division
                    // is never reached; example for 6 hours and lineLength 890: step (890 / 6) -
                    // (24 / 6) = 148 - 4 = 144 px.
                    if (variableDayLength > 0) {
                        unitPosXList.add(GRAPH_AXIS_LINE_START_X * screenCoefficient + ((unitGraphStartPosX
                                - GRAPH_AXIS_LINE_START_X) * screenCoefficient + unitGraphWidth * 0.5f)
                                + (index * ((lineLength / variableDayLength) - (GRAPH_UNIT_DAY_MAX
                                / variableDayLength))));
                    }
                }
                break;
            default:
                LogUtils.d("Mismatch of graph unit text state.");
                break;
        }
    }

    /**
     * Reports whether the AM or PM text, measured at the unitPaint size, is at least as wide as
     * one hour slot, choosing AM for hours before 12.
     */
    private boolean isOverlapAMPMText(float hourSpan, int currentHour) {
        boolean result = false;
        // Example: lineLength 890 over a 24-hour span gives about 37.1 px; a marker measuring 40
        // px counts as overlapping.
        float width = lineLength / hourSpan;

        if (currentHour < GRAPH_HALF_DAY_HOUR) {
            float amWidth = unitPaint.measureText((String) this.getContext().getResources().getText(
                    R.string.common_time_am_ex));
            // A width exactly equal to the slot also counts as overlapping.
            result = (width - amWidth <= 0f) ? true : false;
        } else {
            float pmWidth = unitPaint.measureText((String) this.getContext().getResources().getText(
                    R.string.common_time_pm_ex));
            result = (width - pmWidth <= 0f) ? true : false;
        }

        return result;
    }
}
