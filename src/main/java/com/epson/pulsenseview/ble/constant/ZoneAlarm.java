/*
 * Heart-rate zone alarm choices, convertible to a digit string or from a Long holding 0 to 3.
 */
package com.epson.pulsenseview.ble.constant;

import com.epson.pulsenseview.exception.BadLogicException;

public enum ZoneAlarm {
    NONE,       //なし
    FAT,        //脂肪燃焼
    AERO,       //有酸素ゾーン
    ANOXIA,     //無酸素ゾーン
    ;

    public static ZoneAlarm order(int i) {
        return ZoneAlarm.values()[i];
    }

    /**
     * Returns the ordinal as a digit; for example, AERO gives "2".
     */
    public static String getString(ZoneAlarm zone){

        String result = null;

        switch (zone) {
            case NONE: //なし
                result ="0";
                break;
            case FAT: //脂肪燃焼
                result = "1";
                break;
            case AERO: //有酸素
                result = "2";
                break;
            case ANOXIA: //無酸素
                result = "3";
                break;
        }

        return result;
    }


    /**
     * Takes a Long rather than the String that getString produces, so a stored digit must be
     * parsed first; the comparisons unbox value, and any number other than 0 to 3 throws
     * BadLogicException.
     */
    public static ZoneAlarm getZoneAlarm(Long value){

        if(value == 0L){
            return ZoneAlarm.NONE;

        }else if(value == 1L){
            return ZoneAlarm.FAT;

        }else if(value == 2L){
            return ZoneAlarm.AERO;

        }else if(value == 3L){
            return ZoneAlarm.ANOXIA;
        }else{
            throw new BadLogicException("PreferencesUtils.getLong(\"information_zone\")" + "でとってきた値がおかしい:" + value);
        }
    }
}
