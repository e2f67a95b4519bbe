/*
 * Asks the web platform to compute a goal from a weight target and the user's basic data. loadData
 * nests base weight, goal weight and day count with a basic_user_data object holding birth date,
 * time zone, activity level, height and sex. It picks the calculation type and zone duration from
 * one of the TYPE_ constants. The request carries no URL parameters, only the JSON body and the
 * access token, and is sent with sendRequest (returning null) or sendRequestThread (returning its
 * response).
 */
package com.epson.pulsenseview.application;

import android.content.Context;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.webrequest.WebGetCalculateGoalRequestEntity;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webrequest.basic_user_data;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.utility.LogUtils;
import com.google.gson.Gson;

public class WebPFCalculateGoal extends BaseAppModel {
    /**
     * Selectors for doesCaloriesOutMatterCount in loadData: TYPE_NORMAL sets neither calculation
     * type nor zone duration, while the other three all set calculation type 1, with zone
     * durations 7200, 0 and 900.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_MAX = 1;
    public static final int TYPE_MIN = 2;
    public static final int TYPE_THRESHOLD = 3;

    public WebPFCalculateGoal(Context context) {
        super(context);
    }


    public WebResponseEntity loadData(boolean background, String currentWeight, String weightGoal,
                       Long month, String dateOfBirth, String timeZone,
                       Long physicalActivityLevel, String height,
                       Long sex, int doesCaloriesOutMatterCount) {

        WebRequestEntity requestEntity = new WebRequestEntity();
        requestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.GET_CALCULATE_GOAL);

        WebGetCalculateGoalRequestEntity entity = new WebGetCalculateGoalRequestEntity();
        entity.setBase_weight(currentWeight);
        entity.setGoal_weight(weightGoal);
        // The month argument is sent under the days field.
        entity.setDays(month);

        basic_user_data userData = new basic_user_data();
        userData.setDate_of_birth(dateOfBirth);
        userData.setTime_zone(timeZone);
        userData.setPhysical_activity_level(physicalActivityLevel);
        userData.setHeight(height);
        userData.setSex(sex);

        // Example: TYPE_THRESHOLD (3) reaches the third branch and sends goal_calculation_type 1
        // with zone_duration 900; TYPE_NORMAL (0), or any value outside 1 to 3, skips every branch
        // and leaves both fields unset.
        if(doesCaloriesOutMatterCount == TYPE_MAX) {
            userData.setGoal_calculation_type(1L);
            userData.setZone_duration(7200L);
        }else if(doesCaloriesOutMatterCount == TYPE_MIN) {
            userData.setGoal_calculation_type(1L);
            userData.setZone_duration(0L);
        }else if(doesCaloriesOutMatterCount == TYPE_THRESHOLD) {
            userData.setGoal_calculation_type(1L);
            userData.setZone_duration(900L);
        }

        entity.setBasic_user_data(userData);

        Gson gson = new Gson();
        String tempJson = gson.toJson(entity);
        LogUtils.d("tempJson = " + tempJson);
        requestEntity.setJsonBody(tempJson);
        requestEntity.setAccessToken(UserDefault.getAccessToken());

        WebResponseEntity result = null;

        // 開始
        if (background) {
            // background
            WebRequestAgent.sendRequest(getContext(), requestEntity, true );
        } else {
            // not background
            result = WebRequestAgent.sendRequestThread(getContext(), requestEntity, true );
        }

        // Null in the background case, because only the sendRequestThread branch assigns result.
        return result;
    }
}
