/*
 * Settings screen with two switches that turn diet-advice mail and notification mail on or off,
 * stored in preferences as "1" or "0". When its view is first built it asks the host activity to
 * open the send-mail setting session and shows a network progress. Each switch change is written
 * to preferences at once. On leaving, a dirty check against the values captured at start decides
 * whether the activity is asked to close the session (send) or the screen simply closes. The
 * isOpen/isClose flags carry that state between the back handlers and onCompleteSettingPref, which
 * closes the screen after a successful close request or refreshes the baseline after a successful
 * open.
 */
package com.epson.pulsenseview.view.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.ErrorDetailWebActivity;
import com.epson.pulsenseview.controller.IHardKeyListener;
import com.epson.pulsenseview.controller.ISettingController;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper.CountryType;
import com.epson.pulsenseview.helper.MotionEventSplittingHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.helper.SettingAnimationHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.epson.pulsenseview.view.dialog.CommonDialog.CommonDialogListener;
import com.epson.pulsenseview.view.widget.PressableImageButton;

/**
 * メール(メール受信設定)
 * <pre>
 * SharedPreferences
 *   mail_receipt_flag 	メール受信設定
 *   diet_advice_flag	ダイエットアドバイス
 * </pre>
 */
public class MailSettingFragment extends BaseFragment implements IView, ISettingController, IHardKeyListener {

