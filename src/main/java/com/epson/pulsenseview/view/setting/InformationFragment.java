/*
 * Information screen of the settings area. Its rows open the license, privacy, about and
 * open-license pages as child fragments, and a news row opens the news URL in another app. Row
 * taps are ignored while isMenuOpened is true, and each add is gated by OnClickStopper.lock on the
 * new fragment. The added page is kept in child so the back key is forwarded to it until
 * onChildFragmentClosed removes it. The menu button and back key use switchOpenClose to slide the
 * view and toggle the mask, and updateView sets the new-badge marks from NewBadgeHelper.
 */
package com.epson.pulsenseview.view.setting;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.HttpModified;
import com.epson.pulsenseview.constant.CommonDialogType;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.IHardKeyListener;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.MotionEventSplittingHelper;
import com.epson.pulsenseview.helper.NewBadgeHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.helper.SettingAnimationHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.BaseFragment;

import java.util.Locale;

/**
 * インフォメーションフラグメント
 *
 */
public class InformationFragment extends BaseFragment implements IHardKeyListener,IView {

	/**
	 * The child page currently added by a row tap. The back key is forwarded to it while it is
	 * set, and onChildFragmentClosed clears it.
	 */
	private IView child = null;
    private AQuery aq;
    /**
     * Saved and restored under the key "isClose". mIsClose is not part of the saved state and
     * starts false after recreation.
     */
    private boolean isClose = false;
    /**
     * True while the view is slid right with the mask added. isMenuOpened returns it, so row taps
     * are ignored while it is true.
     */
    private boolean mIsClose = false;
    /**
     * Country from EnvironmentPreferenceHelper, read in onCreateView to choose the news title.
     */
    EnvironmentPreferenceHelper.CountryType contry;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// savedInstanceState is null on first creation, so isClose keeps its default false in that
		// case.
		if(savedInstanceState != null){
			isClose = savedInstanceState.getBoolean("isClose");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isClose",isClose);
	}

    /**
     * メニューボタンの色を変える
     */
    private void setMenuButton() {
        if (NewBadgeHelper.getNewBadgeState()) {
            aq.id(R.id.settings_information_menu_button).background(R.drawable.nav_setting_button_new);
        } else {
            aq.id(R.id.settings_information_menu_button).background(R.drawable.nav_setting_button);
        }
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_information, container, false);
        aq = new AQuery(this.getActivity(), view);
        MotionEventSplittingHelper.disable(view);	//Fragment下層へのタッチイベント伝達を防ぐ

        // AQuery binds each click by method name, so the handler methods below must keep these
        // names and their public View-parameter signature.
        aq.id(R.id.settings_information_menu_button).clicked(this, "onMenuButtonClicked");
        aq.id(R.id.tableRowInformationLicense).clicked(this, "onButtonLicenseClicked");
        aq.id(R.id.tableRowInformationPrivacy).clicked(this, "onButtonPrivacyClicked");
        aq.id(R.id.tableRowInformationAbout).clicked(this, "onButtonAboutClicked");
        aq.id(R.id.tableRowInformationOpenLicense).clicked(this, "onButtonOpenLicenseClicked");
        aq.id(R.id.tableRowInformationNews).clicked(this, "onButtonNewsClicked");

        setMenuButton();

        // The screen starts slid left with the mask removed only when it is nested in a
        // SettingBaseFragment, which matches mIsClose starting false.
        if (getSettingBaseFragment() != null) {
            //マスクを開く
            SettingAnimationHelper.moveLeft(view);
            SettingBaseMaskFragment.removeMask(InformationFragment.this);
        }

		//Newsタイトル表示
        contry = EnvironmentPreferenceHelper.getCountry();
		String languageStr = PreferencesUtils.getString(PreferencesKey.LANGUAGE);
		
		//言語未設定の場合は端末のロケールから生成する
		if(languageStr == null){
		    Locale loc = Locale.getDefault();
			// Builds language-country; for example, Japanese in Japan gives ja-JP. A locale with
			// no country gives ja-, which cannot match the check below.
			languageStr = loc.getLanguage() + "-" + loc.getCountry();
		}

