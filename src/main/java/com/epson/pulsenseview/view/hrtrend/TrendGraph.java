/*
 * Draws the resting-heart-rate trend graph as a stack of horizontal scale rows with a horizontal
 * RecyclerView of per-day columns laid over them. Each column draws its own date labels, its plot
 * icon and the line to the next plotted day. setTrendData stores the list and graph type, then
 * update rebuilds the scale rows from the range of minimum-pulse values. onLayout then places
 * those rows with translationY, using the same top and bottom bounds that getTransitionYForPlot
 * uses, so points line up with their labels. Columns read the outer class's shared fields
 * (mTrendData, mGraphType, mScaleMin/mScaleMax, mPreData/mNextData, mToday) at bind and draw time.
 * Tapping a plotted column opens an icon popup, and the chosen icon updates the day's condition
 * before the day goes to a listener.
 */
package com.epson.pulsenseview.view.hrtrend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.view.widget.DisableImageButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 安静時心拍機能： 推移タブ画面 グラフ表示コントロールクラス
 */
public class TrendGraph extends LinearLayout {
    // 7days用
    private static final int WEEKLY_PLOT_NUM = 7;
    // 30days用
    private static final int MONTHLY_PLOT_NUM = 31;

    // Condition icons of the popup, in the order of their physical_cond values "1", "2", "3".
    private static final int[] CONDITION_RES_IDS = {
            R.drawable.i08_hrtrend_graph_select_01_2x,
            R.drawable.i08_hrtrend_graph_select_02_2x,
            R.drawable.i08_hrtrend_graph_select_03_2x,
    };

    /**
     * Scale rows are HEARTRATE_SCALE_STEP (5) bpm apart. The span grows in blocks of
     * HEARTRATE_MAX_STEP (10), and HEARTRATE_MIN_OFFSET (10 >> 1 = 5) bpm of headroom is left
     * below the lowest value before rounding.
     */
    private static final int HEARTRATE_SCALE_STEP = 5;
    private static final int HEARTRATE_MAX_STEP = 2 * HEARTRATE_SCALE_STEP;
    private static final int HEARTRATE_MIN_OFFSET = HEARTRATE_MAX_STEP >> 1;

    //----- Inner Class -----
    private class TrendGraphItemView extends FrameLayout {
        /**
         * The date area is DATE_TEXT_LINE_NUM lines, each 1.5 times the digit height. The month
         * sits on the first line, the day number on the second, and the third leaves a gap above
         * the plot range.
         */
        private static final float DATE_TEXT_LINE_SPACING_RATIO = 1.5f;
        private static final int DATE_TEXT_LINE_NUM = 3;

        private DisableImageButton mIconButton;
        /**
         * mPosition is this column's index in mTrendData; mFuturePosition is the index of the next
         * valid day to draw a line to, or -1 for none.
         */
        private int mPosition, mFuturePosition;
        private Paint mPaint;
        private TextPaint mTextPaint;

