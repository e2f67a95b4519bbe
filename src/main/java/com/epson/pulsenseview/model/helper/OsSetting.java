/*
 * Reads device settings through static helpers: the 12/24-hour clock setting, the default zone's
 * standard offset in minutes, and whether the GPS and network location providers are on.
 */
package com.epson.pulsenseview.model.helper;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.epson.pulsenseview.utility.LogUtils;

import java.util.TimeZone;

public class OsSetting {
    /**
     * Returns 24 when the setting is absent or empty; otherwise the text is parsed, so a
     * non-numeric value throws NumberFormatException.
     */
    public static int getSystemTime1224(Context context){
        // 12/24表示の取得
        String s;
        s = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        if (s == null) return 24;  // nullの場合は 24とする
        if (s.length() <= 0) return 24;  // 0文字の場合は 24とする
        LogUtils.d(LogUtils.m() + ":" + s );
        // 数値に変換
        return Integer.parseInt(s);
    }

    public static int getTimeZone(){
        //現在のタイムゾーンを取得
        TimeZone tz = TimeZone.getDefault();
        // 分に変換
        LogUtils.d(":" + tz.getRawOffset()/60000);
        // getRawOffset leaves out daylight saving, so UTC+9 gives 32400000 / 60000 = 540, and a
        // zone in summer time still gives its standard offset.
        return tz.getRawOffset()/60000;
    }

    public static boolean isGpsEnabled(Context context){
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        LogUtils.d("gpsEnabled:" + gpsEnabled);
        return gpsEnabled;
    }

    public static boolean isWifiEnabled(Context context){
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // NETWORK_PROVIDER is the network location provider, so this reports whether location by
        // network is on, not the state of the Wi-Fi radio itself.
        boolean wifiEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        LogUtils.d("wifiEnabled:" + wifiEnabled);
        return wifiEnabled;
    }

}
