/*
 * Posts a new exercise record as JSON to the user's exercises path and mirrors the record the
 * server returns into the work exercise table. The reply's request code must be ADD_EXERCISE. The
 * body is decoded as UTF-8 JSON, and only a decoded object causes the table to be cleared and the
 * record stored through BaseExercise.storeResult.
 */
package com.epson.pulsenseview.application.WebPFExerciseRecordsApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.web.WebExerciseRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkExerciseRecordsModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class AddExercise extends BaseExercise implements EpsonWebRequestSpec {

	@Override
	public String getAccept() {
		return "application/json;charset=utf-8";
	}

	@Override
	public String getContentType() {
		return "application/json;charset=utf-8";
	}

	@Override
	public String getUrl() {
		String url = AppConfig.getWebPfHostName() + "/1/wellness/users";

		url += "/" + UserDefault.getUserId() + "/exercises/";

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
	public void responseProcessing(WebResponseEntity responseEntity) {
		WebExerciseRecordEntity exerciseRecordEntity = null;

		if (responseEntity.getEpsonWebRequestCode() != EpsonWebRequestCode.ADD_EXERCISE) {
			throw new BadLogicException("期待してないコード:" + responseEntity.getEpsonWebRequestCode());
		}

		Gson gson = new Gson();

		try {
			// Decoding errors are printed and swallowed, leaving exerciseRecordEntity null.
			exerciseRecordEntity = gson.fromJson(new String(responseEntity.getBody(), "UTF-8"),
					WebExerciseRecordEntity.class);

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Returning here keeps the previous table contents when the body could not be decoded or
		// was empty.
		if (exerciseRecordEntity == null) {
			return;
		}

		//一時テーブルを全削除
		Database db = Database.open(true);
		// After clearing, the table holds only the record that storeResult inserts. No transaction
		// surrounds the two steps.
		WorkExerciseRecordsModel.deleteAll(db);

		storeResult(db, exerciseRecordEntity);
	}
}
