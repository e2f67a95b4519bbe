/*
 * Receives the app's result broadcasts and hands each payload to the listener a screen has
 * registered. onReceive checks a fixed series of extra keys one after another, so a single intent
 * can feed several listeners. A payload whose listener is not set is dropped without notice. HTTP
 * results are first processed by the EpsonWebRequestSpec looked up from WebRequestHelper's map,
 * then mapped to a LocalError before they reach the main listener. Input and event-marker results
 * fall back to WEB_COMMUNICATION_FAIL when they carry no web response.
 */
package com.epson.pulsenseview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.epson.pulsenseview.application.AuthApp;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.application.IWebDataGetListener;
import com.epson.pulsenseview.application.activation.IActivationDataGetListener;
import com.epson.pulsenseview.application.deviceInfo.IDeviceInfoListener;
import com.epson.pulsenseview.application.eventmarker.IEventMarkerListener;
import com.epson.pulsenseview.application.hrtrend.IHRTrendListener;
import com.epson.pulsenseview.application.input.IInputDataListener;
import com.epson.pulsenseview.application.meter.IMeterDataGetListener;
import com.epson.pulsenseview.application.meter.IRtHeartrateGraphListener;
import com.epson.pulsenseview.application.meter.IRtHeartrateMeterListener;
import com.epson.pulsenseview.application.setting.ISettingPrefDataGetListener;
import com.epson.pulsenseview.application.workout.IWorkoutListener;
import com.epson.pulsenseview.application.workoutpulse.IWorkoutPulseListener;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.controller.BaseActivity;
import com.epson.pulsenseview.entity.activation.ActivationServiceResponseEntity;
import com.epson.pulsenseview.entity.deviceInfo.DeviceInfoServiceResponseEntity;
import com.epson.pulsenseview.entity.eventmarker.EventMarkerServiceResponseEntity;
import com.epson.pulsenseview.entity.hrtrend.HRTrendServiceResponseEntity;
import com.epson.pulsenseview.entity.input.InputServiceResponseEntity;
import com.epson.pulsenseview.entity.meter.MeterGraphServiceResponseEntity;
import com.epson.pulsenseview.entity.meter.RtHeartrateGraphEntity;
import com.epson.pulsenseview.entity.meter.RtHeartrateMeterEntity;
import com.epson.pulsenseview.entity.meter.UploadResponseEntity;
import com.epson.pulsenseview.entity.setting.SettingPrefServiceResponseEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.entity.workout.WorkoutServiceResponseEntity;
import com.epson.pulsenseview.entity.workoutPulse.WorkoutPulseServiceResponseEntity;
import com.epson.pulsenseview.helper.WebRequestHelper;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.Map;

/**
 * レスポンスアクション
 *
 *
 */
