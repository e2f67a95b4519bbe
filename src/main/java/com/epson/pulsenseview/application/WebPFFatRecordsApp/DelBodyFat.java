/*
 * Describes the delete call for one body fat record and what follows its reply: once a response
 * tagged DEL_FAT arrives, the local work table is cleared. It extends EpsonWebRequestSpecImpl
 * directly rather than the body fat base class, because nothing from the reply is stored.
 */
package com.epson.pulsenseview.application.WebPFFatRecordsApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkBodyFatRecordsModel;

/**
 * 体脂肪の記録に関するWebサービス
 *
 * 体脂肪削除
 * DELETE /1/wellness/users/:userId/body_fats/:bodyFatsId
 */
public class DelBodyFat extends EpsonWebRequestSpecImpl implements EpsonWebRequestSpec {

    @Override
    public String getUrl() {
        // The trailing %s is not formatted here; it marks where the record id from the path in the
        // class comment belongs.
        return AppConfig.getWebPfHostName() + "/1/wellness/users/" + UserDefault.getUserId() + "/body_fats/%s";
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.DELETE;
    }

    @Override
    public String getAccept() {
        return "application/json;charset=utf-8";
    }

    @Override
    public String getContentType() {
        // There is no content type here, as with the GET request, whereas the add and edit
        // requests declare JSON.
        return null;
    }

    @Override
    public String getAuthorization() {
        return "Bearer " + UserDefault.getAccessToken();
    }

    @Override
    public void responseProcessing(WebResponseEntity res) {
        // Neither the body nor isOk() is consulted, so any reply carrying DEL_FAT clears the work
        // table; any other code throws first.
        if (res.getEpsonWebRequestCode() != EpsonWebRequestCode.DEL_FAT) {
            throw new BadLogicException("期待してないコード:" + res.getEpsonWebRequestCode());
        }

        // 一旦クリア
        WorkBodyFatRecordsModel.deleteAll(Database.open(true));
    }
}
