/*
 * Enumerates the two social networks, each with an API key, secret, URL and scope fixed through
 * the constructor. Facebook carries a scope but no URL, and Twitter a URL but no scope, so hasUrl
 * and hasScope tell callers which field applies. ID_FACEBOOK and ID_TWITTER are separate int
 * codes, not ordinals: Facebook's ordinal is 0 but its id is 1. toString prints all four fields.
 */
package com.epson.pulsenseview.constant;

/**
 * Sns種別
 */
public enum SnsType {
    Facebook("", "", null, "publish_stream"),
    Twitter("YOUR_TWITTER_API_KEY", "YOUR_TWITTER_API_SECRET", "https://twitter.com", null);

    public static final int ID_FACEBOOK = 1;
    public static final int ID_TWITTER = 2;

    public String toString() {
        return "SnsType." + name() + "(apiKey=" + getApiKey()
                + ", apiSecret=" + getApiSecret()
                + ", url=" + getUrl()
                + ", scope=" + getScope() + ")";
    }

    private final String apiKey;
    /**
     * SNS アプリのapi key
     */
    public String getApiKey() { return apiKey; }

    private final String apiSecret;
    /**
     * SNS アプリのapi secret
     */
    public String getApiSecret() { return apiSecret; }

    private final String url;
    /**
     * SNS URL(Twitterのみ)
     */
    public String getUrl() { return url; }

    private final String scope;
    /**
     * SNS スコープ(Facebookのみ)
     */
    public String getScope() { return scope; }


    /**
     * コンストラクタ
     */
    SnsType(String apiKey, String apiSecret, String url, String scope){
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.url = url;
        this.scope = scope;
    }

    /**
     * URLを持っているか
     */
    public boolean hasUrl(){
        return url != null;
    }

    /**
     * スコープを持っているか
     */
    public boolean hasScope(){
        return scope != null;
    }
}
