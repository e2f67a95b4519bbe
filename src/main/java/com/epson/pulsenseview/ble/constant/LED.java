/*
 * Four LED modes, convertible to and from an ordinal or a one-digit string.
 */
package com.epson.pulsenseview.ble.constant;

import com.epson.pulsenseview.exception.BadLogicException;

public enum LED{
    OFF,       //消灯
    TAP,       //タップ時のみ点灯
    BLINK,     //点滅
    LIGHT      //点灯
    ;

    public static LED order(int i) {
        return LED.values()[i];
    }

    /**
     * Each mode maps to the digit of its ordinal, so getLED(getString(x)) gives back x; for
     * example, BLINK becomes "2" and back.
     */
    public static String getString(LED led){

        String result = null;

        switch (led) {
            case OFF: //消灯
                result ="0";
                break;
            case TAP: //タップ時のみ点灯
                result = "1";
                break;
            case BLINK: //点滅
                result = "2";
                break;
            case LIGHT: //点灯
                result = "3";
                break;
        }

        return result;
    }

    public static LED getLED(String value){
        if(value.equals("0")){
            return LED.OFF;
        } else if(value.equals("1")){
            return LED.TAP;
        } else if(value.equals("2")){
            return LED.BLINK;
        } else if(value.equals("3")){
            return LED.LIGHT;
        } else{
            // Any string other than "0" to "3", including one with spaces, throws
            // BadLogicException rather than falling back to a default.
            throw new BadLogicException("PreferencesUtils.getString(\"device_led\")" + "でとってきた値がおかしい:" + value);
        }
    }
}
