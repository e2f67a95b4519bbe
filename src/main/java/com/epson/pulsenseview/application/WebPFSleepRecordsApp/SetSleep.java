/*
 * Sends a PUT that updates one sleep record, identified by the %s left at the end of the URL. When
 * a database write is allowed, the work sleep table is replaced with the single record the server
 * returns. Request and response bodies are JSON in UTF-8, sent with a bearer token.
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
 *  WebAPI Sleep PUT /1/wellness/users/{user_id}/sleeps/{sleep_id}
 */
public class SetSleep extends BaseSleep implements EpsonWebRequestSpec {

	@Override
	public String getUrl() {
		String url = AppConfig.getWebPfHostName();
		url += "/1/wellness/users/" + UserDefault.getUserId() + "/sleeps/"  + "%s";
		return url;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.PUT;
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
		// Any other request code stops processing before the body is read.
		if(entity.getEpsonWebRequestCode() != EpsonWebRequestCode.SET_SLEEP) {
			throw new BadLogicException("期待してないコード:" + entity.getEpsonWebRequestCode());
		}

		Gson gson = new Gson();
		WebSleepRecordEntity webSleepEntity = null;

		// A parse failure is only printed, and webSleepEntity stays null so the write below is skipped.
		try {
			// The body is decoded as UTF-8 first. An empty body makes Gson return null, which
			// skips the write just as a parse error does.
			String jsonstr = new String(entity.getBody(), "UTF-8");
			webSleepEntity = gson.fromJson(jsonstr, WebSleepRecordEntity.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}


		if(entity.isResultDbWrite() && webSleepEntity != null) {

			Database database = Database.open(true);
			// Delete and insert run without a transaction, leaving the table with only the updated
			// record.
			WorkSleepRecordsModel.deleteAll(database);
			storeResult(database, webSleepEntity);
		}
	}
}
