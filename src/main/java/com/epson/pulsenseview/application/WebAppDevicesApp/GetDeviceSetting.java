/*
 * Request spec for reading the user's device settings from the web API with GET. The overridden
 * getters supply the URL, method and headers, and responseProcessing handles the reply. It checks
 * the request code and parses the UTF-8 JSON body with Gson. When an entity results, it replaces
 * the stored device-setting row and the matching preferences through storeResult.
 */
package com.epson.pulsenseview.application.WebAppDevicesApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.web.WebDeviceSettingEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkDeviceSettingRecordModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * アプリ内部からこのサーバーのAPI実行して、結果を取得する為の仕様クラスです。
 *
 */
public class GetDeviceSetting
        extends BaseDeviceSetting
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
        // For user id u the URL is host + /pulsense-webapi/1/users/u/device_setting, the same path
        // that SetDeviceSetting uses with PUT.
        String url = AppConfig.getWebApiHostName();
        url += "/pulsense-webapi/1/users";
        url += "/" + userId + "/device_setting";
        return url;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getAuthorization() {
        // A null access token gives the header text Bearer null.
        return "Bearer " + UserDefault.getAccessToken();
    }

    @Override
    public String getAccept() {
        return "application/json;charset=utf-8";
    }

    @Override
    public String getContentType() {
        // No charset is declared here, unlike SetDeviceSetting, which declares UTF-8.
        return "application/json";
    }

    @Override
    public void responseProcessing(WebResponseEntity response) {
        Gson gson = new Gson();
        WebDeviceSettingEntity settingEntity = null;

        // Any other request code stops processing with an exception before the body is read.
        if(response.getEpsonWebRequestCode() != EpsonWebRequestCode.GET_DEVICE_SETTING) {
            throw new BadLogicException("期待してないコード:" + response.getEpsonWebRequestCode());
        }

        /**
         * responseからSettingEntityに変換する。
         */
        try {
            // Parse failures are printed and leave settingEntity null.
            settingEntity = gson.fromJson(new String(response.getBody(), "UTF-8"), WebDeviceSettingEntity.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // With no entity, the stored row and the preferences stay as they were.
        if (settingEntity == null) {
            return;
        }

        /**
         * DBに保存する
         */
        Database database = Database.open(true);
        // No isOk() check is made here, unlike GetAlarmSetting. The table is cleared for every
        // parsed response that has this request code, and storeResult then inserts the single new row.
        WorkDeviceSettingRecordModel.deleteAll(database);

        //  DBに保存する
        storeResult(database, settingEntity);
    }
}
