/*
 * Wraps one HTTP response (request code, status, content type and raw body) and sorts it into
 * success, server-side error or maintenance page, turning failures into a LocalError. The
 * constructor logs the body as UTF-8 text at creation. getLocalError checks in a fixed order: an
 * HTML content type means maintenance, a 2xx status means no error, and any status outside 400–599
 * gives null. For a 4xx or 5xx status the JSON body is read as a WebPFApiError and its detail is
 * mapped. If that yields nothing usable, the status code alone decides.
 */
package com.epson.pulsenseview.entity.webresponse;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.WebError;
import com.epson.pulsenseview.utility.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Objects;

import lombok.Data;
import lombok.ToString;

@Data
@ToString(exclude = "body")
public class WebResponseEntity implements Serializable {

    private EpsonWebRequestCode epsonWebRequestCode;
    private int statusCode;
    private String contentType;
    private boolean resultDbWrite       = true;

    private byte[] body;

    public WebResponseEntity(EpsonWebRequestCode epsonWebRequestCode, int statusCode, String contentType, byte[] body){
        this.epsonWebRequestCode = epsonWebRequestCode;
        this.statusCode = statusCode;
        this.contentType = contentType;
        this.body = body;

        // A null body is stored as is and only skips logging; epsonWebRequestCode must be non-null
        // whenever body is non-null, since name() is called on it.
        if(Objects.isNull(body) == false){
            try {
                if(epsonWebRequestCode.name().equals("GET_PROFILE")){


                    String tmp = new String(this.body, "UTF-8");

                    // The profile body is cut at its first "}", so for {"a":1,"b":{"c":2}} the log
                    // shows {"a":1,"b":{"c":2; if the body has no "}" nothing is logged.
                    int idx = tmp.indexOf("}");
                    if(idx != -1) {
                        tmp = tmp.substring(0, idx);

                        LogUtils.f("レスポンスボディ(" + epsonWebRequestCode.name() + "):" + tmp);

                    }

                } else {
                    LogUtils.f("レスポンスボディ(" + epsonWebRequestCode.name() + "):" + new String(this.body, "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A 2xx status counts only when the content type passes contentTypeChecker: 204 with JSON
     * gives true, 200 with text/html gives false, 301 gives false.
     */
    public boolean isOk() {
        if (contentTypeChecker() == false) {
            return false;
        }

        if (this.statusCode >= 200 && this.statusCode < 300) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * An HTML content type is reported as an error whatever the status; otherwise only 400–599
     * counts, so 404 gives true and 302 gives false.
     */
    public boolean isApiError() {
        if (contentTypeChecker() == false) {
            return true;
        }

        if (this.statusCode >= 400 && this.statusCode < 600) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True means acceptable; a null content type passes, and only the exact substrings "text/html"
     * or "TEXT/HTML" fail, so "Text/Html" still passes.
     */
    public boolean contentTypeChecker(){

        if ((Objects.isNull(this.contentType) == false)
                && ((this.contentType.indexOf("text/html") != -1) || (this.contentType.indexOf("TEXT/HTML") != -1))) {

            // sorry メンテナンス画面のとき
            return false;
        } else {
            return true;
        }
    }

    public boolean isBadRequestrError() {

        if (statusCode == 400) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for a success, a non-error status, a null body or a body that Gson cannot
     * parse; parse failures are printed, not thrown.
     */
    private WebError getWebError() {
        if (isOk() == true) {
            return null;
        }

        if (isApiError() == false) {
            return null;
        }

        WebPFApiError perror = null;
        if (Objects.isNull(getBody())) {
            return null;
        }

        Gson gson = new Gson();
        try {
            perror = gson.fromJson(new String(getBody(),"UTF-8"), WebPFApiError.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if(perror != null){
            // The error field wins over code; code is used only when error is null.
            String errorStr = perror.getError() != null ? perror.getError() : perror.getCode();
            return WebError.fromDetail(errorStr);
        } else
            return null;
    }

    /**
     * A 503 whose body has no recognised detail falls through to the status mapping and gives
     * WEB_COMMUNICATION_HTTP_503; an unmapped status such as 302 returns null, not UNKNOWN_ERROR.
     */
    public LocalError getLocalError() {

        if (contentTypeChecker() == false) {
            return LocalError.WEB_SYSTEM_MAINTENACE;
        }

        if (isOk() == true) {
            return LocalError.ERROR_NONE;
        }

        if (isApiError() == false) {
            return null;
        }

        WebError webError = getWebError();
        LocalError result = null;
        if (webError == null || webError == WebError.WEB_UNKNOWN) {
            result = getLocalErrorWithHttpStatus(getStatusCode());
            if(result == null){
                result = LocalError.UNKNOWN_ERROR;
            }
        } else {
            // The WebError is matched to a LocalError through its string form, so the two enums
            // must share those strings for a match.
            result = LocalError.fromString(webError.toString());
        }

        return result;
    }

    /**
     * Same result as getLocalError, except that WEB_INVALID_GRANT_1 is reported as
     * WEB_INVALID_GRANT_2.
     */
    public LocalError getLocalError2() {
        LocalError result = getLocalError();
        if (LocalError.WEB_INVALID_GRANT_1 == result) {
            result = LocalError.WEB_INVALID_GRANT_2;
        }
        return result;
    }


    /**
     * Example: 418 gives WEB_COMMUNICATION_HTTP_4XX with 418 recorded, 503 its own constant, 502
     * the 5XX constant, and 200 or 302 null.
     */
    static public LocalError getLocalErrorWithHttpStatus(final int statusCode) {

        LocalError localError = null;

        if( 400 <= statusCode && statusCode < 500 ){ // HTTPステータスの場合

            localError = LocalError.WEB_COMMUNICATION_HTTP_4XX;
            // Enum constants are single shared instances, so the recorded status replaces the one
            // from any earlier 4xx call for every holder of this constant.
            localError.setStatsFor4XX(statusCode);

        } else if( 500 <= statusCode && statusCode < 600 ){ // HTTPステータスの場合

            if( statusCode == 503 ){ // 503の場合は特別対応
                localError = LocalError.WEB_COMMUNICATION_HTTP_503;
            }else{
                localError = LocalError.WEB_COMMUNICATION_HTTP_5XX;
            }
        }

        return localError;
    }

}
