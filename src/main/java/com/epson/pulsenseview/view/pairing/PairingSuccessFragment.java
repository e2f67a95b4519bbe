/*
 * Shows the end of pairing, or a skip message when the "isSuccess" argument is false or missing.
 * Its button leads on in one of two ways. If the tutorial has been shown before, it finishes the
 * activity and starts MainActivity. Otherwise it adds a TutorialFragment over this screen and
 * records that the tutorial was shown. onCreate and onSaveInstanceState only log and keep no
 * state.
 */
package com.epson.pulsenseview.view.pairing;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.entity.appmessage.LoginMessage;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.tutorial.TutorialFragment;

/**
 * ペアリング完了を伝える Fragment
 *
 */
public class PairingSuccessFragment extends BaseFragment {

	private AQuery aq;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		LogUtils.d(LogUtils.m() + ":");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
		LogUtils.d(LogUtils.m() + ":");
        super.onSaveInstanceState(outState);


    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		LogUtils.d(LogUtils.m() + ":");

		View view = inflater
				.inflate(R.layout.fragment_pairing_success, container, false);

		// The arguments Bundle must be set before the view is created, because getBoolean is
		// called on it with no null check.
		aq = new AQuery(getActivity(), view);
		// メイン画面に移動ボタン
		aq.id(R.id.goto_main).clicked(this, "onGotoMainClicked");

		// スキップ
		boolean issuccess = this.getArguments().getBoolean("isSuccess", false);
		// A missing key counts as false, so the title is replaced with the skip wording.
		if(!issuccess) {
			// スキップの場合、文言も変更
			String text = getActivity().getString(R.string.pairing_skip_title);
			this.aq.id(R.id.textskip).text(text);
		}

		return view;
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		LogUtils.d(LogUtils.m() + ":");
		Animation anim = null;

		// 他画面から表示されるときは、右からスライドして出てくる
		if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter) {
			anim = AnimationUtils.loadAnimation(getActivity(),
												R.anim.slide_in_from_right);

			// 他画面へ遷移するときは、右にスライドして消えていく
		} else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE
				&& !enter) {
			anim = AnimationUtils.loadAnimation(getActivity(),
												R.anim.slide_out_to_right);
		} else {
			// Any other transition keeps the default animation from the superclass.
			anim = super.onCreateAnimation(transit, enter, nextAnim);
		}

		return anim;
	}

	/**
	 * メイン画面へ移動ボタンのリスナー
	 */
	public void onGotoMainClicked(View view) {
		LogUtils.d(LogUtils.m() + ":");
		// チュートリアル表示済みの場合はメイン画面へ
		if(PreferencesUtils.getBoolean(PreferencesKey.TUTORIAL_OPENED)){
			Activity activity = this.getActivity();
			Intent intent = new Intent(activity, MainActivity.class);
			// On API levels from KITKAT_WATCH up, a LoginMessage is put on the global queue before
			// MainActivity starts; older levels skip it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
				LoginMessage msg = new LoginMessage();
				Global.getMessageQueue().offer(msg);
			}
			// The current activity ends, so the main screen replaces it rather than stacking on
			// it.
			activity.finish();
			activity.startActivity(intent);
		}else{//１回目はチュートリアル開く
			TutorialFragment fragment = new TutorialFragment();
			FragmentManager manager = this.getFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			String fragmentlabel = "TutorialFragment";
			// The tutorial is added into this screen's frame layout, on top of the success view,
			// under the tag "TutorialFragment".
			transaction.add(R.id.fragment_pairing_success_framelayout, fragment, fragmentlabel);
			transaction.commit();
			// The flag is set only on this branch, so the first click opens the tutorial and each
			// later click goes to the main screen.
			PreferencesUtils.setBoolean(PreferencesKey.TUTORIAL_OPENED, true);
		}
	}
}
