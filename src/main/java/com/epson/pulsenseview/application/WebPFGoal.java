/*
 * Reads and sets the user's goals on the web platform. loadData sends a GET_GOAL request with the
 * access token and the caller's isResultDbWrite flag. updateData builds a WebGoalEntity from a
 * name, a date range, body targets and activity targets, and sends it as SET_GOAL. Both let
 * background choose between sendRequest, which leaves the returned value null, and
 * sendRequestThread, whose response is returned. Neither method sets URL parameters.
 */
package com.epson.pulsenseview.application;

import android.content.Context;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.webrequest.WebGoalEntity;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webrequest.activity_goal;
import com.epson.pulsenseview.entity.webrequest.body_goal;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.InvalidArgumentException;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.google.gson.Gson;

import org.apache.commons.lang3.StringUtils;

public class WebPFGoal extends BaseAppModel {

    public WebPFGoal(Context context) {
        super(context);
    }


    public WebResponseEntity loadData(boolean background, boolean isResultDbWrite) {
        WebRequestEntity requestEntity = new WebRequestEntity();
        requestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.GET_GOAL);
        requestEntity.setAccessToken(UserDefault.getAccessToken());
        // The flag is passed on with the request; updateData never sets it.
        requestEntity.setResultDbWrite(isResultDbWrite);
        WebResponseEntity result = null;

        // 開始
        if (background) {
            // background
            WebRequestAgent.sendRequest(getContext(), requestEntity, true);
        } else {
            // not background
            result = WebRequestAgent.sendRequestThread(getContext(), requestEntity, true);
        }
        return result;
    }

    public WebResponseEntity updateData(boolean background,
                                              String name, String startDate,
                                              String endDate, String goalWeight, String goalBodyFat,
                                              String goalWaistSize, String goalBmi, Long goalCalorieIn,
                                              Long goalCalorieOut, Long goalStep, Long goalExerciseZoneDuration,
                                              Long goalSleepDuration) {
        // Only the two dates are required: a null or empty value in either one throws before any
        // request is built, while the name and every target may be null.
        if (StringUtils.isEmpty(startDate) || StringUtils.isEmpty(endDate)) {
            throw new InvalidArgumentException();
        }

        WebResponseEntity result = null;
        // 開始【Web:SetGoals】
        WebRequestEntity requestEntity = new WebRequestEntity();
        requestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.SET_GOAL);

        // jsonを作成
        WebGoalEntity entity = new WebGoalEntity();
        entity.setName(name);
        entity.setStart_date(startDate);
        entity.setEnd_date(endDate);

        // Body targets (weight, fat, BMI, waist) are strings nested under body_goal; the parameter
        // list gives waist before BMI, so callers must keep that order.
        body_goal body = new body_goal();
        body.setWeight(goalWeight);
        body.setFat(goalBodyFat);
        body.setBmi(goalBmi);
        body.setWaist(goalWaistSize);
        entity.setBody_goal(body);

        // Activity targets are Longs nested under activity_goal, and goalExerciseZoneDuration is
        // sent as zone_duration.
        activity_goal activityGoal = new activity_goal();
        activityGoal.setCalorie_in(goalCalorieIn);
        activityGoal.setCalorie_out(goalCalorieOut);
        activityGoal.setStep(goalStep);
        activityGoal.setZone_duration(goalExerciseZoneDuration);
        activityGoal.setSleep_duration(goalSleepDuration);
        entity.setActivity_goal(activityGoal);

        String jsonBody = new Gson().toJson(entity);
        requestEntity.setJsonBody(jsonBody);
        requestEntity.setAccessToken(UserDefault.getAccessToken());


        if (background) {
            // background
            WebRequestAgent.sendRequest(getContext(), requestEntity, true);
        } else {
            // not background
            result = WebRequestAgent.sendRequestThread(getContext(), requestEntity, true);
        }
        // Null when background is true, since only the sendRequestThread branch assigns result.
        return result;
    }

}
