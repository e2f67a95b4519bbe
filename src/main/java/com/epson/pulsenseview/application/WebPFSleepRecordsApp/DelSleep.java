/*
 * Issues a DELETE for one sleep record of the current user. The response is only checked for the
 * expected request code, and nothing is written locally.
 */
package com.epson.pulsenseview.application.WebPFSleepRecordsApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;

/**
 *  WebAPI Sleep DELETE /1/wellness/users/{user_id}/sleeps/{sleep_id}
 */
public class DelSleep extends BaseSleep implements EpsonWebRequestSpec {

	@Override
	public String getUrl() {
		String url = AppConfig.getWebPfHostName();
		// The trailing %s is the sleep id and must be filled in by formatting the returned string.
		url += "/1/wellness/users/" + UserDefault.getUserId() + "/sleeps/" + "%s";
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
	public String getAccept() {
		return "application/json;charset=utf-8";
	}

	@Override
	public String getContentType() {
		return null;
	}

	@Override
	public void responseProcessing(WebResponseEntity entity) {
		// Unlike AddSleep and SetSleep, the work sleep table is left unchanged here.
		if(entity.getEpsonWebRequestCode() != EpsonWebRequestCode.DEL_SLEEP) {
			throw new BadLogicException("期待してないコード:" + entity.getEpsonWebRequestCode());
		}
	}
}
