/*
 * String codes for the kind of workout event, for example "0" for run, with "99" meaning
 * unspecified.
 */
package com.epson.pulsenseview.constant;

public class WorkoutEvent {
	public static final String RUN = "0";
	public static final String WALK = "1";
	public static final String BIKE = "2";
	public static final String WEIGHT_TRAINING = "10";
	public static final String AEROBICS = "11";
	public static final String UN_SPECIFIED = "99";
}
