/*
 * Groups static helpers for the window chrome. They set system UI flags that either hide the
 * navigation bar in sticky immersive mode or clear all flags, and keep a cached check for an
 * on-screen navigation bar. They also read the content view and display sizes, and force the app
 * locale and a font scale of 1.0 onto the resources.
 */
package com.epson.pulsenseview.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;

import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.utility.LogUtils;

import java.lang.reflect.Field;

@SuppressLint("NewApi")
public class AndroidUiHelper {

	public static final boolean isApi18(){
		int sdkInt = Build.VERSION.SDK_INT;
		return sdkInt == Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	public static final void setDefaultUI(View aView){
		boolean isApi18 = AndroidUiHelper.isApi18();
		int visibility = aView.getSystemUiVisibility();
		if(!isApi18){
			// Outside API 18, zero clears every system UI flag; on API 18 exactly, both setters
			// write back the current flags unchanged.
			visibility = 0;
		}
		aView.setSystemUiVisibility(visibility);
	}

	public static final void setWideUI(View aView){
		boolean isApi18 = AndroidUiHelper.isApi18();
		int sdkInt = Build.VERSION.SDK_INT;
		int visibility = aView.getSystemUiVisibility();
		LogUtils.d(LogUtils.m() + ":SDK_INT=" + sdkInt + ":visibility=" + visibility);
		if(!isApi18){
			LogUtils.d(LogUtils.m() + "SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
			// With View.SYSTEM_UI_FLAG_HIDE_NAVIGATION equal to 2, the result is 4096 | 2 = 4098.
			visibility = 0 | SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		aView.setSystemUiVisibility(visibility);
	}

	/**
	 * Same numbers as View.SYSTEM_UI_FLAG_IMMERSIVE (0x800) and
	 * View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY (0x1000).
	 */
	public static final int SYSTEM_UI_FLAG_IMMERSIVE = 2048;
	public static final int SYSTEM_UI_FLAG_IMMERSIVE_STICKY = 4096;

	/**
	 * Cached answer of hasNaviBarInDisplay; null means not yet computed, and once set it is reused
	 * for the rest of the process.
	 */
	private static Boolean mHasNaviBarInDisplay;
	public static final boolean hasNaviBarInDisplay(){
		if(mHasNaviBarInDisplay == null){
			ViewConfiguration vc = ViewConfiguration.get(Global.getContext());
			try {
				// Reads the private static field through reflection; a navigation bar is assumed
				// whenever no permanent menu key is reported.
				Field f = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
				f.setAccessible(true);
				mHasNaviBarInDisplay = !f.getBoolean(vc);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} finally {
				// The finally block also covers the three caught failures, falling back to the
				// public hasPermanentMenuKey so the cache gets a value.
				if(mHasNaviBarInDisplay == null){
					// 失敗時は従来と同じ動作に
					mHasNaviBarInDisplay = !vc.hasPermanentMenuKey();
				}
			}
			LogUtils.d(LogUtils.m() + ":hasNaviBarInDisplay=" + mHasNaviBarInDisplay);
		}
		return mHasNaviBarInDisplay;
	}

	/**
	 * Reports the size of android.R.id.content either at once, inside this call, or later on the
	 * first layout change if width or height is still 0; callers must handle both timings.
	 */
	public static final void getContentViewSize(Activity activity, final IIdentifySizeListener listener){
		final View view = activity.findViewById(android.R.id.content);
		int width = view.getWidth();
		int height = view.getHeight();
		if(width == 0 || height == 0){
			// 一度でも内容物が作成されていると、ここのサイズ取得で結果が返ってこない場合がある。下記コードでリトライ。
			View.OnLayoutChangeListener oclListener = new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					// Removing itself first makes the callback fire only once per request.
					view.removeOnLayoutChangeListener(this);
					Point size = new Point(v.getWidth(), v.getHeight());
					listener.onIdentifySize(size);
				}
			};
			view.addOnLayoutChangeListener(oclListener);
		}else{
			Point size = new Point(width, height);
			listener.onIdentifySize(size);
		}
	}
	public interface IIdentifySizeListener{
		void onIdentifySize(Point aPoint);
	}

	public static final Point getDisplaySize(Activity activity){
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	public static final void forceDefaultConfiguration(Context aContext){
		if(aContext == null){
			aContext = Global.getContext();
		}
		ViewHelper.setLocale(aContext.getResources());
		forceDefaultFontScale(aContext);
	}
	public static final void forceDefaultFontScale(Context aContext){
		float fontScale = 1.0f;
		forceFontScale(aContext, fontScale);
	}
	public static final void forceFontScale(Context aContext, float fontScale){
		if(aContext == null){
			aContext = Global.getContext();
		}

		// Changes the Configuration held by the resources in place and pushes it back with
		// updateConfiguration; e.g. a system font scale of 1.3 becomes 1.0 for these resources.
		Configuration configuration = aContext.getResources().getConfiguration();
		DisplayMetrics displayMetrics = aContext.getResources().getDisplayMetrics();
		LogUtils.d("Current fontScale=" + configuration.fontScale);
		// Forces the given font scale
		configuration.fontScale = fontScale;
		// Forces the changes
		configuration.updateFrom(new Configuration(configuration));
		aContext.getResources().updateConfiguration(configuration, displayMetrics);
		LogUtils.d("Update fontScale=" + configuration.fontScale);
	}
}
