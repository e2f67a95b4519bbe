/*
 * Drives meal input: it reads, adds, updates and deletes meal records and loads daily summaries
 * and a calorie matrix, through InputWebService or the WebPF meal helpers. Each request method
 * first writes its InputAction into the static field it shares with InputSleepApp, then starts the
 * work. Results come back later through onGet, which maps the response's request code to an
 * InputAction and hands it to MainActivity.onComplete. getData and getDailySummaryData also clear
 * their work table and rewrite the shared from, to, limit, offset and order values before
 * requesting.
 */
package com.epson.pulsenseview.application.input;

import android.content.Intent;

import com.epson.pulsenseview.InputWebService;
import com.epson.pulsenseview.application.WebPFMealRecords;
import com.epson.pulsenseview.application.WebPFMealsDailySummary;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.InputAction;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.entity.input.InputServiceGetRequestEntity;
import com.epson.pulsenseview.entity.sqlite.WorkMealRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.InvalidArgumentException;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkMealRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkMealsSummaryRecordsModel;
import com.epson.pulsenseview.utility.ForegroundServiceUtils;
import com.epson.pulsenseview.utility.LogUtils;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class InputMealApp extends BaseInputApp {
    public interface Callback {
        void onReadComplete(InputAction action, LocalError localError, WebResponseEntity responseEntity);
    }

    /**
     * Static, so the latest getData call replaces the callback for every instance. It is only
     * invoked here when no MainActivity is held.
     */
    private static Callback callback = null;

    /**
     * Does nothing when mainActivity is null, and silently drops a request code with no branch.
     * When an activity is held, responseEntity must be non-null because each branch reads its
     * request code.
     */
    public void onGet(LocalError localError, WebResponseEntity responseEntity) {
        LogUtils.d(LogUtils.m() + ":" + localError);
        if (this.mainActivity != null) {
            if (responseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_MEAL) {
                this.mainActivity.onComplete(InputAction.MEAL_GET, localError, responseEntity);
            } else if (responseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.SET_MEAL) {
                this.mainActivity.onComplete(InputAction.MEAL_SET, localError, responseEntity);
            } else if (responseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.ADD_MEAL) {
                this.mainActivity.onComplete(InputAction.MEAL_ADD, localError, responseEntity);
            } else if (responseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.DEL_MEAL) {
                this.mainActivity.onComplete(InputAction.MEAL_DELETE, localError, responseEntity);
            } else if (responseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_MEAL_SUMMARY) {
                this.mainActivity.onComplete(InputAction.MEAL_GET_SUMMARY, localError, responseEntity);
            } else if (responseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_CALORIE_MATRIX) {
                this.mainActivity.onComplete(InputAction.MEAL_GET_CALORIE_MATRIX, localError, responseEntity);
            } else if (responseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_ACCESS_TOKEN) {
                // An access-token reply has no meal action of its own. It therefore reports the
                // static inputAction left by the most recent request, which may come from this
                // class or from InputSleepApp.
                this.mainActivity.onComplete(inputAction, localError, responseEntity);
            }
        }
    }

    public InputMealApp(MainActivity mainActivity) {
        super(mainActivity);
        this.mainActivity = mainActivity;
        // Each instance opens its own work database handle, which the deleteAll calls below use.
        this.workDatabase = Database.open(true);
    }

    /**
     * A null numberOfDays throws NullPointerException at intValue.
     */
    public void getData(Date startDate, Long numberOfDays, Callback callback) {
        inputAction = InputAction.MEAL_GET;
        // Clears the cached meal rows before the new request starts.
        WorkMealRecordsModel.deleteAll(this.workDatabase);
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(startDate);
        // The range is inclusive. numberOfDays 7 adds 6 days, so a range starting on the 1st ends
        // on the 7th; numberOfDays 1 leaves the end equal to the start.
        endDate.add(Calendar.DATE, numberOfDays.intValue() - 1);
        LogUtils.d(LogUtils.m() + ":" + startDate.getTime() + ":" + endDate.getTime());
        Object[] dates = new Object[]{startDate.getTime(), endDate.getTime()};
        // Both patterns format the same array. Index 0 holds the start millis and index 1 the end
        // millis, and each is rendered as yyyy-MM-dd in the default time zone.
        from = (new MessageFormat("{0,date,yyyy-MM-dd}")).format(dates);
        MessageFormat f = new MessageFormat("{1,date,yyyy-MM-dd}");
        String str = f.format(dates);
        to = str;
        int limitId = 100;
        limit = limitId;
        offset = 0;
        order = "asc";
        InputMealApp.callback = callback;
        // With an activity, the request goes to InputWebService as a foreground service. Without
        // one, the callback, if any, is told UNKNOWN_ERROR straight away with no response.
        if (this.mainActivity != null) {
            Intent intent = new Intent(this.mainActivity, InputWebService.class);
            InputServiceGetRequestEntity inputServiceGetRequestEntity = new InputServiceGetRequestEntity();
            inputServiceGetRequestEntity.setInputAction(inputAction);
            inputServiceGetRequestEntity.setStartDate(startDate);
            inputServiceGetRequestEntity.setNumberOfDays(numberOfDays);
            intent.putExtra("getRequest", inputServiceGetRequestEntity);
            ForegroundServiceUtils.startForegroundService(this.mainActivity, intent);
        } else if (callback != null) {
            LogUtils.d(LogUtils.m());
            callback.onReadComplete(inputAction, LocalError.UNKNOWN_ERROR, null);
        }
    }

    /**
     * Uses the same range and paging setup as getData, but clears the summary work table. It then
     * loads through WebPFMealsDailySummary with the static window just written, instead of
     * starting InputWebService.
     */
    public void getDailySummaryData(Date startDate, Long numberOfDays) {
        inputAction = InputAction.MEAL_GET_SUMMARY;
        WorkMealsSummaryRecordsModel.deleteAll(this.workDatabase);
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
        WebPFMealsDailySummary webPFMealsDailySummary = new WebPFMealsDailySummary(this.mainActivity);
        webPFMealsDailySummary.loadData(true, from, to, limit, offset, order);
    }

    /**
     * Rejects an entity without an id before touching inputAction, so a failed call leaves the
     * previous action in place.
     */
    public void setData(WorkMealRecordEntity workMealRecordEntity) {
        if (StringUtils.isEmpty(workMealRecordEntity.getId()))
            throw new InvalidArgumentException();
        inputAction = InputAction.MEAL_SET;
        WebPFMealRecords webPFMealRecords = new WebPFMealRecords(this.mainActivity);
        webPFMealRecords.updateData(workMealRecordEntity.getId(), workMealRecordEntity.getDate(), workMealRecordEntity.getStartTime(), workMealRecordEntity.getType(), workMealRecordEntity.getAmount(), workMealRecordEntity.getCalorieIn());
    }

    /**
     * No id is needed and no field is checked before storing.
     */
    public void addData(WorkMealRecordEntity workMealRecordEntity) {
        inputAction = InputAction.MEAL_ADD;
        WebPFMealRecords webPFMealRecords = new WebPFMealRecords(this.mainActivity);
        webPFMealRecords.storeData(workMealRecordEntity.getDate(), workMealRecordEntity.getStartTime(), workMealRecordEntity.getType(), workMealRecordEntity.getAmount(), workMealRecordEntity.getCalorieIn());
    }

    /**
     * Checks the id before changing inputAction, as setData does.
     */
    public void deleteData(String id) {
        if (StringUtils.isEmpty(id))
            throw new InvalidArgumentException();
        inputAction = InputAction.MEAL_DELETE;
        WebPFMealRecords webPFMealRecords = new WebPFMealRecords(this.mainActivity);
        webPFMealRecords.removeData(id);
    }

    /**
     * Sets the shared action before the load starts, so an access-token reply that arrives
     * meanwhile reports this action.
     */
    public void loadCalorieMatrix() {
        inputAction = InputAction.MEAL_GET_CALORIE_MATRIX;
        WebPFMealRecords webPFMealRecords = new WebPFMealRecords(this.mainActivity);
        webPFMealRecords.loadCalorieMatrix();
    }

    /**
     * Builds a new entity from the nine listed fields of the source, so setter calls on the copy
     * leave the source's fields untouched. Any field not listed keeps the new entity's default.
     */
    public static WorkMealRecordEntity createWorkMealRecordEntity(WorkMealRecordEntity workMealRecordEntity) {
        WorkMealRecordEntity cpyEntity = new WorkMealRecordEntity();
        cpyEntity.set_id(workMealRecordEntity.get_id());
        cpyEntity.setAmount(workMealRecordEntity.getAmount());
        cpyEntity.setCalorieIn(workMealRecordEntity.getCalorieIn());
        cpyEntity.setCreatedAt(workMealRecordEntity.getCreatedAt());
        cpyEntity.setDate(workMealRecordEntity.getDate());
        cpyEntity.setId(workMealRecordEntity.getId());
        cpyEntity.setStartTime(workMealRecordEntity.getStartTime());
        cpyEntity.setType(workMealRecordEntity.getType());
        cpyEntity.setUpdatedAt(workMealRecordEntity.getUpdatedAt());
        return cpyEntity;
    }
}
