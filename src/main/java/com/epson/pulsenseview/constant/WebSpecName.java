package com.epson.pulsenseview.constant;

/**
 * Identifies each web API call. GET fetches, SET updates (some in bulk), ADD registers and DEL
 * deletes. The FRIEND variants act on a specified user instead of the signed-in one.
 */
public enum WebSpecName {
		
	GET_PROFILE,				//	ユーザープロフィール情報の取得
	SET_PROFILE,				//	ユーザープロフィール情報の更新
	ADD_PROFILE,				//	ユーザープロフィール情報の登録
	DEL_PROFILE,				//	ユーザープロフィール情報の削除
	GET_FRIEND_LIST,			//	友人リストの取得
	DEL_FRIEND_LIST,			//	友人リストの削除
	GET_FRIEND_REQ,				//	友人リクエスト一覧の取得
	ADD_FRIEND_REQ,				//	友人リクエスト送信
	DEL_FRIEND_REQ,				//	友人リクエストのキャンセル
	ADD_FRIEND_RES,				//	友人リクエストに対する応答
	GET_FRIEND_SHARE,			//	公開情報の共有設定の取得
	SET_FRIEND_SHARE,			//	公開情報の共有設定の一括編集
	ADD_FRIEND_SHARE,			//	公開情報の共有設定の登録
	DEL_FRIEND_SHARE,			//	公開情報の共有設定の削除
	GET_EVENT_MARKER,			//	イベントマーカーの取得
	SET_EVENT_MARKER,			//	イベントマーカーの一括更新
	ADD_EVENT_MARKER,			//	イベントマーカーの登録
	DEL_EVENT_MARKER,			//	イベントマーカーの削除	
	GET_LOCATION,				//	自分の直近の位置情報を取得
	ADD_LOCATION,				//	位置情報の登録・更新
	GET_FRIEND_LOCATION,		//	指定ユーザ、日付の位置情報を取得
	GET_FRIEND_EVENT_MARKER,	//	指定ユーザのイベントマーカーを取得
	GET_FRIEND_EXERCISE,		//	指定ユーザの運動データの取得
	GET_FRIEND_PULSE,			//	指定ユーザの脈拍データの取得
	GET_FRIEND_SLEEP,			//	指定ユーザの睡眠データの取得
	GET_FRIEND_MEAL,			//	指定ユーザの食事データの取得
	GET_FRIEND_PROFILE,			//	指定ユーザのユーザープロフィール情報の取得
	GET_DEVICE_SETTING,			//	デバイス設定情報の取得
	SET_DEVICE_SETTING,			//	デバイス設定情報の更新
	ADD_DEVICE_SETTING,			//	デバイス設定情報の登録
	DEL_DEVICE_SETTING,			//	デバイス設定情報の削除
	GET_ALERM_SETTING,			//	アラーム設定情報の取得
	SET_ALERM_SETTING,			//	アラーム設定情報の更新
	ADD_ALERM_SETTING,			//	アラーム設定情報の登録
	DEL_ALERM_SETTING,			//	アラーム設定情報の削除
	GET_ACCOUNT,				//	アカウント情報の取得
	SET_ACCOUNT,				//	アカウント情報の更新
	ADD_ACCOUNT,				//	アカウント情報の登録
	DEL_ACCOUNT,				//	アカウント情報の削除
	SET_EMAIL,					//	メールアドレスの更新
	SET_PASSWORD,				//	パスワードの更新
	GET_BASIC_INFO,				//	身体基本情報の取得
	SET_BASIC_INFO,				//	身体基本情報の更新
	GET_MEAL,					//	食事情報の取得
	SET_MEAL,					//	食事情報の更新
	ADD_MEAL,					//	食事情報の登録
	DEL_MEAL,					//	食事情報の削除
	GET_EXERCISE,				//	運動情報の取得
	SET_EXERCISE,				//	運動情報の更新
	ADD_EXERCISE,				//	運動情報の登録
	DEL_EXERCISE,				//	運動情報の削除
	GET_SLEEP,					//	睡眠情報の取得
	SET_SLEEP,					//	睡眠情報の更新
	ADD_SLEEP,					//	睡眠情報の登録
	DEL_SLEEP,					//	睡眠情報の削除
	GET_WEIGHT,					//	体重情報の取得
	SET_WEIGHT,					//	体重情報の更新
	ADD_WEIGHT,					//	体重情報の登録
	DEL_WEIGHT,					//	体重情報の削除
	GET_FAT,					//	体脂肪情報の取得
	SET_FAT,					//	体脂肪情報の更新
	ADD_FAT,					//	体脂肪情報の登録
	DEL_FAT,					//	体脂肪情報の削除
	GET_GOAL,					//	目標情報の取得
	SET_GOAL,					//	目標情報の更新
	/**
	 * These register data taken from the device, kept apart from the user-entered ADD_MEAL,
	 * ADD_EXERCISE and the rest.
	 */
	ADD_DEVICE_MEAL,			//	デバイスの食事情報の登録
	ADD_DEVICE_EXERCISE,		//	デバイスの運動情報の登録
	ADD_DEVICE_PULSE,			//	デバイスの脈拍情報の登録
	GET_PULSE,					//	脈拍情報の取得
	GET_PULSE_SUMMARY,			//	脈拍サマリーの取得
	GET_CALORIE_MATRIX,			//	カロリーマトリクスの取得
	ADD_ADVISE,					//	アドバイス実行
	GET_GRAPH_DATA,				//	グラフデータをまとめて取得する

}
