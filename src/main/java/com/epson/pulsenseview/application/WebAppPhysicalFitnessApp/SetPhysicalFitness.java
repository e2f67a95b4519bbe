/*
 * Builds the PUT request that updates the user's physical-fitness setting, and processes the
 * server's reply. The reply body is decoded with Gson from UTF-8 into the same web entity the GET
 * request uses. It is then passed to storeResult, so the work and cache tables take their values
 * from the reply. The URL and Bearer header match the GET request; the content type here also
 * names the charset.
 */
package com.epson.pulsenseview.application.WebAppPhysicalFitnessApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.web.WebPhysicalFitnessEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * 体力を設定する（更新）
 *
 * Webアップロードするデーター
 * {
 *  "enable_flag": "auto/manual",
 * }
 *
 */
public class SetPhysicalFitness extends BasePhysicalFitness implements EpsonWebRequestSpec {

    @Override public String getUrl() {
        if(UserDefault.getUserId() == null){
            throw new BadLogicException("UserDefault.getUserId() is null");
        }
        return AppConfig.getWebApiHostName() + "/pulsense-webapi/1/users" + "/" + UserDefault.getUserId() + "/physical_fitness";
    }

    @Override
    public HttpMethod getMethod() {
        // The path is the same as in GetPhysicalFitness, so only this verb separates the update
        // from the read.
        return HttpMethod.PUT;
    }

    @Override public String getAuthorization() {
        return "Bearer " + UserDefault.getAccessToken();
    }

    @Override
    public String getAccept() {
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
        if (response.getEpsonWebRequestCode() != EpsonWebRequestCode.SET_PHYSICAL_FITNESS) {
            throw new BadLogicException("期待してないコード:" + response.getEpsonWebRequestCode());
        }
        Gson gson = new Gson();
        // It starts as null so that a caught JSON syntax error or charset error falls through to
        // the null check below and stores nothing.
        WebPhysicalFitnessEntity bodyEntity = null;
        try {
            // Gson returns null for an empty body, and the same null check covers that case.
            bodyEntity = gson.fromJson(new String(response.getBody(), "UTF-8"), WebPhysicalFitnessEntity.class);
        } catch (JsonSyntaxException jse) {
            //TODO 例外処理
            jse.printStackTrace();
        } catch (UnsupportedEncodingException uee) {
            //TODO 例外処理
            uee.printStackTrace();
        }
        if(bodyEntity != null) {
            // Only a decoded reply reaches storeResult, which replaces the single work row and
            // merges it into the cache.
            storeResult(Database.open(true), bodyEntity);
        }
    }

}
