/*
 * Shows a debug launcher screen whose buttons each open another activity, wired up through AQuery
 * in onCreate. The splash, pairing and main buttons finish this screen after starting their
 * target, so Back does not return here, while the other launchers leave it on the stack. The
 * settings button only logs.
 */
package com.epson.pulsenseview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.androidquery.AQuery;
import com.epson.pulsenseview.controller.LicenseActivity;
import com.epson.pulsenseview.controller.LoginSignupActivity;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.controller.PairingActivity;
import com.epson.pulsenseview.controller.SplashActivity;
import com.epson.pulsenseview.utility.LogUtils;

public class ActivitySelectActivity extends Activity {



	/**
	 * Lets the anonymous listeners below reach the activity. Field initializers run at
	 * construction, so this field and every listener are set before onCreate binds them.
	 */
	private ActivitySelectActivity selfActivity = this;

	private AQuery aq;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_select);

		aq = new AQuery(this);
		aq.id(R.id.buttonSplashActivityDebug).clicked(onClickSplash);
		aq.id(R.id.buttonLoginSignupActivityDebug).clicked(onClickLoginSignup);
		aq.id(R.id.buttonPairingActivityDebug).clicked(onClickPairing);
		aq.id(R.id.buttonMainActivityDebug).clicked(onClickMain);

		// Bound by method name rather than by a listener object, so onClickSettingFragment must
		// stay public with a single View parameter; renaming it breaks the binding without any
		// compile error.
		aq.id(R.id.buttonSettingFragment).clicked(this, "onClickSettingFragment");
		aq.id(R.id.buttonLicenseFragment).clicked(onClickLicense);

		aq.id(R.id.buttonBleManagerTest).clicked(onClickBleManagerTest);
		aq.id(R.id.buttonWebApiTest).clicked(onClickWebApiTest);

		aq.id(R.id.buttonDbTool).clicked(onClickDbTool);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_select, menu);

		// Returning true makes the inflated menu visible.
		return true;
	}


	private View.OnClickListener onClickSplash = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(selfActivity, SplashActivity.class);
			selfActivity.startActivity(intent);
			// Finishing removes this screen from the back stack, so Back from the splash screen
			// does not come back here.
			selfActivity.finish();

		}

	};


	private View.OnClickListener onClickPairing = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(selfActivity, PairingActivity.class);
			selfActivity.startActivity(intent);
			selfActivity.finish();

		}

	};


	private View.OnClickListener onClickLoginSignup = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(selfActivity, LoginSignupActivity.class);
			// Unlike the splash, pairing and main buttons, this one keeps the launcher on the back
			// stack.
			selfActivity.startActivity(intent);

		}

	};


	private View.OnClickListener onClickMain = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(selfActivity, MainActivity.class);
			selfActivity.startActivity(intent);
			selfActivity.finish();

		}

	};


	/**
	 * Only logs; it opens no screen.
	 */
	public void onClickSettingFragment(View v) {
		LogUtils.d("onClickSettingFragment");

	}


	private View.OnClickListener onClickLicense = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(selfActivity, LicenseActivity.class);
			selfActivity.startActivity(intent);

		}

	};


	private View.OnClickListener onClickBleManagerTest = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(selfActivity, BleManagerTestActivity.class);
			selfActivity.startActivity(intent);

		}

	};


	private View.OnClickListener onClickWebApiTest = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(selfActivity, WebApiTestActivity.class);
			selfActivity.startActivity(intent);

		}

	};


	private View.OnClickListener onClickDbTool = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(selfActivity, DbToolActivity.class);
			selfActivity.startActivity(intent);

		}

	};


}
