/*
 * Settings screen for the paired wearable device. When BLE reports a pairing device name, the
 * screen shows that name and an edit button; otherwise it shows the add, register and FAQ
 * controls. Edit reveals stop, stop reveals delete, and delete stops heart-rate measurement,
 * releases the pairing and switches back to the add controls. Add opens a device-search child
 * fragment in R.id.mainform, which closeChildFragment removes and the back key consults first.
 * Each click handler takes an OnClickStopper lock, which is released either explicitly or through
 * the transition animation built in onCreateAnimation.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.firmwareupdate.FirmwareUpdateApp;
import com.epson.pulsenseview.application.meter.MeterGraphApp;
import com.epson.pulsenseview.application.meter.RtHeartrateApp;
import com.epson.pulsenseview.ble.controller.BleBinder;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.IHardKeyListener;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.MotionEventSplittingHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.dialog.BleEnablingDialog;
import com.epson.pulsenseview.view.pairing.PairingDeviceSearchFragmentEx;

import org.apache.commons.lang3.StringUtils;

/**
 *   ペアリング設定
 */
public class PairingSettingFragment extends BaseFragment implements
        BleEnablingDialog.IBleEnablingListener, IHardKeyListener {

    /** Viewアクセス */
    private AQuery aq;

    /**
     * Saved and restored with the instance state along with the other flags; the shown code does
     * nothing else with it.
     */
    private boolean isDarty = false;

    /** クローズフラグ */
    private boolean isClose = false;

	/** BLE制御*/
    private BleBinder ble = Global.getBle();

	/** 子フラグメントを閉じる際のエラーフラグ */
    private boolean closeChildFragmentFailed = false;

    /** ペアリングFAQのURL */
    private final String PAIRING_FAQ_URL =
            "https://support.example/sensing/pulsense/?layout=special&pg=pairing_trouble";
    
    /*
     * コンストラクタ
     */
	public PairingSettingFragment() {
		/* none */
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 復元 */
		if (savedInstanceState != null) {
		    // The keys must match those written in onSaveInstanceState; on a fresh start the
		    // bundle is null and all three flags stay false.
		    isDarty = savedInstanceState.getBoolean("isDarty");
			isClose = savedInstanceState.getBoolean("isClose");   //クローズフラグ
			closeChildFragmentFailed = savedInstanceState.getBoolean("closeChildFragmentFailed"); //子フラグメントを閉じる際のエラーフラグ
		}

	}
	
	
    @Override
	    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isDarty", isDarty);
		/* クローズフラグ */
		outState.putBoolean("isClose", isClose);
	    /* 子フラグメントを閉じる際のエラーフラグ */
		outState.putBoolean("closeChildFragmentFailed", closeChildFragmentFailed);
	
	}


    @Override
    public View onCreateView(LayoutInflater inflater, 
	        ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_setting_pairing, container, false);
  
		FragmentActivity activity = getActivity();
		aq = new AQuery(activity, rootView);

		// A null or empty name means nothing is paired, and initUI uses this to choose which
		// controls to show.
		String deviceName = ble.getPairingDeviceName();
		LogUtils.d("devicename = " + deviceName);

		initUI(deviceName);
		
		// AQuery's clicked(handler, name) finds the handler method by name through reflection, so
		// these handlers must stay public, take a View and keep these exact names.
		aq.id(R.id.back_button).clicked(this, "onBackButtonClicked");
		// The register text and the add button both lead to the same handler.
		aq.id(R.id.eprecision_register_text).clicked(this, "onAddButtonClicked");
		aq.id(R.id.add_button).clicked(this, "onAddButtonClicked");
		aq.id(R.id.edit_button).clicked(this, "onEditButtonClicked");
		aq.id(R.id.stop_button).clicked(this, "onStopButtonClicked");
		aq.id(R.id.delete_button).clicked(this, "onDeleteButtonClicked");
		aq.id(R.id.faq_button).clicked(this, "onFaqButtonClicked");

        // A BLE enabling dialog can outlive a recreation of this fragment, so the new instance
        // registers itself to receive that dialog's result.
        BleEnablingDialog dialog = BleEnablingDialog.findInstance(
                    getActivity().getSupportFragmentManager(), "BleEnablingDialog");
        if (dialog != null) {
            dialog.addListener(this);
        }
        
        LogUtils.d(LogUtils.m() + ":closeChildFragmentFailed = " + closeChildFragmentFailed); 
        // 前回の子フラグメントのクローズに失敗していた場合
        if (closeChildFragmentFailed == true) {
            Fragment stuckChild = getChildFragmentManager().findFragmentById(R.id.mainform);
            if (stuckChild != null) {
                getChildFragmentManager().beginTransaction()
                    .remove(stuckChild)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                    .commit();
            }
            closeChildFragmentFailed = false;
        }

        return rootView;
    }

    @Override
    public void onStart(){
        super.onStart();
        MotionEventSplittingHelper.disable(getView());
    }

    @Override
    public void onResume(){
        // 背景マスクの管理をする。
        SettingBaseMaskFragment.resumeMask(this);

        super.onResume();
    }

    /**
     * Stop and delete are hidden on every call, so the edit → stop → delete reveal always starts
     * over. The empty branch only hides edit and the name and leaves the add, register and FAQ
     * controls as they are.
     */
    private void initUI(final String deviceName) {
        if (StringUtils.isEmpty(deviceName)) {
            aq.id(R.id.edit_button).invisible();
            aq.id(R.id.device_name).invisible();
        } else {
            aq.id(R.id.edit_button).enabled(true)
                    .visible();
            aq.id(R.id.device_name).visible()
                    .text(deviceName);
            aq.id(R.id.add_button).enabled(false)
                    .invisible();
            aq.id(R.id.eprecision_register_text).enabled(false)
                    .invisible();
            aq.id(R.id.faq_button).enabled(false)
            .invisible();    
            
        }
        aq.id(R.id.stop_button).invisible();
        aq.id(R.id.delete_button).invisible();
    }


        
	
	
	/**
	 * onBackButtonClicked
	 */
	public void onBackButtonClicked(View v) {
	    LogUtils.d(LogUtils.m());
	    // lock returns false while another click is still being handled, so repeated taps are
	    // ignored; the close transition's animation releases the lock.
	    if (!OnClickStopper.lock(this)) {
	        return;
	    }
		close();
		// close only posts its work, so this flag is set before the parent's callback runs.
		isClose = true;		
	}

        /**
        * close
        */
        private void close() {
            Handler handler = null;

            // Posting to the main looper defers the close until the current click or back-key
            // handling has returned.
            handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
		    public void run() {
		        SettingsFragment parent =
		                (SettingsFragment)(PairingSettingFragment.this.getParentFragment());
		        // The parent must be a SettingsFragment; when there is no parent, the run ends
		        // with BadLogicException.
		        if (parent instanceof com.epson.pulsenseview.view.setting.SettingsFragment) {
		            closeThisFragment(); /* 自身を閉じる処理を呼び出す */
		        } else {
		            throw new BadLogicException("SettingsFragment not found.");
		        }
		    }
            });
        }
    
        /**
        * closeThisFragment
        */
        private void closeThisFragment() {
            SettingsFragment parent = (SettingsFragment)getParentFragment();
		    // Removing this fragment is left to the parent's onChildFragmentClosed.
		    parent.onChildFragmentClosed(this);
        }

        /**
        * closeChildFragment
        */
        public void closeChildFragment(Fragment fragment) {
            LogUtils.d(LogUtils.m() + ":" + fragment);
            // commit throws IllegalStateException if it is called after the state has been saved.
            // The flag records this, goes into the saved bundle, and lets onCreateView retry the
            // removal later.
            try {
                // The search fragment is marked as stopped before it is removed.
                if (fragment instanceof PairingDeviceSearchFragmentEx) {
                    ((PairingDeviceSearchFragmentEx)fragment).setUpdateStopped(true);
                }

                getChildFragmentManager().beginTransaction()
                        .remove(fragment)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                        .commit();
                closeChildFragmentFailed = false;
            } catch (IllegalStateException ex) {
                LogUtils.d(ex.toString());
                closeChildFragmentFailed = true;
            }
        
            // The pairing name is read again from BLE because the search child may have paired a
            // device.
            initUI(ble.getPairingDeviceName());
        

        }
    
        /**
        * onCreateAnimation (overrided Method)<br>
        * アニメーションオーバーライド用(onCreateAnimationメソッド)
        * @param transit
        * @param enter
        * @param nextAnim
        * @return
        */
        @Override
        public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
            Animation animation = null;
            // Opening slides this fragment in from the right and closing slides it out; every
            // other case falls back to the default animation.
            if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter) {
		animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_right);
            } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && !enter) {
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_right);
            } else {
            	animation = super.onCreateAnimation(transit, enter, nextAnim);
            }
		    
            // Handing the animation to OnClickStopper links the release of the click lock to the
            // transition. A null animation, meaning no animation was supplied, releases nothing
            // here.
            if (animation != null) {
                OnClickStopper.unlock(animation);
            }
            return animation;
        }


	/**
	 * onEditButtonClicked
	 */
	public void onEditButtonClicked(View v) {
        LogUtils.d(LogUtils.m());
        if (!OnClickStopper.lock(this)) {
            return;
        }

		// Edit toggles stop. Hiding stop also hides delete, so delete is never visible without
		// stop: the first tap shows stop, and the second tap hides stop and delete.
		if (aq.id(R.id.stop_button).getView().getVisibility() == View.VISIBLE) {
			aq.id(R.id.stop_button).enabled(false)
			.invisible();
			aq.id(R.id.delete_button).enabled(false)
			.invisible();
			OnClickStopper.unlock();
		}
		else {
			aq.id(R.id.stop_button).enabled(true)
			.visible();
			OnClickStopper.unlock();
		}
	}

	/**
	 * onStopButtonClicked
	 */
	public void onStopButtonClicked(View v) {
        LogUtils.d(LogUtils.m());
        if (!OnClickStopper.lock(this)) {
            return;
        }

		// Stop toggles the delete button's visibility, enabling it when it is shown.
		if (aq.id(R.id.delete_button).getView().getVisibility() == View.VISIBLE) {
			aq.id(R.id.delete_button).enabled(false)
			.invisible();
			OnClickStopper.unlock();
		} 
		else {
			aq.id(R.id.delete_button).enabled(true)
			.visible();
			OnClickStopper.unlock();
		}
	}

	/**
	 * onDeleteButtonClicked
	 */
	public void onDeleteButtonClicked(View v) {
        LogUtils.d(LogUtils.m());
        if (!OnClickStopper.lock(this)) {
            return;
        }

        FragmentActivity activity = getActivity();
        // The running sequence is cancelled only when the host is MainActivity.
        if (activity instanceof MainActivity) {
            ((MainActivity)activity).getSequenceController().canceSequenced();
        }

        // 脈拍計測を停止する。
        RtHeartrateApp rtHeartrateApp = new RtHeartrateApp(activity);
		// Heart-rate measurement is stopped before the pairing is released.
		rtHeartrateApp.stop();

		aq.id(R.id.edit_button).enabled(false)
		.invisible();
		aq.id(R.id.stop_button).enabled(false)
		.invisible();
		aq.id(R.id.delete_button).enabled(false)
		.invisible();
		aq.id(R.id.device_name).invisible();

		// After the paired controls are hidden, the pairing is dropped and the add, register and
		// FAQ controls are enabled and shown, which is the same state as an unpaired start.
		ble.releasePairingInfo();
		aq.id(R.id.add_button).enabled(true)
		.visible();
		aq.id(R.id.eprecision_register_text).enabled(true)
		.visible();
		aq.id(R.id.faq_button).enabled(true)
		.visible();
		// Along with the firmware new-icon factor, the meter graph cache flag and the debug
		// counters are cleared for the removed device.
		FirmwareUpdateApp.deleteNewIconCheckFactor();

        updateNewIcon();

        MeterGraphApp.setCacheDeleteFlag();

        // デバッグ用エラーカウントを削除
        PreferencesUtils.remove(PreferencesKey.DEBUG_ERROR_COUNT_UNSENT_DATA_COUNT_DATE);
        PreferencesUtils.remove(PreferencesKey.DEBUG_ERROR_COUNT_UNSENT_DEVICE_DATA_COUNT);
        PreferencesUtils.remove(PreferencesKey.DEBUG_ERROR_COUNT_UNSENT_DB_DATA_COUNT);
        
        // Delete runs no transition, so nothing else releases the lock and it has to be released
        // here.
        OnClickStopper.unlock();
	}

    /**
    * onFaqButtonClicked
    */
    public void onFaqButtonClicked(View v) {
        LogUtils.d(LogUtils.m());

        // The FAQ page opens through an ACTION_VIEW intent; this handler takes no click lock.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(PAIRING_FAQ_URL));
        
        getActivity().startActivity(i);
    }



    /**
     * onAddButtonClicked
     */
    public void onAddButtonClicked(View v) {
        LogUtils.d("onAddButtonClicked");

        // Unlike the other handlers, this one locks on the clicked view rather than on the
        // fragment.
        if (!OnClickStopper.lock(v)) {
            return;
        }

        // Both of the first two branches open the search, so the outcome depends only on whether
        // the BLE service is bound. While it is bound, the lock is held until the open animation
        // releases it.
        if (Global.getBle().getBleService() != null && ble.isBleEnabled()) {
            openPairingDeviceSearchFragment();
        } else if (Global.getBle().getBleService() != null) {
            openPairingDeviceSearchFragment();
        } else {
            // getBleService() == null is unexpected state.
            LogUtils.w("PairingSettingFragment#onAddButtonClicked BleService Unbind.");
            // Without a bound service nothing opens, so the lock is released here.
            OnClickStopper.unlock();
        }
    }

    /**
     * openPairingDeviceSearchFragment
     */
    public void openPairingDeviceSearchFragment() {
        Bundle args = new Bundle();
        // The search fragment receives isSetting=true in its arguments.
        args.putBoolean("isSetting", true);
        Fragment enroll_fragment = new PairingDeviceSearchFragmentEx();
        enroll_fragment.setArguments(args);

        // The search fragment goes into R.id.mainform, the container that onBackKeyPressed and
        // onCreateView look in.
        getChildFragmentManager()
            .beginTransaction()
            .add(R.id.mainform, enroll_fragment)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .commit();
    }

    @Override
    public void onBleEnabling(String tag) {
        // When the BLE enabling dialog reports that it is enabling, the search opens just as it
        // does from the add button.
        openPairingDeviceSearchFragment();
    }

    @Override
    public void onBleEnablingCancel(String tag) {
        // Cancelling the dialog releases the lock taken by the add click.
        OnClickStopper.unlock();
    }

    @Override
    public boolean onBackKeyPressed() {
        LogUtils.d(LogUtils.m()  + ":isClose=" + isClose);
        // The back key goes to an open child first; this fragment closes itself only when the
        // child does not handle it or there is no child.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.mainform);
        if (fragment != null && fragment instanceof IHardKeyListener) {
            LogUtils.d(LogUtils.m() + ": Sub Fragment is opened.");
            if (((IHardKeyListener) fragment).onBackKeyPressed()) {
                LogUtils.d(LogUtils.m() + ": Sub Fragment BackKey : done.");
            } else {
                if (OnClickStopper.lock(this)) {
                    LogUtils.w(LogUtils.m() + ": Sub Fragment BackKey : nothing.");
                    close();
                    isClose = true;
                    updateNewIcon();
                }
            }
        } else {
            if (OnClickStopper.lock(this)) {
                LogUtils.d(LogUtils.m() + ": Sub Fragment is closed.");
                close();
                isClose = true;
           }
        }
        // Returning true in every case tells the caller that the back key was consumed.
        return true;
    }

    /**
     * The body is empty, so the calls from delete and from the back key have no effect here.
     */
    public void updateNewIcon() {
       // 何もしない
    }    

}