public class WebBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Each listener stays null until its setter is called, and every call site in onReceive checks
	 * for null, so a screen registers only what it needs. Calling a setter again replaces the
	 * previous listener.
	 */
	private IWebDataGetListener webDataMainListener;
	private IWebDataGetListener webDataMeterGraphListener;
	private IWebDataGetListener webDataInputMealListener;
	private IRtHeartrateGraphListener rtHeartrateGraphListener;
	private IRtHeartrateMeterListener rtHeartrateMeterListener;
	private IMeterDataGetListener meterListener;
	private IActivationDataGetListener activationListener;
	private ISettingPrefDataGetListener settingPrefListener;
	private IEventMarkerListener eventMarkerListener;
	private IInputDataListener inputDataListener;
	private IWorkoutListener workoutListener;
	private IWorkoutPulseListener workoutPulseListener;
	private IHRTrendListener hrTrendListener;
	private IDeviceInfoListener deviceInfoListener;
	private AuthApp.IAuthListener authListener;

	public void setWebDataMainListener(IWebDataGetListener webDataMainListener) {
		this.webDataMainListener = webDataMainListener;
	}

	public void setWebDataMeterGraphListener(IWebDataGetListener webDataMeterGraphListener) {
		this.webDataMeterGraphListener = webDataMeterGraphListener;
	}

	public void setWebDataInputMealListener(IWebDataGetListener webDataInputMealListener) {
		this.webDataInputMealListener = webDataInputMealListener;
	}

	public void setRtHeartrateGraphListener(IRtHeartrateGraphListener rtHeartrateGraphListener) {
		this.rtHeartrateGraphListener = rtHeartrateGraphListener;
	}

	public void setRtHeartrateMeterListener(IRtHeartrateMeterListener rtHeartrateMeterListener) {
		this.rtHeartrateMeterListener = rtHeartrateMeterListener;
	}

	public void setMeterListener(IMeterDataGetListener meterListener) {
		this.meterListener = meterListener;
	}

	public void setActivationListener(IActivationDataGetListener activationListener) {
		this.activationListener = activationListener;
	}

	public void setSettingPrefListener(ISettingPrefDataGetListener settingPrefListener) {
		this.settingPrefListener = settingPrefListener;
	}

	public void setEventMarkerListener(IEventMarkerListener eventMarkerListener) {
		this.eventMarkerListener = eventMarkerListener;
	}

	public void setInputDataListener(IInputDataListener inputDataListener) {
		this.inputDataListener = inputDataListener;
	}

	public void setWorkoutListener(IWorkoutListener workoutListener) {
		this.workoutListener = workoutListener;
	}

	public void setWorkoutPulseListener(IWorkoutPulseListener workoutPulseListener) {
		this.workoutPulseListener = workoutPulseListener;
	}

	public void setHrTrendListener(IHRTrendListener hrTrendListener) {
		this.hrTrendListener = hrTrendListener;
	}

	public void setDeviceInfoListener(IDeviceInfoListener deviceInfoListener) {
		this.deviceInfoListener = deviceInfoListener;
	}

	public void setAuthListener(AuthApp.IAuthListener authListener) {
		this.authListener = authListener;
	}

	public WebBroadcastReceiver(BaseActivity activity) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Start time for the check at the end, which logs an error when handling takes over 10000
		// ms.
		long start = System.currentTimeMillis();

		Bundle bundle = intent.getExtras();
		// An intent with no extras at all only logs an error; no listener is called.
		if (bundle != null) {
			// Real-time meter and graph entities go straight to their listeners with no error
			// mapping.
			RtHeartrateMeterEntity rtHeartrateMeterEntity = (RtHeartrateMeterEntity) bundle.getSerializable("RT_METER");
			if (rtHeartrateMeterEntity != null) {
				if (rtHeartrateMeterListener != null)
					rtHeartrateMeterListener.onUpdateMeter(rtHeartrateMeterEntity);
			}

			RtHeartrateGraphEntity rtHeartrateGraphEntity = (RtHeartrateGraphEntity) bundle.getSerializable("RT_GRAPH");
			if (rtHeartrateGraphEntity != null) {
				if (rtHeartrateGraphListener != null)
					rtHeartrateGraphListener.onUpdateGraph(rtHeartrateGraphEntity);
			}

			WebResponseEntity webResponseEntity = (WebResponseEntity) bundle.getSerializable("HTTP");
			if (webResponseEntity != null) {
				WebRequestHelper webRequestHelper = new WebRequestHelper();
				Map specMap = webRequestHelper.getSpecMap();
				// The spec is chosen by the response's request code. responseProcessing runs only
				// for an OK response with a non-null body, and always before the main listener is
				// told.
				EpsonWebRequestSpec spec = (EpsonWebRequestSpec) specMap.get(webResponseEntity.getEpsonWebRequestCode());

				if (webResponseEntity.getBody() != null) {
					if (webResponseEntity.isOk()) {
						spec.responseProcessing(webResponseEntity);
					}
				}

				// Order matters here. An API error takes the entity's own LocalError, then a
				// status code of 0 overrides it. For example, status 0 with the API error flag set
				// reports WEB_COMMUNICATION_FAIL, while a non-zero status with no API error
				// reports ERROR_NONE.
				LocalError localError = LocalError.ERROR_NONE;
				if (webResponseEntity != null && webResponseEntity.isApiError()) {
					localError = webResponseEntity.getLocalError();
				}
				if (webResponseEntity.getStatusCode() == 0) {
					localError = LocalError.WEB_COMMUNICATION_FAIL;
				}
				LogUtils.d(LogUtils.m() + ":" + localError + ":" + webResponseEntity.getEpsonWebRequestCode());
				// The main listener is called for every HTTP result, successful or not, with the
				// mapped error.
				if (webDataMainListener != null)
					webDataMainListener.onGet(localError, webResponseEntity);
			}

			MeterGraphServiceResponseEntity meterGraphentity = (MeterGraphServiceResponseEntity) bundle.getSerializable("METER_GRAPH");
			// METER_GRAPH and UPLOAD both only signal meterListener, without passing the entity.
			// If one intent carried both, onGetMeterData would run twice.
			if (meterGraphentity != null) {

				if (meterListener != null)
					meterListener.onGetMeterData();
			}

			UploadResponseEntity uploadEntity = (UploadResponseEntity) bundle.getSerializable("UPLOAD");
			if (uploadEntity != null) {

				if (meterListener != null)
					meterListener.onGetMeterData();
			}

			ActivationServiceResponseEntity activationEntity = (ActivationServiceResponseEntity) bundle.getSerializable("ACTIVATION");
			if (activationEntity != null) {

				// Only the web response is passed on, and it may be null.
				if (activationListener != null)
					activationListener.onGetActivationData(activationEntity.getWebResponseEntity());
			}

			SettingPrefServiceResponseEntity settingPrefEntity = (SettingPrefServiceResponseEntity) bundle.getSerializable("SETTING");
			if (settingPrefEntity != null) {
				// Settings results pass on only the LocalError stored in the entity.
				if (settingPrefListener != null)
					settingPrefListener.onGetSettingPrefData(settingPrefEntity.getLocalError());
			}

			EventMarkerServiceResponseEntity eventMarkerEntity = (EventMarkerServiceResponseEntity) bundle.getSerializable("EVENT_MARKER");
			// The listener is checked in the same condition as the entity. With no web response
			// the error defaults to WEB_COMMUNICATION_FAIL; otherwise it is taken from the web
			// response.
			if (eventMarkerEntity != null && eventMarkerListener != null) {
				LocalError localError = LocalError.WEB_COMMUNICATION_FAIL;
				if(eventMarkerEntity.getWebResponseEntity() != null ){
					localError = eventMarkerEntity.getWebResponseEntity().getLocalError();
				}
				eventMarkerListener.onComplete(eventMarkerEntity.getEventMarkerAction(), localError, eventMarkerEntity.getWebResponseEntity());
			}

			InputServiceResponseEntity inputDataEntity = (InputServiceResponseEntity) bundle.getSerializable("INPUT");
			// InputWebService's broadcast lands here. A null web response, from its default action
			// or from a load that returned null, is reported as WEB_COMMUNICATION_FAIL. The
			// original input action is passed with it so the listener can tell meal, weight and
			// sleep replies apart.
			if (inputDataEntity != null && inputDataListener != null) {
				LocalError localError = LocalError.WEB_COMMUNICATION_FAIL;
				if(inputDataEntity.getWebResponseEntity() != null ){
					localError = inputDataEntity.getWebResponseEntity().getLocalError();
				}
				inputDataListener.onComplete(inputDataEntity.getInputAction(), localError, inputDataEntity.getWebResponseEntity());
			}

			WorkoutServiceResponseEntity workoutEntity = (WorkoutServiceResponseEntity) bundle.getSerializable("WORKOUT");
			// Workout, workout pulse and HR trend results pass the whole service entity to their
			// listeners.
			if(workoutEntity != null) {
				if(workoutListener != null){
					workoutListener.onResponseWorkout(workoutEntity);
				}
			}

			WorkoutPulseServiceResponseEntity workoutPulseEntity = (WorkoutPulseServiceResponseEntity) bundle.getSerializable("WORKOUT_PULSE");
			if(workoutPulseEntity != null){
				if(workoutPulseListener != null){
					workoutPulseListener.onResponseWorkoutPulse(workoutPulseEntity);
				}
			}

			HRTrendServiceResponseEntity hrTrendEntity = (HRTrendServiceResponseEntity)bundle.getSerializable("HR_TREND");
			if(hrTrendEntity != null){
				if(hrTrendListener != null){
					hrTrendListener.onResponseHRTrend(hrTrendEntity);
				}
			}

			DeviceInfoServiceResponseEntity deviceInfoEntity = (DeviceInfoServiceResponseEntity)bundle.getSerializable("DEVICE_INFO");
			if(deviceInfoEntity != null){
				if(deviceInfoListener != null){
					// Device info passes on only the web response.
					deviceInfoListener.onResponseDeviceInfo(deviceInfoEntity.getWebResponseEntity());
				}
			}
		} else {
			LogUtils.e("bundle is null");
		}

		long waist = System.currentTimeMillis() - start;
		// A slow run is only logged; the receiver takes no other action.
		if (waist > 10000) {
			LogUtils.e("BroadcastReceiver waist " + waist + "milli seconds");
		}
	}
}
