/*
 * Maps each error, alert and confirmation the app can show to one enum constant carrying a
 * three-part numeric code, a server error name (name2), a message string resource and a dialog
 * style. Server error names become constants through fromString. It first rewrites a few alternate
 * spellings with reviser, then scans the constants in declaration order for a matching name2.
 * Callers then read the message id and dialog type, and getErrorCoodeString renders the code as a
 * zero-padded component-major-minor string. Enum constants are process-wide singletons, so format
 * arguments, the 4xx status and minor codes set through the setters stay on the constant for every
 * later user until overwritten.
 */
package com.epson.pulsenseview.constant;

import com.epson.pulsenseview.R;

/**
 * Declaration order matters because fromString returns the first constant whose name2 matches.
 * WEB_INVALID_GRANT_1 therefore wins over WEB_INVALID_GRANT_2 and
 * WEB_INVALID_GRANT_UNCONFIRM_EMAIL, which are built from the same WebError.INVALID_GRANT text.
 * Codes are not unique either. WEB_LOCKED and WEB_ACCOUNT_LOCKED share 10-400-16, MEMORY repeats
 * 20-101-1 from BLE_MEMORY_EXHAUSTED, and the five SNS_TWITTER entries all use 20-202-9999. So a
 * formatted code alone cannot identify a constant.
 */
