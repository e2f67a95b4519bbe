/*
 * Fetches the current user's profile as multipart data from the web API host and stores it in
 * three places. The parsed record replaces the work profile table, the picture goes to local file
 * storage, and the profile fields go to preferences. GetUserProfileWithPSAgreement extends this
 * class and reuses its method, headers and authorization.
 */
package com.epson.pulsenseview.application.WebAppUsersApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.entity.sqlite.WorkProfileRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.local.FileStorage;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkProfileRecordModel;
import com.epson.pulsenseview.utility.PreferencesUtils;

import java.util.List;

/**
 * GETユーザープロファイルリクエスト.
 * 
 */
public class GetUserProfile extends BaseUserProfile implements EpsonWebRequestSpec {

    @Override
    public String getUrl() {
    	// A null user id throws BadLogicException before any URL is built. Otherwise the URL is
    	// the API host, the web API path, then "/1/users/", the id and a trailing slash.
    	if(UserDefault.getUserId() == null){
    		throw new BadLogicException();
    	}
        String url = AppConfig.getWebApiHostName() + "/pulsense-webapi";
        // ユーザAPIの追加
        url = url + "/1/users";
        // Query Stringが無い場合USER ID
        url = url + "/" + UserDefault.getUserId() + "/";
        return url;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getAccept() {
        // Accept asks for multipart because the profile arrives as separate JSON and picture
        // parts, which BaseUserProfile.toWorkEntity splits.
        return "multipart/form-data;charset=utf-8";
    }

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public String getAuthorization() {
        return "Bearer " + UserDefault.getAccessToken();
    }

    @Override
    public void responseProcessing(WebResponseEntity webRes) {

    	if(webRes.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_PROFILE){
        	WorkProfileRecordEntity workEntity = BaseUserProfile.toWorkEntity(webRes);

	        // The delete and the insert run without a transaction. Because the table is cleared
	        // first, row 0 of the following selectAll is the record just inserted.
	        Database workDb = Database.open(true);
	        WorkProfileRecordModel.deleteAll(workDb);
	        WorkProfileRecordModel.insertOne(workDb, workEntity);

	        List<WorkProfileRecordEntity> listWork = WorkProfileRecordModel.selectAll(workDb);

	        byte[] bb = listWork.get(0).getPic();
	        // The picture is written under "profile-pic" only when the response had a binary
	        // profile part.
	        if(bb != null) FileStorage.writeBytes(bb, "profile-pic");

			PreferencesUtils.setString(PreferencesKey.NICKNAME, listWork.get(0).getUserName());
			PreferencesUtils.setString(PreferencesKey.DIET_ADVICE_FLAG, listWork.get(0).getDietAdviceFlag());
			PreferencesUtils.setString(PreferencesKey.MAIL_RECEIPT_FLAG, listWork.get(0).getMailReceiptFlag());
			PreferencesUtils.setString(PreferencesKey.MAIL_RECEIPT_TIMESTAMP, listWork.get(0).getMailReceiptTimestamp());
			PreferencesUtils.setString(PreferencesKey.SERVICE_STARTING_DATE, listWork.get(0).getServiceStartingDate());
			PreferencesUtils.setString(PreferencesKey.LAST_LOGIN_TIMESTAMP, listWork.get(0).getLastLoginTimestamp());

    	}else{
            throw new BadLogicException("期待してないコード:"+webRes.getEpsonWebRequestCode());
        }
    }

}
