/*
 * Sends an authorized JSON PUT to the user's device_infos path and, from the reply, stores any
 * serial number in preferences under DEVICE_SERIAL_NO. getUrl refuses to build a URL without a
 * user id. responseProcessing rejects replies carrying any other request code before parsing.
 */
package com.epson.pulsenseview.application.WebPFDeviceInfoApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.entity.web.WebDeviceInfoAddEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.GsonHelper;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.utility.PreferencesUtils;

/**
 * サーバにデバイス情報を追加する
 * 応答にシリアル情報があればプリファレンスに保存する
 */
public class AddDeviceInfo extends EpsonWebRequestSpecImpl implements EpsonWebRequestSpec {

	@Override
	public String getAccept() {
		return "application/json;charset=utf-8";
	}

	@Override
	public String getContentType() {
		return "application/json;charset=utf-8";
	}

	@Override
	public String getUrl() {
		String userId = UserDefault.getUserId();

		// Without a user id, string concatenation would put the text null into the path, so
		// BadLogicException is thrown instead.
		if (userId == null){
			throw new BadLogicException();
		}

		String url = AppConfig.getWebPfHostName() + "/1/wellness/users/" + UserDefault.getUserId() + "/device_infos/";

		return url;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.PUT;
	}

	@Override
	public String getAuthorization() {
		return "Bearer " + UserDefault.getAccessToken();
	}

	@Override
	public void responseProcessing(WebResponseEntity responseEntity) {
		// Checked first so that a reply meant for another request never reaches the preference
		// store.
		if (responseEntity.getEpsonWebRequestCode() != EpsonWebRequestCode.ADD_DEVICE_INFO) {
			throw new BadLogicException("期待してないコード:" + responseEntity.getEpsonWebRequestCode());
		}

		// GsonHelper receives the whole response; isOk is not checked here.
		WebDeviceInfoAddEntity webDeviceInfoAddEntity = GsonHelper.fromJson(responseEntity, WebDeviceInfoAddEntity.class);

		if (webDeviceInfoAddEntity != null) {
			// A missing serial leaves any previously stored serial unchanged.
			if( webDeviceInfoAddEntity.getSerial() != null ) {
				PreferencesUtils.setString(PreferencesKey.DEVICE_SERIAL_NO, webDeviceInfoAddEntity.getSerial());
			}
		}
	}
}
