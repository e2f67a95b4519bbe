/*
 * Maps the error code strings returned by the web API to enum constants and converts them on to
 * LocalError. Each constant carries its wire code in the name field; fromDetail scans the
 * constants for an exact match and falls back to WEB_UNKNOWN. getLocalError then bridges to
 * LocalError using the constant's identifier rather than the wire code.
 */
package com.epson.pulsenseview.constant;

import com.epson.pulsenseview.utility.LogUtils;

public enum WebError {
	
    /**
     * Several constants exist in two spellings, such as INVAILD_DATE and INVALID_DATE. Because
     * fromDetail compares exactly, "invaild_date" and "invalid_date" resolve to different
     * constants, and each yields its own identifier in getLocalError.
     */
    VALIDATION_ERROR("validation_error"),							//バリデーションエラー
    INVALID_PASSWORD("invalid_password"),							//ログインに失敗した場合(IDまたはパスワードの誤り)
    LOGIN_ID_DUPLICATED("login_id_duplicated"),						//入力したログインID(メールアドレス)が既に存在
    EMAIL_ADDRESS_DUPLICATED("email_address_duplicated"),			//入力したメールアドレスが既に存在
    INVALID_NEW_EMAIL_ADDRESS("invalid_new_email_address"),			//新しいメールアドレスが既に存在する
    AUTHENTICATION_FAILED("authentication_failed"),					//パスワードが誤っている
    ACCOUNT_LOCKED("account_locked"),								//アカウントがロックされている
    LOCKED("locked"),												//アカウントがシステムによりロックされている
    RESOURCE_DUPLICATED("resource_duplicated"),						//リソース重複エラー
    INVAILD_DATE("invaild_date"),									//リクエストの日付形式が正しくない
    INVALID_DATE("invalid_date"),									//リクエストの日付形式が正しくない
    PARSE_ERROR("parse_error"),										//リクエストのパースエラー
    INVAILD_START_DATE("invaild_start_date"),						//リクエストの開始日付が正しくない
    INVALID_START_DATE("invalid_start_date"),						//リクエストの開始日付が正しくない
    INVAILD_END_DATE("invaild_end_date"),							//リクエストの終了日付が正しくない
    INVALID_END_DATE("invalid_end_date"),							//リクエストの終了日付が正しくない
    ADVICE_NOT_SUPPORTED("advice_not_supported"),					//非対応のアドバイス
    ADVICE_EXECUTE_ERROR("advice_execute_error"),					//アドバイスを実行した際にエラーが発生
    INVALID_REQUEST("invalid_request"),								//リクエストパラメータが正しくない
    INVALID_GRANT("invalid_grant"),									//無効なtokenでアクセス
    PROFILE_PICTURE_SIZE_OVER("profile_picture_size_over"),			//プロフィール画像のファイルサイズ制限を超えた
    USER_ALREADY_EXISTS("user_already_exists"),						//ユーザーデータが既に存在
    ARRIVE_AFTER_DEPART_DAYTIME("arrive_after_depart_daytime"),		//一括登録時、また登録時の到着時刻が出発時刻より過去
    DATA_ALREADY_EXISTS("data_already_exists"),						//データが既に存在
    BULK_LIMIT_OVER("bulk_limit_over"),								//一括登録に一度に登録できるデータの最大数を超えた場合
    ALL_DATA_ERROR("all_data_error"),								//一括登録時に一部のデータのみが既に存在し登録に失敗
    REGIST_COUNT_MISMATCH("regist_count_mismatch"),					//一括登録時に登録データが全て既に存在し登録に全て失敗
    INVALID_STRING_EMOJI("invalid_string_emoji"),					//emoji絵文字が入力されている時
    CLIENT_AUTHENTICATION_ERROR("client_authentication_error"),		//クライアント情報取得失敗,システムエラー
    CLIENT_AUTHENTICATION_FAILED("client_authentication_failed"),	//クライアント認証失敗
    ACCESS_TOKEN_VERIFICATION_ERROR("access_token_verification_error"),	//アクセストークン情報取得失敗,システムエラー
    ACCESS_TOKEN_VERIFICATION_FAILED("access_token_verification_failed"),	//アクセストークン検証エラー
    INVALID_CLIENT("invalid_client"),								//パラメータclient_idが正しくない,不正なクライアント
    FORBIDDEN("forbidden"),											//アクセス権がない
    RATE_LIMIT_EXCEEDED("rate_limit_exceeded"),						//最大リクエスト数を超えた
    USER_NOT_FOUND("user_not_found"),								//ユーザーデータが存在しない場合
    MEAL_NOT_FOUND("meal_not_found"),								//食事データが存在しない場合
    EXERCISE_NOT_FOUND("exercise_not_found"),						//運動データが存在しない場合
    SLEEP_NOT_FOUND("sleep_not_found"),								//睡眠データが存在しない場合
    WEIGHT_NOT_FOUND("weight_not_found"),							//体重データが存在しない場合
    FAT_NOT_FOUND("fat_not_found"),									//体脂肪データが存在しない場合
    GOAL_NOT_FOUND("goal_not_found"),								//目標データが存在しない場合
    MARKER_NOT_FOUND("marker_not_found"),							//マーカーデータが存在しない場合
    DEVICE_SETTING_NOT_FOUND("device_setting_not_found"),			//デバイス設定データが存在しない場合
    ALARM_NOT_FOUND("alarm_not_found"),								//アラームデータが存在しない場合
    PROFILE_NOT_FOUND("profile_not_found"),							//プロフィールデータが存在しない場合
    MANUAL_SLEEP_SETTING_NOT_FOUND("manual_sleep_setting_not_found"),	//マニュアル睡眠設定データが存在しない場合
    HEART_RATE_INFO_NOT_FOUND("heart_rate_info_not_found"),			//心拍数情報が存在しない場合
    PHYSICAL_COND_NOT_FOUND("physical_cond_not_found"),				//体調関連データが存在しない場合
    WORKOUT_NOT_FOUND("workout_not_found"),							//運動データが存在しない場合
    METHOD_NOT_ALLOWED("method_not_allowed"),						//許可されていないメソッドの場合
    NOT_ACCEPTABLE("not_acceptable"),								//サポートされていないフォーマットの場合
    PRECONDITION_FAILED("precondition_failed"),
    UNSUPPORTED_MEDIA_TYPE("unsupported_media_type"),				//サポートされていないメディアタイプの場合
    INTERNAL_SERVER_ERROR("internal_server_error"),					//サーバー内部エラー
    SERVER_ERROR("server_error"),									//サーバー内部エラー
    SYSTEM_MAINTENACE("system_maintenance"),						//システムメンテナンス中の場合
    SERVICE_UNAVAILABEL("service_unavailable"),						//サービスが一時的に利用できない場合
    PHYSICAL_FTTNESS_NOT_FOUND("physical_fitness_not_found"),	//指定体力評価データが存在しない場合
    TEMPORARILY_UNAVAILABLE("temporarily_unavailable"),				//一時的に利用できない場合
    INVALID_SUBJECT("invalid_subject"),								//パラメータsubjectが存在しない場合
    SUBJECT_NOT_FOUND("subject_not_found"),							//パラメータsubjectをリクエストしたリソースが存在しない場合