public enum LocalError {
    // 0-0-0：成功
    ERROR_NONE(new ErrorCode(0, 0, 0), "", R.string.error_unknown_error, CommonDialogType.OK),
    // 10-400-1：リクエストが不正
    WEB_VALIDATION_ERROR(new ErrorCode(10, 400, 1), WebError.VALIDATION_ERROR.toString(), R.string.error_communication_invalid_data, CommonDialogType.OK),
    // 10-400-11：Bad Request 不正なパスワードです
    WEB_INVALID_PASSWORD(new ErrorCode(10, 400, 11), WebError.INVALID_PASSWORD.toString(), R.string.error_communication_invalid_password, CommonDialogType.OK),
    // 20-201-69：ログインID重複
    WEB_LOGIN_ID_DUPLICATED(new ErrorCode(20, 201, 69), WebError.LOGIN_ID_DUPLICATED.toString(), R.string.error_communication_user_already_exists, CommonDialogType.OK),
    // 10-400-13：Bad Request 既に登録されているメールアドレスです
    WEB_EMAIL_ADDRESS_DUPLICATED(new ErrorCode(10, 400, 13), WebError.EMAIL_ADDRESS_DUPLICATED.toString(), R.string.error_communication_user_already_exists, CommonDialogType.OK),
    // 10-400-14：Bad Request 不正な新しいメールアドレスです
    WEB_INVALID_NEW_EMAIL_ADDRESS(new ErrorCode(10, 400, 14), WebError.INVALID_NEW_EMAIL_ADDRESS.toString(), R.string.error_communication_user_already_exists, CommonDialogType.OK),
    // 10-400-15：Bad Request 認証に失敗しました
    WEB_AUTHENTICATION_FAILED(new ErrorCode(10, 400, 15), WebError.AUTHENTICATION_FAILED.toString(), R.string.error_password_missmatch, CommonDialogType.OK),
    // 10-400-16：Bad Request ロックされています
    WEB_LOCKED(new ErrorCode(10, 400, 16), WebError.LOCKED.toString(), R.string.error_login_fail, CommonDialogType.OK),
    // 10-400-16：Bad Request ロックされています
    WEB_ACCOUNT_LOCKED(new ErrorCode(10, 400, 16), WebError.ACCOUNT_LOCKED.toString(), R.string.error_login_fail, CommonDialogType.OK),
    // 10-400-17：Bad Request データが重複しています
    WEB_RESOURCE_DUPLICATED(new ErrorCode(10, 400, 17), WebError.RESOURCE_DUPLICATED.toString(), R.string.error_communication_unknown, CommonDialogType.OK),
    // 10-400-18：Bad Request 無効な日付が送信されています
    WEB_INVALID_DATE(new ErrorCode(10, 400, 18), WebError.INVALID_DATE.toString(), R.string.error_communication_unknown, CommonDialogType.OK),
    // 10-400-19：Bad Request パースエラー
    WEB_PARSE_ERROR(new ErrorCode(10, 400, 19), WebError.PARSE_ERROR.toString(), R.string.error_communication_unknown, CommonDialogType.OK),
    // 10-400-21：Bad Request StartDateよりEndDateの方が過去です
    WEB_INVALID_START_DATE(new ErrorCode(10, 400, 21), WebError.INVALID_START_DATE.toString(), R.string.error_communication_unknown, CommonDialogType.OK),
    // 10-400-22：Bad Request 取得範囲が不正です
    WEB_INVALID_END_DATE(new ErrorCode(10, 400, 22), WebError.INVALID_END_DATE.toString(), R.string.error_communication_unknown, CommonDialogType.OK),
    // 10-400-23：Bad Request 登録されているデータからアドバイスを生成できません
    WEB_ADVICE_NOT_SUPPORTED(new ErrorCode(10, 400, 23), WebError.ADVICE_NOT_SUPPORTED.toString(), R.string.error_communication_unknown, CommonDialogType.OK),
    // 10-400-24：Bad Request アドバイスのあとにデータが登録されました
    WEB_ADVICE_EXECUTE_ERROR(new ErrorCode(10, 400, 24), WebError.ADVICE_EXECUTE_ERROR.toString(), R.string.error_communication_unknown, CommonDialogType.OK),
    // 10-400-25：Bad Request 不正なリクエストです
    WEB_INVALID_REQUEST(new ErrorCode(10, 400, 25), WebError.INVALID_REQUEST.toString(), R.string.error_communication_invalid_data, CommonDialogType.OK),
    // 10-400-26：Bad Request 登録に失敗しました ユーザアカウントが見つかりません
    WEB_INVALID_GRANT_1(new ErrorCode(10, 400, 26), WebError.INVALID_GRANT.toString(), R.string.error_communication_user_not_login, CommonDialogType.OK),
    // 10-400-26：Bad Request ログインに失敗しました
    WEB_INVALID_GRANT_2(new ErrorCode(10, 400, 26), WebError.INVALID_GRANT.toString(), R.string.error_login_fail, CommonDialogType.OK),
    // 10-400-27：Bad Request メールアドレスの仮登録が行われていません
    WEB_INVALID_GRANT_UNCONFIRM_EMAIL(new ErrorCode(10, 400, 27), WebError.INVALID_GRANT.toString(), R.string.error_communication_not_confirm_email, CommonDialogType.OK),
    // 10-400-31：Bad Request プロファイル画像のサイズが制限を超えています
    WEB_PROFILE_PICTURE_SIZE_OVER(new ErrorCode(10, 400, 31), WebError.PROFILE_PICTURE_SIZE_OVER.toString(), R.string.error_communication_picture_size_over, CommonDialogType.OK),
    // 10-400-32：Bad Request User_idが既に利用されています
    WEB_USER_ALREADY_EXISTS(new ErrorCode(10, 400, 32), WebError.USER_ALREADY_EXISTS.toString(), R.string.error_communication_user_already_exists, CommonDialogType.OK),
    // 10-400-33：Bad Request 登録しようとするデータの到着時間が出発時間より後になっています
    WEB_ARRIVE_AFTER_DEPART_DAYTIME(new ErrorCode(10, 400, 33), WebError.ARRIVE_AFTER_DEPART_DAYTIME.toString(), R.string.error_communication_unknown, CommonDialogType.OK),
    // 10-400-34：Bad Request 登録しようとするデータ内に既にデータが存在しています
    WEB_DATA_ALREADY_EXISTS(new ErrorCode(10, 400, 34), WebError.DATA_ALREADY_EXISTS.toString(), R.string.error_communication_unknown, CommonDialogType.OK),
    // 10-400-35：Bad Request Emojiを含む文字列は使用できません
    WEB_INVALID_STRING_EMOJI(new ErrorCode(10, 400, 35), WebError.INVALID_STRING_EMOJI.toString(), R.string.error_communication_unknown, CommonDialogType.OK),
    // 10-400-36：Bad Request 登録件数オーバー
    WEB_BULK_LIMIT_OVER(new ErrorCode(10, 400, 36), WebError.BULK_LIMIT_OVER.toString(), R.string.error_communication_unknown, CommonDialogType.OK),
    // 10-400-37：Bad Request 登録しようとする全てのデータに不正データが含まれています
    WEB_ALL_DATA_ERROR(new ErrorCode(10, 400, 37), WebError.ALL_DATA_ERROR.toString(), R.string.error_communication_unknown, CommonDialogType.OK),
    // 10-400-38：Bad Request 登録するデータの個数が不一致です
    WEB_REGIST_COUNT_MISMATCH(new ErrorCode(10, 400, 38), WebError.REGIST_COUNT_MISMATCH.toString(), R.string.error_communication_unknown, CommonDialogType.OK),
    // 10-400-39：Bad Request 対象ユーザが不正です
    WEB_INVALID_SUBJECT(new ErrorCode(10, 400, 39), WebError.INVALID_SUBJECT.toString(), R.string.error_communication_unknown, CommonDialogType.OK),
    // 10-401-01：Unauthorized client_idが未入力、client_idが不正、もしくはOAuthクライアントの情報が一致しません。
    WEB_CLIENT_AUTHENTICATION_FAILED(new ErrorCode(10, 401, 1), WebError.CLIENT_AUTHENTICATION_FAILED.toString(), R.string.error_communication_unknown, CommonDialogType.OK),
    // 10-401-02：Unauthorized OAuthアクセストークンを期限切れとしてリフレッシュトークンを破棄しました
    WEB_ACCESS_TOKEN_VERIFICATION_FAILED(new ErrorCode(10, 401, 2), WebError.ACCESS_TOKEN_VERIFICATION_FAILED.toString(), R.string.error_access_token_expired, CommonDialogType.OK),
    // 10-401-11：Unauthorized User不正
    WEB_INVALID_CLIENT(new ErrorCode(10, 401, 11), WebError.INVALID_CLIENT.toString(), R.string.error_communication_unknown, CommonDialogType.OK),
    // 10-403-01：Forbidden 禁止書き込み
    WEB_FORBIDDEN(new ErrorCode(10, 403, 1), WebError.FORBIDDEN.toString(), R.string.error_forbidden_web_api, CommonDialogType.OK),
    // 10-403-02：Forbidden 制限の超過
    WEB_RATE_LIMIT_EXCEEDED(new ErrorCode(10, 403, 2), WebError.RATE_LIMIT_EXCEEDED.toString(), R.string.error_communication_limit_exceeded, CommonDialogType.OK),
    // 10-404-11：Not Found 存在しないユーザです
    WEB_USER_NOT_FOUND(new ErrorCode(10, 404, 11), WebError.USER_NOT_FOUND.toString(), R.string.error_communication_user_not_found, CommonDialogType.OK),
    // 10-404-12：Not Found 食事データが存在しない
    WEB_MEAL_NOT_FOUND(new ErrorCode(10, 404, 12), WebError.MEAL_NOT_FOUND.toString(), R.string.error_resource_not_found, CommonDialogType.OK),
    // 10-404-13：Not Found 運動データが存在しない
    WEB_EXERCISE_NOT_FOUND(new ErrorCode(10, 404, 13), WebError.EXERCISE_NOT_FOUND.toString(), R.string.error_resource_not_found, CommonDialogType.OK),
    // 10-404-14：Not Found 睡眠データが存在しない
    WEB_SLEEP_NOT_FOUND(new ErrorCode(10, 404, 14), WebError.SLEEP_NOT_FOUND.toString(), R.string.error_resource_not_found, CommonDialogType.OK),
    // 10-404-15：Not Found 体重データが存在しない
    WEB_WEIGHT_NOT_FOUND(new ErrorCode(10, 404, 15), WebError.WEIGHT_NOT_FOUND.toString(), R.string.error_resource_not_found, CommonDialogType.OK),
    // 10-404-16：Not Found 体脂肪データが存在しない
    WEB_FAT_NOT_FOUND(new ErrorCode(10, 404, 16), WebError.FAT_NOT_FOUND.toString(), R.string.error_resource_not_found, CommonDialogType.OK),
    // 10-404-17：Not Found 目標データが存在しない
    WEB_GOAL_NOT_FOUND(new ErrorCode(10, 404, 17), WebError.GOAL_NOT_FOUND.toString(), R.string.error_resource_not_found, CommonDialogType.OK),
    // 10-404-21：Not Found 指定された日付にEvent-Markerが存在しない
    WEB_MARKER_NOT_FOUND(new ErrorCode(10, 404, 21), WebError.MARKER_NOT_FOUND.toString(), R.string.error_resource_not_found, CommonDialogType.OK),
    // 10-404-22：Not Found 設定情報が存在しません
    WEB_DEVICE_SETTING_NOT_FOUND(new ErrorCode(10, 404, 22), WebError.DEVICE_SETTING_NOT_FOUND.toString(), R.string.error_unknown_error, CommonDialogType.OK),
    // 10-404-23：Not Found 設定情報が存在しません
    WEB_ALARM_NOT_FOUND(new ErrorCode(10, 404, 23), WebError.ALARM_NOT_FOUND.toString(), R.string.error_unknown_error, CommonDialogType.OK),
    // 10-404-24：Not Found ユーザーのプロファイル情報が存在しません
    WEB_PROFILE_NOT_FOUND(new ErrorCode(10, 404, 24), WebError.PROFILE_NOT_FOUND.toString(), R.string.error_communication_user_not_found, CommonDialogType.OK),
    // 10-404-25：Not Found 睡眠設定情報(自動計測設定)が存在しません
    MANUAL_SLEEP_SETTING_NOT_FOUND(new ErrorCode(10, 404, 25), WebError.MANUAL_SLEEP_SETTING_NOT_FOUND.toString(), R.string.error_unknown_error, CommonDialogType.OK),
    // 10-404-26：Not Found 健康状態機能の設定情報が存在しません
    HEART_RATE_INFO_NOT_FOUND(new ErrorCode(10, 404, 26), WebError.HEART_RATE_INFO_NOT_FOUND.toString(), R.string.error_communication_user_not_found, CommonDialogType.OK),
    // 10-404-27：Not Found アドバイスが取得できません
    WEB_PHYSICAL_COND_NOT_FOUND(new ErrorCode(10, 404, 27), WebError.PHYSICAL_COND_NOT_FOUND.toString(), R.string.error_resource_not_found, CommonDialogType.OK),
    // 10-404-28：Not Found スクリーンショットから取得した情報が登録されていません
    WEB_WORKOUT_NOT_FOUND(new ErrorCode(10, 404, 28), WebError.WORKOUT_NOT_FOUND.toString(), R.string.error_resource_not_found, CommonDialogType.OK),
    // 10-404-29：Not FoundSubject_idに対応するユーザが存在しません
    WEB_SUBJECT_NOT_FOUND(new ErrorCode(10, 404, 29), WebError.SUBJECT_NOT_FOUND.toString(), R.string.error_communication_user_not_found, CommonDialogType.OK),
    // 10-405-01：Method Not Allowed 許可されていないHTTPメソッドです
    WEB_METHOD_NOT_ALLOWED(new ErrorCode(10, 405, 1), WebError.METHOD_NOT_ALLOWED.toString(), R.string.error_communication_unknown, CommonDialogType.OK),
    // 10-406-01：Not Acceptable Accept-Charsetヘッダーで指定された文字コードが使用出来ません
    WEB_NOT_ACCEPTABLE(new ErrorCode(10, 406, 1), WebError.NOT_ACCEPTABLE.toString(), R.string.error_communication_unknown, CommonDialogType.OK),
    // 10-406-11：Not Acceptable 体重登録のない体脂肪登録は受け入れられません
    WEB_PRECONDITION_FAILED(new ErrorCode(10, 406, 11), WebError.PRECONDITION_FAILED.toString(), R.string.error_communication_user_not_found, CommonDialogType.OK),
    // 10-415-01：Unsupported MediaType Content-Typeヘッダで指定された形式は受け入れられません
    WEB_UNSUPPORTED_MEDIA_TYPE(new ErrorCode(10, 415, 1), WebError.UNSUPPORTED_MEDIA_TYPE.toString(), R.string.error_communication_unknown, CommonDialogType.OK),
    // 10-500-01：Internal Server Error 内部サーバエラー
    WEB_INTERNAL_SERVER_ERROR(new ErrorCode(10, 500, 1), WebError.INTERNAL_SERVER_ERROR.toString(), R.string.error_communication_server, CommonDialogType.OK),
    // 10-500-11：Internal Server Error 内部サーバエラー
    WEB_SERVER_ERROR(new ErrorCode(10, 500, 11), WebError.SERVER_ERROR.toString(), R.string.error_communication_server, CommonDialogType.OK),
    // 10-503-01：Service Unavailable 一時的な障害
    WEB_SYSTEM_MAINTENACE(new ErrorCode(10, 503, 1), WebError.SYSTEM_MAINTENACE.toString(), R.string.error_communication_maintenance, CommonDialogType.OK),
    // 10-503-02：Service Unavailable 一時的な障害
    WEB_SERVICE_UNAVAILABEL(new ErrorCode(10, 503, 2), WebError.SERVICE_UNAVAILABEL.toString(), R.string.error_communication_service_unavailable, CommonDialogType.OK),
    // 10-503-11：Service Unavailable 一時的な障害
    WEB_TEMPORARILY_UNAVAILABLE(new ErrorCode(10, 503, 11), WebError.TEMPORARILY_UNAVAILABLE.toString(), R.string.error_communication_service_unavailable, CommonDialogType.OK),
    // 10-5002-1：
    WEB_COMMUNICATION_FAIL(new ErrorCode(10, 5002, 1), "", R.string.error_communication_fail, CommonDialogType.OK),
    //10-5001-3 Web:データ保存時通信エラー
    WEB_COMMUNICATION_GET(new ErrorCode(10, 5001, 3), "", R.string.error_communication_fail, CommonDialogType.OK),
    // 10-5100-100
    WEB_COMMUNICATION_HTTP_1XX(new ErrorCode(10, 5100, 100), "", R.string.error_communication_fail, CommonDialogType.OK),
    // 10-5100-400
    WEB_COMMUNICATION_HTTP_4XX(new ErrorCode(10, 5100, 400), "", R.string.error_communication_fail, CommonDialogType.OK),
    // 10-5100-500
    WEB_COMMUNICATION_HTTP_5XX(new ErrorCode(10, 5100, 500), "", R.string.error_communication_fail, CommonDialogType.OK),
    // 10-5100-503
    WEB_COMMUNICATION_HTTP_503(new ErrorCode(10, 5100, 503), "", R.string.error_communication_service_unavailable, CommonDialogType.OK),
    //10-6100-100 ファームウェアアップデート一覧ダウンロードエラー
    WEB_FIRMUPDATE_LIST_DOWNLOAD_FAIL_HTTP_100(new ErrorCode(10, 6100, 100), "", R.string.error_communication_get, CommonDialogType.OK),
    //10-6100-400 ファームウェアアップデート一覧ダウンロードエラー
    WEB_FIRMUPDATE_LIST_DOWNLOAD_FAIL_HTTP_400(new ErrorCode(10, 6100, 400), "", R.string.error_communication_get, CommonDialogType.OK),
    //10-6100-500 ファームウェアアップデート一覧ダウンロードエラー
    WEB_FIRMUPDATE_LIST_DOWNLOAD_FAIL_HTTP_500(new ErrorCode(10, 6100, 500), "", R.string.error_communication_get, CommonDialogType.OK),
    //10-6100-999 ファームウェアアップデート一覧ダウンロードエラー
    WEB_FIRMUPDATE_LIST_DOWNLOAD_FAIL_UNKNOWN(new ErrorCode(10, 6100, 999), "", R.string.error_communication_get, CommonDialogType.OK),
    //10-6110-100 ファームウェアアップデートダウンロードエラー
    WEB_FIRMUPDATE_DOWNLOAD_FAIL_HTTP_100(new ErrorCode(10, 6110, 100), "", R.string.error_firmupdate_download_fail, CommonDialogType.OK),
    //10-6110-400 ファームウェアアップデートダウンロードエラー
    WEB_FIRMUPDATE_DOWNLOAD_FAIL_HTTP_400(new ErrorCode(10, 6110, 400), "", R.string.error_firmupdate_download_fail, CommonDialogType.OK),
    //10-6110-500 ファームウェアアップデートダウンロードエラー
    WEB_FIRMUPDATE_DOWNLOAD_FAIL_HTTP_500(new ErrorCode(10, 6110, 500), "", R.string.error_firmupdate_download_fail, CommonDialogType.OK),
    //10-6110-999 ファームウェアアップデートダウンロードエラー
    WEB_FIRMUPDATE_DOWNLOAD_FAIL_UNKNOWN(new ErrorCode(10, 6110, 999), "", R.string.error_firmupdate_download_fail, CommonDialogType.OK),

