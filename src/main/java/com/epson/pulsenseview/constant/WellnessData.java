/*
 * Lower and upper bounds for body weight in kilograms and pounds and for height in centimetres and
 * inches.
 */
package com.epson.pulsenseview.constant;

public class WellnessData {
	public static final float KG_MIN = 30f;
	public static final float KG_MAX = 180f;
	public static final float LB_MIN = 66.3f;
	public static final float LB_MAX = 397.3f;
	public static final float CM_MIN = 100f;
	public static final float CM_MAX = 240f;
	public static final int IN_MIN = 40;
	/**
	 * Derived from CM_MAX and truncated by the int cast: 240 / 2.54 ≈ 94.49, which becomes 94.
	 */
	public static final int IN_MAX = (int)(CM_MAX / 2.54f);
}
