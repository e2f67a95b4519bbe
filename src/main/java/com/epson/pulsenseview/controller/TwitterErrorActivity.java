/*
 * Shows an error dialog for a failed Twitter step and closes when the user dismisses it. onCreate
 * reads a minor code and a scene id from the launching intent, and finishes at once when the code
 * is 0. onResume opens the dialog only on a fresh start, not after onRestart. The dialog's button
 * and cancel callbacks both finish the activity.
 */
package com.epson.pulsenseview.controller;

import android.content.Intent;
import android.os.Bundle;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.sns.twitter.TwitterConstant;
import com.epson.pulsenseview.sns.twitter.TwitterUtil;
import com.epson.pulsenseview.view.dialog.CommonDialog;

public class TwitterErrorActivity extends BaseActivity implements CommonDialog.CommonDialogListener {

	/**
	 * Set by onRestart and cleared at the end of every onResume, so returning to this screen does
	 * not open a second dialog.
	 */
	private boolean isRestart = false;
	private int minorCode = -1;
	private int logicSceneId = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sns);

		Intent intent = getIntent();
		if (intent != null) {
			minorCode = intent.getIntExtra(TwitterConstant.TWITTER_INTENT_STATE_MINOR_CODE, -1);
			logicSceneId = intent.getIntExtra(TwitterConstant.TWITTER_INTENT_STATE_LOGIC_SCENE_ID, 1);
			if (minorCode == 0) {
				this.finish();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		this.isRestart = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!isRestart) {
			// An unset code is shown as a generic error
			int errorCode = minorCode;
			if (errorCode == -1) {
				errorCode = 999;
			}

			// The dialog id combines scene and code: scene 2 with code 5 gives 2005, and the
			// default scene 1 with an unset code gives 1999.
			DialogHelper.openCommonDialog(
					this,
					TwitterUtil.getTwitterLocalError(errorCode, logicSceneId),
					logicSceneId * 1000 + errorCode,
					this);
		}
		isRestart = false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 *
	 * Cls Method：onDestroy().
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onButtonClick(CommonDialog dialog, int buttonCode) {
		this.finish();
	}

	@Override
	public void onDetailButtonClick(LocalError localError) {

	}

	@Override
	public void onCancel() {
		this.finish();
	}
}
