/*
 * Sends a POST that creates one sleep record for the current user. When the response allows a
 * database write, the work sleep table is replaced with the single record parsed from the response
 * body. storeResult from BaseSleep does the conversion and insert.
 */
package com.epson.pulsenseview.application.WebPFSleepRecordsApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.web.WebSleepRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkSleepRecordsModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * WebAPI Sleeps POST /1/wellness/users/{user_id}/sleeps/
 */
public class AddSleep extends BaseSleep implements EpsonWebRequestSpec {

	@Override
	public String getUrl() {
		String url = AppConfig.getWebPfHostName();
		url += "/1/wellness/users/" + UserDefault.getUserId() + "/sleeps/";
		return url;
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
	public void responseProcessing(WebResponseEntity entity) {
		// A response arriving here under any other request code is a logic error and stops
		// processing before any parsing.
		if(entity.getEpsonWebRequestCode() != EpsonWebRequestCode.ADD_SLEEP) {
			throw new BadLogicException("期待してないコード:" + entity.getEpsonWebRequestCode());
		}
		Gson gson = new Gson();
		WebSleepRecordEntity webSleepEntity = null;

		// A parse failure is only printed, and webSleepEntity stays null, so the write below is skipped.
		try {
			// The body bytes are decoded as UTF-8 before Gson sees them. Gson returns null for an
			// empty body, which also skips the write.
			String jsonstr = new String(entity.getBody(), "UTF-8");
			webSleepEntity = gson.fromJson(jsonstr, WebSleepRecordEntity.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

        if(entity.isResultDbWrite() && webSleepEntity != null) {

            Database database = Database.open(true);
            // The delete and the insert are separate calls with no transaction, so the table ends
            // up holding only this one record.
            WorkSleepRecordsModel.deleteAll(database);
			storeResult(database, webSleepEntity);
        }
	}
}
