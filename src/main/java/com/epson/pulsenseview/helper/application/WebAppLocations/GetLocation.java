/*
 * Fetches the current user's location records for a target date and mirrors them into the local
 * work-location table. getUrl builds a GET address with the date left as a format placeholder.
 * responseProcessing parses the JSON reply and replaces the stored work-location rows with the
 * returned items. The user ID and access token come from UserDefault, and a missing user ID is
 * treated as a logic error.
 */
package com.epson.pulsenseview.helper.application.WebAppLocations;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.sqlite.WorkLocationRecordEntity;
import com.epson.pulsenseview.entity.web.WebLocationRecordsEntity;
import com.epson.pulsenseview.entity.webresponse.LocationRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkLocationRecordsModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class GetLocation extends EpsonWebRequestSpecImpl implements EpsonWebRequestSpec {

    public GetLocation() {
        super();
    }

    @Override
    public String getUrl() {
        // Unlike the add requests, a null user ID throws here instead of producing a URL.
        if (UserDefault.getUserId() == null) {
            throw new BadLogicException("UserDefault.getUserId() is null");
        }
        // The trailing "%s" is returned unfilled, so the target date must be substituted with a
        // string format before the URL is used.
        return AppConfig.getWebApiHostName() + "/pulsense-webapi/1/users"
                + "/" + UserDefault.getUserId()
                + "/locations"
                + "?target_date=%s";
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
    public void responseProcessing(WebResponseEntity webResponseEntity) {
        Gson gson = new Gson();
        // Responses carrying any other request code are ignored.
        if (webResponseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_LOCATION) {
            WebLocationRecordsEntity webLocationRecordsEntity = null;
            try {
                // The body bytes are decoded as UTF-8 before Gson maps them. A syntax error leaves
                // the entity null, and so does an empty body.
                webLocationRecordsEntity = gson.fromJson(new String(webResponseEntity.getBody(), "UTF-8"), WebLocationRecordsEntity.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Returning here after a parse failure leaves the existing work-location rows
            // untouched.
            if (webLocationRecordsEntity == null) {
                return;
            }
            Database db = Database.open(true);
            // All old rows are removed before the inserts, so after a full run the table holds
            // only this response's items. An empty item list leaves the table empty.
            WorkLocationRecordsModel.deleteAll(db);
            for (LocationRecordEntity locationRecordEntity : webLocationRecordsEntity.getItems()) {
                WorkLocationRecordEntity workLocationRecordEntity = new WorkLocationRecordEntity();
                workLocationRecordEntity.setId(locationRecordEntity.getId());
                workLocationRecordEntity.setArrivalAt(locationRecordEntity.getArrival_at());
                workLocationRecordEntity.setDepartFrom(locationRecordEntity.getDepart_from());

                // Latitude and longitude arrive as text. Double.parseDouble throws on null or
                // non-numeric values, which stops the loop after the rows already inserted.
                workLocationRecordEntity.setLatitude(Double.parseDouble(locationRecordEntity.getLatitude()));
                workLocationRecordEntity.setLongitude(Double.parseDouble(locationRecordEntity.getLongitude()));
                WorkLocationRecordsModel.insertOne(db,workLocationRecordEntity);
            }
        }
    }

    @Override
    public String getAccept() {
        return "application/json;charset=utf-8";
    }

    @Override
    public String getContentType() {
        return "application/json";
    }
}
