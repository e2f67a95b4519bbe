/*
 * Feeds a ListView with one cell per workout record, filling each cell's texts, icon and zone bar
 * from the record at that position. A cell is inflated only when no recycled view is offered, and
 * its child views are cached in a ViewHolder stored as the view tag. Because cells are recycled,
 * every field is rewritten on each bind so no values from an earlier row remain. Icons and the
 * metric or imperial choice are loaded in the constructor and shared by all cells. The date
 * heading appears only on the first row of each run of equal start dates, so records of one day
 * are expected to sit next to each other.
 */
package com.epson.pulsenseview.view.workout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.ble.utility.SimpleDate;
import com.epson.pulsenseview.constant.WorkoutEvent;
import com.epson.pulsenseview.entity.sqlite.WorkWorkoutRecordEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.UnitConvertHelper;
import com.epson.pulsenseview.view.calendar.CalendarFragmentUtil;

import java.util.List;

/**
 * ワークアウト履歴リストのアダプター.
 *
 */
public class WorkoutListViewAdapter extends BaseAdapter {
	private int mLayoutId;
	private LayoutInflater mInflater;
	private List<WorkWorkoutRecordEntity> mWorkoutRecordEntityList;

    /**
     * Adds a trailing " -" to the start time text.
     */
    private static final String START_TIME_FORMAT      = "%s -";
    /**
     * Hours, minutes and seconds, each zero-padded to two digits.
     */
    private static final String MEASURE_DURATION_FORMAT= "%02d:%02d'%02d\"";

    /**
     * Each icon is decoded once per adapter and shared by all rows instead of being decoded in
     * getView.
     */
    private Bitmap mWalkIcon;
    private Bitmap mRunIcon;
    private Bitmap mBicycleIcon;
    private Bitmap mAerobicsIcon;
    private Bitmap mWeightTrainingIcon;
    private Bitmap mTypeNoneIcon;

    /**
     * Read once at construction; a later change to the unit preference reaches the list only
     * through a new adapter.
     */
    private final boolean mUnitMetric;                  //true の場合はメトリック

	/**
	 * Caches the child views found in one inflated cell, so getView looks them up only when the
	 * cell is first created.
	 */
	static class ViewHolder {
		private TextView startDateTextView;
		private TextView dayOfDateTextView;
		private ImageView iconImageView;
		private TextView startTimeTextView;
		private TextView measureDurationTextView;
		private TextView calorieTextView;
		private TextView calorieUnitTextView;
		private TextView maxTextView;
		private TextView distanceTextView;
		private TextView distanceUnitTextView;
		private TextView stepTextView;
		private WorkoutBarGraphView barGraphView;

		public void setBarGraphView(WorkoutBarGraphView barGraphView) {
			this.barGraphView = barGraphView;
		}

		public void setCalorieTextView(TextView calorieTextView) {
			this.calorieTextView = calorieTextView;
		}

		public void setCalorieUnitTextView(TextView calorieUnitTextView) {
			this.calorieUnitTextView = calorieUnitTextView;
		}

		public void setDayOfDateTextView(TextView dayOfDateTextView) {
			this.dayOfDateTextView = dayOfDateTextView;
		}

		public void setDistanceTextView(TextView distanceTextView) {
			this.distanceTextView = distanceTextView;
		}

		public void setDistanceUnitTextView(TextView distanceUnitTextView) {
			this.distanceUnitTextView = distanceUnitTextView;
		}

		public void setIconImageView(ImageView iconImageView) {
			this.iconImageView = iconImageView;
		}

		public void setMaxTextView(TextView maxTextView) {
			this.maxTextView = maxTextView;
		}

		public void setMeasureDurationTextView(TextView measureDurationTextView) {
			this.measureDurationTextView = measureDurationTextView;
		}

		public void setStartDateTextView(TextView startDateTextView) {
			this.startDateTextView = startDateTextView;
		}

		public void setStartTimeTextView(TextView startTimeTextView) {
			this.startTimeTextView = startTimeTextView;
		}

		public void setStepTextView(TextView stepTextView) {
			this.stepTextView = stepTextView;
		}

		public TextView getStartDateTextView() {
			return startDateTextView;
		}

		public TextView getDayOfDateTextView() {
			return dayOfDateTextView;
		}

		public ImageView getIconImageView() {
			return iconImageView;
		}

