/*
 * Request spec for saving alarm settings to the web API with PUT on the same user path as
 * GetAlarmSetting. The overridden URL, method and header getters describe the request, and
 * Content-Type here declares UTF-8. When the reply arrives, responseProcessing checks its request
 * code and parses the JSON body with Gson. If that yields an entity, it clears the alarm work
 * table and stores the five alarms that the body returned.
 */
package com.epson.pulsenseview.application.WebAppAlarmApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.web.WebAlarmSettingEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkAlarmSettingRecordsModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * アプリ内部からこのサーバーのAPI実行して、結果を取得する為の仕様クラスです。
 *
 */
public class SetAlarmSetting extends BaseAlarmSetting
    implements EpsonWebRequestSpec
{
    @Override
    public String getUrl() {
        String userId = UserDefault.getUserId();
        if (userId == null) {
            // noinspection DanglingJavadoc
            /**
             * userIdがnullのまま、API実行することはできません。
             * 制御する事。
             */
            throw new BadLogicException("UserDefault.getUserId() is null");
        }
        // For user id u this yields host + /pulsense-webapi/1/users/u/alarm_setting.
        String url = AppConfig.getWebApiHostName();
        url += "/pulsense-webapi/1/users";
        url += "/" + userId + "/alarm_setting";
        return url;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.PUT;
    }

    @Override
    public String getAuthorization() {
        // A null access token still produces a header, with the text Bearer null.
        return "Bearer " + UserDefault.getAccessToken();
    }

    @Override
    public String getAccept() {
        return "application/json;charset=utf-8";
    }

    @Override
    public String getContentType() {
        return "application/json;charset=utf-8";
    }

    /**
     * Unlike GetAlarmSetting, this does not check isOk(). The stored alarms are replaced whenever
     * the request code matches and the body parses.
     */
    @Override
    public void responseProcessing(WebResponseEntity response) {
        //　コード　値チェック
        if(response.getEpsonWebRequestCode() != EpsonWebRequestCode.SET_ALARM_SETTING){
            // Any other request code ends processing with an exception, before parsing or touching
            // the database.
            throw new BadLogicException("期待してないコード:" + response.getEpsonWebRequestCode());
        }

        Gson gson = new Gson();
        WebAlarmSettingEntity entity = null;
        /**
         * responseからWebAlarmSettingEntityに変換する。
         */
        try {
            // A JsonSyntaxException or an unsupported charset is printed and leaves entity null.
            entity = gson.fromJson(new String(response.getBody(), "UTF-8"), WebAlarmSettingEntity.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //  Entityの中身を保存する。
        if (entity == null) {
            // With no parsed entity, the existing alarm rows are kept as they are.
            return;
        }
        Database database = Database.open(true);
        // Clearing first leaves exactly the five rows from this response, since storeResult only
        // inserts.
        WorkAlarmSettingRecordsModel.deleteAll(database);

        //  DBに保存する
        storeResult(database, entity);
    }
}
