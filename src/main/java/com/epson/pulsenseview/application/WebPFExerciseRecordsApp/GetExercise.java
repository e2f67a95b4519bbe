/*
 * Fetches a page of the user's exercise records with an authorized GET and, on an OK reply,
 * replaces the work exercise table with the returned items. getUrl insists on a user id.
 * responseProcessing checks the request code, decodes the UTF-8 JSON body and then hands each item
 * to BaseExercise.storeResult.
 */
package com.epson.pulsenseview.application.WebPFExerciseRecordsApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.web.WebExerciseRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebExerciseRecordsEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkExerciseRecordsModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class GetExercise extends BaseExercise implements EpsonWebRequestSpec {

	@Override
	public String getAccept() {
		return "application/json;charset=utf-8";
	}

	@Override
	public String getContentType(){
		return null;
	}

	@Override
	public String getUrl() {
		// Checked before concatenation so the URL never carries the text null as the user id.
		if (UserDefault.getUserId() == null){
			throw new BadLogicException();
		}

		String url = AppConfig.getWebPfHostName() + "/1/wellness/users";

		// Limit, offset and order stay as %s placeholders in the returned template.
		url += "/" + UserDefault.getUserId() + "/exercises/?limit=%s&offset=%s&order=%s";

		return url;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.GET;
	}

	@Override
	public String getAuthorization() {
		return "Bearer " + UserDefault.getAccessToken();
	}

	@Override
	public void responseProcessing(WebResponseEntity responseEntity) {
		WebExerciseRecordsEntity exerciseRecordsEntity = null;

		if (responseEntity.getEpsonWebRequestCode() != EpsonWebRequestCode.GET_EXERCISE) {
			throw new BadLogicException("期待してないコード:" + responseEntity.getEpsonWebRequestCode());
		}

		Gson gson = new Gson();

		try {
			// Decoding errors are printed and leave exerciseRecordsEntity null.
			exerciseRecordsEntity = gson.fromJson(new String(responseEntity.getBody(), "UTF-8"),
					WebExerciseRecordsEntity.class);

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Only an OK response that parsed replaces the work table. Any other response leaves it untouched.
		if (responseEntity.isOk() && exerciseRecordsEntity != null) {
			Database db = Database.open(true);
			
			WorkExerciseRecordsModel.deleteAll(db);

			// Items are inserted in the order the reply lists them, so a reply with three items
			// leaves three rows.
			for (WebExerciseRecordEntity item : exerciseRecordsEntity.getItems()) {
				storeResult(db, item);
			}
		}
	}
}
