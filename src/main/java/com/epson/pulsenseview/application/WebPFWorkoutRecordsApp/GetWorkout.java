/*
 * Describes the GET request that lists the current user's workout records and turns the JSON reply
 * into work entities for the local database. Both responseProcessing and parseEntity accept only
 * the GET_WORKOUT result code. parseEntity deserializes the reply with Gson into a records wrapper
 * and converts each item with the base class conversion.
 */
package com.epson.pulsenseview.application.WebPFWorkoutRecordsApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.sqlite.WorkWorkoutRecordEntity;
import com.epson.pulsenseview.entity.web.WebWorkoutRecordEntity;
import com.epson.pulsenseview.entity.web.WebWorkoutRecordsEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.GsonHelper;
import com.epson.pulsenseview.model.helper.UserDefault;

import java.util.ArrayList;
import java.util.List;

/**
 * WebPfワークアウトレコードAPIの取得に関するリクエストサービス。
 */

public class GetWorkout extends BaseWorkout implements EpsonWebRequestSpec {
    @Override
    public String getUrl() {
        if (UserDefault.getUserId() == null) throw new BadLogicException();
        // The three %s placeholders fill limit, offset and order in that sequence, so any format
        // call must pass its arguments in the same order.
        return AppConfig.getWebPfHostName() + "/1/wellness/users/" + UserDefault.getUserId() + "/workouts/?limit=%s&offset=%s&order=%s";
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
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
        if (resultCode != EpsonWebRequestCode.GET_WORKOUT)
            throw new BadLogicException("期待してないコード:" + resultCode);
    }

    /**
     * WebPfワークアウトレコードエンティティ を、トランザクションDBエンティティに変換して返す。
     *
     * @param responseEntity サービスからのレスポンスエンティティ
     * @return WebPfワークアウトレコードエンティティ（DB向け）
     */
    public static List<WorkWorkoutRecordEntity> parseEntity(WebResponseEntity responseEntity) {
        // The list starts empty, so a reply that deserializes to null yields an empty list rather
        // than null.
        List<WorkWorkoutRecordEntity> result = new ArrayList<>();
        EpsonWebRequestCode resultCode = responseEntity.getEpsonWebRequestCode();
        // The code is checked before parsing, so the body of a reply with any other result code
        // never reaches the JSON mapping.
        if (resultCode != EpsonWebRequestCode.GET_WORKOUT)
            throw new BadLogicException("期待してないコード:" + resultCode);

        WebWorkoutRecordsEntity Entity = GsonHelper.fromJson(responseEntity, WebWorkoutRecordsEntity.class);

        if (Entity != null) {
            // WebエンティティをDB登録用のワークエンティティに変換。
            for(WebWorkoutRecordEntity workoutRecordEntity : Entity.getItems()){
                result.add(BaseWorkout.toWorkEntity(workoutRecordEntity));
            }
        }
        return result;
    }

}
