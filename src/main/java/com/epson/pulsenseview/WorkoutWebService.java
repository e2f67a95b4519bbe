/*
 * Serves workout requests sent by intent. A get request syncs a date range of workouts from the
 * web platform into the SQLite cache, an update request sends name, memo, type and event changes,
 * and a delete request removes a workout by id. onHandleIntent checks the extras in the order get,
 * update, delete and acts only on the first one present; each path stores the web response on a
 * response entity, which is then broadcast to this app's package. When the server reports a
 * workout as not found, its cached row and pulse records are dropped. After a successful full
 * download, the get path also deletes cached workouts in the range that the server no longer
 * returned, unless they match data that is saved but not yet sent.
 */
package com.epson.pulsenseview;

import android.content.Intent;

import com.epson.pulsenseview.application.WebPFWorkoutRecords;
import com.epson.pulsenseview.application.WebPFWorkoutRecordsApp.GetWorkout;
import com.epson.pulsenseview.application.WebPFWorkoutRecordsApp.SetWorkout;
import com.epson.pulsenseview.ble.model.BinaryModelFactory;
import com.epson.pulsenseview.ble.model.WorkoutModel;
import com.epson.pulsenseview.ble.utility.SimpleDate;
import com.epson.pulsenseview.ble.utility.SimpleTime;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.WorkoutAction;
import com.epson.pulsenseview.entity.sqlite.SaveWorkoutRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkWorkoutRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.entity.workout.WorkoutServiceGetRequestEntity;
import com.epson.pulsenseview.entity.workout.WorkoutServiceResponseEntity;
import com.epson.pulsenseview.entity.workout.WorkoutServiceUpdateRequestEntity;
import com.epson.pulsenseview.model.sqlite.CacheWorkoutPulseRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheWorkoutRecordsModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.SaveWorkoutRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkoutRecoredsModel;
import com.epson.pulsenseview.utility.LogUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WorkoutWebService extends BaseIntentService {

    /**
     * Reopened by init for each intent, and shared by the get, update and delete paths.
     */
    private Database cacheDatabase;
    /**
     * Guards only the get path: it is set before getProcess and cleared after the broadcast.
     */
    private boolean mDownloading;


    public WorkoutWebService() {
        super(LogUtils.m());
        LogUtils.d("Constractor");
    }

    //
    // DB初期化
    //
    public void init() {
        cacheDatabase = Database.open(false);
    }


    @Override
    protected void onHandleIntent(Intent workIntent) {
        LogUtils.d(LogUtils.m() +"request:"+workIntent.getSerializableExtra("request"));
        WorkoutServiceGetRequestEntity getRequestEntity = (WorkoutServiceGetRequestEntity) workIntent.getSerializableExtra("getRequest");
        WorkoutServiceUpdateRequestEntity updateRequestEntity = (WorkoutServiceUpdateRequestEntity) workIntent.getSerializableExtra("updateRequest");
        // All three extras are read, but only one is acted on; when several are present, get wins,
        // then update, then delete.
        String deleteWorkoutId = workIntent.getStringExtra("deleteRequest");

        init();

        WorkoutServiceResponseEntity response;

        //Workout Get
        if (getRequestEntity != null) {

            // A get that arrives while one is still downloading is dropped without a broadcast.
            if (mDownloading) {
                return;
            }
            mDownloading = true;

            response = new WorkoutServiceResponseEntity();
            response.setWorkoutAction(WorkoutAction.WORKOUT_GET);

            response = getProcess(getRequestEntity, response);

            sendBroadcast(response);
            mDownloading = false;
            //Workout Update
        } else if (updateRequestEntity != null) {
            // Runs only when the intent has no get request.
            response = new WorkoutServiceResponseEntity();
            response.setWorkoutAction(WorkoutAction.WORKOUT_SET);

            response = updateProcess(updateRequestEntity, response);

            sendBroadcast(response);

            //Workout Delete
        } else if (deleteWorkoutId != null) {
            // Runs only when there is neither a get request nor an update request.
            response = new WorkoutServiceResponseEntity();
            response.setWorkoutAction(WorkoutAction.WORKOUT_DEL);

            response = deleteProcess(deleteWorkoutId, response);

            sendBroadcast(response);
        }
    }

    /**
     * 指定範囲の運動結果を取得
     *
     */
    private WorkoutServiceResponseEntity getProcess(WorkoutServiceGetRequestEntity request, WorkoutServiceResponseEntity responseEntity) {
        WebResponseEntity webResponseEntity;

        //　キャッシュから指定範囲の運動結果取得

        Date startTime = request.getFrom();
        Date endTime = request.getTo();
        // The argument indexes {0} and {1} pick the first and second entries of datas, so mfF
        // formats the start and mfT the end, each as a yyyy-MM-dd string. The millisecond longs
        // are accepted because DateFormat formats Numbers as epoch milliseconds.
        MessageFormat mfF = new MessageFormat("{0,date,yyyy-MM-dd}");
        MessageFormat mfT = new MessageFormat("{1,date,yyyy-MM-dd}");
        Object[] datas = {startTime.getTime(), endTime.getTime()};
        String from_str = mfF.format(datas);
        String to_str = mfT.format(datas);

        // Cached workouts already in the range. Each one the server returns is struck from the
        // list below, so whatever is left are deletion candidates.
        List<WorkWorkoutRecordEntity> cache_local_all = CacheWorkoutRecordsModel.select(cacheDatabase, from_str, to_str);

        // cache_local_all_id : startDate,endDate,startTime,endTime から取得したキャッシュリスト
        List<String> cache_local_all_id = new ArrayList<>();

        for (int index = 0; index < cache_local_all.size(); index++) {
            cache_local_all_id.add(cache_local_all.get(index).getLocalId());
        }

        List<WorkWorkoutRecordEntity> web_data = new ArrayList<>();
        int page = 0;

        // 指定範囲の運動結果を全てwebから取得する
        while (true) {
            // As in the pulse service: full pages come before the current one, so this is page
            // times limit (0, 100, 200… for a limit of 100).
            int offset = web_data.size() * page;
            WebPFWorkoutRecords webPFWorkoutRecords = new WebPFWorkoutRecords(this);
            webResponseEntity = webPFWorkoutRecords.loadData(false, true, from_str, to_str, request.getLimit(), offset, request.getOrder());
            responseEntity.setWebResponseEntity(webResponseEntity);

            if (null == webResponseEntity) {
                return responseEntity;
            } else if (webResponseEntity.isOk()) {
                web_data = GetWorkout.parseEntity(webResponseEntity);
                // Upserted before the id check, so each returned record can be found in the cache
                // by its server id.
                CacheWorkoutRecordsModel.insertOrUpdateAll(cacheDatabase, web_data);
                for (int index = 0; index < web_data.size(); index++) {
                    // Maps the server id to its cached local id and removes that id from the
                    // candidates, because the server still has this workout.
                    WorkWorkoutRecordEntity id_check = CacheWorkoutRecordsModel.selectResourceId(cacheDatabase, web_data.get(index).getId());
                    if (id_check != null) {
                        int removeIndex = cache_local_all_id.indexOf(id_check.getLocalId());
                        if (-1 < removeIndex) {
                            cache_local_all_id.remove(removeIndex);
                        }
                    }
                }

                // A short page means the download is complete; only then are stale cached workouts
                // cleaned up, once, before the loop ends.
                if (web_data.size() < request.getLimit()) {
                    // 運動、脈拍データ削除
                    List<SaveWorkoutRecordEntity> saveEntityList = null;            // 未APサーバーに保存の運動データ取得
                    // Workout records saved locally but not yet sent to the server; a null filter
                    // is passed to selectAll.
                    saveEntityList = SaveWorkoutRecordsModel.selectAll(cacheDatabase, null);
                    // 脈拍削除
                    // 運動削除
                    for (String delete_localid : cache_local_all_id) {
                        WorkWorkoutRecordEntity db_del = CacheWorkoutRecordsModel.selectLocalId(Database.open(false), delete_localid);
                        // A candidate that is no longer in the cache is skipped.
                        if (db_del == null) {
                            continue;
                        } else {
                            // キャッシュ削除時に開始日時、終了日時が合致している未送信データがあれば対象外とする
                            boolean isDoubleSend = true;            // 未送信データとの合致判定の結果(true:合致なし)
                            WorkoutModel addworkoutModel = null;
                            for (SaveWorkoutRecordEntity saveEntity : saveEntityList) {
                                // Decodes the saved binary summary into a WorkoutModel so that its
                                // start and finish date and time can be compared.
                                addworkoutModel = (WorkoutModel) BinaryModelFactory.create(WorkoutModel.class, saveEntity.getSummary());
                                // 開始日時、終了日時の合致判定
                                String dbDelSimpleDateTime = WorkoutRecoredsModel.generateDummyETag(new SimpleDate(db_del.getStartDate()), new SimpleTime(db_del.getStartTime()), new SimpleDate(db_del.getEndDate()), new SimpleTime(db_del.getEndTime()));
                                String addSimpleDateTime = WorkoutRecoredsModel.generateDummyETag(addworkoutModel.getStartDate(), addworkoutModel.getStartTime(), addworkoutModel.getFinishDate(), addworkoutModel.getFinishTime());
                                if (dbDelSimpleDateTime.equals(addSimpleDateTime)) {
                                    isDoubleSend = false;
                                    break;
                                }
                            }

                            // Only a cached workout with no matching unsent record is deleted. Its
                            // pulses are removed by server id when it has one, and then its row by
                            // local id.
                            if (isDoubleSend) {
                                if (db_del.getId() != null) {
                                    CacheWorkoutPulseRecordsModel.delete(cacheDatabase, db_del.getId());
                                }
                                CacheWorkoutRecordsModel.delete(cacheDatabase, delete_localid);
                            }
                        }
                    }
                    break;
                }
            } else {
                // A failed page stops paging without deleting anything; the error stays on the
                // response.
                break;
            }
            page++;
        }

        return responseEntity;
    }


    /**
     * 運動データイベント更新
     *
     * @param request リクエストEntity
     */
    private WorkoutServiceResponseEntity updateProcess(WorkoutServiceUpdateRequestEntity request, WorkoutServiceResponseEntity responseEntity) {
        WebResponseEntity webResponseEntity;

        // 運動データ更新(event更新)
        WebPFWorkoutRecords webPFWorkoutRecords = new WebPFWorkoutRecords(this);
        // Sends the edited fields for the workout with the given server id.
        webResponseEntity = webPFWorkoutRecords.updateData(false, request.getId(), request.getName(), request.getMemo(), request.getType(),request.getEvent());
        responseEntity.setWebResponseEntity(webResponseEntity);

        if (webResponseEntity != null) {
            if (webResponseEntity.isOk()) {
                // サーバ更新成功したら、ローカルのキャッシュも更新する
                WorkWorkoutRecordEntity entity = SetWorkout.parseEntity(webResponseEntity);
                // The cached row is replaced with the entity the server returned, so the cache
                // mirrors the server's state after the update.
                CacheWorkoutRecordsModel.update(cacheDatabase, entity);
            } else {
                // The workout is gone on the server, so its cached pulses and cached row are
                // removed to match. Other errors leave the cache unchanged.
                if (webResponseEntity.getLocalError() == LocalError.WEB_WORKOUT_NOT_FOUND) {
                    //操作対象のリソースが見つからない。
                    CacheWorkoutPulseRecordsModel.delete(cacheDatabase, request.getId());
                    WorkWorkoutRecordEntity db_del = CacheWorkoutRecordsModel.selectResourceId(cacheDatabase, request.getId());
                    if (db_del != null) {
                        CacheWorkoutRecordsModel.delete(cacheDatabase, db_del.getLocalId());
                    }
                }
            }
        }

        return responseEntity;
    }

    /**
     * 運動データイベント削除
     *
     */
    private WorkoutServiceResponseEntity deleteProcess(String workoutId, WorkoutServiceResponseEntity responseEntity) {
        WebResponseEntity webResponseEntity;

        // 運動削除(event削除)
        WebPFWorkoutRecords webPFWorkoutRecords = new WebPFWorkoutRecords(this);
        // Deletion on the server comes first; the cache is changed only according to its result.
        webResponseEntity = webPFWorkoutRecords.deleteData(workoutId);
        responseEntity.setWebResponseEntity(webResponseEntity);
        if (webResponseEntity != null) {
            if (webResponseEntity.isOk()) {

                // サーバ削除成功したら、ローカルのキャッシュも削除する
                // 削除対象を取得保持
                WorkWorkoutRecordEntity db_del = CacheWorkoutRecordsModel.selectResourceId(cacheDatabase, workoutId);
                // Cache rows are removed only when the workout is cached. Its pulses are deleted
                // first, by server id, and then the workout row by local id.
                if (db_del != null) {
                    // cacheDBから選択したイベントを削除する
                    // 削除対象のイベントに紐づく脈拍データも削除する
                    CacheWorkoutPulseRecordsModel.delete(cacheDatabase, workoutId);
                    CacheWorkoutRecordsModel.delete(cacheDatabase, db_del.getLocalId());
                }
            } else {
                // A not-found reply means the workout is already gone on the server, so the cache
                // is cleaned the same way as after a successful delete.
                if (webResponseEntity.getLocalError() == LocalError.WEB_WORKOUT_NOT_FOUND) {
                    //操作対象のリソースが見つからない。
                    CacheWorkoutPulseRecordsModel.delete(cacheDatabase, workoutId);
                    WorkWorkoutRecordEntity db_del = CacheWorkoutRecordsModel.selectResourceId(cacheDatabase, workoutId);
                    if (db_del != null) {
                        CacheWorkoutRecordsModel.delete(cacheDatabase, db_del.getLocalId());
                    }
                }
            }
        }

        return responseEntity;
    }

    /**
     * 取得結果をブロードキャストで送信
     *
     * @param response WebAPI通信結果を保持したEntity
     */
    private void sendBroadcast(WorkoutServiceResponseEntity response) {
        Intent broadCastIntent = new Intent();
        // Same action as the pulse broadcast, "W310_COMMON_ACTION"; the extra key "WORKOUT" tells
        // receivers this is a workout result, and setPackage confines delivery to this app.
        broadCastIntent.putExtra("WORKOUT", response);
        broadCastIntent.setAction("W310_COMMON_ACTION");
        broadCastIntent.setPackage(getPackageName());
        sendBroadcast(broadCastIntent);
    }
}
