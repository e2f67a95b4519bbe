/*
 * Stand-in for Play services' com.google.android.gms.location.SettingsClient (not served for the
 * JVM: it asks the device's Play services app). The check passes when the device's location is on
 * or every request is PRIORITY_NO_POWER (which needs no fixes of its own); otherwise it fails with
 * RESOLUTION_REQUIRED, whose resolution opens the location settings.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean needsLocation = false;
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            needsLocation |= locationRequest.getPriority() != LocationRequest.PRIORITY_NO_POWER;
        }
        if (!needsLocation || manager.isLocationEnabled()) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        PendingIntent resolution = PendingIntent.getActivity(context, 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
        return Tasks.forException(new ResolvableApiException(
                new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location is off", resolution)));
    }
}
