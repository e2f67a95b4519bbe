package com.epson.pulsenseview.view.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.controller.IHardKeyListener;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.AndroidManifestHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.BaseFragment;

/**
 * インフォメーション 設定内容 About 表示フラグメント
 *
 */
public class InformationWebAboutFragment extends BaseFragment implements IView, IHardKeyListener {

    private AQuery aq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d("onCreateView");

        View view = inflater.inflate(R.layout.fragment_information_web_about, container, false);
        aq = new AQuery(this.getActivity(), view);

        aq.id(R.id.back_button).clicked(this, "onButtonBackClicked");
        
        TextView appCopyRight = aq.id(R.id.textView3).getTextView();
        appCopyRight.setText(AndroidManifestHelper.getResourceInfomationAppCopyRightString());

        // The mask is removed only on first creation; after recreation the mask is left to
        // resumeMask in onResume.
        if (savedInstanceState == null) {
            SettingBaseMaskFragment.removeMask(InformationWebAboutFragment.this);
        }
        return view;
    }

    @Override
    public void onResume() {
        SettingBaseMaskFragment.resumeMask(InformationWebAboutFragment.this);

        super.onResume();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = null;

        // Slides in on the open transition and out on the close transition, which
        // InformationFragment uses when it adds and removes this page.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter == true) {
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_right);
        }
        else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && enter == false) {
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_right);
        }
        else {
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        }
        // Only a non-null animation gets the OnClickStopper release hook.
        if(anim != null){
        	OnClickStopper.unlock(anim);	// アニメ終了でClickStopperを解除
        }
        return anim;
    }

    /**********************************************************************************
     * 各アクションイベント
     **********************************************************************************/

    /**
     * 設定画面を閉じる.
     * @param btn ボタンイメージ
     */
    public void onButtonBackClicked(View btn) {
        LogUtils.d("onButtonBackClicked");
        // InformationFragmentを取得して戻る
        Fragment parentFragment = getParentFragment();
    	// Accepts the parent InformationFragment directly, or one level further up when the parent
    	// is another About page. Any other layout throws BadLogicException.
    	if (parentFragment instanceof InformationFragment) {
    		((InformationFragment)parentFragment).onChildFragmentClosed(InformationWebAboutFragment.this);
    	}else if (parentFragment instanceof InformationWebAboutFragment) {
            parentFragment = parentFragment.getParentFragment();
            if(parentFragment instanceof InformationFragment) {
                ((InformationFragment)parentFragment).onChildFragmentClosed(InformationWebAboutFragment.this);
            }else{
                throw new BadLogicException("InformationFragment not found.");
            }
	    }else{
    		throw new BadLogicException("InformationFragment not found.");
    	}
    }

    /**
     * HardKey 戻るキーを押下
     * @return fragment内で処理を消費したら true を返す
     */
    @Override
    public boolean onBackKeyPressed() {
        // InformationFragmentを取得して戻る
        InformationFragment parentFragment = (InformationFragment) getParentFragment();
        // The cast requires the parent to be an InformationFragment. After asking to be removed,
        // this returns false, and InformationFragment.onBackKeyPressed passes that value on to its
        // own caller.
        parentFragment.onChildFragmentClosed(InformationWebAboutFragment.this);
        return false;
    }

	/**
	 * This page has no network results or view refresh, so its IView methods are empty.
	 */
	@Override
	public void onHttpComplete(LocalError result, WebResponseEntity entity) {
	}

	@Override
	public void updateView() {
	}

	@Override
	public void showError(String  massage) {
	}
}
