/*
 * Tracks the device position through the Google Play services fused location provider and uploads
 * each fix to a web API as an ADD_LOCATION request. onCreate builds the GoogleApiClient and calls
 * start, which connects it; onConnected then asks for low-power updates, and each update reaches
 * onLocationChanged, which hands it to sendData on a new thread. sendData stores the coordinates
 * in Global.SnsContainer, skips the upload for USA or Canada or when no refresh token exists, and
 * otherwise posts the shared locationItem, saving it to the local database when the request fails
 * for any reason except a Bad Request. onConnectionSuspended rebuilds the client and reconnects,
 * and stop ends updates when the service is destroyed.
 */
package com.epson.pulsenseview.service.gps;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.ActivityCompat;

import com.epson.pulsenseview.BaseService;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.LocationRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.SaveLocationRecordsModel;
import com.epson.pulsenseview.utility.FileUtils;
import com.epson.pulsenseview.utility.LogUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LocationService extends BaseService implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Reference to the service for use inside anonymous Runnables, where this would mean the
     * Runnable.
     */
    private LocationService self = this;
    private GoogleApiClient mLocClient = null;
    /**
     * Set true in onConnected and false by start and stop; onConnectionSuspended only rebuilds the
     * client while it is true.
     */
    private boolean mReconnect = false;
    /**
     * Time of the latest fix; set at creation for logging and replaced in sendData just before it
     * is formatted into the record.
     */
    private Calendar arrivalAt;
    private static SimpleDateFormat sdf = new SimpleDateFormat ("yyyy/MM/dd-HH:mm:ss.SSS", Locale.US);
    /**
     * One record reused for every upload; sendData is synchronized, so fix threads take turns
     * filling and sending it.
     */
    private LocationRecordEntity locationItem = new LocationRecordEntity();

    private Calendar departFrom = null;
    // バインダークラス
	public class LocationServiceBinder extends Binder {
		/**
		 * Returns the running instance so a bound client can call its public methods.
		 */
		public LocationService getService() {
			return LocationService.this;
		}
	}

	// onBind メソッド
	@Override
	public IBinder onBind(Intent intent) {
		LogUtils.d(LogUtils.m()+":"+intent.getAction());

		return new LocationServiceBinder();
	}

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d(LogUtils.m()+":");
		// The client reports both connection callbacks and failures to this service; it must exist
		// before start, which reads its connection state.
		mLocClient = new GoogleApiClient.Builder(getApplicationContext())
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
        arrivalAt = Calendar.getInstance(TimeZone.getDefault());
        LogUtils.d(toTimeString(arrivalAt));
        // Connecting is asynchronous, so updates begin only when onConnected runs.
        start();
    }

    @Override
    public void onDestroy() {
		LogUtils.d(LogUtils.m()+":");
        super.onDestroy();
				
		stop();
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.d(LogUtils.m()+":flags:"+flags+":startId:"+startId);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtils.d(LogUtils.m()+":");
		return super.onUnbind(intent);
	}

	// LocationListener メソッド

    @Override
    public void onLocationChanged(Location location) {
		LogUtils.d(LogUtils.m()+":"+location.getProvider()+":Latitude:"+location.getLatitude()+":Longitude:"+location.getLongitude());
		// 取得した位置情報をアプリ内変数に保持
		final Location l = location;
		// sendData waits for the web response and writes the database, so it runs on its own
		// thread; every fix starts a new thread.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {

				sendData(l);

			} // run
		});
		t.start();

        LogUtils.d(LogUtils.m()+" end");
    } // onLocationChanged


    /**
     * Synchronized on the service, so threads from consecutive fixes run one after another and
     * their field values are not mixed.
     */
    private synchronized void sendData(final Location location) {
        // The global coordinates are updated for every fix, before the country and token checks,
        // so they stay current even when nothing is uploaded.
        Global.SnsContainer.setLatitude(location.getLatitude());
        Global.SnsContainer.setLongitude(location.getLongitude());
		LogUtils.d(LogUtils.m()+":"+EnvironmentPreferenceHelper.getCountry());
        if(EnvironmentPreferenceHelper.getCountry() == EnvironmentPreferenceHelper.CountryType.USA || EnvironmentPreferenceHelper.getCountry() == EnvironmentPreferenceHelper.CountryType.CANADA){
            return;
        }
        // Without a refresh token the fix is neither sent nor saved locally.
        if(UserDefault.getRefreshToken() == null){
            return;
        }

		// Coordinates are sent as strings with six decimals, e.g. 35.1234567 becomes "35.123457".
		locationItem.setLatitude(getLatLonString(location.getLatitude()));
		locationItem.setLongitude(getLatLonString(location.getLongitude()));
		arrivalAt = Calendar.getInstance(TimeZone.getDefault());
        String currentDateStr = toTimeString(arrivalAt);
        locationItem.setArrival_at(currentDateStr);

		Gson gson = new Gson();
		WebRequestEntity requestEntity = new WebRequestEntity();
		requestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.ADD_LOCATION);
		requestEntity.setJsonBody(gson.toJson(locationItem));
		requestEntity.setAccessToken(UserDefault.getAccessToken());
		// The response can be null; the check below treats null the same as a failed response.
		WebResponseEntity responseEntity = WebRequestAgent.sendRequestThread(this, requestEntity, true);
		Database database = Database.open(false);

        // A null or non-OK response is stored for later, except a Bad Request answering
        // ADD_LOCATION, which is dropped.
        if(responseEntity == null || !responseEntity.isOk())
        {
            // 位置登録の Bad Request 以外の失敗は Locations DB に保存
            if(responseEntity == null || !responseEntity.isBadRequestrError()
                    || responseEntity.getEpsonWebRequestCode() != EpsonWebRequestCode.ADD_LOCATION){
				// Both platform SQLite and SQLCipher exceptions are caught, so a failed insert
				// only prints a stack trace and that fix is lost.
				try {
					SaveLocationRecordsModel.insertOne( database, locationItem);
				}catch(android.database.sqlite.SQLiteException ex){
					ex.printStackTrace();
				}catch(net.sqlcipher.database.SQLiteException ex){
					ex.printStackTrace();
				}
            }
        }else{
			// After a successful upload the record goes to the debug file, which writeDebugLog
			// writes only in debug mode.
			writeDebugLog(locationItem.getArrival_at(),locationItem.getLatitude(), locationItem.getLongitude());
		}

        LogUtils.d(LogUtils.m()+" end");
    }

    /**
     * The JAPANESE locale fixes the decimal separator as a period whatever the device locale is.
     */
    public static String getLatLonString(double latlon)
    {
	    return String.format(Locale.JAPANESE, "%.6f", latlon);
    }

	// GoogleAPI関連 メソッド

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Only logs; nothing retries here, so no updates arrive until start runs again.
		LogUtils.d(LogUtils.m()+"::getErrorCode()="+result.getErrorCode());
	}

	@Override
	public void onConnected(Bundle arg0) {
		LogUtils.d(LogUtils.m()+":");
		mReconnect = true;
		// Low power, at most one update per 600000 ms (10 minutes), and only after a move of at
		// least 2000 m.
		LocationRequest request = LocationRequest.create();
		request.setPriority(LocationRequest.PRIORITY_LOW_POWER);
		request.setSmallestDisplacement(2000);
		request.setFastestInterval(10*60*1000);
        request.setInterval(10*60*1000);
        // Both fine and coarse permissions are required; without them the client stays connected
        // but no updates are requested.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mLocClient, request, self);
        }
	}
	
	@Override
	public void onConnectionSuspended(int arg0) {
		LogUtils.d(LogUtils.m()+"::arg0="+arg0);
		if (mReconnect) {
			// The rebuild is posted to a Handler on the callback thread's looper instead of
			// running inside the callback.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The old client is replaced by a new one with the same callbacks, and start
					// connects it.
					mLocClient.disconnect();
					mLocClient=null;
					mLocClient = new GoogleApiClient.Builder(self.getApplicationContext())
							.addApi(LocationServices.API)
							.addConnectionCallbacks(self)
							.addOnConnectionFailedListener(self).build();
					start();
				}
			});
		}
	}

	// ロケーションマネージャーインスタンスを起動＆リスナー開始
    private void start() {
		// The GPS and network provider states are only logged; they do not affect whether the
		// client connects.
		LogUtils.d(LogUtils.m()+":"+mLocClient.isConnected());
		LocationManager locMgr = (LocationManager) getSystemService(LOCATION_SERVICE);

        boolean gpsEnabled = locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
        LogUtils.d("gpsEnabled:"+gpsEnabled);
		boolean wifiEnabled = locMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		LogUtils.d("wifiEnabled:"+wifiEnabled);

		// Connects only when neither connected nor connecting, so repeated calls do not begin a
		// second attempt.
		if (!mLocClient.isConnected() && !mLocClient.isConnecting()) {
            mReconnect = false;
            mLocClient.connect();
		}
    } // start

	/**
	 * mReconnect is cleared first, so a suspension during teardown does not rebuild the client;
	 * updates are removed only while connected.
	 */
	private void stop() {
		LogUtils.d(LogUtils.m()+":");
		mReconnect=false;
		if (mLocClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mLocClient,this);
		}
		mLocClient.disconnect();
	}

	/**
	 * Builds an ISO 8601 style local time with the offset in whole hours and minutes always "00";
	 * e.g. a UTC-5 zone in one hour of daylight time gives -4, written "-0400".
	 */
	private String toTimeString(Calendar calendar) {
		TimeZone tz = TimeZone.getDefault();
		int offsetHours = tz.getRawOffset()/ (60*60*1000);
		if (tz.inDaylightTime(calendar.getTime())) {
			offsetHours += tz.getDSTSavings() / (60*60*1000);
		}
		return String.format(Locale.JAPANESE, "%04d-%02d-%02dT%02d:%02d:%02d%s%02d%02d",
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,  // is beginning of zero
				calendar.get(Calendar.DATE),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND),
				((offsetHours < 0)? "-" : "+"),Math.abs(offsetHours),0);
	}
    /**
     * Static, so it can be called without the service; each line is "[yyyy/MM/dd-HH:mm:ss.SSS]
     * arrival lat,lon" with the current time from sdf.
     */
    public static void writeDebugLog(String arrivalAt,String latitide, String longitude)
    {
        if(Global.isDebug())
        {
            Boolean append_or_create = true;
            FileUtils.append("PULSENSE_GEO.txt", String.format(Locale.US, "[%s] %s %s,%s", sdf.format(new Date()),
                    arrivalAt, latitide, longitude));

        }
    }

}
