/*
 * Hosts the workout log screen: a navigation bar, plus a body that shows the log list with a
 * calendar or a heart-rate detail view added on top of it as child fragments. The list is read
 * from the local cache database. It is refreshed when the activity's sequence controller reports
 * workout results, or when a workout service response arrives through the listener callbacks.
 * Navibar, list, calendar and heart-rate callbacks all feed shared fields: the cached record list,
 * the selected record, the download flag and the pending error. These fields are saved and
 * restored across recreation. onCreateView registers listeners with the sequence controller and
 * the activity, and onDestroyView removes them again.
 */
package com.epson.pulsenseview.view.workout;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.workout.IWorkoutListener;
import com.epson.pulsenseview.application.workout.WorkoutApp;
import com.epson.pulsenseview.application.workoutpulse.IWorkoutPulseListener;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.WorkoutAction;
import com.epson.pulsenseview.controller.IHardKeyListener;
import com.epson.pulsenseview.controller.IOnRestartListener;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.entity.sqlite.WorkWorkoutRecordEntity;
import com.epson.pulsenseview.entity.workout.WorkoutServiceResponseEntity;
import com.epson.pulsenseview.entity.workoutPulse.WorkoutPulseServiceResponseEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.MotionEventSplittingHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.helper.SettingAnimationHelper;
import com.epson.pulsenseview.model.sqlite.CacheWorkoutRecordsModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.calendar.ICalendarEventListener;
import com.epson.pulsenseview.view.calendar.WorkoutCalendarFragment;
import com.epson.pulsenseview.view.dialog.RotateErrorDialog;
import com.epson.pulsenseview.view.mainapp.ProgressBarCustomView;
import com.epson.pulsenseview.view.mainapp.TouchEventHandler;
import com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence.SequenceController;
import com.epson.pulsenseview.view.setting.SettingBaseFragment;
import com.epson.pulsenseview.view.setting.SettingBaseMaskFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * ワークアウトログビュー
 */
