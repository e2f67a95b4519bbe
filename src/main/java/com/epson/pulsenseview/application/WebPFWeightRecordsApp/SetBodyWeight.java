/*
 * Describes a PUT request that updates one body-weight record of the current user. When the reply
 * arrives, it replaces the local work table with the single record returned. The flow matches the
 * add request: check the request code, parse with Gson, then store through the base class.
 */
package com.epson.pulsenseview.application.WebPFWeightRecordsApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.web.WebBodyWeightRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkBodyWeightRecordsModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class SetBodyWeight extends BaseBodyWeight implements EpsonWebRequestSpec
{

	@Override
	public String getUrl()
	{
		// The trailing %s is not filled by this class.
		return AppConfig.getWebPfHostName()
				+"/1/wellness/users/"+ UserDefault.getUserId()+"/body_weights/%s";
	}

	@Override
	public HttpMethod getMethod()
	{
		return HttpMethod.PUT;
	}

	@Override
	public String getContentType()
	{
		return "application/json;charset=utf-8";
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
		// Only SET_WEIGHT replies are accepted; any other code throws BadLogicException before the
		// body is read.
		if ( webResponseEntity.getEpsonWebRequestCode() != EpsonWebRequestCode.SET_WEIGHT ){
			throw new BadLogicException("期待してないコード:" +webResponseEntity.getEpsonWebRequestCode());
		}else{

			Gson gson = new Gson();
			WebBodyWeightRecordEntity entity=null;
			try {
				// The body bytes are decoded as UTF-8 before parsing. JSON or encoding errors are
				// printed rather than rethrown, which leaves entity null.
				entity = gson.fromJson(
						new String(webResponseEntity.getBody(),"UTF-8") ,
						WebBodyWeightRecordEntity.class
				);

			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// A null entity ends processing with the work table unchanged.
			if (entity == null) return;
			Database db = Database.open(true);
			// Clearing first means the work table holds only the updated record once storeResult
			// finishes.
			WorkBodyWeightRecordsModel.deleteAll(db);

			storeResult(db,entity);
		}
	}
}
