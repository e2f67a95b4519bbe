package com.epson.pulsenseview.helper;

import com.epson.pulsenseview.global.Global;

/**
 * 単位変換補助ユーティリティ
 */

public class UnitConvertHelper {

	/**
	 * DP->PIX変換
	 * @param dp dp値
	 * @return 整数値
	 */
	public final static Integer dp2Pix(int dp) {
		// Example: at density 1.5, 10 dp is 15 px. Math.round rounds .5 up.
		final float scale = Global.getContext().getResources().getDisplayMetrics().density;
		return Math.round(dp * scale);
	}

	/**
	 * cm -> km
	 * @param cm 距離cm
	 * @return km値
	 */
	public final static float cm2km(float cm) {
		// Rounds to one decimal. Example: 123456 cm is 1.23456 km, times 10 is 12.3456, rounded to
		// 12, giving 1.2 km.
		return (float) (Math.round(cm / 100000f * 10)) / 10;
	}

	/**
	 * cm->inch
	 * @param cm 距離cm
	 * @return inc値
	 */
	public final static float cm2in(float cm) {
		return (float) (Math.round(cm / 2.54f *10))/10;
	}

	/**
	 * inch -> cm
	 * @param in 距離(inch)
	 * @return cm値
	 */
	public final static float in2cm(float in) {
		return (float) (Math.round(in * 2.54f *10))/10;
	}
	/**
	 * cm -> mile
	 * @param cm 距離(cm)
	 * @return mile値
	 */
	public final static float cm2mile(float cm) {
		return (float) (Math.round((float) (cm / 100000f * 0.621) * 10))/10;
	}

	/**
	 * kg -> libs
	 * @param kg 重量(kg)
	 * @return libs値
	 */
	public final static float kg2lb(float kg) {
		return (float) (Math.round((float) (kg / 0.453) *10))/10;
	}

	/**
	 * libs - > kg
	 * @param lb 重量(lb)
	 * @return kg値
	 */
	public final static float lb2kg(float lb) {
		// Rounds to two decimals while kg2lb rounds to one, so a round trip drifts. Example:
		// kg2lb(70) = 154.5, and lb2kg(154.5) = 69.99.
		return (float) (Math.round((float) (lb * 0.453) *100))/100;
	}

	/**
	 * 大卡
	 */
	public static final float kJ2Cal(float keJ) {
		// kJ = 0.24 kcal
		return keJ/4.184f;
	}


}