    WEB_UNKNOWN("");												//不明なエラー
    
    
	/**
	 * Holds the wire code, for example "user_not_found" for USER_NOT_FOUND. This field is separate
	 * from Enum.name(), which returns the constant identifier.
	 */
	private final String name;
	public String getName() {
		return name;
	}
    
    /**
     * Enum constructors are implicitly private, so every instance comes from the constant list
     * above.
     */
    private WebError(String name) {
		this.name = name;
	}

	/** 生文字列(detail)から対応するエラーを取得する。該当しない場合はWEB_UNKNOWN */
	public static final WebError fromDetail(final String detail) {
		// Walks values() in declaration order and returns the first constant whose wire code
		// equals detail. The comparison is case-sensitive, so "User_Not_Found" finds nothing. A
		// null detail never matches, because equals(null) is false, so it is logged and resolved
		// to WEB_UNKNOWN rather than throwing.
		for (WebError enumValue : WebError.values()) {
			if (enumValue.name.equals(detail)) {
				return enumValue;
			}
		}
		// Unmatched codes are logged before falling back, so new server codes show up in the logs
		// instead of failing silently.
		LogUtils.e("unknown epson.response.code: " + detail);
		return WEB_UNKNOWN;
	}

	/**
	 * toString() is not overridden, so it returns the constant identifier. The lookup key is
	 * therefore "USER_NOT_FOUND", not the wire code "user_not_found", and LocalError must use
	 * matching identifiers.
	 */
	public LocalError getLocalError() {
		return LocalError.fromString(this.toString());
	}
}