    // 00-000-000：Unknown　どのWebAPI呼び出しとも異なるエラーID
    WEB_UNKNOWN(new ErrorCode(0, 0, 0), WebError.WEB_UNKNOWN.toString(), R.string.error_communication_server, CommonDialogType.OK),

    // 20-101-01：メモリーエラー
    BLE_MEMORY_EXHAUSTED(new ErrorCode(20, 101, 1), "", R.string.error_memory, CommonDialogType.OK),
    // 20-101-2：内部ステート不正
    BLE_INTERNAL_STATE_ERROR(new ErrorCode(20, 101, 2), "", R.string.error_ble_connect, CommonDialogType.OK),
    // 20-101-3：パラメータ不正
    BLE_INVALID_PARAMETER(new ErrorCode(20, 101, 3), "", R.string.error_ble_connect_supportcenter, CommonDialogType.OK),
    // 20-101-4：接続失敗Android 4.3以上未対応
    BLE_NOT_INITIALIZED(new ErrorCode(20, 101, 4), "", R.string.error_ble_connect_unknown, CommonDialogType.OK),
    // 20-101-5 : 接続失敗Android 4.3以上未対応
    BLE_UNSUPPOERTED(new ErrorCode(20, 101, 5), "", R.string.error_ble_connect_unknown, CommonDialogType.OK),
    // 20-101-6：Bluetooth無効
    BLE_UNAVAILALE(new ErrorCode(20, 101, 6), "", R.string.error_ble_connect_confirm_on, CommonDialogType.OK),
    // 20-101-7：認証されていない
    BLE_UNAUTHORIZED(new ErrorCode(20, 101, 7), "", R.string.error_ble_connect_unknown, CommonDialogType.OK),
    // 20-101-8：デバイス未検出
    BLE_PERIPHERAL_NOT_FOUND(new ErrorCode(20, 101, 8), "", R.string.error_ble_search, CommonDialogType.OK_DETAIL),
    //20-101-9：デバイス未接続
    BLE_PERIPHERAL_NOT_CONNECTED(new ErrorCode(20, 101, 9), "", R.string.error_ble_connect_again, CommonDialogType.OK_DETAIL),
    // 20-101-10：サービスが存在しない
    BLE_SERVICE_NOT_FOUND(new ErrorCode(20, 101, 10), "", R.string.error_ble_connect_again, CommonDialogType.OK_DETAIL),
    //20-101-11：キャラクタリスティック未検出
    BLE_CHARACTERISTIC_NOT_FOUND(new ErrorCode(20, 101, 11), "", R.string.error_ble_connect_again, CommonDialogType.OK_DETAIL),
    //20-101-12：コマンド実行中に別のコマンドを実行した
    BLE_COMMAND_SEQUENCE_ERROR(new ErrorCode(20, 101, 12), "", R.string.error_ble_connect_supportcenter, CommonDialogType.OK),
    //20-101-13：不正なパラメータ
    BLE_COMMAND_INVALID_PARAMETER(new ErrorCode(20, 101, 13), "", R.string.error_ble_connect_unknown, CommonDialogType.OK),
    //20-101-14：コマンドを実行できない状態
    BLE_COMMAND_NOT_AVAILABLE(new ErrorCode(20, 101, 14), "", R.string.error_ble_connect_unknown, CommonDialogType.OK),
    // 20-101-15：コマンド実行失敗
    BLE_COMMAND_EXECUTION_FAILURE(new ErrorCode(20, 101, 15), "", R.string.error_ble_connect_unknown, CommonDialogType.OK),
    // 20-101-16：現在リクエストを受け付けられない状態
    BLE_COMMAND_IS_BUSY(new ErrorCode(20, 101, 16), "", R.string.error_ble_connect_unknown, CommonDialogType.OK),
    // 20-101-17：想定外の動作
    BLE_COMMAND_UNKNOWN_ERROR(new ErrorCode(20, 101, 17), "", R.string.error_ble_connect_unknown, CommonDialogType.OK),
    // 20-101-18：未定義エラー
    BLE_UNKNOWN_ERROR(new ErrorCode(20, 101, 18), "", R.string.error_ble_connect_unknown, CommonDialogType.OK_DETAIL),
    // 20-101-19：プロダクト情報取得エラー
    BLE_READ_PRODUCT_INFORMATION_ERROR(new ErrorCode(20, 101, 19), "", R.string.error_ble_connect_unknown, CommonDialogType.OK),
    // 20-101-20 : バージョン情報取得エラー
    BLE_READ_FIRMWARE_INFORMATION_ERROR(new ErrorCode(20, 101, 20), "", R.string.error_ble_connect_unknown, CommonDialogType.OK),
    // 20-101-23：MUTEX
    BLE_MUTEX(new ErrorCode(20, 101, 23), "", R.string.error_ble_mutex, CommonDialogType.OK),
    // 20-101-27 : クレードル未接続
    BLE_CRADLE_NOT_CONNECTED(new ErrorCode(20, 101, 27), "", R.string.error_ble_cradle_disconnected, CommonDialogType.OK),
    // 20-101-28 : コマンドタイムアウトエラー
    BLE_COMMAND_TIMEOUT_ERROR(new ErrorCode(20, 101, 28), "", R.string.error_ble_connect_again, CommonDialogType.OK),
    // 20-101-29 : 不正な連携ID
    BLE_COMMAND_INVALID_REORDER(new ErrorCode(20, 101, 29), "", R.string.error_ble_connect_again, CommonDialogType.OK),
    // 20-101-30 : 指定したデータクラスIDのデータはは存在しない
    BLE_COMMAND_INVALID_DATA_CLASS_ID(new ErrorCode(20, 101, 30), "", R.string.error_ble_connect_unknown, CommonDialogType.OK),
    // 20-101-1001：未ペアリング
    BLE_NOT_PAIRED(new ErrorCode(20, 101, 1001), "", R.string.error_ble_connect, CommonDialogType.OK),
    //20-101-1002 : デバイス接続に失敗しました
    BLE_CONNECT_TIMEOUT_ERROR(new ErrorCode(20, 101, 1002), "", R.string.error_ble_connect_again, CommonDialogType.OK),
    //20-101-1004 LOST PAIRING
    BLE_LOST_PAIRING(new ErrorCode(20, 101, 1004), "", R.string.error_ble_lost_pairing, CommonDialogType.OK_DETAIL),

