/*
 * Handles intents that carry a pulse request for one workout. It downloads every pulse record for
 * that workout from the web platform page by page, writes the records into the SQLite cache tagged
 * with the workout id, and broadcasts the result to this app's own package. onHandleIntent opens
 * the cache, skips a request that is already in mDownloadingList, builds a GET response carrying
 * the workout id, runs getPulseProcess, then broadcasts and un-marks the request. When the server
 * reports the workout as missing, its cached pulses and cached workout row are deleted.
 */
package com.epson.pulsenseview;

import android.content.Intent;

import com.epson.pulsenseview.application.WebPFWorkoutPulseRecords;
import com.epson.pulsenseview.application.WebPFWorkoutPulseRecordsApp.GetWorkoutPulse;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.WorkoutPulseAction;
import com.epson.pulsenseview.entity.sqlite.WorkWorkoutPulseRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkWorkoutRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.entity.workoutPulse.WorkoutPulseServiceResponseEntity;
import com.epson.pulsenseview.entity.workoutPulse.WorkoutServiceGetPulseRequestEntity;
import com.epson.pulsenseview.model.sqlite.CacheWorkoutPulseRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheWorkoutRecordsModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class WorkoutPulseWebService extends BaseIntentService {
	/**
	 * Reopened by init on every handled intent; getPulseProcess does all its cache reads and
	 * deletes through it.
	 */
	private Database cacheDatabase;
	/**
	 * Requests being processed right now; duplicates are detected with the request entity's
	 * equals, via contains.
	 */
	private List<WorkoutServiceGetPulseRequestEntity> mDownloadingList;

	public WorkoutPulseWebService() {
		super(LogUtils.m());
		LogUtils.d("Constractor");
	}

	//
	// DB初期化
	//
	public void init() {
		cacheDatabase = Database.open(false);
	}

	@Override
	public void onCreate() {
		// Created once per service instance, so the duplicate check covers every intent this
		// instance handles.
		mDownloadingList = new ArrayList<>();

		super.onCreate();


	}


	@Override
	protected void onHandleIntent(Intent workIntent) {
		LogUtils.d(LogUtils.m() +"request:"+workIntent.getSerializableExtra("request"));

		init();

		WorkoutServiceGetPulseRequestEntity getPulseRequestEntity = (WorkoutServiceGetPulseRequestEntity) workIntent.getSerializableExtra("getPulseRequest");

		// Without a "getPulseRequest" extra the intent is dropped and nothing is broadcast.
		if (null == getPulseRequestEntity) {
			return;
		}

		WorkoutPulseServiceResponseEntity response;

			// 対象脈拍を取得
			if (mDownloadingList.contains(getPulseRequestEntity)) {
				return;
			}
			mDownloadingList.add(getPulseRequestEntity);

			response = new WorkoutPulseServiceResponseEntity();
			response.setWorkoutPulseAction(WorkoutPulseAction.WORKOUT_PULSE_GET);
			response.setWorkoutId(getPulseRequestEntity.getId());

			// getPulseProcess fills in the web response on the same entity and returns it.
			response = getPulseProcess(getPulseRequestEntity, response);

			sendBroadcast(response);
			// Removed only after the broadcast, so a repeat of the request that arrives before
			// then is still skipped.
			mDownloadingList.remove(getPulseRequestEntity);

	}

	/**
	 * 対象運動の脈拍データを取得
	 *
	 * @param request   脈拍取得リクエスト
	 */
	private WorkoutPulseServiceResponseEntity getPulseProcess(WorkoutServiceGetPulseRequestEntity request, WorkoutPulseServiceResponseEntity responseEntity) {
		WebResponseEntity webResponseEntity;
		List<WorkWorkoutPulseRecordEntity> pulseList = new ArrayList<>();
		int page = 0;

		// 指定範囲の脈拍データを全てwebから取得する。
		while (true) {
			// Every page before the current one was full, because a short page ends the loop, so
			// this equals page times limit. With limit 100: page 0 gives 0 (the list is still
			// empty), page 1 gives 100, and page 2 gives 200.
			int offset = page * pulseList.size();
			webResponseEntity = new WebPFWorkoutPulseRecords(this).loadPulseData(false, false, request.getId(), request.getLimit(), offset, request.getOrder());
			// Overwritten on each page, so receivers see the last call's result, whether it
			// succeeded or failed.
			responseEntity.setWebResponseEntity(webResponseEntity);
			// With no web response the loop stops at once, and the null is what gets broadcast.
			if ((null == webResponseEntity)) {
				return responseEntity;
			} else if (webResponseEntity.isOk()) {
				pulseList = GetWorkoutPulse.parseEntity(webResponseEntity);
				if (pulseList.size() == 0 || pulseList.isEmpty()) {
					// do nothing
				} else {
					//対象のワークアウトIDを設定
					for (WorkWorkoutPulseRecordEntity entity: pulseList) {
						// Each record is keyed to the requested workout, so that
						// CacheWorkoutPulseRecordsModel.delete can later remove it by that same
						// id.
						entity.setWorkoutId(request.getId());
					}
					CacheWorkoutPulseRecordsModel.insertOrUpdateAll(cacheDatabase, pulseList);
				}

				// A page shorter than the limit, including an empty one, is the last page.
				if (pulseList.size() < request.getLimit()) {
					break;
				}
			} else {
				// On a not-found error the cached pulses and the cached workout row (found by its
				// server id) are removed. Any other error just ends paging.
				if (webResponseEntity.getLocalError() == LocalError.WEB_WORKOUT_NOT_FOUND) {
					//操作対象のリソースが見つからない。
					CacheWorkoutPulseRecordsModel.delete(cacheDatabase, request.getId());
					WorkWorkoutRecordEntity db_del = CacheWorkoutRecordsModel.selectResourceId(cacheDatabase, request.getId());
					if (db_del != null) {
						CacheWorkoutRecordsModel.delete(cacheDatabase, db_del.getLocalId());
					}
				}
				break;
			}
			page++;
		}

		return responseEntity;
	}


	/**
	 * 取得結果をブロードキャストで送信
	 *
	 * @param response WebAPI通信結果を保持したEntity
	 */
	private void sendBroadcast(WorkoutPulseServiceResponseEntity response) {
		// Uses the shared action "W310_COMMON_ACTION". The extra key "WORKOUT_PULSE" tells
		// receivers this came from the pulse download. setPackage confines delivery to this app.
		Intent broadCastIntent = new Intent();
		broadCastIntent.putExtra("WORKOUT_PULSE", response);
		broadCastIntent.setAction("W310_COMMON_ACTION");
		broadCastIntent.setPackage(getPackageName());
		sendBroadcast(broadCastIntent);
	}


}
