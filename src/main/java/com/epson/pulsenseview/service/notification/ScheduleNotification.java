package com.epson.pulsenseview.service.notification;

import android.os.Handler;

import com.epson.pulsenseview.ble.callback.BleCompletionCallback;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.Date;

/**
 * Sends schedule alerts to the BLE device, with the same one-at-a-time, 5-second and retry rules
 * as CallNotification.
 */
public class ScheduleNotification extends Object implements IAlertNotification {
	private Handler handler 							= null;

	//Notification of non-supported functions
	private INotificationNotSupported notificationNotSupported = null;

	//Save number of attempts
	private int retryCnt 					= 0;

	//Maximum retry count of the continuous event
	private static final int RETRY_COUNT_MAX = 2;

	//Execution time threshold (in milliseconds)
	private static final long CONTINUITY_EXECUTE_WAIT_MILL_SECOND = (5*1000);
	
	//Execution time of the previous request
	private Date execTime 					= null;

	private boolean isRuntime;


	/**
	 * Without a listener, BLE_SERVICE_NOT_FOUND only resets state. isRuntime keeps Java's default
	 * of false.
	 */
	public ScheduleNotification(final Handler handler) {
		super();

		this.handler = handler;
		this.notificationNotSupported = null;
	}


	public ScheduleNotification(final Handler handler, final INotificationNotSupported notSupported) {
		super();

		this.handler = handler;
		this.notificationNotSupported = notSupported;

		this.isRuntime = false;
	}	
	
	
	/**
	 * Accepts an event only when none is running and the last request either finished or started
	 * at least 5 seconds ago. Up to RETRY_COUNT_MAX retries follow a failure, so one event makes
	 * at most three requests.
	 */
	void onSchedule() {
		synchronized(this.handler) {
			long now = System.currentTimeMillis();
			if ((!isRuntime) && (execTime == null)) {
				//No previous request: OK
			} else if ((!isRuntime) &&
						((now - execTime.getTime()) >= CONTINUITY_EXECUTE_WAIT_MILL_SECOND)) {
				//At least 5 seconds since previous request: OK
			} else {
				//Running, or less than 5 seconds since previous request: NG
				return;
			}

			isRuntime = true;
			execTime  = new Date();

			//Request schedule alert notification on the BLE device
			this.handler.post(new Runnable() {
				public void run() {
					if ((null == Global.getBle()) ||
							(null == Global.getBle().getBleService())) {
						// BLE is not ready
						retryCnt = 0;
						isRuntime = false;
						return;
					}

					if ( Global.getBle().isPairing() && Global.getBle().isBleEnabled() ) {

						Global.getBle().getBleService().requestScheduleAlertNotify(new BleCompletionCallback() {
							@Override
							public void onComplete(LocalError error) {

								if (error == LocalError.ERROR_NONE) {
									LogUtils.d("AlertNotificationService "+ LogUtils.m() + " :getScheduleAlertNotify success");
									//Reset the number of attempts
									retryCnt = 0;
									isRuntime = false;
									execTime  = null;
								} else {
									LogUtils.d("AlertNotificationService "+ LogUtils.m() + " :getScheduleAlertNotify error: " + error);

									if ( LocalError.BLE_SERVICE_NOT_FOUND == error ) {
										//Call callback notification(not supported function)
										if (null != notificationNotSupported) {
											notificationNotSupported.onNotificationNotSupported();
										}
										retryCnt = 0;
										isRuntime = false;
										execTime  = null;

									} else if (retryCnt >= RETRY_COUNT_MAX) {
										//Maximum retry count exceeded
										//Reset the number of attempts
										retryCnt = 0;
										isRuntime = false;
										execTime  = null;

									} else {
										//Retry
										synchronized(handler) {
											// Clearing both lets the retry pass the gate at once;
											// the nested lock on handler is reentrant.
											isRuntime = false;
											execTime  = null;

											onSchedule();

											retryCnt++;
										}
									}
								}
							}
						});
					} else {
						retryCnt = 0;
						isRuntime = false;
					}
				}
			});
		}
	}
}
