/*
 * Shows a week or a month of daily resting pulse and physical-condition marks, read from local
 * SQLite cache tables, with one extra week of cache data on each side of the range. onCreateView
 * wires up the period selector, the date range view and the graph. It then either mirrors a sync
 * sequence that is already running or asks HRTrendApp for the selected range widened by seven days
 * on each side. Server answers arrive in onResponseHRTrend, which redraws the graph from the cache
 * and shows any error. When the graph reports a condition change, the fragment opens a progress
 * dialog and sends a set request if the day has an ID, or an add request if it does not. Inside a
 * SettingBaseFragment the view slides left and right beside a mask, and mIsClose tracks which way
 * it is.
 */
package com.epson.pulsenseview.view.hrtrend;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.hrtrend.HRTrendApp;
import com.epson.pulsenseview.application.hrtrend.IHRTrendListener;
import com.epson.pulsenseview.constant.AppTimeZone;
import com.epson.pulsenseview.constant.CommonDialogType;
import com.epson.pulsenseview.constant.HRTrendAction;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.controller.IHardKeyListener;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.entity.hrtrend.HRTrendServiceResponseEntity;
import com.epson.pulsenseview.entity.sqlite.WorkHRTrendsEntity;
import com.epson.pulsenseview.entity.sqlite.WorkSleepsSummaryRecordEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.NewBadgeHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.helper.SettingAnimationHelper;
import com.epson.pulsenseview.model.sqlite.CacheHRTrendModel;
import com.epson.pulsenseview.model.sqlite.CacheSleepsSummaryRecordsModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.input.InputTimeBaseView;
import com.epson.pulsenseview.view.mainapp.ProgressBarCustomView;
import com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence.SequenceController;
import com.epson.pulsenseview.view.setting.SettingBaseFragment;
import com.epson.pulsenseview.view.setting.SettingBaseMaskFragment;
import com.epson.pulsenseview.view.widget.PeriodSelectorView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HRTrendFragment extends BaseFragment implements IHardKeyListener, IHRTrendListener {
    /**
     * Selector labels. Index 0 maps to a 7-day range and index 1 maps to a 31-day range in the
     * selector's onClick.
     */
    private static final int[] RES_PERIOD_COLUMNS = {
            R.string.common_period_week,
            R.string.common_period_month,
    };
    /**
     * True while the view is slid right with the mask added. The back key and isMenuOpened read
     * it.
     */
    private boolean mIsClose = false;
    private ImageButton mNaviMenuButton;
    private InputTimeBaseView mInputTimeBase;
    private TrendGraph mTrendGraph;
    private HRTrendApp mTrendApp;
    private SequenceController mSequence;
    private ProgressBarCustomView mProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hrtrend, container, false);

        // The slide and mask handling applies only when the parent is a SettingBaseFragment. The
        // view starts in the slid-left, unmasked state that matches mIsClose == false.
        if (getSettingBaseFragment() != null) {
            SettingAnimationHelper.moveLeft(view);
            SettingBaseMaskFragment.removeMask(this);
        }

        mNaviMenuButton = view.findViewById(R.id.fragment_hrtrend_navi_menu_button);
        mNaviMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // switchOpenClose runs only when the click lock is obtained, which stops repeated
                // taps from toggling twice.
                if (OnClickStopper.lock(this)) {
                    switchOpenClose();
                }
            }
        });
        updateNaviMenuButton();

        PeriodSelectorView selectorView = view.findViewById(R.id.fragment_hrtrend_period_selector_view);
        // Starts with index 0 (week) selected. The callback uses mInputTimeBase, which is assigned
        // below; that works because a click can only come after onCreateView has finished.
        selectorView.initialise(RES_PERIOD_COLUMNS, 0, new PeriodSelectorView.IPeriodSelectorClickListener() {
            @Override
            public void onClick(int arrayIndex) {
                switch (arrayIndex) {
                    case 0:
                        mInputTimeBase.changeRange(7);
                        break;
                    case 1:
                        mInputTimeBase.changeRange(31);
                        break;
                    default:
                        break;
                }
            }
        });

        // Sets the default range: a week ending around today's DB date string, matching selector
        // index 0. The date listener is attached only after this setup, and the first load is
        // started explicitly further down.
        mInputTimeBase = view.findViewById(R.id.fragment_hrtrend_time_base_view);
        mInputTimeBase.setIsFirst(true);
        Date today = Calendar.getInstance().getTime();
        mInputTimeBase.setDate(DateTimeConvertHelper.getDbDateString(today), 7);
        mInputTimeBase.changeRange(7);
        mInputTimeBase.setListener(mOnTimeBaseDateListener);

        mTrendGraph = view.findViewById(R.id.fragment_hrtrend_trend_graph);
        mTrendGraph.setListener(mConditionChangeListener);
        mTrendGraph.setProcessingListener(mProcessingListener);

        // Assumes the host activity is MainActivity; any other host makes this cast throw.
        mSequence = ((MainActivity) getActivity()).getSequenceController();
        mProgressBar = view.findViewById(R.id.fragment_hrtrend_progressbar);
        // While a sync is running, the bar shows its current progress without animation and no
        // download starts here. onFinished in mSyncSequenceProgressListener downloads later.
        if (mSequence.isSyncSequenceRunning()) {
            mProgressBar.resetView();
            float progress = mSequence.getProgress();
            mProgressBar.setProgress(progress, false);
        } else {
            downloadHRTrendData();
        }
        // Registered here and removed in onDestroyView, so the listener lives exactly as long as
        // this view.
        mSequence.addSyncSequenceProgressListener(mSyncSequenceProgressListener);

        // Draws from cached data at once, without waiting for any server answer.
        refreshTrendGraph();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the sequence controller that summary notifications are wanted only while this
        // fragment is resumed. onPause clears the flag before calling super.
        mSequence.setNotificationSummaryReady(true);
    }

    @Override
    public void onPause() {
        mSequence.setNotificationSummaryReady(false);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mSequence.removeSyncSequenceProgressListener(mSyncSequenceProgressListener);
        super.onDestroyView();
    }

    /**
     * Returns the parent only when it is a SettingBaseFragment, otherwise null. Callers use null
     * to mean "not hosted in settings".
     */
    private SettingBaseFragment getSettingBaseFragment() {
        Fragment fragment = getParentFragment();
        if ((fragment != null) && (fragment instanceof SettingBaseFragment)) {
            return (SettingBaseFragment) fragment;
        }

        return null;
    }

    /**
     * Creates the HRTrendApp lazily, bound to the current activity. The same instance is then
     * reused for every get, set and add request.
     */
    private HRTrendApp getController() {
        if (mTrendApp == null) {
            mTrendApp = new HRTrendApp(getActivity());
        }

        return mTrendApp;
    }

    /**
     * Reads three consecutive cache windows. For a range of the 8th to the 14th: before is the 1st
     * to the 7th, current is the 8th to the 14th, and after is the 15th to the 21st. The side
     * windows are always 7 days long, even for a 31-day range. The interval is 0 for a week and 1
     * for a month; any other term type leaves it at 0.
     */
    private void refreshTrendGraph() {
        Date startDate = mInputTimeBase.getStart();
        Date endDate = mInputTimeBase.getEnd();
        Date today = mInputTimeBase.getToday();

        int interval = 0;
        int termType = mInputTimeBase.getTermType();
        if (termType == 7) {
            interval = 0;
        } else if (termType == 31) {
            interval = 1;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        cal.add(Calendar.DATE, -1);
        Date firstDate = cal.getTime();
        cal.add(Calendar.DATE, -(7 - 1));
        Date beforeCurrentFirstDate = cal.getTime();
        cal.setTime(endDate);
        cal.add(Calendar.DATE, +1);
        Date lastDate = cal.getTime();
        cal.add(Calendar.DATE, +(7 - 1));
        Date afterCurrentLastDate = cal.getTime();

        List<TrendData> current = getCacheTrendData(startDate, endDate);
        List<TrendData> before = getCacheTrendData(beforeCurrentFirstDate, firstDate);
        List<TrendData> after = getCacheTrendData(lastDate, afterCurrentLastDate);

        // Today is formatted with the UTC zone here, while the cache query dates use the helper's
        // default formatting.
        mTrendGraph.setToday(DateTimeConvertHelper.getDbDateString(today, AppTimeZone.UTC));
        mTrendGraph.setTrendData(before, current, after, interval);
    }

    /**
     * Requests the selected range widened by 7 days on each side, the same span refreshTrendGraph
     * reads. Example: a range of the 8th to the 14th requests the 1st to the 21st.
     * onResponseHRTrend recomputes this same from/to pair to spot stale answers, so the two
     * computations must stay identical.
     */
    private void downloadHRTrendData() {
        Date startDate = mInputTimeBase.getStart();
        Date endDate = mInputTimeBase.getEnd();
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        cal.add(Calendar.DATE, -7);
        Date from = cal.getTime();
        cal.setTime(endDate);
        cal.add(Calendar.DATE, +7);
        Date to = cal.getTime();

        getController().getData(from, to, 100, "desc");
    }

    /**
     * Receives calls from the graph's processing-listener slot. It ignores the passed TrendData
     * and only shows the "other processing" message in an OK dialog.
     */
    private TrendGraph.IConditionChangeListener mProcessingListener = new TrendGraph.IConditionChangeListener() {
        @Override
        public void onConditionChange(TrendData trendData) {
            String message = getResources().getString(R.string.common_other_processing_message);
            DialogHelper.openCommonDialog(getActivity(), CommonDialogType.OK, message, null, true);
        }
    };

    /**
     * Chooses the settings button image with or without the new badge. It runs at creation and on
     * every open or close.
     */
    private void updateNaviMenuButton() {
        if (NewBadgeHelper.getNewBadgeState()) {
            Drawable drawable = getResources().getDrawable(R.drawable.nav_setting_button_new);
            mNaviMenuButton.setBackground(drawable);

        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.nav_setting_button);
            mNaviMenuButton.setBackground(drawable);
        }
    }

    /**
     * Builds one TrendData per calendar day from startDate to endDate inclusive. For example, the
     * 1st to the 7th gives a UTC distance of 6, so 7 entries. Each day scans every sleep row and
     * every trend row, so the cost is days × rows. A day with no data keeps a -1 pulse, a null ID
     * and an empty condition.
     */
    private List<TrendData> getCacheTrendData(Date startDate, Date endDate) {
        String startDateStr = DateTimeConvertHelper.getDbDateString(startDate);
        String endDateStr = DateTimeConvertHelper.getDbDateString(endDate);

        Database db = Database.open(false);

        //Trendsテーブルからデータ取得
        List<WorkHRTrendsEntity> hrTrendsEntities =
                CacheHRTrendModel.select(db, startDateStr, endDateStr);

        //Sleepsテーブルからデータ取得
        List<WorkSleepsSummaryRecordEntity> sleepsEntities =
                CacheSleepsSummaryRecordsModel.selectExistMinPulse(db, startDateStr, endDateStr);

        List<TrendData> retList = new ArrayList<>();
        // The +1 makes the end date inclusive.
        int days = DateTimeConvertHelper.getDistanceUTC(startDate, endDate);
        days = days + 1;
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        for (int i = 0; i < days; i++) {
            Date target = cal.getTime();
            String targetDateStr = DateTimeConvertHelper.getDbDateString(target);
            // -1 means no resting pulse for the day, and TrendData.isValid reports false for it.
            // If several sleep rows end on the same day, the last one with a non-null pulse wins.
            long minPulse = -1;
            for (WorkSleepsSummaryRecordEntity sleepsEntity : sleepsEntities) {
                if (targetDateStr.equals(sleepsEntity.getEndDate())) {
                    if (sleepsEntity.getRestingPulse() != null) {
                        minPulse = sleepsEntity.getRestingPulse();
                    }
                }
            }
            // A null ID marks a day that has no trend row. mConditionChangeListener then sends
            // addData instead of setPhysicalCond. If several rows match the day, the last one
            // wins.
            String id = null;
            String physicalCond = "";
            for (WorkHRTrendsEntity trendsEntity : hrTrendsEntities) {
                if (targetDateStr.equals(trendsEntity.getDay())) {
                    physicalCond = trendsEntity.getPhysicalCond();
                    id = trendsEntity.getId();
                }
            }
            TrendData newData = new TrendData(id, target, minPulse, physicalCond);
            retList.add(newData);

            cal.add(Calendar.DATE, 1);
        }

        return retList;
    }

    /**
     * Toggles between sliding right with the mask added (mIsClose true) and sliding left with the
     * mask removed. The badge image is refreshed first.
     */
    public void switchOpenClose() {
        updateNaviMenuButton();

        if (mIsClose) {
            SettingAnimationHelper.moveLeft(getView());
            SettingBaseMaskFragment.removeMask(this);
            mIsClose = false;
        } else {
            SettingAnimationHelper.moveRight(getView());
            SettingBaseMaskFragment.addMask(this);
            mIsClose = true;
        }
    }

    /**
     * The network progress dialog opens only if the lock on the parent settings fragment is
     * obtained. closeProgressDialog releases that lock.
     */
    private void openProgressDialog() {
        SettingBaseFragment fragment = getSettingBaseFragment();
        if (OnClickStopper.lock(fragment)) {
            DialogHelper.openNetworkProgress(getActivity());
        }
    }

    private void closeProgressDialog() {
        DialogHelper.closeNetworkProgress();
        OnClickStopper.unlock();
    }

    /**
     * Always returns true, so the back key is consumed even when the fragment is not hosted in
     * settings. When hosted and mIsClose is true, it calls the parent's onMeterClicked(null).
     * Otherwise, if the click lock is obtained, it toggles to the slid-right state.
     */
    @Override
    public boolean onBackKeyPressed() {
        LogUtils.d("onBackKeyPressed");

        //SettingBaseFragment内のフラグメント時のみキー操作可能とする
        if (getSettingBaseFragment() != null) {
            if (mIsClose) {
                getSettingBaseFragment().onMeterClicked(null);
                return true;

            } else if (OnClickStopper.lock(this)) {
                switchOpenClose();
            }
        }

        return true;
    }

    @Override
    public void onResponseHRTrend(HRTrendServiceResponseEntity response) {
        // Add and set answers close the progress dialog. A get answer is dropped, with no redraw
        // and no error dialog, when its from/to differs from the current range ±7 days, which
        // happens when the user moved the range before it arrived. A matching get answer falls
        // through to default and on to the redraw.
        switch (response.getHrTrendAction()) {
            case HR_TREND_ADD:
            case HR_TREND_SET:
                closeProgressDialog();
                break;
            case HR_TREND_GET:
                Date startDate = mInputTimeBase.getStart();
                Date endDate = mInputTimeBase.getEnd();
                Calendar cal = Calendar.getInstance();
                cal.setTime(startDate);
                cal.add(Calendar.DATE, -7);
                Date from = cal.getTime();
                cal.setTime(endDate);
                cal.add(Calendar.DATE, +7);
                Date to = cal.getTime();
                // 選択している範囲と取得する範囲が異なる場合は更新しない
                if (!response.getFrom().equals(from) || !response.getTo().equals(to)) {
                    return;
                }
            default:
                break;
        }

        refreshTrendGraph();

        // A missing web response counts as a communication failure only for add and set; for get
        // it produces no dialog. Otherwise the response's own local error is used. Any error
        // closes the progress dialog, which also unlocks clicks, before the error dialog is shown.
        LocalError error = LocalError.ERROR_NONE;
        if (response.getWebResponseEntity() == null) {
            if (response.getHrTrendAction() == HRTrendAction.HR_TREND_ADD ||
                    response.getHrTrendAction() == HRTrendAction.HR_TREND_SET) {
                error = LocalError.WEB_COMMUNICATION_FAIL;
            }
        } else {
            error = response.getWebResponseEntity().getLocalError();
        }

        if (error != LocalError.ERROR_NONE) {
            closeProgressDialog();
            DialogHelper.openCommonDialog(getActivity(), error, null);
        }
    }

    /**
     * Returns mIsClose, which is true while the view is slid right with the mask added.
     */
    public boolean isMenuOpened()
    {
        return mIsClose;
    }

    /**
     * On a range change it redraws from the cache at once, releases the click lock and then
     * downloads the new range ±7 days.
     */
    private InputTimeBaseView.OnTimeBaseDateListener mOnTimeBaseDateListener = new InputTimeBaseView.OnTimeBaseDateListener() {
        @Override
        public void onTimeBaseDateChanged(Date startDate, Date endDate, int termType, Date today) {
            refreshTrendGraph();

            OnClickStopper.unlock();
            downloadHRTrendData();
        }
    };

    /**
     * Links the graph to the shared sync sequence. A summary-ready signal starts an update
     * sequence only when none is running. During a run the progress bar animates and the graph is
     * marked as processing. When the run finishes, the processing mark is cleared and the current
     * range is downloaded again. The simple-summary and workout callbacks do nothing here.
     */
    private SequenceController.ISyncSequenceProgressListener mSyncSequenceProgressListener = new SequenceController.ISyncSequenceProgressListener() {
        @Override
        public void onSummaryReady() {
            if (!mSequence.isSyncSequenceRunning()) {
                mSequence.startUpdateSequence(true);
            }
        }

        @Override
        public void onStart() {
            mProgressBar.resetView();
            mTrendGraph.setIsProcessing(true);
        }

        @Override
        public void onProgress(float progress) {
            mProgressBar.setProgress(progress, true);
        }

        @Override
        public void onFinished() {
            mTrendGraph.setIsProcessing(false);
            downloadHRTrendData();
        }

        @Override
        public void onResponseSimpleSummary(LocalError error) {
        }

        @Override
        public void onResponseWorkout(LocalError localError) {
        }
    };

    /**
     * Uses the day's date, ID and new condition from the graph. With an ID it updates the existing
     * trend record; without one it adds a record for that date. Either way the progress dialog
     * stays open until onResponseHRTrend closes it.
     */
    private TrendGraph.IConditionChangeListener mConditionChangeListener = new TrendGraph.IConditionChangeListener() {
        @Override
        public void onConditionChange(TrendData trendData) {
            Date dateKey = trendData.getMeasuredAt();
            String id = trendData.getId();
            String cond = trendData.getPhysicalCond();

            openProgressDialog();

            if (id != null) {
                getController().setPhysicalCond(id, dateKey, cond);
            } else {
                getController().addData(dateKey, cond);
            }
        }
    };
}