		public TextView getStartTimeTextView() {
			return startTimeTextView;
		}

		public TextView getMeasureDurationTextView() {
			return measureDurationTextView;
		}

		public TextView getCalorieTextView() {
			return calorieTextView;
		}

		public TextView getCalorieUnitTextView() {
			return calorieUnitTextView;
		}

		public TextView getMaxTextView() {
			return maxTextView;
		}

		public TextView getDistanceTextView() {
			return distanceTextView;
		}

		public TextView getDistanceUnitTextView() {
			return distanceUnitTextView;
		}

		public TextView getStepTextView() {
			return stepTextView;
		}

		public WorkoutBarGraphView getBarGraphView() {
			return barGraphView;
		}
	}

	/**
	 * コンストラクタ.
	 *
	 * @param layoutId
	 *     WorkoutListViewのレイアウトID
	 * @param inflater
	 *     CellのViewを取得するためのLayoutInflater
	 * @param recordEntityList
	 *     ワークアウトの履歴データ
	 */
    public WorkoutListViewAdapter(int layoutId, LayoutInflater inflater, List<WorkWorkoutRecordEntity> recordEntityList) {
    	this.mLayoutId = layoutId;
    	this.mInflater = inflater;
        this.mWorkoutRecordEntityList = recordEntityList;
        // All icons come from the resources of the inflater's context; decoding them here keeps
        // bitmap work out of scrolling.
        mWalkIcon            = BitmapFactory.decodeResource(mInflater.getContext().getResources(), R.drawable.i07_workout_log_icon_walk_2x);
        mRunIcon             = BitmapFactory.decodeResource(mInflater.getContext().getResources(), R.drawable.i07_workout_log_icon_run_2x);
        mBicycleIcon         = BitmapFactory.decodeResource(mInflater.getContext().getResources(), R.drawable.i07_workout_log_icon_bicycle_2x);
        mAerobicsIcon        = BitmapFactory.decodeResource(mInflater.getContext().getResources(), R.drawable.i07_workout_log_icon_aerobics_2x);
        mWeightTrainingIcon  = BitmapFactory.decodeResource(mInflater.getContext().getResources(), R.drawable.i07_workout_log_icon_weight_training_2x);
        mTypeNoneIcon        = BitmapFactory.decodeResource(mInflater.getContext().getResources(), R.drawable.i07_workout_log_icon_unspecified_2x);

        // True only when the stored unit system is metric; any other value selects miles and the
        // cal label.
        mUnitMetric = EnvironmentPreferenceHelper.getUnitSystem().equals(EnvironmentPreferenceHelper.UnitSystemType.METRIC_SYSTEM);
    }

	@Override
	public int getCount() {
		// The list passed to the constructor is used directly and must not be null.
		return mWorkoutRecordEntityList.size();
	}

