package com.epson.pulsenseview.constant;

/**
 * Selects which workout request to run, one constant per operation.
 */
public enum WorkoutAction {
	WORKOUT_GET,			//運動情報リストの取得
	WORKOUT_SET,			//運動情報の設定
	WORKOUT_DEL;			//運動情報の削除
}
