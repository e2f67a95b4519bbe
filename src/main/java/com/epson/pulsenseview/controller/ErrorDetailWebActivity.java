/*
 * Full-screen activity that hosts ErrorDetailWebFragment, with the target URL passed in the "URL"
 * intent extra. The static start overloads launch it fire-and-forget, for a result with a given
 * request code, or for a result whose request code and listener come from a caller implementing
 * IErrorDetailWebActivityResultReceiver. The screen slides up from the bottom on entry and slides
 * back down on exit. The cancel button and the Back key share one exit path: it releases
 * OnClickStopper, sets RESULT_FIRST_USER and finishes.
 */
package com.epson.pulsenseview.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

import androidx.fragment.app.FragmentTransaction;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.AgainSplashHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.ErrorDetailWebFragment;
import com.epson.pulsenseview.view.login.LoginSignupWebFragment;

public class ErrorDetailWebActivity extends BaseActivity implements ErrorDetailWebFragment.IOnButtonCancelListener {

	/**
	 * Callback the caller registers to be told when this screen returns. The caller's
	 * activity-result handling is expected to invoke it.
	 */
	public interface IErrorDetailWebActivityListener {
		void onResult();
	}

	public interface IErrorDetailWebActivityResultReceiver {
		void addErrorDetailWebActivityListener(IErrorDetailWebActivityListener listener);

		int getRequestCode();
	}

	//-----------------------------------------------------------
	// static method
	//-----------------------------------------------------------

	public static void start(Activity from, String url, int requestCode) {
		// The URL travels only as the "URL" extra; the fragment or the hosting code must read it
		// under the same key.
		final Intent intent = new Intent(from, ErrorDetailWebActivity.class);
		intent.putExtra("URL", url);
		from.startActivityForResult(intent, requestCode);
		// This must run right after the start call so that the entry animation applies to this
		// transition.
		from.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.wait_300ms);
	}

	public static void start(Activity from, String url) {
		final Intent intent = new Intent(from, ErrorDetailWebActivity.class);
		intent.putExtra("URL", url);
		from.startActivity(intent);
		from.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.wait_300ms);
	}

	/**
	 * Requires the calling activity to implement IErrorDetailWebActivityResultReceiver. The
	 * listener is stored on the caller, and the caller's own request code is used so it can
	 * recognise the result later. Any other caller gets a BadLogicException instead of a launch.
	 */
	public static void start(Activity from, String url, IErrorDetailWebActivityListener listener) {
		final Intent intent = new Intent(from, ErrorDetailWebActivity.class);
		intent.putExtra("URL", url);
		if (from instanceof IErrorDetailWebActivityResultReceiver) {
			final IErrorDetailWebActivityResultReceiver receiver = (IErrorDetailWebActivityResultReceiver) from;
			receiver.addErrorDetailWebActivityListener(listener);
			from.startActivityForResult(intent, receiver.getRequestCode());
			from.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.wait_300ms);
		} else {
			throw new BadLogicException(from.getClass().getSimpleName() + " is not implementation " + IErrorDetailWebActivityListener.class.getSimpleName());
		}
	}

	//-----------------------------------------------------------
	// field
	//-----------------------------------------------------------

	private ErrorDetailWebFragment errorDetailWebFragment = null;

	//-----------------------------------------------------------
	// method
	//-----------------------------------------------------------

	void openFragment(BaseFragment fragment) {
		// Uses add, not replace, so calling this again with another fragment stacks it in the same
		// container on top of the first.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.activity_error_detail_web, fragment)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.commit();
	}

	void closeFragment(BaseFragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.remove(fragment)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
				.commit();
	}

	/**
	 * Reuses the existing fragment when there is one, creating it only if the field is still null,
	 * and then adds it through openFragment.
	 */
	public void closeSignupWeb() {
		if (errorDetailWebFragment == null) {
			errorDetailWebFragment = new ErrorDetailWebFragment();
		}
		openFragment(errorDetailWebFragment);
	}

	//-----------------------------------------------------------
	// override
	//-----------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.d(LogUtils.m() + ":");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_error_detail_web);
		// On a fresh start the fragment is created and added. After recreation the FragmentManager
		// has already restored it, so adding it again would show two copies.
		if (savedInstanceState == null) {
			errorDetailWebFragment = new ErrorDetailWebFragment();
			openFragment(errorDetailWebFragment);
		} else {
			// Looks up the restored fragment by its container id so the field points at the live
			// instance instead of staying null.
			BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.activity_error_detail_web);
			if (baseFragment instanceof ErrorDetailWebFragment) {
				errorDetailWebFragment = (ErrorDetailWebFragment) baseFragment;
			} else if (baseFragment instanceof LoginSignupWebFragment) {
				errorDetailWebFragment = (ErrorDetailWebFragment) baseFragment;
			}
		}

		// Receives savedInstanceState so AgainSplashHelper can tell a fresh start from a
		// recreation; it is paired with AgainSplashHelper.onDestroy below.
		AgainSplashHelper.startActivity(this, savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		AgainSplashHelper.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login_signup, menu);
		return true;
	}

	//-----------------------------------------------------------
	// IOnButtonCancelListener
	//-----------------------------------------------------------
	@Override
	public void onButtonClicked() {
		LogUtils.d(LogUtils.m() + ":");
		// Releases the click lock before leaving; if it were skipped, taps on the caller's screen
		// could stay blocked after returning.
		OnClickStopper.unlock();
		// A caller that used startActivityForResult receives RESULT_FIRST_USER on every exit,
		// whether by the cancel button or the Back key.
		setResult(RESULT_FIRST_USER);
		finish();
		// Called after finish so that the exit animation, sliding down to the bottom, mirrors the
		// entry animation.
		overridePendingTransition(0, R.anim.slide_out_to_bottom);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through onButtonClicked so it yields the same result code and animation
		// as the cancel button. Returning true stops the default Back handling from finishing the
		// activity a second time.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onButtonClicked();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
