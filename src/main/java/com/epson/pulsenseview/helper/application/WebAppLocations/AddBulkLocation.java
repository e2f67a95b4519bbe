/*
 * Describes a POST request to the current user's location bulk-registration endpoint, authorised
 * with the stored access token as a Bearer header, sending and accepting JSON. The user ID and
 * token are read from UserDefault on each call, so both must be set before the request is built.
 */
package com.epson.pulsenseview.helper.application.WebAppLocations;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.utility.LogUtils;

public class AddBulkLocation extends EpsonWebRequestSpecImpl implements EpsonWebRequestSpec {

    public AddBulkLocation() {
        super();
    }

    @Override
    public String getUrl() {
        // A missing user ID is only logged. The URL is still built, with the text "null" in place
        // of the ID.
        if (UserDefault.getUserId() == null) {
            LogUtils.e("UserDefault.getUserId() is null");
        }
        return AppConfig.getWebApiHostName() + "/pulsense-webapi/1/users"
                + "/" + UserDefault.getUserId()
                + "/locations/bulk_regist/";
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getAuthorization() {
        return "Bearer " + UserDefault.getAccessToken();
    }

    public void dataProcessing() {}

    @Override
    public String getAccept() {
        return "application/json;charset=utf-8";
    }

    @Override
    public String getContentType() {
        return "application/json";
    }
}
