/*
 * Activity base that owns one WebBroadcastReceiver and acts as that receiver's listener for web
 * data, activation data and device info responses. onCreate wires this activity in as all three
 * listeners, then registers the receiver through Common. onDestroy unregisters it, so the receiver
 * lives exactly as long as the activity. The listener methods here only log the request code of
 * non-null responses; subclasses override them to act on results.
 */
package com.epson.pulsenseview.controller;

import android.os.Bundle;

import com.epson.pulsenseview.Common;
import com.epson.pulsenseview.WebBroadcastReceiver;
import com.epson.pulsenseview.application.IWebDataGetListener;
import com.epson.pulsenseview.application.activation.IActivationDataGetListener;
import com.epson.pulsenseview.application.deviceInfo.IDeviceInfoListener;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.utility.LogUtils;

public class BaseBCRActivity extends BaseActivity implements IWebDataGetListener, IActivationDataGetListener, IDeviceInfoListener {

	/**
	 * Created once per activity instance with the activity passed in, and reused for both
	 * registration and unregistration.
	 */
	private final WebBroadcastReceiver receiver = new WebBroadcastReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The listeners are set before the receiver is registered, so any broadcast it delivers
		// already has somewhere to go.
		receiver.setWebDataMainListener(this);
		receiver.setActivationListener(this);
		receiver.setDeviceInfoListener(this);

		// This registration must stay paired with the unregisterReceiver call in onDestroy;
		// otherwise the receiver keeps the activity referenced after it is destroyed.
		Common.registerReceiver(this, receiver);
	}

	@Override
	protected void onStart() {
		LogUtils.d(LogUtils.m());
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		LogUtils.d(LogUtils.m());
		// Unregistering happens before super.onDestroy so that no callback reaches the activity
		// while it is being torn down.
		unregisterReceiver(this.receiver);
		super.onDestroy();
	}

	//-----------------------------------------------------------
	// IWebDataGetListener
	//-----------------------------------------------------------

	@Override
	public void onGet(LocalError localError, WebResponseEntity responseEntity) {
		// A null response is ignored here rather than dereferenced. An override that calls super
		// inherits this logging but must do its own null check.
		if (responseEntity != null) {
			LogUtils.d(LogUtils.m() + ":localError:" + localError + ":" + responseEntity.getEpsonWebRequestCode());
		}
	}

	//-----------------------------------------------------------
	// IActivationDataGetListener
	//-----------------------------------------------------------

	@Override
	public void onGetActivationData(WebResponseEntity webResponseEntity) {
		if (webResponseEntity != null) {
			LogUtils.d(LogUtils.m() + ":" + webResponseEntity.getEpsonWebRequestCode());
		}
	}

	//-----------------------------------------------------------
	// IDeviceInfoListener
	//-----------------------------------------------------------

	@Override
	public void onResponseDeviceInfo(WebResponseEntity responseEntity) {
		if (responseEntity != null) {
			LogUtils.d(LogUtils.m() + ":" + responseEntity.getEpsonWebRequestCode());
		}
	}
}