    //20-102-257：内部エラー
    BLE_GATT_FAILURE(new ErrorCode(20, 102, 257), "", R.string.error_unknown_error, CommonDialogType.OK_DETAIL),
    /**
     * The seven GATT entries starting here share component 20 and major 102 with BLE_GATT_FAILURE
     * and differ only in the minor value, so this one formats as 20-0102-0005. All seven show the
     * generic error_unknown_error text. This entry and the next keep the OK_DETAIL dialog, while
     * the remaining five use OK.
     */
    BLE_GATT_INSUFFICIENT_AUTHENTICATION(new ErrorCode(20, 102, 5), "", R.string.error_unknown_error, CommonDialogType.OK_DETAIL),
    BLE_GATT_INSUFFICIENT_ENCRYPTION(new ErrorCode(20, 102, 15), "", R.string.error_unknown_error, CommonDialogType.OK_DETAIL),
    /**
     * The minor values in this run are not in ascending order (13, then 7, 2, 6, 3), which has no
     * effect here because no method in this enum looks a constant up by its code.
     */
    BLE_GATT_INVALID_ATTRIBUTE_LENGTH(new ErrorCode(20, 102, 13), "", R.string.error_unknown_error, CommonDialogType.OK),
    BLE_GATT_INVALID_OFFSET(new ErrorCode(20, 102, 7), "", R.string.error_unknown_error, CommonDialogType.OK),
    BLE_GATT_READ_NOT_PERMITTED(new ErrorCode(20, 102, 2), "", R.string.error_unknown_error, CommonDialogType.OK),
    BLE_GATT_REQUEST_NOT_SUPPORTED(new ErrorCode(20, 102, 6), "", R.string.error_unknown_error, CommonDialogType.OK),
    /**
     * Formats as 20-0102-0003; like every entry in this run its Java name starts with BLE, so
     * isBleError reports true for it.
     */
    BLE_GATT_WRITE_NOT_PERMITTED(new ErrorCode(20, 102, 3), "", R.string.error_unknown_error, CommonDialogType.OK),
    //20-102-129：内部エラー
    BLE_GATT_INTERNAL_ERROR(new ErrorCode(20, 102, 129), "", R.string.error_unknown_error, CommonDialogType.OK_DETAIL),
    //20-102-133：GATT エラー
    BLE_GATT_ERROR(new ErrorCode(20, 102, 133), "", R.string.error_ble_gatt, CommonDialogType.OK_DETAIL),
    //20-102-9999：操作エラー
    BLE_OPERATION_FAILURE(new ErrorCode(20, 102, 9999), "", R.string.error_unknown_error, CommonDialogType.OK_DETAIL),

