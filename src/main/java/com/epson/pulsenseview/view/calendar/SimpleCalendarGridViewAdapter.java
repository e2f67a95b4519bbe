/*
 * Supplies the 42 cells of a six-week, seven-column month grid for one year and month. The
 * constructor works out which cell holds the month's first day, given the default locale's first
 * day of the week, and where the days end. getItem, isEnabled and showCalendarDate all map a
 * position to a day through that same half-open range, and the cells outside it stay empty. Cells
 * are drawn through a ViewHolder kept in each recycled view's tag.
 */
package com.epson.pulsenseview.view.calendar;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.utility.calendar.CalendarUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 月日表示カレンダーのセルAdapter.
 */
public class SimpleCalendarGridViewAdapter extends BaseAdapter {
    /** セルのレイアウトID. */
    private int mLayoutId;
    /** インフレーター. */
    private LayoutInflater mInflater;
    /** 年. */
    private int mYear;
    /** 月. */
    private int mMonth;
    /** カレンダーの月開始位置. */
    private int mFirstDatePosition;
    /** カレンダーの月終了位置. */
    private int mLastDatePosition;

    /**
     * セルのレイアウトIDを返す.
     * @return セルのレイアウトID
     */
    protected int getLayoutId() {
        return mLayoutId;
    }

    /**
     * インフレーターを返す.
     * @return インフレーター
     */
    protected LayoutInflater getInflater() {
        return mInflater;
    }

    /**
     * カレンダーの月開始位置を返す.
     * @return カレンダーの月開始位置（0インデックス）
     */
    protected int getFirstDatePosition() {
        return mFirstDatePosition;
    }

    /**
     * カレンダー月終了位置を返す.
     * @return カレンダー月終了位置（0インデックス）
     */
    protected int getLastDatePosition() {
        return mLastDatePosition;
    }
    /**
     * セルクラス.
     */
    protected static class ViewHolder {
        /** 日付テキストView. */
        private TextView dateTextView;
        /** 日付アイコンImageView. */
        private ImageView dateIconImageView;

        /**
         * 日付アイコンImageViewを設定する.
         * @param dateIconImageView 日付アイコンImageView
         */
        public void setDateIconImageView(ImageView dateIconImageView) {
            this.dateIconImageView = dateIconImageView;
        }

        /**
         * 日付テキストViewを設定する.
         * @param dateTextView 日付テキストView
         */
        public void setDateTextView(TextView dateTextView) {
            this.dateTextView = dateTextView;
        }

        /**
         * 日付テキストViewを返す.
         * @return 日付テキストView
         */
        public TextView getDateTextView() {
            return this.dateTextView;
        }

        /**
         * 日付アイコンImageViewを返す.
         * @return 日付アイコンImageView
         */
        public ImageView getDateIconImageView() {
            return this.dateIconImageView;
        }
    }

    /**
     * コンストラクタ.
     * @param layoutId セルレイアウトID
     * @param inflater インフレーター
     * @param y 年
     * @param m 月
     */
    public SimpleCalendarGridViewAdapter(int layoutId, LayoutInflater inflater,
                        int y, int m) {
        mLayoutId = layoutId;
        mInflater = inflater;
        mYear = y;
        mMonth = m;
        final int firstDayOfWeek = CalendarFragmentUtil.getFirstDayOfWeek();
        // Offset of day 1 from the week's start column, wrapped into 0 to 6. With a Monday start
        // (2) and a month beginning on Sunday (1), 1 - 2 = -1, and adding 7 gives 6, the last
        // column.
        mFirstDatePosition = CalendarFragmentUtil.getFirstDayOfMonth(mYear, mMonth) - firstDayOfWeek;
        if (mFirstDatePosition < 0) {
            mFirstDatePosition += CalendarFragmentUtil.DAYS_OF_WEEK;
        }
        // The end is exclusive. A 31-day month starting at 6 ends at 37, so cells 6 to 36 hold
        // days 1 to 31 and cells 37 to 41 stay empty. The largest possible end, 6 + 31 = 37,
        // always fits in the 42 cells.
        mLastDatePosition = mFirstDatePosition + CalendarFragmentUtil.getLastDateOfMonth(mYear, mMonth);
    }

    @Override
    public int getCount() {
        return CalendarFragmentUtil.DAYS_OF_WEEK * CalendarFragmentUtil.WEEKS_OF_MONTH;
    }

