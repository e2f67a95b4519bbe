/*
 * Sends a PUT to the user's account resource. When the reply carries the SET_ACCOUNT code, its
 * UTF-8 JSON body is parsed into a WebAccountEntity. If parsing yields an entity and the response
 * is flagged for database writes, the work account table is emptied and the entity is written
 * through storeResult, inherited from BaseUserAccount. The URL and the bearer token both come from
 * values held in UserDefault.
 */
package com.epson.pulsenseview.application.WebAppUsersApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.web.WebAccountEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkAccountRecordModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class SetUserAccount extends BaseUserAccount implements EpsonWebRequestSpec {

    @Override
    public String getUrl() {
        String hostname = AppConfig.getWebPfHostName();
        String urlStr = hostname + "/1/users";
        // Result is host + "/1/users/<userId>/".
        urlStr = urlStr + "/" + UserDefault.getUserId() + "/";
        return urlStr;
    }

    public HttpMethod getMethod(){
        return HttpMethod.PUT;
    }

    @Override
    public String getAuthorization(){
        return "Bearer " + UserDefault.getAccessToken();
    }

    @Override
    public void responseProcessing(WebResponseEntity webResponseEntity){

        WebAccountEntity entity = null;
        Gson gson = new Gson();

        EpsonWebRequestCode epsonCode = webResponseEntity.getEpsonWebRequestCode();
        // A mismatched code throws BadLogicException before any of the body is decoded.
        if (epsonCode != EpsonWebRequestCode.SET_ACCOUNT) {
            throw new BadLogicException("期待してないコード:" + webResponseEntity.getEpsonWebRequestCode());
        } else {
            // A JSON syntax error or an unsupported encoding is only printed. In that case entity
            // stays null and the database steps below are skipped.
            try {
                entity = gson.fromJson(new String(webResponseEntity.getBody(), "UTF-8"), WebAccountEntity.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (entity != null){
            // Without the isResultDbWrite flag the parsed entity is dropped and the database is
            // left as it was.
            if (webResponseEntity.isResultDbWrite()) {
                Database db = Database.open(true);
                // Existing work account rows are deleted first, so storeResult writes into an
                // empty table.
                WorkAccountRecordModel.deleteAll(db);
                storeResult(db, entity);
            }
        }


    }

    @Override
    public String getAccept(){
        return "application/json";
    }
    @Override
    public String getContentType(){
        return "application/json;charset=utf-8";
    }
}
