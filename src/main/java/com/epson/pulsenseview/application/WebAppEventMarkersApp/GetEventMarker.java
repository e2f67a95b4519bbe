/*
 * Describes the GET that fetches the current user's event markers and turns the JSON list into
 * work entities. responseProcessing replaces the whole work table with the returned items.
 * parseEntity builds the same converted list without touching the database, so a caller chooses
 * whether results are stored or only returned. Both methods check the request code first and
 * decode through GsonHelper.
 */
package com.epson.pulsenseview.application.WebAppEventMarkersApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.sqlite.WorkEventMarkerRecordEntity;
import com.epson.pulsenseview.entity.web.WebEventMarkerRecordEntity;
import com.epson.pulsenseview.entity.web.WebEventMarkerRecordsEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.GsonHelper;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkEventMarkerRecordsModel;

import java.util.ArrayList;
import java.util.List;

public class GetEventMarker extends BaseEventMarker implements EpsonWebRequestSpec {

    @Override
    public String getUrl() {
        // Fails early when there is no user id, since string concatenation would otherwise put the
        // text null into the path.
        if (UserDefault.getUserId() == null) {
            throw new BadLogicException();
        }
        // The returned string is a template: its two %s placeholders, target_date then direction,
        // are not filled here.
        return AppConfig.getWebApiHostName() + "/pulsense-webapi/1/users" + "/" + UserDefault.getUserId() + "/event_markers/?target_date=%s&direction=%s";
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getAccept() {
        return null;
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public String getAuthorization() {
        return "Bearer " + UserDefault.getAccessToken();
    }

    @Override
    public void responseProcessing(WebResponseEntity aEntity) {
        //SQLiteへ保存
        if (aEntity.getEpsonWebRequestCode() != EpsonWebRequestCode.GET_EVENT_MARKER) {
            throw new BadLogicException("期待してないコード:" + aEntity.getEpsonWebRequestCode());
        }

        WebEventMarkerRecordsEntity entitys = GsonHelper.fromJson(aEntity,WebEventMarkerRecordsEntity.class );
        if (aEntity.isResultDbWrite() && entitys != null) {
            // The table is emptied once and then every item is inserted, so after a response with
            // 5 items it holds exactly those 5 rows.
            Database db = Database.open(true);
            WorkEventMarkerRecordsModel.deleteAll(db);
            for (WebEventMarkerRecordEntity record : entitys.getItems()) {
                this.storeResult(db,record);
            }
        }
    }
    /**
     * WebResponseEntityのBodyの中身を指定のクラスデータにしてReturnします
     * @param aEntity valueBodyに値が入っているWebResponseEntity
     * @return 指定のEntityに変換したもの
     */
    public static List<WorkEventMarkerRecordEntity> parseEntity(WebResponseEntity aEntity){
        // Starts empty, so a wrong flag or a null decode result still yields an empty list rather
        // than null.
        List<WorkEventMarkerRecordEntity> list = new ArrayList<>();
        if (aEntity.getEpsonWebRequestCode() != EpsonWebRequestCode.GET_EVENT_MARKER) {
            throw new BadLogicException("期待してないコード:" + aEntity.getEpsonWebRequestCode());
        }
        WebEventMarkerRecordsEntity entitys = GsonHelper.fromJson(aEntity,WebEventMarkerRecordsEntity.class );
        // When the response is not marked for a DB write, the list stays empty even if the body
        // decoded.
        if (aEntity.isResultDbWrite()) {
            if(null!=entitys) {
                for (WebEventMarkerRecordEntity record : entitys.getItems()) {
                    list.add(toWorkEntity(record));
                }
            }
        }
        return list;
    }

}
