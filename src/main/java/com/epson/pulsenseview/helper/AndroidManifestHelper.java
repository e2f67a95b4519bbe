/*
 * Looks up this app's own package and application records through the package manager of the
 * global context, and builds display strings from the version name. Both lookups print the stack
 * trace and return null when the package name is not found.
 */
package com.epson.pulsenseview.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.global.Global;

public class AndroidManifestHelper {
	//AndroidManifest設定値
	public static final ApplicationInfo getApplicationInfo(int anApplicationFlag) {
		Context mContext = Global.getContext();
		ApplicationInfo mApplicationInfo = null;
		try {
			mApplicationInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), anApplicationFlag);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return mApplicationInfo;
	}

	public static final PackageInfo getPackageInfo(int aPackageFlag) {
		Context mContext = Global.getContext();
		PackageInfo mPackageInfo = null;
		try {
			mPackageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), aPackageFlag);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return mPackageInfo;
	}

	public static final int getVersionCode(){
		return AndroidManifestHelper.getPackageInfo(PackageManager.GET_ACTIVITIES).versionCode;
	}

	public static final String getVersionName(){
		return AndroidManifestHelper.getPackageInfo(PackageManager.GET_ACTIVITIES).versionName;
	}

	public static final String getResourceInfomationAppCopyRightString() {
		String version = AndroidManifestHelper.getVersionName();
		return version + "\n" + Global.getContext().getResources().getString(R.string.information_app_copyright);
	}

	public static final String getResourceSettingTopVersionString() {
		// replaceAll treats its first argument as a regular expression, but "%@" has no special
		// characters, so a version name such as 1.2 yields "ver 1.2".
		String format = "ver %@";
		String version = AndroidManifestHelper.getVersionName();
		return format.replaceAll("%@", version);
	}
}
