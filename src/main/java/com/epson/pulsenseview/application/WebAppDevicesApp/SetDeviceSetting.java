/*
 * Request spec for saving device settings to the web API with PUT on the same user path as
 * GetDeviceSetting. The overridden getters describe the request, with UTF-8 declared in both
 * Content-Type and Accept. responseProcessing checks the reply's request code, parses its JSON
 * body with Gson and clears the device-setting work table. It then stores the returned setting,
 * which storeResult also copies into preferences.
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
public class SetDeviceSetting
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
        // For user id u the URL is host + /pulsense-webapi/1/users/u/device_setting.
        String url = AppConfig.getWebApiHostName();
        url += "/pulsense-webapi/1/users";
        url += "/" + userId + "/device_setting";
        return url;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.PUT;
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
        return "application/json;charset=utf-8";
    }

    /**
     * The reply's HTTP status is not consulted; only the request code and the parse result decide
     * whether the stored setting is replaced.
     */
    @Override
    public void responseProcessing(WebResponseEntity response) {
        //　コード　値チェック
        if(response.getEpsonWebRequestCode() != EpsonWebRequestCode.SET_DEVICE_SETTING){
            // Any other request code ends processing with an exception; nothing is parsed or
            // stored.
            throw new BadLogicException("期待してないコード:" + response.getEpsonWebRequestCode());
        }

        Gson gson = new Gson();
        /**
         * responseからWebDeviceSettingEntityに変換する。
         */
        WebDeviceSettingEntity webSettingEntity = null;

        try {
            // The body is decoded as UTF-8, the charset declared in both Accept and Content-Type.
            // Parse errors are printed and leave the stored setting untouched.
            webSettingEntity = gson.fromJson(new String(response.getBody(), "UTF-8"), WebDeviceSettingEntity.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //  Entityの中身を保存する。

        Database database = Database.open(true);
        // Deleting before storeResult keeps a single device-setting row, since storeResult only
        // inserts.
        WorkDeviceSettingRecordModel.deleteAll(database);

        //  DBに保存する
        storeResult(database, webSettingEntity);
    }
}