        // The Japanese news title needs both country JAPAN and the exact string ja-JP. JAPAN with
        // en-US, or ja-JP with any other country, gets the general title.
        if(contry.equals(EnvironmentPreferenceHelper.CountryType.JAPAN) && languageStr.equals("ja-JP")){
			LogUtils.d("information check : country = japan , language = ja-JP");
            aq.id(R.id.textViewNewsTitle).text(getActivity().getString(R.string.information_news_title_ja_jp));
        }else{
            LogUtils.d("information check : other country");
            aq.id(R.id.textViewNewsTitle).text(getActivity().getString(R.string.information_news_title));
        }

        // Sets the badge and the menu button from the current NewBadgeHelper state before the view
        // is returned.
        updateView();
        return view;
    }

    @Override
    public void onResume() {
        // The mask state is restored before super.onResume runs.
        SettingBaseMaskFragment.resumeMask(InformationFragment.this);
        
        super.onResume();
    }
    /**********************************************************************************
     * 各アクションイベント
     **********************************************************************************/

    /**
     * メニュー開閉ボタン.
     * @param btn ボタンイメージ
     */
    public void onMenuButtonClicked(View btn) {
        // The toggle runs only if OnClickStopper.lock succeeds for this fragment;
        // onCreateAnimation hooks the release to animations.
        if (OnClickStopper.lock(this)) {
            switchOpenClose();
        }
    }

    /**
     * スライドで設定項目を開くか閉じる
     */
    public void switchOpenClose(){
        // Sliding back only moves the view and removes the mask; unlike the help screen, no page
        // is reloaded.
        if(mIsClose){//アニメーションでメニューを開く
            SettingAnimationHelper.moveLeft(getView());
            //マスクを開く
            SettingBaseMaskFragment.removeMask(InformationFragment.this);
            mIsClose = false;
        }else{//アニメーションでメニューを閉じる
            // Closing also calls onOpenSettingBase on the parent when a SettingBaseFragment
            // parent is present. Opening does not call it.
            SettingAnimationHelper.moveRight(getView());
            //マスクを閉じる
            SettingBaseMaskFragment.addMask(InformationFragment.this);
            SettingBaseFragment settingBase = getSettingBaseFragment();
            if (settingBase != null) {
                settingBase.onOpenSettingBase();
            }
            mIsClose = true;
        }
    }

    /**
     * Open-enter slides in from the right and close-exit slides out to the right; other cases fall
     * back to BaseFragment. Any non-null animation gets the release hook.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = null;

        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter == true) {
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_right);
        }
        else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && enter == false) {
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_right);
        }
        else {
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        }
        if(anim != null){
        	OnClickStopper.unlock(anim);	// アニメ終了でClickStopperを解除
        }
        return anim;
    }

    public void onButtonLicenseClicked(View v) {
        LogUtils.d("onButtonLicenseClicked");

        // The page fragment is built before the checks, so a blocked tap discards it. The lock is
        // taken on the new fragment, not on this one.
        InformationWebLicenseFragment fragment = new InformationWebLicenseFragment();
    	if( isMenuOpened() == false ){
            // メニューが開かれている場合はダイアログが 開けない
	        if (OnClickStopper.lock(fragment)) {
				// Added through the child fragment manager into the fragment_information container
				// with the open transition, then recorded in child for back-key forwarding.
				this.getChildFragmentManager().beginTransaction()
					.add(R.id.fragment_information, fragment)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.commit();
				child = fragment;
	        }
    	}
    }

    public void onButtonPrivacyClicked(View v) {
    	LogUtils.d("onButtonPrivacyClicked");
    	// getActiveNetworkInfo returns null when there is no active network. Both that case and a
    	// network that is not connected show the communication-fail dialog instead of opening the
    	// page.
    	ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo n = cm.getActiveNetworkInfo();

    	if(n != null && n.isConnected()){
    		InformationWebPrivacyFragment fragment = new InformationWebPrivacyFragment();
        	// The same menu check and lock as the license row, applied only after the network
        	// check passes.
        	if( isMenuOpened() == false ){
                // メニューが開かれている場合はダイアログが 開けない
    	        if (OnClickStopper.lock(fragment)) {
    				this.getChildFragmentManager().beginTransaction()
    					.add(R.id.fragment_information, fragment)
    					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
    					.commit();
    				child = fragment;
    	        }
        	}
    	}else{
            // This dialog is shown even while the menu is open.
            DialogHelper.openCommonDialog(getActivity(), CommonDialogType.OK,
            		getResources().getString(R.string.error_communication_fail),
            		null,
            		true);
    	}
    }

    public void onButtonAboutClicked(View v) {
    	LogUtils.d("onButtonAboutClicked");
    	// Only the privacy row checks the network; the about, license and open-license rows do
    	// not.
    	InformationWebAboutFragment fragment = new InformationWebAboutFragment();
    	if( isMenuOpened() == false ){
            // メニューが開かれている場合はダイアログが 開けない
	        if (OnClickStopper.lock(fragment)) {
				this.getChildFragmentManager().beginTransaction()
					.add(R.id.fragment_information, fragment)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.commit();
				child = fragment;
	        }
    	}
    }

    public void onButtonOpenLicenseClicked(View v) {
    	LogUtils.d("onButtonOpenLicenseClicked");
    	InformationWebOpenLicenseFragment fragment = new InformationWebOpenLicenseFragment();
    	if( isMenuOpened() == false ){
            // メニューが開かれている場合はダイアログが 開けない
	        if (OnClickStopper.lock(fragment)) {
				this.getChildFragmentManager().beginTransaction()
					.add(R.id.fragment_information, fragment)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.commit();
				child = fragment;
	        }
    	}
    }

    public void onButtonNewsClicked(View v) {
    	LogUtils.d("onButtonNewsClicked");
    	
		// Opens the news URL in whichever app handles ACTION_VIEW, without checking the menu state
		// or taking a click lock.
		Uri uri = Uri.parse(HelpUrl.getNewsURL());
		LogUtils.d("onButtonNewsClicked : uri = " + uri);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
		// Marks the news as browsed and clears the confirmed value. It then hides the badge and
		// refreshes the menu button, so both change without waiting for updateView.
		HttpModified.setLastUpdateInfomationBrowsed(true);
		HttpModified.setLastUpdateInfomationConfirmed(null);
		aq.id(R.id.image_infomation_new).getImageView().setVisibility(View.INVISIBLE);
        setMenuButton();
    }

    /**
     * 子のフラグメントがOnBack等で閉じられた場合に呼び出される。
     */
    public void onChildFragmentClosed(Fragment childFragment) {
        // The close transition lets a child that maps it, such as the About page, slide out. child
        // is cleared so the back key returns to this fragment's own handling.
        getChildFragmentManager().beginTransaction()
            .remove(childFragment)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
            .commit();
        child = null;
    }

    /**
     * HardKey 戻るキーを押下
     * @return fragment内で処理を消費したら true を返す
     */
    @Override
    public boolean onBackKeyPressed() {
        // 一つ下にある場合はそのまま処理をわたす
        if (child != null && child instanceof IHardKeyListener) {
            // The child's result is returned as is. The About page returns false after closing
            // itself, so this method then returns false too.
            return ((IHardKeyListener)child).onBackKeyPressed();
        }
        // With no child, mIsClose true goes to onMeterClicked and otherwise the view toggles under
        // a lock; true is returned in each of these cases.
        if(getSettingBaseFragment() != null){
            if(mIsClose){
                getSettingBaseFragment().onMeterClicked(null);
            }else{
                if (OnClickStopper.lock(this)) {
                    switchOpenClose();
                }
            }
        }
        return true;
    }

    @Override
	public void updateView() {
    	// Shows the information badge when NewBadgeHelper reports it; otherwise the badge is
    	// hidden with INVISIBLE, which keeps its layout space.
    	if(NewBadgeHelper.getNewBadgeStateInfomation()){
    		aq.id(R.id.image_infomation_new).visibility(View.VISIBLE);
    	}else{
    		aq.id(R.id.image_infomation_new).visibility(View.INVISIBLE);
    	}
        setMenuButton();
	}

	/**
	 * Returns the parent only when it is a SettingBaseFragment, and null otherwise, which turns
	 * off the slide, the mask and the back-key toggling.
	 */
	private SettingBaseFragment getSettingBaseFragment(){
    	Fragment fragment = getParentFragment();
    	if (fragment != null && fragment instanceof SettingBaseFragment) {
    		return (SettingBaseFragment) fragment;
    	}
    	return null;
    }

    /**
     * メニューが開いているかいないかを取得する。
     * @return 開いていればtrue,開いていなければfalseを返す
     */
    public boolean isMenuOpened(){
        // Returns mIsClose unchanged: true is the slid-right, masked state.
        return mIsClose;
    }

	/**
	 * No network work happens on this screen; this method and showError are empty IView methods.
	 */
	@Override
	public void onHttpComplete(LocalError result, WebResponseEntity entity) {
	}

	@Override
	public void showError(String  massage) {
	}
}
