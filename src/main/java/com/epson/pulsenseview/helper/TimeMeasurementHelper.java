/*
 * Defines dotted string tags used as keys for timing points in a metering sync flow, along with
 * two static maps keyed by such tags. The start-time map is read and written only through two
 * private helpers that synchronize on the map itself. The helpers share this one map, so a time
 * stored by setStartTime is what getStartTime later returns for the same key. The public start and
 * lap methods take a class name and a method name, but they do not touch either map.
 */
package com.epson.pulsenseview.helper;

import java.util.HashMap;
import java.util.Map;

public class TimeMeasurementHelper {
	private static final boolean ENABLE = false;
	

	
	/**
	 * At run time only the string value of each tag matters, and several values differ from their
	 * field names, so callers should use the constant rather than retype the text.
	 */
	public static final String TAG_METER_SYNC = "meter.sync";
	public static final String TAG_METER_SYNC_TOTAL = "meter.sync.total";
	public static final String TAG_METER_SYNC_LOAD_CALC_2DAY = "meter.sync.calc.2do";
	public static final String TAG_METER_SYNC_LOAD_ONE_CASH = "meter.sync.loadonecath";
	public static final String TAG_METER_SYNC_LOAD_CALC = "meter.sync.calc.one";
	public static final String TAG_METER_SYNC_LOAD_CASH = "meter.sync.loadcath";
	public static final String TAG_METER_SYNC_DAILY = "meter.sync.daily";
	public static final String TAG_METER_SYNC_THREAD_EVENT_MARKER = "meter.sync.thread.eventmarker";
	public static final String TAG_METER_SYNC_THREAD_SLEEP = "meter.sync.thread.sleep.one";
	public static final String TAG_METER_SYNC_THREAD_PULSE = "meter.sync.thread.pulse.one";
	public static final String TAG_METER_SYNC_THREAD_SLEEP_SUMMARY = "meter.sync.thread.sleep.summary";
	public static final String TAG_METER_SYNC_THREAD_PULSE_BEFORE_DAY = "meter.sync.thread.pulse.beforeday";
	public static final String TAG_METER_SYNC_THREAD_CATH = "meter.sync.thread.cath";
	public static final String TAG_METER_SYNC_THREAD_MEAL = "meter.sync.thread.meal";
	public static final String TAG_METER_SYNC_THREAD_PSYSICAL_FIT = "meter.sync.thread.psysicalfit";
	public static final String TAG_METER_SYNC_THREAD_TARGET = "meter.sync.thread.target";
	public static final String TAG_METER_SYNC_THREAD_USER_INFO = "meter.sync.thread.userinfo";
	public static final String TAG_METER_SYNC_THREAD_WEIGHT = "meter.sync.thread.weight";
	public static final String TAG_METER_SYNC_THREAD_WELLNESS_INFO = "meter.sync.thread.wellnessinfo";


	public static final String TAG_METER_SYNC_BLE_COMM = "meter.sync.blecomm";
	
	public static final String TAG_METER_SYNC_MAJOR = "meter.sync.major";
	public static final String TAG_UPLOAD_SERVICE_BLE = "upload.service.ble";
	public static final String TAG_METER_SYNC_PERFORMANCE_INPROVEMENT = "meter.sync.performanceimprovement";
	public static final String TAG_METER_SYNC_GET_SIMPLE_SUMMARY = "get.simplesummary";
	public static final String TAG_METER_SYNC_GET_SIMPLE_SUMMARY_DISP_GRAPH = "get.simplesummary.disp.graph";



	public static final String TAG_METER_SYNC_THREAD_2DAY_OVER_MEAL_SUMMARY = "meter.sync.thread.2do.meal.summary";
	public static final String TAG_METER_SYNC_THREAD_2DAY_OVER_SLEEP_SUMMARY = "meter.sync.thread.2do.sleep.summary";
	public static final String TAG_METER_SYNC_THREAD_2DAY_OVER_PULSE_SUMMARY = "meter.sync.thread.2do.pulse.summary";
	public static final String TAG_METER_SYNC_THREAD_2DAY_OVER_PULSE = "meter.sync.thread.2do.pulse.one";
	public static final String TAG_METER_SYNC_THREAD_2DAY_CATH = "meter.sync.thread.2do.cath";
	public static final String TAG_METER_SYNC_THREAD_2DAY_OVER_PSYSICAL_FIT = "meter.sync.thread.2do.psysicalfit";
	public static final String TAG_METER_SYNC_THREAD_2DAY_OVER_TARGET = "meter.sync.thread.2do.target";
	public static final String TAG_METER_SYNC_THREAD_2DAY_OVER_USER_INFO = "meter.sync.thread.2do.userinfo";
	public static final String TAG_METER_SYNC_THREAD_2DAY_OVER_WEIGHT = "meter.sync.thread.2do.weight";
	public static final String TAG_METER_SYNC_THREAD_2DAY_OVER_WELLNESS_INFO = "meter.sync.thread.2do.wellnessinfo";



	/**
	 * Maps a tag key to a time in milliseconds from System.currentTimeMillis; HashMap is not
	 * thread-safe, so every access locks on this map instance.
	 */
	private static Map<String,Long> startTime = new HashMap<String,Long>();
	/**
	 * Maps a tag key to a Long; it is declared alongside startTime but neither shown helper
	 * touches it.
	 */
	private static Map<String,Long> lapCount = new HashMap<String,Long>();


	/**
	 * The body is empty, so a call records nothing and does not affect either map.
	 */
	public static void start(String clazz,String method){
	}

	/**
	 * Overwrites any earlier time for the key, which restarts the measurement for that tag.
	 */
	private static void setStartTime(String key ,long value){
		synchronized (startTime) {
			startTime.put(key, value);
		}

	}

	/**
	 * Starts the clock lazily: a missing key is stored with the current time and returned, and the
	 * check and the put sit in one synchronized block so two threads cannot insert different
	 * times. For example, a first call at 1000 ms returns 1000, and later calls keep returning
	 * 1000 until setStartTime replaces it.
	 */
	private static long getStartTime(String key){
		synchronized (startTime) {
			Long time = startTime.get(key);
			if (time == null) {
				time = System.currentTimeMillis();
				startTime.put(key, time);
			}
			return time;
		}
	}

	/**
	 * Always returns 0 and does not consult startTime or lapCount.
	 */
	public static int lap(String clazz,String method){
		return 0;
	}

}
