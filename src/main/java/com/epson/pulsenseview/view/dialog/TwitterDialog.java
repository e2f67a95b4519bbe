/*
 * Shows a tweet composer built on an AlertDialog: a message field with a live character count, a
 * screenshot preview, the selected account and a location spinner. The message text and screenshot
 * are read from Global.SnsContainer, and the text is written back there before the layout is
 * rebuilt on a configuration change, so it survives re-inflation. The spinner starts with only the
 * "none" entry. The first touch fetches places on a background thread and refills the adapter on
 * the UI thread through the Handler made in onCreateDialog. Posting matches the chosen spinner
 * text against the fetched places to find a place id and tweets through TwitterLogicFacade, while
 * cancelling clears the image and the shared SNS data.
 */
package com.epson.pulsenseview.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.controller.IResultListener;
import com.epson.pulsenseview.entity.sqlite.TwitterRecordEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.AndroidUiHelper;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.sns.TwitterLogicFacade;
import com.epson.pulsenseview.sns.twitter.TwitterConstant;
import com.epson.pulsenseview.sns.twitter.TwitterUtil;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Place;
import twitter4j.ResponseList;

/**
 * Twitter投稿ダイアログ
 */
public class TwitterDialog extends DialogFragment
		implements View.OnClickListener, android.content.DialogInterface.OnClickListener, DialogInterface.OnCancelListener,TextWatcher{
	/**
	 * Gets onSucsess when the post button is pressed and onError(null) when the negative button is
	 * pressed; when null, both buttons skip the callback.
	 */
	private IResultListener listener;
	private static final String BUNDLE_ERRORID = "dialog_errorid";
	private static final String BUNDLE_MESSAGE = "dialog_message";
	private View view = null;
	private EditText editText = null;
	private ImageView imageView = null;
	private TextView textViewCount = null;
	private LinearLayout linearLayoutAccount = null;
	private TextView textViewAccount = null;
	private Spinner spinnerLocation = null;
	private AQuery aq = null;
	private Handler handler = null;

	String errorid = null;
	String message = null;

	/** Locationのリスト */
	ResponseList<Place> places = null;

	/**
	 * Twitter呼び出し元画面のIResultListener設定
	 * @param listener 設定するIResultListener
	 */
	public void setListener(IResultListener listener){
		this.listener = listener;
	}

	/**
	* エラーID取得
	*/
	public String getErrorid(){
		return this.errorid;
	}

	/**
	* エラーメッセージ取得
	*/
	public String getMessage(){
		return this.message;
	}

	/**
	 * コンストラクタ
	 */
	public TwitterDialog() {
		super();
	}

	/**
	 * The two strings go into the arguments Bundle so they are kept if the fragment is recreated.
	 */
	public static TwitterDialog newInstance(String errorid, String message) {
		TwitterDialog dialog = new TwitterDialog();
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_ERRORID, errorid);
		bundle.putString(BUNDLE_MESSAGE, message);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LogUtils.d("TwitterDialog onCreateDialog");
		// The default configuration is forced again in onResume and onConfigurationChanged, so
		// every rebuild of the views uses the same configuration.
		AndroidUiHelper.forceDefaultConfiguration(getActivity());

		/** ハンドラ生成 */
		handler = new Handler();
		// The Handler created just above is bound to the thread running onCreateDialog, the UI
		// thread, which is what lets setLocation's worker thread post adapter updates back safely.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; this root view is later used as a ViewGroup that
		// onConfigurationChanged empties and re-inflates into.
		view = inflater.inflate(R.layout.fragment_dialog_twitter, null);
		builder.setTitle(TwitterConstant.TWITTER_DIALOG_TITLE);
		builder.setPositiveButton(this.getActivity().getString(R.string.sns_twitter_post), this);
		builder.setNegativeButton(this.getActivity().getString(R.string.common_cancel),this);
		aq = new AQuery(getActivity(), view);

		/** 位置情報に関する初期化 */
		spinnerLocation = (Spinner) view.findViewById(R.id.fragment_dialog_twitter_spinner_location);

		// The adapter starts with exactly one entry, the "none" label, so a count of one later
		// means places have not been fetched yet.
		List<String> locations = new ArrayList<String>();
		locations.add(this.getString(R.string.sns_twitter_location_none));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this.getActivity(), R.layout.spinner_item_twitter_location, locations);

		spinnerLocation.setAdapter(adapter);
		spinnerLocation.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// If the lock is taken and only the "none" entry exists, places are fetched and
				// the touch is consumed so the dropdown does not open yet; otherwise the lock is
				// released and the spinner opens normally.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if(OnClickStopper.lock(v)) {
						// 位置情報がとれていない場合は取得する
						ArrayAdapter<String> adapter = (ArrayAdapter<String>)spinnerLocation.getAdapter();
						if ( adapter.getCount() <= 1) {
							setLocation();
							return true;	// 通知無し
						} else {
							OnClickStopper.unlock();
						}
					}
				}
				return false;	// 通常通り動作させる
			}
		});

		setInputParam();

		builder.setView(view);
		return builder.create();
	}

	/**
	 * ダイアログ表示時の処理。
	 */
	@Override
	public void onResume() {
		super.onResume();
		LogUtils.d("TwitterDialog onResume");
		AndroidUiHelper.forceDefaultConfiguration(getActivity());

		// Re-reads the count and the selected account each time the fragment resumes, so the
		// labels match the current shared state.
		drawTextCount(editText.getText().toString());

		textViewAccount = (TextView)view.findViewById(R.id.fragment_dialog_twitter_textview_account);
		TwitterRecordEntity select = TwitterUtil.getTwitterSelectedAccounts();
		if (select != null) {
			textViewAccount.setText(TwitterConstant.TWITTER_ACCOUNT_NAME_PREFIX + select.getAccountName());
		} else {
			// With no account selected, the account label reuses the location "none" string.
			textViewAccount.setText(R.string.sns_twitter_location_none);
		}
	}

	/**
	 * Configuration change時の処理。
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		/** onConfigurationChanged時も強制的にデフォルトコンフィグレーションを作成する */
		AndroidUiHelper.forceDefaultConfiguration(getActivity());

		/** imageViewとeditTextの表示サイズ変更対応 */
		DisplayMetrics dm = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float dp = dm.density;
		// Sizes in pixels from dp, e.g. at density 2.0 baseSize is 192 px and minSize is 96 px.
		int baseSize = (int)(96 * dp);
		int minSize = (int)(48 * dp);

		// Must run before removeAllViews, because setInputParam reloads the message from the
		// container into the new EditText.
		Global.SnsContainer.setTweetMessage(editText.getText().toString());
		// The old adapter and selected index are kept so fetched places and the current choice
		// carry over to the new spinner.
		ArrayAdapter<String> adapter = (ArrayAdapter<String>)spinnerLocation.getAdapter();
		int selectPosition = spinnerLocation.getSelectedItemPosition();
		((ViewGroup) view).removeAllViews();
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fragment_dialog_twitter, (ViewGroup) view);
		// This local shadows the editText field; the field is rebound to the same new view in
		// setInputParam.
		EditText editText = view.findViewById(R.id.fragment_dialog_twitter_edittext_message);
		ImageView imgView = view.findViewById(R.id.fragment_dialog_twitter_imageview_screenshot);
		// 画面の縦横での表示制御
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			editText.setLines(5);
			editText.setMaxLines(5);
			imgView.setMaxWidth(baseSize);
			imgView.setMaxHeight(baseSize);
			imgView.setMinimumWidth(baseSize);
			imgView.setMinimumHeight(baseSize);
		} else {
			editText.setLines(3);
			editText.setMaxLines(3);
			imgView.setMaxWidth(minSize);
			imgView.setMaxHeight(minSize);
			imgView.setMinimumWidth(minSize);
			imgView.setMinimumHeight(minSize);
		}
		((View)view.getParent()).measure(view.getMeasuredWidth(), view.getMeasuredHeight());
		view.getParent().requestLayout();
		((View)view.getParent()).invalidate();
		spinnerLocation = (Spinner) view.findViewById(R.id.fragment_dialog_twitter_spinner_location);

		spinnerLocation.setAdapter(adapter);
		spinnerLocation.setSelection(selectPosition);
		// 入力項目を再設定
		setInputParam();
	}

	/**
	 * Binds the fields to the views currently inside view; it has to run after every inflation,
	 * because old references point at removed views.
	 */
	private void setInputParam() {
		editText = (EditText) view.findViewById(R.id.fragment_dialog_twitter_edittext_message);
		editText.setText(Global.SnsContainer.getTweetMessage());
		editText.addTextChangedListener(this);
		editText.requestFocus();
		// Places the cursor after the restored text.
		editText.setSelection(editText.getText().toString().length());
		imageView = (ImageView) view.findViewById(R.id.fragment_dialog_twitter_imageview_screenshot);
		imageView.setImageBitmap(Global.SnsContainer.getScreenShot());

		textViewCount = (TextView)view.findViewById(R.id.fragment_dialog_twitter_textview_charcount);
		// The text was set before the watcher was attached, so the count is drawn explicitly once
		// textViewCount is bound.
		drawTextCount(editText.getText().toString());

		linearLayoutAccount = (LinearLayout)view.findViewById(R.id.fragment_dialog_twitter_layout_account);
		linearLayoutAccount.setOnClickListener(this);
		textViewAccount = (TextView)view.findViewById(R.id.fragment_dialog_twitter_textview_account);

		TwitterRecordEntity select = TwitterUtil.getTwitterSelectedAccounts();
		if (select != null) {
			textViewAccount.setText(TwitterConstant.TWITTER_ACCOUNT_NAME_PREFIX + select.getAccountName());
		} else {
			textViewAccount.setText(R.string.sns_twitter_location_none);
		}
	}

	/** Location情報を設定する */
	public void setLocation() {
		// 位置情報取得中はプログレスを表示する
		DialogHelper.openNetworkProgress(getActivity());

		// The place lookup runs off the UI thread; the list always starts with the "none" label
		// followed by each place's full name.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<String> locations = new ArrayList<String>();
				places = TwitterUtil.getLocation(getActivity());
				locations.add(getString(R.string.sns_twitter_location_none));
				// When the lookup returns null only "none" stays, so the adapter count remains one
				// and the next spinner touch tries again.
				if (places != null) {
					for (Place place : places)
						locations.add(place.getFullName());
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// If the fragment is no longer attached the adapter is left alone, but the
						// progress dialog is still closed below.
						if (getActivity() != null) {
							if (spinnerLocation == null) LogUtils.d("spinnerLocation is null.");
							ArrayAdapter<String> adapter = (ArrayAdapter<String>)spinnerLocation.getAdapter();
							// The adapter is refilled in place rather than replaced, so the
							// spinner and the adapter kept across configuration changes stay the
							// same object.
							adapter.clear();
							for (int i = 0; i < locations.size(); i++) {
								adapter.add(locations.get(i));
							}
						}
						DialogHelper.closeNetworkProgress();
					}
				});
			}
		}).start();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:	// tweet押下時
			// The lock stops a second tap from sending a second tweet; onDismiss releases it.
			if(OnClickStopper.lock(dialog)) {
				if (listener != null)
					listener.onSucsess();

				/** 位置情報IDを取得してAPIに渡す */
				String placeId = null;
				// placeId stays null when "none" is chosen or no fetched name matches; if several
				// places share a full name, the last match wins.
				String selectPlace = (String)spinnerLocation.getSelectedItem();
				if (places != null) {
					for (Place place : places) {
						if (place.getFullName().equals(selectPlace))
							placeId = place.getId();
					}
				}

				TwitterLogicFacade.tweet(editText.getText().toString(), placeId);

				TwitterLogicFacade.closeDialog();
			}
			break;
		// The negative button reports onError(null), drops the bitmap from the preview, closes the
		// dialog and clears the shared SNS data.
		case DialogInterface.BUTTON_NEGATIVE:	// 戻る押下時
			if (listener != null)
				listener.onError(null);

			/** キャンセル押下時に画像を解放する */
			ImageView view = (ImageView)this.view.findViewById(R.id.fragment_dialog_twitter_imageview_screenshot);
			view.setImageBitmap(null);

			TwitterLogicFacade.closeDialog();
			/** キャンセル押下時にSNS用の情報をクリアする */
			TwitterLogicFacade.cleanSnsContainer();
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		drawTextCount(s);
	}

	@Override
	public void afterTextChanged(Editable s) {}

	/**
	 * Does nothing until setInputParam has bound textViewCount. A negative count is the amount
	 * over the limit and is drawn in red, e.g. -3 in red; zero or more is gray.
	 */
	private void drawTextCount(CharSequence s) {
		if (textViewCount != null) {
			int count = TwitterUtil.getTwitterCharLength(s);
			int color = Color.GRAY;
			if(count < 0) {
				color = Color.RED;
			}
			//文字数描画
			textViewCount.setTextColor(color);
			textViewCount.setText(String.valueOf(count));
		}
	}

	@Override
	public void onClick(View v) {
		// After the account dialog closes, the label is refreshed and places are fetched again in
		// both branches, since the location list depends on the account.
		if (v.getId() == R.id.fragment_dialog_twitter_layout_account) {	//アカウント選択時
			//選択ダイアログ表示
			TwitterUtil.openTwitterSelectAccountDialog(getFragmentManager(), new IResultListener() {
				@Override
				public void onSucsess() {
					TwitterRecordEntity select = TwitterUtil.getTwitterSelectedAccounts();
					if (select != null) {
						textViewAccount.setText(TwitterConstant.TWITTER_ACCOUNT_NAME_PREFIX + select.getAccountName());
						setLocation();
					} else {
						/** アカウントに紐づいた位置情報の再設定を実行する */
						textViewAccount.setText(R.string.sns_twitter_location_none);
						setLocation();
					}
				}

				@Override
				public void onTimeOut() {}

				@Override
				public void onError(String result) {}
			});
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Back or an outside touch only closes the dialog through the facade; the listener is not
		// called and the SNS data is kept.
		TwitterLogicFacade.closeDialog();
	}

	/**
	 * ダイアログの消滅時に呼ばれる
	 */
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		// Releases the lock taken by the post button or the spinner touch, whichever way the
		// dialog ended.
		OnClickStopper.unlock();
	}
}
