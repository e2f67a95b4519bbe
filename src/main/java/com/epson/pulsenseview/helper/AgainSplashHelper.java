/*
 * Sends an activity back to the splash screen when it should not be shown as is, using static
 * state shared by all activities. onDestroy marks, per class, destroys that are not orientation
 * changes and sets enable. startActivity redirects a restored activity so marked while enable
 * holds, and redirects any activity when the BLE service is missing or passSplash is unset.
 * isAgainSplash, run by the splash screen, clears enable, sets passSplash and reports whether this
 * helper launched it.
 */
package com.epson.pulsenseview.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.epson.pulsenseview.controller.SplashActivity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class AgainSplashHelper {

	private static Map<String, Boolean> againSplash = new HashMap<String, Boolean>();
	private static boolean enable = false;
	private static boolean passSplash = false;

	public static void startActivity(Activity activity, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			Boolean sAgain = againSplash.get(activity.getClass().getName());
			if (sAgain != null && sAgain == true) {
				if (enable) {
					again(activity);
					return;
				}
			}
		}

		if (Global.getBle().getBleService() == null) {
			again(activity);
			return;
		}

		if (!passSplash) {
			again(activity);
		}
	}

	private static void again(Activity activity) {
		LogUtils.d("AgainSplashHelper#again");
		againSplash.clear();

		Intent intent = new Intent(activity, SplashActivity.class);
		intent.putExtra(AgainSplashHelper.class.getName(), true);

		activity.finish();
		activity.startActivity(intent);
		// Zero enter and exit animations make the swap to the splash screen instant.
		activity.overridePendingTransition(0, 0);
	}

	public static void onDestroy(Activity activity) {
		boolean isChanging = ((activity.getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION)!= 0);
		againSplash.put(activity.getClass().getName(), !isChanging);
		if (!isChanging) {
			enable = true;
		}
	}

	public static boolean isAgainSplash(SplashActivity activity) {
		enable = false;
		passSplash = true;

		// Splash画面自体に対するブール値isAgainSplashを判定して戻す
		Intent intent = activity.getIntent();
		if (intent != null) {
			return intent.getBooleanExtra(AgainSplashHelper.class.getName(), false);
		}
		return false;
	}
}
