/*
 * Fetches a page of the user's sleep records. It either stores them in the work sleep table or,
 * through the static parseEntity, hands them back as WorkSleepRecordEntity objects without
 * touching the database. The URL carries four placeholders, for target, limit, offset and order,
 * which are filled later by formatting. responseProcessing checks the request code and parses the
 * body. When a database write is requested, it replaces the whole table inside one transaction.
 */
package com.epson.pulsenseview.application.WebPFSleepRecordsApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.sqlite.WorkSleepRecordEntity;
import com.epson.pulsenseview.entity.web.WebSleepRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.entity.webresponse.WebSleepRecordsEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.GsonHelper;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkSleepRecordsModel;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * WebAPI Sleeps GET /1/wellness/users/{user_id}/sleeps/
 */
public class GetSleep extends BaseSleep implements EpsonWebRequestSpec {

    @Override
    public String getUrl() {
        // The user id is checked before the URL is built, so a missing id fails with
        // BadLogicException. Otherwise string concatenation would put "null" into the path.
        if(UserDefault.getUserId() == null) {
            throw new BadLogicException();
        }

        String url = AppConfig.getWebPfHostName();
        url += "/1/wellness/users/" + UserDefault.getUserId() + "/sleeps/";
        url += "?target=%s";
        url += "&limit=%s";
        url += "&offset=%s";
        url += "&order=%s";
        return url;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getAuthorization() {
        return "Bearer " + UserDefault.getAccessToken();
    }

    @Override
    public String getContentType() {       //Content-Typeヘッダーの値を返す。
        return null;
    }

    @Override
    public String getAccept() {                 //Acceptヘッダーの値を返す。
        return "application/json;charset=utf-8";
    }

    @Override
    public void responseProcessing(WebResponseEntity entity) {
        LogUtils.d("sleep check null responseProcessing(): start");
        if(entity.getEpsonWebRequestCode() != EpsonWebRequestCode.GET_SLEEP) {
            throw new BadLogicException("期待してないコード:" + entity.getEpsonWebRequestCode());
        }

        WebSleepRecordsEntity sleepRecordsEntity = GsonHelper.fromJson(entity, WebSleepRecordsEntity.class);
        // Unlike GetPulse, the response status is not checked here. A null parse result, or a
        // response that does not request a write, leaves the table untouched.
        if (entity.isResultDbWrite() && sleepRecordsEntity != null) {
            Database database = Database.open(true);
            // Here the delete runs after beginTransaction, so it belongs to the same transaction
            // as the inserts.
            database.beginTransaction();
            WorkSleepRecordsModel.deleteAll(database);
            try{
                for(WebSleepRecordEntity sleepRecordEntity:sleepRecordsEntity.getItems()){
                    LogUtils.d("sleep check null responseProcessing():" + sleepRecordEntity.getStart_date() + " / " + sleepRecordEntity.getEnd_date() + sleepRecordEntity.getDuration_l1() + " / " + sleepRecordEntity.getEnd_date() + sleepRecordEntity.getDuration_l4());
                    storeResult(database,sleepRecordEntity);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Returns an empty list when parsing yields null. It does not look at isOk or isResultDbWrite,
     * so callers decide those themselves.
     */
    public static List<WorkSleepRecordEntity> parseEntity(WebResponseEntity entity) {
        List<WorkSleepRecordEntity> recordEntityList = new ArrayList<WorkSleepRecordEntity>();

        // GetSleep で呼び出されたことを確認
        if(entity.getEpsonWebRequestCode() != EpsonWebRequestCode.GET_SLEEP) {
            // 期待してないコード
            throw new BadLogicException("期待してないコード:" + entity.getEpsonWebRequestCode());
        }
        WebSleepRecordsEntity response = GsonHelper.fromJson(entity, WebSleepRecordsEntity.class);
        if(response != null) {
            for (WebSleepRecordEntity model : response.getItems()) {
                recordEntityList.add(toWorkEntity(model));
            }
        }
        return recordEntityList;
    }
}
