/*
 * Builds workout requests and hands them to the workout web service through intents: fetch a date
 * range, update a workout's event, or delete a workout. Each method packs its request under its
 * own extra key (getRequest, updateRequest or deleteRequest) and starts the service as a
 * foreground service. Results come back asynchronously, not as return values.
 */
package com.epson.pulsenseview.application.workout;

import android.app.Activity;
import android.content.Intent;

import com.epson.pulsenseview.WorkoutWebService;
import com.epson.pulsenseview.application.BaseAppModel;
import com.epson.pulsenseview.constant.WorkoutType;
import com.epson.pulsenseview.entity.workout.WorkoutServiceGetRequestEntity;
import com.epson.pulsenseview.entity.workout.WorkoutServiceUpdateRequestEntity;
import com.epson.pulsenseview.exception.InvalidArgumentException;
import com.epson.pulsenseview.helper.ShipmentDateHelper;
import com.epson.pulsenseview.utility.ForegroundServiceUtils;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class WorkoutApp extends BaseAppModel {
    public WorkoutApp(Activity activity) {
        super(activity);
        // The activity is kept here as well as in the base class, because every method needs it to
        // build the service intent and start the service.
        this.activity = activity;
    }

    private Activity activity;

    /**
     * Fetches from the shipment date up to now, newest first, with a limit of 100 records.
     */
    public void getAllData() {
        ShipmentDateHelper shipmentDateHelper = new ShipmentDateHelper();
        Date since = shipmentDateHelper.getShipmentDate();
        getData(since, new Date(), 100, "desc");
    }

    public void getData(Date since, Date until, int limit, String order) {

        Intent serviceIntent = new Intent(activity, WorkoutWebService.class);
        WorkoutServiceGetRequestEntity request = new WorkoutServiceGetRequestEntity();
        request.setFrom(since);
        request.setTo(until);
        request.setLimit(limit);
        // Offset is fixed at zero, so each call asks for the start of the range only.
        request.setOffset(0);
        request.setOrder(order);

        serviceIntent.putExtra("getRequest", request);
        ForegroundServiceUtils.startForegroundService(activity,serviceIntent);
    }

    /**
     * StringUtils.isEmpty rejects null and "" before any intent is built, but a whitespace-only id
     * such as " " passes.
     */
    public void setEvent(String workoutId, String event){
        if(StringUtils.isEmpty(workoutId)){
            throw new InvalidArgumentException();
        }

        Intent serviceIntent = new Intent(activity, WorkoutWebService.class);
        WorkoutServiceUpdateRequestEntity request = new WorkoutServiceUpdateRequestEntity();
        // Memo, name and type are fixed to empty strings and TRAINING, so only the id and the
        // event come from the caller.
        request.setMemo("");
        request.setName("");
        request.setType(WorkoutType.TRAINING);
        request.setId(workoutId);
        request.setEvent(event);

        serviceIntent.putExtra("updateRequest", request);
        ForegroundServiceUtils.startForegroundService(activity,serviceIntent);
    }

    public void deleteData(String workoutId){
        if(StringUtils.isEmpty(workoutId)){
            throw new InvalidArgumentException();
        }

        Intent serviceIntent = new Intent(activity, WorkoutWebService.class);
        // Deletes carry only the id string, not a request entity.
        serviceIntent.putExtra("deleteRequest", workoutId);
        ForegroundServiceUtils.startForegroundService(activity,serviceIntent);
    }
}
