/*
 * Request spec for reading the user's alarm settings from the web API with GET. The overridden
 * getters supply the URL, method and headers, and responseProcessing handles the reply. It checks
 * the request code and parses the UTF-8 JSON body with Gson. Only when the response is OK and
 * parsed does it replace all stored alarm rows with the five from the body through storeResult.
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
public class GetAlarmSetting extends BaseAlarmSetting
    implements EpsonWebRequestSpec {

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
        // For user id u the result is host + /pulsense-webapi/1/users/u/alarm_setting, the same
        // path that SetAlarmSetting uses with PUT.
        String url = AppConfig.getWebApiHostName();
        url += "/pulsense-webapi/1/users";
        url += "/" + userId + "/alarm_setting";
        return url;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getAuthorization() {
        // The access token is read on each call, so the header follows the current token; a null
        // token gives the text Bearer null.
        return "Bearer " + UserDefault.getAccessToken();
    }

    @Override
    public String getAccept() {
        return "application/json;charset=utf-8";
    }

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public void responseProcessing(WebResponseEntity response) {
        Gson gson = new Gson();
        WebAlarmSettingEntity entity = null;

        // A response with any other request code is rejected with an exception before the body is
        // parsed or anything is stored.
        if(response.getEpsonWebRequestCode() != EpsonWebRequestCode.GET_ALARM_SETTING) {
            throw new BadLogicException("期待してないコード:" + response.getEpsonWebRequestCode());
        }

        /**
         * responseからWebAlarmSettingEntityに変換する。
         */
        try {
            // Parse failures are only printed; entity stays null, and the check below then skips
            // the database.
            entity = gson.fromJson(new String(response.getBody(), "UTF-8"), WebAlarmSettingEntity.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if( response.isOk() && entity != null ) {
            // 正常な時のみDBに保存する
            //  WebAlarmSettingを保存する。
            Database database = Database.open(true);
            // Deleting first leaves exactly the five rows from this response, since storeResult
            // only inserts.
            WorkAlarmSettingRecordsModel.deleteAll(database);

            //  DBに保存する
            storeResult(database, entity);
        }

    }
}
