/*
 * Sends heart-rate trend requests to HRTrendWebService. Each public method fills one request
 * entity, stores it in an Intent under its own extra key (getRequest, updateRequest or addRequest)
 * and starts the service through ForegroundServiceUtils. Nothing is returned to the caller;
 * replies arrive outside this class, and IHRTrendListener declares the callback shape for them.
 */
package com.epson.pulsenseview.application.hrtrend;

import android.app.Activity;
import android.content.Intent;

import com.epson.pulsenseview.HRTrendWebService;
import com.epson.pulsenseview.application.BaseAppModel;
import com.epson.pulsenseview.entity.hrtrend.HRTrendServiceAddRequestEntity;
import com.epson.pulsenseview.entity.hrtrend.HRTrendServiceGetRequestEntity;
import com.epson.pulsenseview.entity.hrtrend.HRTrendServiceUpdateRequestEntity;
import com.epson.pulsenseview.exception.InvalidArgumentException;
import com.epson.pulsenseview.utility.ForegroundServiceUtils;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class HRTrendApp extends BaseAppModel {
    /**
     * Set once by the constructor and used as the Context for every Intent and service start.
     */
    private Activity activity = null;

    public HRTrendApp(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Asks for trend entries between from and to. Offset is always 0, so only the first page of up
     * to limit entries is requested.
     */
    public void getData(Date from, Date to, int limit, String order) {
        Intent intent = new Intent(this.activity, HRTrendWebService.class);
        HRTrendServiceGetRequestEntity requestEntity = new HRTrendServiceGetRequestEntity();
        requestEntity.setFrom(from);
        requestEntity.setTo(to);
        requestEntity.setLimit(limit);
        requestEntity.setOffset(0);
        requestEntity.setOrder(order);
        intent.putExtra("getRequest", requestEntity);
        ForegroundServiceUtils.startForegroundService(this.activity, intent);
    }

    /**
     * Throws InvalidArgumentException when id is null or empty, before any Intent is built, so no
     * service start happens for such input.
     */
    public void setPhysicalCond(String id, Date date, String physicalCond) {
        if (StringUtils.isEmpty(id))
            throw new InvalidArgumentException();
        Intent intent = new Intent(this.activity, HRTrendWebService.class);
        HRTrendServiceUpdateRequestEntity requestEntity = new HRTrendServiceUpdateRequestEntity();
        requestEntity.setMemo("");
        requestEntity.setDate(date);
        requestEntity.setPhysicalCond(physicalCond);
        requestEntity.setId(id);
        intent.putExtra("updateRequest", requestEntity);
        ForegroundServiceUtils.startForegroundService(this.activity, intent);
    }

    /**
     * Unlike setPhysicalCond, no id is set and no argument is checked before the service is
     * started.
     */
    public void addData(Date date, String physicalCond) {
        Intent intent = new Intent(this.activity, HRTrendWebService.class);
        HRTrendServiceAddRequestEntity requestEntity = new HRTrendServiceAddRequestEntity();
        requestEntity.setMemo("");
        requestEntity.setDate(date);
        requestEntity.setPhysicalCond(physicalCond);
        intent.putExtra("addRequest", requestEntity);
        ForegroundServiceUtils.startForegroundService(this.activity, intent);
    }
}