public class WorkoutLogMainFragment extends BaseFragment implements IHardKeyListener,
		IWorkoutListener, IWorkoutPulseListener, RotateErrorDialog.RotateErrorDialogListener {

	/** ワークアウトタイトルのフォーマット */
	private final static String DETAIL_TITLE_FORMAT = "%s %s -";

	/** Save instanse key */
	private static final String KEY_SAVE_WORKOUT_RECORD_ENTITY_LIST =
			"WorkoutLogMainFragment.KEY_SAVE_WORKOUT_RECORD_ENTITY_LIST";

	/**
	 * Bundle keys for the selected record, the pending error (stored as an enum ordinal) and the
	 * download flag, written in onSaveInstanceState and read back in onCreateView.
	 */
	private static final String KEY_SAVE_WORKOUT_SELECT_ENTITY =
			"WorkoutLogMainFragment.KEY_SAVE_WORKOUT_SELECT_ENTITY";

	private static final String KEY_SAVE_WORKOUT_LOCAL_ERROR =
			"WorkoutLogMainFragment.KEY_SAVE_WORKOUT_LOCAL_ERROR";

	private static final String KEY_SAVE_WORKOUT_DOWNLOADING =
			"WorkoutLogMainFragment.KEY_SAVE_WORKOUT_DOWNLOADING";

	/**
	 * Child fragment tags; onCreateView finds the fragments by these after recreation, so each add
	 * or replace must use the matching tag.
	 */
	private static final String TAG_NAVIBAR_FRAGMENT =
			"WorkoutLogMainFragment.TAG_NAVIBAR_FRAGMENT";

	private static final String TAG_HEARTRATE_FRAGMENT =
			"WorkoutLogMainFragment.TAG_HEARTRATE_FRAGMENT";

	private static final String TAG_LOG_LIST_FRAGMENT =
			"WorkoutLogMainFragment.TAG_LOG_LIST_FRAGMENT";

	private static final String TAG_CALENDAR_FRAGMENT =
			"WorkoutLogMainFragment.TAG_CALENDAR_FRAGMENT";

	/** ナビゲーションバーフラグメント */
	private WorkoutLogNavibarFragment mNavibarFragment;

	/** ワークアウトログ一覧フラグメント */
	private WorkoutLogListFragment mLogListFragment;

	/** ワークアウトログ心拍フラグメント */
	private WorkoutLogHeartRateFragment mHeartRateFragment;

	/** ワークアウトカレンダーフラグメント */
	private WorkoutCalendarFragment mCalendarFragment;

	/** ワークアウトログ一覧データリスト */
	private List<WorkWorkoutRecordEntity> mWorkoutRecordEntityList;

	/** 選択されているワークアウトデータ */
	private WorkWorkoutRecordEntity mSelectEntity;

	/**
	 * Shows sync progress; it is updated only while mPortrait is true.
	 */
	private ProgressBarCustomView mProgressBar;

	/**
	 * Set on each view creation from the current configuration; it gates progress bar updates and
	 * whether the back key closes the heart-rate view.
	 */
	private boolean mPortrait;

	/**
	 * Shared controller taken from MainActivity; the progress listener added to it is removed
	 * again in onDestroyView.
	 */
	private SequenceController mSequence;

	/**
	 * Error last passed to openErrorDialog and cleared when the dialog closes; null means none is
	 * pending.
	 */
	private LocalError mLocalError;

	/**
	 * True from startWorktoutDownload until a WORKOUT_GET response arrives; while true the detail
	 * delete button is disabled and a newly opened heart-rate view starts in downloading state.
	 */
	private boolean mDownloading;

	/** Is close flag */
	private boolean mIsClose = false;
	/**
	 * Progress Listener
	 */
	private SequenceController.ISyncSequenceProgressListener mSyncSequenceProgressListener =
			new SequenceController.ISyncSequenceProgressListener() {
				@Override
				public void onStart() {
					// Progress is shown only in portrait; in landscape these callbacks leave the
					// bar untouched.
					if (mPortrait) {
						mProgressBar.resetView();
					}
				}

				@Override
				public void onProgress(float progress) {
					if (mPortrait) {
						mProgressBar.setProgress(progress, true);
					}
				}

				@Override
				public void onSummaryReady() {
					// Starts an update sequence only when no sync sequence is running, the same
					// check onRestart uses.
					if (!mSequence.isSyncSequenceRunning()) {
						mSequence.startUpdateSequence(true);
					}
				}

				@Override
				public void onResponseSimpleSummary(LocalError error) {
					// none
				}

				@Override
				public void onResponseWorkout(LocalError error) {
					// Re-reads the cache; if the detail view is open, its navibar is rebuilt so
					// the button states follow the new list, otherwise an open calendar is given
					// the new list.
					reloadLogList();
					if (mHeartRateFragment != null) {
						changeWorkoutLogDetailNavibar();
					}
					else if (mCalendarFragment != null) {
						mCalendarFragment.setWorkoutLogList(mWorkoutRecordEntityList);
						mCalendarFragment.reloadWorkoutLogCalendar();
					}
				}

				@Override
				public void onFinished() {
					// When the sync sequence ends, workout data is fetched, which keeps
					// mDownloading true until the WORKOUT_GET response.
					startWorktoutDownload();
				}
			};

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_workout_log_main, container, false);

		MotionEventSplittingHelper.disable(view);

		FragmentManager fragmentManager = getChildFragmentManager();

		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			mPortrait = true;
		}
		else {
			mPortrait = false;
		}

		// A null bundle means first creation, so child fragments are built here; otherwise the
		// fragment manager has restored them and they are looked up by tag.
		if (savedInstanceState == null) {

			// Settingが表示されている場合は閉じる
			if (getSettingBaseFragment() != null) {
				// When the parent is a SettingBaseFragment, the view starts slid left with no
				// mask, matching mIsClose starting as false.
				SettingAnimationHelper.moveLeft(view);
				SettingBaseMaskFragment.removeMask(this);
			}

			// フラグメントインスタンスの作成
			mNavibarFragment = new WorkoutLogNavibarFragment();
			mLogListFragment = new WorkoutLogListFragment();

			// ナビゲーションバー、ワークアウトログ一覧フラグメントの追加
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// Navibar and list replace their containers' contents; the calendar and heart-rate
			// views are later added over the list in the same body container.
			transaction.replace(
					R.id.fragment_workout_log_main_top_bar_layout,
					mNavibarFragment,
					TAG_NAVIBAR_FRAGMENT
			);
			transaction.replace(
					R.id.fragment_workout_log_main_body_layout,
					mLogListFragment,
					TAG_LOG_LIST_FRAGMENT
			);
			transaction.commit();

			// ワークアウト一覧データを取得
			mWorkoutRecordEntityList = getWorkoutRecordEntityList();

			// ワークアウトログ一覧にデータを設定
			mLogListFragment.setWorkoutLogList(mWorkoutRecordEntityList);
		} else {
			// 保存情報からデータを取得
			mWorkoutRecordEntityList = (List<WorkWorkoutRecordEntity>) savedInstanceState.getSerializable(KEY_SAVE_WORKOUT_RECORD_ENTITY_LIST);
			mSelectEntity = (WorkWorkoutRecordEntity) savedInstanceState.getSerializable(KEY_SAVE_WORKOUT_SELECT_ENTITY);
			mDownloading = savedInstanceState.getBoolean(KEY_SAVE_WORKOUT_DOWNLOADING);
			// The -1 default marks no saved error, since onSaveInstanceState writes the ordinal
			// only when mLocalError is set; a saved ordinal n maps back to LocalError.values()[n].
			int localErrorOrdinal = savedInstanceState.getInt(KEY_SAVE_WORKOUT_LOCAL_ERROR, -1);
			if (localErrorOrdinal >= 0) {
				mLocalError = LocalError.values()[localErrorOrdinal];
			}

			mNavibarFragment = (WorkoutLogNavibarFragment) fragmentManager.findFragmentById(
					R.id.fragment_workout_log_main_top_bar_layout);
			mHeartRateFragment = (WorkoutLogHeartRateFragment) fragmentManager.findFragmentByTag(TAG_HEARTRATE_FRAGMENT);
			mLogListFragment = (WorkoutLogListFragment) fragmentManager.findFragmentByTag(TAG_LOG_LIST_FRAGMENT);
			mCalendarFragment = (WorkoutCalendarFragment) fragmentManager.findFragmentByTag(TAG_CALENDAR_FRAGMENT);
			mNavibarFragment = (WorkoutLogNavibarFragment) fragmentManager.findFragmentByTag(TAG_NAVIBAR_FRAGMENT);

			// Children found after recreation are reconnected: list data here, and listeners after
			// the if/else, which runs on both paths.
			mLogListFragment.setWorkoutLogList(mWorkoutRecordEntityList);

			// A heart-rate fragment that is found by tag but not added is dropped, so the rest of
			// the code treats the detail view as closed.
			if ((mHeartRateFragment != null) && !mHeartRateFragment.isAdded()) {
				mHeartRateFragment = null;
			}

			if (mHeartRateFragment != null) {
				mHeartRateFragment.setHeartRateListener(mHeartRateListener);
				mHeartRateFragment.setWorkoutEntity(mSelectEntity);
				// A download running when state was saved puts the detail view and its navibar
				// back into downloading state; no new download starts on this path.
				if (mDownloading) {
					mHeartRateFragment.setDownloading();
					changeWorkoutLogDetailNavibar();
				}
				// The detail view allows any orientation; closeHeartRateFragment forces portrait
				// again.
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}

		// リスナーの登録
		mNavibarFragment.setWorkoutLogNavibarListener(mNavibarListener);
		mLogListFragment.setWorkoutLogListLister(mLogListListener);

		mProgressBar = (ProgressBarCustomView) view.findViewById(R.id.fragment_workout_log_main_progressbar);

		mSequence = ((MainActivity)getActivity()).getSequenceController();
		// If a sync is already running, the bar resumes at the controller's current progress
		// without animation; otherwise the workout download starts only on first creation, not
		// after recreation.
		if (mSequence.isSyncSequenceRunning()) {
			if (mPortrait) {
				mProgressBar.resetView();
				float progress = mSequence.getProgress();
				mProgressBar.setProgress(progress, false);
			}
		}
		else {
			if (savedInstanceState == null) {
				startWorktoutDownload();
			}
		}
		// Paired with the removal in onDestroyView, as is the restart listener below.
		mSequence.addSyncSequenceProgressListener(mSyncSequenceProgressListener);

		((MainActivity)getActivity()).addOnRestartListener(mOnRestartListener);

		// タッチリスナーを登録
		TouchEventHandler.get().setOnTouchListener(view);

		return view;
	}

	/**
	 * Requests all workout data through WorkoutApp; the results come back through
	 * onResponseWorkout. An open detail view is switched into downloading state and its navibar
	 * rebuilt, so delete turns off.
	 */
	private void startWorktoutDownload() {

		mDownloading = true;

		WorkoutApp workoutApp = new WorkoutApp(getActivity());
		workoutApp.getAllData();

		if (mHeartRateFragment != null) {
			mHeartRateFragment.startWorkoutDownload();
			changeWorkoutLogDetailNavibar();
		}
	}

	@Override
	public void onDestroyView() {
		mSequence.removeSyncSequenceProgressListener(mSyncSequenceProgressListener);
		((MainActivity)getActivity()).removeOnRestartListener(mOnRestartListener);
		super.onDestroyView();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Summary-ready notification is enabled only between onResume and onPause.
		mSequence.setNotificationSummaryReady(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPause() {
		mSequence.setNotificationSummaryReady(false);
		super.onPause();
	}

	/**
	 * Open/Close the menu
	 */
	public void switchOpenClose() {
		// mIsClose true means the view is slid right with a mask added; isMenuOpened reports this
		// flag, and list taps are ignored while it is true.
		if (mIsClose) {
			SettingAnimationHelper.moveLeft(getView());
			SettingBaseMaskFragment.removeMask(this);
			mIsClose = false;
		}
		else {
			SettingAnimationHelper.moveRight(getView());
			SettingBaseMaskFragment.addMask(this);
			mIsClose = true;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		LogUtils.d("" + LogUtils.m());
		super.onSaveInstanceState(outState);
		// The cast requires the list implementation returned from the cache to be Serializable.
		outState.putSerializable(KEY_SAVE_WORKOUT_RECORD_ENTITY_LIST, (Serializable) mWorkoutRecordEntityList);
		outState.putSerializable(KEY_SAVE_WORKOUT_SELECT_ENTITY, mSelectEntity);
		outState.putBoolean(KEY_SAVE_WORKOUT_DOWNLOADING, mDownloading);
		// Only a pending error is written; when the key is absent, onCreateView restores -1.
		if (mLocalError != null) {
			outState.putInt(KEY_SAVE_WORKOUT_LOCAL_ERROR, mLocalError.ordinal());
		}
	}

	/**
	 * The calendar is added over the list instead of replacing it, so the list fragment stays
	 * alive and can receive the chosen date in onSelectDate.
	 */
	private void openCalendarFragment() {

		// カレンダーフラグメント起動
		mCalendarFragment = new WorkoutCalendarFragment(mCalendarEventListener);
		mCalendarFragment.setWorkoutLogList(mWorkoutRecordEntityList);
		getChildFragmentManager()
				.beginTransaction()
				.add(R.id.fragment_workout_log_main_body_layout, mCalendarFragment, TAG_CALENDAR_FRAGMENT)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.commit();

		// ナビーバーの「カレンダー」ボタンを見えなくする
		mNavibarFragment.changeCalendarState();
	}

	private void closeCalendarFragment() {

		// Closing without an open calendar only resets the field and the navibar.
		if (mCalendarFragment != null) {
			// カレンダーフラグメント終了
			getChildFragmentManager()
					.beginTransaction()
					.remove(mCalendarFragment)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
					.commit();

		}
		mCalendarFragment = null;
		// ナビーバーの「カレンダー」ボタンを見えるようにする
		mNavibarFragment.changeWorkoutLogListState();
	}

	/**
	 * mSelectEntity must be set before this call; the new fragment gets the listener, the entity
	 * and the download state before it is added over the list.
	 */
	private void openHeartRateFragment() {

		// 心拍数フラグメント起動
		mHeartRateFragment = new WorkoutLogHeartRateFragment();
		mHeartRateFragment.setHeartRateListener(mHeartRateListener);
		mHeartRateFragment.setWorkoutEntity(mSelectEntity);
		if (mDownloading) {
			mHeartRateFragment.setDownloading();
		}
		getChildFragmentManager()
				.beginTransaction()
				.add(R.id.fragment_workout_log_main_body_layout, mHeartRateFragment, TAG_HEARTRATE_FRAGMENT)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.commit();

		// ナビーバーを詳細表示の状態にする
		mNavibarFragment.changeWorkoutLogDetailState();

		// ナビゲーションバーを設定
		changeWorkoutLogDetailNavibar();

		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
		);
	}

	private void changeWorkoutLogDetailNavibar() {

		if (mSelectEntity == null) {
			return;
		}

		// ワークアウトIDがnullもしくは、ダウンロード中の場合
		// 削除ボタンを無効にする
		String title = String.format(
				DETAIL_TITLE_FORMAT,
				DateTimeConvertHelper.makeWorkoutDateString(mSelectEntity.getStartDate()),
				DateTimeConvertHelper.getWorkoutTimeStringUTC(mSelectEntity.getStartTime(), EnvironmentPreferenceHelper.isTimeStyle24())
		);

		// For example, a non-null id with mDownloading false gives true; a null id or a running
		// download gives false.
		boolean deleteEnable = mSelectEntity.getId() != null && !mDownloading;
		// The forward handler selects index + 1 and the next handler index - 1, so these two flags
		// are what keep those buttons off at the list ends.
		int selectWorkoutLogListIndex = getSelectWorkoutLogListIndex();

		// 一番下が選択されている場合次へを無効
		boolean forwardEnable = selectWorkoutLogListIndex != mWorkoutRecordEntityList.size() - 1;
		// With three entries, index 2 turns forward off and index 0 turns next off. Index -1
		// turns next off.
		boolean nextEnable = selectWorkoutLogListIndex > 0;
		mNavibarFragment.setWorkoutLogDetailNavibar(title, deleteEnable, forwardEnable, nextEnable);
	}

	/**
	 * Shows a new selection in the open detail view without recreating the fragment; does nothing
	 * if the detail view is closed.
	 */
	private void showHarteRateView() {

		if (mHeartRateFragment != null) {
			changeWorkoutLogDetailNavibar();
			mHeartRateFragment.setWorkoutEntityAndShow(mSelectEntity);
		}
	}

	private void closeHeartRateFragment() {

		// The selection is cleared first, so later pulse responses return early and workout
		// responses skip the selected-record refresh.
		mSelectEntity = null;

		// 心拍数フラグメントを削除
		if (mHeartRateFragment != null) {
			getChildFragmentManager()
					.beginTransaction()
					.remove(mHeartRateFragment)
					.setTransition(
							FragmentTransaction.TRANSIT_FRAGMENT_CLOSE
					)
					.commit();

		}
		mHeartRateFragment = null;
		// The list fragment is refreshed here because, while the detail view was open,
		// onResponseWorkout only updated the cached list.
		reloadLogList();

		// ナビーバーを一覧表示の状態に戻す
		mNavibarFragment.changeWorkoutLogListState();

		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
		);
	}

	/**
	 * ローカルIDから選択されているワークアウトログリストのIndexを取得
	 *
	 * @return ワークアウトログリストのIndex
	 */
	private int getSelectWorkoutLogListIndex() {

		// Linear search by local id; requires mSelectEntity to be non-null and each entry to have
		// a non-null local id. Returns the first match, or -1 when the selection is not in the
		// list.
		int index = 0;
		for (WorkWorkoutRecordEntity workWorkoutRecordEntity : mWorkoutRecordEntityList) {
			if (workWorkoutRecordEntity.getLocalId().equals(mSelectEntity.getLocalId())) {
				return index;
			}
			index++;
		}
		return -1;
	}

	public void reloadLogList() {
		// Re-reads the cache and hands the same list object to the list fragment, so the field and
		// the list view stay in step.
		mWorkoutRecordEntityList = getWorkoutRecordEntityList();
		mLogListFragment.replaceWorkoutLogList(mWorkoutRecordEntityList);
	}

	/**
	 * ワークアウトログ一覧データを取得
	 */
	private List<WorkWorkoutRecordEntity> getWorkoutRecordEntityList() {
		// Reads every cached workout record from the database opened with false.
		List<WorkWorkoutRecordEntity> result = new ArrayList<>();

		// DB処理
		result = CacheWorkoutRecordsModel.selectAll(Database.open(false));
		return result;
	}

	/**
	 * ワークアウトログ一覧フラグメントリスナー
	 */
	private WorkoutLogListFragment.IWorkoutLogListListener mLogListListener =
			new WorkoutLogListFragment.IWorkoutLogListListener() {
				/**
				 * {@inheritDoc}
				 */
				@Override
				public void onSelectWorkoutLogList(WorkWorkoutRecordEntity entity) {
					// Taps on the list are ignored while the menu is open.
					if(!isMenuOpened()) {
						mSelectEntity = entity;
						openHeartRateFragment();
					}
				}
			};

	/**
	 * ナビゲーションバーリスナー
	 */
	private WorkoutLogNavibarFragment.IWorkoutLogNavibarListener mNavibarListener =
			new WorkoutLogNavibarFragment.IWorkoutLogNavibarListener() {

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void onCalendarButtonClick() {
					openCalendarFragment();
				}

				@Override
				public void onCalendarBackButtonClick() {
					closeCalendarFragment();
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void onWorkoutLogListBackButtonClick() {
					// The menu opens or closes only when OnClickStopper.lock returns true.
					if (OnClickStopper.lock(this)) {
						switchOpenClose();
					}
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void onWorkoutLogDetailBackButtonClick() {
					closeHeartRateFragment();
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void onWorkoutLogDeleteButtonClick() {
					// Reached only from the detail navibar; when the delete finishes,
					// onFinishDeleteWorkout closes the view.
					mHeartRateFragment.deleteCurrentWorkoutEntity();
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void onWorkoutLogForwardButtonClick() {
					// Example: with three records and index 1 selected, forward selects index 2
					// and next selects index 0.
					mSelectEntity = mWorkoutRecordEntityList.get(getSelectWorkoutLogListIndex() + 1);
					showHarteRateView();
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void onWorkoutLogNextButtonClick() {
					mSelectEntity = mWorkoutRecordEntityList.get(getSelectWorkoutLogListIndex() - 1);
					showHarteRateView();
				}
			};

	/**
	 * ワークアウト心拍数ビューのイベントリスナー
	 */
	private WorkoutLogHeartRateFragment.IHeartRateListener mHeartRateListener =
			new WorkoutLogHeartRateFragment.IHeartRateListener() {

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void onFinishDeleteWorkout() {
					// After a delete, the detail view closes and the list is re-read from the
					// cache.
					closeHeartRateFragment();
				}
			};

	/**
	 * カレンダーイベントリスナー
	 */
	private ICalendarEventListener mCalendarEventListener = new ICalendarEventListener() {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onSelectDate(String selectDate) {
			// The date is passed to the list before the calendar is removed from over it.
			mLogListFragment.setWorkoutLogSelection(selectDate);
			closeCalendarFragment();
		}
	};

	@Override
	public boolean onBackKeyPressed() {

		// Back closes the calendar first; otherwise it closes the detail view, but only in
		// portrait. In landscape with the detail view open, the key is consumed and nothing
		// happens. Every path returns true.
		if (mCalendarFragment != null) {
			closeCalendarFragment();
			return true;
		}
		else if (mHeartRateFragment != null) {
			if (mPortrait) {
				closeHeartRateFragment();
				return true;
			}
		}
		else {
			// Without a SettingBaseFragment parent, the plain list view does nothing but still
			// consumes the key.
			if (getSettingBaseFragment() != null) {
				if (mIsClose) {
					// Settingが開いている場合はメーターを開く
					getSettingBaseFragment().onMeterClicked(null);
				} else {
					if (OnClickStopper.lock(this)) {
						// 閉じられている場合はメニューを開く
						switchOpenClose();
					}
				}
			}
		}

		return true;
	}

	@Override
	public void onResponseWorkout(WorkoutServiceResponseEntity entity) {

		// With no web response, only WORKOUT_SET or WORKOUT_DEL count as failures: a WORKOUT_GET
		// without one gives ERROR_NONE, while a WORKOUT_DEL without one gives
		// WEB_COMMUNICATION_FAIL. With a web response, its own error is used.
		LocalError localError = LocalError.ERROR_NONE;
		if(entity.getWebResponseEntity() == null) {
			if (entity.getWorkoutAction() == WorkoutAction.WORKOUT_SET ||
					entity.getWorkoutAction() == WorkoutAction.WORKOUT_DEL) {
				localError = LocalError.WEB_COMMUNICATION_FAIL;
			}
		}
		else {
			localError = entity.getWebResponseEntity().getLocalError();
		}
		// Only a WORKOUT_GET ends the download state begun in startWorktoutDownload.
		if (entity.getWorkoutAction() == WorkoutAction.WORKOUT_GET) {
			mDownloading = false;
			if (mHeartRateFragment != null) {
				changeWorkoutLogDetailNavibar();
			}
		}

		// With the detail view open, only the cached list is refreshed; closeHeartRateFragment
		// later pushes it to the list fragment.
		if (mHeartRateFragment != null) {
			mWorkoutRecordEntityList = getWorkoutRecordEntityList();
		}
		else {
			reloadLogList();
		}

		if ((mHeartRateFragment != null) && (mSelectEntity != null) ) {
			// The selection is re-read by local id so the detail view shows the cached copy; if
			// the record is gone, the fragment receives null and the navibar is left as it is.
			mSelectEntity = CacheWorkoutRecordsModel.selectLocalId(Database.open(false), mSelectEntity.getLocalId());
			mHeartRateFragment.setWorkoutEntity(mSelectEntity);
			if (mSelectEntity != null) {
				changeWorkoutLogDetailNavibar();
			}
		}
		else {
			if (mCalendarFragment != null) {
				mCalendarFragment.setWorkoutLogList(mWorkoutRecordEntityList);
				mCalendarFragment.reloadWorkoutLogCalendar();
			}
		}

		// The error dialog opens before the heart-rate fragment sees the response, and the
		// progress dialog and click lock are released on every path through here.
		if (localError != LocalError.ERROR_NONE) {
			openErrorDialog(localError);
		}

		if (mHeartRateFragment != null) {
			mHeartRateFragment.onResponseWorkout(entity);
		}

		closeProgressDialog();
	}

	@Override
	public void onResponseWorkoutPulse(WorkoutPulseServiceResponseEntity entity) {

		// Only responses for the selected, uploaded workout whose id equals the response's workout
		// id are used; all others return without closing the progress dialog.
		if (mSelectEntity == null) {
			return;
		}

		// 未アップロードのワークアウトはIDがnull
		if (mSelectEntity.getId() == null || !mSelectEntity.getId().equals(entity.getWorkoutId())) {
			return;
		}

		LocalError localError;
		// Unlike onResponseWorkout, a missing web response never counts as an error here.
		if(entity.getWebResponseEntity() == null) {
			localError = LocalError.ERROR_NONE;
		}
		else {
			localError = entity.getWebResponseEntity().getLocalError();
		}

		if (localError != LocalError.ERROR_NONE) {
			openErrorDialog(localError);
		}

		if (mHeartRateFragment != null) {
			mHeartRateFragment.onResponseWorkoutPulse(entity);
		}

		closeProgressDialog();
	}

	@Override
	public void onErrorDialogClose(LocalError localError, int viewId) {
		// A not-found error while the detail view is open returns to the list; the pending error
		// is cleared in either case.
		if (localError == LocalError.WEB_WORKOUT_NOT_FOUND && mHeartRateFragment != null) {
			// ワークアウトログが削除されていた場合
			// ワークアウトログ一覧表示
			closeHeartRateFragment();
		}
		mLocalError = null;
	}

	private void openErrorDialog(LocalError localError) {
		// Recorded so onSaveInstanceState can keep it across recreation; onErrorDialogClose clears
		// it.
		mLocalError = localError;
		DialogHelper.openCanRotateErrorDialog(getChildFragmentManager(), localError);
	}

	/**
	 * プログレスダイアログを開ける
	 */
	public void openProgressDialog() {

		// プログレスダイアログをクリックさせない
		if (OnClickStopper.lock(this)) {
			// The progress dialog opens only if the click lock is acquired, and
			// closeProgressDialog releases that lock.
			DialogHelper.openNetworkProgress(getActivity());
		}
	}

	/**
	 * プログレスダイアログを閉じる
	 */
	public void closeProgressDialog() {
		// プログレスを閉じる
		DialogHelper.closeNetworkProgress();
		// クリック解除
		OnClickStopper.unlock();
	}

	/**
	 * Get SettingBaseFragment
	 *
	 * @return the parent SettingBaseFragment, or null
	 */
	private SettingBaseFragment getSettingBaseFragment() {

		// Returns the parent only when it is a SettingBaseFragment; a null or different parent
		// gives null, which callers treat as not hosted in settings.
		Fragment parentFragment = getParentFragment();
		if (parentFragment != null) {
			if (parentFragment instanceof SettingBaseFragment) {
				return (SettingBaseFragment) parentFragment;
			}
		}
		return null;
	}

	private IOnRestartListener mOnRestartListener = new IOnRestartListener() {
		@Override
		public void onRestart() {
			// On activity restart, an update sequence starts unless a sync sequence is already
			// running.
			if (!mSequence.isSyncSequenceRunning()) {
				mSequence.startUpdateSequence(true);
			}
		}
	};

	/**
	 * True while the view is slid right with the mask shown.
	 */
	public boolean isMenuOpened() { return mIsClose;}
}
