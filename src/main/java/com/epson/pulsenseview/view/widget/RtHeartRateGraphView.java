package com.epson.pulsenseview.view.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.epson.pulsenseview.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Real-time graph
 */
public class RtHeartRateGraphView extends FrameLayout {
    private static final int ANAEROBIC_COLOR = R.color.workout_list_graph_anaerobic;
    private static final int AEROBIC_COLOR = R.color.workout_list_graph_aerobic;
    private static final int FAT_BURN_COLOR = R.color.workout_list_graph_fat_burn;
    private static final int MAXIMUM_COLOR = R.color.workout_list_graph_maximum;
    private static final int BELOW_COLOR = R.color.workout_list_graph_below;

    // Seconds covered by one heart rate value in the plot data list.
    private static final Long TIME_PER_HEARTRATE = 4L;
    // Default X-axis range in seconds.
    private static final Long GRAPH_X_DURATION_DEFAULT = 300L;

    // To prevent conflicts of formal values, generate a dynamic ID.
    private static final int GRAPHBODYVIEW_ID = generateViewId();

    // The animation index needs to match the order of the animated values added.
    private static final int GRAPH_ADD_PLOT_ANIMATION_INDEX_PHASE1 = 0;
    private static final int GRAPH_ADD_PLOT_ANIMATION_INDEX_PHASE2 = 1;
    private static final int GRAPH_ADD_PLOT_ANIMATION_DURATION_PHASE1 = 300;
    private static final int GRAPH_ADD_PLOT_ANIMATION_DURATION_PHASE2 = 300;

    private static final int SCALE_MODIFY_ANIMATION_DURATION = 250;

    private static final Long GRAPH_Y_MIN = 28L;
    private static final Long GRAPH_Y_MAX = 220L;

    private static final int UNIT_TEXT_COLOR = R.color.workout_common_font_color;
    private static final int DASH_LINE_COLOR = R.color.workout_heart_rate_graph_dash_line_color;
    private static final int SOLID_LINE_COLOR = R.color.workout_heart_rate_graph_solid_line_color;

    /**
     * Position of the X-axis units
     */
    public static final int GRAPH_X_SCALE_POSITION_TOP    = 0;
    public static final int GRAPH_X_SCALE_POSITION_BOTTOM = 1;

    /**
     * X-axis units of the format specified
     */
    public static final int GRAPH_X_SCALE_FORMAT_ELAPSED_TIME   = 0;
    public static final int GRAPH_X_SCALE_FORMAT_MINUTES        = 1;

    private boolean mHeartRatePopupEnabled = false;
    private boolean mIgnoreTouch = false;
    private boolean mShouldKeepPositionDidRestore = false;

    private Integer mGraphLeft;
    private Integer mGraphTop;
    private Integer mGraphRight;
    private Integer mGraphBottom;
    private Integer mLeftMargin;
    private Integer mRightMargin;
    private Integer mZoneLabelRectWidth;
    /**
     * One entry per 4 s; null entries are gaps and are never drawn.
     */
    private List<Long> mHeartRateList = new ArrayList<>();
    private GraphBodyView mGraphBodyView;
    private TextPaint mUnitTextPaint;
    private Paint mSolidLinePaint;
    private Paint mDashLinePaint;
    private Paint mGraphLinePaint;
    private Paint mGraphPorterDuffPaint;
    private Paint mZoneLabelRectPaint;
    private Zone mBelow;
    private Zone mFatBurn;
    private Zone mAerobic;
    private Zone mAnAerobic;
    private Zone mMaximum;
    private Long mHRRest;
    private Long mHRMax;
    /**
     * Seconds covered by one visible width.
     */
    private Long mGraphXMax = GRAPH_X_DURATION_DEFAULT;
    /**
     * Seconds between X labels; 0 hides them, and a negative value lays them out right to left.
     */
    private Long mGraphXInterval = 0L;
    private int mGraphXScalePosition = GRAPH_X_SCALE_POSITION_TOP;
    private int mGraphXScaleFormat = GRAPH_X_SCALE_FORMAT_ELAPSED_TIME;
    /**
     * Raw values averaged into one plotted point.
     */
    private int mNumPerPlot = 1;
    private AnimatorSet mGraphAddPlotAnimation;
    private GraphHorizontalScrollView mHorizontalScrollView;

    /**
     * While true, setGraphXMax and setNumPerPlot only write the three staged fields below.
     */
    private boolean mIsScaleModifying;
    private Long mNewGraphXMax;
    private Long mNewGraphXInterval;
    private int mNewNumberPlot;

    /**
     * Constructor.
     *
     * @param context
     * @param attrs
     */
    public RtHeartRateGraphView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Software rendering so that PorterDuff compositing works properly
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        mGraphBodyView = new GraphBodyView(getContext());
        // Android saves and restores view state only for views with an id, so GraphBodyView's
        // onSaveInstanceState depends on this.
        mGraphBodyView.setId(GRAPHBODYVIEW_ID);

