/*
 * Reads, adds, updates and deletes weight and body-fat records through web request classes, then
 * handles each response in onGet. The entry methods record the action, range and input values in
 * fields, many of them static and so shared by every instance, and then start the first request.
 * onGet uses the response's request code to start the next request in the chain, weight before
 * fat. When the chain ends, it merges the work weight and fat tables into per-date input records
 * and notifies the activity. Only one operation should be in flight at a time, because later steps
 * read whatever the fields last held.
 */
package com.epson.pulsenseview.application.input;

import android.content.Intent;

import com.epson.pulsenseview.InputWebService;
import com.epson.pulsenseview.application.WebPFFatRecords;
import com.epson.pulsenseview.application.WebPFGoal;
import com.epson.pulsenseview.application.WebPFWeightRecords;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.InputAction;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.entity.input.InputServiceGetRequestEntity;
import com.epson.pulsenseview.entity.input.WeightInputRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBodyFatRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBodyWeightRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkBodyFatRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkBodyWeightRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkEstimationGraphCoordinateRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkWeightInputRecordsModel;
import com.epson.pulsenseview.utility.ForegroundServiceUtils;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 体重データ入出力アプリケーション
 */
public class InputWeightApp extends BaseInputApp
{
    /** 読み込みが完了したことを通知するリスナ */
    public interface Callback
    {
        /**
         * 読み込みが完了したことを通知する
         * @param inputAction 入出力事項
         * @param localEror Web API 要求の結果
         * @param webResponseEntity Web API の応答
         */
        void onReadComplete(final InputAction inputAction, final LocalError localEror, final WebResponseEntity webResponseEntity);
    }

    /**
     * Listener passed to getEstimationGraph. It is static, so it is shared by every instance and
     * lasts after the instance that set it.
     */
    private static Callback callback;

    /**
     * Date of the current add or set, in database format. onGet reuses it for the follow-up fat
     * request.
     */
    private static String stringDate;

    /**
     * Fat value of the current add or set. In onGet, whether it is empty decides whether fat is
     * stored, updated, removed or skipped.
     */
    private static String stringFat;

    /**
     * Id of an existing fat record. Empty means none exists, which turns an update into a store in
     * onGet.
     */
    private static String stringFatId;

    private static String stringWeight;

    /**
     * Cleared by onGet once a weight deletion finishes without a fat deletion.
     */
    private static String stringWeightId;

    /**
     * True only after getEstimationGraph. It makes the fat-completion branch report
     * WEIGHT_GET_SUMMARY, whatever limit is.
     */
    private static boolean summary;

    /**
     * Static setter, so the value affects the next ADD_WEIGHT or SET_WEIGHT handling in any
     * instance.
     */
    public static void setStringFatId(final String stringFatId)
    {
        InputWeightApp.stringFatId = stringFatId;
    }

    public static void setStringFat(final String stringFat)
    {
        InputWeightApp.stringFat = stringFat;
    }

