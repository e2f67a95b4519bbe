/*
 * Handles the edit call for one body fat record: a PUT to that record's path under the current
 * user, with JSON accept and content types and a bearer token from UserDefault. responseProcessing
 * accepts only a reply tagged SET_FAT and decodes the body as UTF-8. It parses the body with Gson
 * into one record and, if that succeeds, clears the work table and stores that record through the
 * inherited storeResult.
 */
package com.epson.pulsenseview.application.WebPFFatRecordsApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.web.WebBodyFatRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkBodyFatRecordsModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * 体脂肪の記録に関するWebサービス
 *
 * 体脂肪編集
 * PUT /1/wellness/users/:userId/body_fats/:bodyFatsId
 */
public class SetBodyFat extends BaseBodyFat implements EpsonWebRequestSpec {
    @Override
    public String getUrl() {
        // The %s at the end is not formatted here; the id of the edited record belongs there.
        return AppConfig.getWebPfHostName() + "/1/wellness/users/" + UserDefault.getUserId() + "/body_fats/%s";
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.PUT;
    }

    @Override
    public String getAccept() {
        return "application/json;charset=utf-8";
    }

    @Override
    public String getContentType() {
        return "application/json;charset=utf-8";
    }

    @Override
    public String getAuthorization() {
        return "Bearer " + UserDefault.getAccessToken();
    }

    @Override
    public void responseProcessing(WebResponseEntity res) {
        if (res.getEpsonWebRequestCode() != EpsonWebRequestCode.SET_FAT) {
            throw new BadLogicException("期待してないコード:" + res.getEpsonWebRequestCode());
        }

        Gson gson = new Gson();
        WebBodyFatRecordEntity entity = null;
        try {
            String json = new String(res.getBody(), "UTF-8");
            entity = gson.fromJson(json, WebBodyFatRecordEntity.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A null here stops processing, so a failed decode, a failed parse or an empty body leaves
        // the work table untouched.
        if (entity == null) {
            return;
        }

        // The clear runs first on this same handle, so the insert made by storeResult follows it.
        Database db = Database.open(true);
        // 一旦クリア
        WorkBodyFatRecordsModel.deleteAll(db);

        // DBに登録
        storeResult(db, entity);
    }
}
