/*
 * Holds the user's credentials and tokens. The username and password live only in static fields.
 * The access token, refresh token and user ID are written to preferences, and the token expiry and
 * user ID are also cached in static fields that are loaded lazily from preferences. The expiry is
 * kept in epoch seconds with a ten-minute margin already taken off.
 */
package com.epson.pulsenseview.model.helper;

import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;

import java.util.Calendar;

/**
 * ユーザーデータ保持クラス
 */
public class UserDefault {
    private static String username;
    private static String password;
    private static String userId;
    /**
     * Expiry in epoch seconds; 0 means it has not been loaded yet, so isAccessTokenExpiresIn reads
     * it from preferences first.
     */
    private static long accessTokenExpires;

    public static String getUsername() {
        return username;
    }

    public static void setUsername(String username){
        UserDefault.username = username;
    }

    public static String getPassword() {
        return password;
    }

    public static void setPassword(String password){
        UserDefault.password = password;
    }

    public static String getCountryCode(){
        return EnvironmentPreferenceHelper.getRowValue(EnvironmentPreferenceHelper.getCountry());
    }

    public static String getAccessToken(){
        return PreferencesUtils.getString(PreferencesKey.ACCESS_TOKEN);
    }

    /**
     * Returns true while the token is still usable, meaning the current time in seconds is below
     * the stored expiry; it returns false when there is no token or once that time is reached.
     */
    public static boolean isAccessTokenExpiresIn(){
        if(getAccessToken() == null){
            return false;
        }
        Calendar currentTime = Calendar.getInstance();
        // メモリ上にexpiresが残っていなければ、プリファレンスから読み込み
        if(accessTokenExpires == 0){
            accessTokenExpires = PreferencesUtils.getLong(PreferencesKey.ACCESS_TOKEN_EXPIRES);
        }
        LogUtils.f(LogUtils.m() + ":" + currentTime.getTime().getTime()/1000 + ":" + accessTokenExpires );
        if(currentTime.getTime().getTime()/1000 < accessTokenExpires){
            return true;
        }
        else return false;
    }

    /**
     * With currentTime at 1,000,000 s and expiresInSec at 3600, the expiry is 1,000,000 + 3600 -
     * 600 = 1,003,000, so an expiresInSec of 600 or less counts as expired at once. A null token
     * leaves both stored values unchanged.
     */
    public static void setAccessToken(String token, Calendar currentTime, int expiresInSec){
        if(token != null) {
            PreferencesUtils.setString(PreferencesKey.ACCESS_TOKEN, token);
            // 有効期限の10分前に切れたものと同じ扱いとする
            accessTokenExpires = (currentTime.getTime().getTime() / 1000) + expiresInSec - (60 * 10);
            LogUtils.f(LogUtils.m() + ":" + accessTokenExpires);
            PreferencesUtils.setLong(PreferencesKey.ACCESS_TOKEN_EXPIRES, accessTokenExpires);
        }
    }

    public static void removeAccessToken(){
        PreferencesUtils.remove(PreferencesKey.ACCESS_TOKEN);
        PreferencesUtils.remove(PreferencesKey.ACCESS_TOKEN_EXPIRES);
        accessTokenExpires = 0;
    }

    public static String getRefreshToken(){
        return PreferencesUtils.getString(PreferencesKey.REFRESH_TOKEN);
    }

    public static void setRefreshToken(String token){
        if(token != null) {
            PreferencesUtils.setString(PreferencesKey.REFRESH_TOKEN,token);
        }
    }

    public static void removeRefreshToken(){
        PreferencesUtils.remove(PreferencesKey.REFRESH_TOKEN);
    }

    public static String getUserId(){
        if(userId == null) {
            userId = PreferencesUtils.getString(PreferencesKey.USER_ID);
        }
        return userId;
    }

    /**
     * A null userIdParam clears the cached field but leaves the stored USER_ID, so the next
     * getUserId reloads it.
     */
    public static void setUserId(String userIdParam){
        userId = userIdParam;
        if(userId != null) {
            PreferencesUtils.setString(PreferencesKey.USER_ID, userId);
        }
    }

    public static void removeUserId(){
        userId = null;
        PreferencesUtils.remove(PreferencesKey.USER_ID);
    }
}
