/*
 * Extends the simple calendar so each day cell can show workout totals. setWorkoutLogList folds a
 * record list into a map keyed by yyyy-mm and then by day of month; for each day it holds the
 * total record count and the most frequent event. getAdapter passes the shown month's slice of
 * that map to WorkoutCalendarGridViewAdapter. setWorkoutLogList must run before the grid is first
 * built, because the map is read without a null check. reloadWorkoutLogCalendar redraws the grid
 * with fresh data.
 */
package com.epson.pulsenseview.view.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.ble.utility.SimpleDate;
import com.epson.pulsenseview.constant.WorkoutEvent;
import com.epson.pulsenseview.entity.sqlite.WorkWorkoutRecordEntity;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.view.calendar.WorkoutCalendarGridViewAdapter.WorkoutCountEntity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 運動記録表示カレンダーフラグメント.
 */
public class WorkoutCalendarFragment extends SimpleCalendarFragment {
    /** 日ごとの運動記録数のMap. */
    private Map<String, Map<Integer, WorkoutCountEntity>> mWorkoutNumberOfDateMap;

    /**
     * コンストラクタ.
     *
     * @param listener イベントリスナー
     */
    public WorkoutCalendarFragment(ICalendarEventListener listener) {
        super(listener);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim =  super.onCreateAnimation(transit, enter, nextAnim);
        // アニメーションに合わせてクリックをロックする
        if (null != anim) {
            // Runs after the superclass has already called OnClickStopper.unlock(anim) on the same
            // animation.
            OnClickStopper.lock(anim);
        }
        return anim;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * データセット処理.
     * @param workouts 運動記録
     */
    public void setWorkoutLogList(List<WorkWorkoutRecordEntity> workouts) {
        // Each call drops earlier data. Records are grouped by runs of equal SimpleDate strings,
        // so one day's records must be adjacent, and a later run for the same day replaces the
        // earlier entry. An empty list leaves the map empty.
        mWorkoutNumberOfDateMap = new LinkedHashMap<String, Map<Integer,WorkoutCountEntity>>();
        SimpleDate date = null;
        Map<String, Integer> eventCountMap = null;
        for (WorkWorkoutRecordEntity e : workouts) {
            SimpleDate currentDate = new SimpleDate(e.getStartDate());
            if (date == null) {
                eventCountMap = createWorkEventCountMap();
                date = currentDate;
            }
            if (!date.toString().equals(currentDate.toString())) {
                setDayOfWorkoutCountEntity(eventCountMap, date);
                eventCountMap = createWorkEventCountMap();
                date = currentDate;
            }
            // An event outside the six keys seeded by createWorkEventCountMap gets null here, and
            // the unboxing throws NullPointerException.
            eventCountMap.put(e.getEvent(), eventCountMap.get(e.getEvent()) + 1);
        }
        // Stores the last day, which the loop only counts and never stores.
        if (date != null) {
            setDayOfWorkoutCountEntity(eventCountMap, date);
        }
    }

    /**
     * 空のイベント集計マップを取得する.
     * @return イベント集計マップ
     */
    private Map<String, Integer> createWorkEventCountMap() {
        // The insertion order fixes the tie-break order in setDayOfWorkoutCountEntity.
        Map<String, Integer> map = new LinkedHashMap<String, Integer>();
        map.put(WorkoutEvent.RUN, 0);
        map.put(WorkoutEvent.WALK, 0);
        map.put(WorkoutEvent.BIKE, 0);
        map.put(WorkoutEvent.WEIGHT_TRAINING, 0);
        map.put(WorkoutEvent.AEROBICS, 0);
        map.put(WorkoutEvent.UN_SPECIFIED, 0);
        return map;
    }

    /**
     * 日時単位の集計を行う.
     * @param eventCountMap イベント集計マップ
     * @param date 対象日
     */
    private void setDayOfWorkoutCountEntity(Map<String, Integer> eventCountMap, SimpleDate date) {
        String key = CalendarFragmentUtil.numberDateToStr(date.getYear(),
                date.getMonth());
        int day = 0;
        String event = null;
        int eventValue = 0;
        for (String k : eventCountMap.keySet()) {
            int v = eventCountMap.get(k);
            // The first key is always taken, and after that only a strictly larger count replaces
            // it, so ties go to the earlier key. For example, RUN 1, WALK 2 and BIKE 2 picks WALK,
            // with a total of 5.
            if ((event == null) || (v > eventValue)) {
                event = k;
                eventValue = v;
            }
            day += v;
        }
        WorkoutCountEntity e = new WorkoutCountEntity();
        e.setEvent(event);
        e.setCount(day);
        // Creates the month's day map on first use; within it, entries are keyed by
        // SimpleDate.getDay().
        if (!this.mWorkoutNumberOfDateMap.containsKey(key)) {
            this.mWorkoutNumberOfDateMap.put(key, new LinkedHashMap<Integer, WorkoutCountEntity>());
        }
        this.mWorkoutNumberOfDateMap.get(key).put(date.getDay(), e);
    }

    /**
     * 運動記録カレンダーをリロードする.
     */
    public void reloadWorkoutLogCalendar() {
        // Rebuilds the grid through the overridden getAdapter so that new workout data shows; with
        // no view it does nothing.
        super.showCalendar(getView());
    }

    /**
     * 日ごとの運動記録Mapを取得する.
     *
     * @return 日ごとの運動記録数Map、ただし運動記録が無い場合でもMapは取得される
     */
    private Map<Integer, WorkoutCountEntity> getWorkoutNumberOfDateMap() {
        Map<Integer, WorkoutCountEntity> result = new LinkedHashMap<Integer, WorkoutCountEntity>();
        // The shown month is parsed and reformatted so the key matches the yyyy-mm form used when
        // storing. A month with no records yields an empty map.
        String key = CalendarFragmentUtil.numberDateToStr(
                CalendarFragmentUtil.strYearMonthToNumberYear(getCalendarShowDate()),
                CalendarFragmentUtil.strYearMonthToNumberMonth(getCalendarShowDate()));
        if (this.mWorkoutNumberOfDateMap.containsKey(key)) {
            result = this.mWorkoutNumberOfDateMap.get(key);
        }
        return result;
    }

    @Override
    protected BaseAdapter getAdapter(int y, int m) {
        return new WorkoutCalendarGridViewAdapter(R.layout.fragment_calendar_cell,
                getActivity().getLayoutInflater(),
                y,
                m,
                getWorkoutNumberOfDateMap());
    }

}
