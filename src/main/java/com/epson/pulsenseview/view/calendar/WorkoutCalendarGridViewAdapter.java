/*
 * Marks the days of a month calendar grid that have workouts. The constructor decodes six icon
 * bitmaps once and keeps the caller's map of per-day workout counts. getView then reuses or
 * inflates a cell and hands it to showCalendarDate. It looks up the cell's day of month in the map
 * to show an icon for the workout type and, when the count is above one, a number capped at
 * WORKOUT_NUMBER_MAX. isEnabled uses the same lookup, so only days present in the map can be
 * selected.
 */
package com.epson.pulsenseview.view.calendar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.WorkoutEvent;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Map;

public class WorkoutCalendarGridViewAdapter extends SimpleCalendarGridViewAdapter
{
    /**
     * Keyed by day of month from Calendar.DATE, not by full date, so entries only make sense for
     * the month this adapter was built with.
     */
    private Map<Integer, WorkoutCountEntity> mWorkoutNumberOfDateMap;

    /**
     * The icons are decoded once in the constructor and shared by every cell, instead of being
     * decoded on each getView call.
     */
    private Bitmap mWalkIcon;
    private Bitmap mRunIcon;
    private Bitmap mBicycleIcon;
    private Bitmap mAerobicsIcon;
    private Bitmap mWeightTrainingIcon;
    /**
     * Fallback used when the event string matches none of the WorkoutEvent constants, including
     * when it is null.
     */
    private Bitmap mTypeNoneIcon;

    /**
     * Upper limit for the displayed count; for example, a count of 150 is shown as "99".
     */
    private int WORKOUT_NUMBER_MAX = 99;

    public WorkoutCalendarGridViewAdapter(int year, LayoutInflater inflater, int month, int firstDayOfWeek, Map<Integer, WorkoutCountEntity> workoutNumberOfDateMap) {
        super(year, inflater, month, firstDayOfWeek);
        this.mWorkoutNumberOfDateMap = workoutNumberOfDateMap;
        this.mWalkIcon = BitmapFactory.decodeResource(inflater.getContext().getResources(), R.drawable.i07_workout_calendar_icon_walk_2x);
        this.mRunIcon = BitmapFactory.decodeResource(inflater.getContext().getResources(), R.drawable.i07_workout_calendar_icon_run_2x);
        this.mBicycleIcon = BitmapFactory.decodeResource(inflater.getContext().getResources(), R.drawable.i07_workout_calendar_icon_bicycle_2x);
        this.mAerobicsIcon = BitmapFactory.decodeResource(inflater.getContext().getResources(), R.drawable.i07_workout_calendar_icon_aerobics_2x);
        this.mWeightTrainingIcon = BitmapFactory.decodeResource(inflater.getContext().getResources(), R.drawable.i07_workout_calendar_icon_weight_training_2x);
        this.mTypeNoneIcon = BitmapFactory.decodeResource(inflater.getContext().getResources(), R.drawable.i07_workout_calendar_icon_unspecified_2x);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        WorkoutCalendarGridViewAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = getInflater().inflate(getLayoutId(), null, false);
            // Cells are about 1.27 times as tall as a column is wide; a column width of 80 gives
            // 101.5, which the cast truncates to 101. The cast also means the parent must be a
            // GridView.
            convertView.setMinimumHeight((int)(((GridView)parent).getColumnWidth() * 1.26875f));
            holder = new WorkoutCalendarGridViewAdapter.ViewHolder();
            holder.setDateTextView((TextView) convertView.findViewById(R.id.fragment_calendar_cell_date_text_view));
            holder.setDateIconImageView((ImageView)convertView.findViewById(R.id.fragment_calendar_cell_date_icon_image_view));
            holder.setIconImageView((ImageView)convertView.findViewById(R.id.fragment_calendar_cell_icon_image_view));
            holder.setIconTextView((TextView)convertView.findViewById(R.id.fragment_calendar_cell_icon_text_view));
            convertView.setTag(holder);
        } else {
            holder = (WorkoutCalendarGridViewAdapter.ViewHolder) convertView.getTag();
        }
        this.showCalendarDate(position, holder);
        Calendar viewDateCalendar = this.getViewDateCalendar(position);
        // A cell with no calendar looks up key 0; since no month has a day 0, such cells normally
        // show no icon.
        int date = 0;
        if (viewDateCalendar != null) {
            date = viewDateCalendar.get(Calendar.DATE);
        }

