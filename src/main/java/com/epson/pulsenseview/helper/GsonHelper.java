/*
 * Decodes a web response body as UTF-8 and maps it with Gson onto the requested class. It returns
 * null and logs the request code when the JSON is malformed.
 */
package com.epson.pulsenseview.helper;

import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.utility.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * Gsonパースヘルパー
 */
public class GsonHelper {


    /** 文字コード */
    private static final String ENCODE = "UTF-8";


    /**
     * Gsonパース
     * @param entity WEBレスポンスエンティティ
     * @param tClass パースするクラス
     * @param <T> TypeVariable
     * @return パース結果
     */
    public static <T> T fromJson(WebResponseEntity entity, Class<T> tClass){
        T result = null;
        try {
            Gson   gson   = new Gson();
            // The body bytes are decoded as UTF-8 before parsing.
            String parser = new String(entity.getBody(), ENCODE);
            result = gson.fromJson(parser, tClass);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            LogUtils.e(LogUtils.m() + " : requestCode=" + entity.getEpsonWebRequestCode() + " " + e);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.e(LogUtils.m() + " : requestCode=" + entity.getEpsonWebRequestCode() + " " + e);
        }
        // Null after a caught error; Gson also gives null for an empty body.
        return result;
    }
}
