/*
 * Offers three ways to send a WebRequestEntity. sendRequest serializes it into an Intent and
 * starts WebApiService, returning no result. sendRequestTask runs a WebRequestTask and delivers
 * the result to a listener. sendRequestThread runs a WebRequestThread, blocks the caller until it
 * completes, and applies the code's EpsonWebRequestSpec processing to OK responses.
 */
package com.epson.pulsenseview.helper;

import android.content.Context;
import android.content.Intent;

import com.epson.pulsenseview.WebApiService;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.webrequest.WebApiServiceEntity;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.utility.ForegroundServiceUtils;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.Map;

/**
 * WebRequestのAgent
 */
public class WebRequestAgent {

	
	
	/**
	 * Intentに変換してWebApiServiceを開始する
	 * @param context
	 * @param request リクエストエンティティ
	 */

	public static void sendRequest(Context context,WebRequestEntity request,boolean checkAccessToken){
		// The request is converted to a serializable form so it can travel in the Intent extra
		// named "request".
		WebRequestHelper webRequestHelper = new WebRequestHelper();
		HttpUriRequestSerializable httpSerializabke = webRequestHelper.buildSerializable(request);


		Intent intent = new Intent(context, WebApiService.class);
		WebApiServiceEntity webApiServiceEntity = new WebApiServiceEntity();
		webApiServiceEntity.setRequest(httpSerializabke);
		webApiServiceEntity.setEpsonWebRequestCode(request.getEpsonWebRequestCode());
		webApiServiceEntity.setCheckAccessToken(checkAccessToken);
		intent.putExtra("request",webApiServiceEntity);
	    ForegroundServiceUtils.startForegroundService(context,intent);


	}
	public static void sendRequestTask(Context context,WebRequestEntity request,WebResponseListener webResponseListener,boolean checkAccessToken){
		WebRequestTask webRequestTask = new WebRequestTask(context,request,checkAccessToken);
		webRequestTask.setWebResponseListener(webResponseListener);
		// The argument string is never read by WebRequestTask.doInBackground.
		webRequestTask.execute( "dummy");

	}


	/**
	 * 通信を行う。
	 * (注意内部でAccessTokenの更新を実施するためAsyncTaskなどを利用すること）
	 * @param context
	 * @param request
	 * @return
	 */
	public static WebResponseEntity sendRequestThread(Context context,WebRequestEntity request,boolean checkAccessToken){
		// The constructor already performs any needed token refresh synchronously on the calling
		// thread.
		WebRequestThread webRequestThread = new WebRequestThread(context,request,checkAccessToken);

		//AccessTokenの更新が400で失敗した場合はその応答を返す
		if(webRequestThread.getWebResponseEntity() != null){
			return webRequestThread.getWebResponseEntity();
		}
		webRequestThread.start();

		// Blocks the caller, polling every 10 ms. An interrupt restores the flag and returns null.
		while(!webRequestThread.isComplete()){
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				return null;
			}
		}
		WebResponseEntity webResponseEntity = webRequestThread.getWebResponseEntity();

		// The spec is chosen by the response's own request code, and resultDbWrite is copied from
		// the request before processing so the spec can read it.
		if(webResponseEntity != null) {
			WebRequestHelper helper = new WebRequestHelper();
			Map<EpsonWebRequestCode, EpsonWebRequestSpec> epsonWebRequestSpecMap = helper.getSpecMap();
			webResponseEntity.setResultDbWrite(request.isResultDbWrite());

			EpsonWebRequestSpec epsonWebRequestSpec = epsonWebRequestSpecMap.get(webResponseEntity.getEpsonWebRequestCode());
			// Non-OK responses are returned to the caller without spec processing.
			if (webResponseEntity.isOk()) {
				//成功時だけ処理を実施する.
				epsonWebRequestSpec.responseProcessing(webResponseEntity);
			}
		}else{
			LogUtils.e("webResponseEntity is null");
		}
		return webResponseEntity;
	}

}
