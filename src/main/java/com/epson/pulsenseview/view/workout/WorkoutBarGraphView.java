/*
 * Draws a horizontal bar that splits its width among five heart-rate zones in proportion to the
 * time spent in each. setTimes turns raw durations into whole percentages, stores them in the five
 * area fields and requests a redraw. onDraw then reads those fields, paints the whole bar in the
 * fallback color and lays the zone segments over it from left to right. Any width that no segment
 * covers keeps the fallback color.
 */
package com.epson.pulsenseview.view.workout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.epson.pulsenseview.R;

/**
 * Workoutデータ用棒グラフ.
 *
 */
public class WorkoutBarGraphView extends View {
    private static final int COLOR_BELOW = R.color.workout_list_graph_below;
    private static final int COLOR_FAT_BURN = R.color.workout_list_graph_fat_burn;
    private static final int COLOR_AEROBIC = R.color.workout_list_graph_aerobic;
    private static final int COLOR_UNAEROBIC = R.color.workout_list_graph_anaerobic;
    private static final int COLOR_MAXIMAX = R.color.workout_list_graph_maximum;
    private static final int COLOR_OTHER = R.color.workout_list_graph_other;

    /**
     * Shared by every draw call; only its color is changed before each rectangle.
     */
    private Paint       mPaint = new Paint();
    /**
     * Each area field holds a whole percentage of the session duration and is set only by
     * setTimes; zero means the zone is not drawn.
     */
    private int         mAreaBelow = 0;
    private int         mAreaFatBurn = 0;
    private int         mAreaAerobic = 0;
    private int         mAreaUnaerobic = 0;
    private int         mAreaMaximum = 0;

    /**
     * コンストラクタ.
     *
     * @param context
     *            コンテキスト
     * @param attrs
     *            属性セット
     */
    public WorkoutBarGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float   start_x = 0f;
        float   end_x = 0f;
        float   width = getWidth();
        float   height = getHeight();

        mPaint.setColor(getResources().getColor(COLOR_OTHER));
        // The background is filled first, so a bar whose areas are all zero, or sum to less than
        // 100, shows this color in the uncovered part.
        canvas.drawRect(0f, 0f, width, height, mPaint);

        // Each segment starts where the previous drawn one ended; a zero zone leaves end_x
        // unchanged, so no gap appears. Example: width 200 and mAreaBelow 14 give a segment from 0
        // to 28.
        start_x = end_x;
        if (mAreaBelow != 0) {
            mPaint.setColor(getResources().getColor(COLOR_BELOW));
            end_x = start_x + (width * mAreaBelow / 100f);
            canvas.drawRect(start_x, 0f, end_x, height, mPaint);
        }

        start_x = end_x;
        if (mAreaFatBurn != 0) {
            mPaint.setColor(getResources().getColor(COLOR_FAT_BURN));
            end_x = start_x + (width * mAreaFatBurn / 100f);
            canvas.drawRect(start_x, 0f, end_x, height, mPaint);
        }

        start_x = end_x;
        if (mAreaAerobic != 0) {
            mPaint.setColor(getResources().getColor(COLOR_AEROBIC));
            end_x = start_x + (width * mAreaAerobic / 100f);
            canvas.drawRect(start_x, 0f, end_x, height, mPaint);
        }

        start_x = end_x;
        if (mAreaUnaerobic != 0) {
            mPaint.setColor(getResources().getColor(COLOR_UNAEROBIC));
            end_x = start_x + (width * mAreaUnaerobic / 100f);
            canvas.drawRect(start_x, 0f, end_x, height, mPaint);
        }

        start_x = end_x;
        if (mAreaMaximum != 0) {
            mPaint.setColor(getResources().getColor(COLOR_MAXIMAX));
            end_x = start_x + (width * mAreaMaximum / 100f);
            canvas.drawRect(start_x, 0f, end_x, height, mPaint);
        }
    }

    /**
     * 各ゾーンの滞在時間をセットする.
     *
     * @param duration_time
     *       セッション経過時間
     * @param time_below_zone
     *       不活発ゾーン滞在時間
     * @param time_fat_burn_zone
     *       脂肪燃焼ゾーン滞在時間
     * @param time_aerobic_zone
     *       有酸素ゾーン滞在時間
     * @param time_anaerobic_zone
     *       無酸素ゾーン滞在時間
     * @param time_maximum_zone
     *       最大ゾーン滞在時間
     */
    public void setTimes(long duration_time, long time_below_zone, long time_fat_burn_zone, long time_aerobic_zone, long time_anaerobic_zone, long time_maximum_zone) {
        if (duration_time > 0L) {
            // Ratios are computed in tenths of a percent so the next step can round. Example:
            // duration 600 and 83 below-zone gives 1000*83/600 = 138 after long division.
            int area_below = (int) (1000L * time_below_zone / duration_time);
            int area_fat_brun = (int) (1000L * time_fat_burn_zone / duration_time);
            int area_aerobic = (int) (1000L * time_aerobic_zone / duration_time);
            int area_anaerobic = (int) (1000L * time_anaerobic_zone / duration_time);
            int area_maximum = (int) (1000L * time_maximum_zone / duration_time);

            // Rounds half up to a whole percent: 138 becomes 13, plus 1 because the remainder 8 is
            // at least 5, so 14.
            mAreaBelow = (area_below / 10) + ((area_below % 10 >= 5) ? 1 : 0);
            mAreaFatBurn = (area_fat_brun / 10) + ((area_fat_brun % 10 >= 5) ? 1 : 0);
            mAreaAerobic = (area_aerobic / 10) + ((area_aerobic % 10 >= 5) ? 1 : 0);
            mAreaUnaerobic = (area_anaerobic / 10) + ((area_anaerobic % 10 >= 5) ? 1 : 0);
            mAreaMaximum = (area_maximum / 10) + ((area_maximum % 10 >= 5) ? 1 : 0);

            invalidate();
        }
        else {
            // A zero or negative duration cannot serve as a divisor, so all zones are cleared and
            // the redraw shows only the background color.
            mAreaBelow = 0;
            mAreaFatBurn = 0;
            mAreaAerobic = 0;
            mAreaUnaerobic = 0;
            mAreaMaximum = 0;

            invalidate();
        }
    }
}
