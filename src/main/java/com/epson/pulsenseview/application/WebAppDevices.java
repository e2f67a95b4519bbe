/*
 * Reads and updates the device settings through the web API. Each method builds a new
 * WebRequestEntity with its request code and the access token from UserDefault. It then sends it
 * through WebRequestAgent, async with a null return or through sendRequestThread with the response
 * returned. updateData checks its required flags first and sends the values as a Gson-serialized
 * WebDeviceSettingEntity.
 */
package com.epson.pulsenseview.application;

import android.content.Context;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.web.WebDeviceSettingEntity;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.InvalidArgumentException;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.google.gson.Gson;

import org.apache.commons.lang3.StringUtils;

/**
 * デバイス設定をWebで取得・更新するためのクラス
 * 
 * 
 */
public class WebAppDevices extends BaseAppModel {

    public WebAppDevices(Context context) {
        super(context);
    }

    /**
     * Webからデバイス設定のデータを取得します。
     * 
     * @param async
     *            非同期で通信するかどうか(true：非同期・false：同期)
     * @return Web通信のレスポンス(非同期の場合はnull)
     */
    public WebResponseEntity loadData(boolean async) {
        // Web通信に使用するEntityを生成
        WebRequestEntity webRequestEntity = new WebRequestEntity();

        // Web通信に使用するコードを設定
        webRequestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.GET_DEVICE_SETTING);

        // Web通信に使用するアクセストークンを設定
        webRequestEntity.setAccessToken(UserDefault.getAccessToken());

        // Web通信を実行
        if (async) {
            // The async path always returns null.
            WebRequestAgent.sendRequest(this.getContext(), webRequestEntity, true);
            return null;
        } else {
            return WebRequestAgent.sendRequestThread(this.getContext(), webRequestEntity, true);
        }
    }

    /**
     * Webのデバイス設定を更新します。
     * 
     * @param async
     *            非同期で通信するかどうか(true：非同期・false：同期)
     * @param ledFlag
     *            LED点灯フラグ
     * @param vibrationFlag
     *            バイブレーションフラグ
     * @param vibrationFlagDetail
     *            詳細バイブレーションフラグ             
     * @param informationZone
     *            情報ゾーン
     * @return Web通信のレスポンス(非同期の場合はnull)
     */
    public WebResponseEntity updateData(boolean async, String ledFlag, String vibrationFlag, String vibrationFlagDetail,
            String informationZone) {
        // 引数チェック
        if (StringUtils.isEmpty(ledFlag) || StringUtils.isEmpty(vibrationFlag) || StringUtils.isEmpty(informationZone)) {
            // Null or empty ledFlag, vibrationFlag or informationZone throws before any request is
            // built; for example, ledFlag "" throws. vibrationFlagDetail is not checked and is
            // sent as given.
            throw (new InvalidArgumentException());
        }

        // Web通信に使用するEntityを生成
        WebRequestEntity webRequestEntity = new WebRequestEntity();

        // Web通信に使用するコードを設定
        webRequestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.SET_DEVICE_SETTING);

        // Web通信に使うJSONを生成
        WebDeviceSettingEntity webDeviceEntity = new WebDeviceSettingEntity();
        
        // Web通信に使うJSONの属性に値を設定
        webDeviceEntity.setLed_flag(ledFlag);
        webDeviceEntity.setVibration_flag(vibrationFlag);
        webDeviceEntity.setInformation_zone(informationZone);
        // Because vibrationFlagDetail is not checked, a null value reaches the entity here; a
        // default Gson instance leaves null fields out of the JSON.
        webDeviceEntity.setVibration_flag_detail(vibrationFlagDetail);

        // JSONをGsonで生成します。
        Gson gson = new Gson();
        String gsonString = gson.toJson(webDeviceEntity);

        // 生成したGsonを設定
        webRequestEntity.setJsonBody(gsonString);

        // Web通信に使用するアクセストークンを設定
        webRequestEntity.setAccessToken(UserDefault.getAccessToken());
        // Stays null on the async path, so the method returns null there.
        WebResponseEntity webResponseEntity = null;
        // Web通信を実行
        if(async){
            WebRequestAgent.sendRequest(this.getContext(), webRequestEntity, true);
        }else{
            webResponseEntity = WebRequestAgent.sendRequestThread(this.getContext(), webRequestEntity, true);
        }
        return webResponseEntity;
    }
}
