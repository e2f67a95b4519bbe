/*
 * Wraps the account web API for the current user, who is identified by the user id in UserDefault,
 * with methods to read, update and delete the account. Each method builds a WebRequestEntity with
 * the user id as the only path param and the stored access token. It sends the request
 * synchronously, returning the response, or only starts it, returning null, depending on
 * boolThread.
 */
package com.epson.pulsenseview.application;

import android.content.Context;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.web.WebAccountEntity;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.google.gson.Gson;

/**
 * フレームワーク For Account
 */
public class WebPfUsers extends BaseAppModel{
    public WebPfUsers(Context context) {
        super(context);
    }

    /**
     * フレームワーク: アカウント 取得
     * @param boolThread 通信をスレッド内で行うかどうか
     * @param boolResultDbWrite 結果をDBに書き込むかどうか
     */

    public WebResponseEntity loadData(boolean boolThread, boolean boolResultDbWrite) {
        WebRequestEntity webRequestEntity = new WebRequestEntity();
        webRequestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.GET_ACCOUNT);
        // The user id always comes from UserDefault, so callers cannot target another account.
        webRequestEntity.setUrlParams(new String[]{UserDefault.getUserId()});
        webRequestEntity.setAccessToken(UserDefault.getAccessToken());
        webRequestEntity.setResultDbWrite(boolResultDbWrite);
        WebResponseEntity webResponseEntity = null;

        if (false == boolThread) {
            // スレッド内で実行
            webResponseEntity = WebRequestAgent.sendRequestThread(getContext(), webRequestEntity, true);
        } else {
            // スレッド起動のみ
            WebRequestAgent.sendRequest(getContext(), webRequestEntity, true);
        }
        return webResponseEntity;
    }

    /**
     * フレームワーク: アカウント 更新
     * @param boolThread 通信をスレッド内で行うかどうか
     * @param boolResultDbWrite 結果をDBに書き込むかどうか
     * @param language     言語 ja-JP,en-US,fr-FR,de-DE
     * @param timeZone     タイムゾーン
     * @param dateFormat   日付フォーマット
     * @param country      国
     * @param sex          性別
     * @param dateOfBirth  生年月日
     * @param unitSystem   単位系
     * @param timeFormat   時刻表示の形式
     */
    public WebResponseEntity updateData(boolean boolThread, boolean boolResultDbWrite, String language, String timeZone, String dateFormat, String country, String sex, String dateOfBirth, String unitSystem, String timeFormat) {

        // Language変換
        if (language != null) {
            // Four locale tags are cut to two-letter codes, ignoring case, so "EN-us" becomes
            // "en". Any other value, such as "es-ES", is sent unchanged, and null stays null.
            if (language.equalsIgnoreCase("ja-JP")) {
                language = "ja";
            } else if (language.equalsIgnoreCase("en-US")) {
                language = "en";
            } else if (language.equalsIgnoreCase("fr-FR")) {
                language = "fr";
            } else if (language.equalsIgnoreCase("de-DE")) {
                language = "de";
            }
        }

        WebRequestEntity webRequestEntity = new WebRequestEntity();
        webRequestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.SET_ACCOUNT);
        // Maps each argument onto the server field names: timeFormat becomes time_style and
        // dateFormat becomes date_time_format.
        WebAccountEntity body = new WebAccountEntity();
        body.setLanguage(language );
        body.setTime_zone(timeZone );
        body.setDate_time_format(dateFormat );
        body.setCountry(country );
        body.setSex(sex );
        body.setDate_of_birth(dateOfBirth );
        body.setUnit_system(unitSystem );
        body.setTime_style(timeFormat );
        webRequestEntity.setJsonBody(new Gson().toJson(body));
        webRequestEntity.setUrlParams(new String[]{UserDefault.getUserId()});
        webRequestEntity.setAccessToken(UserDefault.getAccessToken());
        webRequestEntity.setResultDbWrite(boolResultDbWrite);
        WebResponseEntity webResponseEntity = null;
        if (false == boolThread) {
            // スレッド内で実行
            webResponseEntity = WebRequestAgent.sendRequestThread(getContext(), webRequestEntity, true);
        } else {
            // スレッド起動のみ
            WebRequestAgent.sendRequest(getContext(), webRequestEntity, true);
        }
        return webResponseEntity;
    }

    /**
     * フレームワーク: アカウント 削除
     * @param boolThread 通信をスレッド内で行うかどうか
     */

    public WebResponseEntity deleteData(boolean boolThread) {
        WebRequestEntity webRequestEntity = new WebRequestEntity();
        webRequestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.DEL_ACCOUNT);
        webRequestEntity.setUrlParams(new String[]{UserDefault.getUserId()});
        webRequestEntity.setAccessToken(UserDefault.getAccessToken());
        // DB writing of the result is always off for delete, whatever the caller wants.
        webRequestEntity.setResultDbWrite(false);
        WebResponseEntity webResponseEntity = null;

        // boolThread false returns the delete response. True only starts the request and returns
        // null.
        if (false == boolThread) {
            // スレッド内で実行
            webResponseEntity = WebRequestAgent.sendRequestThread(getContext(), webRequestEntity, true);
        } else {
            // スレッド起動のみ
            WebRequestAgent.sendRequest(getContext(), webRequestEntity, true);
        }
        return webResponseEntity;
    }
}