	/**
	 * Chooses the request retry() sends: true sends an open request, false sends a close request.
	 */
	private boolean isOpen;//メール送信設定Prefを開始したか／開始したならtrue
	/**
	 * Set once the user has started leaving; it is saved in the instance state, so a recreated
	 * fragment sends no open request from onCreateView.
	 */
	private boolean isClose;//メール送信設定Prefを終了したか／終了したならtrue
	private String mAdviceMail;//PreferenceからのAdviceMail
	private String mNotificationMail;//PreferenceからのNotificationMail
	private Switch mAdviceMailSwitch;
	private Switch mNotificationMailSwitch;
	/**
	 * Baseline for checkDarty; set in onCreateView and refreshed after each successful open.
	 */
	private String mAdviceMailOriginal;//編集前の値
	private String mNotificationMailOriginal;//編集前の値

	
	/** リスナー */
	private OnClickListener mAdviceMailTableClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// setChecked fires the switch's checked-change listener, so a tap anywhere on the row
			// also writes the preference.
			mAdviceMailSwitch.setChecked(!(mAdviceMailSwitch.isChecked()));//チェックされている⇔チェックされていない を入替
		}
	};
	private OnClickListener mNotificationMailTableClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			mNotificationMailSwitch.setChecked(!(mNotificationMailSwitch.isChecked()));//チェックされている⇔チェックされていない を入替
		}
	};

	/**
	 * Writes to preferences immediately on every change, including changes made by updateView, so
	 * the preferences always mirror the switch.
	 */
	private CompoundButton.OnCheckedChangeListener mAdviceMailSwitchCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
			if(isChecked){
				PreferencesUtils.setString(PreferencesKey.DIET_ADVICE_FLAG,"1");
			}else{
				PreferencesUtils.setString(PreferencesKey.DIET_ADVICE_FLAG,"0");
			}
		}
	};
	private CompoundButton.OnCheckedChangeListener mNotificationMailSwitchCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
			if(isChecked){
				PreferencesUtils.setString(PreferencesKey.MAIL_RECEIPT_FLAG,"1");
			}else{
				PreferencesUtils.setString(PreferencesKey.MAIL_RECEIPT_FLAG,"0");
			}
		}
	};
	/**
	 * Back button: a second press after isClose is already true (for example after the error
	 * dialog) slides the screen back in and sends a fresh open request instead of leaving.
	 */
	private OnClickListener mBackButtonClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
            if (!OnClickStopper.lock(this)) {
                return;
            }
			// Undoes the leaving state: restores the view and mask, then sends a new open request.
			if (isClose) {
				SettingAnimationHelper.moveLeft(getView());
				SettingBaseMaskFragment.removeMask(MailSettingFragment.this);
				isClose = false;
				isOpen = true;
				retry();
			} else {
				// Changed values are sent with a close request, and the screen closes in
				// onCompleteSettingPref; unchanged values close at once.
				if(checkDarty()){
					isOpen = false;
					retry();
				}else{
					close();
				}
				isClose = true;
			}
		}
	};
	private OnClickListener mAdviceMailTextViewClickListener = new OnClickListener(){
		@Override
		public void onClick(View v){
			//URLリンク
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HelpUrl.getHelpAdviceMailURL()));
			// Opens the advice-mail help page in whatever app handles an ACTION_VIEW intent.
			startActivity(intent);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtils.d(LogUtils.m());
		super.onCreate(savedInstanceState);
		// Only isClose is restored; isOpen starts false again after recreation.
		if (savedInstanceState != null) {
			this.isClose = savedInstanceState.getBoolean("isClose");
		}
		
	}
	
	/**
	 * SaveState
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isClose", this.isClose);
	}
	
	/**
	 * On Attach 
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Below API 23 this overload is the entry point; the guard keeps it from calling _onAttach
		// on API 23 and later, where the Context overload does.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			this._onAttach(activity);
		}
	}

	@Override
	public void onAttach(Context context) {//API 23～
		super.onAttach(context);
		this._onAttach(context);
	}

	/**
	 * Shared attach hook for both overloads; it only logs.
	 */
	public void _onAttach(Context context) {
		LogUtils.d(LogUtils.m());
	}
	
	@Override
	public void onStart() {
		LogUtils.d(LogUtils.m());
		super.onStart();
		// モーションイベントの分割を無効にする
		MotionEventSplittingHelper.disable(this.getView());
	}
	
	/**
	 * ex: Japan 
	 * 国によって、アドバイスメール設定を非表示する処理
	 * @return 日本・台湾ならtrue
	 */
	private boolean isSettingAdviceMail() {
		// Advice mail is offered only for Japan or Taiwan.
		CountryType country = EnvironmentPreferenceHelper.getCountry();
		return country.equals(CountryType.JAPAN) || country.equals(CountryType.TAIWAN);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.d(LogUtils.m());
		
		View view = inflater.inflate(R.layout.fragment_setting_mail, container, false);
		
		// Only a freshly created view slides in and drops the mask; a restored view keeps its
		// position.
		if (savedInstanceState == null) {
			SettingAnimationHelper.moveLeft(view);
			SettingBaseMaskFragment.removeMask(this);
		}
		// Baseline is read before any listener is attached, so the initial updateView cannot
		// change it.
		this.mAdviceMailOriginal = PreferencesUtils.getString(PreferencesKey.DIET_ADVICE_FLAG);
		this.mNotificationMailOriginal = PreferencesUtils.getString(PreferencesKey.MAIL_RECEIPT_FLAG);
		
		// 各ビューの参照を取得保持
		this.mAdviceMailSwitch = (Switch) view.findViewById(R.id.switchAdviceMail);
		this.mNotificationMailSwitch = (Switch) view.findViewById(R.id.switchNotificationMail);
		PressableImageButton buttonMailBack = (PressableImageButton)view.findViewById(R.id.buttonMailBack);
		TextView mAdviceMailsetView = (TextView) view.findViewById(R.id.guidanceAdviceMail);
		
		//HTMLとして文字列を設定
		setHttpText(mAdviceMailsetView);
		
		//広めのタッチ領域をカバー、リスナー登録
		//TableRowに対してonClickリスナーをセットする
		View tableRowAdviceMail = view.findViewById(R.id.tableRowAdviceMail);
		tableRowAdviceMail.setOnClickListener(mAdviceMailTableClickListener);
		View tableRowNotificationMail = view.findViewById(R.id.tableRowNotificationMail);
		tableRowNotificationMail.setOnClickListener(mNotificationMailTableClickListener);
		
		//switchボタンにcheckedChangeリスナーをセットする
		this.mAdviceMailSwitch.setOnCheckedChangeListener(mAdviceMailSwitchCheckedChangeListener);
		this.mNotificationMailSwitch.setOnCheckedChangeListener(mNotificationMailSwitchCheckedChangeListener);

		//戻るボタン押した時
		buttonMailBack.setOnClickListener(mBackButtonClickListener);
		
		//ダイエットアドバイスのサイトへ Text ボタン押下した時
		mAdviceMailsetView.setOnClickListener(mAdviceMailTextViewClickListener);
		
		// For other countries the advice row and its link text are hidden.
		if(!isSettingAdviceMail()){
			TableLayout mailButton =(TableLayout) view.findViewById(R.id.tableLayoutAdviceMail);
			mailButton.setVisibility(View.GONE);
			mAdviceMailsetView.setVisibility(View.GONE);
		}
		
		// Its setChecked calls trigger the checked-change listeners, which write back the same
		// values.
		updateView();//初期状態を表示
		
		// Starts the session unless the user was already leaving when the state was saved.
		if (!this.isClose) {
			this.isOpen = true;
			retry();//リトライ
		}
		
		return view;
	}
	
	@Override
    public void onResume() {
        // Restores the mask before the base class resumes.
        SettingBaseMaskFragment.resumeMask(this);
        super.onResume();
    }

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation animation = null;
		// Slides in from the right on open and out to the right on close; other transitions use
		// the base class animation.
		if(transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter){
			animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_right);
		}else if(transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && !enter){
			animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_right);
		}else{
			animation = super.onCreateAnimation(transit, enter, nextAnim);
		}
		// A null animation skips this, so no click lock is released here.
		if (animation != null) {
			OnClickStopper.unlock(animation);
		}
		return animation;
	}


	@Override
	public void updateView() {
		this.mAdviceMail = (PreferencesUtils.getString(PreferencesKey.DIET_ADVICE_FLAG));//ダイエットアドバイス
		this.mNotificationMail = (PreferencesUtils.getString(PreferencesKey.MAIL_RECEIPT_FLAG));//メール受信設定
		
		// Preference fields are read even without an activity; only the switch update is skipped.
		if (this.getActivity() == null) {
			return;
		}
		
		//ダイエットアドバイス
		if(this.mAdviceMail != null){
			// Any non-null value other than "1" (e.g. "0" or "") turns the switch off.
			if(this.mAdviceMail.equals("1")){
				this.mAdviceMailSwitch.setChecked(true);
			}else{
				this.mAdviceMailSwitch.setChecked(false);
			}
		}else{
			// A missing preference leaves the switch as it is and only sets the field to "0".
			this.mAdviceMail ="0";
		}
		
		//メール受信設定
		if(this.mNotificationMail != null){
			if(this.mNotificationMail.equals("1")){
				this.mNotificationMailSwitch.setChecked(true);
			}else{
				this.mNotificationMailSwitch.setChecked(false);
			}
		}else{
			this.mNotificationMail ="0";
		}
	}

		
	/**
	 * HTMLとして文字列を設定
	 * @param textView　ビューに設定したい文字列を含んだtextView
	 */
	@SuppressWarnings("deprecation")
	private void setHttpText(TextView textView){
		String textOldThis = textView.getText().toString();
		// The layout text becomes blue and underlined to look like a link; any markup characters
		// already in the text are parsed as HTML.
		textView.setText(Html.fromHtml("<font color=\"blue\">" + "<u>" + textOldThis + "</u>" + "</font>"));
	}

	/**
	 * 設定Prefの開始／終了を要求し、ネットワークプログレスを表示する
	 */
	private void retry() {
		// The host activity must implement ISettingController, otherwise this cast throws.
		ISettingController parent = (ISettingController) getActivity();//Activityの参照取得
		if(this.isOpen){
			parent.onOpenSettingPref(SettingPrefType.SEND_MAIL);
		} else {
			parent.onCloseSettingPref(SettingPrefType.SEND_MAIL);
		}
		// The progress stays open until onCompleteSettingPref closes it.
		DialogHelper.openNetworkProgress(getActivity());
	}
	
	/**
	 * Required by ISettingController; this screen only issues these requests, so nothing is
	 * handled here.
	 */
	@Override
	public void onCloseSettingPref(SettingPrefType type) {
		//処理なし
	}
	
	@Override
	public void onOpenSettingPref(SettingPrefType type) {
		//処理なし
	}

	/**
	 * 現在のフラグメントを消す
	 */
	private void close() {

		//メインスレッドで後から閉じる
		Handler handler;
		// Posting to the main looper runs the close after the current click or callback has
		// returned.
		handler = new Handler(Looper.getMainLooper());
		
		handler.post(new Runnable(){
			@Override
			public void run() {
				SettingsFragment fragment = (SettingsFragment) MailSettingFragment.this.getParentFragment();
				// Closing needs the parent SettingsFragment; without one the error is raised
				// inside the posted runnable.
				if(fragment == null) {
					throw new BadLogicException("SettingsFragment not found.");
				}
				
				closeThisFragment();
			}
		});		
	}

	/** 自らをCloseする。 */
	private void closeThisFragment() {
		// The parent must be a SettingsFragment; any other parent makes this cast throw.
		SettingsFragment fragment = (SettingsFragment) this.getParentFragment();
		fragment.onChildFragmentClosed(this);
	}

	
	/**
	 * 値が変更された場合だけtrueを返す
	 * @return 値が変更された場合はtrue／値が変更されていない場合はfalse
	 */
	private boolean checkDarty(){
		// Current values are read from preferences, where the switch listeners store them.
		this.mAdviceMail = PreferencesUtils.getString(PreferencesKey.DIET_ADVICE_FLAG);
		this.mNotificationMail = PreferencesUtils.getString(PreferencesKey.MAIL_RECEIPT_FLAG);
		
		// A null current value counts as unchanged; e.g. baseline "0" and current "1" makes this
		// true, and current null makes it false.
		if(this.mAdviceMail != null && !this.mAdviceMail.equals(this.mAdviceMailOriginal)){
			return true;
		}
		if(this.mNotificationMail != null && !this.mNotificationMail.equals(this.mNotificationMailOriginal)){
			return true;
		}
		
		return false;
	}


	@Override
	public void onHttpComplete(LocalError localError, WebResponseEntity entity) {
		LogUtils.d(LogUtils.m());
		// Re-syncs the switches from preferences after any web call.
		updateView();
	}


	@Override
	public void onCompleteSettingPref(SettingPrefType type,	LocalError localError) {
		
		LogUtils.d(LogUtils.m() + type + ":" + localError);
		
		// Results for other setting types are ignored, leaving the progress open.
		if(type == SettingPrefType.SEND_MAIL){
      		updateView();
			DialogHelper.closeNetworkProgress2();//ネットワークプログレスを閉じる
			if(localError == LocalError.ERROR_NONE){
				LogUtils.d("onHttpComplete:OK");
				
				// A successful close request means the values were sent, so the screen now closes.
				if(this.isClose){
					LogUtils.d("onHttpComplete:isClose");
					close();
				}else{
					// After a successful open request the current values become the new baseline
					// for checkDarty.
					if(this.isOpen){
						//送信済みの値を編集前の値として保持し直す
						mAdviceMailOriginal = PreferencesUtils.getString(PreferencesKey.DIET_ADVICE_FLAG);
						mNotificationMailOriginal = PreferencesUtils.getString(PreferencesKey.MAIL_RECEIPT_FLAG);
					}
				}
				
			}else{
				LogUtils.d("onHttpComplete:NG");
				String errorCoodeString = localError.getErrorCoodeString();
				String errorMessage = getActivity().getString(localError.getStringId());
				LogUtils.d("onCompleteSettingPref:errorId = " + errorCoodeString);
				LogUtils.d("onCompleteSettingPref:message = " + errorMessage);
	            // Holds the click lock while the error dialog is up; every dialog outcome then
	            // closes the screen.
	            OnClickStopper.lock(this);
				DialogHelper.openCommonDialog(getActivity(), localError, new CommonDialogListener() {
					@Override
					public void onButtonClick(CommonDialog commonDialog, int buttonId) {
						close();
						isClose = true;
					}

					@Override
					public void onCancel() {
						close();
						isClose = true;
					}

					@Override
					public void onDetailButtonClick(final LocalError localError) {
						close();
						isClose = true;
						// Closes first, then opens the error help page for this error.
						ErrorDetailWebActivity.start(getActivity(), HelpUrl.getHelpLocalErrorURL(localError));
					}
				}, false);
			}
		}
	}


	@Override
	public boolean onBackKeyPressed() {
		LogUtils.d("onBackKeyPressed" + " isClose=" + this.isClose);
        // If a click is already being handled, the key is still consumed but nothing happens.
        if (!OnClickStopper.lock(this)) {
			return true;
        }
		
		if(checkDarty()){
			isOpen = false;
			retry();
		}else{
			close();
		}
		// Unlike the back button, a press here never reopens the session when isClose is already
		// true.
		isClose = true;
		// Always true, so the activity never handles the back key for this screen.
		return true;
	}

	/**
	 * Errors are shown through onCompleteSettingPref's dialog instead.
	 */
	@Override
	public void showError(String logText) {
	}
}
