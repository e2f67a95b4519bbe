/*
 * Drives sleep input in the same shape as InputMealApp: it reads, adds, updates and deletes sleep
 * records and loads daily summaries, through InputWebService or the WebPF sleep helpers. Each
 * request writes the static inputAction shared through BaseInputApp before starting work. getData
 * and getDailySummaryData also clear the sleep work table and reset the shared date range and
 * paging. Responses return through onGet, which turns the request code into a sleep InputAction
 * for MainActivity.onComplete.
 */
package com.epson.pulsenseview.application.input;

import android.content.Intent;

import com.epson.pulsenseview.InputWebService;
import com.epson.pulsenseview.application.WebPFSleepRecords;
import com.epson.pulsenseview.application.WebPFSleepsDailySummary;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.InputAction;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.entity.input.InputServiceGetRequestEntity;
import com.epson.pulsenseview.entity.sqlite.WorkSleepRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.InvalidArgumentException;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkSleepRecordsModel;
import com.epson.pulsenseview.utility.ForegroundServiceUtils;
import com.epson.pulsenseview.utility.LogUtils;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class InputSleepApp extends BaseInputApp {
    public interface Callback {
        void onReadComplete(InputAction action, LocalError localError, WebResponseEntity responseEntity);
    }

    /**
     * Static, so the latest getData call replaces it for every instance. It is only invoked when
     * no MainActivity is held.
     */
    private static Callback callback = null;

    /**
     * The log line reads the request code before the mainActivity check, so a null response fails
     * even when no activity is held. Codes other than the five sleep codes, an access-token reply
     * among them, are ignored.
     */
    public void onGet(LocalError localError, WebResponseEntity responseEntity) {
        LogUtils.d(LogUtils.m() + ":" + localError + ":" + responseEntity.getEpsonWebRequestCode());
        if (this.mainActivity != null) {
            if (responseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_SLEEP) {
                this.mainActivity.onComplete(InputAction.SLEEP_GET, localError, responseEntity);
            } else if (responseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_SLEEP_SUMMARY) {
                this.mainActivity.onComplete(InputAction.SLEEP_GET_SUMMARY, localError, responseEntity);
            } else if (responseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.SET_SLEEP) {
                this.mainActivity.onComplete(InputAction.SLEEP_SET, localError, responseEntity);
            } else if (responseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.ADD_SLEEP) {
                this.mainActivity.onComplete(InputAction.SLEEP_ADD, localError, responseEntity);
            } else if (responseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.DEL_SLEEP) {
                this.mainActivity.onComplete(InputAction.SLEEP_DELETE, localError, responseEntity);
            }
        }
    }

    public InputSleepApp(MainActivity mainActivity) {
        super(mainActivity);
        this.mainActivity = mainActivity;
        // Each instance opens its own work database handle, which the deleteAll calls use.
        this.workDatabase = Database.open(true);
    }

    /**
     * A null numberOfDays throws NullPointerException at intValue.
     */
    public void getData(Date startDate, Long numberOfDays, Callback callback) {
        inputAction = InputAction.SLEEP_GET;
        // Removes cached sleep rows before the new range is requested.
        WorkSleepRecordsModel.deleteAll(this.workDatabase);
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(startDate);
        // The range is inclusive. numberOfDays 3 adds 2 days, so a range starting on the 10th ends
        // on the 12th; numberOfDays 1 gives the same start and end day.
        endDate.add(Calendar.DATE, numberOfDays.intValue() - 1);
        LogUtils.d(LogUtils.m() + ":" + startDate.getTime() + ":" + endDate.getTime());
        Object[] dates = new Object[]{startDate.getTime(), endDate.getTime()};
        // Index 0 of the array is the start millis and index 1 the end millis. Each is formatted
        // as yyyy-MM-dd in the default time zone.
        from = (new MessageFormat("{0,date,yyyy-MM-dd}")).format(dates);
        MessageFormat f = new MessageFormat("{1,date,yyyy-MM-dd}");
        String str = f.format(dates);
        to = str;
        int limitId = 100;
        limit = limitId;
        offset = 0;
        order = "asc";
        InputSleepApp.callback = callback;
        // With an activity, the request goes to InputWebService as a foreground service. Otherwise
        // the callback, if any, gets UNKNOWN_ERROR immediately with a null response.
        if (this.mainActivity != null) {
            Intent intent = new Intent(this.mainActivity, InputWebService.class);
            InputServiceGetRequestEntity inputServiceGetRequestEntity = new InputServiceGetRequestEntity();
            inputServiceGetRequestEntity.setInputAction(inputAction);
            inputServiceGetRequestEntity.setStartDate(startDate);
            inputServiceGetRequestEntity.setNumberOfDays(numberOfDays);
            intent.putExtra("getRequest", inputServiceGetRequestEntity);
            ForegroundServiceUtils.startForegroundService(this.mainActivity, intent);
        } else if (null != callback) {
            LogUtils.d(LogUtils.m());
            callback.onReadComplete(inputAction, LocalError.UNKNOWN_ERROR, null);
        }
    }

    /**
     * Repeats getData's range and paging steps and clears the sleep work table. It then loads
     * through WebPFSleepsDailySummary using the static window just written.
     */
    public void getDailySummaryData(Date startDate, Long numberOfDays) {
        inputAction = InputAction.SLEEP_GET;
        WorkSleepRecordsModel.deleteAll(this.workDatabase);
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(startDate);
        endDate.add(Calendar.DATE, numberOfDays.intValue() - 1);
        LogUtils.d(LogUtils.m() + ":" + startDate.getTime() + ":" + endDate.getTime());
        Object[] dates = new Object[]{startDate.getTime(), endDate.getTime()};
        from = (new MessageFormat("{0,date,yyyy-MM-dd}")).format(dates);
        MessageFormat f = new MessageFormat("{1,date,yyyy-MM-dd}");
        String str = f.format(dates);
        to = str;
        int limitId = 100;
        limit = limitId;
        offset = 0;
        order = "asc";
        WebPFSleepsDailySummary webPFSleepsDailySummary = new WebPFSleepsDailySummary(this.mainActivity);
        webPFSleepsDailySummary.loadData(true, true, from, to, limit, offset, order);
    }

    /**
     * Only the id is checked, and it is checked before inputAction changes, so a rejected call
     * keeps the previous action. The other fields pass through as they are.
     */
    public void setData(WorkSleepRecordEntity workSleepRecordEntity) {
        if (StringUtils.isEmpty(workSleepRecordEntity.getId()))
            throw new InvalidArgumentException();
        inputAction = InputAction.SLEEP_SET;
        WebPFSleepRecords webPFSleepRecords = new WebPFSleepRecords(this.mainActivity);
        webPFSleepRecords.updateData(workSleepRecordEntity.getId(), workSleepRecordEntity.getStartDate(), workSleepRecordEntity.getStartTime(), workSleepRecordEntity.getEndDate(), workSleepRecordEntity.getEndTime(), workSleepRecordEntity.getDurationL1(), workSleepRecordEntity.getDurationL2(), workSleepRecordEntity.getDurationL3(), workSleepRecordEntity.getDurationL4(), workSleepRecordEntity.getAwakeDuration());
    }

    public void addData(WorkSleepRecordEntity workSleepRecordEntity) {
        // Requires a non-empty id, start date, start time, end date and end time, and a non-null
        // durationL1, and throws before inputAction changes. The other durations and the awake
        // duration are not checked, and the id is not passed to storeData.
        if (StringUtils.isEmpty(workSleepRecordEntity.getId()) || StringUtils.isEmpty(workSleepRecordEntity.getStartDate()) || StringUtils.isEmpty(workSleepRecordEntity.getStartTime()) || StringUtils.isEmpty(workSleepRecordEntity.getEndDate()) || StringUtils.isEmpty(workSleepRecordEntity.getEndTime()) || null == workSleepRecordEntity.getDurationL1())
            throw new InvalidArgumentException("必須項目足りない");
        inputAction = InputAction.SLEEP_ADD;
        WebPFSleepRecords webPFSleepRecords = new WebPFSleepRecords(this.mainActivity);
        webPFSleepRecords.storeData(true, workSleepRecordEntity.getStartDate(), workSleepRecordEntity.getStartTime(), workSleepRecordEntity.getEndDate(), workSleepRecordEntity.getEndTime(), workSleepRecordEntity.getDurationL1(), workSleepRecordEntity.getDurationL2(), workSleepRecordEntity.getDurationL3(), workSleepRecordEntity.getDurationL4(), workSleepRecordEntity.getAwakeDuration());
    }

    /**
     * Checks the id before changing inputAction, so a rejected call keeps the previous action.
     */
    public void deleteData(String id) {
        if (StringUtils.isEmpty(id))
            throw new InvalidArgumentException();
        inputAction = InputAction.SLEEP_DELETE;
        WebPFSleepRecords webPFSleepRecords = new WebPFSleepRecords(this.mainActivity);
        webPFSleepRecords.removeData(id);
    }

    /**
     * Builds a new entity from the fourteen listed fields, etag included, so setter calls on the
     * copy leave the source's fields untouched.
     */
    public static WorkSleepRecordEntity createWorkSleepRecordEntity(WorkSleepRecordEntity workSleepRecordEntity) {
        WorkSleepRecordEntity cpyEntity = new WorkSleepRecordEntity();
        cpyEntity.set_id(workSleepRecordEntity.get_id());
        cpyEntity.setAwakeDuration(workSleepRecordEntity.getAwakeDuration());
        cpyEntity.setCreatedAt(workSleepRecordEntity.getCreatedAt());
        cpyEntity.setDurationL1(workSleepRecordEntity.getDurationL1());
        cpyEntity.setDurationL2(workSleepRecordEntity.getDurationL2());
        cpyEntity.setDurationL3(workSleepRecordEntity.getDurationL3());
        cpyEntity.setDurationL4(workSleepRecordEntity.getDurationL4());
        cpyEntity.setEndDate(workSleepRecordEntity.getEndDate());
        cpyEntity.setEndTime(workSleepRecordEntity.getEndTime());
        cpyEntity.setId(workSleepRecordEntity.getId());
        cpyEntity.setStartDate(workSleepRecordEntity.getStartDate());
        cpyEntity.setStartTime(workSleepRecordEntity.getStartTime());
        cpyEntity.setUpdatedAt(workSleepRecordEntity.getUpdatedAt());
        cpyEntity.setEtag(workSleepRecordEntity.getEtag());
        return cpyEntity;
    }
}
