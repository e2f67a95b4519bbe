/*
 * Runs the sleep-record input screen: a week/month period selector, a time-base strip, a bar graph
 * of daily sleep totals and an editable list of sleep records for the selected day. A range change
 * clears the list and the cached records, then sends a summary request and a record request
 * through a lazily created InputSleepApp. Results reach onComplete, which copies the rows left in
 * local SQLite tables into sleepRecords or sleepSummaryRecords and then empties those tables.
 * Sliding the graph to a day filters sleepRecords into the list, and the check action validates an
 * entry before sending an add or set.
 */
package com.epson.pulsenseview.view.input;

import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.input.IInputDataListener;
import com.epson.pulsenseview.application.input.InputSleepApp;
import com.epson.pulsenseview.constant.AppTimeZone;
import com.epson.pulsenseview.constant.InputAction;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.entity.sqlite.WorkSleepRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkSleepsSummaryRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkSleepRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkSleepsSummaryRecordsModel;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PermanentPreferencesUtils;
import com.epson.pulsenseview.utility.calendar.UTCCalendarUtils;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.epson.pulsenseview.view.dialog.ConfirmDialog;
import com.epson.pulsenseview.view.dialog.InputDatePickerDialog;
import com.epson.pulsenseview.view.dialog.InputTimeSelectorDialog;
import com.epson.pulsenseview.view.widget.PeriodSelectorView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Acts as its own listener for the time-base view, list item actions, controller results, graph
 * slides and list animation end, so every UI event and server response funnels back into this one
 * instance and its shared fields.
 */
