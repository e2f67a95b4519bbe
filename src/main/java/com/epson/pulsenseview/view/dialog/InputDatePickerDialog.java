/*
 * Shows a year, month and day chooser built from three NumberPickers and reports the chosen date
 * string, with the caller's index, to an OnCommitListener. onCreateDialog reads the index and
 * starting date from the arguments, works out the allowed range from minDate and maxDate, and
 * matches the pickers to the localized date format. It then fills year, month and day in that
 * order, because each range depends on the value before it. Value listeners on year and month
 * re-run the later resets so those fields stay inside the range. setMinDate and setMaxDate must be
 * called before the dialog is created, since the range is computed only there.
 */
package com.epson.pulsenseview.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.AndroidUiHelper;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Date Picker Dialog
 */
public class InputDatePickerDialog extends DialogFragment implements DialogInterface.OnClickListener {

	/**
	 * Both callbacks carry the index given to newInstance; every onCanceled call in this class
	 * passes null as the string.
	 */
	public interface OnCommitListener {
        void onCommit(int index, String defStr);
        void onCanceled(int index, String defStr);
    };

	private static final String BUNDLE_INDEX = "dialog_index";
	private static final String BUNDLE_VALUE = "dialog_value";

	private DatePicker datePicker = null;
	private OnCommitListener listener = null;
	/**
	 * Identifier supplied by the caller and handed back unchanged in every listener callback.
	 */
	private int index = 0;

	/**
	 * Upper bound of the range. When null, the range ends with the last day of the current month.
	 * The split year, month and day fields below are filled from it by setMinMaxVariable.
	 */
	private Date maxDate = null;//Maximum date
	private int maxYear = 0;
	private int maxMonth = 0;
	private int maxDay = 0;

	/**
	 * Lower bound of the range; when null, the range starts at year 1900, month 1, day 1.
	 */
	private Date minDate = null;//minimum date
	private int minYear = 0;
	private int minMonth = 0;
	private int minDay = 0;

	/**
	 * Pickers held in year, month, day order, whatever column each one occupies in the layout.
	 */
	private NumberPicker numPickers[] = null;
	/**
	 * Twelve month labels with index 0 for January; the month picker's values are 1..12, and these
	 * labels supply its displayed text.
	 */
	private String monthStrings[] = null;
	/**
	 * Date string from the arguments; on OK it is compared with the result to choose between
	 * commit and cancel.
	 */
	private String backupDefaultValue = null;

	/**
	 * Listener Set event listener
	 *
	 * @param listener
	 */
	public void setListener(OnCommitListener listener) {
		this.listener = listener;
	}

	/**
	 * Create Dialog From Index and default Value
	 *
	 * @param index
	 * @param value
	 */
	public static InputDatePickerDialog newInstance(int index, String value) {
		InputDatePickerDialog dialog = new InputDatePickerDialog();

		// Bundle
		Bundle args = new Bundle();
		args.putInt(BUNDLE_INDEX, index);
		args.putString(BUNDLE_VALUE, value);
		dialog.setArguments(args);
		return dialog;
	}




	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AndroidUiHelper.forceDefaultConfiguration(this.getActivity());

		// After recreation with saved state, an AlertDialog with no view or buttons is returned,
		// and none of the fields below are set.
		if (savedInstanceState != null) {
			// 復元された
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			return builder.create();
		}

