/*
 * Fetches a page of the user's body fat records and offers two ways to consume the reply.
 * responseProcessing replaces the contents of the work table with the returned items. The static
 * parseEntity converts the same kind of reply into an in-memory list without touching the
 * database. Both require the GET_FAT code and act on the items only for a 2xx status with a parsed
 * body. The URL is built from the user id held in UserDefault and carries limit, offset and order
 * placeholders.
 */
package com.epson.pulsenseview.application.WebPFFatRecordsApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.sqlite.WorkBodyFatRecordEntity;
import com.epson.pulsenseview.entity.web.WebBodyFatRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebBodyFatRecordsEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.GsonHelper;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkBodyFatRecordsModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 体脂肪の記録に関するWebサービス
 *
 * 体脂肪記録取得
 * GET /1/wellness/users/:userId/body_fats/
 */
public class GetBodyFat extends BaseBodyFat implements EpsonWebRequestSpec {

    // "limit:%s" "offset:%s" "order:%s"
    @Override
    public String getUrl() {
        // ユーザIDが取れないときは通信できない(しないようにする)
        if (UserDefault.getUserId() == null) {
            // Without this check, string concatenation would put the text null into the path.
            throw new BadLogicException();
        }

        return AppConfig.getWebPfHostName() + "/1/wellness/users/" + UserDefault.getUserId() + "/body_fats/" + "?limit=%s&offset=%s&order=%s";
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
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
    public String getAuthorization() {
        return "Bearer " + UserDefault.getAccessToken();
    }

    @Override
    public void responseProcessing(WebResponseEntity res) {

        if (res.getEpsonWebRequestCode() != EpsonWebRequestCode.GET_FAT) {
            throw new BadLogicException("期待してないコード:" + res.getEpsonWebRequestCode());
        }

        Gson gson = new Gson();
        WebBodyFatRecordsEntity webEntity = null;
        try {
            // A decoding or Gson failure is printed and leaves webEntity null, which skips the
            // database step below.
            String json = new String(res.getBody(), "UTF-8");
            webEntity = gson.fromJson(json, WebBodyFatRecordsEntity.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 成功したらDBを上書き(ステータスコードが200番台かどうかで判断)
        if (res.isOk() && webEntity != null) {
            Database db = Database.open(true);
            // 一旦クリア
            WorkBodyFatRecordsModel.deleteAll(db);

            // Each item goes through storeResult on the same handle, so three items give three
            // inserts. An empty items list leaves the table cleared with nothing added.
            for (WebBodyFatRecordEntity record : webEntity.getItems()) {
                // DBに登録
                storeResult(db, record);
            }
        }
    }

    /**
     * WebResponseEntityをviewに表示できる形式に加工
     *
     * @param res
     * @return
     */
    public static List<WorkBodyFatRecordEntity> parseEntity(WebResponseEntity res) throws BadLogicException{
        List<WorkBodyFatRecordEntity> ret = new ArrayList<>();

        // A null response is reported as NetworkError and a wrong code is reported with that code;
        // both cases throw before any parsing.
        if (res == null || res.getEpsonWebRequestCode() != EpsonWebRequestCode.GET_FAT) {
            if (res != null) {
                throw new BadLogicException("期待してないコード:" + res.getEpsonWebRequestCode());
            } else {
                throw new BadLogicException("NetworkError");
            }
        }

        WebBodyFatRecordsEntity webEntity = GsonHelper.fromJson(res, WebBodyFatRecordsEntity.class);

        // 成功したらリストに詰める(ステータスコードが200番台かどうかで判断)
        if (res.isOk() && webEntity != null) {

            // A non-2xx status or a failed parse returns the empty list instead of throwing.
            // Otherwise the items are converted in order, so two items yield a two-element list.
            for (WebBodyFatRecordEntity record : webEntity.getItems()) {
                WorkBodyFatRecordEntity entity = toWorkEntity(record);
                ret.add(entity);
            }
        }

        return ret;
    }
}
