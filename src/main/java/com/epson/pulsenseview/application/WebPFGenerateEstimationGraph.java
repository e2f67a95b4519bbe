/*
 * Requests estimation graph data from the web platform. loadData fills a change_item and a
 * fixed_item from the given ids and goal values, and attaches each to the body only when its id is
 * non-null. It serializes the body with Gson and sends it under GET_GRAPH_DATA, returning null in
 * the background case or the sendRequestThread response otherwise.
 */
package com.epson.pulsenseview.application;

import android.content.Context;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.webrequest.WebGraphDataRequestEntity;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webrequest.change_item;
import com.epson.pulsenseview.entity.webrequest.fixed_item;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.google.gson.Gson;

public class WebPFGenerateEstimationGraph extends BaseAppModel {

    public WebPFGenerateEstimationGraph(Context context) {
        super(context);
    }


    public WebResponseEntity loadData(boolean background, Long changeItemId, String baseGoalValue, Long fixedItemId, String fixedGoalValue) {
        WebRequestEntity requestEntity = new WebRequestEntity();
        requestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.GET_GRAPH_DATA);

        change_item changeItem = new change_item();
        changeItem.setChange_item_id(changeItemId);
        changeItem.setBase_goal_value(baseGoalValue);

        fixed_item fixedItem = new fixed_item();
        fixedItem.setFixed_item_id(fixedItemId);
        fixedItem.setFixed_goal_value(fixedGoalValue);

        WebGraphDataRequestEntity entity = new WebGraphDataRequestEntity();
        // An item whose id is null is not attached to the entity, so its goal value is ignored
        // even if one was passed. Either item, both, or neither may end up in the body.
        if(changeItemId != null) {
            entity.setChange_item(changeItem);
        }
        if(fixedItemId != null) {
            entity.setFixed_item(fixedItem);
        }
        String jsonBody = new Gson().toJson(entity);
        requestEntity.setJsonBody(jsonBody);
        requestEntity.setAccessToken(UserDefault.getAccessToken());

        WebResponseEntity result = null;

        // 開始
        if (background) {
            // background
            WebRequestAgent.sendRequest(getContext(), requestEntity, true);
        } else {
            // not background
            result = WebRequestAgent.sendRequestThread(getContext(), requestEntity, true);
        }
        // Null when background is true, because only the sendRequestThread branch assigns result.
        return result;
    }
}
