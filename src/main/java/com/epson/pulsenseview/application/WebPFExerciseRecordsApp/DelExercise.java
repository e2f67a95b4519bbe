/*
 * Describes an authorized DELETE on one item under the user's exercises path. The reply is only
 * checked for its request code; nothing is parsed or stored.
 */
package com.epson.pulsenseview.application.WebPFExerciseRecordsApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;

public class DelExercise extends BaseExercise implements EpsonWebRequestSpec {
	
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
		String url = AppConfig.getWebPfHostName() + "/1/wellness/users";

		// The trailing %s is left unformatted, so this returns a template with one placeholder.
		url += "/" + UserDefault.getUserId() + "/exercises/%s";

		return url;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.DELETE;
	}

	@Override
	public String getAuthorization() {
		return "Bearer " + UserDefault.getAccessToken();
	}

	@Override
	public void responseProcessing(WebResponseEntity responseEntity) {
		// Any code other than DEL_EXERCISE throws. A matching reply, OK or not, returns without
		// side effects.
		if (responseEntity.getEpsonWebRequestCode() != EpsonWebRequestCode.DEL_EXERCISE) {
			throw new BadLogicException("期待してないコード:" + responseEntity.getEpsonWebRequestCode());
		}
	}
}
