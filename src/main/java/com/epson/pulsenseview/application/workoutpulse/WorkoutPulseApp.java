/*
 * Requests pulse data for one workout. It packs a paged request into an intent under
 * getPulseRequest and starts the pulse web service as a foreground service. Results come back
 * asynchronously, not as a return value.
 */
package com.epson.pulsenseview.application.workoutpulse;

import android.app.Activity;
import android.content.Intent;

import com.epson.pulsenseview.WorkoutPulseWebService;
import com.epson.pulsenseview.application.BaseAppModel;
import com.epson.pulsenseview.entity.workoutPulse.WorkoutServiceGetPulseRequestEntity;
import com.epson.pulsenseview.utility.ForegroundServiceUtils;

public class WorkoutPulseApp extends BaseAppModel {

    private Activity activity;

    public WorkoutPulseApp(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Defaults to 100 records from offset 0, in ascending order.
     */
    public void getPulseData(String workoutId) {
        getPulseData(workoutId, 100, 0, "asc");
    }

    /**
     * The workout id is passed through unchecked, so a null or empty id still reaches the service.
     */
    public void getPulseData(String workoutId, int limit, int offset, String order) {

        Intent serviceIntent = new Intent(activity, WorkoutPulseWebService.class);
        WorkoutServiceGetPulseRequestEntity request = new WorkoutServiceGetPulseRequestEntity();
        request.setId(workoutId);
        request.setLimit(limit);
        request.setOffset(offset);
        request.setOrder(order);

        serviceIntent.putExtra("getPulseRequest", request);
        ForegroundServiceUtils.startForegroundService(activity, serviceIntent);
    }
}
