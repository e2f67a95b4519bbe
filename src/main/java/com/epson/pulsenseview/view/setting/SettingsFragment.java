/*
 * Hosts the settings menu and opens each setting screen as a child fragment in
 * R.id.fragment_settings. isClose is switched by the slide animations and by adding or removing
 * the mask from SettingBaseMaskFragment, and every menu handler opens a child only while it is
 * false. onSaveInstanceState stores isClose and the child's class name, onDestroyView copies that
 * into the Global save-state bundle, and on a language change initializeChildFragment reads it
 * back to rebuild the same child by reflection. View updates, HTTP results, completion callbacks
 * and the back key go to the child when it implements the matching interface, and are handled here
 * otherwise. A child removal that throws IllegalStateException is retried in onResume.
 */
package com.epson.pulsenseview.view.setting;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.ChangeAppState;
import com.epson.pulsenseview.constant.CommonDialogType;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.ErrorDetailWebActivity;
import com.epson.pulsenseview.controller.IHardKeyListener;
import com.epson.pulsenseview.controller.ISettingController;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.MotionEventSplittingHelper;
import com.epson.pulsenseview.helper.NewBadgeHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.helper.SettingAnimationHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.epson.pulsenseview.view.dialog.LogoutConfirmDialog;

public class SettingsFragment extends BaseFragment implements IView, ISettingController, IHardKeyListener {

	private AQuery aq;
	/**
	 * Set true by close() and by the closing branch of onSettingsClicked, restored in onCreate,
	 * and returned by isMenuOpened; the menu handlers open a child only while it is false.
	 */
	private boolean isClose = false;
	/**
	 * The most recently opened child; updates and key events are forwarded to it, and
	 * onChildFragmentClosed sets it to null after a successful removal.
	 */
	private BaseFragment child;
	/**
	 * Holds a child whose removal commit threw, so onResume can try the removal again.
	 */
	private Fragment mCloseFragment;
    private Bundle savedInstanceState;
    private LayoutInflater inflater;
    private ViewGroup container;