		// 作成された
		this.index = getArguments().getInt(BUNDLE_INDEX);
		this.backupDefaultValue = getArguments().getString(BUNDLE_VALUE);


		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		LayoutInflater inflater = (LayoutInflater)this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.fragment_dialog_datepicker, null);
		
		builder.setView(v);
		

		setDefaultButtons(builder);
		
		// One letter per date field in display order, for example y, M, d for a year-first
		// pattern; the logging and tagging below read three entries.
		char[] formatChar = getFormatChar();
		for (int j=0; j < 3; j++) {
			LogUtils.d("formatChar["+j+"] = "+formatChar[j]);
			LogUtils.d("  --> String      = "+String.valueOf(formatChar[j]));
		}
		
		// Setting and checking minimum date and maximum date
		setMinMaxVariable();
		
		//numPickers
		((NumberPicker)v.findViewById(R.id.fragment_dialog_datepicker_numberpicker_0)).setTag(String.valueOf(formatChar[0]));
		((NumberPicker)v.findViewById(R.id.fragment_dialog_datepicker_numberpicker_1)).setTag(String.valueOf(formatChar[1]));
		((NumberPicker)v.findViewById(R.id.fragment_dialog_datepicker_numberpicker_2)).setTag(String.valueOf(formatChar[2]));
		
		// Each layout picker was tagged with its format letter above. This double loop finds, for
		// y, M and d in turn, the picker with that tag. With a pattern giving d, M, y, the picker
		// at layout position 0 becomes numPickers[2].
		int picker[] = {
				R.id.fragment_dialog_datepicker_numberpicker_0,
				R.id.fragment_dialog_datepicker_numberpicker_1,
				R.id.fragment_dialog_datepicker_numberpicker_2,
		};
		String charMap[] = {"y", "M", "d"};
		numPickers = new NumberPicker[3];
		for (int j=0; j < 3; j++) {
			for (int i=0; i < 3; i++) {
				NumberPicker np = (NumberPicker)v.findViewById(picker[i]);
				String s = (String)np.getTag();
				if (charMap[j].equals(s)) {
					numPickers[j] = np;
					break;
				}
			}
		}
		
		//year
		numPickers[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// A new year can change the allowed months (at minYear or maxYear) and through
				// them the allowed days, so month is reset before day.
				resetMonthView(numPickers[1].getValue());
				resetDayView(numPickers[2].getValue());
			}
		});
		//Month
		numPickers[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// A month change affects only the day range; moving from a 31-day month to a
				// 30-day one clamps day 31 down to 30.
				resetDayView(numPickers[2].getValue());
			}
		});
		
		//"month" String, create
		createMonthStrings();
		
		if (numPickers[1] == null) {
			LogUtils.d("numPickers[1] is NULL!");
		} 
		// Starting values come from the argument string. Year is set first because the month and
		// day resets read the year picker, and Calendar's 0-based month is shifted to the picker's
		// 1-based value.
		Calendar calendar = DateTimeConvertHelper.getCalendar(this.backupDefaultValue);
		resetYearView(calendar.get(Calendar.YEAR));
		resetMonthView(calendar.get(Calendar.MONTH) + 1);
		resetDayView(calendar.get(Calendar.DATE));

		
		AlertDialog d = builder.create();
		
		return d;
	}

	/**
	 * ボタンのセットアップ
	 *
	 * @param builder
	 */
	private void setDefaultButtons(AlertDialog.Builder builder) {
		// OK
		builder.setPositiveButton(getResources().getString(R.string.common_done), this);
	}

	/**
	 * Maximum date
	 * 
	 * @param maxDate
	 */
	public void setMaxDate(Date maxDate) {
		this.maxDate = maxDate;
	}

	/**
	 * Minimum date
	 * 
	 * @param minDate
	 */
	public void setMinDate(Date minDate) {
		this.minDate = minDate;
	}
	
	/**
	 * Dialog press button
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String result = null;
		switch(which){
		case DialogInterface.BUTTON_POSITIVE:
			
			// Builds the result from picker values in year, month (1-based), day order,
			// independent of the on-screen column order.
			result = DateTimeConvertHelper.getDbDateString(numPickers[0].getValue(), numPickers[1].getValue(), numPickers[2].getValue());
			
			if (this.listener != null) {
				if (result.equals(this.backupDefaultValue)) {
					// Same date as before: treated as cancel
					this.listener.onCanceled(this.index, null);
				} else {
					this.listener.onCommit(this.index, result);
				}
			}
			break;
			
		// setDefaultButtons adds only the positive button, so any other which value is reported as
		// a cancel.
		default:
			// Cancel
			if (this.listener != null) {
				this.listener.onCanceled(this.index, null);
			}
			break;
		}
	}//OnClick

	/**
	 * A back press or a touch outside the dialog also reports onCanceled with a null string.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

		if (this.listener != null) {
			this.listener.onCanceled(this.index, null);
		}
	}
	
	/**
	 * 年のNumberPicker再設定
	 * @param value
	 */
	private void resetYearView(int value) {
		// Unlike month and day, the value is not clamped here before setValue; the range comes
		// only from setMinMaxVariable.
		NumberPicker np = numPickers[0];
		np.setMinValue(this.minYear);
		np.setMaxValue(this.maxYear);
		np.setValue(value);
	}

	/**
	 * 月のNumberPicker再設定
	 * @param value
	 */
	private void resetMonthView(int value) {
		LogUtils.d("value = "+value);
		NumberPicker np = numPickers[1];
		int year = this.numPickers[0].getValue();
		// Months default to 1..12 and are narrowed only in the boundary years. For example, a
		// minDate in April makes minYear offer 4..12, and a requested value of 2 becomes 4.
		int min = 1;
		int max = 12;
		ArrayList<String> arrayList = new ArrayList<>();
		if (year == this.minYear) {
			min = this.minMonth;
		}
		if (year == this.maxYear) {
			max = this.maxMonth;
		}
		// Collects the labels for min..max; monthStrings is 0-based, so month m uses index m-1.
		for (int i=(min-1); i <= max-1; i++) {
			arrayList.add(this.monthStrings[i]);
			LogUtils.d("str = "+this.monthStrings[i]);
		}
		LogUtils.d("minMonth = "+this.minMonth+" ("+this.monthStrings[this.minMonth-1]+")");
		LogUtils.d("maxMonth = "+this.maxMonth+" ("+this.monthStrings[this.maxMonth-1]+")");
		LogUtils.d("min = "+min+" ("+this.monthStrings[min-1]+")");
		LogUtils.d("max = "+max+" ("+this.monthStrings[max-1]+")");
		if (value < min) {
			value = min;
		}
		if (value > max) {
			value = max;
		}
		LogUtils.d("validated value = "+value);
		//setDisplayedValues is used to initialize it, because its index was swapped in around DisplayedValues
		np.setDisplayedValues(this.monthStrings);
		np.setMinValue(min);
		np.setMaxValue(max);
		// In the narrowed label list, entry 0 shows month min, so the picker value stays the month
		// number while its text is the name.
		String[] list = arrayList.toArray(new String[]{});
		np.setDisplayedValues(list);
		np.setValue(value);// value is set after the displayed values have been replaced
	}

	/**
	 * 日のNumberPicker再設定
	 * @param value
	 */
	private void resetDayView(int value) {
		NumberPicker np = numPickers[2];
		int year = this.numPickers[0].getValue();
		int month = this.numPickers[1].getValue();
		// Days run from 1 to the month's length and are narrowed only in the exact boundary month.
		// For example, a maxDate on the 10th limits that month to 1..10, and a requested 15
		// becomes 10.
		int min = 1;
		int max = getDayMax(year, month);
		if (year == this.minYear && month == this.minMonth) {
			min = this.minDay;
		}
		if (year == this.maxYear && month == this.maxMonth) {
			max = this.maxDay;
		}
		if (value < min) {
			value = min;
		}
		if (value > max) {
			value = max;
		}
		np.setMinValue(min);
		np.setMaxValue(max);
		np.setValue(value);
	}

	/**
	 * Get the maximum day of the given year / month
	 * @param year
	 * @param month
	 * @return
	 */
	private int getDayMax(int year, int month) {
		// month is 1-based here and is shifted for GregorianCalendar; getActualMaximum then gives
		// 28 to 31, for example 29 for February in a leap year.
		java.util.Calendar baseCalendar = new java.util.GregorianCalendar(year, month-1, 1);
		return baseCalendar.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * 最大日、最小日のセットアップ
	 */
	private void setMinMaxVariable() {
		// One Calendar is reused for every lookup, with its time reset before each field is read,
		// so the fields may be computed in any order.
		Calendar calendar = Calendar.getInstance();

		//min
		this.minYear = 1900;
		if (this.minDate != null) {
			calendar.setTime(this.minDate);
			this.minYear = calendar.get(Calendar.YEAR);
		}

		//max
		if (this.maxDate != null) {
			calendar.setTime(this.maxDate);
			this.maxYear = calendar.get(Calendar.YEAR);
		} else {
			calendar.setTime(new Date());
			this.maxYear = calendar.get(Calendar.YEAR);
		}

		//month
		//min
		this.minMonth = 1;//default Month is 'January'
		if (this.minDate != null) {
			calendar.setTime(this.minDate);
			this.minMonth = calendar.get(Calendar.MONTH)+1;
		}

		//max
		if (this.maxDate != null) {
			calendar.setTime(this.maxDate);

		} else {
			calendar.setTime(new Date());

		}
		// Month is read from whichever date was just loaded: maxDate, or the current time.
		this.maxMonth = calendar.get(Calendar.MONTH)+1;

		//day
		//min
		this.minDay = 1;//default day is 1
		if (this.minDate != null) {
			calendar.setTime(this.minDate);
			this.minDay = calendar.get(Calendar.DATE);
		}

		//max
		if (this.maxDate != null) {
			calendar.setTime(this.maxDate);
			this.maxDay = calendar.get(Calendar.DATE);
		} else {
			// Without maxDate, every day of the current month is allowed, not only days up to
			// today; partway through a 31-day month, days up to 31 stay selectable.
			calendar.setTime(new Date());
			this.maxDay = getDayMax(this.maxYear, this.maxMonth);
		}

	}

	/**
	 * Get the character (character) about the date
	 * @return
	 */
	private char[] getFormatChar() {
		// Scans the localized pattern, keeps only the letters y, M and d, and collapses runs of
		// one letter; for example, "dd/MM/yyyy" gives d, M, y.
		String str = getResources().getString(R.string.common_date_string_format_day_and_month_and_year);
		String tmp = "";
		StringBuilder sb = new StringBuilder();
		for (int i=0; i < str.length(); i++) {
			int st = i;
			int en = st+1;
			String stmp = str.substring(st, en);
			// Skips a character equal to the previous one, so "yyyy" contributes a single y.
			if (tmp.equals(stmp)) {
				continue;
			}
			tmp = str.substring(st, en);
			boolean b = false;
			if (tmp.equals("y")) {
				b = true;
			} else if (tmp.equals("M")) {
				b = true;
			} else if (tmp.equals("d")) {
				b = true;
			}
			if (b) {
				sb.append(tmp);
			}
		}
		return sb.toString().toCharArray();
	}


	/**
	 * Create the array of month names
	 */
	private void createMonthStrings() {
		Resources res = getResources();

		// Order matters: index i holds month i+1, matching the month picker's 1..12 values and the
		// min-1 indexing in resetMonthView.
		this.monthStrings = new String[] {
				getResString(R.string.common_month_jan),
				getResString(R.string.common_month_feb),
				getResString(R.string.common_month_mar),

				getResString(R.string.common_month_apr),
				getResString(R.string.common_month_may),
				getResString(R.string.common_month_jun),

				getResString(R.string.common_month_jul),
				getResString(R.string.common_month_aug),
				getResString(R.string.common_month_sep),

				getResString(R.string.common_month_oct),
				getResString(R.string.common_month_nov),
				getResString(R.string.common_month_dec)
		};
	}
	
	/**
	 * Get a String from Resources and remove the month suffix '月'
	 * @param resid ResourcesのID
	 * @return
	 */
	private String getResString(int resid) {
		String str = getResources().getString(resid);
		str = str.replace("月", "");
		return str;
	}

}