        //----- constructor -----
        public TrendGraphItemView(Context context, int width, int height) {
            super(context);

            //ItemView set size
            setLayoutParams(new ViewGroup.LayoutParams(width, height));

            //Graph Item View Drawa Paint
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(getResources().getDimension(R.dimen.hr_trend_graph_line_stroke_width));
            mPaint.setColor(getResources().getColor(R.color.hr_trend_graph_line_color));

            mTextPaint = new TextPaint();
            mTextPaint.setAntiAlias(true);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setColor(getResources().getColor(R.color.hr_trend_graph_unit_color));
            mTextPaint.setTextSize(getResources().getDimension(R.dimen.hr_trend_graph_date_text_size));

            //icon button
            mIconButton = new DisableImageButton(context);
            // Icon size depends on the graph type read at construction. Because the adapter uses
            // the graph type as view type, weekly and monthly columns are never recycled into each
            // other.
            addView(mIconButton,
                    (mGraphType == GRAPH_TYPE_WEEKLY)
                    ? new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.hr_trend_graph_week_icon_width), (int) getResources().getDimension(R.dimen.hr_trend_graph_week_icon_height), Gravity.CENTER_HORIZONTAL)
                    : new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.hr_trend_graph_month_icon_width), (int) getResources().getDimension(R.dimen.hr_trend_graph_month_icon_height), Gravity.CENTER_HORIZONTAL));

            // The icon ignores taps, so they reach this column's click listener below.
            mIconButton.setClickable(false);

            // The icon passes its taps on to this column, which offers the conditions for the
            // day it plots.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Columns without a valid reading ignore taps. The popup is anchored to the
                    // icon even in the monthly graph, where the icon is fully transparent.
                    if (mTrendData.get(mPosition).isValid()) {
                        showPopup(mIconButton, mTrendData.get(mPosition));
                    }
                }
            });
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            boolean drawPreLine = false;
            boolean drawNextLine = false;
            int x, y;

            TrendData trendData = mTrendData.get(mPosition);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(trendData.getMeasuredAt());

            //----- 日付の描画 -----
            //日を文字列に変換
            String date = String.format(Locale.getDefault(), "%d", calendar.get(Calendar.DAY_OF_MONTH));
            String dataNullString = "\u30FB";

            // Integer division: a 90 px area gives 30 px lines, so month baselines fall at 30 and
            // day baselines at 60.
            float dateLineHeight = getDateTextAreaHeight() / DATE_TEXT_LINE_NUM;

            //月レベルの日付を描画
            if ((mGraphType == GRAPH_TYPE_WEEKLY) &&
                    ((mPosition == 0) || (calendar.get(Calendar.DAY_OF_MONTH) == 1))) {
                // Weekly columns show the month at the first column and on each 1st of a month.
                canvas.drawText(DateTimeConvertHelper.getMonth(getContext(), calendar.getTime()), getWidth() / 2, dateLineHeight, mTextPaint);
            } else if ((mPosition == 0 && calendar.get(Calendar.DAY_OF_MONTH) < 20) || (calendar.get(Calendar.DAY_OF_MONTH) == 1)) {
                // Reached only by monthly columns, because for weekly ones the first test already
                // covers both cases. The month shows on the 1st, and on the first column only when
                // it falls before the 20th; e.g. a range starting on the 25th shows no month
                // there, only at the following 1st.
                canvas.drawText(DateTimeConvertHelper.getMonth(getContext(), calendar.getTime()), getWidth() / 2, dateLineHeight, mTextPaint);
            }

            //当日かどうか判定
            if (compareToday(trendData.getMeasuredAt())) {
                //当日の場合は太字にする
                mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
                canvas.drawText(date, getWidth() / 2, dateLineHeight * (DATE_TEXT_LINE_NUM - 1), mTextPaint);
                // The shared mTextPaint is reset right away so later labels, in this and other
                // draws, stay regular.
                mTextPaint.setTypeface(Typeface.DEFAULT);
            } else {
                // Weekly columns label every day. Monthly columns label only the 1st and multiples
                // of 10, with the middle-dot placeholder elsewhere.
                if (mGraphType == GRAPH_TYPE_WEEKLY) { // 7days
                    //文字列の日付を描画
                    canvas.drawText(date, getWidth() / 2, dateLineHeight * (DATE_TEXT_LINE_NUM - 1), mTextPaint);
                } else { // 30days
                    //1日、10の倍数
                    if ((calendar.get(Calendar.DAY_OF_MONTH) == 1) || (calendar.get(Calendar.DAY_OF_MONTH) % 10 == 0)) {
                        //前後のどちらかが当日かどうか判定
                        Calendar lastCalendar = (Calendar) calendar.clone();
                        // Clones leave calendar on this day. add rolls across month ends, so for
                        // the 1st the previous month's last day is checked.
                        lastCalendar.add(Calendar.DAY_OF_MONTH, -1);
                        Calendar nextCalendar = (Calendar) calendar.clone();
                        nextCalendar.add(Calendar.DAY_OF_MONTH, +1);

                        // A labelled day next to today shows the placeholder instead, so no day
                        // number sits directly beside the bold today label; e.g. with today on the
                        // 11th, the 10th shows the dot.
                        if ((compareToday(lastCalendar.getTime())) || (compareToday(nextCalendar.getTime()))) {
                            //「・」を表示
                            canvas.drawText(dataNullString, getWidth() / 2, dateLineHeight * (DATE_TEXT_LINE_NUM - 1), mTextPaint);
                        } else {
                            //文字列の日付を描画
                            canvas.drawText(date, getWidth() / 2, dateLineHeight * (DATE_TEXT_LINE_NUM - 1), mTextPaint);
                        }
                    } else {
                        //「・」を表示
                        canvas.drawText(dataNullString, getWidth() / 2, dateLineHeight * (DATE_TEXT_LINE_NUM - 1), mTextPaint);
                    }
                }
            }

            //----- データ点の描画 -----
            if (trendData.isValid()) {
                //Icon set position
                x = getWidth() / 2;
                y = getTransitionYForPlot(trendData);
                mIconButton.setVisibility(View.VISIBLE);
                // The icon has top gravity, so subtracting half its height centres it on the
                // plotted point.
                mIconButton.setTranslationY(getTransitionYForPlot(trendData) - mIconButton.getHeight() / 2);

                //Point to Point line draw
                if (mFuturePosition != -1) {
                    TrendData futurePointTrendData = mTrendData.get(mFuturePosition);
                    // The end x lies (mFuturePosition - mPosition) columns to the right, outside
                    // this view. It stays visible because the container and RecyclerView do not
                    // clip children.
                    canvas.drawLine(x, y, (x + getWidth() * (mFuturePosition - mPosition)), getTransitionYForPlot(futurePointTrendData), mPaint);
                }
            } else {
                mIconButton.setVisibility(View.INVISIBLE);
            }

            //----- Line Draw FirstData to preData -----
            if (trendData.isValid()) {
                // An edge line to the left is drawn only from the first valid day of the list,
                // heading toward mPreData beyond the left edge.
                drawPreLine = true;
                for (int i = 0; i < mPosition; i++) {
                    if (mTrendData.get(i).isValid()) {
                        drawPreLine = false;
                    }
                }
            }

            if (drawPreLine && mPreData != null) {
                x = getWidth() / 2;
                y = getTransitionYForPlot(trendData);
                // p2x reaches the left edge of column 0, and the slope toward mPreData's negative
                // column is applied over that distance, so the line is cut at the edge. Example:
                // mPosition 2, width 40, mPreIndex -1, mPreData 60 px lower: p2x = -100, slope =
                // 60 / -120 = -0.5, p2y = 50.
                int p2x = -((mPosition * getWidth()) + (getWidth() / 2));
                // mPreIndex is set together with mPreData, so it holds a value whenever this
                // branch runs.
                double baseScale = (double) (getTransitionYForPlot(mPreData) - y) / (double) ((mPreIndex - mPosition) * getWidth());
                int p2y = (int) (baseScale * (double) p2x);
                canvas.drawLine(x, y, x + p2x, y + p2y, mPaint);
            }

            //----- Line Draw LastData to NextData -----
            if (trendData.isValid()) {
                // Likewise, the right-hand edge line starts only from the last valid day of the
                // list.
                drawNextLine = true;
                for (int i = mTrendData.size() - 1; i > mPosition; i--) {
                    if (mTrendData.get(i).isValid()) {
                        drawNextLine = false;
                    }
                }
            }

            if (drawNextLine && mNextData != null) {
                x = getWidth() / 2;
                y = getTransitionYForPlot(trendData);
                // p2x reaches the right edge of the last column; e.g. 7 columns, mPosition 5,
                // width 40 give 2 * 40 - 20 = 60. The slope toward mNextData at column mNextIndex
                // is applied over that distance.
                int p2x = ((mTrendData.size() - mPosition) * getWidth()) - (getWidth() / 2);
                double baseScale = (double) (getTransitionYForPlot(mNextData) - y) / (double) ((mNextIndex - mPosition) * getWidth());
                int p2y = (int) (baseScale * (double) p2x);
                canvas.drawLine(x, y, x + p2x, y + p2y, mPaint);
            }

            // Children are drawn last, so the icon lies over the lines and labels.
            super.dispatchDraw(canvas);
        }

        /**
         * Get Transition plotY
         *
         * @param trendData trendData
         */
        private int getTransitionYForPlot(TrendData trendData) {
            int trans, margin_bottom, margin_top;
            // Maps minPulse linearly, from mScaleMax at the top margin to mScaleMin at the bottom
            // margin.
            int trendYValue = (int) trendData.getMinPulse();

            // Both margins sit half a scale-label height inside the date area and the bottom edge,
            // matching the centres of the top and bottom scale rows that onLayout places.
            margin_bottom = mScaleViews.get(0).first.getHeight();
            margin_top = getDateTextAreaHeight() + margin_bottom / 2;
            margin_bottom = getHeight() - (margin_bottom / 2);

            // Example: height 340, date area 40, label 20 give top 50 and bottom 330; with scale
            // 45..65, a value of 55 lands at 50 + round(280 * 10 / 20) = 190.
            trans = Math.round((float) (margin_bottom - margin_top) * ((float) (mScaleMax - trendYValue) / (mScaleMax - mScaleMin)));
            trans = margin_top + trans;

            return trans;
        }

        /**
         * Get Heigh DateTextArea
         */
        public int getDateTextAreaHeight() {
            String sampleText = "0123456789";

            Rect bounds = new Rect();
            // Height comes from the bounds of digit glyphs, so it does not depend on the date
            // drawn; e.g. 20 px bounds give round(20 * 3 * 1.5) = 90.
            mTextPaint.getTextBounds(sampleText, 0, 9, bounds);
            int height = Math.round(bounds.height() * DATE_TEXT_LINE_NUM * DATE_TEXT_LINE_SPACING_RATIO);

            return height;
        }

        /**
         * ItemView Refresh
         *
         * @param position        now position
         * @param futurePosition  future position if next valid
         */
        public void refresh(int position, int futurePosition) {
            // Called on each bind, so a recycled column takes on its new day before it is redrawn.
            mPosition = position;
            mFuturePosition = futurePosition;

            //ButtonImage change
            TrendData trendData = mTrendData.get(position);
            if (trendData.isValid()) {
                switch (mGraphType) {
                    case GRAPH_TYPE_WEEKLY:
                        // Weekly columns show the day's condition icon. Monthly columns hide it
                        // with alpha 0, but dispatchDraw still positions it for the popup anchor.
                        mIconButton.setBackgroundResource(getConditionResId(trendData));
                        break;
                    case GRAPH_TYPE_MONTHLY:
                        mIconButton.setAlpha(0);
                        break;
                }
            }
            invalidate();
        }
    }

    /**
     * One column per entry of mTrendData. Column widths split the RecyclerView's measured width
     * into 7 or 31 equal parts.
     */
    private class TrendGraphAdapter extends RecyclerView.Adapter<TrendGraphAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = null;
            switch (viewType) {
                case GRAPH_TYPE_WEEKLY:
                    // Integer division: a 320 px wide list gives 45 px weekly columns and leaves 5
                    // px unused.
                    v = new TrendGraphItemView(getContext(), parent.getMeasuredWidth() / WEEKLY_PLOT_NUM, parent.getMeasuredHeight());
                    break;
                case GRAPH_TYPE_MONTHLY:
                    v = new TrendGraphItemView(getContext(), parent.getMeasuredWidth() / MONTHLY_PLOT_NUM, parent.getMeasuredHeight());
                    break;
                default:
                    return null;
            }

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            //Search Position to next valid futurePosition
            TrendGraphItemView itemView = (TrendGraphItemView) holder.itemView;
            int futurePosition = -1;
            int dataNum = 0;

            //「データ点をつなぐ線」の探索範囲
            if (mGraphType == GRAPH_TYPE_WEEKLY) {
                dataNum = WEEKLY_PLOT_NUM;      //GraphType Weekly 7days
            } else if (mGraphType == GRAPH_TYPE_MONTHLY) {
                dataNum = MONTHLY_PLOT_NUM;     //GraphType Monthly
            }

            // Looks at most dataNum - 1 entries ahead for the next valid day. E.g. in the weekly
            // graph, if the next valid day is 7 columns away, none is found and the gap gets no
            // line.
            for (int i = 1; i < dataNum; i++) {
                if (((position + i) < mTrendData.size()) &&
                        mTrendData.get(position + i).isValid()) {
                    futurePosition = position + i;
                    break;
                }
            }

            //ItemView refresh
            if (mTrendData.get(position).isValid()) {
                // Invalid days get -1, so they never draw a connecting line.
                itemView.refresh(position, futurePosition);
            } else {
                itemView.refresh(position, -1);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The graph type doubles as view type, so onCreateViewHolder sizes each column for it.
            return mGraphType;
        }

        @Override
        public int getItemCount() {
            return mTrendData.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View v) { super(v); }
        }
    }

    //----- Graph Type -----
    //----- 1週間グラフ -----
    public static final int GRAPH_TYPE_WEEKLY = 0;
    //----- 1ヶ月間グラフ -----
    public static final int GRAPH_TYPE_MONTHLY = 1;
    //----- data change listener -----
    interface IConditionChangeListener {
        /**
         * Receives the day whose condition icon was picked in the popup.
         */
        void onConditionChange(TrendData clickedData);
    }
    /**
     * mListener gets condition changes. While mIsProcessing is set, mProcessingListener gets the
     * unchanged day instead.
     */
    private IConditionChangeListener mListener;
    private IConditionChangeListener mProcessingListener;

    //----- Instance Value -----
    private int mGraphType;
    /**
     * Index 0 is always the bottom (minimum) row. Later rows hold ascending values, or a single
     * empty padding row when there is no data.
     */
    private List<Pair<TextView, ImageView>> mScaleViews = new ArrayList<Pair<TextView, ImageView>>();
    private RecyclerView mRecyclerView;

    private FrameLayout mGraphContainer;
    private TextView mMessageTextView;
    private List<TrendData> mTrendData;
    /**
     * Nearest valid days just outside the shown range; they widen the scale and set the direction
     * of the edge lines.
     */
    private TrendData mPreData, mNextData;
    /**
     * Column offsets relative to mTrendData: -1 is the column just left of index 0, and
     * mTrendData.size() the one just right of the last entry.
     */
    private Integer mPreIndex, mNextIndex;
    private IconSelectorPopupWindow mPopup;
    /**
     * Compared against DateTimeConvertHelper.getDbDateString output, so it must be set through
     * setToday before any column draws.
     */
    private String mToday;
    private boolean mIsProcessing;
    /**
     * Range of the value axis in bpm. update recomputes it only when the range holds valid data.
     */
    private int mScaleMin, mScaleMax;

    //constructor
    public TrendGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_trend_graph, this);

        // Graph container
        mGraphContainer = (FrameLayout) findViewById(R.id.view_trend_graph_container);

        // Graph unit text
        TextView graphUnit = new TextView(context);
        graphUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.hr_trend_graph_bpm_text_size));
        graphUnit.setText(getResources().getText(R.string.minimumpulse_sleep_graph_unit));
        graphUnit.setTextColor(getResources().getColor(R.color.hr_trend_graph_unit_color));
        // The unit label is added before the scale rows, which are inserted at index 0 and so
        // drawn beneath it.
        mGraphContainer.addView(graphUnit, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        // 非表示中のデータメッセージ
        mMessageTextView = new TextView(context);
        mMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.hr_trend_no_data_message_text_size));
        mMessageTextView.setText(getResources().getText(R.string.resting_heart_rate_no_data_month));
        mMessageTextView.setTextColor(getResources().getColor(R.color.hr_trend_graph_unit_color));

        FrameLayout.LayoutParams messageTextViewParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        messageTextViewParam.gravity = Gravity.CENTER_VERTICAL;
        messageTextViewParam.topMargin = (int)getResources().getDimension(R.dimen.hr_trend_no_data_message_margin_top);
        messageTextViewParam.leftMargin = (int)getResources().getDimension(R.dimen.hr_trend_no_data_message_margin_left);
        messageTextViewParam.rightMargin = (int)getResources().getDimension(R.dimen.hr_trend_no_data_message_margin_right);

        mGraphContainer.addView(mMessageTextView,messageTextViewParam );

        // Stays hidden until update finds no valid day in the range.
        mMessageTextView.setVisibility(View.GONE);

        // Add Heart Rate value view to left side
        addNewScale("");
        mScaleViews.get(0).second.setBackgroundResource(R.drawable.trend_graph_axis_solid_line); // Solid line
        // The RecyclerView's left margin is the label width (measured "000") plus the one-"0" gap
        // before each scale line, so columns start where the lines begin.
        int unitTextWidth = mScaleViews.get(0).first.getLayoutParams().width;
        int unitTextMeasuredWidth = Math.round(mScaleViews.get(0).first.getPaint().measureText("0"));
        FrameLayout.LayoutParams params;

        //----- RecyclerView -----
        mRecyclerView = new RecyclerView(context);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = unitTextWidth + unitTextMeasuredWidth;
        mGraphContainer.addView(mRecyclerView, params);

        //----- other initialization -----
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);       // Disable overscroll effect
        // Unclipped children let columns draw lines into neighbouring columns and out to the graph
        // edges.
        mGraphContainer.setClipChildren(false);                       // Allow children to draw outside their bounds
        mRecyclerView.setClipChildren(false);                         // Allow children to draw outside their bounds
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    // Add scale view
    private void addNewScale(String textString) {
        Context context = getContext();
        // View container
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(HORIZONTAL);

        // Scale text
        TextView scaleText = new TextView(context);
        scaleText.setGravity(Gravity.END);
        scaleText.setTextColor(getResources().getColor(R.color.hr_trend_graph_unit_color));
        scaleText.setText(textString);
        // Every label box is three digits wide and right-aligned, matching the RecyclerView's left
        // margin.
        layout.addView(scaleText, new LinearLayout.LayoutParams(Math.round(scaleText.getPaint().measureText("000")), LinearLayout.LayoutParams.WRAP_CONTENT));

        // Scale line
        ImageView scaleLine = new ImageView(context);
        scaleLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        scaleLine.setBackgroundResource(R.drawable.trend_graph_axis_dash_line); // Dash line
        // Zero width with weight 1 lets the line fill the rest of the row after the label and gap.
        LinearLayout.LayoutParams scaleLineParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        scaleLineParams.leftMargin = Math.round(scaleText.getPaint().measureText("0"));
        layout.addView(scaleLine, scaleLineParams);

        mScaleViews.add(Pair.create(scaleText, scaleLine));
        // Rows start at the top with wrap height; onLayout moves each one to its value with
        // translationY.
        mGraphContainer.addView(layout, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    //----- Recreate scale -----

    /**
     * Recreate scale views
     * @param dayStart
     * @param dayEnd
     */
    private void update(int dayStart, int dayEnd) {
        // Remove scale views
        for (Pair<TextView, ImageView> scaleViewPair : mScaleViews) {
            // Each row is removed through its label's parent, which is the LinearLayout built in
            // addNewScale.
            LinearLayout parent = (LinearLayout) scaleViewPair.first.getParent();
            mGraphContainer.removeView(parent);
        }
        mScaleViews.clear();

        // Add Heart Rate scale view
        addNewScale("");
        mScaleViews.get(0).second.setBackgroundResource(R.drawable.trend_graph_axis_solid_line); // Solid line

        // Use initial min and max value
        int initMin = Integer.MAX_VALUE;
        int initMax = Integer.MIN_VALUE;

        // On update, calculate max and min value of heart rate min pulse on each grouped date.
        for (int i = dayStart; i <= dayEnd; i++) {
            if (mTrendData.get(i).isValid()) {
                initMin = Math.min(initMin, (int) mTrendData.get(i).getMinPulse());
                initMax = Math.max(initMax, (int) mTrendData.get(i).getMinPulse());
            }
        }

        // No valid day: a second empty row is added so that onLayout takes its two-row branch and
        // puts one line at the top. mScaleMin and mScaleMax keep their previous values.
        if ((initMin == Integer.MAX_VALUE) || (initMax == Integer.MIN_VALUE)) {
            // No valid data
            addNewScale(""); // Add padding
            // Show message
            mMessageTextView.setVisibility(View.VISIBLE);

        } else {
            //前後のデータを含めて、描画範囲を決める
            if (mPreData != null) {
                initMin = Math.min(initMin, (int) mPreData.getMinPulse());
                initMax = Math.max(initMax, (int) mPreData.getMinPulse());
            }
            if (mNextData != null) {
                initMin = Math.min(initMin, (int) mNextData.getMinPulse());
                initMax = Math.max(initMax, (int) mNextData.getMinPulse());
            }

            //エリアの下に余裕を持たせる
            initMin -= HEARTRATE_MIN_OFFSET;

            //目盛り間隔に揃え、0未満にならないようにする
            initMin = initMin - initMin % HEARTRATE_SCALE_STEP;

            // Example: valid values 52..61 with no neighbours: 52 - 5 = 47, rounded down to 45, so
            // mScaleMin is 45. (61 - 45) / 10 = 1.6 rounds up to 2 blocks, so mScaleMax is 65.
            // Negative values clamp to 0, and the span is at least 20 bpm.
            mScaleMin = initMin < 0 ? 0 : initMin;
            mScaleMax = mScaleMin + Math.max(2, ((int) Math.ceil((initMax - mScaleMin) / (float) HEARTRATE_MAX_STEP))) * HEARTRATE_MAX_STEP;

            // Add default scale
            mScaleViews.get(0).first.setText(String.valueOf(mScaleMin));
            // Adds one row per 5 bpm above the minimum, up to and including mScaleMax; for 45..65
            // those are 50, 55, 60 and 65.
            for (int i = mScaleMin + HEARTRATE_SCALE_STEP; i <= mScaleMax; i += HEARTRATE_SCALE_STEP) {
                addNewScale(String.valueOf(i));
            }
            // Hide message
            mMessageTextView.setVisibility(View.GONE);
        }

        // Request layout
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    //レイアウトが完了したときに、縦方向の位置を再計算する
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        //既にレイアウトが計算されている想定
        TrendGraphItemView child = (TrendGraphItemView) mRecyclerView.getChildAt(0);
        //日付の領域を計測
        int dateAreaHeight = child.getDateTextAreaHeight();
        //Minimum unit measured
        int minimumUnitHeight = mScaleViews.get(0).first.getHeight();
        //graph height measured
        int graphHeight = mGraphContainer.getHeight() - dateAreaHeight;
        //心拍グラフの倍率
        float scale = (graphHeight - minimumUnitHeight) / (float) (mScaleMax - mScaleMin);
        //最小値の目盛りを一番下に
        LinearLayout layout = (LinearLayout) mScaleViews.get(0).first.getParent();
        // The bottom row's top sits one label height above the container bottom, so its centre
        // matches the bottom plot margin.
        layout.setTranslationY(graphHeight + dateAreaHeight - minimumUnitHeight);
        // Two rows occur only in the no-data case. There the second row's text is empty and cannot
        // be parsed as a number, so it is placed at the top directly.
        if (mScaleViews.size() == 2) {
            //もう一方を一番上に
            layout = (LinearLayout) mScaleViews.get(1).first.getParent();
            layout.setTranslationY(dateAreaHeight);
        } else {
            //位置の再計算
            int num;
            for (int i = 1; i < mScaleViews.size(); i++) {
                num = Integer.parseInt(mScaleViews.get(i).first.getText().toString());
                layout = (LinearLayout) mScaleViews.get(i).first.getParent();
                // Rows rise by (value - mScaleMin) times the pixels per bpm. E.g. graph height
                // 300, label 20 and scale 45..65 give 14 px per bpm, so the 50 row sits 70 px
                // above the bottom row.
                layout.setTranslationY((graphHeight + dateAreaHeight - minimumUnitHeight) - ((num - mScaleMin) * scale));
            }
        }
    }

    /**
     * trendDataの設定を行う。
     */
    public void setTrendData(List<TrendData> trendData, int graphType) {
        // mPreData and mNextData keep whatever the four-argument overload last set, because this
        // overload does not clear them.
        mTrendData = trendData;
        mGraphType = graphType;
        // ポップアップを消す
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
        // The adapter is created once and reused; later calls only rebind through update.
        if (mRecyclerView.getAdapter() == null) {
            mRecyclerView.setAdapter(new TrendGraphAdapter());
        }
        //----- Update -----
        update(0, trendData.size() - 1);
    }

    /**
     * 前後に表示するグラフデータを含めて、グラフ描画を行う。
     *
     * @param preData
     * @param trendData
     * @param nextData
     */
    public void setTrendData(List<TrendData> preData, List<TrendData> trendData, List<TrendData> nextData, int graphType) {
        //前のデータから有効なデータを絞り込む
        this.mPreData = null;
        this.mPreIndex = null;
        // Scans backwards for the last valid entry; e.g. seven entries with the last valid one at
        // index 4 give mPreIndex 4 - 7 = -3.
        for (int i = preData.size() - 1; i >= 0; i--) {
            if (preData.get(i).isValid()) {
                this.mPreData = preData.get(i);
                this.mPreIndex = i - preData.size();
                break;
            }
        }
        //後のデータから有効なデータを絞り込む
        this.mNextData = null;
        this.mNextIndex = null;
        // Scans forwards for the first valid entry; index 0 of nextData maps to column
        // trendData.size().
        for (int i = 0; i < nextData.size(); i++) {
            if (nextData.get(i).isValid()) {
                this.mNextData = nextData.get(i);
                this.mNextIndex = i + trendData.size();
                break;
            }
        }
        //グラフ描画
        setTrendData(trendData, graphType);
    }

    /**
     * 今日を判断させる際に使うtodayを設定する。
     *
     * @param todayString
     */
    public void setToday(String todayString) {
        mToday = todayString;
    }

    //当日かどうか判定
    private boolean compareToday(Date date) {
        // A plain string comparison, so mToday must use the same format as getDbDateString.
        String day = DateTimeConvertHelper.getDbDateString(date);
        return mToday.compareTo(day) == 0;
    }

    /**
     * Opens the condition icons over a plotted day. A picked icon sets the day's physical_cond
     * ("1" for the first icon) and goes to the listener, or to the processing listener while
     * another process runs.
     */
    private void showPopup(View anchor, final TrendData trendData) {
        // A new popup is built on each tap. The field keeps the latest one so setTrendData can
        // dismiss it.
        mPopup = new IconSelectorPopupWindow(getContext());
        mPopup.setOnIconClickListener(new IconSelectorPopupWindow.OnIconClickListener() {
            @Override
            public void onClick(int position, int resId) {
                // While processing, the day goes unchanged to mProcessingListener.
                if (mIsProcessing) {
                    mProcessingListener.onConditionChange(trendData);
                    return;
                }
                // Icon position 0 becomes "1", matching the order of CONDITION_RES_IDS.
                trendData.setPhysicalCond(String.valueOf(position + 1));
                mListener.onConditionChange(trendData);
            }
        });
        // Weekly icon dimensions are used for both graph types.
        mPopup.setIconSize((int) getResources().getDimension(R.dimen.hr_trend_graph_week_icon_width), (int) getResources().getDimension(R.dimen.hr_trend_graph_week_icon_height));
        mPopup.setIconResIds(CONDITION_RES_IDS);
        mPopup.show(anchor);
    }

    private int getConditionResId(TrendData trendData) {
        String cond = trendData.getPhysicalCond();
        for (int i = 0; i < CONDITION_RES_IDS.length; i++) {
            // Any value other than "1" to "3", null included, falls through to the third icon.
            if (String.valueOf(i + 1).equals(cond)) {
                return CONDITION_RES_IDS[i];
            }
        }
        return R.drawable.i08_hrtrend_graph_select_03_2x;
    }

    public void setListener(IConditionChangeListener listener) {
        mListener = listener;
    }

    public void setIsProcessing(boolean value) {
        // The flag changes only once an adapter exists, so earlier calls are dropped. A change
        // rebinds every column.
        if (mIsProcessing != value) {
            if ((mRecyclerView != null) && (mRecyclerView.getAdapter() != null)) {
                mIsProcessing = value;
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    public void setProcessingListener(IConditionChangeListener listener) {
        mProcessingListener = listener;
    }
}