	@Override
	public WorkWorkoutRecordEntity getItem(int position) {
		return mWorkoutRecordEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
        ViewHolder holder = null;

        // ViewHolderの取得
        if (null == convertView) {
        	// Viewの生成(再利用できるViewが無い場合のみ)
        	view = mInflater.inflate(mLayoutId, null, false);

	        // ViewHolderにレイアウトViewを登録
	        holder = new ViewHolder();
	        // Lookups run only for a new cell; after that the holder travels with the view as its
	        // tag.
	        holder.setStartDateTextView((TextView) view.findViewById(R.id.fragment_workout_log_list_cell_start_date_text_view));
	        holder.setDayOfDateTextView((TextView) view.findViewById(R.id.fragment_workout_log_list_cell_day_of_date_text_view));
	        holder.setIconImageView((ImageView)view.findViewById(R.id.fragment_workout_log_list_cell_icon_image_view));
	        holder.setStartTimeTextView((TextView)view.findViewById(R.id.fragment_workout_log_list_cell_start_time_text_view));
	        holder.setMeasureDurationTextView((TextView)view.findViewById(R.id.fragment_workout_log_list_cell_measure_duration_text_view));
	        holder.setCalorieTextView((TextView)view.findViewById(R.id.fragment_workout_log_list_cell_calorie_text_view));
	        holder.setCalorieUnitTextView((TextView)view.findViewById(R.id.fragment_workout_log_list_cell_calorie_unit_text_view));
	        holder.setMaxTextView((TextView)view.findViewById(R.id.fragment_workout_log_list_cell_max_text_view));
	        holder.setDistanceTextView((TextView)view.findViewById(R.id.fragment_workout_log_list_cell_distance_text_view));
	        holder.setDistanceUnitTextView((TextView)view.findViewById(R.id.fragment_workout_log_list_cell_distance_unit_text_view));
	        holder.setStepTextView((TextView)view.findViewById(R.id.fragment_workout_log_list_cell_step_text_view));
	        holder.setBarGraphView((WorkoutBarGraphView)view.findViewById(R.id.fragment_workout_log_list_cell_bar_graph_view));
	        view.setTag(holder);
        }
        else {
            // For a recycled cell the holder was attached when the cell was created, so no lookup
            // is needed, but every field below must be set again because the cell still shows its
            // old row.
            view = convertView;
            holder = (ViewHolder)view.getTag();
        }

        WorkWorkoutRecordEntity entity = this.getItem(position);
        String startDate = entity.getStartDate();
        // A row opens a new date group when it is the first row or its start date differs from the
        // row above. Example: dates A, A, B give isFirst true, false, true, so only rows 0 and 2
        // show the date and weekday.
        boolean isFirst = (position == 0) || !startDate.equals(getItem(position - 1).getStartDate());

        // 日付・曜日の表示
        String dateTextViewText = DateTimeConvertHelper.makeWorkoutDateString(entity.getStartDate());

        if (isFirst) {
        	holder.getStartDateTextView().setText(dateTextViewText);
        }
        else {
            // Cleared rather than left alone, since a recycled cell may still show a heading from
            // another row.
            holder.getStartDateTextView().setText("");
        }

        if (isFirst) {
            // The weekday is computed from the year, month and day parsed from the start date;
            // Sunday (1) and Saturday (7) get their own colors, while the other days use the
            // normal color.
            SimpleDate simpleDate = new SimpleDate(entity.getStartDate());
            int day_of_date = CalendarFragmentUtil.getDayOfDate(simpleDate.getYear(), simpleDate.getMonth(), simpleDate.getDay());
            int text_id = 0;
            int color_id = R.color.workout_day_of_date_normal_color;

            // 1:日曜日 ～ 7:土曜日
            switch (day_of_date) {
            case 1:
                text_id = R.string.common_sun;
                color_id = R.color.workout_day_of_date_sunday_color;
                break;
            case 2:
                text_id = R.string.common_mon;
                break;
            case 3:
                text_id = R.string.common_tue;
                break;
            case 4:
                text_id = R.string.common_wed;
                break;
            case 5:
                text_id = R.string.common_thu;
                break;
            case 6:
                text_id = R.string.common_fri;
                break;
            case 7:
                text_id = R.string.common_sat;
                color_id = R.color.workout_day_of_date_saturday_color;
                break;
            default:
                text_id = 0;
                color_id = 0;
                break;
            }

            holder.getDayOfDateTextView().setText(text_id);
            holder.getDayOfDateTextView().setTextColor(mInflater.getContext().getResources().getColor(color_id));
        }
        else {
            holder.getDayOfDateTextView().setText("");
        }

        // WorkWorkoutRecordクラスのイベント種別から画像を取得し、表示する。
        boolean isData = false;
        // Defaults to the unspecified icon, so an event that matches no branch shows it, with
        // isData left false.
        Bitmap event_icon = mTypeNoneIcon;

        // isData marks the events whose distance and steps are shown: run, walk and unspecified.
        // Bike, aerobics and weight training get their own icons but show placeholders in those
        // fields.
        if (WorkoutEvent.RUN.equals(entity.getEvent())) {
        	//Activity type: 0 (Run)
        	event_icon = mRunIcon;
            isData    = true;
        }
        else
        if (WorkoutEvent.WALK.equals(entity.getEvent())) {
        	//Activity type: 1 (Walk)
        	event_icon = mWalkIcon;
            isData    = true;
        }
        else
        if (WorkoutEvent.BIKE.equals(entity.getEvent())) {
            //Activity type: 2 (Bicycle)
        	event_icon =mBicycleIcon;
        }
        else
        if (WorkoutEvent.AEROBICS.equals(entity.getEvent())) {
            //Activity type: 11 (Aerobics)
        	event_icon = mAerobicsIcon;
        }
        else
        if (WorkoutEvent.WEIGHT_TRAINING.equals(entity.getEvent())) {
            //Activity type: 10 (Weight training)
        	event_icon = mWeightTrainingIcon;
        }
        else
        if (WorkoutEvent.UN_SPECIFIED.equals(entity.getEvent())) {
            //Activity type: 99 (None specified)
        	isData      = true;
        }

        holder.getIconImageView().setImageBitmap(event_icon);

        // 開始時間・計測時間の表示
        String systemLocaleStartTimeText    = DateTimeConvertHelper.getWorkoutTimeStringUTC(entity.getStartTime(), EnvironmentPreferenceHelper.isTimeStyle24());
        // The start time text follows the 24-hour preference and then gets the " -" suffix.
        String startTimeTextViewText        = String.format(START_TIME_FORMAT, systemLocaleStartTimeText);

        holder.getStartTimeTextView().setText(startTimeTextViewText);

        // The duration in seconds is split by repeated division. Example: 3725 s gives 62 min and
        // 5 s, then 1 h and 2 min, shown as 01:02'05".
        Long seconds = entity.getMeasureDuration();
        Long minutes = 0L;
        Long hours = 0L;

        minutes = seconds / 60L;
        seconds = seconds % 60L;
        hours = minutes / 60L;
        minutes = minutes % 60L;

        //最大 23h59m59s とする。
        if (23L < hours) {
            // Anything of 24 hours or more is clamped, so 90000 s (25 h) shows as 23:59'59", the
            // same as 86399 s, and the hour field stays two digits.
            hours = 23L;
            minutes = 59L;
            seconds = 59L;
        }

        String measureDurationTextViewText = String.format(MEASURE_DURATION_FORMAT, hours.intValue(), minutes.intValue(), seconds.intValue());
        holder.getMeasureDurationTextView().setText(measureDurationTextViewText);

        // 消費カロリー・最大心拍の表示
        String calarieTextViewText = String.format("%d", entity.getExerciseCalorieOut() / 10L);
        // The stored calorie value is divided by 10 with integer division, which drops the
        // remainder: 1234 shows as 123.
        holder.getCalorieTextView().setText(calarieTextViewText);

        // Only the unit label depends on the unit setting; the number shown is the same in both
        // cases.
        if (mUnitMetric) {
        	holder.getCalorieUnitTextView().setText(R.string.common_unit_kcal);
        }
        else {
        	holder.getCalorieUnitTextView().setText(R.string.common_unit_cal);
        }

        String maxTextViewText = String.format("%d", entity.getMax());
        holder.getMaxTextView().setText(maxTextViewText);

        //距離・総歩数を表示する。
        if (mUnitMetric) {
            // Distance is converted from centimetres and printed with one decimal using the
            // default locale's decimal separator; rows without isData show "-.-" instead.
            String distanceText = String.format("%.1f", UnitConvertHelper.cm2km(entity.getDistance()));
            String keisokuTextViewText = "-.-";
            if (isData) {
                //距離を表示する。
                keisokuTextViewText = distanceText;
            }
            holder.getDistanceTextView().setText(keisokuTextViewText);
            holder.getDistanceUnitTextView().setText(R.string.common_unit_km);
        }
        else {
            // Same as the metric branch, but the distance is converted to miles.
            String distanceText = String.format("%.1f", UnitConvertHelper.cm2mile(entity.getDistance()));
            String keisokuTextViewText = "-.-";
            if (isData) {
            	keisokuTextViewText = distanceText;
            }
            holder.getDistanceTextView().setText(keisokuTextViewText);
            holder.getDistanceUnitTextView().setText(R.string.common_unit_mile);
        }

        // step
        String stepTextViewText = String.valueOf(entity.getSteps());
        // Steps fall back to "-" under the same isData rule as distance.
        if (!isData) {
            stepTextViewText = "-";
        }
        holder.getStepTextView().setText(stepTextViewText);

        // 心拍数ゾーンの表示
        holder.getBarGraphView().setTimes(
        		entity.getMeasureDuration(),
        		entity.getBelowZoneDuration(),
                entity.getFatBurnZoneDuration(),
                entity.getAerobicZoneDuration(),
                entity.getAnaerobicZoneDuration(),
                entity.getMaximumZoneDuration());

		// Just before this return, the zone bar was given the session duration and the five zone
		// durations, which it turns into percentages, so a recycled cell redraws with this row's
		// zones.
		return view;
	}
}
