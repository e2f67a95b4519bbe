/*
 * Performs one web request on its own thread for WebRequestAgent.sendRequestThread, which polls
 * isComplete. The constructor runs on the caller's thread: it may refresh the access token, and a
 * 400 from that refresh is stored as the final result. run either returns that stored result or
 * sends the request, making up to two extra attempts 200 ms apart for token requests. complete is
 * set only after webResponseEntity is final.
 */
package com.epson.pulsenseview.helper;

import android.content.Context;

import com.epson.pulsenseview.HttpResponseHandler;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.utility.LogUtils;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public class WebRequestThread extends Thread {
	
	private EpsonWebRequestCode epsonWebRequestCode = null;
	private HttpUriRequest request = null;
	private DefaultHttpClient httpClient = null;
	/**
	 * Marked volatile because it is written on this thread and read by the polling caller.
	 */
	private volatile WebResponseEntity webResponseEntity = null;
	private WebRequestHelper webRequestHelper;
	/**
	 * Being volatile, a poller that sees true also sees the webResponseEntity written before it.
	 */
	private volatile boolean complete;
	private boolean isCanceled = false;
	private WebRequestEntity webRequestEntity;
	private Context context;

	/*
	 リトライ回数
	 */
	private int retryCount = 0;

	/**
	 * This work, including a possibly blocking token refresh, happens before start, on the
	 * caller's thread.
	 */
	public WebRequestThread(Context context,WebRequestEntity webRequestEntity,boolean checkAccessToken) {
		this.context = context;
		this.webRequestEntity = webRequestEntity;
		complete = false;
		WebAuthHelper webAuthHelper = new WebAuthHelper(context);
		//AccessToken更新が必要な場合更新を実施する.
		if(checkAccessToken && webAuthHelper.isUpdateAccessToken()){
			WebResponseEntity response = webAuthHelper.doUpdateAccessToken();
            // 400で失敗した場合はその応答を結果とする
            if(response != null && response.getStatusCode() == 400){
				// Keeping the response lets the agent return it without starting the thread, and
				// makes run exit at once if started.
				webResponseEntity = response;
			}
		}

		webRequestHelper = new WebRequestHelper();
		epsonWebRequestCode = webRequestEntity.getEpsonWebRequestCode();
		request = webRequestHelper.build(webRequestEntity);
		
	}
	
	public HttpUriRequest getRequest(){
		return request;
	}
	
	public WebResponseEntity getWebResponseEntity(){
		return webResponseEntity;
	}
	
	/**
	 * WebRequestThreadが完了しているかを判定する
	 * @return true 完了
	 */
	public boolean isComplete(){
		return complete;
	}

	@Override
	public void run() {
		LogUtils.d(LogUtils.m() + ":" + webRequestEntity.getEpsonWebRequestCode());

		// 400で失敗した場合はその応答を結果とする
		if(webResponseEntity != null){
			complete = true;
			return;
		}

		//トークン取得時のみリトライする
		if(this.epsonWebRequestCode == EpsonWebRequestCode.GET_REFRESH_TOKEN
				|| this.epsonWebRequestCode == EpsonWebRequestCode.GET_ACCESS_TOKEN) {
			// With 2 retries, a token request gets attempts 0, 1 and 2, that is 3 in total; other
			// codes get a single attempt.
			this.retryCount = 2;
		}else{
			this.retryCount = 0;
		}
	    executeRequest(0);
		if(this.isCanceled){
			complete = true;
			return;
		}
		//リトライ
		if(webResponseEntity == null){
			for(int i=1;i<=this.retryCount;i++){
				try {
					// An interrupt is only printed; the retry still runs and the interrupt flag
					// stays cleared.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				executeRequest(i);
				if(webResponseEntity != null){
					break;
				}
			}
		}
		// Must stay the last write, so that the caller never reads the response before it is
		// final.
		complete = true;
	}

	private void executeRequest(int i) {
		LogUtils.d(LogUtils.m()+":"+i);

		// A new client is created per attempt, and its handler refuses client-level retries, so
		// all retrying happens in run's loop.
		httpClient = WebRequestHelper.createHttpClient();
		httpClient.setHttpRequestRetryHandler(new HttpRequestRetryHandler() {
			@Override
			public boolean retryRequest(IOException exception,
			                            int executionCount, HttpContext context) {

				return false;
			}

		});

		try{

			// A multipart request sends the JSON body as a string part and the binary body by its
			// id through WebRequestHelper.sendBinaryData, instead of through httpClient.
			if(this.webRequestEntity.isMultipart()){
				HashMap<String,String> stringParamDatas = new HashMap<>();
				HashMap<String,Long> binaryDataIds = new HashMap<>();
				stringParamDatas.put(webRequestEntity.getJsonBodyName(),webRequestEntity.getJsonBody());
				binaryDataIds.put(webRequestEntity.getBinaryBodyName(),webRequestEntity.getBinaryBodyId());
				webResponseEntity = WebRequestHelper.sendBinaryData(epsonWebRequestCode, request, WebRequestHelper.makeMultipartPostData(stringParamDatas, binaryDataIds));
			}else{
				webResponseEntity = httpClient.execute(request, new HttpResponseHandler(epsonWebRequestCode));
			}
		}catch (ClientProtocolException e){
			LogUtils.e(LogUtils.m()+":"+ e.getMessage());
			e.printStackTrace();
		}catch (IOException e){
			LogUtils.e(LogUtils.m()+":"+e.getMessage());
		}
	}


}
