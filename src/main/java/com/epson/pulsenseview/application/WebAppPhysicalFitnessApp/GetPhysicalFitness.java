/*
 * Builds the GET request that reads the signed-in user's physical-fitness values (hr_base,
 * hr_rest, hr_max, enable_flag, updated_at) from the web API, and handles its reply. The request
 * framework reads the URL, JSON media types and Bearer header from this class, then passes the
 * response to responseProcessing. That method checks the request code, parses the JSON body and
 * writes it to the work and cache tables through storeResult. parseEntity does the same check and
 * parse, but returns the record in a list instead of writing to the database.
 */
package com.epson.pulsenseview.application.WebAppPhysicalFitnessApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.sqlite.WorkPhysicalFitnessRecordEntity;
import com.epson.pulsenseview.entity.web.WebPhysicalFitnessEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.GsonHelper;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * 体力を取得する
 * <p/>
 * Webからデータを取得する
 * {
 * "hr_base",
 * "hr_rest",
 * "hr_max",
 * "enable_flag",
 * "updated_at"
 * }
 */
public class GetPhysicalFitness extends BasePhysicalFitness implements EpsonWebRequestSpec{
    @Override public String getUrl() {
        // The path needs a user id, so a missing one is raised as a logic error instead of
        // yielding a URL that contains null.
        if(UserDefault.getUserId() == null){
            throw new BadLogicException("UserDefault.getUserId() is null");
        }
        return AppConfig.getWebApiHostName() + "/pulsense-webapi/1/users" + "/" + UserDefault.getUserId() + "/physical_fitness";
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
        if(response.getEpsonWebRequestCode() != EpsonWebRequestCode.GET_PHYSICAL_FITNESS){
            // Rejecting other request codes keeps a body of a different shape from being stored as
            // physical-fitness data.
            throw new BadLogicException("期待してないコード:" + response.getEpsonWebRequestCode());
        }
        WebPhysicalFitnessEntity bodyEntity = GsonHelper.fromJson(response, WebPhysicalFitnessEntity.class);
        // A body that parses to null leaves both tables unchanged.
        if(bodyEntity != null) {
            storeResult(Database.open(true), bodyEntity);
        }
    }

    public static List<WorkPhysicalFitnessRecordEntity> parseEntity(WebResponseEntity response) {
        List<WorkPhysicalFitnessRecordEntity> entityList = new ArrayList<>();
        // 期待しているレスポンスか確認する
        if (response.getEpsonWebRequestCode() != EpsonWebRequestCode.GET_PHYSICAL_FITNESS) {
            throw new BadLogicException("期待してないコード:" + response.getEpsonWebRequestCode());
        }
        WebPhysicalFitnessEntity bodyEntity = GsonHelper.fromJson(response, WebPhysicalFitnessEntity.class);
        if(bodyEntity != null) {
            // The list is empty, never null, when the body parses to null; otherwise it holds
            // exactly one converted record.
            entityList.add(toWorkEntity(bodyEntity));
        }
        return entityList;
    }

}