    //20-201-101：サービスのデータフローに入っていない
    BLE_SERVICE_DATAFLOW(new ErrorCode(20, 201, 101), "", R.string.error_ble_service, CommonDialogType.OK),
    //20-201-102：ユーザーのデータフローに入っていない
    BLE_USER_ID_DATAFLOW(new ErrorCode(20, 201, 102), "", R.string.error_ble_user_id, CommonDialogType.OK),
    //20-201-103：ユーザーのデータフローは有効だが、ユーザー登録されていない
    BLE_USER_ID_ACTIVATION(new ErrorCode(20, 201, 103), "", R.string.error_ble_user_id, CommonDialogType.CANCEL_OK),
    //ManagerUnbindイベント発生
    BLE_MANAGER_UNBIND(new ErrorCode(0, 0, 0), "", R.string.error_ble_manager_unbind, CommonDialogType.OK),

    //00-000-000：Androidの端末の場合の登録完了時のメッセージ
    ACTIVATION_ANDROID6(new ErrorCode(0, 0, 0), "", R.string.activation_information_caution_android6, CommonDialogType.OK),
    // 20-201-61：登録に失敗しました。
    ACTIVATION_REGISTRATION(new ErrorCode(20, 201, 61), "", R.string.error_activation_registration, CommonDialogType.OK),
    //20-201-101：サービスのデータフローに入っていない
    ACTIVATION_INVALID_SERVICE_TYPE(new ErrorCode(20, 201, 101), "", R.string.error_ble_service, CommonDialogType.OK),
    //00-000-000：再アクティベーションが必要
    ACTIVATION_NEEDS_REACTIVATION(new ErrorCode(0, 0, 0), "", R.string.error_ble_reactivation, CommonDialogType.CANCEL_OK),
    //20-201-104：不正なBDAddress
    ACTIVATION_INVALID_BD_ADDRESS(new ErrorCode(20, 201, 104), "", R.string.error_ble_bd_address_android, CommonDialogType.OK),
    // 20-201-9999：登録に失敗しました。
    ACTIVATION_CANCELED(new ErrorCode(20, 201, 9999), "", R.string.error_activation_registration, CommonDialogType.OK),

