package com.epson.pulsenseview.application;

import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;

/**
 * Describes one web request: its URL, method and header values, plus hooks run on the outgoing
 * body and the incoming response.
 */
public interface EpsonWebRequestSpec {
    /** 
     * URLを取得する。
     * @return URLを返す。 
     */
    public String getUrl();

    /** 
     * HTTPメソッドを取得する。
     * @return HTTPメソッドを返す。 
     */
    public HttpMethod getMethod();

    
    /**
     * Authorizationヘッダへ、Access Tokenを設定します。
     * @return 設定するAccess Token
     */
    public String getAuthorization();

    /**
     * Acceptヘッダを設定することができます。
     * @return 設定するAcceptヘッダの値
     */
    public String getAccept() ;

    /**
     * Content-Typeヘッダを設定することができます
     * @return 設定するContent-Typeヘッダの値
     */
    public String getContentType();

    /**
     * リクエストボディを処理します。
     * 
     * @param webRequestEntity Web通信に使用するEntityクラス
     */
    public void requestBodyProcessing(WebRequestEntity webRequestEntity);

    /**
     * レスポンスを処理します
     * 
     *  @param webResponseEntity Web通信に使用するEntityクラス
     */
    public void responseProcessing(WebResponseEntity webResponseEntity);
}
