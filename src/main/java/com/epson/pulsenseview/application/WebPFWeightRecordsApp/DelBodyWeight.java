/*
 * Describes a DELETE request for one body-weight record of the current user. Its reply only has
 * its request code checked, and nothing is written locally.
 */
package com.epson.pulsenseview.application.WebPFWeightRecordsApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;

public class DelBodyWeight extends BaseBodyWeight implements EpsonWebRequestSpec
{

	@Override
	public String getUrl()
	{
		// The trailing %s is returned unfilled; this class never substitutes a value into it.
		return AppConfig.getWebPfHostName()
				+"/1/wellness/users/"+ UserDefault.getUserId()+"/body_weights/%s";
	}

	@Override
	public HttpMethod getMethod()
	{
		return HttpMethod.DELETE;
	}

	@Override
	public String getContentType()
	{
		// Returns null, unlike the add and set requests, which both declare a JSON content type.
		return null;
	}

	@Override
	public String getAccept()
	{
		return "application/json;charset=utf-8";
	}



	@Override
	public String getAuthorization()
	{
		return "Bearer "+UserDefault.getAccessToken();
	}

	@Override
	public void responseProcessing(WebResponseEntity webResponseEntity)
	{
		// The success path is a plain return, so a delete reply changes neither the work table nor
		// the cache.
		if ( webResponseEntity.getEpsonWebRequestCode() != EpsonWebRequestCode.DEL_WEIGHT ){
			throw new BadLogicException("期待してないコード:" +webResponseEntity.getEpsonWebRequestCode());
		}else{
			return;
		}
	}
}
