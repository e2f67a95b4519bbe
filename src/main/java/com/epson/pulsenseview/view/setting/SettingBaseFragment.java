/*
 * Hosts the side-menu screen and keeps exactly one child fragment in the container
 * R.id.fragment_setting_base, switching it when a menu row is tapped or toggling its menu when the
 * row for the current child is tapped again. onCreateView wires the rows, creates or restores the
 * child, then refreshes the header, so aq and child must be set before updateView runs. Every
 * listener callback the class implements is forwarded to the child only when the child implements
 * the same interface; otherwise it is dropped. The child's class name is written into a Global
 * save-state bundle on onDestroyView and read back on the next fresh onCreateView, so the same
 * screen reappears.
 */
package com.epson.pulsenseview.view.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.epson.pulsenseview.DebugMenuActivity;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.hrtrend.IHRTrendListener;
import com.epson.pulsenseview.application.input.IInputDataListener;
import com.epson.pulsenseview.application.meter.IMeterDataGetListener;
import com.epson.pulsenseview.application.meter.IRtHeartrateGraphListener;
import com.epson.pulsenseview.application.meter.IRtHeartrateMeterListener;
import com.epson.pulsenseview.application.workout.IWorkoutListener;
import com.epson.pulsenseview.application.workoutpulse.IWorkoutPulseListener;
import com.epson.pulsenseview.constant.ChangeAppState;
import com.epson.pulsenseview.constant.InputAction;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.IHardKeyListener;
import com.epson.pulsenseview.controller.ISettingController;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.entity.hrtrend.HRTrendServiceResponseEntity;
import com.epson.pulsenseview.entity.meter.RtHeartrateGraphEntity;
import com.epson.pulsenseview.entity.meter.RtHeartrateMeterEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.entity.workout.WorkoutServiceResponseEntity;
import com.epson.pulsenseview.entity.workoutPulse.WorkoutPulseServiceResponseEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.AndroidManifestHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.MotionEventSplittingHelper;
import com.epson.pulsenseview.helper.NewBadgeHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.helper.WorkOutCheckHelper;
import com.epson.pulsenseview.model.local.FileStorage;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.eventmarker.EventMarkerFragment;
import com.epson.pulsenseview.view.hrtrend.HRTrendFragment;
import com.epson.pulsenseview.view.mainapp.MainFragment;
import com.epson.pulsenseview.view.workout.WorkoutLogMainFragment;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;

import java.util.Locale;

