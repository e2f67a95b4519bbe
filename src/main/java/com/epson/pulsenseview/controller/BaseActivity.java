/*
 * Base for the app's activities. It logs each lifecycle callback and calls
 * AndroidUiHelper.forceDefaultConfiguration both after onCreate and on every onResume. The second
 * call applies it again whenever the activity returns to the foreground, not only when it is
 * created.
 */
package com.epson.pulsenseview.controller;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.epson.pulsenseview.helper.AndroidUiHelper;
import com.epson.pulsenseview.utility.LogUtils;

abstract public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.d(LogUtils.m());
		super.onCreate(savedInstanceState);
		AndroidUiHelper.forceDefaultConfiguration(this);
	}

	@Override
	protected void onResume() {
		LogUtils.d(LogUtils.m());
		super.onResume();
		AndroidUiHelper.forceDefaultConfiguration(this);
	}

	@Override
	protected void onDestroy() {
		LogUtils.d(LogUtils.m());
		super.onDestroy();
	}
}