    // Android固有位置情報エラー
    LOCATION(new ErrorCode(0, 0, 0), "", R.string.error_location, CommonDialogType.OK_DETAIL),

    // 20-201-112：リアルタイム設定不正
    REALTIME_TIME_CHANGE(new ErrorCode(20, 201, 112), "", R.string.error_realtime_time_change, CommonDialogType.OK),

    // 20-201-65：ログインフォーム必須項目不正
    LOGIN_FORM(new ErrorCode(20, 201, 65), "", R.string.error_login_form, CommonDialogType.OK),
    // 20-201-67：ログインPW入力不正
    LOGIN_PW_INPUT(new ErrorCode(20, 201, 67), "", R.string.error_login_pw_input, CommonDialogType.OK),
    // 20-201-68：ログインIDまたは、メールアドレス入力不正
    LOGIN_ID_INPUT(new ErrorCode(20, 201, 68), "", R.string.error_login_id_input, CommonDialogType.OK),
    // 00-000-000：メールアドレス重複登録通知　どのWebAPI呼び出しとも異なるエラーID
    MAILADDRESS_ALREADY_USE(new ErrorCode(0, 0, 0), "", R.string.error_mailaddress_already_use, CommonDialogType.OK),
    // 20-101-01：メモリーエラー
    MEMORY(new ErrorCode(20, 101, 1), "", R.string.error_memory, CommonDialogType.OK),
    // 20-201-70：パスワード誤り
    PASSWORD_FAIL(new ErrorCode(20, 201, 70), "", R.string.error_password_fail, CommonDialogType.OK),
    // 20-201-75：設定パスワードフォームエラー
    PASSWORD_FORM(new ErrorCode(20, 201, 75), "", R.string.error_password_form, CommonDialogType.OK),
    // 20-201-74：パスワード不正エラー
    INVALID_PASSWORD(new ErrorCode(20, 201, 74), "", R.string.error_communication_invalid_password, CommonDialogType.OK),
    // 20-201-71：設定目標体重エラー
    TARGET_WEIGHT_SETTING_ERROR(new ErrorCode(20, 201, 71), "", R.string.error_target_weight_setting_error, CommonDialogType.OK_DETAIL),
    // 20-201-76：現在と同じパスワード設定エラー
    PASSWORD_SAME(new ErrorCode(20, 201, 76), "", R.string.error_password_same, CommonDialogType.OK),
    // 20-204-01：選択画像エラー
    IMAGE_ERROR(new ErrorCode(20, 204, 1), "", R.string.error_unsupported_file, CommonDialogType.OK),
    // 20-203-01：Facebook未インストール
    FACEBOOK_ERROR(new ErrorCode(20, 203, 1), "", R.string.error_facebook_is_not_installed, CommonDialogType.CANCEL_OK),
    // 00-000-000：マーカー次データ未検出　どのWebAPI呼び出しとも異なるエラーID
    EVENT_MARKER_NOT_FOUND_NEXT_DATE(new ErrorCode(0, 0, 0), "", R.string.event_marker_not_found_next_date, CommonDialogType.OK),
    // 00-000-000：マーカー前データ未検出　どのWebAPI呼び出しとも異なるエラーID
    EVENT_MARKER_NOT_FOUND_PREV_DATE(new ErrorCode(0, 0, 0), "", R.string.event_marker_not_found_prev_date, CommonDialogType.OK),
    // 00-000-000：睡眠手動入力時間重複　どのWebAPI呼び出しとも異なるエラーID
    INPUT_SLEEP_SAME_TIME_ERROR(new ErrorCode(0, 0, 0), "", R.string.error_input_sleep_same_time, CommonDialogType.OK),
    // 00-000-000：睡眠手動入力時間超過　どのWebAPI呼び出しとも異なるエラーID
    INPUT_SLEEP_TIME_OVER_ERROR(new ErrorCode(0, 0, 0), "", R.string.error_input_sleep_time_over, CommonDialogType.OK),
    // 00-000-000：睡眠手動入力時間入力エラー　どのWebAPI呼び出しとも異なるエラーID
    INPUT_SLEEP_INVALID_TIME_ERROR(new ErrorCode(0, 0, 0), "", R.string.error_input_sleep_invalid_time, CommonDialogType.OK),

