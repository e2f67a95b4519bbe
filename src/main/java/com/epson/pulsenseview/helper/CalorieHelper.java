/*
 * Converts activity levels between device codes 150, 175 and 200 and server codes 1, 3 and 4, and
 * maps server codes to factors 1.5, 1.75 and 2.0. It also computes a basal calorie figure from
 * gender, birthday, height and weight strings. getRestingCalorie scales that figure by a fixed
 * constant and getTargetCalorieIn by the activity factor. Unknown levels fall back to the low
 * level at each step.
 */
package com.epson.pulsenseview.helper;

import android.util.LongSparseArray;

import com.epson.pulsenseview.utility.LogUtils;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * 消費カロリーに関するHelperクラスです
 */
public class CalorieHelper {

	/** 活動レベル値の定義(端末) */
	private static final int GET_DEVICE_ACTIVITY_LEVEL_1 = 150;							// 低活動
	private static final int GET_DEVICE_ACTIVITY_LEVEL_3 = 175;							// 中活動
	private static final int GET_DEVICE_ACTIVITY_LEVEL_4 = 200;							// 高活動

	/** 活動レベル(サーバー) */
	private static final Long ACTIVITY_LEVEL_LEVEL_LOW = 1L;
	private static final Long ACTIVITY_LEVEL_LEVEL_MIDDLE = 3L;
	private static final Long ACTIVITY_LEVEL_LEVEL_HIGH = 4L;

	/** 活動レベルファクタ */
	private static final Double ACTIVITY_LEVEL_FACTOR_LOW = 1.5;
	private static final Double ACTIVITY_LEVEL_FACTOR_MIDDLE = 1.75;
	private static final Double ACTIVITY_LEVEL_FACTOR_HIGH = 2.0;

	/**
	 * 活動レベルから活動レベルファクタへの変換テーブル<p>
	 */
	private static final LongSparseArray<Double> ACTIVITY_LEVEL_FACTOR_TABLE = new LongSparseArray<Double>() {
	{								// インスタンス初期化ブロック。コンストラクタと同等の動作をする。
		// Keys are server codes as longs; codes such as 2 are absent, so lookups for them return
		// null.
		put(ACTIVITY_LEVEL_LEVEL_LOW, ACTIVITY_LEVEL_FACTOR_LOW);
		put(ACTIVITY_LEVEL_LEVEL_MIDDLE, ACTIVITY_LEVEL_FACTOR_MIDDLE);
		put(ACTIVITY_LEVEL_LEVEL_HIGH, ACTIVITY_LEVEL_FACTOR_HIGH);
	}};

	/**
	 * 活動レベルを活動レベルファクタに変換する<p>
	 * @param activityLevel 活動レベル(1,3,4)
	 * @return 活動レベルファクター
	 */
	public static final Double toActivityLevelFactor(int activityLevel){
		// The int widens to a long key; an absent code such as 2 gets the low factor 1.5.
		Double activityLevelFactor = ACTIVITY_LEVEL_FACTOR_TABLE.get(activityLevel);
		if(activityLevelFactor == null){
			// 値が無い場合は低値を返す
			activityLevelFactor = ACTIVITY_LEVEL_FACTOR_TABLE.get(ACTIVITY_LEVEL_LEVEL_LOW);
		}
		return activityLevelFactor;
	}

	/**
	 * 活動レベルを活動レベルファクタへ変換して、intの100倍で返す<p>
	 * @param activityLevel 活動レベル(1,3,4)
	 * @return 活動レベルファクター
	 */
	public static final int toActivityLevelFactorInIntMultipliedBy100(int activityLevel){
		// Multiplying by 100 maps the factors back to the device codes, e.g. level 3 gives 1.75 *
		// 100 = 175, and the cast truncates any fraction.
		return (int) (CalorieHelper.toActivityLevelFactor(activityLevel) * 100);
	}

	/**
	 * 活動レベルをサーバ用に変換<p>
	 * 端末用活動レベルからサーバ用活動レベルに変換します。
	 * @param aActivityLevel	端末用活動レベル
	 * @return サーバ用活動レベル
	 */
	public static long convertActivityLevelDeviceToServer(int aActivityLevel) {
		// Device codes outside 150, 175 and 200, e.g. 160, are treated as low, giving server code
		// 1.
		long level;
		switch (aActivityLevel) {														// 条件文
			case GET_DEVICE_ACTIVITY_LEVEL_1:											// case ラベル
				level = ACTIVITY_LEVEL_LEVEL_LOW;										// 処理
				break;																	// 脱出
			case GET_DEVICE_ACTIVITY_LEVEL_3:											// case ラベル
				level = ACTIVITY_LEVEL_LEVEL_MIDDLE;									// 処理
				break;																	// 脱出
			case GET_DEVICE_ACTIVITY_LEVEL_4:											// case ラベル
				level = ACTIVITY_LEVEL_LEVEL_HIGH;										// 処理
				break;																	// 脱出
			default:																	// 上記case ラベル以外すべてに一致
				level = ACTIVITY_LEVEL_LEVEL_LOW;										// 処理
				break;																	// 脱出
		}
		return level;																	// 戻り値を呼び出し元の関数に返します。
	}

