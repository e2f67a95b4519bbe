/*
 * Turns a multipart user-profile response into a WorkProfileRecordEntity. toWorkEntity reads the
 * boundary from the response Content-Type and walks the body's parts with Apache Commons
 * FileUpload's MultipartStream. It maps a JSON profile part onto the entity through Gson and keeps
 * a binary profile part as the picture bytes. GetUserProfile, GetUserProfileWithPSAgreement and
 * PutUserProfile all read their responses through this method.
 */
package com.epson.pulsenseview.application.WebAppUsersApp;

import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.entity.sqlite.WorkProfileRecordEntity;
import com.epson.pulsenseview.entity.webresponse.UserProfileEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.utility.LogUtils;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.fileupload.MultipartStream;

/**
 * ユーザーAPI関連.
 * 
 */

public class BaseUserProfile extends EpsonWebRequestSpecImpl{


    /**
     * Fields stay unset for any part the response lacks. An IOException while reading stops the
     * walk and is printed, and the partly filled entity is still returned.
     */
    public static WorkProfileRecordEntity toWorkEntity(WebResponseEntity webEntity) {

    	Gson gson = new Gson();
    	WorkProfileRecordEntity workEntity = new WorkProfileRecordEntity();

        try {
            ByteArrayInputStream bis;
            bis = new ByteArrayInputStream(webEntity.getBody());

            String boundary = null;
            if(webEntity.getContentType().length() > 0){
            	LogUtils.d(webEntity.getContentType());
            	int idx_boundary = webEntity.getContentType().indexOf("boundary=");
            	int idx_charset = webEntity.getContentType().indexOf(";charset");
            	if (idx_charset < 0) {
            		idx_charset = webEntity.getContentType().length();
            	}
                // The boundary is the text between "boundary=" and ";charset", or the end of the
                // Content-Type when ";charset" is absent. For example, "multipart/form-data;boundary=abc;charset=utf-8"
                // gives "abc". An empty Content-Type leaves boundary null.
                boundary = webEntity.getContentType().substring(idx_boundary + "boundary=".length(), idx_charset);
	        	LogUtils.d("boundary=" + boundary);
            }

            MultipartStream stream = new MultipartStream(bis, boundary.getBytes());
			// skipPreamble moves past any text before the first boundary and returns false when no
			// part follows, which leaves the entity blank.
			boolean nextPart = stream.skipPreamble();
			while (nextPart) {
			    String header = stream.readHeaders();
			    // Parts are chosen by substring tests on the raw header block. A part whose
			    // headers contain both "json" and "profile" is read as JSON text, and one with
			    // "binary" and "profile" is read as picture bytes. All other parts are skipped.
			    if(header.indexOf("json") > 0 && header.indexOf("profile") > 0){
				    ByteArrayOutputStream bos = new ByteArrayOutputStream();
				    stream.readBodyData(bos);
	        		// ByteArrayOutputStream.toString() decodes with the platform default charset.
	        		String jsonBody = bos.toString();

	            	// Only the seven fields set below are copied from the parsed profile into the
	            	// work entity.
	            	final UserProfileEntity webEntityT = gson.fromJson(jsonBody, UserProfileEntity.class);

	        		workEntity.setUserId(webEntityT.getUser_id());
	        		workEntity.setUserName(webEntityT.getUser_name());
	        		workEntity.setDietAdviceFlag(webEntityT.getDiet_advice_flag());
	        		workEntity.setMailReceiptFlag(webEntityT.getMail_receipt_flag());
	        		workEntity.setMailReceiptTimestamp(webEntityT.getMail_receipt_timestamp());
	        		workEntity.setServiceStartingDate(webEntityT.getService_starting_date());
	        		workEntity.setLastLoginTimestamp(webEntityT.getLast_login_timestamp());


			    }else if(header.indexOf("binary") > 0 && header.indexOf("profile") > 0){
				    ByteArrayOutputStream bos = new ByteArrayOutputStream();
				    stream.readBodyData(bos);

	                // WorkProfileRecordにそのbyte配列を保存する.
	                workEntity.setPic(bos.toByteArray());

			    }
			    // readBoundary consumes the delimiter after the current part and returns false at
			    // the closing boundary, which ends the loop.
			    nextPart = stream.readBoundary();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

    	return workEntity;
    }

}