public class SleepFragment extends AbstractBaseFragment
        implements View.OnClickListener, InputTimeBaseView.OnTimeBaseDateListener,
        InputSleepListView.InputSleepItemListener,
        IInputDataListener, IInputGraphListener, IListViewAnimationEndListener {
    /** 表示する期間の選択肢：週、月 */
    private static final int[] RES_PERIOD_COLUMNS = {
            R.string.common_period_week
            , R.string.common_period_month
    };

    public static final int MAX_ROWS = 5;
    /**
     * Last entity passed to connectAdd, connectSet or connectDelete; onComplete uses it to find
     * the matching stored row (by dates and hour:minute for add, by id for set and delete). Each
     * new request overwrites it, so only the most recent change can be matched back to its list
     * row.
     */
    private WorkSleepRecordEntity buckupEntityForRetry;

    // UI
    private AQuery aQuery;
    /**
     * Week/month selector whose columns come from RES_PERIOD_COLUMNS.
     */
    private PeriodSelectorView periodSelector;
    /**
     * Editable list showing only the records of the day selected on the graph.
     */
    private InputSleepListView listView;
    /**
     * Add button whose visibility update() recomputes and whose enabled state onComplete toggles.
     */
    private ImageView imageViewAddButton;
    /**
     * Graph of per-day totals; its current date decides which day the list and the add button work
     * on.
     */
    private InputGraphView sleepGraphView;

    // Entityとして保持
    private ArrayList<WorkSleepRecordEntity> sleepRecords;
    /**
     * Summary rows for the displayed range, rebuilt on every summary response and fed to
     * setGraphEntities.
     */
    private ArrayList<WorkSleepsSummaryRecordEntity> sleepSummaryRecords;
    /**
     * Created on first use by getController.
     */
    private InputSleepApp inputSleepApp;

    /**
     * タイムベースの日付をクリックしたときにtrue
     * TimeBaseViewの選択日変更イベントが発生する前に、
     * このフラグが有効かどうかで判定を行うため、
     * 使用が終了した後は即座にfalseに変更する。
     */
    private boolean isTimeBaseDateClicked = false;

    /**
     * クラス初期化
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both lists must exist before onCreateView, because it calls onTimeBaseDateChanged, which
        // clears sleepRecords under its lock.
        sleepRecords = new ArrayList<WorkSleepRecordEntity>();
        sleepSummaryRecords = new ArrayList<WorkSleepsSummaryRecordEntity>();
    }

    /**
     * ステート保存？
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 画面構築
     */
    @Override
    public View onCreateView(
            final LayoutInflater inflater
            , final ViewGroup container
            , final Bundle savedInstanceState) {

        View view = null;
        try {
            // render
            view = inflater.inflate(R.layout.fragment_input_sleep, container, false);
            // AQuery is bound to the inflated view, so the id lookups below search only this
            // layout.
            FragmentActivity act = this.getActivity();
            aQuery = new AQuery(act, view);

            // period selector（31: 月表示）
            int def = 0;
            // A start term type of 31 preselects index 1, the month column of RES_PERIOD_COLUMNS;
            // any other value starts on index 0, the week column.
            if (getStartTermType() == 31) {
                def = 1;
            }

            periodSelector = (PeriodSelectorView) aQuery.id(R.id.fragment_input_sleep_period_selector).getView();
            periodSelector.initialise(RES_PERIOD_COLUMNS, def
                    , new PeriodSelectorView.IPeriodSelectorClickListener() {
                        @Override
                        public void onClick(final int index) {
                            // The selector index is shifted by one before conversion to the term
                            // mode given to the time-base view.
                            inputTimeBaseView.changeRange(convertIndexToTermHelperMode(index + 1));
                        }
                    });

            // time base view
            initTimeBaseView(aQuery, 7);

            sleepGraphView = (InputGraphView) aQuery.id(R.id.fragment_input_sleep_graph).getView();
            sleepGraphView.setBaseFragment(this);
            sleepGraphView.setAppeearance(2
                    , getResources().getColor(R.color.input_sleep));
            // Sizes the graph to the time-base range with no target day selected yet.
            sleepGraphView.setGraphGauge(inputTimeBaseView.getStart()
                    , inputTimeBaseView.getEnd()
                    , inputTimeBaseView.getTermType(), null);
            sleepGraphView.setListener(this);

            imageViewAddButton = (ImageView) aQuery.id(R.id.fragment_input_sleep_imageview_add).getView();
            imageViewAddButton.setOnClickListener(this);

            listView = (InputSleepListView) aQuery
                    .id(R.id.fragment_input_sleep_listview_editlist)
                    .getView();
            listView.setInputSleepItemListener(this);
            listView.setListViewAnimationEndListener(this);

            // List shows 24-hour times only when the stored time style is TIME_STYLE_24.
            listView.setMilitaryTime((EnvironmentPreferenceHelper.getTimeStyle()
                == EnvironmentPreferenceHelper.TimeStyleType.TIME_STYLE_24) ? true : false);
            // Calls the range-change handler directly once, so the first summary and record
            // requests go out as soon as the view is built.
            onTimeBaseDateChanged(inputTimeBaseView.getStart()
                    , inputTimeBaseView.getEnd()
                    , inputTimeBaseView.getTermType()
                    , null);


        } catch (InflateException e) {
            e.printStackTrace();
        }
        // Debug builds only: tapping the page title logs each graph grid's UTC date, epoch value
        // and value1, then each cached record's start and end date and time.
        if (Global.isDebug()) {
            final TextView pageTitle = (TextView) view.findViewById(R.id.page_title);
            pageTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View arg0) {
                    LogUtils.d("DUMP -------------------------------- sleepGraphView");
                    for (final InputGraphView.GridEntity entity : sleepGraphView.getGrids()) {
                        LogUtils.d("DUMP "
                                + DateTimeConvertHelper.getDbDateTimeString(entity.date, AppTimeZone.UTC)
                                + " @ " + entity.date.getTime() + " v1 = " + entity.value1);
                    }

                    LogUtils.d("DUMP -------------------------------- sleepRecords");
                    for (final WorkSleepRecordEntity entity : sleepRecords) {
                        LogUtils.d("DUMP "
                                +entity.getStartDate()
                                + " " + entity.getStartTime()
                                + " " + entity.getEndDate()
                                + " " + entity.getEndTime());
                    }
                }
            });
        }
        return view;
    }

    /**
     * 画面表示
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void update() {
        // The flag is set by onTimeBaseDateChanged; the first update after a range change clears
        // the graph's target grid and resets the flag at once.
        if (isTimeBaseDateClicked) {
            isTimeBaseDateClicked = false;
            sleepGraphView.setTargetGrid(null);
        }
        // 24時間編集対応（追加ボタンの制御）
        final Date selectDate = sleepGraphView.getCurrentDate();
        final Date minDate = inputTimeBaseView.getMinDay();
        final Date maxDate = inputTimeBaseView.getMaxDay();

        if (selectDate != null) {
            // 表示期間内の場合のみ表示
            if ((selectDate.getTime() >= minDate.getTime())
                    && (selectDate.getTime() <= maxDate.getTime() + (24 * 60 * 60 * 1000) - 1)) {
                // アイテムが満杯の場合は非表示にする
                imageViewAddButton.setVisibility(listView.isFullItems() ? View.INVISIBLE : View.VISIBLE);
            } else {
                // 期間外の場合は非表示
                imageViewAddButton.setVisibility(View.INVISIBLE);
            }
        }

        // Refreshes the rows and re-enables graph taps, which earlier handlers may have blocked.
        listView.notifyDataSetChanged();
        sleepGraphView.setClickable(true);
    }

    /**
     * Disabled state is shown at half opacity; onComplete enables the button on success and
     * disables it on error when isCloseSettle holds.
     */
    private void setAddButtonEnabled(final boolean bool) {
        imageViewAddButton.setEnabled(bool);
        imageViewAddButton.setAlpha(bool ? 1F : 0.5F);
    }

    @Override
    protected void initTimeBaseView(final AQuery aQuery, final int type) {
        // Seeds the time-base view with the target date as a UTC DB date string and the given
        // type, 7 when called from onCreateView.
        inputTimeBaseView = (InputTimeBaseView) aQuery.id(R.id.fragment_input_sleep_time_base).getView();
        inputTimeBaseView.setIsFirst(getIsFiast());
        inputTimeBaseView.setDate(DateTimeConvertHelper.
                        getDbDateString(this.getTargetDateUTC(), TimeZone.getTimeZone("UTC")),
                type);
        // 31: 月表示、それ以外は7: 週表示
        int term = getStartTermType();
        // Normalises the stored term: 31 stays 31 and any other value, such as 1 or 0, becomes 7.
        if (term == 31) {
            term = 31;
        } else {
            term = 7;
        }
        inputTimeBaseView.changeRange(term);
        inputTimeBaseView.setListener(this);
    }

    @Override
    public void onClick(final View view) {
        // Only the add button is handled here; any other clicked view just falls through to
        // re-enabling the graph.
        if ((view.getId() == R.id.fragment_input_sleep_imageview_add)){
            // The lock blocks a second tap while this one runs; the finally block releases it even
            // when the NullPointerException is swallowed.
            if (OnClickStopper.lock(view)) {
                try {
                    // An unsaved row carries _id -1 and NEW_ITEM_ID; onItemCheckClicked and
                    // onItemDeleteClicked test that id to choose between add, set and local
                    // removal.
                    final WorkSleepRecordEntity entity = new WorkSleepRecordEntity();
                    entity.set_id(-1);
                    entity.setId(NEW_ITEM_ID);
                    entity.setStartDate(DateTimeConvertHelper.getDbDateString(sleepGraphView.getYesterday(), AppTimeZone.UTC));
                    entity.setEndDate(DateTimeConvertHelper.getDbDateString(sleepGraphView.getCurrentDate(), AppTimeZone.UTC));
                    // Defaults span 22:00 on the day before the selected date to 06:00 on it,
                    // eight hours across midnight, which satisfies the different-day rules in
                    // onItemCheckClicked (start 12:00–23:59:59, end 00:00–11:59:59, within 12
                    // hours).
                    entity.setStartTime("22:00:00");
                    entity.setEndTime("06:00:00");

                    // update() then re-evaluates the add button, hiding it once the list reports
                    // it is full.
                    listView.add(entity, true);
                    update();

                } catch (final NullPointerException e) {
                    // なにもしない
                } finally {
                    OnClickStopper.unlock();
                }
            }
        }
        // Graph taps are re-enabled after every click, handled or not.
        sleepGraphView.setClickable(true);
    }

    @Override
    public void onItemSleepDateClicked(final InputSleepListView parent, final View v, final SleepListItem item) {
        // Locks and disables the tapped view until the date picker commits or cancels; both
        // outcomes re-enable the view and release the lock.
        if (OnClickStopper.lock(v)) {
            v.setEnabled(false);

            final InputDatePickerDialog dialog = InputDatePickerDialog.newInstance(
                    item.getItemPosition(), item.getEntity().getStartDate());
            dialog.setListener(new InputDatePickerDialog.OnCommitListener() {
                @Override
                public void onCommit(final int position, final String date) {
                    // Only the start date is editable; isUpdate is true unless sleepRecords still
                    // holds a record with the same id, dates and hour:minute, so restoring the
                    // loaded values clears the flag.
                    listView.getItem(position).getEntity().setStartDate(date);
                    listView.getItem(position).isUpdate = !containsEqualsRecord(item);
                    listView.notifyDataSetChanged();

                    v.setEnabled(true);
                    OnClickStopper.unlock();
                }

                @Override
                public void onCanceled(final int position, final String date) {
                    v.setEnabled(true);
                    OnClickStopper.unlock();
                }
            });
            // Picker is limited to the graph's previous day through its current day, each set to
            // UTC midnight and converted to local time; with current date the 10th, only the 9th
            // and 10th can be chosen.
            final Date max = DateTimeConvertHelper.UTC2Local(UTCCalendarUtils.setMidnight(sleepGraphView.getCurrentDate()));
            dialog.setMaxDate(max);

            final Date min = DateTimeConvertHelper.UTC2Local(UTCCalendarUtils.setMidnight(sleepGraphView.getYesterday()));
            dialog.setMinDate(min);

            dialog.show(getActivity().getSupportFragmentManager(), "InputDatePickerDialog");
        }
    }

    @Override
    public void onItemSleepClicked(final InputSleepListView parent, final View v, final SleepListItem item) {
        // Edits the bedtime (start time) with the same lock, disable and re-enable pattern as the
        // date picker, also re-enabling the fragment in both outcomes.
        if (OnClickStopper.lock(v)) {
            v.setEnabled(false);

            final InputTimeSelectorDialog dialog = InputTimeSelectorDialog.newInstance(
                    item.getItemPosition(), item.getEntity().getStartTime());
            dialog.setListener(new InputTimeSelectorDialog.OnCommitListener() {
                @Override
                public void onCommit(final int position, final String time) {
                    // The dialog returns the list position it was created with, so the row is
                    // fetched again by position before the new time is written.
                    listView.getItem(position).getEntity().setStartTime(time);
                    listView.getItem(position).isUpdate = !containsEqualsRecord(item);
                    listView.notifyDataSetChanged();
                    v.setEnabled(true);
                    SleepFragment.this.setClickable(true);
                    OnClickStopper.unlock();
                }

                @Override
                public void onCanceled(final int position, final String time) {
                    v.setEnabled(true);
                    SleepFragment.this.setClickable(true);
                    OnClickStopper.unlock();
                }
            });
            dialog.show(getActivity().getSupportFragmentManager(), "InputTimeSelectorDialog");
        }
    }

    @Override
    public void onItemWakeupClicked(final InputSleepListView parent, final View v, final SleepListItem item) {
        // Edits the wake-up (end time); the end date is not changed here and keeps the value set
        // when the row was created or loaded.
        if (OnClickStopper.lock(v)) {
            v.setEnabled(false);

            final InputTimeSelectorDialog dialog = InputTimeSelectorDialog.newInstance(
                    item.getItemPosition(), item.getEntity().getEndTime());
            dialog.setListener(new InputTimeSelectorDialog.OnCommitListener() {
                @Override
                public void onCommit(final int position, final String time) {
                    listView.getItem(position).getEntity().setEndTime(time);
                    listView.getItem(position).isUpdate = !containsEqualsRecord(item);
                    listView.notifyDataSetChanged();
                    v.setEnabled(true);
                    SleepFragment.this.setClickable(true);
                    OnClickStopper.unlock();
                }

                @Override
                public void onCanceled(final int position, final String time) {
                    v.setEnabled(true);
                    SleepFragment.this.setClickable(true);
                    OnClickStopper.unlock();
                }
            });
            dialog.show(getActivity().getSupportFragmentManager(), "InputTimeSelectorDialog");
        }
    }

    @Override
    public void onItemCheckClicked(final InputSleepListView parent, final View v, final SleepListItem item) {
        // Validates and saves a row. Seconds are cut first: "[0-9]{2}$" replaces the last two
        // digits, so "22:30:45" becomes "22:30:00".
        if (OnClickStopper.lock(v)) {
            // クリック時
            item.entity.setStartTime(item.entity.getStartTime().replaceAll("[0-9]{2}$", "00"));
            item.entity.setEndTime(item.entity.getEndTime().replaceAll("[0-9]{2}$", "00"));
            // The whole span in seconds goes to L1 and the other stages and awake time are zeroed;
            // 22:00 to 06:00 the next day gives 28800.
            item.entity.setDurationL1(getTimeDistance(item.entity));
            item.entity.setDurationL2(0);
            item.entity.setDurationL3(0);
            item.entity.setDurationL4(0);
            item.entity.setAwakeDuration(0);

            //最大の時間 現地時間で12時間
            final WorkSleepRecordEntity entity = item.getEntity();

            LogUtils.d("Sleep check : start.date = " + entity.getStartDate());
            LogUtils.d("Sleep check : start.time = " + entity.getStartTime());
            LogUtils.d("Sleep check : end.date = " + entity.getEndDate());
            LogUtils.d("Sleep check : end.time = " + entity.getEndTime());

            // Both ends are parsed as UTC instants from the date and time strings; the range
            // checks below all work in UTC.
            final Date start = DateTimeConvertHelper.makeDateObject(entity.getStartDate(), entity.getStartTime(), AppTimeZone.UTC);
            final Date end = DateTimeConvertHelper.makeDateObject(entity.getEndDate(), entity.getEndTime(), AppTimeZone.UTC);

            // Upper limit for the wake-up time, 12 hours after bedtime; a 22:00 start gives 10:00
            // the next day.
            final Date maxTime = new Date(start.getTime() + (1000 * 60 * 60 * 12));

            LogUtils.d("Sleep check : maxTime = " + maxTime.toString());

            boolean isTimeInvalid = false;
            boolean isTimeOver = false;
            boolean isOneDay = false;

            // 起床、就寝時刻入れ替わりチェック
            if (DateTimeConvertHelper.isDayMatchUTC(start, end)) {
                isOneDay = true;
            }
            // Same day: a morning start (00:00–11:59:59) flags isTimeInvalid when the end is
            // earlier and isTimeOver when it passes maxTime; an afternoon start (12:00–23:59:59)
            // flags only isTimeInvalid for either breach. Start 13:00, end 12:00 gives the
            // invalid-time error.
            if (isOneDay) {
                // 同一日
                final Calendar startCal = Calendar.getInstance(AppTimeZone.UTC);
                startCal.setTime(start);

                // Window bounds are built by formatting the start's UTC year, month and day into a
                // date-time string and parsing it back in UTC; %02d leaves four-digit years
                // unchanged.
                final Date startMin1 =
                        DateTimeConvertHelper.makeDateObject(String.format("%02d-%02d-%02d 00:00:00",
                                startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH) + 1
                                , startCal.get(Calendar.DATE)), AppTimeZone.UTC);
                final Date startMax1 =
                        DateTimeConvertHelper.makeDateObject(String.format("%02d-%02d-%02d 11:59:59",
                                startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH) + 1
                                , startCal.get(Calendar.DATE)), AppTimeZone.UTC);

                final Date startMin2 =
                        DateTimeConvertHelper.makeDateObject(String.format("%02d-%02d-%02d 12:00:00",
                                startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH) + 1
                                , startCal.get(Calendar.DATE)), AppTimeZone.UTC);
                final Date startMax2 =
                        DateTimeConvertHelper.makeDateObject(String.format("%02d-%02d-%02d 23:59:59",
                                startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH) + 1
                                , startCal.get(Calendar.DATE)), AppTimeZone.UTC);

                LogUtils.d("Sleep check : startMin1 = " + startMin1.toString());
                LogUtils.d("Sleep check : startMax1 = " + startMax1.toString());
                LogUtils.d("Sleep check : startMin2 = " + startMin2.toString());
                LogUtils.d("Sleep check : startMax2 = " + startMax2.toString());

                // 就寝時間が正しい時間かどうかをチェック
                if (startMin1.getTime() <= start.getTime() && start.getTime() <= startMax1.getTime()) {

                    if (start.getTime() > end.getTime()) {
                        LogUtils.d("Sleep check : start.time > end.time");
                        // 起床就寝逆転
                        isTimeInvalid = true;
                    }


                    if (end.getTime() > maxTime.getTime()) {
                        LogUtils.d("Sleep check : isTimeOver 1");
                        isTimeOver = true;
                    }

                } else if (startMin2.getTime() <= start.getTime() && start.getTime() <= startMax2.getTime()) {

                    // Afternoon start on the same day: both order and length breaches raise the
                    // invalid-time error, not the time-over error.
                    if (start.getTime() > end.getTime() || end.getTime() > maxTime.getTime()) {
                        LogUtils.d("Sleep check : end.time invalid");

                        isTimeInvalid = true;
                    }
                }
            } else { // 違う日
                // Cross-midnight: bedtime must fall 12:00–23:59:59 of its day, wake-up
                // 00:00–11:59:59 of its day, and the end must lie between start and start plus 12
                // hours; any breach sets isTimeOver. Start 20:00 on the 9th and end 09:00 on the
                // 10th fits both windows but spans 13 hours, so it fails.
                final Calendar startCal = Calendar.getInstance(AppTimeZone.UTC);
                startCal.setTime(start);

                final Date startMin =
                        DateTimeConvertHelper.makeDateObject(String.format("%02d-%02d-%02d 12:00:00",
                                startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH) + 1
                                , startCal.get(Calendar.DATE)), AppTimeZone.UTC);

                final Date startMax =
                        DateTimeConvertHelper.makeDateObject(String.format("%02d-%02d-%02d 23:59:59",
                                startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH) + 1
                                , startCal.get(Calendar.DATE)), AppTimeZone.UTC);

                final Calendar endCal = Calendar.getInstance(AppTimeZone.UTC);
                endCal.setTime(end);

                final Date endMin =
                        DateTimeConvertHelper.makeDateObject(String.format("%02d-%02d-%02d 00:00:00",
                                endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH) + 1
                                , endCal.get(Calendar.DATE)), AppTimeZone.UTC);

                final Date endMax =
                        DateTimeConvertHelper.makeDateObject(String.format("%02d-%02d-%02d 11:59:59",
                                endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH) + 1
                                , endCal.get(Calendar.DATE)), AppTimeZone.UTC);


                LogUtils.d("Sleep check : startTime = " + start.getTime());
                LogUtils.d("Sleep check : endTime = " + end.getTime());
                LogUtils.d("Sleep check : startMin = " + startMin.getTime());
                LogUtils.d("Sleep check : startMax = " + startMax.getTime());
                LogUtils.d("Sleep check : endMin = " + endMin.getTime());
                LogUtils.d("Sleep check : endMax = " + endMax.getTime());

                // 就寝開始
                if (!(startMin.getTime() <= start.getTime() && start.getTime() <= startMax.getTime())) {
                    LogUtils.d("Sleep check : isTimeOver 2");
                    isTimeOver = true;
                }

                // 起床終了
                if (!(endMin.getTime() <= end.getTime() && end.getTime() <= endMax.getTime())) {
                    LogUtils.d("Sleep check : isTimeOver 3");
                    isTimeOver = true;
                }

                // Order and 12-hour length apply in both branches; here both count as time-over.
                if (start.getTime() > end.getTime() || end.getTime() > maxTime.getTime()) {
                    LogUtils.d("Sleep check : isTimeOver 4");
                    isTimeOver = true;
                }
            }

            boolean isSameTime = false;

            // A clash is another record, with a different id, that has the same start date, end
            // date and hour:minute of both times; spans that only partly overlap do not set
            // isSameTime. The scan covers every cached record in the range, not just the listed
            // day.
            synchronized (sleepRecords) {
                // 時間被りのチェック
                for (int i = 0; i < sleepRecords.size(); i++) {
                    final WorkSleepRecordEntity listData = sleepRecords.get(i);
                    final WorkSleepRecordEntity listData2 = item.getEntity();

                    // Skips the record being edited by id; an unsaved row carries NEW_ITEM_ID, so
                    // it is compared with every stored record.
                    if (listData.getId().equals(listData2.getId())) {
                        // 同じレコードは除外
                        continue;
                    }

                    if (listData.getStartDate().equals(listData2.getStartDate())
                            // 時刻
                            && equalsHourAndMinute(listData.getStartTime(), listData2.getStartTime())
                            // 時刻終了
                            && listData.getEndDate().equals(listData2.getEndDate())
                            // 時刻
                            && equalsHourAndMinute(listData.getEndTime(), listData2.getEndTime())
                            ) {
                        isSameTime = true;
                    }
                }
            }

            // Errors are ranked time-over, then invalid time, then duplicate; only the first is
            // shown, and the return leaves the row unsaved. Closing or cancelling the dialog
            // releases the click lock.
            if (isTimeOver) {
                LogUtils.d("Sleep check : isTimeOver true");

                DialogHelper.openCommonDialog(getActivity(), LocalError.INPUT_SLEEP_TIME_OVER_ERROR,
                        new CommonDialog.CommonDialogListener() {

                            @Override
                            public void onCancel() {
                                OnClickStopper.unlock();
                            }

                            @Override
                            public void onButtonClick(final CommonDialog dialog, final int tagId) {
                                OnClickStopper.unlock();
                            }

                            @Override
                            public void onDetailButtonClick(final LocalError localError) {
                                // 何もしない
                            }
                        });
                return;
            } else if (isTimeInvalid) {
                LogUtils.d("Sleep check : isInvaridTime true");

                DialogHelper.openCommonDialog(getActivity(), LocalError.INPUT_SLEEP_INVALID_TIME_ERROR,
                        new CommonDialog.CommonDialogListener() {

                            @Override
                            public void onCancel() {
                                OnClickStopper.unlock();
                            }

                            @Override
                            public void onButtonClick(final CommonDialog dialog, final int tagId) {
                                OnClickStopper.unlock();
                            }

                            @Override
                            public void onDetailButtonClick(final LocalError localError) {
                                // 何もしない
                            }
                        });
                return;
            } else if (isSameTime) {
                DialogHelper.openCommonDialog(getActivity(), LocalError.INPUT_SLEEP_SAME_TIME_ERROR,
                        new CommonDialog.CommonDialogListener() {

                            @Override
                            public void onCancel() {
                                OnClickStopper.unlock();
                            }

                            @Override
                            public void onButtonClick(final CommonDialog dialog, final int tagId) {
                                OnClickStopper.unlock();
                            }

                            @Override
                            public void onDetailButtonClick(final LocalError localError) {
                                // 何もしない
                            }
                        });
                return;
            }

            // Sends only changed rows: a row still carrying NEW_ITEM_ID is added, any other is
            // updated. An unchanged row sends nothing.
            if (item.isUpdate()) {
                if (item.getEntity().getId().equals(NEW_ITEM_ID)) {
                    connectAdd(item.entity);
                } else {
                    connectSet(item.entity);
                }
            }
            // 画面のロック解除
            SleepFragment.this.setClickable(true);
        }
    }

    @Override
    public void onItemDeleteClicked(final InputSleepListView parent, final View v, final SleepListItem item) {
        // Asks for confirmation, passing the row position, which comes back as the tag string.
        if (OnClickStopper.lock(v)) {
            openConfirmDialog(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onPositiveButtonClick(final String tag) {
                    try {
                        // Turns the tag back into a list position; an unparsable tag or a missing
                        // item is caught below and only refreshes the screen.
                        final int pos = Integer.parseInt(tag);
                        final SleepListItem deleteItem = listView.getItem(pos);
                        // An unsaved row was never sent, so it is dropped locally and the
                        // remaining rows are renumbered; a stored row goes to the server and
                        // leaves the list only when the SLEEP_DELETE response arrives.
                        if (deleteItem.getEntity().getId().equals(NEW_ITEM_ID)) {
                            listView.remove(deleteItem);
                            listView.replaceItemPosition();
                            listView.notifyDataSetChanged();
                            update();
                        } else {
                            connectDelete(deleteItem.getEntity());
                        }
                    } catch (final NumberFormatException | NullPointerException e) {
                        update();
                    } finally {
                        OnClickStopper.unlock();
                    }
                }

                @Override
                public void onClose(DialogFragment dialog, int buttonType) {
                    // Closing the dialog without confirming re-enables the fragment and frees the
                    // lock.
                    SleepFragment.this.setClickable(true);
                    OnClickStopper.unlock();
                }
            }, item.getItemPosition());
        }
    }

    @Override
    public void onComplete(final InputAction inputFlag, final LocalError localError, final WebResponseEntity resEntity) {
        // Re-enables the fragment for any action, but only the five sleep actions are handled
        // below; other actions are ignored.
        setClickable(true);
        if (inputFlag == InputAction.SLEEP_GET_SUMMARY
                || inputFlag == InputAction.SLEEP_GET
                || inputFlag == InputAction.SLEEP_ADD
                || inputFlag == InputAction.SLEEP_SET
                || inputFlag == InputAction.SLEEP_DELETE) {

            LogUtils.d("Sleep response " + inputFlag.toString());
            // Closes the dialog opened by whichever connect method started this request.
            closeProgressDialog();

            // ローカルエラーのないときのみ処理実行
            if (localError == LocalError.ERROR_NONE) {
                // Clearing the flag here means the update() calls below do not clear the graph
                // target, except where SLEEP_GET does it directly.
                setFirstConnect(false);
                isTimeBaseDateClicked = false;

                LogUtils.d("sleep check null onComplete(): inputFlag = " + inputFlag);

                switch (inputFlag) {
                case SLEEP_GET_SUMMARY:
                    // Reloads the summaries the controller stored locally, then deletes them so
                    // the table holds no rows left over for the next response.
                    sleepSummaryRecords.clear();
                    final Database database = Database.open(true);
                    for (final WorkSleepsSummaryRecordEntity entity
                            : WorkSleepsSummaryRecordsModel.selectAll(database)) {
                        sleepSummaryRecords.add(entity);
                    }
                    WorkSleepsSummaryRecordsModel.deleteAll(database);

                    // Refills the graph bars from the new summaries before update() recomputes the
                    // add button.
                    setGraphEntities(sleepSummaryRecords);
                    update();
                    break;
                case SLEEP_GET:
                    final Database recordDatabase;
                    // The cache is rebuilt under the lock so list filtering and duplicate checks
                    // never see a half-filled list.
                    synchronized (sleepRecords) {
                        sleepRecords.clear();
                        recordDatabase = Database.open(true);

                        List<WorkSleepRecordEntity> entityList = WorkSleepRecordsModel.selectAll(recordDatabase);

                        LogUtils.d("sleep check null " + "record size1 = :" + entityList.size());

                        //一応ソートをしておく
                        Collections.sort(entityList, new SleepItemComparator());

                        LogUtils.d("sleep check null " + "record size2 = :" + entityList.size());

                        for (final WorkSleepRecordEntity entity : entityList) {

                            LogUtils.d("sleep check null " + ":" + entity.getStartDate() + " / " + entity.getEndDate() + entity.getDurationL1() + " / " + entity.getEndDate() + entity.getDurationL4());

                            sleepRecords.add(InputSleepApp.createWorkSleepRecordEntity(entity));
                        }
                    }
                    // Stored rows are deleted after reading, as for summaries.
                    WorkSleepRecordsModel.deleteAll(recordDatabase);
                    // 選択ターゲットはクリアする
                    sleepGraphView.setTargetGrid(null);
                    update();
                    break;
                case SLEEP_ADD:
                    // データベースから１件取得、クリアして、sleepRecordsに追加したlistViewを反映する
                    WorkSleepRecordEntity addEntity = null;
                    final Database database2 = Database.open(true);
                    // The sent entity carried NEW_ITEM_ID, so the stored row is matched by start
                    // and end date plus hour:minute instead of id; with no remembered entity
                    // nothing can match.
                    for (final WorkSleepRecordEntity entity : WorkSleepRecordsModel.selectAll(database2)) {
                        // date, time比較
                        if (this.buckupEntityForRetry == null) {
                            continue;
                        }
                        if (this.buckupEntityForRetry.getStartDate().equals(entity.getStartDate())
                                // 時刻
                                && equalsHourAndMinute(this.buckupEntityForRetry.getStartTime(), entity.getStartTime())
                                // 時刻終了
                                && this.buckupEntityForRetry.getEndDate().equals(entity.getEndDate())
                                // 時刻
                                && equalsHourAndMinute(this.buckupEntityForRetry.getEndTime(), entity.getEndTime())
                                ) {
                            // マッチ
                            addEntity = entity;
                            break;
                        }
                    }
                    WorkSleepRecordsModel.deleteAll(database2);

                    if (addEntity != null) {
                        synchronized (sleepRecords) {
                            // Finds the list row with the same times, replaces its entity with the
                            // stored one, clears its isUpdate flag and adds a copy to
                            // sleepRecords.
                            for (int l = 0; l < listView.getList().size(); l++) {
                                final WorkSleepRecordEntity listData = listView.getList().get(l).entity;
                                if (listData.getStartDate().equals(addEntity.getStartDate())
                                    // 時刻
                                    && equalsHourAndMinute(listData.getStartTime(), addEntity.getStartTime())
                                    // 時刻終了
                                    && listData.getEndDate().equals(addEntity.getEndDate())
                                    // 時刻
                                    && equalsHourAndMinute(listData.getEndTime(), addEntity.getEndTime())
                                    ) {
                                    // マッチ
                                    sleepRecords.add(InputSleepApp.createWorkSleepRecordEntity(addEntity));
                                    listView.getList().get(l).entity = addEntity;
                                    listView.getList().get(l).isUpdate = false;
                                    break;
                                }
                            }
                        }
                        listView.notifyDataSetChanged();
                        // Refreshes the summary so the graph total for that day includes the new
                        // record.
                        connectSummary();
                        update();
                    }

                    // 当日の睡眠編集日を更新
                    updateTodaySleepEditDate();

                    break;
                case SLEEP_SET:
                    // データベースから１件取得、クリアして、listViewとsleepRecordsに反映する
                    WorkSleepRecordEntity updateEntity = null;
                    final Database database3 = Database.open(true);
                    // Update responses are matched by id, which the sent entity already had.
                    for (final WorkSleepRecordEntity entity : WorkSleepRecordsModel.selectAll(database3)) {
                        // id比較
                        if (this.buckupEntityForRetry == null) {
                            continue;
                        }
                        if (this.buckupEntityForRetry.getId().equals(entity.getId())) {
                            // マッチ
                            updateEntity = entity;
                            break;
                        }
                    }
                    WorkSleepRecordsModel.deleteAll(database3);

                    if (updateEntity != null) {
                        // マッチしたら表示変更あり
                        WorkSleepRecordEntity listEntity = null;
                        // Replaces the matching row's entity and clears its isUpdate flag;
                        // listEntity still points to the row's former entity object.
                        for (int l = 0; l < listView.getList().size(); l++) {
                            listEntity = listView.getList().get(l).entity;
                            if (listEntity.getId().equals(updateEntity.getId())) {
                                // マッチ
                                listView.getList().get(l).entity = updateEntity;
                                listView.getList().get(l).isUpdate = false;
                                break;
                            }
                        }
                        synchronized (sleepRecords) {
                            for (int j = 0; j < sleepRecords.size(); j++) {
                                // Any cached record with that id is replaced by listEntity, the
                                // entity object the row held before the swap.
                                if (sleepRecords.get(j).getId().equals(listEntity.getId())) {
                                    sleepRecords.set(j, listEntity);
                                }
                            }
                        }
                        listView.notifyDataSetChanged();
                        connectSummary();
                        update();
                    }

                    // 当日の睡眠編集日を更新
                    updateTodaySleepEditDate();

                    break;
                case SLEEP_DELETE:
                    synchronized (sleepRecords) {
                        // Finds the list row whose id matches the deleted entity, removes cached
                        // records with that id and then removes the row itself.
                        for (int i = 0; i < listView.getList().size(); i++) {
                            final SleepListItem listItem = listView.getList().get(i);
                            final WorkSleepRecordEntity listData = listItem.entity;
                            // id比較

                            if (this.buckupEntityForRetry == null) {
                                continue;
                            }
                            if (listData.getId().equals(this.buckupEntityForRetry.getId())) {
                                // マッチ
                                for (int j = 0; j < sleepRecords.size(); j++) {
                                    if (listData.getId().equals(sleepRecords.get(j).getId())) {
                                        sleepRecords.remove(j);
                                    }
                                }
                                listView.remove(listItem);
                                break;
                            }
                        }
                    }
                    // Summary and list refresh follow, then the stored edit date is updated if
                    // today is selected.
                    connectSummary();
                    update();

                    // 当日の睡眠編集日を更新
                    updateTodaySleepEditDate();

                    break;
                default:
                    break;
                }
                // Any successful sleep response re-enables the add button.
                setAddButtonEnabled(true);
            } else {
                // On error the screen is still refreshed, the add button is disabled when
                // isCloseSettle holds, and the error dialog is shown.
                update();
                if (isCloseSettle()) {
                    setAddButtonEnabled(false);
                }
                openErrorDialog(localError);
            }
        }
    }

    @Override
    protected <T> void setGraphEntities(final List<T> list) {

        // Every bar is cleared first, so days without a summary show no value.
        final ArrayList<InputGraphView.GridEntity> grids = sleepGraphView.getGrids();

        sleepGraphView.cleanValues();

        // サーバーから取得したデータを整理

        for(int i = 0; i < list.size(); ++i)
        {
            // The list must hold WorkSleepsSummaryRecordEntity objects; the cast fails for any
            // other type.
            final WorkSleepsSummaryRecordEntity entity = (WorkSleepsSummaryRecordEntity) list.get(i);

            // Each summary is charted on its end date, the wake-up day, matched to grid days in
            // UTC.
            Date day = DateTimeConvertHelper.getDateFromOriginalFormat(entity.getEndDate(), AppTimeZone.UTC);

            for(int j = 0; j < grids.size(); ++j)
            {
                final InputGraphView.GridEntity grid = grids.get(j);

                if(DateTimeConvertHelper.isDayMatchUTC(grid.date, day))
                {
                    // A bar's value is L1 + L4 + awake duration: 3600, 1800 and 600 give 6000; a
                    // later summary for the same day overwrites an earlier one.
                    grid.value1 = entity.getDurationL1() + entity.getDurationL4() + entity.getAwakeDuration();
                }
            }
        }

        sleepGraphView.invalidate();
    }

    @Override
    public void onTimeBaseDateChanged(final Date start, final Date end, final int termType, final Date target) {
        LogUtils.d("[睡眠] onTimeBaseDateChanged発生。 S:" + start + " E:" + end + " type=" + termType);
        // Tells the next update() to drop the graph's target selection.
        isTimeBaseDateClicked = true;

        // Clears the list data and its child views so rows from the old range never remain on
        // screen.
        listView.getList().clear();
        listView.removeAllViewsInLayout();
        listView.requestLayout();

        synchronized (sleepRecords) {
            sleepRecords.clear();
        }
        // 変更したstartとendでゲージを再設定

        sleepGraphView.setGraphGauge(start, end, termType, target);
        // 再描画
        sleepGraphView.invalidate();

        // Both requests go out back to back; connectGet clears sleepRecords again before asking
        // for records.
        connectSummary();

        connectGet();

    }

    @Override
    public void onSlideEnd(final Date date, final InputGraphView.GridEntity entity) {
        // Fired when the graph settles on a day; both the date and the grid date are logged.
        LogUtils.d(" *** Sleep Slide End pos*** " + date.toString() + "/" + entity.date.toString());
        LogUtils.d(" *** Sleep Slide End pos*** " + date.getTime() + "/" + entity.date.getTime());

        listView.getList().clear();
        listView.removeAllViewsInLayout();
        listView.requestLayout();

        // 対象の日だけに絞り込む必要あり
        synchronized (sleepRecords) {
            // A record is listed when its end date falls on the selected UTC day (distance 0),
            // matching how setGraphEntities charts it on the wake-up day.
            for (int i = 0; i < sleepRecords.size(); ++i) {
                final WorkSleepRecordEntity ec = sleepRecords.get(i);

                if (DateTimeConvertHelper.getDistanceUTC(date,
                                DateTimeConvertHelper.getDateFromOriginalFormat(ec.getEndDate(), AppTimeZone.UTC)) == 0) {
                    // The list receives copies, so row edits don't touch sleepRecords until a save
                    // response writes them back.
                    listView.add(InputSleepApp.createWorkSleepRecordEntity(ec), false);
                }
            }
        }
        // update() then decides whether the add button is shown for this day.
        update();
    }

    /**
     * アクティビティを保持するコントローラーの生成。必要時、一度だけ実行される。
     * @return 睡眠のコントローラー
     */
    private InputSleepApp getController() {
        // Created on first call with the hosting MainActivity; the fragment must be attached by
        // then.
        if (inputSleepApp == null) {
            this.inputSleepApp = new InputSleepApp((MainActivity) getActivity());
        }
        return this.inputSleepApp;
    }

    @Override
    protected void connectSummary() {
        // The time-base start is held in UTC and converted to local time before it goes out with
        // the term type; unlike connectGet, no callback is passed here.
        openProgressDialog();

        // ここではローカルタイムゾーンに直してからコントローラーに渡す
        this.getController().getDailySummaryData(
            DateTimeConvertHelper.UTC2Local(inputTimeBaseView.getStart()), (long) inputTimeBaseView.getTermType());
    }

    @Override
    protected void connectGet() {
        // Opens the progress dialog that onComplete closes.
        openProgressDialog();

        synchronized (sleepRecords) {
            sleepRecords.clear();
        }

        // ここではローカルタイムゾーンに直してからコントローラーに渡す
        this.getController().getData(DateTimeConvertHelper.UTC2Local(inputTimeBaseView.getStart()),
                (long) inputTimeBaseView.getTermType(), new InputSleepApp.Callback() {
                    @Override
                    public void onReadComplete(final InputAction inputFlag, final LocalError localError, final WebResponseEntity resEntity) {
                        // Routes the read result into onComplete, so summary and record responses
                        // share one handler.
                        onComplete(inputFlag, localError, resEntity);
                    }
                });
    }

    @Override
    protected <T> void connectAdd(final T entity) {
        // Entities of any other type are ignored; the entity is remembered before the request so
        // onComplete can match the response.
        if (entity instanceof WorkSleepRecordEntity) {
            openProgressDialog();
            this.buckupEntityForRetry = (WorkSleepRecordEntity) entity;
            this.getController().addData(buckupEntityForRetry);
        }
    }

    @Override
    protected <T> void connectSet(final T entity) {
        if (entity instanceof WorkSleepRecordEntity) {
            openProgressDialog();
            this.buckupEntityForRetry = (WorkSleepRecordEntity) entity;
            // Same pattern as connectAdd; the SLEEP_SET response is matched by this entity's id.
            this.getController().setData(buckupEntityForRetry);
        }
    }

    @Override
    protected <T> void connectDelete(final T entity) {
        if (entity instanceof WorkSleepRecordEntity) {
            openProgressDialog();
            this.buckupEntityForRetry = (WorkSleepRecordEntity) entity;
            // Only the id is sent; onComplete uses the remembered entity to find the row to
            // remove.
            this.getController().deleteData(buckupEntityForRetry.getId());
        }
    }

    @Override
    protected int getUpdateCount() {
        // Counts list rows whose isUpdate flag is set, that is rows with unsaved edits.
        int result = 0;
        for (int i = 0; i < listView.getList().size(); i++) {
            result += listView.getList().get(i).isUpdate() ? 1 : 0;
        }
        return result;
    }

    /**
     * 睡眠の時間を計算する
     *
     * @param sleep WorkSleepRecordEntity
     * @return 時間…秒
     */
    private long getTimeDistance(final WorkSleepRecordEntity sleep) {

        // Parses both ends as UTC and subtracts whole seconds; milliseconds are truncated, and the
        // result is negative when the end is earlier than the start.
        final Date start = DateTimeConvertHelper.makeDateObject(
                sleep.getStartDate(), sleep.getStartTime(), AppTimeZone.UTC);
        final Date end = DateTimeConvertHelper.makeDateObject(
                sleep.getEndDate(), sleep.getEndTime(), AppTimeZone.UTC);
        final Calendar tempCal1 = DateTimeConvertHelper.getCalendar(start, AppTimeZone.UTC);
        final Calendar tempCal2 = DateTimeConvertHelper.getCalendar(end, AppTimeZone.UTC);
        //秒に変換
        final long startSc = tempCal1.getTimeInMillis() / 1000;
        final long endSc = tempCal2.getTimeInMillis() / 1000;
        return endSc - startSc;
    }

    @Override
    public void onListViewAnimationEnd() {
        // Recomputes the add button after the list finishes animating, when its row count has
        // settled.
        update();
    }

    @Override
    public void onAnimationEnd() {
        //Flagmentアニメーション完了。
    }

    /**
     * recordsに同じレコードが含まれて入るかチェック
     * @param item　チェック項目
     * @return　true　含まれている　false　含まれていない
     */
    private boolean containsEqualsRecord (final SleepListItem item) {
        // Matches on id as well as dates and hour:minute, so a row edited back to its loaded
        // values is treated as unchanged; a new row with NEW_ITEM_ID never matches.
        synchronized (sleepRecords) {
            for (final WorkSleepRecordEntity listData : sleepRecords) {

                if (listData.getId().equals(item.getEntity().getId())
                        //開始時刻
                    &&  listData.getStartDate().equals(item.getEntity().getStartDate())
                        // 時刻
                    && equalsHourAndMinute(listData.getStartTime(), item.getEntity().getStartTime())
                        // 起床時刻
                    && listData.getEndDate().equals(item.getEntity().getEndDate())
                        // 時刻
                    && equalsHourAndMinute(listData.getEndTime(), item.getEntity().getEndTime())
                ) {
                    return true;
                }
            }
        }
        return false;
    }

    private void updateTodaySleepEditDate() {
        // Compares the graph's selected day with today as UTC DB date strings; only when they are
        // equal is today's string stored under TODAY_SLEEP_EDIT_DATE.
        final String currentSelectedDateStr = DateTimeConvertHelper.getDbDateString(sleepGraphView.getCurrentDate(), AppTimeZone.UTC);
        final String todayStr = DateTimeConvertHelper.getDbDateString(inputTimeBaseView.getToday(), AppTimeZone.UTC);
        if (currentSelectedDateStr != null && todayStr != null && currentSelectedDateStr.equals(todayStr)) {
            // 今日を更新
            PermanentPreferencesUtils.setString(PreferencesKey.TODAY_SLEEP_EDIT_DATE, todayStr);
        }
    }
}
