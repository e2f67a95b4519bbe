/*
 * Sends a multipart PUT of the user profile to the web API host with a bearer token. From the
 * multipart reply it refreshes the mail receipt flag and timestamp, the service starting date and
 * the last login timestamp in preferences. requestBodyProcessing leaves the request entity as
 * given.
 */
package com.epson.pulsenseview.application.WebAppUsersApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.entity.sqlite.WorkProfileRecordEntity;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.WebRequestHelper;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.utility.PreferencesUtils;

/**
 * PUTユーザープロファイルリクエスト.
 * 
 */
public class PutUserProfile extends BaseUserProfile implements EpsonWebRequestSpec {

    @Override
    public String getUrl() {
        String url = AppConfig.getWebApiHostName() + "/pulsense-webapi";
        // ユーザAPIの追加
        url = url + "/1/users";
        // Query Stringが無い場合USER ID
        url = url + "/" + UserDefault.getUserId() + "/";
        return url;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.PUT;
    }

    @Override
    public String getAccept() {
        return "multipart/form-data;charset=utf-8";
    }

    @Override
    public String getContentType() {
        // The declared boundary is WebRequestHelper.BOUNDARY, so the multipart body sent with this
        // request has to be delimited with that same value.
        return "multipart/form-data; boundary=" + WebRequestHelper.BOUNDARY;
    }

    @Override
    public String getAuthorization() {
        return "Bearer " + UserDefault.getAccessToken();
    }

    @Override
    public void requestBodyProcessing(WebRequestEntity webReq) {

    	// 特に何もしない
    }

    @Override
    public void responseProcessing(WebResponseEntity webRes) {

    	if(webRes.getEpsonWebRequestCode() == EpsonWebRequestCode.SET_PROFILE){
			// Of the parsed profile, only these four fields are saved to preferences. The
			// nickname, the diet advice flag and the picture are not stored, and no database table
			// is written.
			WorkProfileRecordEntity workEntity = BaseUserProfile.toWorkEntity(webRes);

			PreferencesUtils.setString(PreferencesKey.MAIL_RECEIPT_FLAG, workEntity.getMailReceiptFlag());
			PreferencesUtils.setString(PreferencesKey.MAIL_RECEIPT_TIMESTAMP, workEntity.getMailReceiptTimestamp());
			PreferencesUtils.setString(PreferencesKey.SERVICE_STARTING_DATE, workEntity.getServiceStartingDate());
			PreferencesUtils.setString(PreferencesKey.LAST_LOGIN_TIMESTAMP, workEntity.getLastLoginTimestamp());


    	}else{
            // Any code other than SET_PROFILE throws BadLogicException.
            throw new BadLogicException("期待してないコード:"+webRes.getEpsonWebRequestCode());
        }
    }
}