    /**
     * インスタンスを生成する.
     */
    public InputWeightApp(final MainActivity mainActivity)
    {
        super(mainActivity);
        this.mainActivity = mainActivity;
        // Work database that the delete calls and createWeightInputRecords read and write.
        this.workDatabase = Database.open(true);
    }
    /**
     * 体重を取得する.
     * @param startDate 取得開始日時
     * @param numberOfDays 取得日数
     */
    public void getData(final Date startDate, final Long numberOfDays)
    {
        LogUtils.d(LogUtils.m() + ":" + startDate);
        inputAction = InputAction.WEIGHT_GET;
        summary = false;
        // Clearing both work tables first means the later merge only sees rows that this fetch
        // loads.
        WorkBodyWeightRecordsModel.deleteAll(workDatabase);
        WorkBodyFatRecordsModel.deleteAll(workDatabase);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        // End date is the start plus numberOfDays - 1, so a 7-day request starting on the 1st ends
        // on the 7th. Zero days ends the day before the start.
        calendar.add(Calendar.DATE, numberOfDays.intValue() - 1);
        LogUtils.d(LogUtils.m() + ":" + startDate.getTime() + ":" + calendar.getTime());
        // Both formats get the same two-element array. Index 0 picks the start and index 1 picks
        // the end, each as yyyy-MM-dd.
        from = new MessageFormat("{0,date,yyyy-MM-dd}").format(new Object[]{startDate.getTime(), calendar.getTime()});
        to = new MessageFormat("{1,date,yyyy-MM-dd}").format(new Object[]{startDate.getTime(), calendar.getTime()});
        // Must stay different from 1, because onGet treats limit 1 as latest-only mode. Only this
        // one page of up to 100 rows is requested.
        limit = 100;
        offset = 0;
        order = "asc";
        new WebPFWeightRecords(mainActivity).loadData(true, from, to, limit, offset, order);
    }
    /**
     * 最新の体重を1つ取得する.
     */
    public void getNewData()
    {
        LogUtils.d(LogUtils.m() + ":");
        inputAction = InputAction.WEIGHT_GET;
        summary = false;
        WorkBodyWeightRecordsModel.deleteAll(workDatabase);
        WorkBodyFatRecordsModel.deleteAll(workDatabase);
        // A null range with descending order and limit 1 asks for the single newest record.
        from = null;
        to = null;
        // Limit 1 makes onGet copy the newest weight and fat into preferences and report
        // WEIGHT_GET_NEW.
        limit = 1;
        offset = 0;
        order = "desc";
        new WebPFWeightRecords(mainActivity).loadData(true, null, null, limit, offset, order);
    }
    /**
     * 推定グラフ用に体重を取得する.
     * @param fromDate 日付
     * @param numberOfDays 取得日数
     * @param callback 画面がない場合に結果を通知するリスナ
     */
    public void getEstimationGraph(final Date fromDate, final Long numberOfDays, final Callback callback)
    {
        // Graph coordinate rows are cleared along with the weight and fat work tables before the
        // new data arrives.
        WorkEstimationGraphCoordinateRecordsModel.deleteAll(workDatabase);
        inputAction = InputAction.WEIGHT_GET_SUMMARY;
        summary = true;
        WorkBodyWeightRecordsModel.deleteAll(workDatabase);
        WorkBodyFatRecordsModel.deleteAll(workDatabase);
        InputWeightApp.callback = callback;
        // With an activity present, the request goes to InputWebService as a foreground service,
        // with the request entity passed under the key getRequest.
        if (mainActivity != null) {
            final Intent intent = new Intent(mainActivity, InputWebService.class);
            final InputServiceGetRequestEntity getRequest = new InputServiceGetRequestEntity();
            getRequest.setInputAction(inputAction);
            getRequest.setStartDate(fromDate);
            getRequest.setNumberOfDays(numberOfDays);
            intent.putExtra("getRequest",getRequest);
            ForegroundServiceUtils.startForegroundService(mainActivity, intent);
        }
        else if (callback != null) {
            LogUtils.d(LogUtils.m());
            callback.onReadComplete(inputAction, LocalError.UNKNOWN_ERROR, null);
        }
    }
    /**
     * 体重を保存する.
     * @param inputDate 入力された日付
     * @param inputWeight 入力された体重
     * @param inputFat 入力された体脂肪
     */
    public void addData(final Date inputDate, final String inputWeight, final String inputFat)
    {
        // stringFatId is not reset here, so onGet's ADD_WEIGHT branch sees whatever fat id was
        // last set.
        inputAction = InputAction.WEIGHT_ADD;
        stringDate = DateTimeConvertHelper.getDbDateString(inputDate);
        stringWeight = inputWeight;
        stringFat = inputFat;
        // Weight is sent first, and the fat value follows from onGet after the weight response. An
        // empty string counts as absent, just as null does.
        if (!StringUtils.isEmpty(inputWeight)) {
            new WebPFWeightRecords(mainActivity).storeData(true, stringDate, stringWeight);
        }
        else if (!StringUtils.isEmpty(inputFat)) {
            // Fat-only input skips the weight request. Its ADD_FAT response ends the chain in
            // onGet.
            new WebPFFatRecords(mainActivity).storeData(stringDate, stringFat);
        }
        else {
            // Throws when both weight and fat are empty, so no request is made.
            throw new BadLogicException(" weight, fat, 共に null というのはおかしい");
        }
    }
    /**
     * 体重を更新保存する.
     * @param inputWeightId 体重ID（登録されていない場合はnull）
     * @param inputFatId 体脂肪ID（登録されていない場合はnull）
     * @param inputDate 入力された日付
     * @param inputWeight 入力された体重
     * @param inputFat 入力された体脂肪
     */
    public void setData(final String inputWeightId, final String inputFatId, final Date inputDate, final String inputWeight, final String inputFat)
    {
        stringWeightId = inputWeightId;
        stringFatId = inputFatId;
        stringDate = DateTimeConvertHelper.getDbDateString(inputDate);
        stringWeight = inputWeight;
        stringFat = inputFat;
        inputAction = InputAction.WEIGHT_SET;
        // An empty weight id means no weight record exists yet, so it is stored rather than
        // updated. The fat change is made from onGet after the weight response.
        if (StringUtils.isEmpty(inputWeightId)) {
            new WebPFWeightRecords(mainActivity).storeData(true, stringDate, stringWeight);
        }
        else {
            new WebPFWeightRecords(mainActivity).updateData(true, stringWeightId, stringDate, stringWeight);
        }
    }
    /**
     * 体重を削除する.
     * @param inputWeightId 体重ID
     * @param inputFatId 体脂肪ID
     */
    public void deleteData(final String inputWeightId, final String inputFatId) {
        stringWeightId = inputWeightId;
        stringFatId = inputFatId;
        // Values are cleared so no later fat store or update in onGet can use values left from an
        // earlier call.
        stringWeight = null;
        stringFat = null;
        inputAction = InputAction.WEIGHT_DELETE;
        // The weight record is removed first. onGet's DEL_WEIGHT branch then removes the fat
        // record if a fat id was given.
        if (!StringUtils.isEmpty(inputWeightId)) {
            new WebPFWeightRecords(mainActivity).removeData(stringWeightId);
        }
        else if (!StringUtils.isEmpty(inputFatId)) {
            // Fat-only deletion. Its DEL_FAT response ends the chain.
            new WebPFFatRecords(mainActivity).removeData(stringFatId);
        }
        else {
            // Throws when both ids are empty, so nothing is sent.
            throw new BadLogicException(" weightId, fatId, 共に null というのはおかしい");
        }
    }
    /**
     * 体重入力レコードのコピーオブジェクトを作る.
     * @param fromObject コピー元の体重入力レコード
     * @return コピーした体重入力レコード
     */
    public static WeightInputRecordEntity createWorkWeightInputRecordEntity(final WeightInputRecordEntity fromObject)
    {
        // Builds a new entity by setting each of eight properties from the source, so any property
        // not listed here does not carry over. fromObject must not be null.
        final WeightInputRecordEntity workWeightInputRecordEntity = new WeightInputRecordEntity();
        workWeightInputRecordEntity.set_id(fromObject.get_id());
        workWeightInputRecordEntity.setCreatedAt(fromObject.getCreatedAt());
        workWeightInputRecordEntity.setDate(fromObject.getDate());
        workWeightInputRecordEntity.setFat(fromObject.getFat());
        workWeightInputRecordEntity.setFatId(fromObject.getFatId());
        workWeightInputRecordEntity.setUpdatedAt(fromObject.getUpdatedAt());
        workWeightInputRecordEntity.setWeight(fromObject.getWeight());
        workWeightInputRecordEntity.setWeightId(fromObject.getWeightId());
        return workWeightInputRecordEntity;
    }
    /**
     * Web API の応答を受け取り, 次の要求を発行するか, 結果を画面へ通知する.
     */
    public void onGet(final LocalError localError, final WebResponseEntity webResponseEntity)
    {
        LogUtils.d(LogUtils.m() + ":" + localError + " inputAction=" + inputAction);
        // Local handle that shadows the field. Only the latest-only branches below use it, while
        // createWeightInputRecords uses the field.
        final Database workDatabase = Database.open(true);
        // A response that arrives before any entry method has set the action is ignored.
        if (inputAction == null) {
            return;
        }
        // webResponseEntity is dereferenced here, so it must not be null.
        if (webResponseEntity.isOk()) {
            if (webResponseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_WEIGHT) {
                // Latest-only mode: the newest weight goes to preferences, and the work rows are
                // deleted so they are not merged into input records.
                if (limit == 1) {
                    final List<WorkBodyWeightRecordEntity> workBodyWeightRecordEntities = WorkBodyWeightRecordsModel.selectRecent(workDatabase);
                    if (workBodyWeightRecordEntities.size() > 0) {
                        PreferencesUtils.setString(PreferencesKey.CURRENT_WEIGHT, workBodyWeightRecordEntities.get(0).getValue());
                        WorkBodyWeightRecordsModel.deleteAll(workDatabase);
                    }
                    LogUtils.d(LogUtils.m() + ":" + PreferencesUtils.getString(PreferencesKey.CURRENT_WEIGHT));
                }
                // After weight, fat is always loaded with the same range, limit and order.
                new WebPFFatRecords(mainActivity).loadData(true, from, to, limit, offset, order);
            }
            else if (webResponseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_FAT) {
                if (limit == 1) {
                    final List<WorkBodyFatRecordEntity> workBodyFatRecordEntities = WorkBodyFatRecordsModel.selectRecent(workDatabase);
                    if (workBodyFatRecordEntities.size() > 0) {
                        PreferencesUtils.setString(PreferencesKey.CURRENT_FAT, workBodyFatRecordEntities.get(0).getValue());
                        WorkBodyFatRecordsModel.deleteAll(workDatabase);
                    }
                    LogUtils.d(LogUtils.m() + ":" + PreferencesUtils.getString(PreferencesKey.CURRENT_FAT));
                }

                if (mainActivity != null) {
                    createWeightInputRecords();
                    // Completion action: summary wins, then limit 1 means newest, otherwise a
                    // range fetch. For example, getNewData gives summary false and limit 1, so it
                    // reports WEIGHT_GET_NEW.
                    mainActivity.onComplete(summary ? InputAction.WEIGHT_GET_SUMMARY : (limit == 1 ? InputAction.WEIGHT_GET_NEW : InputAction.WEIGHT_GET), localError, webResponseEntity);
                }
            }
            else if (webResponseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.ADD_WEIGHT) {
                // After adding weight, an existing fat id updates fat, a fat value alone stores
                // it, and with neither the add is reported as done.
                if (!StringUtils.isEmpty(stringFatId)) {
                    new WebPFFatRecords(mainActivity).updateData(stringFatId, stringDate, stringFat);
                }
                else if (!StringUtils.isEmpty(stringFat)) {
                    new WebPFFatRecords(mainActivity).storeData(stringDate, stringFat);
                }
                else if (mainActivity != null) {
                    createWeightInputRecords();
                    mainActivity.onComplete(InputAction.WEIGHT_ADD, localError, webResponseEntity);
                }
            }
            else if (webResponseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.ADD_FAT) {
                // ADD_FAT ends the chain whether it came from a fat-only add or from the follow-up
                // after a weight add or set.
                if (mainActivity != null) {
                    createWeightInputRecords();
                    mainActivity.onComplete(inputAction, localError, webResponseEntity);
                }
            }
            else if (webResponseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.SET_WEIGHT) {
                // Id and value update fat, a value with no id stores it, and an id with no value
                // removes it. Only when both are empty does the set finish here.
                if (!StringUtils.isEmpty(stringFatId) && !StringUtils.isEmpty(stringFat)) {
                    new WebPFFatRecords(mainActivity).updateData(stringFatId, stringDate, stringFat);
                }
                else if (StringUtils.isEmpty(stringFatId) && !StringUtils.isEmpty(stringFat)) {
                    new WebPFFatRecords(mainActivity).storeData(stringDate, stringFat);
                }
                else if (!StringUtils.isEmpty(stringFatId) && StringUtils.isEmpty(stringFat)) {
                    new WebPFFatRecords(mainActivity).removeData(stringFatId);
                }
                else if (mainActivity != null) {
                    createWeightInputRecords();
                    mainActivity.onComplete(inputAction, localError, webResponseEntity);
                }
            }
            else if (webResponseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.DEL_WEIGHT) {
                // A pending fat id leads to removing the fat record. Completion is then reported
                // from the DEL_FAT branch.
                if (!StringUtils.isEmpty(stringFatId)) {
                    new WebPFFatRecords(mainActivity).removeData(stringFatId);
                }
                else if (mainActivity != null) {
                    // Both ids are cleared once deletion is reported. The input records are not
                    // rebuilt on this path.
                    stringWeightId = null;
                    stringFatId = null;
                    mainActivity.onComplete(InputAction.WEIGHT_DELETE, localError, webResponseEntity);
                }
            }
            else if (webResponseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.SET_FAT) {
                // Follows a fat update and always reports WEIGHT_SET, the same as a weight-only
                // set.
                if (mainActivity != null) {
                    createWeightInputRecords();
                    mainActivity.onComplete(InputAction.WEIGHT_SET, localError, webResponseEntity);
                }
            }
            else if (webResponseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.DEL_FAT) {
                // DEL_FAT ends either a fat-only delete, a delete after weight, or a set whose fat
                // value was cleared, so it reports the stored action.
                if (mainActivity != null) {
                    createWeightInputRecords();
                    mainActivity.onComplete(inputAction, localError, webResponseEntity);
                }
            }
            else if (webResponseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_GRAPH_DATA) {
                // Graph data leads to the goal request, and the goal then leads to the weight and
                // fat requests, which completes the chain.
                new WebPFGoal(mainActivity).loadData(true, true);
            }
            else if (webResponseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_GOAL) {
                // Uses from, to, limit, offset and order as they stand. getEstimationGraph does
                // not assign them, so they keep the last values set.
                new WebPFWeightRecords(mainActivity).loadData(true, from, to, limit, offset, order);
            }
        }
        else //エラーがあった場合
        {
            // API errors keep the caller's localError. Other failures are reported as
            // WEB_COMMUNICATION_FAIL instead.
            if (webResponseEntity.isApiError()) {
                if (mainActivity != null) {
                    // Only these five actions are reported. Any other stored action ends silently.
                    if (inputAction == InputAction.WEIGHT_ADD
                            ||
                            inputAction == InputAction.WEIGHT_DELETE
                            ||
                            inputAction == InputAction.WEIGHT_GET
                            ||
                            inputAction == InputAction.WEIGHT_GET_SUMMARY
                            ||
                            inputAction == InputAction.WEIGHT_SET
                    ) {
                        mainActivity.onComplete(inputAction, localError, webResponseEntity);
                    }
                }
            }
            else {
                if (mainActivity != null) {
                    if (inputAction == InputAction.WEIGHT_ADD
                                    ||
                                    inputAction == InputAction.WEIGHT_DELETE
                                    ||
                                    inputAction == InputAction.WEIGHT_GET
                                    ||
                                    inputAction == InputAction.WEIGHT_GET_SUMMARY
                                    ||
                                    inputAction == InputAction.WEIGHT_SET
                            ) {
                        mainActivity.onComplete(inputAction, LocalError.WEB_COMMUNICATION_FAIL, webResponseEntity);
                    }
                }
            }
        }
    }
    /**
     * Merges the work weight and fat tables into one input record per date and rebuilds the work
     * input table from them.
     */
    private void createWeightInputRecords()
    {
        final Map<String, WeightInputRecordEntity> workWeightInputRecordEntityMap = new HashMap<>();
        final List<WorkBodyWeightRecordEntity> workBodyWeightRecordEntities = WorkBodyWeightRecordsModel.selectAll(workDatabase);
        for (final WorkBodyWeightRecordEntity record : workBodyWeightRecordEntities)
        {
            final WeightInputRecordEntity weightInputRecordEntity = new WeightInputRecordEntity();
            weightInputRecordEntity.setDate(record.getDate());
            weightInputRecordEntity.setWeightId(record.getId());
            weightInputRecordEntity.setWeight(record.getValue());
            // Keyed by date string, so if two weight rows share a date, the later one replaces the
            // earlier.
            workWeightInputRecordEntityMap.put(record.getDate(), weightInputRecordEntity);
        }
        final List<WorkBodyFatRecordEntity> workBodyFatRecordEntities = WorkBodyFatRecordsModel.selectAll(workDatabase);
        for (final WorkBodyFatRecordEntity record : workBodyFatRecordEntities)
        {
            // A fat row fills in the weight record for the same date, or starts a fat-only record
            // when that date has no weight.
            final WeightInputRecordEntity weightInputRecordEntity = workWeightInputRecordEntityMap.get(record.getDate());
            if (weightInputRecordEntity == null) {
                final WeightInputRecordEntity newWeightInputRecordEntity = new WeightInputRecordEntity();
                newWeightInputRecordEntity.setDate(record.getDate());
                newWeightInputRecordEntity.setFatId(record.getId());
                newWeightInputRecordEntity.setFat(record.getValue());
                workWeightInputRecordEntityMap.put(record.getDate(), newWeightInputRecordEntity);
            }
            else {
                weightInputRecordEntity.setFatId(record.getId());
                weightInputRecordEntity.setFat(record.getValue());
                workWeightInputRecordEntityMap.put(record.getDate(), weightInputRecordEntity);
            }
        }
        // The whole table is replaced. Rows go in HashMap iteration order, which is not date
        // order.
        WorkWeightInputRecordsModel.deleteAll(workDatabase);
        for (final Map.Entry<String, WeightInputRecordEntity> map : workWeightInputRecordEntityMap.entrySet()) {
            WorkWeightInputRecordsModel.insertOne(workDatabase, map.getValue());
        }
    }

}
