/*
 * Callback contract for receiving a heart-rate trend service response.
 */
package com.epson.pulsenseview.application.hrtrend;

import com.epson.pulsenseview.entity.hrtrend.HRTrendServiceResponseEntity;

public interface IHRTrendListener {
    void onResponseHRTrend(HRTrendServiceResponseEntity responseEntity);
}
