/*
 * Enum with a single value naming the action that fetches workout pulse data.
 */
package com.epson.pulsenseview.constant;

public enum WorkoutPulseAction {

	WORKOUT_PULSE_GET;	//運動脈拍の取得

}
