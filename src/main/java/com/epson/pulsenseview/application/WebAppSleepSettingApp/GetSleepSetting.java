/*
 * Builds the GET request for the user's manual sleep setting and stores the reply locally. The
 * framework reads the URL (host name, user id and the manual_sleep_setting path), the JSON media
 * types and the Bearer header, then passes the response to responseProcessing. That method checks
 * the request code and decodes the UTF-8 body with Gson into an entity holding an enable flag and
 * start and end times. It then replaces the contents of the work sleep-setting table with one
 * record built from that entity. Unlike the physical-fitness requests, this one updates no cache
 * table.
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
 * 睡眠設定を取得する
 * <p/>
 * Webからデータを取得する
 * {
 * "enable_flag",
 * "start_time",
 * "end_time"
 * }
 */
public class GetSleepSetting extends EpsonWebRequestSpecImpl implements EpsonWebRequestSpec {

    @Override public String getUrl() {
        // The path segment cannot be filled without a user id, so a missing one is treated as a
        // logic error.
        if(UserDefault.getUserId() == null){
            throw new BadLogicException("UserDefault.getUserId() is null");
        }
        return AppConfig.getWebApiHostName() + "/pulsense-webapi/1/users" + "/" + UserDefault.getUserId() + "/manual_sleep_setting";
    }

    @Override
    public String getAccept() {
        return "application/json;charset=utf-8";
    }

    @Override public String getContentType() {
        return "application/json";
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override public String getAuthorization() {
        return "Bearer " + UserDefault.getAccessToken();
    }


    /**
     * Webからのレスポンス処理を行う
     *
     * @param response Webからのレスポンス
     */
    @Override
    public void responseProcessing(WebResponseEntity response) {
        // 期待しているレスポンスか確認する
        if(response.getEpsonWebRequestCode() != EpsonWebRequestCode.GET_SLEEP_SETTING){
            // Rejecting other request codes keeps a body of a different shape from being written
            // into the sleep table.
            throw new BadLogicException("期待してないコード:" + response.getEpsonWebRequestCode());
        }
        Gson gson = new Gson();
        WebSleepSettingEntity bodyEntity = null;
        try {
            // If decoding throws, the exception is caught and printed, and bodyEntity stays null.
            bodyEntity = gson.fromJson(new String(response.getBody(), "UTF-8"), WebSleepSettingEntity.class);
        } catch (JsonSyntaxException jse) {
            //TODO 例外処理
            jse.printStackTrace();
        } catch (UnsupportedEncodingException uee) {
            //TODO 例外処理
            uee.printStackTrace();
        }
        // Null covers both a caught parse failure and an empty body; returning here leaves the
        // stored setting as it was.
        if (bodyEntity == null) {
            return;
        }
        Database database = Database.open(true);
        // Deleting before inserting keeps the table at one current setting, and both calls use the
        // handle opened just above.
        WorkSleepSettingRecordModel.deleteAll(database);
        WorkSleepSettingRecordEntity workEntity = new WorkSleepSettingRecordEntity();
        workEntity.setEnableFlag(bodyEntity.getEnable_flag());
        workEntity.setStartTime(bodyEntity.getStart_time());
        workEntity.setEndTime(bodyEntity.getEnd_time());
        WorkSleepSettingRecordModel.insertOne(database, workEntity);
    }

}
