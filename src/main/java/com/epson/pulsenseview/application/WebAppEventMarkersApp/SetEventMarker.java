/*
 * Describes the PUT that updates one event marker of the current user and, on reply, replaces the
 * local work table with the record the server returns. The marker is addressed by a %s placeholder
 * at the end of the URL, which is left unfilled here.
 */
package com.epson.pulsenseview.application.WebAppEventMarkersApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.web.WebEventMarkerRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkEventMarkerRecordsModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class SetEventMarker extends BaseEventMarker implements EpsonWebRequestSpec {

    @Override
    public String getUrl() {
        // A missing user id is treated as a logic error before any URL is built.
        if (UserDefault.getUserId() == null) {
            throw new BadLogicException();
        }
        return AppConfig.getWebApiHostName() + "/pulsense-webapi/1/users"+"/" + UserDefault.getUserId()+"/event_markers/%s";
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
    public void responseProcessing(WebResponseEntity aEntity) {
        //SQLiteへ保存
        if (aEntity.getEpsonWebRequestCode() != EpsonWebRequestCode.SET_EVENT_MARKER) {
            throw new BadLogicException("期待してないコード:" + aEntity.getEpsonWebRequestCode());
        }
        Gson gson = new Gson();
        WebEventMarkerRecordEntity entitys=null;
        try {
            // A null body short-circuits to null without any decoding. A body that is not valid
            // JSON also leaves entitys null after its stack trace is printed.
            entitys= aEntity.getBody() == null ? null : gson.fromJson(new String(aEntity.getBody(), "UTF-8"), WebEventMarkerRecordEntity.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(aEntity.isResultDbWrite() && entitys != null){
            Database db = Database.open(true);
            // Deleting before the insert leaves the table holding only the updated record, one row
            // in all.
            WorkEventMarkerRecordsModel.deleteAll(db);
            this.storeResult(db,entitys);
        }
    }




}
