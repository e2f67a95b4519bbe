/*
 * Builds the PUT request that sends the manual sleep setting (enable flag, start and end times) to
 * the web API, and records the setting the server returns. The request parts match GetSleepSetting
 * except for the PUT method and a content type that names the UTF-8 charset. After a request-code
 * check, the reply body is decoded with Gson. A null result, from a caught parse error or an empty
 * body, stops processing. Otherwise the work sleep-setting table is cleared and given one record
 * copied from the reply.
 */
package com.epson.pulsenseview.application.WebAppSleepSettingApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.sqlite.WorkSleepSettingRecordEntity;
import com.epson.pulsenseview.entity.web.WebSleepSettingEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkSleepSettingRecordModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * 睡眠設定をする
 *
 * Webアップロードするデーター
 * {
 * "enable_flag": true or false,
 * "start_time": "String",
 * "end_time": "String"
 * }
 */
public class SetSleepSetting extends EpsonWebRequestSpecImpl implements EpsonWebRequestSpec {

    @Override public String getUrl() {
        if(UserDefault.getUserId() == null){
            throw new BadLogicException("UserDefault.getUserId() is null");
        }
        // This is the same endpoint as the GET request; the PUT method is what makes the call an
        // update.
        return AppConfig.getWebApiHostName() + "/pulsense-webapi/1/users" + "/" + UserDefault.getUserId() + "/manual_sleep_setting";
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.PUT;
    }

    @Override public String getAuthorization() {
        return "Bearer " + UserDefault.getAccessToken();
    }

    @Override public String getAccept() {
        return "application/json;charset=utf-8";
    }

    @Override public String getContentType() {
        return "application/json;charset=utf-8";
    }

    /**
     * Webからのレスポンス処理を行う
     *
     * @param response Webからのレスポンス
     */
    @Override
    public void responseProcessing(WebResponseEntity response) {
        // 期待しているレスポンスか確認する
        if (response.getEpsonWebRequestCode() != EpsonWebRequestCode.SET_SLEEP_SETTING) {
            // A response tagged with any other request code is refused before its body is read.
            throw new BadLogicException("期待してないコード:" + response.getEpsonWebRequestCode());
        }
        Gson gson = new Gson();
        // It stays null if decoding throws, because both caught exceptions only print a stack
        // trace.
        WebSleepSettingEntity bodyEntity = null;
        try {
            bodyEntity = gson.fromJson(new String(response.getBody(), "UTF-8"), WebSleepSettingEntity.class);
        } catch (JsonSyntaxException jse) {
            //TODO 例外処理
            jse.printStackTrace();
        } catch (UnsupportedEncodingException uee) {
            //TODO 例外処理
            uee.printStackTrace();
        }
        // Returning on null leaves the previously stored setting untouched.
        if (bodyEntity == null) {
            return;
        }
        Database database = Database.open(true);
        // Clearing before inserting keeps one row, so readers of the work table see only the
        // setting the server just returned.
        WorkSleepSettingRecordModel.deleteAll(database);
        WorkSleepSettingRecordEntity workEntity = new WorkSleepSettingRecordEntity();
        workEntity.setEnableFlag(bodyEntity.getEnable_flag());
        workEntity.setStartTime(bodyEntity.getStart_time());
        workEntity.setEndTime(bodyEntity.getEnd_time());
        WorkSleepSettingRecordModel.insertOne(database, workEntity);
    }

}