        // Both icon views have their visibility set in every branch, because a recycled cell keeps
        // whatever state the previous day left on it.
        if (this.mWorkoutNumberOfDateMap.containsKey(date)) {
            WorkoutCountEntity workoutCountEntity = this.mWorkoutNumberOfDateMap.get(date);
            holder.getIconImageView().setVisibility(View.VISIBLE);
            // A single workout shows only the icon. INVISIBLE rather than GONE keeps the cell
            // layout the same size either way.
            if (workoutCountEntity.getCount() > 1) {
                holder.getIconTextView().setVisibility(View.VISIBLE);
                // counts above WORKOUT_NUMBER_MAX are shown as WORKOUT_NUMBER_MAX
                String workoutText = Integer.toString(Math.min(workoutCountEntity.getCount(), WORKOUT_NUMBER_MAX));
                holder.getIconTextView().setText(workoutText);
            } else {
                holder.getIconTextView().setVisibility(View.INVISIBLE);
            }
            // Each comparison calls equals on the constant, so a null event does not throw and
            // falls through to the unspecified icon.
            Bitmap tmpBitmap = mTypeNoneIcon;
            if (WorkoutEvent.RUN.equals(workoutCountEntity.getEvent())) {
                tmpBitmap = mRunIcon;
            } else if (WorkoutEvent.WALK.equals(workoutCountEntity.getEvent())) {
                tmpBitmap = mWalkIcon;
            } else if (WorkoutEvent.BIKE.equals(workoutCountEntity.getEvent())) {
                tmpBitmap = mBicycleIcon;
            } else if (WorkoutEvent.AEROBICS.equals(workoutCountEntity.getEvent())) {
                tmpBitmap = mAerobicsIcon;
            } else if (WorkoutEvent.WEIGHT_TRAINING.equals(workoutCountEntity.getEvent())) {
                tmpBitmap = mWeightTrainingIcon;
            }
            holder.getIconImageView().setImageBitmap(tmpBitmap);
        } else {
            holder.getIconImageView().setVisibility(View.INVISIBLE);
            holder.getIconTextView().setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * A day is clickable only if it has a map entry. Cells with no calendar use key 0, matching
     * the lookup in getView.
     */
    @Override
    public boolean isEnabled(int position) {
        Calendar viewDateCalendar = this.getViewDateCalendar(position);
        int date = 0;
        if (viewDateCalendar != null) {
            date = viewDateCalendar.get(Calendar.DATE);
        }
        return this.mWorkoutNumberOfDateMap.containsKey(date);
    }

    /**
     * Holds one day's workout count and the event string that selects its icon. getView reads only
     * these two values.
     */
    public static class WorkoutCountEntity implements Serializable {

        private int count;

        private String event;

        public void setCount(int count) {
            this.count = count;
        }

        public void setEvent(String event) {
            this.event = event;
        }

        public int getCount() {
            return this.count;
        }

        public String getEvent() {
            return this.event;
        }
    }

    /**
     * Extends the base holder with the icon and count views. It is stored as the cell's tag, so
     * recycled cells skip the findViewById calls.
     */
    static class ViewHolder extends SimpleCalendarGridViewAdapter.ViewHolder {

        private ImageView iconImageView;
        private TextView iconTextView;

        public void setIconImageView(ImageView iconImageView) {
            this.iconImageView = iconImageView;
        }

        public void setIconTextView(TextView iconTextView) {
            this.iconTextView = iconTextView;
        }

        public ImageView getIconImageView() {
            return this.iconImageView;
        }

        public TextView getIconTextView() {
            return this.iconTextView;
        }
    }

}
