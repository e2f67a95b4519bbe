/*
 * Background worker that, for each intent carrying an "addRequest" extra, adds device info through
 * WebPFDeviceInfoRecords. It then broadcasts the result, tagged DEVICE_INFO_ADD, under action
 * "W310_COMMON_ACTION". An intent without that extra produces no broadcast.
 */
package com.epson.pulsenseview;

import android.content.Intent;

import com.epson.pulsenseview.application.WebPFDeviceInfoRecords;
import com.epson.pulsenseview.constant.DeviceInfoAction;
import com.epson.pulsenseview.entity.deviceInfo.DeviceInfoServiceAddRequestEntity;
import com.epson.pulsenseview.entity.deviceInfo.DeviceInfoServiceResponseEntity;
import com.epson.pulsenseview.utility.LogUtils;

public class DeviceInfoWebService extends BaseIntentService {

    public DeviceInfoWebService() {
        // The name given to IntentService becomes its worker thread name.
        super(LogUtils.m());
        LogUtils.d("Constractor");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread; the "request" extra is only logged.
        LogUtils.d(LogUtils.m() + "request:" + intent.getSerializableExtra("request"));

        // リクエストをインテントから取得.
        // Activityやサービスからのリクエスト
        DeviceInfoServiceAddRequestEntity addRequest = (DeviceInfoServiceAddRequestEntity) intent.getSerializableExtra("addRequest");
        if (addRequest != null) {
            DeviceInfoServiceResponseEntity addResponse = new DeviceInfoServiceResponseEntity();
            addResponse.setDeviceInfoAction(DeviceInfoAction.DEVICE_INFO_ADD);
            addResponse = this.addProcess(addRequest, addResponse);
            // リスポンスを返却する.
            this.sendBroadcast(addResponse);
        }
    }

    // デバイス情報を追加し、その結果をレスポンスに格納する
    private DeviceInfoServiceResponseEntity addProcess(DeviceInfoServiceAddRequestEntity requestEntity,
                                                       DeviceInfoServiceResponseEntity responseEntity) {
        // The web response returned by addData is stored on the response entity passed in, and
        // that same entity is returned.
        responseEntity.setWebResponseEntity(new WebPFDeviceInfoRecords(this).addData(false, requestEntity));
        return responseEntity;
    }

    // レスポンスをブロードキャストで返却する.
    private void sendBroadcast(DeviceInfoServiceResponseEntity entity) {
        Intent intent = new Intent();
        intent.putExtra("DEVICE_INFO", entity);
        intent.setAction("W310_COMMON_ACTION");
        // Restricts delivery to this app's own receivers.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
