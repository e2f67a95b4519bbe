/*
 * Displays one month as a 7×6 date grid under a CalendarTimeBaseView switcher, and reports a
 * tapped day to an ICalendarEventListener as a yyyy-mm-dd string. The shown month lives in
 * calendarShowDate as yyyy-mm. onCreateView seeds it, using today's month when it is unset, and
 * the time-base listener rewrites it from each new term start. showCalendar parses it to draw the
 * weekday labels and to install the grid adapter from getAdapter, which subclasses override to
 * supply their own cells. The activity is held in portrait while the fragment exists, and
 * onDestroy restores an orientation chosen from the main fragment context when one was set.
 */
package com.epson.pulsenseview.view.calendar;

import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.input.InputTimeBaseView;
import com.epson.pulsenseview.view.mainapp.MainFragmentContext;
import com.epson.pulsenseview.view.mainapp.OrientationHelper;

import java.util.Calendar;
import java.util.Date;

/**
 * 単純なカレンダーフラグメント.
 */
public class SimpleCalendarFragment extends BaseFragment {
    /** メインのフラグメントコンテキスト. */
    private MainFragmentContext mMainFragmentContext;
    /** 時間軸の変更時に表示年月を更新してカレンダーを再表示する. */
    private InputTimeBaseView.OnTimeBaseDateListener mOnTimeBaseDateListener =
            new InputTimeBaseView.OnTimeBaseDateListener() {
        @Override
        public void onTimeBaseDateChanged
                (Date start, Date end, int term, Date selected) {
            // Calendar.MONTH is zero-based, so the +1 turns the start's month index 2 into month
            // 3, which is formatted as yyyy-03.
            final Calendar cal = Calendar.getInstance();
            cal.setTime(start);
            final int y = cal.get(Calendar.YEAR);
            final int m = cal.get(Calendar.MONTH) + 1;
            calendarShowDate = CalendarFragmentUtil.numberDateToStr(y, m);

            // getView() is null before the view is created or after it is destroyed, and
            // showCalendar then returns without drawing.
            showCalendar(getView());

            // Releases the click lock that CalendarTimeBaseView.onClick took before moving the
            // term.
            OnClickStopper.unlock();
        }
    };
    /** イベントリスナー. */
    private ICalendarEventListener mListener;
    /** カレンダー表示文字列. */
    private String calendarShowDate;
    /** カレンダーGridViewのクリックリスナー. */
    private AdapterView.OnItemClickListener mGridViewItemClickListener =
            new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent,
                                View view,
                                int position,
                                long id) {
            // The adapter yields a yyyy-mm-dd string for cells inside the month and null for the
            // padding cells before and after it.
            final String selectDate = (String) parent.getAdapter().getItem(position);
            if (mListener != null) {
                mListener.onSelectDate(selectDate);
            }
            LogUtils.d("selectDate = " + selectDate);
        }
    };

    /**
     * 現在ViewしているCalendar年月を取得する.
     *
     * @return calendarShowDate
     */
    public String getCalendarShowDate() {
        return this.calendarShowDate;
    }

    /**
     * 現在ViewしているCalendar年月を設定する.
     *
     * @param date 設定値
     */
    public void setCalendarShowDate(String date) {
        // Only a yyyy-mm string parses later. If set before onCreateView, it picks the first month
        // shown, because onCreateView fills in the current month only when this is null.
        this.calendarShowDate = date;
    }

    /**
     * デフォルトコンストラクタ.
     */
    public SimpleCalendarFragment() {
    }

    /**
     * コンストラクタ.
     * @param listener イベントリスナー
     */
    public SimpleCalendarFragment(ICalendarEventListener listener) {
        this();
        // Without a listener, taps on days are only logged.
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // カレンダー表示中は縦向きに固定する
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View v = inflater.inflate(R.layout.fragment_calendar, container, false);

        if (calendarShowDate == null) {
            final Calendar cal = Calendar.getInstance();
            final int y = cal.get(Calendar.YEAR);
            final int m = cal.get(Calendar.MONTH) + 1;
             calendarShowDate = CalendarFragmentUtil.numberDateToStr(y, m);
        }

        // A string without exactly one '-' gives -1 for both values, and a non-numeric part makes
        // Integer.valueOf throw NumberFormatException.
        final int y = CalendarFragmentUtil.strYearMonthToNumberYear(calendarShowDate);
        final int m = CalendarFragmentUtil.strYearMonthToNumberMonth(calendarShowDate);


        final CalendarTimeBaseView timeBase =
                (CalendarTimeBaseView) v.findViewById(R.id.fragment_calendar_time_base);
        timeBase.setIsFirst(false);
        // The switcher starts on day 1 of the shown month, and the listener is attached only after
        // setDate and changeRange.
        String strStart = DateTimeConvertHelper.getDbDateString(y, m, 1);
        timeBase.setDate(strStart, 31);
        timeBase.changeRange(31);
        timeBase.setListener(mOnTimeBaseDateListener);

        // The freshly inflated view is passed directly because getView() stays null until
        // onCreateView has returned.
        showCalendar(v);

        return v;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim;

        // Only an opening fragment that enters slides up from the bottom, and only a closing one
        // that exits slides back down. Every other transition uses the superclass animation, which
        // may be null.
        if (FragmentTransaction.TRANSIT_FRAGMENT_OPEN == transit && enter) {
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);
        } else if (FragmentTransaction.TRANSIT_FRAGMENT_CLOSE == transit && !enter) {
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_bottom);
        } else {
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        }

        // アニメーションに合わせてクリックのロックを解除する
        if (null != anim) {
            OnClickStopper.unlock(anim);
        }

        return anim;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LogUtils.d(LogUtils.m());
        super.onDestroy();
        // 画面の向きを元に戻す
        if (mMainFragmentContext != null) {
            // Restores the orientation that OrientationHelper decides from the main fragment
            // context; without setMainFragmentContext the activity stays in portrait.
            getActivity().setRequestedOrientation(OrientationHelper.decideRequestedOrientation(mMainFragmentContext));
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * カレンダーを表示する.
     *
     * @param v フラグメントルートビュー
     */
    protected void showCalendar(final View v) {
        // Called from the time-base listener and from subclasses with getView(), which is null
        // when no view exists.
        if (v == null) {
            return;
        }

        final int y = CalendarFragmentUtil.strYearMonthToNumberYear(calendarShowDate);
        final int m = CalendarFragmentUtil.strYearMonthToNumberMonth(calendarShowDate);

        // ラベルの表示
        final int firstDayOfWeek = CalendarFragmentUtil.getFirstDayOfWeek();
        // Label slot i shows weekday i + firstDayOfWeek in Calendar's numbering, 1 (SUNDAY) to 7
        // (SATURDAY), wrapped past 7. With a Monday start (2), slot 0 is 2 (Monday) and slot 5 is
        // 7 (Saturday), while slot 6 is 8, and 8 % 7 gives 1 (Sunday). Sums run up to 13, so the
        // wrap yields 1 to 6 and never 0.
        for (int i = 0; i < CalendarFragmentUtil.DAYS_OF_WEEK; i++) {
            int viewLabelId = 0;
            switch (i) {
            case 0:
                viewLabelId = R.id.fragment_calendar_view_label_1;
                break;
            case 1:
                viewLabelId = R.id.fragment_calendar_view_label_2;
                break;
            case 2:
                viewLabelId = R.id.fragment_calendar_view_label_3;
                break;
            case 3:
                viewLabelId = R.id.fragment_calendar_view_label_4;
                break;
            case 4:
                viewLabelId = R.id.fragment_calendar_view_label_5;
                break;
            case 5:
                viewLabelId = R.id.fragment_calendar_view_label_6;
                break;
            case 6:
                viewLabelId = R.id.fragment_calendar_view_label_7;
                break;
            default:
                break;
            }
            final TextView lLabel = (TextView) v.findViewById(viewLabelId);
            int lDayOfWeek = i + firstDayOfWeek;
            if (lDayOfWeek > CalendarFragmentUtil.DAYS_OF_WEEK) {
                lDayOfWeek = lDayOfWeek % CalendarFragmentUtil.DAYS_OF_WEEK;
            }
            String str = null;
            switch (lDayOfWeek) {
            case Calendar.MONDAY:
                str = getResources().getString(R.string.common_mon);
                break;
            case Calendar.TUESDAY:
                str = getResources().getString(R.string.common_tue);
                break;
            case Calendar.WEDNESDAY:
                str = getResources().getString(R.string.common_wed);
                break;
            case Calendar.THURSDAY:
                str = getResources().getString(R.string.common_thu);
                break;
            case Calendar.FRIDAY:
                str = getResources().getString(R.string.common_fri);
                break;
            case Calendar.SATURDAY:
                str = getResources().getString(R.string.common_sat);
                break;
            case Calendar.SUNDAY:
                str = getResources().getString(R.string.common_sun);
                break;
            default:
                break;
            }
            lLabel.setText(str);
            // Sunday and Saturday labels get their own colours; every other weekday keeps the
            // default.
            int color = getResources().getColor(R.color.calendar_label_other_color);
            if (lDayOfWeek == Calendar.SUNDAY) {
                color = getResources().getColor(R.color.calendar_label_sunday_color);
            } else if (lDayOfWeek == Calendar.SATURDAY) {
                color = getResources().getColor(R.color.calendar_label_saturday_color);
            }
            lLabel.setTextColor(color);

            final int gridViewId = R.id.fragment_calendar_grid_view;
            // getAdapter is the hook that WorkoutCalendarFragment overrides to feed workout counts
            // into the same grid.
            final BaseAdapter adapter = getAdapter(y, m);
            final GridView gridView = (GridView) v.findViewById(gridViewId);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this.mGridViewItemClickListener);
        }
    }

    /**
     * カレンダーGridViewのAdapterを取得.
     *
     * @param y 年
     * @param m 月
     * @return カレンダーGridViewのAdapter
     */
    protected BaseAdapter getAdapter(int y, int m) {
        // Builds a fresh adapter on each call from the shown year and month and the activity's
        // inflater. The fragment must be attached, since getActivity() is dereferenced.
        return new SimpleCalendarGridViewAdapter(R.layout.fragment_calendar_cell,
                getActivity().getLayoutInflater(),
                y,
                m);
    }
    /**
     * Fragmentコンテキストをセットする.
     * @param mainContext メインのFragmentコンテキスト
     */
    public void setMainFragmentContext(MainFragmentContext mainContext) {
        // Read only in onDestroy, to choose the orientation to restore.
        mMainFragmentContext = mainContext;
    }
}
