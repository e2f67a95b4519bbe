/*
 * Writes log strings sent by intent to the SD card log: the "key" extra has its newlines removed
 * and is passed to SDCardLog.writeLog, retrying every millisecond until that call reports success.
 */
package com.epson.pulsenseview.service.log;

import android.content.Intent;

import com.epson.pulsenseview.BaseIntentService;
import com.epson.pulsenseview.model.local.SDCardLog;

/**
 * ログサービスのクラス
 */
public class LogService extends BaseIntentService {

    public LogService(String name) {
        super(name);
    }
    public LogService() {
        super("LogService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String log = intent.getStringExtra("key");
        log = log.replaceAll("\n","");
        while(!SDCardLog.writeLog(log)) {
            try {
                Thread.sleep(1);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
