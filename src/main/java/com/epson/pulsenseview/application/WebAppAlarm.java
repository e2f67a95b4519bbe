/*
 * Reads and writes the alarm settings through the web API. Both methods build a new
 * WebRequestEntity with a request code and the access token from UserDefault. They then send it
 * through WebRequestAgent: the async path returns null, and the other path returns the response
 * from sendRequestThread. updateData first turns the work alarm records into a JSON body with
 * slots alarm1 to alarm5, serialized by Gson.
 */
package com.epson.pulsenseview.application;

import android.content.Context;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.sqlite.WorkAlarmSettingRecordEntity;
import com.epson.pulsenseview.entity.web.WebAlarmSettingEntity;
import com.epson.pulsenseview.entity.web.alarm;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.utility.LogUtils;
import com.google.gson.Gson;

import java.util.List;

/**
 * WebAppAlarmクラス
 *
 * WebAPIでアラームを処理するクラス
 * 
 * 
 */
public class WebAppAlarm extends BaseAppModel {

    /**
     * A null context throws InvalidArgumentException in the base constructor.
     */
    public WebAppAlarm(Context context) {
        super(context);
    }

    /**
     * WebからWebアラーム設定情報のデータを取得します。
     * 
     * @param async
     *            非同期で通信するかどうか(true：非同期・false：同期)
     * @return Web通信のレスポンス(非同期の場合はnull)
     */
    public WebResponseEntity loadData(boolean async) {
        // Web通信に使用するEntityを生成
        WebRequestEntity webRequestEntity = new WebRequestEntity();

        // Web通信に使用するコードを設定
        webRequestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.GET_ALARM_SETTING);

        // Web通信に使用するアクセストークンを設定
        webRequestEntity.setAccessToken(UserDefault.getAccessToken());

        // Web通信を実行
        if (async) {
            // The response is not handed back here; callers of the async path always get null.
            WebRequestAgent.sendRequest(this.getContext(), webRequestEntity, true);
            return null;
        } else {
            // The response from sendRequestThread is passed straight back to the caller.
            return WebRequestAgent.sendRequestThread(this.getContext(), webRequestEntity, true);
        }
    }

    /**
     * Webのアラーム設定情報を更新します。
     * 
     * @param async
     *            非同期で通信するかどうか(true：非同期・false：同期)
     * @param alarmRecordList
     *            アラーム設定情報(List)
     * @return Web通信のレスポンス(非同期の場合はnull)
     */
    public WebResponseEntity updateData(boolean async, List<WorkAlarmSettingRecordEntity> alarmRecordList) {
        // Web通信に使用するEntityを生成
        WebRequestEntity webRequestEntity = new WebRequestEntity();

        // Web通信に使用するコードを設定
        webRequestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.SET_ALARM_SETTING);

        // Web通信に使うJSONを生成
        WebAlarmSettingEntity webAlarmSettingEntity = new WebAlarmSettingEntity();

        // Web通信に使うJSONの属性に値を設定
        for (WorkAlarmSettingRecordEntity entity : alarmRecordList) {
            // One alarm object is built per record; a null alarmRecordList throws
            // NullPointerException in the loop, and an empty list leaves every slot as
            // WebAlarmSettingEntity starts.
            alarm alarm = new alarm();
            alarm.setEnable_flag(entity.getEnableFlag());
            alarm.setAlarm_time(entity.getAlarmTime());

            // moveDay is logged before it is copied, so the value sent can be checked in the log.
            LogUtils.d("Alarm Check :updateData()moveDay = " + entity.getMoveDay());
            alarm.setMove_day(entity.getMoveDay());

            alarm.setCheck_window(entity.getCheckWindow());
            alarm.setDelete_flag(entity.getDeleteFlag());
            // alarmNo picks the slot. Numbers outside 1 to 5 are dropped, and a repeated number
            // overwrites the earlier record; for example, two records with alarmNo 2 leave alarm2
            // holding the second one.
            if (entity.getAlarmNo() == 1) {
                webAlarmSettingEntity.setAlarm1(alarm);
            }
            if (entity.getAlarmNo() == 2) {
                webAlarmSettingEntity.setAlarm2(alarm);
            }
            if (entity.getAlarmNo() == 3) {
                webAlarmSettingEntity.setAlarm3(alarm);
            }
            if (entity.getAlarmNo() == 4) {
                webAlarmSettingEntity.setAlarm4(alarm);
            }
            if (entity.getAlarmNo() == 5) {
                webAlarmSettingEntity.setAlarm5(alarm);
            }
        }

        // JSONをGsonで生成します。
        Gson gson = new Gson();
        // Gson names the JSON keys after the entity's fields unless they carry naming annotations,
        // so renaming a field can change the request body.
        String gsonString = gson.toJson(webAlarmSettingEntity);

        // 生成したGsonを設定
        webRequestEntity.setJsonBody(gsonString);

        // Web通信に使用するアクセストークンを設定
        webRequestEntity.setAccessToken(UserDefault.getAccessToken());

        // Web通信を実行
        if (async) {
            // Same dispatch as loadData: async returns null, otherwise the response from
            // sendRequestThread.
            WebRequestAgent.sendRequest(this.getContext(), webRequestEntity, true);
            return null;
        } else {
            return WebRequestAgent.sendRequestThread(this.getContext(), webRequestEntity, true);
        }
    }

}