        mHorizontalScrollView = new GraphHorizontalScrollView(getContext());
        mHorizontalScrollView.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
        mHorizontalScrollView.addView(mGraphBodyView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(mHorizontalScrollView,
                new FrameLayout.LayoutParams(
                        0, FrameLayout.LayoutParams.WRAP_CONTENT));

        final DisplayMetrics metrics = getResources().getDisplayMetrics();

        mUnitTextPaint = new TextPaint();
        mUnitTextPaint.setAntiAlias(true);
        mUnitTextPaint.setTextAlign(Paint.Align.CENTER);
        mUnitTextPaint.setColor(getResources().getColor(UNIT_TEXT_COLOR));
        mSolidLinePaint = new Paint();
        mSolidLinePaint.setAntiAlias(true);
        mSolidLinePaint.setStyle(Paint.Style.STROKE);
        mSolidLinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 0.5f, metrics));
        mSolidLinePaint.setColor(getResources().getColor(SOLID_LINE_COLOR));
        mDashLinePaint = new Paint();
        mDashLinePaint.setAntiAlias(true);
        mDashLinePaint.setStyle(Paint.Style.STROKE);
        mDashLinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 0.5f, metrics));
        mDashLinePaint.setPathEffect(new DashPathEffect(
                new float[]{
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 1, metrics),
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 1, metrics)},
                0.0f));
        mDashLinePaint.setColor(getResources().getColor(DASH_LINE_COLOR));
        mZoneLabelRectPaint = new Paint();
        mZoneLabelRectPaint.setAntiAlias(true);
        mZoneLabelRectPaint.setStyle(Paint.Style.FILL);
        mGraphLinePaint = new Paint();
        mGraphLinePaint.setAntiAlias(true);
        mGraphLinePaint.setStyle(Paint.Style.STROKE);
        mGraphLinePaint.setStrokeJoin(Paint.Join.BEVEL);
        mGraphLinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 1f, metrics));
        mGraphPorterDuffPaint = new Paint();
        mGraphPorterDuffPaint.setAntiAlias(true);
        mGraphPorterDuffPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * Android default method.
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Computes the graph bounds used by all drawing and measures only the scroll view. Without
        // exact specs it takes the screen width, and half (landscape) or 30 % (portrait) of the
        // screen height.
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int measuredWidth = 0;
        int measuredHeight = 0;

        if (widthMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSize;
        } else {
            measuredWidth = getResources().getDisplayMetrics().widthPixels;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        } else {
            if(isLandscape) {
                measuredHeight = Math.round(getResources().getDisplayMetrics().heightPixels * 0.5f);
            } else {
                // Example: a 1920 px tall portrait screen gives 576 px.
                measuredHeight = Math.round(getResources().getDisplayMetrics().heightPixels * 0.3f);
            }
        }

        setMeasuredDimension(measuredWidth, measuredHeight);

        // Example: width 1080 gives left 65, right 86, strip 11 and gap 5, so mGraphRight = 1080 -
        // 86 - 11 - 5 = 978.
        mLeftMargin = Math.round(measuredWidth * 0.06f);
        mRightMargin = Math.round(measuredWidth * 0.08f);

        final Rect unitTextRect = new Rect();
        mUnitTextPaint.setTextSize(
                getResources().getDimension(R.dimen.workout_log_heartrate_graph_unit_text_size));
        mUnitTextPaint.getTextBounds("000", 0, 3, unitTextRect);
        final int unitHeight = unitTextRect.height();
        final int unitWidth = unitTextRect.width();
        final float xTextSize = Math.abs(mUnitTextPaint.ascent()) + Math.abs(mUnitTextPaint.descent()); // 単位(min)の縦幅
        final Integer graphMarginWidth = Math.round(measuredWidth * 0.005f);

        mZoneLabelRectWidth = Math.round(measuredWidth * 0.01f);
        // Half a digit height above and below, so the Y numbers centred on the top and bottom
        // lines are not cut off.
        mGraphTop = Math.round(unitHeight / 2f);
        mGraphBottom = Math.round(measuredHeight - unitHeight / 2f);
        // Room for the Y numbers: 1.5 times the width of "000".
        mGraphLeft = Math.round(mLeftMargin + unitWidth * 1.5f);
        // Reduce the width by the margin and the zone label area
        mGraphRight = measuredWidth - mRightMargin - mZoneLabelRectWidth - graphMarginWidth;

        // Two text heights are reserved for the X labels on the chosen side, which is why
        // setGraphXScalePosition requests layout.
        if (mGraphXScalePosition != GRAPH_X_SCALE_POSITION_BOTTOM) {
            mGraphTop += Math.round(xTextSize * 2);
        } else {
            mGraphBottom -= Math.round(xTextSize * 2);
        }

        // The scroll view is sized exactly to the graph bounds; its 0 layout width is overridden
        // here.
        mHorizontalScrollView.measure(
                MeasureSpec.makeMeasureSpec(mGraphRight - mGraphLeft, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mGraphBottom - mGraphTop, MeasureSpec.EXACTLY));
    }

    /**
     * Android default method.
     *
     * @param changed
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    @Override
    protected void onLayout(boolean changed,
                            int left,
                            int top,
                            int right,
                            int bottom) {
        // Placed at the bounds from onMeasure, regardless of its layout params.
        mHorizontalScrollView.layout(mGraphLeft, mGraphTop, mGraphRight, mGraphBottom);
    }

    /**
     * Android default method. Calculate the dimension after the creation of the screen.
     *
     * @param w
     * @param h
     * @param oldw
     * @param oldh
     */
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateZone();
    }

    /**
     * Android default method to determine whether the touch event is intercepted.
     *
     * @param ev
     * @return true: intercept all touch events
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // When true, every touch is taken from the scroll view, so the graph neither scrolls nor
        // shows the popup.
        return mIgnoreTouch;
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {

        // Axes, lines and strips are drawn before the children so the graph line lies on top.
        drawYUnitTextAndLine(canvas);
        drawZoneRect(canvas);
        drawXUnitText(canvas);

        super.dispatchDraw(canvas);
    }

    /**
     * Draw Y axis numbers and lines
     *
     * @param canvas
     */
    private void drawYUnitTextAndLine(final Canvas canvas) {
        float y;
        String unit;
        final Zone[] zoneArray = new Zone[6];
        zoneArray[0] = mBelow;
        zoneArray[1] = mFatBurn;
        zoneArray[2] = mAerobic;
        zoneArray[3] = mAnAerobic;
        zoneArray[4] = mMaximum;
        // Six lines for five zones: each zone's bottom plus the top of the maximum zone. The last
        // entry is labelled with its max instead of a min.
        zoneArray[5] = mMaximum;
        final float largestTextWidth = mUnitTextPaint.measureText("000");
        float textWidth;

        for (int i = 0; i < zoneArray.length; i++) {
            if (i == zoneArray.length - 1) {
                // Lines move inward by half a stroke so the top and bottom lines stay inside the
                // zone area.
                y = zoneArray[i].getTop() + mDashLinePaint.getStrokeWidth() / 2f;
            } else {
                y = zoneArray[i].getBottom() - (mDashLinePaint.getStrokeWidth() / 2f);
            }
            // Draw numbers
            if (zoneArray[i].getMin() > 0 && zoneArray[i].getMax() > 0) {
                // Labels are skipped for zones with a non-positive bound; after clear() all of
                // them are.
                if (i == zoneArray.length - 1) {
                    unit = String.valueOf(zoneArray[i].getMax());
                } else {
                    unit = String.valueOf(zoneArray[i].getMin());
                }

                // The paint is centred, so the centre is placed at (largest - width) + width / 2
                // to right-align within "000". Example: "000" at 30 px and "95" at 20 px centre at
                // leftMargin + 20, spanning 10..30. The y shift centres the digits on the line.
                textWidth = mUnitTextPaint.measureText(unit);
                canvas.drawText(unit, mLeftMargin + (largestTextWidth - textWidth) + (textWidth / 2f),
                        y - (mUnitTextPaint.ascent() + mUnitTextPaint.descent()) / 2f, mUnitTextPaint);
            }

            // Draw a line
            if (i == 0) {
                // Only the bottom line, the below zone's bottom, is solid.
                canvas.drawLine(mGraphLeft, y, getWidth() - mRightMargin, y, mSolidLinePaint);
            } else {
                canvas.drawLine(mGraphLeft, y, getWidth() - mRightMargin, y, mDashLinePaint);
            }
        }
    }

    /**
     * Draw the zone label rectangles.
     *
     * @param canvas
     */
    private void drawZoneRect(final Canvas canvas) {

        final Zone[] zoneArray = new Zone[5];
        zoneArray[0] = mBelow;
        zoneArray[1] = mFatBurn;
        zoneArray[2] = mAerobic;
        zoneArray[3] = mAnAerobic;
        zoneArray[4] = mMaximum;

        for (final Zone zone : zoneArray) {
            mZoneLabelRectPaint.setColor(zone.getColor());

            // Inset the rectangle from the zone lines by the dash line stroke width
            float rectTop = zone.getTop() + mDashLinePaint.getStrokeWidth() * 2;
            // Strips are inset two strokes plus half a stroke from their zone lines. The maximum
            // strip's top moves down by the half stroke, the others up.
            if (zone == mMaximum) {
                rectTop += mDashLinePaint.getStrokeWidth() / 2f;
            } else {
                rectTop -= mDashLinePaint.getStrokeWidth() / 2f;
            }
            final float rectBottom =
                    zone.getBottom() - mDashLinePaint.getStrokeWidth() * 2 - mDashLinePaint.getStrokeWidth() / 2f;

            // The strip sits between the graph and the right margin, mZoneLabelRectWidth wide.
            canvas.drawRect(getWidth() - mRightMargin - mZoneLabelRectWidth, rectTop,
                    getWidth() - mRightMargin, rectBottom, mZoneLabelRectPaint);
        }
    }

    /**
     * Draw unit of X-axis
     *
     * @param canvas
     */
    private void drawXUnitText(final Canvas canvas) {

        // A zero interval means no X labels.
        if (mGraphXInterval == 0) {
            return;
        }

        // The layer clips labels left of mLeftMargin, so labels scrolled past the Y numbers are
        // cut there.
        final int restoreCount = canvas.saveLayer(mLeftMargin, 0, getWidth(), getHeight(), null,
                Canvas.ALL_SAVE_FLAG);

        // Both factors use integer division: pages × labels per page, plus one for the label at 0.
        // Example: 2 pages, 300 s, interval 60 gives 2 × 5 + 1 = 11 labels, 0 to 600 s.
        final int unitCount =
                (int) Math.ceil((double) (mGraphBodyView.getWidth() / mGraphBodyView.getVisibleWidth())
                        * (mGraphXMax / Math.abs(mGraphXInterval))) + 1;
        float unitXPosition;

        mUnitTextPaint.setTextSize(
                getResources().getDimension(R.dimen.workout_log_heartrate_graph_unit_text_size));
        final float xTextSize = Math.abs(mUnitTextPaint.ascent()) + Math.abs(mUnitTextPaint.descent());

        String unit;

        for (int i = 0; i < unitCount; i++) {
            long timeValue = i * Math.abs(mGraphXInterval);
            if (mGraphXScaleFormat != GRAPH_X_SCALE_FORMAT_MINUTES) {
                // Format HH: mm '
                unit = String.format(
                        "%02d:%02d'", timeValue / 3600, timeValue % 3600 / 60);
                // Hours:minutes, so 3900 s gives 01:05'. The text size is reset on every pass
                // because the zero-minute label uses the small size.
                mUnitTextPaint.setTextSize(
                        getResources().getDimension(R.dimen.workout_log_heartrate_graph_unit_text_size));
            }
            else if (timeValue != 0) {
                // Format mm
                unit = String.format("%d", timeValue / 60);
                // Whole minutes, so 300 s gives 5.
                mUnitTextPaint.setTextSize(
                        getResources().getDimension(R.dimen.workout_log_heartrate_graph_unit_text_size));
            }
            else {
                // Format min (mm = 0)
                unit = getResources().getString(R.string.common_unit_before_minute);
                // A zero in minute format shows the unit string in the smaller size instead of 0.
                mUnitTextPaint.setTextSize(
                        getResources().getDimension(R.dimen.workout_log_heartrate_graph_unit_small_text_size));
            }

            // Positive interval: the label goes at its time in pixels, minus the scroll.
            if (mGraphXInterval > 0) {
                unitXPosition = mGraphLeft + mGraphBodyView.getWidthPerSecond() * timeValue -
                        mHorizontalScrollView.getScrollX();
            } else {
                // A negative interval lays labels out right to left; label i goes to (unitCount -
                // 1 - i) × |interval| seconds, so 0 is at the right end. timeValue is reassigned
                // after the text was built, so the text still shows i × |interval|.
                timeValue = Math.abs(mGraphXInterval) * (unitCount - 1);
                unitXPosition = mGraphLeft + mGraphBodyView.getWidthPerSecond() * (timeValue - i * Math.abs(mGraphXInterval))
                        - mHorizontalScrollView.getScrollX();
            }

            float unitYPosition;
            if (mGraphXScalePosition != GRAPH_X_SCALE_POSITION_BOTTOM) {
                // Uses the two-text-height band that onMeasure reserves; the baseline is 1.5
                // heights from the edge.
                unitYPosition = xTextSize * 1.5f;
            } else {
                unitYPosition = getHeight() - xTextSize * 1f;
            }

            final float unitWidth = mUnitTextPaint.measureText(unit);

            // Only draw what is displayed
            if (mLeftMargin - unitWidth <= unitXPosition && unitXPosition <= getWidth() + unitWidth) {
                // Drawn only within one label width of either edge.
                canvas.drawText(unit, unitXPosition, unitYPosition, mUnitTextPaint);
            }
        }

        canvas.restoreToCount(restoreCount);
    }

    /**
     * Determine the display range of units.
     */
    private void updateZone() {
        // The graph bounds are unknown before the first measure; onSizeChanged calls this again
        // once they exist.
        if (mGraphBottom == null || mGraphTop == null) {
            return;
        }

        // Borders lie at 40/70/80/90 % of the heart rate reserve above rest. Example: rest 60 and
        // max 190 give reserve 130 and borders 112, 151, 164 and 177. Below is then 28..111 and
        // maximum 177..220. Both rates are unboxed here, so they must be set before this runs with
        // a size.
        final float hrReserve = mHRMax - mHRRest;
        final Long zoneBelowAndFatBurnBorder = Math.round(hrReserve * 0.40f) + mHRRest;
        final Long zoneFatBurnAndAerobicBorder = Math.round(hrReserve * 0.70f) + mHRRest;
        final Long zoneAerobicAndAnAerobicBorder = Math.round(hrReserve * 0.80f) + mHRRest;
        final Long zoneAnAerobicAndMaximumBorder = Math.round(hrReserve * 0.90f) + mHRRest;

        final Float graphHeight = mGraphBottom.floatValue() - mGraphTop.floatValue();

        // Zone heights: below 1/7, fat burn 3/7, aerobic 1/7, anaerobic 1/7, maximum the rest
        mBelow = new Zone(GRAPH_Y_MIN, zoneBelowAndFatBurnBorder - 1,
                mGraphBottom.floatValue() - graphHeight * 0.14285715f,
                mGraphBottom.floatValue(),
                getResources().getColor(BELOW_COLOR));
        mFatBurn = new Zone(zoneBelowAndFatBurnBorder, zoneFatBurnAndAerobicBorder - 1,
                mBelow.getTop() - graphHeight * 0.42857143f,
                mBelow.getTop(),
                getResources().getColor(FAT_BURN_COLOR));
        mAerobic = new Zone(zoneFatBurnAndAerobicBorder, zoneAerobicAndAnAerobicBorder - 1,
                mFatBurn.getTop() - graphHeight * 0.14285715f,
                mFatBurn.getTop(),
                getResources().getColor(AEROBIC_COLOR));
        mAnAerobic = new Zone(zoneAerobicAndAnAerobicBorder, zoneAnAerobicAndMaximumBorder - 1,
                mAerobic.getTop() - graphHeight * 0.14285715f,
                mAerobic.getTop(),
                getResources().getColor(ANAEROBIC_COLOR));
        // The top is mGraphTop itself, so the maximum band ends exactly at the graph top whatever
        // the rounding of the other bands.
        mMaximum = new Zone(zoneAnAerobicAndMaximumBorder, GRAPH_Y_MAX,
                mGraphTop.floatValue(),
                mAnAerobic.getTop(),
                getResources().getColor(MAXIMUM_COLOR));
    }

    public void setGraphXScalePosition(final int position) {
        mGraphXScalePosition = position;
        requestLayout();
    }

    public void setGraphXScaleFormat(final int format) {
        mGraphXScaleFormat = format;
        requestLayout();
    }

    public void setHeartRatePopupEnabled(final boolean enabled) {
        mHeartRatePopupEnabled = enabled;
    }

    public void setIgnoreTouch(final boolean ignoreTouch) {
        mIgnoreTouch = ignoreTouch;
    }

    /**
     * Set whether to retain the scroll position after restoring
     *
     * @param keepPosition true to keep the scroll position after the state is restored
     */
    public void setShouldKeepScrollPositionDidRestore(final boolean keepPosition) {
        mShouldKeepPositionDidRestore = keepPosition;
    }

    /**
     * Set HRRest and HRMax
     *
     * @param hrRest HRRest value
     * @param hrMax  HRMax value
     */
    public void setHRRestAndHRMax(final Long hrRest, final Long hrMax) {
        mGraphBodyView.dismissPopup();

        mHRRest = hrRest;
        mHRMax = hrMax;

        updateZone();
        invalidate();
    }

    /**
     * Set the initial values of the plot
     *
     * @param heartRateList Plot of existing data
     */
    public void setHeartRateList(final List<Long> heartRateList) {
        mGraphBodyView.dismissPopup();

        // The list is stored by reference; add() and clear() change the caller's list.
        mHeartRateList = heartRateList;
        mGraphBodyView.requestLayout();
        invalidate();
    }

    /**
     * Added a new plot on the graph
     *
     * @param heartRate Newly drawn plot
     */
    public void add(final Long heartRate) {
        mGraphBodyView.dismissPopup();

        final ValueAnimator animatorPhase1 = ValueAnimator.ofFloat(0, mGraphBodyView.getWidthPerPlot());
        animatorPhase1.setDuration(GRAPH_ADD_PLOT_ANIMATION_DURATION_PHASE1);
        animatorPhase1.setInterpolator(new LinearInterpolator()); // Animation changes over time linearly, set the interpolator
        animatorPhase1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                invalidate();
            }
        });
        // The list changes only when phase 1 ends. Phase 1 slides the drawing left by one plot
        // width, and the index shift made here replaces that translation.
        animatorPhase1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                // Example: 300 s with one value per plot gives maxCount 75. Padding puts the
                // newest value at index maxCount - 1. Once the list has maxCount or more entries,
                // each call keeps its length and shifts every index down by one.
                final long maxCount = mGraphXMax / (TIME_PER_HEARTRATE * mNumPerPlot);
                // Pad the head of the list with nulls so that it fills the visible range,
                // then append the new value and drop the oldest one if the list is too long.
                for (int i = mHeartRateList.size(); i < maxCount; i++) {
                    mHeartRateList.add(0, null);
                }
                mHeartRateList.add(heartRate);
                if (mHeartRateList.size() > maxCount) {
                    mHeartRateList.remove(0);
                }
            }
        });

        final ValueAnimator animatorPhase2 = ValueAnimator.ofFloat(0, 1);
        animatorPhase2.setDuration(GRAPH_ADD_PLOT_ANIMATION_DURATION_PHASE2);
        animatorPhase2.setInterpolator(new LinearInterpolator()); // Animation changes over time linearly, set the interpolator
        animatorPhase2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                invalidate();
            }
        });

        mGraphAddPlotAnimation = new AnimatorSet();
        mGraphAddPlotAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                // Cleared when both phases finish, so onDraw stops reading their progress.
                mGraphAddPlotAnimation = null;
            }
        });
        mGraphAddPlotAnimation.playSequentially(animatorPhase1, animatorPhase2);
        mGraphAddPlotAnimation.start();
    }

    /**
     * Clear the plot
     */
    public void clear() {
        mGraphBodyView.dismissPopup();

        // Zero rates leave every zone with a non-positive bound, hiding the Y numbers. The scale
        // returns to 300 s, one value per plot and no X labels.
        mHRRest = mHRMax = 0L;
        mGraphXMax = GRAPH_X_DURATION_DEFAULT;
        mGraphXInterval = 0L;
        mNumPerPlot = 1;

        mHeartRateList.clear();
        updateZone();
        mGraphBodyView.requestLayout();
        invalidate();
    }

    /**
     * Change X-axis max parameter
     * It will only displays around maxSec seconds.
     *
     * @param maxSec Number of seconds shown in the visible range
     * @param intervalSec Interval of the X-axis units in seconds
     */
    public void setGraphXMax(final Long maxSec, final Long intervalSec) {
        if (mIsScaleModifying) {
            // While a scale change is open, values are only staged for commitScaleModify.
            mNewGraphXMax = maxSec;
            mNewGraphXInterval = intervalSec;
        } else {
            mGraphBodyView.dismissPopup();
            // The first visible time is saved before the scale changes, so the next layout scrolls
            // back to the same time.
            mGraphBodyView.saveFirstVisibleTime();

            mGraphXMax = maxSec;
            mGraphXInterval = intervalSec;
            mGraphBodyView.requestLayout();
            invalidate();
        }
    }

    /**
     * Set the number of heart rate values per plot
     *
     * @param numPerPlot Number of heart rate values averaged into one plot
     */
    public void setNumPerPlot(final int numPerPlot) {
        if (mIsScaleModifying) {
            mNewNumberPlot = numPerPlot;
        } else {
            mGraphBodyView.dismissPopup();
            // Saved before the grouping changes, so the next layout scrolls back to the same time.
            mGraphBodyView.saveFirstVisibleTime();

            mNumPerPlot = numPerPlot;
            mGraphBodyView.requestLayout();
            invalidate();
        }
    }

    /**
     * Begin coordinate-axis scale update
     */
    public void beginScaleModify() {
        // Snapshot, so values not set during the change commit unchanged.
        mIsScaleModifying = true;

        mNewGraphXMax = mGraphXMax;
        mNewGraphXInterval = mGraphXInterval;
        mNewNumberPlot = mNumPerPlot;
    }

    /**
     * Coordinate-axis scale update
     */
    public void commitScaleModify() {
        if (!mIsScaleModifying) {
            return;
        } else {
            mIsScaleModifying = false;
        }

        mGraphBodyView.dismissPopup();

        // No animation when neither the X range nor the grouping changes, only a relayout.
        if (mNewGraphXMax.equals(mGraphXMax) && (mNewNumberPlot == mNumPerPlot)) {
            mGraphXInterval = mNewGraphXInterval;
            mGraphBodyView.requestLayout();
            invalidate();
            return;
        }

        // A zero interval makes drawXUnitText return early, so X labels stay hidden while the
        // scale animates.
        mGraphXInterval = 0L;

        // Applied to scaling of the animation
        final ValueAnimator animator = ValueAnimator.ofObject(
                new TypeEvaluator<Pair<Long, Integer>>() {
                    /**
                     * Interpolate the X-axis max value and the number per plot.
                     *
                     * @param fraction 0.0~1.0 of the current output position
                     * @param startValue
                     * @param endValue
                     * @return
                     */
                    @Override
                    public Pair<Long, Integer> evaluate(final float fraction,
                                                        final Pair<Long, Integer> startValue,
                                                        final Pair<Long, Integer> endValue) {
                        // Linear interpolation truncated toward zero. Example: 300 → 600 s at
                        // fraction 0.5 gives 450, and 1 → 3 per plot gives 2.
                        final long xMaxValue =
                                (long) (startValue.first + fraction * (endValue.first - startValue.first));
                        final int numPlotValue =
                                (int) (startValue.second + fraction * (endValue.second - startValue.second));
                        return new Pair<>(xMaxValue, numPlotValue);
                    }
                },
                new Pair<>(mGraphXMax, mNumPerPlot),
                new Pair<>(mNewGraphXMax, mNewNumberPlot));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                final Pair<Long, Integer> animatedValue = (Pair<Long, Integer>) animation.getAnimatedValue();
                mGraphBodyView.saveFirstVisibleTime();
                // Each frame records the current position if none is pending. It applies the
                // interpolated scale only while that time is still reachable; skipped frames keep
                // the previous scale. onLayout consumes the pending time, so the next frame
                // records afresh.
                if (mGraphBodyView.canScrollSavedFirstVisibleTime(
                        mHeartRateList, animatedValue.first, animatedValue.second)) {
                    // Apply only while the saved first visible time can still be scrolled to
                    mGraphXMax = animatedValue.first;
                    mNumPerPlot = animatedValue.second;
                    mGraphBodyView.requestLayout();
                    invalidate();
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animator) {
                mGraphBodyView.saveFirstVisibleTime();
                // The staged values are applied unconditionally at the end, including the X
                // interval that was zeroed for the animation.
                mGraphXMax = mNewGraphXMax;
                mGraphXInterval = mNewGraphXInterval;
                mNumPerPlot = mNewNumberPlot;
                mGraphBodyView.requestLayout();
                invalidate();
            }
        });
        animator.setDuration(SCALE_MODIFY_ANIMATION_DURATION);
        animator.setInterpolator(new LinearInterpolator()); // Animation changes over time linearly, set the interpolator
        animator.start();
    }

    /**
     * Zone for storing information
     */
    private class Zone {
        private Long mMin;
        private Long mMax;
        private Float mTop;
        private Float mBottom;
        private int mColor;

        /**
         * Constructor.
         *
         * @param min Zone minimal value
         * @param max Zone maximum value
         * @param top Top Y position of the zone
         * @param bottom Bottom Y position of the zone
         * @param color Zone color
         */
        public Zone(final Long min,
                    final Long max,
                    final Float top,
                    final Float bottom,
                    final int color) {
            mMin = min;
            mMax = max;
            mTop = top;
            mBottom = bottom;
            mColor = color;
        }

        /**
         * Determine whether the heart rate is in this zone.
         *
         * @param heartRate Heart rate
         * @return true:Inclusion
         */
        public boolean isContains(final Long heartRate) {
            // Both ends are inclusive. Adjacent zones meet at border - 1 and border, so each whole
            // value falls in exactly one zone.
            return mMin <= heartRate && heartRate <= mMax;
        }

        /**
         * Returns the position of the Y-axis.
         *
         * @param heartRate Target heart rate
         * @param lineHalfWidth Half the thickness of the line
         * @return The position of the Y-axis
         */
        public Float getPlotY(final Long heartRate, final float lineHalfWidth) {
            // Insets by half the line width so the stroke stays inside the band. mMin maps to the
            // bottom and mMax to the top. Example: zone 100..119 from y 50 to 90 with half width 1
            // puts 110 at (51 - 89) × 10/19 + 89 = 69. Assumes mMax > mMin.
            final Float adjustedTop = mTop + lineHalfWidth;
            final Float adjustedBottom = mBottom - lineHalfWidth;
            return (adjustedTop - adjustedBottom) *
                    ((heartRate - mMin) / (float) (mMax - mMin)) + adjustedBottom;
        }

        private Long getMin() {
            return mMin;
        }

        private Long getMax() {
            return mMax;
        }

        public Float getTop() {
            return mTop;
        }

        public Float getBottom() {
            return mBottom;
        }

        public int getColor() {
            return mColor;
        }
    }

    private class GraphHorizontalScrollView extends HorizontalScrollView {
        private boolean mIsScrollEnabled = true;

        // Detects single taps to show the heart rate popup and scrolls to dismiss it
        private GestureDetector mSingleTapDetector;

        public GraphHorizontalScrollView(final Context context) {
            super(context);
            mSingleTapDetector = new GestureDetector(
                    context,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(final MotionEvent e) {
                            // x is in scroll view coordinates; showPopup adds the scroll offset.
                            if (mHeartRatePopupEnabled && e.getX() >= 0)
                            {
                                // Show the heart rate of the plot at the tapped X coordinate
                                mGraphBodyView.showPopup(e.getX());
                            }

                            return true;
                        }

                        @Override
                        public boolean onScroll(
                                MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                            // Any scroll closes the popup.
                            mGraphBodyView.dismissPopup();
                            return super.onScroll(e1, e2, distanceX, distanceY);
                        }
                    });
        }

        public void setScrollEnabled(final boolean scrollEnabled) {
            mIsScrollEnabled = scrollEnabled;
        }

        @Override
        public boolean dispatchTouchEvent (final MotionEvent ev) {
            // Pass every event to the tap detector before the normal dispatch
            mSingleTapDetector.onTouchEvent(ev);
            super.dispatchTouchEvent(ev);

            // Always consume the event
            return true;
        }

        @Override
        public boolean onTouchEvent(final MotionEvent ev) {
            return mIsScrollEnabled && super.onTouchEvent(ev);
        }

        @Override
        public boolean onInterceptTouchEvent(final MotionEvent ev) {
            return mIsScrollEnabled && super.onInterceptTouchEvent(ev);
        }

        @Override
        protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);

            // Redraw the parent so that the X-axis units follow the scroll position
            ((ViewGroup) getParent()).invalidate();
        }
    }

    private class GraphBodyView extends View {
        /**
         * Seconds from the list start to the left edge; -1 means no pending scroll. Starting at 0
         * makes the first layout scroll to the start.
         */
        private int mSavedFirstVisibleTime = 0;
        private HeartRatePopupWindow mPopup;

        private Path mLinePath = new Path();
        private Canvas mOffScreenCanvas;
        private Bitmap mPointIcon =
                BitmapFactory.decodeResource(getResources(), R.drawable.i07_workout_graph_point_icon_2x);
        public Bitmap mOffScreenBitmap;

        public GraphBodyView(final Context context) {
            super(context);
        }

        /**
         * Save state.
         *
         * @return Saved state including the first visible time
         */
        @Override
        protected Parcelable onSaveInstanceState() {
            final Bundle bundle = new Bundle();

            // Keep the super state in the Bundle so that it is passed back in onRestoreInstanceState().
            bundle.putParcelable("instanceState", super.onSaveInstanceState());

            if (getWidth() > 0 && getHeight() > 0) {
                if (mShouldKeepPositionDidRestore) {
                    // Stores a pending value if there is one, otherwise the current scroll
                    // position.
                    saveFirstVisibleTime();
                    bundle.putInt("SavedFirstVisibleTime", mSavedFirstVisibleTime);
                }
            }

            return bundle;
        }

        /**
         * Restore the state.
         *
         * @param state
         */
        @Override
        protected void onRestoreInstanceState(final Parcelable state) {
            if (state instanceof Bundle) {
                final Bundle bundle = (Bundle) state;

                if (mShouldKeepPositionDidRestore){
                    // Bundle.getInt returns 0 when the key is absent (the view had no size when
                    // saved), which scrolls to the start.
                    mSavedFirstVisibleTime = bundle.getInt("SavedFirstVisibleTime");
                }
                // Do not restore the scroll position
                else {
                    mSavedFirstVisibleTime = -1;
                }

                super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
            } else {
                super.onRestoreInstanceState(state);
            }
        }

        @Override
        protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
            // The width is a whole number of visible widths, which getWidthPerSecond relies on.
            final int fitWidth =
                    getFitWidth(mHeartRateList, mGraphXMax, mNumPerPlot);

            setMeasuredDimension(fitWidth, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        }

        @Override
        protected void onLayout(final boolean changed,
                                final int left,
                                final int top,
                                final int right,
                                final int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            // The saved first visible time is in seconds; convert it to pixels and scroll there.
            if (mSavedFirstVisibleTime >= 0) {
                // Converts back with the current scale; 150 s at 2.027 px/s scrolls to 304 px.
                // Resetting to -1 lets later layouts keep the user's scroll.
                final HorizontalScrollView parent = (HorizontalScrollView) getParent();
                parent.scrollTo(
                        Math.round(mSavedFirstVisibleTime * getWidthPerSecond()),
                        0);
                mSavedFirstVisibleTime = -1;
            }
        }

        @Override
        protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
            // The bitmap is only one visible width wide, since onDraw paints just the visible
            // window.
            super.onSizeChanged(w, h, oldw, oldh);

            // Keep the BitMap when its size is still correct
            if (mOffScreenBitmap != null &&
                    mOffScreenBitmap.getWidth() == getVisibleWidth() &&
                    mOffScreenBitmap.getHeight() == getHeight()) {
                return;
            }

            // Discard the old BitMap
            if (mOffScreenBitmap != null) {
                mOffScreenBitmap.recycle();
                mOffScreenBitmap = null;
            }

            // Generates a new BitMap
            mOffScreenBitmap = Bitmap.createBitmap(
                    getVisibleWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mOffScreenCanvas = new Canvas(mOffScreenBitmap);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();

            if (mPointIcon == null) {
                mPointIcon = BitmapFactory.decodeResource(getResources(), R.drawable.i07_workout_graph_point_icon_2x);
            }
            if (mOffScreenBitmap == null && getWidth() > 0 && getHeight() > 0) {
                mOffScreenBitmap = Bitmap.createBitmap(
                        getVisibleWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                mOffScreenCanvas = new Canvas(mOffScreenBitmap);
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            dismissPopup();
            if (mOffScreenBitmap != null) {
                mOffScreenBitmap.recycle();
                mOffScreenBitmap = null;
            }
            if (mPointIcon != null) {
                mPointIcon.recycle();
                mPointIcon = null;
            }

            super.onDetachedFromWindow();
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            // Clear the off-screen canvas
            mOffScreenCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            ValueAnimator animatorPhase1 = null;
            ValueAnimator animatorPhase2 = null;
            // Get the phases of the running add-plot animation
            if (mGraphAddPlotAnimation != null && mGraphAddPlotAnimation.isRunning()) {
                final ArrayList<Animator> childAnimations = mGraphAddPlotAnimation.getChildAnimations();
                animatorPhase1 = (ValueAnimator) childAnimations.get(GRAPH_ADD_PLOT_ANIMATION_INDEX_PHASE1);
                animatorPhase2 = (ValueAnimator) childAnimations.get(GRAPH_ADD_PLOT_ANIMATION_INDEX_PHASE2);
            }

            // Phase 1 shifts the graph to the left by one plot width,
            // phase 2 extends the line from the previous point to the new plot.

            // The translation has to be applied before the line is drawn
            if (animatorPhase1 != null && animatorPhase1.isRunning()) {
                // This save and the restore after drawPath are gated by the same running check, so
                // they stay paired within one draw.
                mOffScreenCanvas.save();
                final Float widthPerPlot = (Float) animatorPhase1.getAnimatedValue();
                mOffScreenCanvas.translate(-widthPerPlot, 0);
            }

            // Draw only the plots in the visible range, with 2 extra plots on each side
            final int startIndex = getFirstVisibleIndex() - 2 > 0 ? getFirstVisibleIndex() - 2 : 0;
            // Two extra plots are drawn on the right as well. Indices past the list end give null
            // from computeHeartRateAverage and are skipped. Example: 600 px visible with 8.108 px
            // plots adds round(74.0) = 74.
            final int endIndex = getFirstVisibleIndex() + 2 +
                    Math.round((float) getVisibleWidth() / getWidthPerPlot());

            mLinePath.reset();
            Float beforeX = null;
            Float beforeY = null;
            for (int i = startIndex; i <= endIndex; i++) {
                final Long heartRate = computeHeartRateAverage(i * mNumPerPlot, mNumPerPlot);
                // Lines are drawn only between consecutive existing plots.
                if (heartRate == null) {
                    // A gap ends the path; the next valid plot starts a new subpath with moveTo.
                    beforeX = null;
                    beforeY = null;
                    continue;
                }

                // X is relative to the visible window. The off-screen bitmap is only visible-width
                // wide and is drawn at the scroll offset.
                final Float plotX = getWidthPerPlot() * i - getScrolledX();
                final Float plotY = getPlotY(heartRate);

                if (beforeX != null && beforeY != null) {
                    // True only for the plot whose group holds the last list entry; 75 entries
                    // with mNumPerPlot 1 give i = 74. That segment grows from the previous point
                    // as phase 2 runs from 0 to 1.
                    if (animatorPhase2 != null && animatorPhase2.isRunning() &&
                            i * mNumPerPlot + mNumPerPlot >= mHeartRateList.size()) {
                        // Extend the line to the newest plot according to the animation progress
                        final Float animatedPlotX =
                                beforeX + ((plotX - beforeX) * (Float) animatorPhase2.getAnimatedValue());
                        final Float animatedPlotY =
                                beforeY + ((plotY - beforeY) * (Float) animatorPhase2.getAnimatedValue());
                        mLinePath.lineTo(animatedPlotX, animatedPlotY);
                    } else {
                        mLinePath.lineTo(plotX, plotY);
                    }
                } else {
                    mLinePath.moveTo(plotX, plotY);
                }

                beforeX = plotX;
                beforeY = plotY;
            }
            mOffScreenCanvas.drawPath(mLinePath, mGraphLinePaint);

            if (animatorPhase1 != null && animatorPhase1.isRunning()) {
                mOffScreenCanvas.restore();
            }

            // Color the line with the zone colors using PorterDuff SRC_ATOP
            mOffScreenCanvas.saveLayer(null, mGraphPorterDuffPaint, Canvas.ALL_SAVE_FLAG);
            // The zone fills go into a layer that the SRC_ATOP paint composites onto the line on
            // restore. Each zone colour therefore shows only where the line already has pixels.
            // This depends on the bitmap having been cleared to transparent first.
            final Zone[] zoneArray = {mBelow, mFatBurn, mAerobic, mAnAerobic, mMaximum};
            for (final Zone zone : zoneArray) {
                mZoneLabelRectPaint.setColor(zone.getColor());
                // Zone positions are in RtHeartRateGraphView coordinates. Subtracting mGraphTop
                // moves them into this view, whose top sits at mGraphTop.
                mOffScreenCanvas.drawRect(0,
                        zone.getTop() - mGraphTop,
                        getWidth(),
                        zone.getBottom() - mGraphTop,
                        mZoneLabelRectPaint);
            }
            mOffScreenCanvas.restore();

            // Draw the off-screen result at the current scroll position
            canvas.drawBitmap(mOffScreenBitmap, getScrolledX(), 0, null);
        }

        /**
         * Saving the first visible time to restore
         */
        public void saveFirstVisibleTime() {
            // Width or height is 0 before the first layout
            if (getWidth() != 0 && getHeight() != 0 && mSavedFirstVisibleTime == -1) {
                // Records only when nothing is pending (-1), so a position onLayout has not yet
                // applied is never overwritten. Example: 304 px at 2.027 px/s is 150 s.
                mSavedFirstVisibleTime = Math.round(getScrolledX() / getWidthPerSecond());
            }
        }

        public void showPopup(float x) {
            // Convert the coordinate to a plot index and get its heart rate
            final int plotIndex = Math.round((getScrolledX() + x) / getWidthPerPlot());
            // The index is rounded to the nearest plot, and x is offset by the scroll so it
            // matches list positions.
            final Long heartRate = computeHeartRateAverage(plotIndex * mNumPerPlot, mNumPerPlot);

            if (heartRate == null) {
                // No heart rate at this position: remove the current popup
                dismissPopup();
                return;
            }

            if (mPopup != null) {
                // Same plot tapped again: keep the current popup
                if (mPopup.getTag() == plotIndex) {
                    return;
                }

                // Erase the current heart rate information
                dismissPopup();
            }

            // Generates a new heart rate information.
            // As the PopupWindow instance is disposable, it is re-created each time.
            mPopup = new HeartRatePopupWindow(getContext().getApplicationContext());
            // Plot position in visible-window coordinates, the same ones onDraw uses.
            final Point point = new Point(
                    Math.round(getWidthPerPlot() * plotIndex - getScrolledX()),
                    Math.round(getPlotY(heartRate)));
            mPopup.setTag(plotIndex);
            // The time shown is plotIndex × 4 × mNumPerPlot seconds; plot 10 with 2 per plot is 80
            // s. The popup is raised by the icon height so it sits above the point.
            mPopup.show(plotIndex * TIME_PER_HEARTRATE.intValue() * mNumPerPlot,
                    heartRate.intValue(),
                    GraphBodyView.this,
                    point.x,
                    Math.round(point.y - mPointIcon.getHeight()));

            // Transparent container over the root view that shows the point icon and catches touches outside
            final ViewGroup rootView = (ViewGroup) getRootView();
            final FrameLayout container = new FrameLayout(getContext());
            final ImageView imageView = new ImageView(getContext());
            imageView.setImageBitmap(mPointIcon);
            imageView.setScaleType(ImageView.ScaleType.CENTER);

            // Convert to root view coordinates and add the scroll amount
            final Point absolutePoint = convertPoint(point, GraphBodyView.this, rootView);
            // The body view's screen location already moves with the scroll, and point.x also has
            // the scroll subtracted. Adding it once leaves the plot's true position.
            absolutePoint.x += getScrolledX();

            // Position the icon by margins in the FrameLayout
            final FrameLayout.LayoutParams imageViewLP = new FrameLayout.LayoutParams(
                    mPointIcon.getWidth(), mPointIcon.getHeight());
            imageViewLP.setMargins(
                    absolutePoint.x - mPointIcon.getWidth() / 2,
                    absolutePoint.y - mPointIcon.getHeight() / 2,
                    0,
                    0);
            container.addView(imageView, imageViewLP);
            // The container covers the root view until the popup's dismiss listener removes it.
            rootView.addView(container);

            container.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    final Rect buttonRect = new Rect();
                    mGraphBodyView.getGlobalVisibleRect(buttonRect);
                    if (buttonRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        // Touches inside the graph body pass through to the views underneath. Any
                        // touch elsewhere closes the popup.
                        return false;
                    } else {
                        // dismiss callback will remove the container
                        dismissPopup();
                        return true;
                    }
                }
            });
            mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    rootView.removeView(container);
                }
            });
        }

        /**
         * Moves a point from one view's coordinates to another's through their screen positions.
         */
        private Point convertPoint(final Point absolutePoint, final View from, final View to) {
            final int[] fromPos = new int[2];
            final int[] toPos = new int[2];

            from.getLocationOnScreen(fromPos);
            to.getLocationOnScreen(toPos);

            return new Point(
                    fromPos[0] - toPos[0] + absolutePoint.x,
                    fromPos[1] - toPos[1] + absolutePoint.y);
        }

        /**
         * Dismiss the heart rate popup if it is showing.
         */
        public void dismissPopup() {
            if (mPopup != null) {
                // Only a showing popup is dismissed and released.
                if (mPopup.isShowing()) {
                    mPopup.dismiss();
                    mPopup = null;
                }
            }
        }


        /**
         * Returns the width per second.
         *
         * @return Returns the width per second
         */
        public Float getWidthPerSecond() {
            // 0 before the first layout.
            if (getWidth() == 0 || getHeight() == 0) {
                return 0f;
            } else {
                return getWidthPerSecond(getWidth(), mGraphXMax);
            }
        }

        private Float getWidthPerSecond(final int width, final Long maxSec) {
            // Pages are width / visible width, in integer division; getFitWidth makes width a
            // whole multiple of the visible width. The span is pages × maxSec minus one 4 s step,
            // so the last plot of a page lands on its right edge. Example: visible 600 px, one
            // page, 300 s gives 600 / 296 ≈ 2.027 px/s. One plot is then ≈ 8.108 px, and plot 74
            // (the 75th) sits at x = 600.
            return (float) width / ((width / getVisibleWidth()) * maxSec - TIME_PER_HEARTRATE);
        }

        /**
         * Returns the width per plot.
         *
         * @return Width per plot
         */
        public Float getWidthPerPlot() {
            return getWidthPerSecond() * TIME_PER_HEARTRATE * mNumPerPlot;
        }

        /**
         * Y position of the heart rate on the screen.
         *
         * @param heartRate Heart rate
         * @return Y position of the heart rate
         */
        private Float getPlotY(final Long heartRate) {
            final float lineWidth = mGraphLinePaint.getStrokeWidth() / 2;
            final Zone[] zoneArray = {mBelow, mFatBurn, mAerobic, mAnAerobic, mMaximum};
            for (final Zone zone : zoneArray) {
                if (zone.isContains(heartRate)) {
                    // Same shift into body view coordinates as the zone fills in onDraw. -1 is
                    // returned when no zone holds the value.
                    return zone.getPlotY(heartRate, lineWidth) - mGraphTop;
                }
            }

            return -1f;
        }

        private int getFirstVisibleIndex() {
            // Index of the plot at the left edge, truncated.
            return (int) (getScrolledX() / getWidthPerPlot());
        }

        /**
         * Calculate the average heart rate of the plot data from the start index.
         *
         * @param start Calculate the starting index of the average
         * @param numPerPlot Number of values to average
         * @return Average heart rate, or null if there is no valid value
         */
        private Long computeHeartRateAverage(final int start, final int numPerPlot) {
            Long heartRateSum = 0L;
            int count = 0;
            for (int i = 0; i < numPerPlot; i++) {
                // Stops at the list end, so a partial last group averages only what it has.
                if (mHeartRateList.size() <= start + i) {
                    break;
                }

                final Long heartRate = mHeartRateList.get(start + i);
                if (isHeartRateValidated(heartRate)) {
                    heartRateSum += heartRate;
                    count++;
                }
            }
            // Mean of the valid entries in [start, start + numPerPlot); null entries and
            // out-of-range values are skipped. Example: 80, null, 91 averages 85.5 and rounds to
            // 86. Returns null when none are valid.
            return count == 0 ? null : Long.valueOf(Math.round((float) heartRateSum / count));
        }

        /**
         * Check the validity of the heart rate value.
         *
         * @param heartRate Heart rate
         * @return true if the value is in the graph range
         */
        private boolean isHeartRateValidated(final Long heartRate) {
            // Values outside 28..220 count as gaps, which keeps every plotted value inside the
            // zone range.
            return heartRate != null && GRAPH_Y_MIN <= heartRate && heartRate <= GRAPH_Y_MAX;
        }

        private int getScrolledX() {
            return ((HorizontalScrollView) getParent()).getScrollX();
        }

        /**
         * Return the requested size of the width
         * @return Width size you want to measure
         */
        private int getFitWidth(final List<Long> heartRateList,
                                final Long maxSec,
                                final int numPlot) {
            // Plots per page, in integer division. Example: 300 s with numPlot 2 gives 300 / 8 =
            // 37.
            final int visibleCount = (int) (maxSec / (TIME_PER_HEARTRATE * numPlot));
            // Pages needed to hold every raw value, never fewer than one. visibleCount × numPlot
            // is the number of raw values per page. Example: 160 values at 300 s with numPlot 1 is
            // 75 per page, and ceil(160 / 75) = 3 pages.
            final int defaultFitCount =
                    (int) Math.max(Math.ceil((double) heartRateList.size() / (visibleCount * numPlot)), 1);
            return defaultFitCount * getVisibleWidth();
        }

        /**
         * Check whether the saved first visible time can be scrolled to with the given scale
         * @return true if the saved first visible time can be scrolled to
         */
        public boolean canScrollSavedFirstVisibleTime(
                final List<Long> heartRateList,
                final Long maxSec,
                final int numPlot) {
            if (mSavedFirstVisibleTime == -1) {
                return true;
            }

            final int fitWidth = getFitWidth(heartRateList, maxSec, numPlot);
            final Float widthPerSecond = getWidthPerSecond(fitWidth, maxSec);

            // The saved time in pixels must not exceed the maximum scroll, fitWidth minus one
            // visible width. With a single page only 0 passes.
            return Math.round(mSavedFirstVisibleTime * widthPerSecond) > fitWidth - getVisibleWidth() ? false : true;
        }


        private Integer getVisibleWidth() {
            return mGraphRight - mGraphLeft;
        }
    }
}
