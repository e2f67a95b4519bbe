/*
 * Updates one exercise record with an authorized JSON PUT and mirrors the record in the reply into
 * the work exercise table. After the request code check, the body is decoded as UTF-8 JSON. A
 * decoded object replaces the table contents through BaseExercise.storeResult, while a decoding
 * failure leaves the table as it was.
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

public class SetExercise extends BaseExercise implements EpsonWebRequestSpec {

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

		// The single %s after /exercises/ is left unformatted, so this returns a template.
		url += "/" + UserDefault.getUserId() + "/exercises/%s";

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
	public void responseProcessing(WebResponseEntity responseEntity) {
		WebExerciseRecordEntity exerciseRecordEntity = null;

		if (responseEntity.getEpsonWebRequestCode() != EpsonWebRequestCode.SET_EXERCISE) {
			// Thrown before parsing, so a reply for another request never clears the table.
			throw new BadLogicException("期待してないコード:" + responseEntity.getEpsonWebRequestCode());
		}

		Gson gson = new Gson();

		// ----------------------------------------
		// 応答のレスポンスからJSONを分解し取り出す
		// ----------------------------------------
		try {
			exerciseRecordEntity = gson.fromJson(new String(responseEntity.getBody(), "UTF-8"),
					WebExerciseRecordEntity.class);
			
		} catch (JsonSyntaxException e) {
			// Errors are only printed; the null result then triggers the early return below.
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// There is no isOk check. The work table is cleared and rewritten for any response that
		// carries this request code and parses.
		if (exerciseRecordEntity == null) {
			return;
		}
		// Clearing before the insert leaves the table with just the record from this reply.
		Database db = Database.open(true);
		
		//一時テーブルから全項目削除
		WorkExerciseRecordsModel.deleteAll(db);
		
		//一時テーブルへの登録
		storeResult(db, exerciseRecordEntity);
	}
}
