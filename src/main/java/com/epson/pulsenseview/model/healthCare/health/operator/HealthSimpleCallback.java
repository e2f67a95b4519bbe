/*
 * Callback through which operators report the Status of a write or delete.
 */
package com.epson.pulsenseview.model.healthCare.health.operator;

import com.google.android.gms.common.api.Status;

public interface HealthSimpleCallback {
    void onFinish(Status status);
}