    /**
     * Matched in onRequestPermissionsResult to open the wristband screen after the Bluetooth
     * permission request.
     */
    private static final int REQUEST_PERMISSION_FOR_WRISTBAND_SETTINGS = 1;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
        	// A missing key reads as false.
        	this.isClose = savedInstanceState.getBoolean("isClose");
        }
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
    	outState.putBoolean("isClose", isClose);
    	if (child != null) {
    		// Read back as "className" by initializeChildFragment and passed to Class.forName, so
    		// the stored name must resolve to a loadable class.
    		outState.putString("className", child.getClass().getCanonicalName());
    	}
	}
	 
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        this.savedInstanceState = savedInstanceState;

        Bundle bundle = getArguments();

		NewBadgeHelper.redrawNewBadge(aq);

		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		FragmentActivity context = getActivity();

		MotionEventSplittingHelper.disable(view);
		// aq must exist before initializeMenu, badgeCheck and updateView use it.
		aq = new AQuery(context, view);

        initializeMenu(savedInstanceState);

		if (getArguments() != null) {
			// アニメーションは使わない
			if ("change.language".equals(bundle.getString(ChangeAppState.KEY_CHANGE_APP_STATE))) {
				initializeChildFragment(savedInstanceState, bundle);
			}
		}

		// The opening slide runs and the mask is removed only on a fresh start with no arguments,
		// so a language-change restart shows the menu without animating.
		if (savedInstanceState == null && bundle == null) {
	        // アニメーション開始
	        SettingAnimationHelper.moveLeft(view);
	        SettingBaseMaskFragment.removeMask(this);
		}
		badgeCheck();

		// 設定状態をViewへ反映
		updateView();

        return view;
    }

    /**
     * 設定画面のメニューを初期化する
     *
     * @param savedInstanceState onCreateViewに渡された保存状態Bundle
     */
    private void initializeMenu(Bundle savedInstanceState) {
		// AQuery binds each row to a public method by its name string, so renaming a handler below
		// silently breaks its row.
		aq.id(R.id.back_button).clicked(this, "onBackButtonClicked");
		aq.id(R.id.tableRow_account).	clicked(this, "onAccountClicked").						getView().setOnTouchListener(OnClickStopper.ON_TOUCH_STOP_LISTENER);
		aq.id(R.id.tableRow_logout).	clicked(this, "onLogOutClicked").						getView().setOnTouchListener(OnClickStopper.ON_TOUCH_STOP_LISTENER);
		aq.id(R.id.tableRow_profile).	clicked(this, "onProfileClicked").						getView().setOnTouchListener(OnClickStopper.ON_TOUCH_STOP_LISTENER);
		aq.id(R.id.tableRow_target).	clicked(this, "onTargetClicked").						getView().setOnTouchListener(OnClickStopper.ON_TOUCH_STOP_LISTENER);
		aq.id(R.id.tableRow_device).	clicked(this, "onDeviceClicked").						getView().setOnTouchListener(OnClickStopper.ON_TOUCH_STOP_LISTENER);
		aq.id(R.id.tableRow_pairing).	clicked(this, "onPairingClicked").						getView().setOnTouchListener(OnClickStopper.ON_TOUCH_STOP_LISTENER);
		aq.id(R.id.tableRow_cooperation).clicked(this, "onCooperationClicked").					getView().setOnTouchListener(OnClickStopper.ON_TOUCH_STOP_LISTENER);
		aq.id(R.id.tableRow_environment).clicked(this, "onEnvironmentClicked").					getView().setOnTouchListener(OnClickStopper.ON_TOUCH_STOP_LISTENER);
		aq.id(R.id.tableRow_mail).		clicked(this, "onMailClicked").							getView().setOnTouchListener(OnClickStopper.ON_TOUCH_STOP_LISTENER);
	}

    private void badgeCheck(){
		NewBadgeHelper.redrawNewBadge(aq);
		if (NewBadgeHelper.getNewBadgeState()) {
			// The back button's drawable follows the new-badge state; the firmware marker uses
			// INVISIBLE, so it keeps its layout space when hidden.
			aq.id(R.id.back_button).background(R.drawable.nav_setting_button_new);
		} else {
			aq.id(R.id.back_button).background(R.drawable.nav_setting_button);
		}
		if (NewBadgeHelper.getNewBadgeStateWristBand()) {
			aq.id(R.id.image_base_firmupdate_new).visibility(View.VISIBLE);
		}else {
			aq.id(R.id.image_base_firmupdate_new).visibility(View.INVISIBLE);
		}

	}

	/**
	 * 設定項目個別のフラグメントを生成する
	 *
	 * @param savedInstanceState onCreateViewに渡された保存状態Bundle
	 * @param bundle onCreateViewに渡された起動状態Bundle
	 */
	private void initializeChildFragment(Bundle savedInstanceState, Bundle bundle) {
		if (savedInstanceState == null) {
			BaseFragment fragment = null;
			// A bundle exists here only after saveGlobalInstanceState has run, and its "className"
			// entry names the child to rebuild; without it the environment screen is opened.
			if (Global.getSaveState().hasBundle(getClass().getName())) {
				Bundle saveState = Global.getSaveState().getBundle(getClass().getName());
				
				LogUtils.d(saveState + " : " + bundle);
				try {
					LogUtils.d("create fragment by class name");
					String className = saveState.getString("className");
					LogUtils.d(String.valueOf(className));
					fragment = createByClassName(className);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} else {
				fragment = new EnvironmentSettingFragment();
			}
			LogUtils.d("FragmentSetting");

			// Passes the launch arguments on, so the rebuilt child also sees the change-app-state
			// key.
			fragment.setArguments(bundle);
			getChildFragmentManager()
					.beginTransaction()
					.add(R.id.fragment_settings, fragment)
					.setTransition(FragmentTransaction.TRANSIT_NONE) // アニメーションはここでは使用しない
					.commit();
			child = fragment;
		} else {
			LogUtils.d("Else In");
			// fragment_settingsと紐付いたフラグメントが居ればそれをchildへ紐付け
			BaseFragment fragment = (BaseFragment)getChildFragmentManager().findFragmentById(R.id.fragment_settings);
			if (fragment != null) {
				this.child = fragment;
			}
		}
	}

    private BaseFragment createByClassName(String className) throws ClassNotFoundException,IllegalAccessException {
		Class<?> clazz = Class.forName(className);
		BaseFragment fragment = null;
		try {
			// Needs an accessible no-argument constructor; an InstantiationException leaves the
			// result null.
			fragment =  (BaseFragment)clazz.newInstance();
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		}
		return fragment;
     }
	    
    @Override
	public void onDestroyView() {
		// Saves before the view goes away, so a later onCreateView after a language change can
		// find the child's class name in Global.
		saveGlobalInstanceState();
		super.onDestroyView();
	}

	public void saveGlobalInstanceState() {
		// Writes into Global's bundle for this class instead of a framework outState, so the data
		// survives outside the normal instance-state cycle.
		onSaveInstanceState(Global.getSaveState().getBundle(getClass().getName()));
	}
	 
    private void openSettingForm(Fragment fragment) {
    	LogUtils.d(LogUtils.m());
		getChildFragmentManager()
				.beginTransaction()
				.add(R.id.fragment_settings, fragment)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.commit();
        child = (BaseFragment)fragment;
    }
    
    /**
     * 設定メニューにあるのアカウント情報ボタンがクリックされた時。
     * @param view クリックされたView
     */
	public void onAccountClicked(View view) {
		LogUtils.d(LogUtils.m() + " call");
        AccountSettingFragment fragment = new AccountSettingFragment();
    	// The new fragment is used as the OnClickStopper lock key, and the screen opens only when
    	// isMenuOpened is false and the lock is taken.
    	if(!isMenuOpened() && OnClickStopper.lock(fragment)) {
            openSettingForm(fragment);
            ((IView) fragment).updateView();
		}
    }

	/**
	 * 設定メニューにあるログアウトボタンがクリックされた時。
	 * @param view クリックされたView
	 */
	public void onLogOutClicked(View view) {
    	// Here the lock key is the clicked view, because no fragment is created.
    	if (!isMenuOpened() && OnClickStopper.lock(view)) {
			LogUtils.d(LogUtils.m() + " call");
			confirmLogout();
		}
	}

	/**
	 * ログアウト確認ダイアログを表示する
	 */
	private void confirmLogout() {
		LogoutConfirmDialog dialog = new LogoutConfirmDialog();
		dialog.show(getChildFragmentManager(), "");
	}

	/**
   	 * 設定メニューにあるプロフィールボタンがクリックされた時。
   	 * @param view クリックされたView
   	 */
    public void onProfileClicked(View view) {
    	LogUtils.d(LogUtils.m() + " call");
    	ProfileSettingFragment fragment = new ProfileSettingFragment();
    	if (!isMenuOpened() && OnClickStopper.lock(fragment)) {
            openSettingForm(fragment);
    		fragment.updateView();
    	}
    }
    
    /**
   	 * 設定メニューにある目標ボタンがクリックされた時。
   	 * @param view クリックされたView
   	 */
    public void onTargetClicked(View view) {
    	LogUtils.d(LogUtils.m() + " call");
    	TargetSettingFragment fragment = new TargetSettingFragment();
    	if (!isMenuOpened() && OnClickStopper.lock(fragment)) {
            openSettingForm(fragment);
    		fragment.updateView();
    	}
    }
    
    /**
   	 * 設定メニューの端末(リストバンド)ボタンがクリックされた時。
   	 * @param view クリックされたView
   	 */
    public void onDeviceClicked(View view) {
    	LogUtils.d(LogUtils.m() + " call");

    	// On Android 12 and later, BLUETOOTH_SCAN and BLUETOOTH_CONNECT must be granted at
    	// runtime. The explanation dialog is shown when a rationale is due for both, or on the
    	// first tap. Later taps request the permissions directly, and onRequestPermissionsResult
    	// opens the screen. Older versions open it at once.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN) &&
				shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT)) {
				showExplainDialog();
			} else {
				if (!PreferencesUtils.getBoolean(PreferencesKey.IS_ALREADY_EXPLAINED_FOR_NEARBY_DEVICE)) {
					// 初めて許可をリクエストする場合
					showExplainDialog();
					// Set as soon as the dialog is shown, not when OK is pressed, so the next tap
					// asks for the permissions directly even if this dialog was cancelled.
					PreferencesUtils.setBoolean(PreferencesKey.IS_ALREADY_EXPLAINED_FOR_NEARBY_DEVICE, true);
				} else {
					requestPermissions(
							new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT},
							REQUEST_PERMISSION_FOR_WRISTBAND_SETTINGS);
				}
			}
		} else {
			WristBandSettingFragment fragment = new WristBandSettingFragment();
			if (!isMenuOpened() && OnClickStopper.lock(fragment)) {
				openSettingForm(fragment);
				fragment.updateView();
			}
		}
    }
    
    /**
   	 * 設定メニューのペアリングがクリックされた時。
   	 * @param view クリックされたView
   	 */
    public void onPairingClicked(View view) {
    	LogUtils.d(LogUtils.m() + " call");
        PairingSettingFragment fragment = new PairingSettingFragment();
    	if (!isMenuOpened() && OnClickStopper.lock(fragment)) {
            openSettingForm(fragment);
            ((IView) fragment).updateView();
    	}
    }

	/**
	 * 外部サービスメニューがクリックされた時。
	 * @param view クリックされたView
	 */
	public void onCooperationClicked(View view) {
		LogUtils.d(LogUtils.m() + " call");
		CooperationFragment fragment = new CooperationFragment();
		if (!isMenuOpened() && OnClickStopper.lock(fragment)) {
			openSettingForm(fragment);
			fragment.updateView();
		}
	}

	/**
	 * 言語・単位設定メニューがクリックされた時。
	 * @param view クリックされたView
	 */
	public void onEnvironmentClicked(View view) {
		LogUtils.d(LogUtils.m() + " call");
		EnvironmentSettingFragment fragment = new EnvironmentSettingFragment();
		if (!isMenuOpened() && OnClickStopper.lock(fragment)) {
			openSettingForm(fragment);
			fragment.updateView();
		}
	}

    /**
     * メール配信メニューがクリックされた時。
     * @param view クリックされたView
     */
    public void onMailClicked(View view) {
        LogUtils.d(LogUtils.m() + " call");
		MailSettingFragment fragment = new MailSettingFragment();
		if (!isMenuOpened() && OnClickStopper.lock(fragment)) {
			openSettingForm(fragment);
			fragment.updateView();
		}
    }

	private void showExplainDialog() {
		DialogHelper.openCommonDialog(
				getActivity(), CommonDialogType.CANCEL_OK, getResources().getString(R.string.error_nearby_device_permission_denied), new CommonDialog.CommonDialogListener() {
					@Override
					public void onButtonClick(CommonDialog dialog, int buttonId) {
						// Only OK leads to the permission request; Cancel leaves everything as it
						// is.
						if (buttonId == dialog.getOkButtonId()) {
							requestPermissions(
									new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT},
									REQUEST_PERMISSION_FOR_WRISTBAND_SETTINGS);
						} else if (buttonId == dialog.getCancelButtonId()) {
							// nop
						}
					}

					@Override
					public void onDetailButtonClick(LocalError e) {
					}

					@Override
					public void onCancel() {
					}
				}, true);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean isPermitted = false;
		switch (requestCode) {
			case REQUEST_PERMISSION_FOR_WRISTBAND_SETTINGS:

				// One granted entry is enough: [DENIED, GRANTED] gives true. An empty array, such
				// as from an interrupted request, gives false, and nothing opens.
				for (int result : grantResults) {
					if (result == PackageManager.PERMISSION_GRANTED) {
						isPermitted = true;
					}
				}
				if (isPermitted) {
					WristBandSettingFragment fragment = new WristBandSettingFragment();
					if (!isMenuOpened() && OnClickStopper.lock(fragment)) {
						openSettingForm(fragment);
						fragment.updateView();
					}
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

    /**
     * 設定画面の開閉状態を切り替えます。
     */
    public void onSettingsClicked() {

		// Toggles the menu: when isClose is true it slides left, removes the mask and clears the
		// flag; otherwise it slides right, adds the mask and sets the flag. Unlike close(), it
		// does not notify the parent.
		if (isClose) {
			LogUtils.d("true");
			// アニメーション開始
	        SettingAnimationHelper.moveLeft(getView());
	        SettingBaseMaskFragment.removeMask(this);
	        isClose = false;
		} else {
			LogUtils.d("false");
			// アニメーション開始
	        SettingAnimationHelper.moveRight(getView());
	        SettingBaseMaskFragment.addMask(this);
	        isClose = true;

		}
    }
    
	@Override
	public void onResume() {
		super.onResume();
		// Tries the deferred removal again once commits are allowed, and then clears the field.
		if (mCloseFragment != null) {
			onChildFragmentClosed(mCloseFragment);
			mCloseFragment = null;
		}
	}

    /**
     * 設定画面の戻るボタンをクリック時に実行。
     *
     * @param view クリックされたView
     */
	public void onBackButtonClicked(View view) {
		// Returns early while another click holds the lock.
		if(!OnClickStopper.lock(this)) {
			return;
		}
		LogUtils.d("onBackButtonClicked");
		// When isClose is true this undoes the close; otherwise close() runs and updateView
		// refreshes the child and the badge.
		if (isClose) {
			// アニメーション開始
	        SettingAnimationHelper.moveLeft(getView());
	        SettingBaseMaskFragment.removeMask(this);
	        isClose = false;
		} else {
			// 設定画面を閉じる
			close();
			isClose = true;
	        updateView();
		}
	}

	// 以下 override
	@Override
	public void updateView() {
    	// The child is refreshed even before the view exists; the badge here is redrawn only once
    	// aq has been created.
    	if (child instanceof IView) {
    		((IView)child).updateView();
    	}
    	if (aq == null) {
    		return;
    	}
		badgeCheck();
    }

	@Override
	public void onOpenSettingPref(SettingPrefType type) {
		
	}

	@Override
	public void onCloseSettingPref(SettingPrefType prefType) {
		
	}

	/**
	 * 子Fragment表示終了時
	 * @param fragment Fragment
	 */
	public void onChildFragmentClosed(Fragment fragment) {
		try {
			getChildFragmentManager()
					.beginTransaction()
					.remove(fragment)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
					.commit();
			updateView();
			// child is cleared only after the commit succeeds; on failure it stays set and the
			// fragment is kept for onResume.
			child = null;
		} catch (IllegalStateException e) {
			LogUtils.d("onChildFragmentClosed:e = " + e.toString());
			mCloseFragment = fragment;
		}
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		LogUtils.d("transit:" + transit + ":enter:" + enter);
		Animation anim;
		// Only an entering open transition slides in from the right, and only an exiting close
		// transition slides out to the right; all other cases use the default animation.
		if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter) {
			anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_right);
		} else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && !enter) {
			anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_right);
		} else {
			anim = super.onCreateAnimation(transit, enter, nextAnim);
		}

		//アニメーション終了でアンロック
		if (anim != null) {
			OnClickStopper.unlock(anim);
		}

		return anim;
	}

	@Override
	public void onHttpComplete(LocalError error, WebResponseEntity webResponse) {
    	// A child that implements IView gets the response itself; otherwise only this menu is
    	// refreshed.
    	if (child instanceof IView) {
    		((IView)child).onHttpComplete(error, webResponse);
    	} else {
    		updateView();
    	}
	}

    /**
     * 設定画面を閉じる。
     */
    private void close() {

        SettingAnimationHelper.moveRight(getView());
        SettingBaseMaskFragment.addMask(this);

		isClose = true;

    	// close() expects a SettingBaseFragment parent; any other parent throws BadLogicException
    	// after the animation, the mask and the flag change have already run.
    	if (getParentFragment() instanceof SettingBaseFragment) {
    		((SettingBaseFragment)getParentFragment()).onOpenSettingBase();
    	} else {
    		throw new BadLogicException("SettingBaseFragment not found.");
    	}

		// Same drawable choice as in badgeCheck, without updating the firmware marker.
		if (NewBadgeHelper.getNewBadgeState()) {
			aq.id(R.id.back_button).background(R.drawable.nav_setting_button_new);
		} else {
			aq.id(R.id.back_button).background(R.drawable.nav_setting_button);
		}
    }

	@Override
	public boolean onBackKeyPressed() {
		LogUtils.d("onBackKeyPressed isClose=" + isClose + " child=" + child);
		// A child with its own key listener handles the key, and false is returned; every other
		// path returns true. When isClose is true, the parent's onMeterClicked(null) is called,
		// and the cast expects a SettingBaseFragment parent; otherwise close() runs under the
		// click lock.
		if (child instanceof IHardKeyListener) {
			((IHardKeyListener)child).onBackKeyPressed();
			return false;
		} else if (isClose) {
			LogUtils.d("onBackKeyPressed 設定画面が表示されています。");
			((SettingBaseFragment)getParentFragment()).onMeterClicked(null);
		} else {
			if(OnClickStopper.lock(this)) {
				LogUtils.d("onBackKeyPressed 設定画面は表示されていません。");
				close();
				isClose = true;
			}
		}

		return true;
	}

	@Override
	public void showError(String tag) {
		
	}

	/**
	 * 設定画面が開いているかを返します。
	 * @return true : 画面が開いている状態、false : 画面が閉じた状態
	 */
	public boolean isMenuOpened() {
		return isClose;
	}

	@Override
	public void onCompleteSettingPref(SettingPrefType prefType, LocalError error) {
    	LogUtils.d(LogUtils.m());
		// Refreshes first; the branch without a child refreshes again before acting on the error.
		updateView();
		if (child instanceof ISettingController) {
			LogUtils.d(LogUtils.m() + ":child");
			((ISettingController)child).onCompleteSettingPref(prefType, error);
		} else {
			updateView();

			LogUtils.d(LogUtils.m() + error);
			// On success with isClose true, close() runs again, which repeats the animation, the
			// mask and the parent notification. On error a dialog opens, and each way out of that
			// dialog sets isClose to false without any animation.
			if (error == LocalError.ERROR_NONE) {
				LogUtils.d("onCompleteSettingPref:OK");
				if (isClose) {
					LogUtils.d("onCompleteSettingPref:isClose");
					close();
				}
			} else {
				// エラーダイアログを表示
				LogUtils.d("onCompleteSettingPref:NG");
				DialogHelper.openCommonDialog(getActivity(), error, new CommonDialog.CommonDialogListener() {
					@Override
					public void onButtonClick(CommonDialog dialog, int buttonId) {
						isClose = false;
					}

					@Override
					public void onDetailButtonClick(LocalError error) {
						ErrorDetailWebActivity.start(getActivity(), HelpUrl.getHelpLocalErrorURL(error));
						isClose = false;
					}

					@Override
					public void onCancel() {
						isClose = false;
					}
				}, false);
			}
		}
	}
 }
