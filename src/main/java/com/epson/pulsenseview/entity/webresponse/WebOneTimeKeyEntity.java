/*
 * Holds a single login one-time key string, which is set and read unchanged and stays null until
 * setLogin_onetime_key is called.
 */
package com.epson.pulsenseview.entity.webresponse;

/**
 * Web ログイン用 ワンタイムキーレスポンス用エンティティ
 *
 */
public class WebOneTimeKeyEntity {

    /**
     * ワンタイムキー
     */
    private String login_onetime_key;

    public void setLogin_onetime_key(String login_onetime_key) {
        this.login_onetime_key = login_onetime_key;
    }

    public String getLogin_onetime_key() {
        return login_onetime_key;
    }
}
