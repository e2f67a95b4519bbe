/*
 * Fetches the user's height and physical activity level with a GET and turns the JSON reply into
 * work records. parseEntity is public and static, so the conversion can run without a request
 * object. responseProcessing calls it first. Then, when the response is flagged for database
 * writes, it replaces the work table's rows inside a transaction and upserts the same list into
 * the cache store. The work rows go through Database.open(true) and the cache rows through
 * Database.open(false).
 */
package com.epson.pulsenseview.application.WebPFBasicInfoApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.sqlite.WorkBasicInfoRecordEntity;
import com.epson.pulsenseview.entity.webresponse.BasicInfoEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.GsonHelper;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.CacheBasicInfoRecordModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkBasicInfoRecordModel;

import java.util.ArrayList;
import java.util.List;

public class GetBasicInfo extends EpsonWebRequestSpecImpl implements EpsonWebRequestSpec {


    @Override
    public String getUrl() {
        String hostName = AppConfig.getWebPfHostName();
        String urlStr = hostName + "/1/wellness/users";
        // Result is host + "/1/wellness/users/<userId>/basic_info/".
        urlStr = urlStr + "/" + UserDefault.getUserId() + "/basic_info/";
        return urlStr;
    }

    public HttpMethod getMethod(){
        return HttpMethod.GET;
    }

    @Override
    public String getAuthorization(){
        return "Bearer " + UserDefault.getAccessToken();
    }

    @Override
    public void responseProcessing(WebResponseEntity webResponseEntity){
        // Parsing happens before the write check, so a wrong code throws even when nothing would
        // be stored.
        List<WorkBasicInfoRecordEntity> entityList = parseEntity(webResponseEntity);
        if (webResponseEntity.isResultDbWrite()){
            Database db = Database.open(true);
            // The delete runs before beginTransaction and is outside it. Only the inserts below
            // are grouped in the transaction.
            WorkBasicInfoRecordModel.deleteAll(db);
            db.beginTransaction();
            try { // トランザクションここから
                for (WorkBasicInfoRecordEntity entity : entityList) {
                    WorkBasicInfoRecordModel.insertOne(db, entity);
                }
                // If an insert throws, this line is never reached, and endTransaction in the
                // finally block closes the transaction without it having been marked successful.
                db.setTransactionSuccessful();
            }finally {
                db.endTransaction();
            }
            Database cacheDB = Database.open(false);
            // The cache receives the same list, which can be empty when the body did not parse.
            CacheBasicInfoRecordModel.insertOrUpdateAll(cacheDB, entityList);
        }
    }

    /**
     * WebResponseからEntityクラスに変換
     */
    public static List<WorkBasicInfoRecordEntity> parseEntity(WebResponseEntity webResponseEntity){
        // The list ends with zero or one record: one when the body maps to a BasicInfoEntity,
        // otherwise none.
        List<WorkBasicInfoRecordEntity> entityList = new ArrayList<>();
        EpsonWebRequestCode epsonCode = webResponseEntity.getEpsonWebRequestCode();
        if (epsonCode != EpsonWebRequestCode.GET_BASIC_INFO){
            throw new BadLogicException("期待してないコード:" + webResponseEntity.getEpsonWebRequestCode());
        }

        // A null result from GsonHelper.fromJson leaves the list empty instead of throwing.
        BasicInfoEntity optionalEntity = GsonHelper.fromJson(webResponseEntity, BasicInfoEntity.class);
        if (optionalEntity != null) {
            WorkBasicInfoRecordEntity workBasicInfoRecordEntity = new WorkBasicInfoRecordEntity();
            workBasicInfoRecordEntity.setHeight(optionalEntity.getHeight());
            // Only height and physical activity level are copied into the work record; its other
            // fields are not set here.
            workBasicInfoRecordEntity.setPhysicalActivityLevel(optionalEntity.getPhysical_activity_level());
            entityList.add(workBasicInfoRecordEntity);
        }
        return entityList;
    }


    @Override
    public String getAccept(){
        return "application/json;charset=utf-8";
    }
    @Override
    public String getContentType(){
        // No Content-Type is given, since this GET carries no body.
        return null;
    }


}
