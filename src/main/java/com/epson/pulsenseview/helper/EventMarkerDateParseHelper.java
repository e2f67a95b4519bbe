/*
 * Turns an event marker's device date and time, together with its time zone and daylight-saving
 * offsets, into a date-time string that carries a numeric offset. getDateString adds the two
 * offsets, which count in 15-minute steps, and converts the sum to minutes. getDate builds a UTC
 * calendar from the fields and shifts it by that many seconds. The shifted instant is formatted as
 * UTC date and time joined by "T", and a signed hhmm offset is appended.
 */
package com.epson.pulsenseview.helper;

import com.epson.pulsenseview.ble.model.EventMarkerModel;
import com.epson.pulsenseview.ble.utility.SimpleDate;
import com.epson.pulsenseview.ble.utility.SimpleTime;
import com.epson.pulsenseview.constant.AppTimeZone;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.calendar.UTCCalendarUtils;

import java.util.Date;

/**
 * イベントマーカー関連の時間処理ヘルパー
 */
public class EventMarkerDateParseHelper {


    /**
     * デバイスから取得したイベントマーカーの日付をタイムゾーンオフセット付きの文字列に変換する
     * @param eventMarkerModel デバイスから取得したイベントマーカーデータ
     * @return タイムゾーンオフセット付きの日時文字列
     */
    public static String getDateString(EventMarkerModel eventMarkerModel) {
        SimpleDate simpleDate = eventMarkerModel.getDate();
        SimpleTime simpleTime = eventMarkerModel.getTime();
        int  defaultGmtOffset = eventMarkerModel.getTimeZone();
        int  daylightSavingGmtOffset = eventMarkerModel.getDstOffset();

        LogUtils.d("dst check : event date = "+ simpleDate.toString()+ " " + simpleTime.toString() + " TZ=" + defaultGmtOffset + " DST=" + daylightSavingGmtOffset);

        // オフセットは15分単位
        int gmtOffsetMinute = defaultGmtOffset + daylightSavingGmtOffset;
        // Worked example: TZ=36 and DST=4 give 40 steps, which is 600 minutes and later prints as
        // "+1000".
        gmtOffsetMinute = gmtOffsetMinute * 15;
        // getDate takes seconds, so 600 minutes is passed as 36000.
        Date localDate = getDate( simpleDate , simpleTime , gmtOffsetMinute*60);
        String str = DateTimeConvertHelper.getDbDateString(localDate, AppTimeZone.UTC) + "T" + DateTimeConvertHelper.getDbTimeString(localDate, AppTimeZone.UTC);

        // A zero offset takes this branch and prints "+0000".
        if(gmtOffsetMinute >=0){
            str += "+";
        }else{
            str += "-";
        }

        // Hours and minutes are both written: 330 minutes gives "+0530".
        // The sign comes from the check above, so -30 minutes gives "-0030".
        str += String.format("%02d%02d", Math.abs(gmtOffsetMinute) / 60, Math.abs(gmtOffsetMinute) % 60);

        LogUtils.d("dst check : converted event date = "+str);

        return str;
    }


    private static Date getDate(SimpleDate date, SimpleTime time, int defaultGmtOffsetSec){
        // The calendar starts from the current time, but every field from year down to millisecond
        // is overwritten, so the result does not depend on when it runs.
        UTCCalendarUtils calendarUtils = new UTCCalendarUtils(new Date());
        calendarUtils.setYear(date.getYear())
                .setMonth(date.getMonth())
                .setDayOfMonth(date.getDay())
                .setHourOfDay(time.getHour())
                .setMinute(time.getMinute())
                .setSecond(time.getSecond())
                .setMillisecond(0);//msecを0に上書き

        // The offset is moved from seconds to milliseconds here; 36000 s adds 36,000,000 ms.
        calendarUtils.addMillisecond(defaultGmtOffsetSec*1000);

        return calendarUtils.getTime();
    }
}
