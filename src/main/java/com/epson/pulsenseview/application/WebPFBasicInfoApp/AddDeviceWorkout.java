/*
 * Posts device workout data as multipart/form-data to the user's devicedata/workouts resource,
 * using the bearer token held in UserDefault. The only response handling is a check that the reply
 * carries the ADD_DEVICE_WORKOUT code. Unlike the exercise and pulse uploads, it does not test
 * isOk at all. The boundary in Content-Type is WebRequestHelper.BOUNDARY.
 */
package com.epson.pulsenseview.application.WebPFBasicInfoApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.WebRequestHelper;
import com.epson.pulsenseview.model.helper.UserDefault;

public class AddDeviceWorkout extends EpsonWebRequestSpecImpl implements EpsonWebRequestSpec {

	@Override
	public String getUrl() {
		String hostname = AppConfig.getWebPfHostName();
		String urlStr = hostname + "/1/wellness/users";
		// Result is host + "/1/wellness/users/<userId>/devicedata/workouts/".
		urlStr = urlStr + "/" + UserDefault.getUserId() + "/devicedata/workouts/";
		return urlStr;
	}


	public HttpMethod getMethod(){
		return HttpMethod.POST;
	}


	@Override
	public String getAuthorization(){
		return "Bearer " + UserDefault.getAccessToken();
	}

	@Override
	public void responseProcessing(WebResponseEntity webResponseEntity){

		EpsonWebRequestCode epsonCode = webResponseEntity.getEpsonWebRequestCode();
		// Any other code throws BadLogicException. A matching code returns without reading the
		// body.
		if (epsonCode != EpsonWebRequestCode.ADD_DEVICE_WORKOUT) {
			throw new BadLogicException("期待してないコード:" + webResponseEntity.getEpsonWebRequestCode());
		}


	}

	@Override
	public String getAccept(){
		return "application/json;charset=utf-8";
	}
	@Override
	public String getContentType(){
		return  "multipart/form-data; boundary=" + WebRequestHelper.BOUNDARY;
	}


}
