/*
 * Describes the POST that registers event markers in bulk for the current user, then replaces the
 * local work table of event markers with the one record the server returns. The URL and the Bearer
 * header read the user id and the access token from UserDefault on every call. responseProcessing
 * decodes the JSON body with Gson and passes the record to storeResult.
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

public class AddEventMarker extends BaseEventMarker implements EpsonWebRequestSpec {

    @Override
    public String getUrl() {
        return AppConfig.getWebApiHostName() + "/pulsense-webapi/1/users"+"/" + UserDefault.getUserId()+"/event_markers/bulk_regist/";
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getAuthorization() {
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

    @Override
    public void responseProcessing(WebResponseEntity aEntity) {
        //SQLiteへ保存
        if (aEntity.getEpsonWebRequestCode() != EpsonWebRequestCode.ADD_EVENT_MARKER) {
            // A response tagged with any other request code was routed to the wrong handler, so
            // processing stops and the received code goes into the message.
            throw new BadLogicException("期待してないコード:" + aEntity.getEpsonWebRequestCode());
        }
        if(null!=aEntity.getBody()){
            Gson gson = new Gson();
            // Stays null when the body fails to decode. Both failures are only printed, so the
            // guard below skips the database and the table keeps its old rows.
            WebEventMarkerRecordEntity entitys=null;
            try {
                entitys= gson.fromJson(new String(aEntity.getBody(), "UTF-8"), WebEventMarkerRecordEntity.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if(aEntity.isResultDbWrite() && entitys != null){
                Database db = Database.open(true);
                // Clearing first means the table ends up with just this one record: three old
                // rows, for example, are replaced by the one returned marker.
                WorkEventMarkerRecordsModel.deleteAll(db);
                this.storeResult(db,entitys);
            }

        }

    }


}
