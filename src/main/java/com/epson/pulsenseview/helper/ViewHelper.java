/*
 * Provides view utilities: undoing the system font scale on text views, searching a view's
 * ancestors for an id, getting an activity's content FrameLayout, applying the stored language
 * locale, and checking for or removing a direct child.
 */
package com.epson.pulsenseview.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.epson.pulsenseview.utility.LogUtils;

import java.util.Locale;

/**
 * View補助ユーティリティ
 */

public class ViewHelper {
	
	/**
	 * 設定の中の文字サイズ設定を無視する
	 * @param view
	 */
	public static void ignoreSettingsFontSize(Context context,Object view){
		// Groups are only descended, never resized themselves; the scaling below applies to leaf
		// views.
		if(view instanceof ViewGroup){
			for(int i=0;i<((ViewGroup)view).getChildCount();i++){
				ignoreSettingsFontSize(context, ((ViewGroup)view).getChildAt(i));
			}
			return;
		}
	
	   // The reflective probe throws NoSuchMethodException for classes without setTextSize(int,
	   // float), and the empty catch below silently skips those views.
	   try
	   {      
		  // setTextSizeを持たないViewは対象外
		  view.getClass().getMethod("setTextSize",new Class[]{Integer.TYPE,Float.TYPE});	
		  // getTextSize is already in pixels with the font scale applied, so dividing by the scale
		  // and setting the result as PX cancels it. For example, 42 px at scale 1.4 becomes 30
		  // px. Run this only once per view, because a second pass divides again and 30 px would
		  // become about 21.4 px.
		  float settingScale = Settings.System.getFloat(context.getContentResolver(),Settings.System.FONT_SCALE,(float)1);
		  float textSize = ((TextView)view).getTextSize()/settingScale;
		  ((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
	   }catch(NoSuchMethodException e1){
		   
	   }catch(SecurityException e){
	      e.printStackTrace();
	   }
	   

	 }
	
	/**
	 * 親Viewを確認する
	 * @param contentView 検索対象Viewインスタンス
	 * @param id 対象ID
	 * @return 対象ID Viewインスタンス
	 */
	public static View findParentViewById(View contentView, int id) {
		// Only ancestors are tested, never contentView itself; the walk stops with null at the top
		// of the tree or at the activity content root, so views above the content are never
		// matched.
		View parentView = (View) contentView.getParent();
		if (parentView == null ||
		    parentView.getId() == android.R.id.content) {
			return null;
		}
		if (parentView.getId() == id) {
			return parentView;
		}
		return findParentViewById(parentView, id);
	}

	/**
	 * FragmentのActivityからRoot Layoutを取得する。
	 * @param fragment 指定Fragment
	 * @return 指定Fragment親Viewのルート
	 */
	public static FrameLayout getActivityRoot(Fragment fragment) {
		// Requires the fragment to be attached to an activity whose content container is a
		// FrameLayout.
		return (FrameLayout) fragment.getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
	}

	
	/**
	 *言語を変更する
	 * 
	 */
	public static void setLocale(Resources resources){
		// Changes the process-wide default Locale as well as the given Resources, so later
		// default-locale formatting also follows the stored language.
		Locale locale = EnvironmentPreferenceHelper.getLanguage().getLocale();
		LogUtils.d("language:"+locale.toString());
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		resources.updateConfiguration(config, null);
	}
 

	/**
	 * 指定されたViewGroupに、targetViewを含むチェックを行う。
	 * @param parent 親ViewGroup
	 * @param target 対象View
	 * @return TRUE含む/FALSE含まない
	 */
	public static boolean hasViewInGroup(ViewGroup parent, View target) {
		// Checks direct children only, by equals; a null target gives false without scanning.
		boolean isFound = false;
		int childCount = parent.getChildCount();
		if (target != null) {
			for (int i = 0; i < childCount; i++) {
				View child = parent.getChildAt(i);
				if (target.equals(child)) {
					isFound = true;
					break;
				}
			}
		}
		return isFound;
	}
	
	/**
	 * 指定されたViewGroupから、targetViewを削除する。
	 * @param parent 親ViewGroup
	 * @param target 対象View
	 */
	public static void removeViewInGroup(ViewGroup parent, View target) {
		// Removes target only if it is a direct child; a null or non-child target leaves the group
		// unchanged.
		int childCount = parent.getChildCount();
		if (target != null) {
			for (int i = 0; i < childCount; i++) {
				View child = parent.getChildAt(i);
				if (target.equals(child)) {
					parent.removeView(target);
				}
			}
		}
	}

}