public class SettingBaseFragment extends BaseFragment implements
		ISettingController,
		IView, IInputDataListener, IRtHeartrateMeterListener,
		IRtHeartrateGraphListener, IMeterDataGetListener, IHardKeyListener, IHRTrendListener,
		IWorkoutListener, IWorkoutPulseListener {

	/**
	 * Opened in an external viewer by onOKBizClicked, which is bound only when the country is
	 * Japan and the language is Japanese.
	 */
	private static final String URL_PULSENSE_OKBIZ = "https://support.example/questionlist/?cid=158";

	/**
	 * Bound in onCreateView; initializeMenu and updateView dereference it, so neither may run
	 * before the view is created.
	 */
	private AQuery aq;
	/**
	 * The fragment currently shown in the container; set by initializeChildFragment,
	 * openMeterForm, openSettingForm and setChild, and null until one of them succeeds, in which
	 * case all forwarding methods do nothing.
	 */
	private BaseFragment child;

	/**
	 * GoogleFit アプリとの連携用設定
	 */
	private final FitnessOptions fitnessOptions = FitnessOptions.builder()
			.addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_READ)
			.addDataType(DataType.TYPE_BODY_FAT_PERCENTAGE, FitnessOptions.ACCESS_READ)
			.addDataType(DataType.TYPE_NUTRITION, FitnessOptions.ACCESS_READ)
			.addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
			.addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
			.addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_WRITE)
			.addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
			.addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_WRITE)
			.build();

	/**
	 * コンストラクタ。
	 */
	public SettingBaseFragment() {
        super();
    }

	// ******************************************************************
	// Activityのライフサイクルイベント関数
	// ******************************************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
        // Stores the child's canonical class name under "className"; createByClassName later feeds
        // it to Class.forName, which accepts it for top-level classes whose canonical and binary
        // names match.
        super.onSaveInstanceState(outState);

        // 表示中の子フラグメントのクラス名を保存する
        if (this.child != null)
        	outState.putString("className", this.child.getClass().getCanonicalName() );
    }

	// ******************************************************************
	// 画面追加のライフサイクルイベント関数
	// ******************************************************************

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// レイアウトファイルから画面のViewオブジェクトを生成する
		final View ret = inflater.inflate(
				R.layout.fragment_setting_base, container, false);

		final FragmentActivity context = this.getActivity();

		MotionEventSplittingHelper.disable( ret );

		@SuppressWarnings("deprecation")
		final AQuery aq = new AQuery(context, ret);
		// Kept in the field so initializeMenu, updateView and the click handlers reuse the same
		// view-bound query object.
		this.aq = aq;

		// フッタのバージョン表示
		aq.id(R.id.debug).getTextView().setText(AndroidManifestHelper.getResourceSettingTopVersionString());
		if (PreferencesUtils.getString(PreferencesKey.LANGUAGE) == null) {
			final Locale locale = Locale.getDefault();
			locale.getLanguage();
			locale.getCountry();
		}

		// Rows are wired before the child exists; the handlers they bind look at child only when
		// clicked.
		this.initializeMenu(savedInstanceState);

		// Must precede updateView so the child's own updateView is reached in the first refresh.
		initializeChildFragment(savedInstanceState);

		// Runs the full refresh once so nickname, picture, row visibility and badges are correct
		// on first display.
		updateView();

		return ret;
	}

	@Override
	public void onDestroyView() {
		// Done before super so child is still set and its class name lands in the Global bundle
		// that the next fresh onCreateView reads.
		saveGlobalInstanceState();
		super.onDestroyView();
	}

	@Override
	public void updateView() {

		// Refreshes the child, nickname, profile picture, the workout-log row (hidden only when
		// the workout check fails while BLE is pairing) and the two new-badge icons.
		final Activity activity = this.getActivity();
		// Skips all work when the host activity is gone or finishing, since callbacks can arrive
		// after the screen has left.
		if (activity == null || activity.isDestroyed() || activity.isFinishing() ) return;

		// Child first, so its content is refreshed even if the header refresh below throws.
		if (this.child instanceof IView)
			((IView)this.child).updateView();

		// ニックネーム
		String nickname = PreferencesUtils.getString(PreferencesKey.NICKNAME);
		LogUtils.d("nickname = " + nickname);
		// A null nickname is passed straight to the text view.
		aq.id(R.id.nickname).text(nickname);
		// プロファイル画像
		if (FileStorage.exists("profile-pic")) {
			// If the stored file cannot be read, the view keeps whatever image it already had; the
			// default icon is set only when no file exists.
			final byte[] bytes = FileStorage.readBytes("profile-pic");
			if (null != bytes) {
				// Debug output of the first sixteen bytes of the stored picture in hex, eight per
				// line.
				LogUtils.d(String.format("%02X %02X %02X %02X %02X %02X %02X %02X",
						bytes[0],bytes[1],bytes[2],bytes[3],bytes[4],bytes[5],bytes[6],bytes[7]   ));
				LogUtils.d(String.format("%02X %02X %02X %02X %02X %02X %02X %02X",
						bytes[8],bytes[9],bytes[10],bytes[11],bytes[12],bytes[13],bytes[14],bytes[15]   ));
				// decodeByteArray returns null for data it cannot decode, and that null is handed
				// to the image view.
				final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				aq.id(R.id.imageViewProfilePicture).image(bitmap);
			}
		} else {
			aq.id(R.id.imageViewProfilePicture).image(R.drawable.i05_setting_setting_icon_profile_pic_all_2x);
		}

		// ワークアウトログメニュー
		if (!WorkOutCheckHelper.workOutCheck() && Global.getBle().isPairing() )
			aq.id(R.id.tableRowWorkOutLog).visibility(View.GONE);
		else
			aq.id(R.id.tableRowWorkOutLog).visibility(View.VISIBLE);

		// 新バッジ表示
		if(NewBadgeHelper.getNewBadgeStateWristBand()) {
			// INVISIBLE keeps the icon's space in the layout, unlike the GONE used for menu rows.
			aq.id(R.id.image_base_settings_menu).visibility(View.VISIBLE);
		} else {
			aq.id(R.id.image_base_settings_menu).visibility(View.INVISIBLE);
		}
		// Same rule as the wristband badge, driven by the information flag.
		if(NewBadgeHelper.getNewBadgeStateInfomation()) {
			aq.id(R.id.image_base_information_menu).visibility(View.VISIBLE);
		} else {
			aq.id(R.id.image_base_information_menu).visibility(View.INVISIBLE);
		}

		return;
	}

	/**
	 * Reuses onSaveInstanceState to write into the Global bundle keyed by this class name, so the
	 * saved child survives the view being destroyed without a system save.
	 */
	public void saveGlobalInstanceState() {
		final Bundle subBundle = Global.getSaveState().getBundle(this.getClass().getName());
		onSaveInstanceState(subBundle);
		return;
	}

	/**
	 * AQuery's clicked binds each row to the handler named in the string through reflection, so
	 * renaming a public handler method silently stops its row from responding.
	 */
	private void initializeMenu(Bundle savedInstanceState) {
		// 測定画面への遷移
		aq.id(R.id.tableRowMeter).clicked(this, "onMeterClicked")
			.getView().setOnTouchListener(OnClickStopper.ON_TOUCH_STOP_LISTENER);

		// ワークアウトログ
		aq.id(R.id.tableRowWorkOutLog).clicked(this, "onWorkOutLogClicked").clickable(true)
			.getView().setOnTouchListener(OnClickStopper.ON_TOUCH_STOP_LISTENER);

		// イベントマーカー
		if (   EnvironmentPreferenceHelper.getCountry() != EnvironmentPreferenceHelper.CountryType.USA &&
				EnvironmentPreferenceHelper.getCountry() != EnvironmentPreferenceHelper.CountryType.CANADA ) {
			// Event markers exist only outside USA and Canada; there the row is hidden and made
			// unclickable, and the else-if covers exactly the remaining cases.
			aq.id(R.id.tableRowEventMarker).clicked(this, "onEventMarkerClicked").clickable(true)
				.getView().setOnTouchListener(OnClickStopper.ON_TOUCH_STOP_LISTENER);
		} else if (EnvironmentPreferenceHelper.getCountry() == EnvironmentPreferenceHelper.CountryType.USA ||
					EnvironmentPreferenceHelper.getCountry() == EnvironmentPreferenceHelper.CountryType.CANADA) {
			// USA/CANADA　イベントマーカーを表示しない
			aq.id(R.id.tableRowEventMarker).visibility(View.GONE).clickable(false);
		}

		// HRトレンド
		aq.id(R.id.tableRowHRTrend)
				.clicked(this, "onHRTrendClicked").clickable(true)
				.getView().setOnTouchListener(OnClickStopper.ON_TOUCH_STOP_LISTENER);

		// 設定メニュー
		aq.id(R.id.tableNewSettingMenu).clicked(this, "onSettingsClicked")
			.getView().setOnTouchListener(OnClickStopper.ON_TOUCH_STOP_LISTENER);

		// ヘルスケア連携
		aq.id(R.id.tableRowHealthCareCooperation)
				.clicked(this, "onHealthCareCooperationClicked").clickable(true)
				.getView().setOnTouchListener(OnClickStopper.ON_TOUCH_STOP_LISTENER);

		// ヘルプメニュー
		aq.id(R.id.tableRowHelp).clicked(this, "onHelpClicked")
				.getView().setOnTouchListener(OnClickStopper.ON_TOUCH_STOP_LISTENER);

		// インフォメーション
		aq.id(R.id.tableRowInformation).clicked(this, "onInformationClicked")
				.getView().setOnTouchListener(OnClickStopper.ON_TOUCH_STOP_LISTENER);

		// 日本国内の時だけメーカーサポートのリンクを表示
		if(EnvironmentPreferenceHelper.getCountry() == EnvironmentPreferenceHelper.CountryType.JAPAN
				&& EnvironmentPreferenceHelper.getLanguage() == EnvironmentPreferenceHelper.LanguageType.JA_JP) {
			// メーカーサポート
			aq.id(R.id.tableRowOKBiz).clicked(this, "onOKBizClicked")
					.getView().setOnTouchListener(OnClickStopper.ON_TOUCH_STOP_LISTENER);
		} else {
			// メーカーサポートを消す
			aq.id(R.id.tableRowOKBiz).visibility(View.GONE);
		}

		// The debug row is bound only in a definite debug build and hidden otherwise.
		if( Global.isDefiniteDebug() ) {
			// デバッグメニュー
			aq.id(R.id.tableRowDebug).clicked(this, "onDebugClicked")
					.getView().setOnTouchListener(OnClickStopper.ON_TOUCH_STOP_LISTENER);
		} else {
			// デバッグ時以外はdebugボタンを見せない
			aq.id(R.id.tableRowDebug).visibility(View.GONE);
		}

		return;
	}

	// 子フラグメントを生成する処理
	private void initializeChildFragment(Bundle savedInstanceState) {

		// A null saved state means the system did not restore children, so one has to be built
		// here; otherwise the fragment manager has already re-added it.
		if (savedInstanceState == null) {

			// 生成する子フラグメントの変数
			BaseFragment childFragment = null;

			// 子フラグメントに渡す引数
			final Bundle args = new Bundle();

			// A bundle left by saveGlobalInstanceState means a previous view existed, so the same
			// child class is recreated.
			if (Global.getSaveState().hasBundle(this.getClass().getName())) {

				final Bundle bundle = Global.getSaveState().getBundle(this.getClass().getName());

				// 保存されていたクラス名から子フラグメントを再生成する
				try {
					LogUtils.d("create fragment by class name");
					// If the class cannot be loaded or instantiated, childFragment stays null,
					// nothing is added and child keeps its previous value.
					childFragment = createByClassName(bundle.getString("className"));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} else {
				// First display defaults to MainFragment with its opening animation suppressed.
				childFragment = new MainFragment();
				((MainFragment)childFragment).suppressOpenAnimation();
			}

			// 起動状態の変更指定があれば子フラグメントに引き継ぐ
			if (this.getArguments() != null && this.getArguments().containsKey(ChangeAppState.KEY_CHANGE_APP_STATE)) {
				// Copies the change-app-state value into the child's arguments so the child can
				// act on it.
				args.putString(ChangeAppState.KEY_CHANGE_APP_STATE, this.getArguments().getString(ChangeAppState.KEY_CHANGE_APP_STATE));
			}

			if (childFragment != null) {
				// Arguments are always set, as an empty bundle when there is no app-state change.
				childFragment.setArguments(args);

				// 生成した子フラグメントを追加し、表示する
				this.getChildFragmentManager()
						.beginTransaction()
						.add(R.id.fragment_setting_base, childFragment).commit();

				this.child = childFragment;
			}

		} else {
			// saveInstanceからの復帰ブロック
			final BaseFragment childFragment = (BaseFragment)this.getChildFragmentManager().findFragmentById(R.id.fragment_setting_base);
			// The restored fragment is adopted only if one is found in the container; otherwise
			// child keeps its previous value.
			if (childFragment != null) {
				this.child = childFragment;
			}
		}
	}

	/**
	 * 指定されたクラス名でインスタンスを生成し返す
	 * @param className クラス名
	 * @return 指定されたクラス名のインスタンス
	 */
	private BaseFragment createByClassName(String className) throws ClassNotFoundException, IllegalAccessException  {

		// Requires a public no-argument constructor; an InstantiationException is logged and null
		// is returned, which the caller treats as no child.
		BaseFragment fragment = null;

		final Class<?> clazz = Class.forName(className);
		try {
			fragment = (BaseFragment)clazz.newInstance();
		} catch (java.lang.InstantiationException e1) {
			e1.printStackTrace();
		}

		return fragment;
	}

	// ******************************************************************
	// メンバ関数
	// ******************************************************************

	private void openMeterForm(BaseFragment fragment) {
		// Uses replace, which removes every fragment in the container, unlike openSettingForm,
		// which removes only the tracked child.
		LogUtils.d(LogUtils.m() + " call");

		this.getChildFragmentManager()
			.beginTransaction()
			.replace(R.id.fragment_setting_base, fragment).commit();

		this.child = fragment;
	}

	private void openSettingForm(BaseFragment fragment) {
		LogUtils.d(LogUtils.m());

		// Removing and adding in one transaction swaps screens in a single commit.
		this.getChildFragmentManager()
				.beginTransaction().remove(this.child).add(R.id.fragment_setting_base, fragment).commit();

		this.child = fragment;
	}

	// ******************************************************************
	// イベントリスナの関数
	// ******************************************************************

	/**
	 * 測定画面ボタンをクリックした場合のイベント
	 * @param v 測定画面ボタンのビュー
	 */
	public void onMeterClicked(View v) {
		LogUtils.d(LogUtils.m() + " call");
		// Returns early when OnClickStopper refuses the lock; unlike the other rows, this one does
		// not require the child's menu to be open.
		if (!OnClickStopper.lock(this))return;

		// With MainFragment already shown, the tap toggles its menu instead of creating a new one.
		if( this.child instanceof MainFragment){
			//このフラグメント自身が見えている
			((MainFragment)this.child).onConfigButtonClick();
		}else {
			// 測定画面を表示する
			this.openMeterForm(new MainFragment());
		}
		return;
	}

	/**
	 * ワークアウトログボタンのビューをクリックした場合のイベント
	 * @param v ワークアウトログボタンのビュー
	 */
	public void onWorkOutLogClicked(View v) {
		LogUtils.d(LogUtils.m() + " call");

		// Rows other than the meter are ignored unless the current child's menu is open, as
		// reported by isMenuOpened.
		if (!this.isMenuOpened()) return;

		if (!OnClickStopper.lock(this))return;

		// Tapping the row of the screen already shown toggles its menu; any other child is swapped
		// for a new workout log screen.
		if( this.child instanceof WorkoutLogMainFragment){
			//このフラグメント自身が見えている
			((WorkoutLogMainFragment)this.child).switchOpenClose();
		}else {
			// ワークアウトログ画面を表示する
			this.openSettingForm(new WorkoutLogMainFragment());
		}
	}

	/**
	 * イベントマーカーボタンのビューをクリックした場合のイベント
	 * @param v イベントマーカーボタンのビュー
	 */
	public void onEventMarkerClicked(View v) {
		LogUtils.d(LogUtils.m() + " call");

		if (!this.isMenuOpened()) return;

		if (!OnClickStopper.lock(this))return;


		// For event markers the toggle is checkClose rather than switchOpenClose.
		if( this.child instanceof EventMarkerFragment){
			//このフラグメント自身が見えている
			((EventMarkerFragment)this.child).checkClose();
		}else {
			// イベントマーカー画面を表示する
			this.openSettingForm(new EventMarkerFragment());
		}
	}

	/**
	 * HRトレンドボタンのビューをクリックした場合のイベント
	 * @param v HRトレンドボタンのビュー
	 */
	public void onHRTrendClicked(View v) {
		LogUtils.d(LogUtils.m() + " call");

		if (!this.isMenuOpened()) return;

		if (!OnClickStopper.lock(this))return;


		if( this.child instanceof HRTrendFragment){
			//このフラグメント自身が見えている
			((HRTrendFragment)this.child).switchOpenClose();
		}else {
			// HRトレンド画面を表示する
			this.openSettingForm(new HRTrendFragment());
		}
	}

	/**
	 * 設定ボタンのビューをクリックした場合のイベント
	 * @param v 設定ボタンのビュー
	 */
	public void onSettingsClicked(View v) {
		LogUtils.d(LogUtils.m() + " call");

		if (!this.isMenuOpened()) return;

		if (!OnClickStopper.lock(this))return;

		// Opening settings also cancels the running sequence on the host, and the cast assumes the
		// activity is MainActivity.
		if( this.child instanceof SettingsFragment){
			//このフラグメント自身が見えている
			((SettingsFragment)this.child).onSettingsClicked();
		}else {
			// 設定画面を表示する
			this.openSettingForm(new SettingsFragment());
			((MainActivity) this.getActivity()).getSequenceController().canceSequenced();
		}
	}

	/**
	 * ヘルスケア連携のビューをクリックした場合のイベント
	 * @param v ヘルスケア連携のビュー
	 */
	public void onHealthCareCooperationClicked(View v) {
		LogUtils.d(LogUtils.m() + " call");

		if (!this.isMenuOpened()) return;

		if (!OnClickStopper.lock(this))return;

		// An already shown health-care screen of either kind toggles and returns without
		// cancelling the sequence.
		if( this.child instanceof HealthCareCooperationFragment){
			//このフラグメント自身が見えている
			((HealthCareCooperationFragment)this.child).onHealthCareCooperationClicked();
			return;
		} else if( this.child instanceof HealthCareCooperationFragmentWithGoogleSignIn){
			//このフラグメント自身が見えている
			((HealthCareCooperationFragmentWithGoogleSignIn)this.child).onHealthCareCooperationClicked();
			return;
		} else if (GoogleSignIn.getLastSignedInAccount(Global.getContext()) == null
				|| !oAuthPermissionsApproved()) {
			// サインイン画面を表示する
			this.openSettingForm(new HealthCareCooperationFragmentWithGoogleSignIn());
		} else {
			// ヘルスケア連携画面を表示する
			this.openSettingForm(new HealthCareCooperationFragment());
		}
		((MainActivity) this.getActivity()).getSequenceController().canceSequenced();
	}

	/**
	 * ヘルプボタンのビューをクリックした場合のイベント
	 * @param v ヘルプボタンのビュー
	 */
	public void onHelpClicked(View v) {
		LogUtils.d(LogUtils.m() + " call");

		if (!this.isMenuOpened()) return;

		if (!OnClickStopper.lock(this))return;


		// Help follows the same toggle-or-open rule as the other rows.
		if( this.child instanceof HelpFragment){
			//このフラグメント自身が見えている
			((HelpFragment)this.child).switchOpenClose();
		}else {
			// ヘルプ画面を表示する
			this.openSettingForm(new HelpFragment());
		}
	}


	/**
	 * インフォメーションボタンのビューをクリックした場合のイベント
	 * @param v インフォメーションボタンのビュー
	 */
	public void onInformationClicked(View v) {
		LogUtils.d(LogUtils.m() + " call");

		if (!this.isMenuOpened()) return;

		if (!OnClickStopper.lock(this))return;


		if( this.child instanceof InformationFragment){
			//このフラグメント自身が見えている
			((InformationFragment)this.child).switchOpenClose();
		}else {
			// インフォメーション画面を表示する
			this.openSettingForm(new InformationFragment());
		}
	}

	/**
	 * OKbizボタンのビューをクリックした場合のイベント
	 * @param v OKBizボタンのビュー
	 */
	public void onOKBizClicked(View v)  {
		// Unlike the menu rows, this handler neither checks the menu state nor takes the click
		// lock.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_PULSENSE_OKBIZ));
		this.getActivity().startActivity(intent);
	}

	public void onDebugClicked(View v) {
		// Starts the debug activity; the row is bound only in a definite debug build.
		Intent intent = new Intent(this.getActivity(), DebugMenuActivity.class);
		this.getActivity().startActivity(intent);
	}

	/**
	 * webAPIアクセス完了を子フラグメントへ通知する
	 */
	@Override
	public void onHttpComplete(LocalError err, WebResponseEntity response) {
		// Forwarded only when the child implements IView; otherwise the result is discarded.
		if (this.child instanceof IView) {
			((IView)this.child).onHttpComplete(err, response);
		}
	}

	/**
	 * 入力データ処理の完了を子フラグメントへ通知する
	 */
	@Override
	public void onComplete(InputAction action, LocalError err,
			WebResponseEntity response) {
		// Input results reach only a child that implements IInputDataListener.
		if (this.child instanceof IInputDataListener) {
			((IInputDataListener)this.child).onComplete(action, err, response);
		}
	}

	@Override
	public void onUpdateGraph(RtHeartrateGraphEntity e) {
		// Real-time graph updates are dropped unless the child draws them.
		if (this.child instanceof IRtHeartrateGraphListener) {
			((IRtHeartrateGraphListener) this.child).onUpdateGraph(e);
		}
	}

	/**
	 * Open and close notifications are accepted but ignored here.
	 */
	@Override
	public void onCloseSettingPref(SettingPrefType sType) {

	}

	@Override
	public void onOpenSettingPref(SettingPrefType sType) {

	}

	@Override
	public void onUpdateMeter(RtHeartrateMeterEntity e) {
		// Meter updates follow the same rule as graph updates.
		if (this.child instanceof IRtHeartrateMeterListener) {
			((IRtHeartrateMeterListener) this.child).onUpdateMeter(e);
		}
	}

	@Override
	public void onCompleteSettingPref(SettingPrefType sType, LocalError err) {

		LogUtils.d(LogUtils.m() + ":" + sType + ":" + err);
		// Completion of a setting write is logged, then passed on only to a child that is itself
		// an ISettingController.
		if (this.child instanceof ISettingController) {
			((ISettingController)this.child).onCompleteSettingPref(sType, err);
		}
	}

	@Override
	public void onGetMeterData() {
		// Meter-data requests reach only a child that implements IMeterDataGetListener.
		if (this.child instanceof IMeterDataGetListener) {
			((IMeterDataGetListener) this.child).onGetMeterData();
		}
	}

	/**
	 * 設定画面メニューがオープンした場合のイベントリスナ
	 */
	public void onOpenSettingBase() {
		LogUtils.d(LogUtils.m());
		// Opening the menu triggers the full refresh so badges and profile data are current.
		this.updateView();
	}

	@Override
	public boolean onBackKeyPressed() {


		// Always returns false, whether or not the child handled the key.
		if (this.child == null) return false;


		LogUtils.d("onBackKeyPressed child=" + this.child.toString() );
		// Forwarded only while the child still has a view, then the header is refreshed to reflect
		// any change the child made.
		if (this.child instanceof IHardKeyListener && this.child.getView()!= null ) {
			((IHardKeyListener)this.child).onBackKeyPressed();
			this.updateView();
		} else {
			LogUtils.d("onBackKeyPressed childにはいなかった。");
		}

		return false;
	}

	@Override
	public void onResponseHRTrend(HRTrendServiceResponseEntity responses) {
		// HR-trend responses reach only a child that implements IHRTrendListener.
		if (this.child instanceof IHRTrendListener) {
			((IHRTrendListener) this.child).onResponseHRTrend(responses);
		}
	}

	@Override
	public void onResponseWorkout(WorkoutServiceResponseEntity responses) {
		// Workout responses reach only a child that implements IWorkoutListener.
		if (this.child instanceof IWorkoutListener) {
			((IWorkoutListener) this.child).onResponseWorkout(responses);
		}
	}

    @Override
    public void onResponseWorkoutPulse(WorkoutPulseServiceResponseEntity responses) {
        // Workout pulse responses reach only a child that implements IWorkoutPulseListener.
        if (this.child instanceof IWorkoutPulseListener) {
            ((IWorkoutPulseListener) this.child).onResponseWorkoutPulse(responses);
        }
    }

	// 子フラグメントのメニューが開いているか調べるメソッド
	public boolean isMenuOpened() {

		// Checks the nine known child types in order; any other type, or a null child, counts as
		// closed.
		if( this.child instanceof MainFragment){
			return ((MainFragment)this.child).isMenuOpened();
		}else if( this.child instanceof WorkoutLogMainFragment){
			return ((WorkoutLogMainFragment)this.child).isMenuOpened();
		}else if( this.child instanceof EventMarkerFragment){
			return ((EventMarkerFragment)this.child).isMenuOpened();
		}else if( this.child instanceof HRTrendFragment){
			return ((HRTrendFragment)this.child).isMenuOpened();
		}else if( this.child instanceof SettingsFragment){
			return ((SettingsFragment)this.child).isMenuOpened();
		}else if( this.child instanceof HelpFragment){
			return ((HelpFragment)this.child).isMenuOpened();
		}else if( this.child instanceof InformationFragment){
			return ((InformationFragment)this.child).isMenuOpened();
		}  else if( this.child instanceof HealthCareCooperationFragment){
			return ((HealthCareCooperationFragment)this.child).isMenuOpened();
		} else if( this.child instanceof HealthCareCooperationFragmentWithGoogleSignIn){
			return ((HealthCareCooperationFragmentWithGoogleSignIn)this.child).isMenuOpened();
		} else {
			return false;
		}
	}


	/**
	 * Calls the same toggle each row handler uses for its own screen, and toggles only when the
	 * menu is open, so the call can only close it.
	 */
	public void closeMenu() {
		// すでに閉じている場合何もしない
		if( !this.isMenuOpened() ) return;

		if( this.child instanceof MainFragment){
			((MainFragment)this.child).onConfigButtonClick();
		}else if( this.child instanceof WorkoutLogMainFragment){
			((WorkoutLogMainFragment)this.child).switchOpenClose();
		}else if( this.child instanceof EventMarkerFragment){
			((EventMarkerFragment)this.child).checkClose();
		}else if( this.child instanceof HRTrendFragment){
			((HRTrendFragment)this.child).switchOpenClose();
		}else if( this.child instanceof SettingsFragment){
			((SettingsFragment)this.child).onSettingsClicked();
		}else if( this.child instanceof HelpFragment){
			((HelpFragment)this.child).switchOpenClose();
		}else if( this.child instanceof InformationFragment){
			((InformationFragment)this.child).switchOpenClose();
		}else if( this.child instanceof HealthCareCooperationFragment){
			((HealthCareCooperationFragment)this.child).onHealthCareCooperationClicked();
		}else if( this.child instanceof HealthCareCooperationFragmentWithGoogleSignIn){
			((HealthCareCooperationFragmentWithGoogleSignIn)this.child).onHealthCareCooperationClicked();
		}
	}

	/**
	 * ヘルスケア連携のGoogleAccountを取得する
	 */
	private GoogleSignInAccount getGoogleAccount() {
		// Returns the account tied to the fitness options declared on this fragment;
		// requireContext throws when the fragment is not attached.
		return GoogleSignIn.getAccountForExtension(requireContext(), fitnessOptions);
	}

	/**
	 * GoogleOAuthの権限があるかどうかを返す
	 * trueの場合は、GoogleOAuth認証済みなので、GoogleFitとの連携は可能
	 */
	private boolean oAuthPermissionsApproved() {
		// True only when that account holds every data type and access listed in fitnessOptions;
		// onHealthCareCooperationClicked uses it to choose between the sign-in and cooperation
		// screens.
		return GoogleSignIn.hasPermissions(
				getGoogleAccount(),
				fitnessOptions);
	}

	/**
	 * Only updates the reference; no fragment transaction is made, so the caller must have placed
	 * that fragment in the container.
	 */
	public void setChild(BaseFragment child) {
		this.child = child;
	}

	/**
	 * Error messages sent to this fragment are ignored.
	 */
	@Override
    public void showError(String errorMessage) {

	}
}
