/*
 * Describes the PUT request that overwrites one of the current user's workout records, with JSON
 * in both directions and bearer authorization from the stored access token. Both
 * responseProcessing and parseEntity require the SET_WORKOUT result code. parseEntity reads the
 * reply body as a single workout record and converts it through the base class into a work entity
 * for the database.
 */
package com.epson.pulsenseview.application.WebPFWorkoutRecordsApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.sqlite.WorkWorkoutRecordEntity;
import com.epson.pulsenseview.entity.web.WebWorkoutRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.GsonHelper;
import com.epson.pulsenseview.model.helper.UserDefault;

/**
 * WebPfワークアウトレコードAPIの設定（上書き）に関するリクエストサービス
 */

public class SetWorkout extends BaseWorkout implements EpsonWebRequestSpec {
    @Override
    public String getUrl() {
        if (UserDefault.getUserId() == null) throw new BadLogicException();
        // The user ID must be set, or BadLogicException is raised. Unlike the delete pattern, this
        // one ends with a slash after its %s placeholder.
        return AppConfig.getWebPfHostName() + "/1/wellness/users/" + UserDefault.getUserId() + "/workouts/%s/";
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.PUT;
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
        // Among the workout request classes shown, only this one declares a JSON content type. The
        // get and delete classes return null here.
        return "application/json;charset=utf-8";
    }

    @Override
    public void responseProcessing(WebResponseEntity responseEntity) {
        EpsonWebRequestCode resultCode = responseEntity.getEpsonWebRequestCode();
        if(resultCode != EpsonWebRequestCode.SET_WORKOUT) throw new BadLogicException("期待してないコード:" + resultCode);
    }

    /**
     * WebPfワークアウトレコードエンティティ を、トランザクションDBエンティティに変換して返す。
     * @param responseEntity サービスからのレスポンスエンティティ
     * @return WebPfワークアウトレコードエンティティ（DB向け）
     */
    public static WorkWorkoutRecordEntity parseEntity(WebResponseEntity responseEntity){
        // Stays null when the body maps to no object, so callers receive null rather than an empty
        // entity.
        WorkWorkoutRecordEntity result = null;
        EpsonWebRequestCode resultCode = responseEntity.getEpsonWebRequestCode();
        if(resultCode != EpsonWebRequestCode.SET_WORKOUT) throw new BadLogicException("期待してないコード:" + resultCode);

        WebWorkoutRecordEntity Entity = GsonHelper.fromJson(responseEntity, WebWorkoutRecordEntity.class);

        if(Entity != null){
            // WebエンティティをDB登録用のワークエンティティに変換。
            result = BaseWorkout.toWorkEntity(Entity);
        }
        return result;
    }
}
