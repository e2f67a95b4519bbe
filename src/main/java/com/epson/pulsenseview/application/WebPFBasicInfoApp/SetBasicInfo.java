/*
 * Describes an authorized JSON PUT of the user's basic info and handles the reply by copying the
 * returned height and physical activity level into the work basic-info table. The request code is
 * checked first, and then the body is decoded as UTF-8 JSON. The table is rewritten only when
 * decoding produced an object and the reply is flagged for a database write.
 */
package com.epson.pulsenseview.application.WebPFBasicInfoApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.sqlite.WorkBasicInfoRecordEntity;
import com.epson.pulsenseview.entity.webresponse.BasicInfoEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkBasicInfoRecordModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.apache.http.ParseException;

public class SetBasicInfo extends EpsonWebRequestSpecImpl implements EpsonWebRequestSpec  {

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

		url += "/" + UserDefault.getUserId() + "/basic_info/";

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
		BasicInfoEntity basicInfoEntity = null;

		Gson gson = new Gson();

		// A mismatched code throws before the body is read, so the table is never changed by
		// another request's reply.
		if (responseEntity.getEpsonWebRequestCode() != EpsonWebRequestCode.SET_BASIC_INFO) {
			throw new BadLogicException("期待してないコード:" + responseEntity.getEpsonWebRequestCode());
		}

		try {
			// Parse failures are only printed and leave basicInfoEntity null, which skips the
			// write below. isOk is not consulted.
			basicInfoEntity = gson.fromJson(new String(responseEntity.getBody(), "UTF-8"),
					BasicInfoEntity.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (basicInfoEntity != null) {
			if (responseEntity.isResultDbWrite() == true) {
				Database db = Database.open(true);

				// Clearing first means the table ends up holding just the record inserted below.
				WorkBasicInfoRecordModel.deleteAll(db);

				WorkBasicInfoRecordEntity basicInfoRecordEntity = new WorkBasicInfoRecordEntity();
				// Only height and physical activity level are carried over from the reply.
				basicInfoRecordEntity.setHeight(basicInfoEntity.getHeight());
				basicInfoRecordEntity.setPhysicalActivityLevel(basicInfoEntity.getPhysical_activity_level());
				WorkBasicInfoRecordModel.insertOne(db, basicInfoRecordEntity);
			}
		}
	}
}