    // 20-202-9999：SNSアカウント認証エラー
    SNS_TWITTER_OAUTH_ERROR(new ErrorCode(20, 202, 9999), "", R.string.sns_twitter_error_oauth, CommonDialogType.OK),
    // 20-202-9999：サーバーエラー
    SNS_TWITTER_SERVER_ERROR(new ErrorCode(20, 202, 9999), "", R.string.sns_twitter_error_server, CommonDialogType.OK),
    // 20-202-9999：Busyエラー
    SNS_TWITTER_BUSY_ERROR(new ErrorCode(20, 202, 9999), "", R.string.sns_twitter_error_busy, CommonDialogType.OK),
    //20-202-9999：失敗エラー
    SNS_TWITTER_FAILED_ERROR(new ErrorCode(20, 202, 9999), "", R.string.sns_twitter_error_failed, CommonDialogType.OK),
    //20-202-9999：逆ジオコーディング(GPS)で住所の取得ができない場合
    SNS_TWITTER_LOCATION_ERROR(new ErrorCode(20, 202, 9999), "", R.string.sns_twitter_location_gps_failed, CommonDialogType.OK),

    //00-000-000： FW更新：最新FWバージョン
    FIRMUPDATE_NO_NEWER_VERSIONS(new ErrorCode(0, 0, 0), "", R.string.setting_firmupdate_latest_versions_alert, CommonDialogType.OK),
    //10-6129-9999：FW更新：HTTP 400
    FIRMUPDATE_WEB_VALIDATION_ERROR(new ErrorCode(10, 6129, 9999), "", R.string.error_unknown_error, CommonDialogType.OK),
    //00-000-000：FW更新：ファームアップデートの完了を確認
    FIRMUPDATE_CHECK_RESULT_COMPLETION(new ErrorCode(0, 0, 0), "", R.string.setting_firmupdate_check_result_completion, CommonDialogType.OK),
    //20-201-78：ファームウェアアップデートの完了の完了が少し時間がかかる場合はリトライを求める
    FIRMUPDATE_CHECK_RESULT_UNCHANGED(new ErrorCode(20, 201, 78), "", R.string.error_firmupdate_check_result_unchanged, CommonDialogType.OK),
    //20-201-79：ファームウェアアップデートの完了の完了不明の場合はサービスセンターへ問い合わせを求める
    FIRMUPDATE_CHECK_RESULT_UNEXPECTED(new ErrorCode(20, 201, 79), "", R.string.error_firmupdate_check_result_unexpected, CommonDialogType.OK),

    //20-91-1：Android Healthへ送るときに発生する汎用エラー
    HEALTH_HEALTH_COMMON_ERROR(new ErrorCode(20, 91, 1), "", R.string.error_health_common_error_android, CommonDialogType.OK),
    //20-91-2：Health Google autheエラー
    HEALTH_HEALTH_GOOGLE_AUHE_ERROR(new ErrorCode(20, 91, 2), "", R.string.error_health_google_auhe_android, CommonDialogType.OK),
    //20-91-3：Health Network エラー
    HEALTH_NETWORK_ERROR(new ErrorCode(20, 91, 3), "", R.string.error_communication_fail, CommonDialogType.OK),
    //20-91-4：Health Timeout エラー
    HEALTH_TIMEOUT_ERROR(new ErrorCode(20, 91, 4), "", R.string.error_communication_fail, CommonDialogType.OK),
    //20-91-5：Health 不明エラー
    HEALTH_UNKNOWN_ERROR(new ErrorCode(20, 91, 5), "", R.string.error_communication_unknown, CommonDialogType.OK),
    // 想定外だったエラー
    UNKNOWN_ERROR(new ErrorCode(20, 101, 9999), "", R.string.error_unknown_error, CommonDialogType.OK),

    //アプリケーションクローズ確認ダイアログの文字列
    APPLICATION_CLOSE_CONFIRM(new ErrorCode(0, 0, 0), "", R.string.application_close_confirm, CommonDialogType.CANCEL_OK),
    //年齢が適切な範囲に入っていないときのアラート
    AGE_ALERT(new ErrorCode(0, 0, 0), "", R.string.error_setting_prof_age_verification, CommonDialogType.CANCEL_OK),
    //ワークアウトログ削除確認
    WORKOUT_LOG_DELETE_CONFIRM_ALERT(new ErrorCode(0, 0, 0), "", R.string.workout_log_check_delete_message, CommonDialogType.CANCEL_OK),
    //メール送信アラート
    MAIL_SEND_ALERT(new ErrorCode(0, 0, 0), "", R.string.setting_loginid_mail_send_alert_text, CommonDialogType.OK);

    /**
     * Per-constant message arguments, null until setFormatArgs is called; nothing in this enum
     * applies them to the stringId text, and since the constant is a singleton a value set for one
     * dialog remains for the next user of the same constant.
     */
    private Object[] formatArgs;
    // HTTP 4xx 系統のエラー番号を格納するための変数
    private int statsFor4XX;


    /**
     * Each constant's initializer calls new ErrorCode, so every constant holds a separate object;
     * only the constructor assigns this field, but setMinerCode changes the object it refers to.
     */
    private ErrorCode errorCode;
    /**
     * Error name compared by fromString: WebError.X.toString() for server-side errors, or "" for
     * app-side messages; only the constructor assigns it and no setter exists.
     */
    private String name2;
    /**
     * An Android R.string resource id, often shared: the meal, exercise, sleep, weight, fat, goal
     * and marker not-found web errors all use error_resource_not_found.
     */
    private final int stringId; // 文言格納ID
    /**
     * Only OK, OK_DETAIL and CANCEL_OK appear among the constants; CANCEL_OK is given to
     * confirmation-style entries such as APPLICATION_CLOSE_CONFIRM,
     * WORKOUT_LOG_DELETE_CONFIRM_ALERT and FACEBOOK_ERROR.
     */
    private final CommonDialogType dialogType; // ダイアログの種類

    /**
     * Returns the stored server error name that fromString compares its argument against with
     * equals.
     */
    public String getName2() {
        return name2;
    }

    /**
     * Returns the R.string id fixed at construction; this enum never resolves it to text itself.
     */
    public int getStringId() {
        return stringId;
    }

    /**
     * Returns the dialog style fixed at construction, chosen per constant rather than per code
     * family: BLE_PERIPHERAL_NOT_FOUND uses OK_DETAIL while BLE_NOT_PAIRED uses OK.
     */
    public CommonDialogType getDialogType() {
        return dialogType;
    }