    @Override
    public String getItem(int position) {
        String result = null;
        // Position p inside the range is day p - mFirstDatePosition + 1. With a start of 6,
        // position 6 is day 1 and position 36 is day 31; outside the range the result is null.
        if (mFirstDatePosition <= position && mLastDatePosition > position) {
            result = CalendarFragmentUtil.numberDateToStr(
                    mYear, mMonth, position - mFirstDatePosition + 1);
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView = convertView;
        ViewHolder holder;
        // Only a newly inflated cell gets its minimum height and holder; a recycled convertView
        // reuses the holder stored in its tag.
        if (rootView == null) {
            rootView = this.mInflater.inflate(mLayoutId, null, false);
            // セルの高さを列幅から決める
            final int height = (int) (1.26875F * ((GridView) parent).getColumnWidth());
            rootView.setMinimumHeight(height);

            holder = new ViewHolder();
            holder.setDateTextView((TextView) rootView.findViewById(R.id.fragment_calendar_cell_date_text_view));
            holder.setDateIconImageView((ImageView) rootView.findViewById(R.id.fragment_calendar_cell_date_icon_image_view));
            rootView.setTag(holder);
        } else {
            holder = (ViewHolder) rootView.getTag();
        }

        showCalendarDate(position, holder);

        return rootView;
    }

    @Override
    public boolean isEnabled(int position) {
        Calendar cal = getViewDateCalendar(position);
        // Only in-month days not later than now can be tapped. compareTo gives -1, 0 or 1, so < 1
        // means not later than now. Today's cell carries the current time of day from
        // Calendar.getInstance(), taken before new Date(), so today is enabled.
        return (cal != null) && (cal.getTime().compareTo(new Date()) < 1);
    }

    /**
     * カレンダー日付を表示する.
     * @param position カレンダーポジション
     * @param holder セルのホールダー
     */
    protected void showCalendarDate(int position, ViewHolder holder) {
        Calendar cal = getViewDateCalendar(position);
        if (cal == null) {
            // Empty cells hide the number and show the icon. Both visibilities are set on every
            // call because a recycled cell may have shown the other state.
            holder.getDateTextView().setVisibility(View.INVISIBLE);
            holder.getDateIconImageView().setVisibility(View.VISIBLE);
        } else {
            final int wday = cal.get(Calendar.DAY_OF_WEEK);
            holder.getDateTextView().setVisibility(View.VISIBLE);
            holder.getDateIconImageView().setVisibility(View.INVISIBLE);
            holder.getDateTextView().setText(Integer.toString(cal.get(Calendar.DAY_OF_MONTH)));
            int color = mInflater.getContext().getResources().getColor(R.color.calendar_text_future_color);
            // Future days keep the future colour. Days for which compareDays against now is at
            // most zero use the weekday colours, with Sunday and Saturday set apart.
            if (CalendarUtils.compareDays(cal.getTime(), new Date()) <= 0) {
                color = mInflater.getContext().getResources().getColor(R.color.calendar_text_other_color);
                if (wday == Calendar.SUNDAY) {
                    color = mInflater.getContext().getResources().getColor(R.color.calendar_text_sunday_color);
                } else if (wday == Calendar.SATURDAY) {
                    color = mInflater.getContext().getResources().getColor(R.color.calendar_text_saturday_color);
                }
            }
            holder.getDateTextView().setTextColor(color);
            // The typeface is reset for cells other than today so that a recycled cell does not
            // keep today's bold.
            if (CalendarUtils.equalDays(cal.getTime(), new Date())) {
                holder.getDateTextView().setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                holder.getDateTextView().setTypeface(Typeface.DEFAULT);
            }
        }
    }

    /**
     * Viewで表示する日付のCalendarを取得する.
     * @param position Viewの位置
     * @return 日付を持つCalendar、ただし日付を持たない場合にはnullを返す
     */
    protected Calendar getViewDateCalendar(int position) {
        Calendar result = null;
        if (mFirstDatePosition <= position && mLastDatePosition > position) {
            result = Calendar.getInstance();
            // The month is passed zero-based, and the time-of-day fields keep the current time
            // from getInstance().
            result.set(mYear, mMonth - 1, position - mFirstDatePosition + 1);
        }
        return  result;
    }
}
