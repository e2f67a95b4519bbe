/*
 * Sends one web request as an AsyncTask. onPreExecute, on the UI thread, optionally refreshes the
 * access token and builds the HttpUriRequest. doInBackground must run after that because it reads
 * the built request and the request code. doInBackground executes the request with timeouts and a
 * retry rule for token requests. onPostExecute hands the result, which is null after any caught
 * exception, to the optional listener.
 */
package com.epson.pulsenseview.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.epson.pulsenseview.HttpResponseHandler;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.utility.LogUtils;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;

/**
 * AsyncTaskで通信を行う.
 */
public class WebRequestTask  extends AsyncTask<String, Object, WebResponseEntity> {
	private EpsonWebRequestCode epsonWebRequestCode = null;
	private HttpUriRequest request = null;
	private DefaultHttpClient httpClient = null;
	/**
	 * Remains null if execute throws.
	 */
	private WebResponseEntity webResponseEntity = null;
	private WebRequestHelper webRequestHelper;
	private WebRequestEntity requestEntity;
	private WebResponseListener webResponseListener = null;
	private boolean checkAccessToken;
	private Context context;

	public WebRequestTask(Context context,WebRequestEntity requestEntity,boolean checkAccessToken){
		this.context = context;
		this.requestEntity = requestEntity;
		this.checkAccessToken = checkAccessToken;
	}
	
	public WebResponseEntity getWebResponseEntity(){
		return this.webResponseEntity;
	}
	
	public void setWebResponseListener(WebResponseListener webResponseListener){
		this.webResponseListener = webResponseListener;
	}

	@Override
    protected void onPreExecute() {
		WebAuthHelper webAuthHelper = new WebAuthHelper(context);
		//AccessToken更新が必要な場合更新を実施する.
		if(checkAccessToken && webAuthHelper.isUpdateAccessToken()){
			webAuthHelper.doUpdateAccessToken();
		}
		webRequestHelper = new WebRequestHelper();
		epsonWebRequestCode = requestEntity.getEpsonWebRequestCode();
		request = webRequestHelper.build(requestEntity);
    }

	@Override
	protected WebResponseEntity doInBackground(String... params) {
		LogUtils.d("doInBackground:");
		httpClient = new DefaultHttpClient();
		BasicHttpParams httpparams = new BasicHttpParams();
		// The socket read timeout is 90 s and the connect timeout is 30 s; both values are in
		// milliseconds.
		HttpConnectionParams.setSoTimeout(httpparams, 90*1000); // タイムアウト（ミリ秒）90秒
		HttpConnectionParams.setConnectionTimeout(httpparams, 30*1000); // 接続タイムアウト 30秒
		httpClient.setParams(httpparams);
		httpClient.setHttpRequestRetryHandler(new HttpRequestRetryHandler() {
				@Override
				public boolean retryRequest(IOException exception,
				                            int executionCount, HttpContext context) {
					// executionCount is 1 after the first failure, so token requests are retried
					// after failures 1 and 2, giving at most 3 attempts; every other code fails
					// after one attempt.
					if((epsonWebRequestCode == EpsonWebRequestCode.GET_REFRESH_TOKEN ||
							epsonWebRequestCode == EpsonWebRequestCode.GET_ACCESS_TOKEN) && executionCount < 3){
						return true;
					}else{
						return false;
					}
				}
		});

		// All three exceptions are only printed, so the listener receives null and cannot tell
		// them apart.
		try{
			webResponseEntity = httpClient.execute(request,new HttpResponseHandler(epsonWebRequestCode));

		}catch (ClientProtocolException e){
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		}
    	return webResponseEntity;
	}
	@Override
    protected void onPostExecute(WebResponseEntity input) {
		LogUtils.d("onPostExecute:");
		// Without a listener, the result is available only through getWebResponseEntity.
		if(webResponseListener != null){
			webResponseListener.onPostExecute(input);
		}

    }


}
