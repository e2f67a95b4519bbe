/*
 * Account settings screen shown inside a SettingsFragment. When first created with a sensing id of
 * 1 or null, it asks the activity to open the ACCOUNT setting. When that step succeeds, it offers
 * a global ID dialog. Migration and account maintenance both get a one-time key through
 * WebAppOneTimeKey and then open a browser URL built from the key: the migration page for sensing
 * id 1 or null, account maintenance for other ids. The isClose flag survives recreation and marks
 * a close already requested. Back, "later", cancel and errors for id 1 or null close the screen
 * through the parent's onChildFragmentClosed.
 */
package com.epson.pulsenseview.view.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.WebAppOneTimeKey;
import com.epson.pulsenseview.constant.GlobalIdUrl;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.ErrorDetailWebActivity;
import com.epson.pulsenseview.controller.IHardKeyListener;
import com.epson.pulsenseview.controller.ISettingController;
import com.epson.pulsenseview.entity.sqlite.WorkAccountRecordEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.MotionEventSplittingHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.model.sqlite.CacheAccountRecordModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.epson.pulsenseview.view.dialog.GlobalIdDialog;

import java.util.Date;
import java.util.List;

/**
 * アカウント設定画面
 *
 */
public class AccountSettingFragment extends BaseFragment implements
		ISettingController,
		IHardKeyListener,
		IWanResponseListener,
		GlobalIdDialog.GlobalIdDialogListener
{

	/**
	 * Saved in the instance state. Once true, recreation skips retry, and a later successful
	 * ACCOUNT completion closes the screen instead of opening the global ID dialog.
	 */
	private boolean isClose = false;

	/**
	 * Created on the first key request and reused by every later one.
	 */
	private Thread threadOneTimeToken = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// Restores the close request so a recreated screen does not start the account step
			// again.
			this.isClose = savedInstanceState.getBoolean("isClose");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("isClose", this.isClose);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting_account, container, false);

		FragmentActivity act = this.getActivity();
		AQuery query = new AQuery(act, view);
		// AQuery binds these handlers by method name, so they must stay public and take a View.
		query.id(R.id.back_button).clicked(this, "onBackButtonClicked");
		query.id(R.id.account_maintenance_button).clicked(this, "onAccountMaintenanceButtonClicked");

		if(!this.isClose){
			// これを処理するときはisCloseはfalseになる
			retry();
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		MotionEventSplittingHelper.disable(this.getView());
	}

	@Override
	public void onResume() {
		SettingBaseMaskFragment.resumeMask(this);
		super.onResume();
	}

	public void onBackButtonClicked(View view) {
		// Proceeds only when OnClickStopper.lock grants the lock, which blocks repeated taps.
		if (OnClickStopper.lock(this)) {
			LogUtils.d("onBackButtonClicked");
			this.close();
			this.isClose = true;
		}

	}

	public void onAccountMaintenanceButtonClicked(View v){
		// Shows the network progress before the key request. onSucsess, onError or onTimeout close
		// it again.
		DialogHelper.openNetworkProgress(this.getActivity());
		getOneTimeKey();

	}

	/**
	 * Needs at least one cached account record; only the first is read. For sensing id 1 it asks
	 * the activity to open the ACCOUNT setting and shows progress, which onCompleteSettingPref
	 * closes.
	 */
	private void retry(){
		List<WorkAccountRecordEntity> record = CacheAccountRecordModel.selectAll(Database.open(false));
		// Null is set to 1 only on the in-memory entity, and before the == 1 check, so unboxing a
		// null Long never throws there.
		if (record.get(0).getSensingId() == null) {
			record.get(0).setSensingId(1L);
		}
		if( record.get(0).getSensingId() == 1){
			((ISettingController)this.getActivity()).onOpenSettingPref(SettingPrefType.ACCOUNT);
			DialogHelper.openNetworkProgress(this.getActivity());
		}
	}

	/**
	 * The close is posted to the main looper, so it runs after the current callback returns, not
	 * inside it.
	 */
	private void close() {

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The parent must be a SettingsFragment. Locking both fragments blocks further
				// taps while the screen closes.
				SettingsFragment fragment = (SettingsFragment) getParentFragment();
				OnClickStopper.lock(AccountSettingFragment.this);
				OnClickStopper.lock(fragment);

				// close
				if (fragment instanceof SettingsFragment) {
					closeThisFragment();
				} else {
					throw new BadLogicException("SettingsFragment not found.");
				}
			}
		});
	}

	/**
	 * The parent SettingsFragment removes this child in its onChildFragmentClosed.
	 */
	private void closeThisFragment() {
		SettingsFragment setFr = (SettingsFragment) this.getParentFragment();

		setFr.onChildFragmentClosed(this);
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation anim = null;

		// 他画面から表示されるときは、右からスライドして出てくる
		if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter) {
			anim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.slide_in_from_right);
		} else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && !enter) {
			anim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.slide_out_to_right);
		} else {
			anim = super.onCreateAnimation(transit, enter, nextAnim);
		}

		// The click lock taken by back or close is handed to OnClickStopper together with the
		// animation.
		if (anim != null) {
			OnClickStopper.unlock(anim);
		}

		return anim;
	}

	@Override
	public void onOpenSettingPref(SettingPrefType type) {
		// nothing

	}

	@Override
	public void onCloseSettingPref(SettingPrefType type) {
		// nothing
	}

	@Override
	public void onCompleteSettingPref(SettingPrefType type, LocalError result) {
		LogUtils.d(LogUtils.m());
		// Completions for other setting types are ignored and leave the progress dialog open.
		if (type != SettingPrefType.ACCOUNT) {
			return;
		}
		DialogHelper.closeNetworkProgress2();

		LogUtils.d(LogUtils.m() + result);
		if (result == LocalError.ERROR_NONE) {
			LogUtils.d("onCompleteSettingPref:OK");
			// 成功
			if (this.isClose) {
				LogUtils.d("onCompleteSettingPref:isClose");
				this.close();

			} else {
				List<WorkAccountRecordEntity> record = CacheAccountRecordModel.selectAll(Database.open(false));
				// Checking null first lets || skip the unboxing comparison for a null sensing id.
				if (record.get(0).getSensingId() == null || record.get(0).getSensingId() == 1) {

					// globalid
					PreferencesUtils.setString(PreferencesKey.GLOBAL_ID_MESSAGE_SHOW_DATE, DateTimeConvertHelper.getDbDateTimeRCFString(new Date()));
					String globalIdText = this.getResources().getString(R.string.setting_account_need_globalid_text);

					DialogHelper.openGlobalIdDialog(this, globalIdText,
							false);
				}
			}
		} else {
			LogUtils.d("onCompleteSettingPref:NG");
			openErrorDialog(result,true);
		}
	}

	@Override
	public void onMigrationButtonClick() {

		// 画面遷移
		DialogHelper.openNetworkProgress(this.getActivity());
		getOneTimeKey();
	}

	@Override
	public void onLaterButtonClick() {
		// The close request is recorded after posting, before the posted close runs.
		close();
		this.isClose = true;
	}

	@Override
	public void onAboutButtonClick() {
		// Opens the about-migration page in an external viewer and leaves this screen open.
		Uri uri = Uri.parse(GlobalIdUrl.getAboutMigrationGlobalIdURL());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	@Override
	public void onCancel() {

		close();
		this.isClose = true;
	}

	/**
	 * When _isClose is true, every dialog outcome (detail, cancel or any button) closes this
	 * screen and sets isClose. When it is false, the screen stays.
	 */
	private void openErrorDialog(LocalError error, boolean _isClose){

		DialogHelper.openCommonDialog(getActivity(), error, new CommonDialog.CommonDialogListener() {
			@Override
			public void onDetailButtonClick(LocalError error) {
				if(_isClose){
					close();
					isClose = true;
				}
				// The help page for the error opens whether or not the screen closes.
				ErrorDetailWebActivity.start(
						getActivity(),
						HelpUrl.getHelpLocalErrorURL(error));
			}

			@Override
			public void onCancel() {
				if(_isClose){
					close();
					isClose = true;
				}
			}

			@Override
			public void onButtonClick(CommonDialog commonDialog, int which) {
				if(_isClose){
					close();
					isClose = true;
				}
			}
		}, false);

	}

	/**
	 * バックキーリスナー
	 */
	@Override
	public boolean onBackKeyPressed() {
		LogUtils.d("onBackKeyPressed");
		// Always reports the key as handled; a tap that OnClickStopper already blocks does
		// nothing.
		if(OnClickStopper.lock(this)){
			close();
			this.isClose = true;
		}

		return true;
	}


	private void getOneTimeKey() {
		// The fragment passes itself as the listener, since it implements the IWanResponseListener
		// callbacks below.
		if (this.threadOneTimeToken == null) {
			threadOneTimeToken = new Thread(new Runnable() {
				@Override
				public void run() {
					WebAppOneTimeKey get = new WebAppOneTimeKey(getActivity());
					get.getOneTimeKey(AccountSettingFragment.this);
				}
			});
		}
		threadOneTimeToken.run();
	}


	@Override
	public void onSucsess(String token) {


		Uri uri ;
		// Needs at least one cached account record; only the first is read.
		List<WorkAccountRecordEntity> record = CacheAccountRecordModel.selectAll(Database.open(false));


		// Sensing id 1 (or null, as in retry) opens the migration page and closes this screen; any
		// other id opens account maintenance and keeps the screen.
		if( record.get(0).getSensingId() == null || record.get(0).getSensingId() == 1){
			uri = Uri.parse(GlobalIdUrl.getMigrationGlobalIdURL(token));
			close();
			this.isClose = true;
		}else {
			uri = Uri.parse(GlobalIdUrl.getAccountMaintenanceGlobalIdURL(token));
		}

		// The progress dialog closes on both paths, right before the viewer is launched.
		DialogHelper.closeNetworkProgress2();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}


	/**
	 * @desc 接続エラー発生時に呼び出されます.
	 */
	@Override
	public void onError(LocalError error) {
		DialogHelper.closeNetworkProgress2();

		List<WorkAccountRecordEntity> record = CacheAccountRecordModel.selectAll(Database.open(false));
		boolean _isClose = false;

		// The screen closes after the error dialog only for sensing id 1 or a null sensing id.
		if( record.get(0).getSensingId() == null || record.get(0).getSensingId() == 1){
			_isClose = true;
		}

		openErrorDialog(error,_isClose);
	}

	/**
	 * @desc 接続タイムアウト発生時に呼び出されます.
	 */
	@Override
	public void onTimeout() {
		DialogHelper.closeNetworkProgress2();

		// A timeout is shown as WEB_COMMUNICATION_FAIL. Closing follows the same sensing-id rule
		// as onError.
		LocalError error = LocalError.WEB_COMMUNICATION_FAIL;
		List<WorkAccountRecordEntity> record = CacheAccountRecordModel.selectAll(Database.open(false));
		boolean _isClose = false;
		if( record.get(0).getSensingId() == null || record.get(0).getSensingId() == 1){
			_isClose = true;
		}

		openErrorDialog(error,_isClose);

	}
}