    /**
     * Stores the caller's array reference without copying, so later writes into that array are
     * visible through getFormatArgs; passing null clears the value.
     */
    public void setFormatArgs(Object[] formatArgs) {
        this.formatArgs = formatArgs;
    }

    /**
     * Returns the same array instance that was stored, or null if nothing has been set on this
     * constant.
     */
    public Object[] getFormatArgs() {
        return formatArgs;
    }

    // HTTP 4XX 系統のエラー番号を格納するためのセッター
    public void setStatsFor4XX(int statsFor4XX) {
        // Stored as given with no range check; like formatArgs it stays on the shared constant
        // until the next call overwrites it.
        this.statsFor4XX = statsFor4XX;
    }

    /**
     * Returns 0 until setStatsFor4XX has been called on this constant, because int fields default
     * to zero.
     */
    public int getStatsFor4XX() {
        return statsFor4XX;
    }

    /**
     * Enum constructors are implicitly private, so these four values come only from the constant
     * initializers above; formatArgs and statsFor4XX start at null and 0.
     */
    LocalError(ErrorCode errorCode, String name2, int stringId, CommonDialogType dialogType) {
        this.errorCode = errorCode;
        this.name2 = name2;
        this.stringId = stringId;
        this.dialogType = dialogType;
    }

    // 文字列からLocalErrorを参照します。
    public static LocalError fromString(String error) {
        // reviser calls equals on its argument, so a null error throws NullPointerException before
        // the scan begins.
        error = reviser(error);
        // values() returns a new array in declaration order on each call, so the lookup is one
        // linear pass over all constants and stops at the first match.
        for (LocalError e : LocalError.values()) {
            // The comparison is exact and case-sensitive. A name rewritten by reviser matches only
            // when WebError's toString gives the same text as its name(), because name2 was built
            // with toString while reviser returns name().
            if (error.equals(e.getName2())) {
                // Returns the enum constant itself, so any values later set on it through the
                // setters are shared with every other holder of that constant.
                return e;
            }
        }
        // An unrecognised name yields null rather than WEB_UNKNOWN, so callers must handle a
        // missing result themselves.
        return null;
    }

    /**
     * ローカルエラーがBLEエラーか？
     *
     * @return BLEエラーの時true
     */
    public boolean isBleError() {
        // matches requires the whole Java name to fit the pattern, which reduces to a prefix test
        // on the constant's name rather than its code. BLE_MANAGER_UNBIND counts as BLE despite
        // its 0-0-0 code. MEMORY and ACTIVATION_INVALID_SERVICE_TYPE do not count, although their
        // codes equal those of BLE_MEMORY_EXHAUSTED and BLE_SERVICE_DATAFLOW.
        return this.name().matches("^BLE.*");
    }

    /**
     * エラーコードをパックした文字列を返します
     *
     * @return 00-0000-0000形式の文字列
     */
    public String getErrorCoodeString() {
        // Pads the component to two digits and both codes to four, so WEB_INVALID_PASSWORD gives
        // 10-0400-0011 and ERROR_NONE gives 00-0000-0000. Wider values are not truncated:
        // BLE_NOT_PAIRED prints 20-0101-1001, and a minor of 12345 would print five digits.
        return String.format("%02d-%04d-%04d", this.errorCode.getComponentId(), this.errorCode.getMajerCode(), this.errorCode.getMinerCode());
    }

    /**
     * Delegates to this constant's own ErrorCode, the same object that getErrorCoodeString()
     * reads; other constants hold separate ErrorCode objects and are unaffected, while the
     * one-argument overload below never touches the stored minor.
     */
    public void setMinerCode(int minerCode) {
        this.errorCode.setMinerCode(minerCode);
    }

    /**
     * 設定されたマイナーコードの代わりに指定された値を使って出力します(マイナーコードの部分だけを別の数値に置き換えたい場合に使えます)
     *
     * @param minerCode 置き換えるエラーコード
     * @return 00-0000-0000形式の文字列
     */
    public String getErrorCoodeString(int minerCode) {
        // Keeps the stored component and major codes but substitutes the argument for the minor
        // without storing it, so WEB_COMMUNICATION_HTTP_4XX with 404 gives 10-5100-0404.
        return String.format("%02d-%04d-%04d", this.errorCode.getComponentId(), this.errorCode.getMajerCode(), minerCode);
    }

    /**
     * 成否判定します。
     *
     * @return true：成功
     */
    public boolean isSuccess() {
        // Identity comparison with ERROR_NONE only; other constants that also carry code 0-0-0,
        // such as WEB_UNKNOWN or MAIL_SEND_ALERT, still report false.
        return this == ERROR_NONE;
    }

    // 綴り違いなどの別名を正式なエラー名に読み替えます
    private static String reviser(String error) {
        // Exactly five alternate names are recognised, each compared case-sensitively with a
        // WebError constant's name(); the first three map the INVAILD spelling of the date errors
        // to the INVALID names.
        if (error.equals(WebError.INVAILD_DATE.name())) {
            return (WebError.INVALID_DATE.name());
        } else if (error.equals(WebError.INVAILD_START_DATE.name())) {
            return (WebError.INVALID_START_DATE.name());
        } else if (error.equals(WebError.INVAILD_END_DATE.name())) {
            return (WebError.INVALID_END_DATE.name());
        } else if (error.equals(WebError.CLIENT_AUTHENTICATION_ERROR.name())) {
            // The *_ERROR forms of the client authentication and token verification names are
            // folded into the *_FAILED forms, the ones WEB_CLIENT_AUTHENTICATION_FAILED and
            // WEB_ACCESS_TOKEN_VERIFICATION_FAILED are built from.
            return (WebError.CLIENT_AUTHENTICATION_FAILED.name());
        } else if (error.equals(WebError.ACCESS_TOKEN_VERIFICATION_ERROR.name())) {
            return (WebError.ACCESS_TOKEN_VERIFICATION_FAILED.name());
        }

        // Any other input, including names that already match a constant, passes through
        // unchanged.
        return error;
    }
}
