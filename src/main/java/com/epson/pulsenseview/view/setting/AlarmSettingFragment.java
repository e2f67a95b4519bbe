/*
 * Shows up to five alarms in a list, lets the user add, edit or delete them through child
 * fragments, and mirrors the list into a work table of five numbered slots. On view creation it
 * loads rows whose delete flag is "0" into the adapter. It then rewrites the table and asks the
 * host activity, through ISettingController, to send the settings behind a progress dialog. Back
 * sends again only if something changed, otherwise it closes at once. onCompleteSettingPref closes
 * through the parent fragment when a close was requested, or shows an error dialog whose buttons
 * all close. isSelected is static, so every instance shares it.
 */
package com.epson.pulsenseview.view.setting;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.controller.ErrorDetailWebActivity;
import com.epson.pulsenseview.controller.IHardKeyListener;
import com.epson.pulsenseview.controller.ISettingController;
import com.epson.pulsenseview.entity.sqlite.WorkAlarmSettingRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkAlarmSettingRecordsModel;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * アラーム通知画面です
 *
 */
public class AlarmSettingFragment extends BaseFragment
        implements
        /* 独自のViewインターフェース                                                              */
        IView,
        /* 拡張したListViewの編集、削除処理のために必要な宣言                                        */
        AdapterView.OnItemClickListener,
        /* 設定画面の共通処理                                                                      */
        ISettingController,
        /* 設定画面の共通処理。各画面でのハードキー押下を処理をする                                     */
        IHardKeyListener {
    // 設定が変更されたか
	private boolean			isDarty;
	
	// 編集画面を開いている最中か
	private static boolean	isSelected;

	// 画面の参照宣言
	private ViewGroup		container;
	private AQuery			aq;
	private Bundle			savedInstanceState;
	// Fragmentのためのパラメータ
	private LayoutInflater	inflater;
	// Databaseのためのパラメータ
	private Database		database;

	// 表示中の子画面
	private IView			child	= null;

	/*
	 * アラーム設定項目表示のためのパラメータ
	 */
	// リストビュー
	private ListView		listView;
	// アダプター
	private AlarmSettingAdapter mAdapter;
	// 選択したアラーム設定項目の位置を保持(編集選択してリストを変更のためのパラメータ)
	private int				selectedItem;

	// 画面を閉じる操作が行われたか
	private boolean			isClose	= false;

	// 画面を開いたときの送信であるか
	private boolean			isOpen	= false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Slides in from the right when entering on open and out to the right when leaving on close;
	 * any other transition uses the superclass result, which may be null, so only a non-null
	 * animation is handed to OnClickStopper.
	 */
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation animation = null;
		{
			if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter) {
				animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_right);
			} else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && !enter) {
				animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_right);
			} else {
				animation = super.onCreateAnimation(transit, enter, nextAnim);
			}
		}
		// アニメーションに合わせてロック解除
		if (animation != null) {
			OnClickStopper.unlock(animation);
		}
		return animation;
	}

	@Override
	public void onStart() {
		LogUtils.d(LogUtils.m());
		super.onStart();
	}

	@Override
	public void onResume() {
		LogUtils.d("AlarmSettingFragment : onResume()");
		super.onResume();
	}

	/**
	 * Clearing the static isSelected here lets a later list tap open the edit screen again even if
	 * the previous editor never reported back.
	 */
	@Override
	public void onStop() {
		LogUtils.d(LogUtils.m());
		super.onStop();

		OnClickStopper.unlock();
		isSelected = false;
	}
	
	/**
	 * Stores inflater, container and state, wires the buttons, then builds the list and sends the
	 * settings unless a close has already been requested.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.d(LogUtils.m());

		/*
		 * 画面参照、取得
		 */
		// Fragmentのための参照設定
		this.inflater = inflater;
		this.container = container;
		this.savedInstanceState = savedInstanceState;
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		final View view = inflater.inflate(R.layout.fragment_setting_alarm, container, false);
		aq = new AQuery(getActivity(), view);

		// 戻るボタンタップ
		aq.id(R.id.back_button).clicked(this, "onButtonBackClicked");
		// 通知追加ぼたんタップ
		aq.id(R.id.buttonAdd).clicked(this, "onButtonAddClicked");

		// フランス語の場合はタイトルの文字サイズを変更する
		if (Locale.getDefault().equals(Locale.FRANCE)) {
			// The default locale must equal Locale.FRANCE exactly, so for example a fr-CA default
			// keeps the normal title size.
			TextView text = (TextView) aq.id(R.id.textView1).getView();
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                    .getDimensionPixelSize(R.dimen.fragment_alarm_setting_title_textsize_medium));
		}

		/*
		 * リスト構造の構築
		 */
		database = Database.open(true);

		listView = aq.id(R.id.listViewAlarm).getListView();

		// リストビューにアダプター追加
		final ArrayList<WorkAlarmSettingRecordEntity> list = new ArrayList<WorkAlarmSettingRecordEntity>();

		// The adapter starts on an empty list; it must exist before setDataFromDb, which returns
		// early while mAdapter is null.
		mAdapter = new AlarmSettingAdapter(view.getContext(), list);

		listView.setAdapter(mAdapter);

		// onItemClick tells delete from edit by comparing itemId with R.id.buttonDelete.
		listView.setOnItemClickListener(this);

		// アラームリスト構築
		setDataFromDb();

		// 画面を開いたときに設定を送信する
		if (!isClose) {
			// isOpen true makes retry report onOpenSettingPref rather than onCloseSettingPref;
			// isClose persists on the instance, so a recreated view does not send again after a
			// close was requested.
			isOpen = true;
			retry();
		}
		return view;
	}

	/**
	 * When the list changed, closing waits for the send to finish in onCompleteSettingPref;
	 * otherwise the parent is told at once. isClose is set in both cases so the completion
	 * callback knows to close.
	 */
	public void onButtonBackClicked(final View v) {
		// 二度押しによる多重起動を防止
		if (OnClickStopper.lock(this)) {
			if (isDarty) {
				isOpen = false;
				retry();
			} else {
				close();
			}
			isClose = true;

			LogUtils.d("count = " + mAdapter.getCount());
		}
	}
	
	/**
	 * Rewrites the table before notifying the host so the sent settings match the current list;
	 * the host activity must implement ISettingController, and the progress dialog opened here is
	 * closed in onCompleteSettingPref.
	 */
	private void retry() {
		// Database更新
		updateDb();

		final ISettingController controller = (ISettingController) getActivity();

		if (isOpen) {
			controller.onOpenSettingPref(SettingPrefType.ALARM);
		} else {
			controller.onCloseSettingPref(SettingPrefType.ALARM);
		}

		DialogHelper.openNetworkProgress(getActivity());
	}


	/**
	 * The parent fragment must be a WristBandSettingFragment.
	 */
	private void close() {
        /*
         * 親画面に閉じたことを通知する
         */
		final WristBandSettingFragment root = (WristBandSettingFragment) this.getParentFragment();
		root.onChildFragmentClosed(this);
	}

	// アラーム設定保存
	private void updateDb() {
		// アラームステータス初期化
		WorkAlarmSettingRecordEntity alarmStatus = new WorkAlarmSettingRecordEntity();
		// Template for unused slots; its delete flag "1" makes setDataFromDb skip these rows when
		// reloading.
		alarmStatus.setAlarmTime("07:00");
		alarmStatus.setEnableFlag("1");
		alarmStatus.setMoveDay("1111111");
		alarmStatus.setCheckWindow("30");
		alarmStatus.setDeleteFlag("1");

		// The table is emptied and then always refilled with exactly five rows numbered 1 to 5.
		// With two alarms listed, rows 1 and 2 come from the adapter and rows 3, 4 and 5 are the
		// template.
		WorkAlarmSettingRecordsModel.deleteAll(database);
		for (int j = 0; j < 5; j++) {
			if (j < mAdapter.getCount()) { // 存在するアラームステータスを設定する(5台登録可能）
				final WorkAlarmSettingRecordEntity item = mAdapter.getItem(j);
				// Numbers are reassigned from list position on every save, so deleting the first
				// of three alarms renumbers the other two as 1 and 2.
				item.setAlarmNo(j + 1L);
				LogUtils.d("alarmTime[" + j + "] = " + item.getAlarmTime());
				LogUtils.d("enableFlag[" + j + "] = " + item.getEnableFlag());
				LogUtils.d("moveDay[" + j + "] = " + item.getMoveDay());
				LogUtils.d("checkWindow[" + j + "] = " + item.getCheckWindow());
				LogUtils.d("deleteFlag[" + j + "] = " + item.getDeleteFlag());
				WorkAlarmSettingRecordsModel.insertOne(database, item);
			} else { // 空き枠には削除済みの初期値を登録する
				alarmStatus.setAlarmNo(j + 1L);
				WorkAlarmSettingRecordsModel.insertOne(database, alarmStatus);
			}
		}
	}

	/**
	 * The cap of five matches the five slots updateDb writes; an extra item would never be saved.
	 * The new fragment is the lock key, and child is set so the back key goes to it.
	 */
	public void onButtonAddClicked(final View v) {
		// 最大５つまでの制御
		if (mAdapter.getCount() >= 5) {
			return;
		}
		LogUtils.d("onButtonAddClicked");

		final AlarmDetailSettingFragment fragment = new AlarmDetailSettingFragment();

		// 二度押しによる多重起動を防止
		if (OnClickStopper.lock(fragment)) {
			this.getChildFragmentManager()
					.beginTransaction()
					.add(R.id.fragment_alarm_setting, fragment)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.commit();
			child = fragment;
		}
	}


	// IView
	@Override
	public void updateView() {
		LogUtils.d("updateView");
	}

	// アラーム設定リスト構築
	private void setDataFromDb() {
		if (mAdapter == null) {
			return;
		}
		// アダプターの内容を全て削除
		for (int i = 0, size = mAdapter.getCount(); i < size; i++) {
			final WorkAlarmSettingRecordEntity entity = mAdapter.getItem(0);
			mAdapter.remove(entity);
		}

		// Database設定読み込み
		final List<WorkAlarmSettingRecordEntity> records = WorkAlarmSettingRecordsModel
				.selectAll(database);

		LogUtils.d("count = " + records.size());

		for (int i = 0; i < records.size(); i++) {
			// deleteFlagが0のレコードのみアラーム設定リストに表示する。
			final String deleteFlag = records.get(i).getDeleteFlag();

			LogUtils.d("alarmNo[" + i + "] = " + records.get(i).getAlarmNo());
			LogUtils.d("enableFlag[" + i + "] = " + records.get(i).getEnableFlag());
			LogUtils.d("alarmTime[" + i + "] = " + records.get(i).getAlarmTime());
			LogUtils.d("moveDay[" + i + "] = " + records.get(i).getMoveDay());
			LogUtils.d("checkWindow[" + i + "] = " + records.get(i).getCheckWindow());
			LogUtils.d("deleteFlag[" + i + "] = " + records.get(i).getDeleteFlag());
			LogUtils.d("createdAt[" + i + "] = " + records.get(i).getCreatedAt());
			LogUtils.d("updatedAt[" + i + "] = " + records.get(i).getUpdatedAt());

			// Only rows whose delete flag is exactly "0" are shown, in the order selectAll returns
			// them.
			if (deleteFlag.equals("0")) {
				mAdapter.add(records.get(i));
			}
		}
	}

	// IView
	@Override
	public void onHttpComplete(final LocalError errorID, WebResponseEntity entity) {
		LogUtils.d("onHttpComplete");

		// アラームリスト構築
		setDataFromDb();
	}

    /**
     * Called when the add screen closes; a null entity means nothing was added, yet the list is
     * still marked changed. A new alarm goes to the end of the adapter and reaches the table only
     * at the next updateDb.
     */
    public void onChildFragmentClosed(Fragment fragment, WorkAlarmSettingRecordEntity entity) {
        final FragmentManager fragmentManager = this.getChildFragmentManager();
        fragmentManager.beginTransaction().remove(fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
		isDarty = true;

        if (entity !=null) {
            LogUtils.d("value:deleteFlag = " + entity.getDeleteFlag());
            mAdapter.add(entity);
        }
        updateView();

        // 子Flagmentはなしで終了する。
        child = null;
    }

    /**
     * Delete takes the index from the row view's tag rather than position and saves immediately;
     * edit remembers the position for onEditFragmentClosed.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
        LogUtils.d("onItemClick:arg0 = " + parent);
        LogUtils.d("onItemClick:arg1 = " + view);
        LogUtils.d("onItemClick:arg2 = " + position);
        LogUtils.d("onItemClick:arg3 = " + itemId);
        LogUtils.d("onItemClick:index = " + this.listView.getSelectedItemId());

        // 削除
        if (itemId == R.id.buttonDelete) {
            // The tag must hold an Integer; the cast then unboxes it.
            final int index = (int) (Integer) view.getTag();
            LogUtils.d("onItemClick:delete = " + index);

            final WorkAlarmSettingRecordEntity record = mAdapter.getItem(index);
            mAdapter.remove(record);
            updateDb();
            isDarty = true;

        } else {
            // 編集
            LogUtils.d("onItemClick:edit = " + position);

            // 二度押しによる多重起動を防止
            if (isSelected) {
                // 既に編集画面を開いている場合は何もしない
                LogUtils.d("onItemClick return");
                return;
            }
            final AlarmEditSettingFragment fragment = new AlarmEditSettingFragment();
            if (OnClickStopper.lock(fragment)) {

                // 編集の場合に選択アラームの位置を記憶します。
                selectedItem = position;
                isSelected = true;

                // 設定されているアラーム設定を呼びます。(編集するとき)

                WorkAlarmSettingRecordEntity alarmEntity = mAdapter.getItem(position);
                final String time = alarmEntity.getAlarmTime();
                final String flag = alarmEntity.getEnableFlag();
                final String daily = alarmEntity.getMoveDay();
                final String window = alarmEntity.getCheckWindow();

                final Bundle bundle = new Bundle();
                // The edit screen receives the current values under these four keys.
                bundle.putString("alarmTime", time);
                bundle.putString("enableFlag", flag);
                bundle.putString("moveDay", daily);
                bundle.putString("checkWindow", window);

                // Bundleに渡す
                fragment.setArguments(bundle);

                // 編集画面へ切替
                this.getChildFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragment_alarm_setting, fragment)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();
                child = fragment;
            }
        }
    }

	/**
	 * Replaces the edited alarm in place by removing it and inserting the new entity at the same
	 * index. Editing position 2 of 4 leaves 3 items after the removal, and the insert at 2
	 * restores 4 in the original order. A null entity leaves the list unchanged but still marks it
	 * as changed.
	 */
	public void onEditFragmentClosed(AlarmEditSettingFragment fragment, WorkAlarmSettingRecordEntity entity) {
		final FragmentManager fragmentManager = this.getChildFragmentManager();
		fragmentManager.beginTransaction().remove(fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
		isDarty = true;


		if (entity != null) {
			final WorkAlarmSettingRecordEntity oldRecord = mAdapter.getItem(selectedItem);
			mAdapter.remove(oldRecord);
			mAdapter.insert(entity, selectedItem);
			updateDb();
		}

		updateView();

		// 子Flagmentはなしで終了する。
		child = null;
		isSelected = false;
	}

	// ISettingController
	@Override
	public void onCompleteSettingPref(final SettingPrefType type, final LocalError error) {
		LogUtils.d("onCompleteSettingPref");
		if (type != SettingPrefType.ALARM) {
			return;
		}

		updateView();

		// 進捗バー
		DialogHelper.closeNetworkProgress2();

		if (error == LocalError.ERROR_NONE) {
			LogUtils.d("onHttpComplete:OK");
			// 閉じる操作済みなら、自分を閉じる
			if (isClose) {
				LogUtils.d("onHttpComplete:isClose");
				close();
			} else {
				LogUtils.d("onHttpComplete:is not Close");
			}
		} else {
			LogUtils.d("onHttpComplete:NG:" + error);
			// The activity is checked before posting and again inside run, because the fragment
			// may be detached between the two.
			final Activity activity = getActivity();
			if (activity == null) {
				// Fragment終了後は処理しない
				return;
			}
			activity.runOnUiThread(new Runnable() {

			@Override
				public void run() {
					// Fragment終了後は処理しない
					final Activity activity = getActivity();
					if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
						return;
					}

					DialogHelper.openCommonDialog(getActivity(), error,
							new CommonDialog.CommonDialogListener() {

						@Override
						public void onButtonClick(CommonDialog dialog, int which) {
							// Each dialog outcome closes the screen and marks it closed, so a
							// failed send never leaves the user on this screen.
							close();
							isClose = true;
						}

						@Override
						public void onDetailButtonClick(LocalError error) {
							close();
							isClose = true;
							ErrorDetailWebActivity.start(getActivity(),
									HelpUrl.getHelpLocalErrorURL(error));
						}

						@Override
						public void onCancel() {
							close();
							isClose = true;
						}
					});

				}
			});
		}
	}

    // IHardKeyListener
    // キーイベントハンドラ
    // 編集アラーム画面が表示されている時:childで処理
    // 編集アラーム画面が表示されていない時:自分(isClose = true)にして、親に転送する
    @Override
    public boolean onBackKeyPressed() {
        LogUtils.d("onBackKeyPressed isClose=" + this.isClose);
        if (child instanceof IHardKeyListener) {
            ((IHardKeyListener)child).onBackKeyPressed();
            return false;

        } else {
            if (OnClickStopper.lock(this)) {
                LogUtils.d("onBackKeyPressed 設定画面は表示されていません。");
                if (isDarty) {
                    isOpen = false;
                    retry();
                } else {
                    close();
                }
                isClose = true;
            }
            return true;
        }
    }

    // ISettingController
    @Override
    public void onOpenSettingPref(SettingPrefType type) {
    }

    /**
     * These controller callbacks are empty here; sending goes through the host activity in retry.
     */
    @Override
    public void onCloseSettingPref(SettingPrefType type) {
    }

    @Override
    public void showError(String appendMessage) {
    }
}
