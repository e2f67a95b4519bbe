package com.epson.pulsenseview.constant;

/**
 * Selects which input (meal, sleep, weight) request to run, one constant per operation.
 */
public enum InputAction {
	MEAL_GET,					//食事の取得
	MEAL_GET_SUMMARY,			//食事要約の取得
	MEAL_GET_CALORIE_MATRIX,	//カロリーマトリクスの取得
	MEAL_ADD,					//食事の登録
	MEAL_SET,					//食事の設定
	MEAL_DELETE,				//食事の削除
	SLEEP_GET,					//睡眠の取得
	SLEEP_GET_SUMMARY,			//睡眠要約の取得
	SLEEP_ADD,					//睡眠の登録
	SLEEP_SET,					//睡眠の設定
	SLEEP_DELETE,				//睡眠の削除
	WEIGHT_GET,					//体重の取得
	WEIGHT_GET_NEW,				//最新体重の取得
	WEIGHT_GET_SUMMARY,			//体重要約の取得
	WEIGHT_ADD,					//体重の登録
	WEIGHT_SET,					//体重の設定
	WEIGHT_DELETE;				//体重の削除
}
