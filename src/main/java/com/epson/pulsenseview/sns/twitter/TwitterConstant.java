/*
 * Shared constants for the Twitter flow: the OAuth callback scheme, the account limit, display
 * strings, scene ids and intent extra keys. connectLoginPage appends a one-time key to the
 * callback scheme. The scene ids travel as extras to the error screen, and getTwitterLocalError
 * uses them to choose a fallback error when a Twitter code has no mapping.
 */
package com.epson.pulsenseview.sns.twitter;

public class TwitterConstant {

    /** コールバック URL */
    public static final String CALLBACK_URL = "pulsensetwitter://";

    /** 最大アカウント数 */
    public static final int TWITTER_ACCOUNT_MAX = 5;

    /** アカウント名のPrefix */
    public static final String TWITTER_ACCOUNT_NAME_PREFIX = "@";

    /** ダイアログのタイトル */
    public static final String TWITTER_DIALOG_TITLE = "Twitter";

    /** Hashタグ */
    public static final String HASH_TAG_PULSENSE = " #PULSENSE #GoWellness ";

    /** ブラウザ呼び出し用ダイアログのシーン */
    public static final int TWITTER_LOGIC_SCENE_ID_OAUTH = 1;
    /** 認証済みのダイアログのシーン */
    public static final int TWITTER_LOGIC_SCENE_ID_TWEET = 2;
    /** 位置情報のシーン */
    public static final int TWITTER_LOGIC_SCENE_ID_LOCATION = 3;
    /** ダイアログInentのキー */
    public static final String TWITTER_INTENT_STATE_MINOR_CODE = "TWITTER_INTENT_STATE_MINOR_CODE";
    /** ダイアログInentのキー */
    public static final String TWITTER_INTENT_STATE_LOGIC_SCENE_ID = "TWITTER_INTENT_STATE_LOGIC_SCENE_ID";


}
