/*
 * Turns Google Play services connection and status failures into the app's own error codes plus a
 * message. Two constructors classify a ConnectionResult or a Status into a small set of codes,
 * keeping the service's message text, while the plain constructor and setters accept any values.
 * The class is Serializable, and JSONHint maps its accessors to the JSON keys errorCode and
 * errorMessage.
 */
package com.epson.pulsenseview.model.healthCare.health;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

public class HealthErrorInfo implements Serializable {
    /**
     *  データ更新時にユーザーが設定画面 で認証をキャンセルした場合
     *
     */
    public static final int AUTH_CANCEL = 9502721;

    /**
     *  データアクセス時にエラー が生じた場合
     *
     */
    public static final int DATA_ACCESS_ERROR = 9502722;

    /**
     *  回線が切断されている場合
     *
     */
    public static final int NETWORK_ERROR = 9502723;

    /**
     *  Google Play Servicesが無効の場合, または最新の状態でない場合
     *
     */
    public static final int GOOGLE_PLAY_SERVICES_ERROR = 9502724;

    /**
     *  サーバー側のエラーまたはタイムアウトが発生した場合
     *
     */
    public static final int TIMEOUT_ERROR = 9502725;

    /**
     *  その他のエラーの発生
     *
     */
    public static final int UNKNOWN_ERROR = 9502726;

    // =============================================================================================

    private int mErrorCode;
    /**
     * Copied from the source object's message; no default text is filled in.
     */
    private String mErrorMessage;

    // =============================================================================================

    public HealthErrorInfo(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    /**
     * Six service-state codes collapse to GOOGLE_PLAY_SERVICES_ERROR, NETWORK_ERROR and TIMEOUT
     * map to their own codes, and everything else, for example SIGN_IN_REQUIRED, becomes
     * UNKNOWN_ERROR.
     */
    public HealthErrorInfo(ConnectionResult connectionResult) {
        int errorCode = connectionResult.getErrorCode();
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
                mErrorCode = GOOGLE_PLAY_SERVICES_ERROR;
                break;

            case ConnectionResult.NETWORK_ERROR:
                mErrorCode = NETWORK_ERROR;
                break;

            case ConnectionResult.SERVICE_INVALID:
                mErrorCode = GOOGLE_PLAY_SERVICES_ERROR;
                break;

            case ConnectionResult.TIMEOUT:
                mErrorCode = TIMEOUT_ERROR;
                break;

            case ConnectionResult.SERVICE_UPDATING:
            case ConnectionResult.SERVICE_MISSING_PERMISSION:
                mErrorCode = GOOGLE_PLAY_SERVICES_ERROR;
                break;

            default:
                mErrorCode = UNKNOWN_ERROR;
                break;
        }
        mErrorMessage = connectionResult.getErrorMessage();
    }

    /**
     * No branch here or in the ConnectionResult constructor produces AUTH_CANCEL; that code can
     * only arrive through the int constructor or setErrorCode.
     */
    public HealthErrorInfo(Status status) {
        int statusCode = status.getStatusCode();
        switch (statusCode) {
            // Google Fit status codes
            case 5000:
            case 5005:
            case 5010:
                mErrorCode = DATA_ACCESS_ERROR;
                break;

            case CommonStatusCodes.NETWORK_ERROR:
                mErrorCode = NETWORK_ERROR;
                break;

            case CommonStatusCodes.TIMEOUT:
                mErrorCode = TIMEOUT_ERROR;
                break;

            // Any other status, for example CommonStatusCodes.CANCELED, ends up as UNKNOWN_ERROR
            // while keeping its status message.
            default:
                mErrorCode = UNKNOWN_ERROR;
                break;
        }
        mErrorMessage = status.getStatusMessage();
    }

    // =============================================================================================

    @JSONHint(name = "errorCode")
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * The setters carry the same JSON names as the getters so that JSONIC can fill both fields
     * when decoding.
     */
    @JSONHint(name = "errorCode")
    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    @JSONHint(name = "errorMessage")
    public String getErrorMessage() {
        return mErrorMessage;
    }

    @JSONHint(name = "errorMessage")
    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }
}
