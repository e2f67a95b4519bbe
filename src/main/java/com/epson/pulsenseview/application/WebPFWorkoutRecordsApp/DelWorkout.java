/*
 * Describes the HTTP DELETE request that removes one of the current user's workout records. It
 * supplies a URL pattern, bearer authorization from the stored access token, a JSON accept header
 * and a null content type, and checks that the reply carries the DEL_WORKOUT result code.
 */
package com.epson.pulsenseview.application.WebPFWorkoutRecordsApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;

/**
 * WebPfワークアウトレコードAPIの削除に関するリクエストサービス
 */

public class DelWorkout extends BaseWorkout implements EpsonWebRequestSpec {
    @Override
    public String getUrl() {
        // A null user ID counts as a logic error and raises BadLogicException before any URL is
        // built. The returned pattern keeps one %s after /workouts/, which must be formatted
        // before use.
        if (UserDefault.getUserId() == null) throw new BadLogicException();
        return AppConfig.getWebPfHostName() + "/1/wellness/users/" + UserDefault.getUserId() + "/workouts/%s";
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.DELETE;
    }

    @Override
    public String getAuthorization() {
        return "Bearer " + UserDefault.getAccessToken();
    }

    @Override
    public String getAccept() {
        return "application/json;charset=utf-8";
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public void responseProcessing(WebResponseEntity responseEntity) {
        EpsonWebRequestCode resultCode = responseEntity.getEpsonWebRequestCode();
        if(resultCode != EpsonWebRequestCode.DEL_WORKOUT) throw new BadLogicException("期待してないコード:" + resultCode);
    }
}
