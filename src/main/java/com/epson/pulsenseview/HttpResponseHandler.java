package com.epson.pulsenseview;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.utility.LogUtils;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/** 
 * Handle HTTP response by creating a web response entity
 * 
 */
public class HttpResponseHandler  implements ResponseHandler<WebResponseEntity>{
	
	/** 
	 * Epson Web Request Code 
	 */
	private EpsonWebRequestCode epsonWebRequestCode;

	/**
	 * Constructor with parameter, set EpsonWebRequestCode
	 * 
	 * @param epsonWebRequestCode 
	 */
	public HttpResponseHandler(EpsonWebRequestCode epsonWebRequestCode) {
		this.epsonWebRequestCode = epsonWebRequestCode;
	}

	/**
	 * Handle web response by adding required details to Web response entity
	 */
	@Override
	public WebResponseEntity handleResponse(HttpResponse response) throws IOException{
		// The status is logged together with the request code before the body is read.
		LogUtils.f("レスポンスコード(" + this.epsonWebRequestCode + ")：" + response.getStatusLine().getStatusCode());
		
		// The status code from the http status-line (e.g. 201)
		int statusCode = response.getStatusLine().getStatusCode();
		// Header
		String contentType = null;
		// Header names are matched ignoring case, as HTTP defines them. If several Content-Type
		// headers appear the last one wins, and contentType stays null when none does. The whole
		// body is then read into memory.
		for (Header h : response.getAllHeaders()) {
			if (h.getName().equalsIgnoreCase("Content-Type")) {
				contentType = h.getValue();
			}
		}
		// Create web response entry
		WebResponseEntity webResponseEntity = new WebResponseEntity(this.epsonWebRequestCode, statusCode, contentType, EntityUtils.toByteArray(response.getEntity()));
		
		// Return
		return webResponseEntity;
	}
}