	/**
	 * 基礎代謝カロリーの取得<p>
	 * @param aGender			性別
	 * @param aBirthday			誕生日
	 * @param aHeight			身長
	 * @param aWeight			体重
	 * @return						消費カロリー
	 */
	public static Double getRestingCalorie(String aGender, String aBirthday, String aHeight, String aWeight) {

		// The basal figure is already rounded to a whole number before the constant multiplies it,
		// e.g. 1701 becomes about 1922.6.
		BigDecimal restingCalorie = calcurateBasDateorie(aGender, aBirthday, aHeight, aWeight);

		// 概日リズム修正値
		BigDecimal bigF1x = new BigDecimal(1.130298273155416);
		restingCalorie = restingCalorie.multiply(bigF1x);

		return restingCalorie.doubleValue();
	}

	/**
	 * エクササイズカロリーの取得<p>
	 * 	 		エクササイズカロリー = 活動レベルファクター * 基礎代謝量
	 */
	public static Double getTargetCalorieIn(String aGender, String aBirthday, String aHeight, String aWeight, Long aActivityLevel) {

		BigDecimal activityLevelFactorB;

		LogUtils.d(LogUtils.m() + "activityLevel = " + aActivityLevel);

		// aActivityLevel is unboxed for the lookup, so it must not be null.
		Double activityLevelFactor = CalorieHelper.ACTIVITY_LEVEL_FACTOR_TABLE.get(aActivityLevel);
		if(activityLevelFactor == null){
			// 値が無い場合は低値を返す
			activityLevelFactor = CalorieHelper.ACTIVITY_LEVEL_FACTOR_LOW;
		}
		activityLevelFactorB = new BigDecimal(activityLevelFactor);

		// Example: basal 1701 with level 3 gives 1701 * 1.75 = 2976.75; no rounding is applied to
		// this product.
		return calcurateBasDateorie(aGender, aBirthday, aHeight, aWeight).multiply(activityLevelFactorB).doubleValue();
	}

	/**
	 * 基礎代謝カロリー演算<p>
	 * 	 	性別によりパラメータが異なる。
	 */
	private static BigDecimal calcurateBasDateorie(String aGender, String aBirthday, String aHeight, String aWeight) {
		BigDecimal result;							// 戻り値格納
		BigDecimal weightB;							// BigDecimal型の体重
		BigDecimal birthdayB;						// BigDecimal型の年齢
		BigDecimal heightB;                      	// BigDecimal型の身長

		Calendar calendarBirth = Calendar.getInstance();							// カレンダーのインスタンスを取得
		calendarBirth.setTime(DateTimeConvertHelper.getDateFromOriginalFormat(aBirthday));				// 誕生日をCalendarに変換

		Calendar calendarNow = Calendar.getInstance();								// カレンダーのインスタンスを取得
		// Age is the year difference. Moving today into the birth year and comparing it with the
		// birth instant subtracts one when this year's birthday is still ahead, e.g. 34 becomes
		// 33.
		int birthOld = calendarNow.get(Calendar.YEAR) - calendarBirth.get(Calendar.YEAR);		// birth_old 現在年から誕生年を引き算
		calendarNow.set(Calendar.YEAR, calendarBirth.get(Calendar.YEAR));						// 今年を、誕生年に設定
		if (calendarBirth.after(calendarNow)) birthOld--;																// 今年の誕生日がまだ来ていない場合、年齢-1

		// Only the exact string "1" selects the first formula; any other value uses the second,
		// and a null gender throws.
		if(aGender.equals("1")){			// 性別は男性
			// new BigDecimal(String) throws NumberFormatException for non-numeric weight or height
			// text.
			weightB        = new BigDecimal(aWeight);
			birthdayB      = new BigDecimal(birthOld);
			heightB        = new BigDecimal(aHeight);

			// Example: weight 70, height 175, age 30 gives 962.5 + 66.47 + 875 - 202.8 = 1701.17,
			// rounded half up to 1701.
			result = weightB.multiply(new BigDecimal(13.75)).add(new BigDecimal(66.47)).add(heightB.multiply(new BigDecimal(5.0))).subtract(birthdayB.multiply(new BigDecimal(6.76))).setScale(0, BigDecimal.ROUND_HALF_UP);
		}else{							// 性別は女性
			weightB        = new BigDecimal(aWeight);
			birthdayB      = new BigDecimal(birthOld);
			heightB        = new BigDecimal(aHeight);

			result = weightB.multiply(new BigDecimal(9.56)).add(new BigDecimal(665.1)).add(heightB.multiply(new BigDecimal(1.85))).subtract(birthdayB.multiply(new BigDecimal(4.68))).setScale(0, BigDecimal.ROUND_HALF_UP);
		}
		return result;
	}
}
