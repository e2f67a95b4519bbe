/*
 * Runs the same profile fetch and storage as GetUserProfile, using a URL with a get_ps_agreement
 * query parameter. It then makes a second pass over the same multipart body, reads the JSON part
 * as a string map and saves whether an agreement is needed as a boolean preference.
 * responseProcessing is fully overridden and does not call the parent, so it accepts only
 * GET_PROFILE_WITH_PS_AGREEMENT.
 */
package com.epson.pulsenseview.application.WebAppUsersApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.entity.sqlite.WorkProfileRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.local.FileStorage;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkProfileRecordModel;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.fileupload.MultipartStream;

/**
 * GETユーザープロファイルリクエスト.
 * 
 */
public class GetUserProfileWithPSAgreement extends GetUserProfile implements EpsonWebRequestSpec {

    /**
     * This is the "need_ps_agreement" value that means an agreement is needed; any other value
     * stores false.
     */
    private static final String PS_AGREEMENT_IS_NEEDED = "1";

    @Override
    public String getUrl() {
        if (UserDefault.getUserId() == null) {
            throw new BadLogicException();
        }
        String url = AppConfig.getWebApiHostName() + "/pulsense-webapi";
        url = url + "/1/users";
        url = url + "/" + UserDefault.getUserId() + "/";
        // The query value is a "%s" format placeholder, and getUrl returns the string with it
        // unformatted.
        url = url + "?get_ps_agreement=%s";
        return url;
    }

    @Override
    public void responseProcessing(WebResponseEntity webRes) {

        if (webRes.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_PROFILE_WITH_PS_AGREEMENT) {

        	WorkProfileRecordEntity workEntity = BaseUserProfile.toWorkEntity(webRes);

	        // This block repeats the parent's storage steps, so a change to what GetUserProfile
	        // saves has to be made here as well.
	        Database workDb = Database.open(true);
	        WorkProfileRecordModel.deleteAll(workDb);
	        WorkProfileRecordModel.insertOne(workDb, workEntity);

	        List<WorkProfileRecordEntity> listWork = WorkProfileRecordModel.selectAll(workDb);
            byte[] bb = listWork.get(0).getPic();
            if(bb != null) FileStorage.writeBytes(bb, "profile-pic");

			PreferencesUtils.setString(PreferencesKey.NICKNAME, listWork.get(0).getUserName());
			PreferencesUtils.setString(PreferencesKey.DIET_ADVICE_FLAG, listWork.get(0).getDietAdviceFlag());
			PreferencesUtils.setString(PreferencesKey.MAIL_RECEIPT_FLAG, listWork.get(0).getMailReceiptFlag());
			PreferencesUtils.setString(PreferencesKey.MAIL_RECEIPT_TIMESTAMP, listWork.get(0).getMailReceiptTimestamp());
			PreferencesUtils.setString(PreferencesKey.SERVICE_STARTING_DATE, listWork.get(0).getServiceStartingDate());
			PreferencesUtils.setString(PreferencesKey.LAST_LOGIN_TIMESTAMP, listWork.get(0).getLastLoginTimestamp());


            try {
                ByteArrayInputStream bis;
                // The body bytes are read again through a new stream because toWorkEntity consumed
                // its own local stream. The boundary is extracted the same way as in
                // BaseUserProfile.
                bis = new ByteArrayInputStream(webRes.getBody());

                String boundary = null;
                if (webRes.getContentType().length() > 0) {
                    LogUtils.d(webRes.getContentType());
                    int idx_boundary = webRes.getContentType().indexOf("boundary=");
                    int idx_charset = webRes.getContentType().indexOf(";charset");
                    if (idx_charset < 0) {
                        idx_charset = webRes.getContentType().length();
                    }
                    boundary = webRes.getContentType().substring(idx_boundary + "boundary=".length(), idx_charset);
                    LogUtils.d("boundary=" + boundary);
                }

                MultipartStream stream = new MultipartStream(bis, boundary.getBytes());
    			boolean nextPart = stream.skipPreamble();
    			while (nextPart) {
    			    String header = stream.readHeaders();
    			    if(header.indexOf("json") > 0 && header.indexOf("profile") > 0){
    				    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    				    stream.readBodyData(bos);
    	        		String jsonBody = bos.toString();

                        Gson gsonT = new Gson();
                        Type typeOfHashMap = new TypeToken<HashMap<String, String>>() {}.getType();
                        // The JSON part is decoded as a String-to-String map. For example,
                        // {"need_ps_agreement":"1"} sets NEED_PS_AGREEMENT to true and "0" sets it
                        // to false. When the key is absent, the stored preference is left
                        // unchanged.
                        HashMap<String, String> bodyMap = gsonT.fromJson(jsonBody, typeOfHashMap);

                        if (bodyMap.containsKey("need_ps_agreement")) {
                            PreferencesUtils.setBoolean(PreferencesKey.NEED_PS_AGREEMENT, PS_AGREEMENT_IS_NEEDED.equals(bodyMap.get("need_ps_agreement")));
                        }

    			    } else if(header.indexOf("binary") > 0){
                    }
    			    nextPart = stream.readBoundary();
    			}
    		} catch (IOException e) {
    			// An IOException here is only printed. The work table, the picture file and the
    			// preferences written above stay as they were written.
    			e.printStackTrace();
    		}




        } else {
            throw new BadLogicException("期待してないコード:" + webRes.getEpsonWebRequestCode());
        }
    }

}
