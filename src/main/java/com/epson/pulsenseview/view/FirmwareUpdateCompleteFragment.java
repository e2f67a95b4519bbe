/*
 * Shows the firmware-update completion screen, titled with the connected device's name, and
 * reports button presses to listeners resolved at attach time from the parent fragment, or else
 * from the host context, which must implement both listener interfaces. The buttonCancel view acts
 * as the OK button: a click makes it unclickable before notifying onButtonOkListener, and it stays
 * so until a caller uses setCanselButtonEnabled. onCreateAnimation passes whichever transition
 * animation it returns to OnClickStopper.unlock.
 */
package com.epson.pulsenseview.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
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
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.widget.PressableImageButton;

/**
 * <p>ファーム更新 完了画面</p>
 */
public class FirmwareUpdateCompleteFragment extends BaseFragment {

    /**
     * Receives OK presses, from both the buttonCancel click and onButtonOkClicked.
     */
    public interface IOnButtonOkListener {
        void onButtonClicked();
    }

    /**
     * Receives presses routed through onButtonCheckCompleteClicked.
     */
    public interface IOButtonCheckCompleteListener {
        void onCheckCompleteButtonClicked();
    }

    // リスナー
    private IOnButtonOkListener onButtonOkListener;
    private IOButtonCheckCompleteListener onButtonCheckCompleteListener;

    // Area
    private AQuery aq;
    private PressableImageButton buttonCancel = null;

    // ************************************************************************
    // オーバーライド
    // ************************************************************************

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On M and later onAttach(Context) already calls _onAttach, so this variant only does it
        // on older platforms.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            _onAttach(activity);
        }
    }

    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
        _onAttach(context);
    }

    /**
     * The same object must implement both interfaces; when a parent fragment exists the early
     * return keeps the context from being consulted at all.
     */
    public void _onAttach(Context context) {
        LogUtils.d(LogUtils.m());

        Fragment parentFragment = getParentFragment();
        if(parentFragment != null) {
            try {
                onButtonOkListener = (IOnButtonOkListener) parentFragment;
            } catch (ClassCastException e) {
                throw new ClassCastException(parentFragment.toString() + " must implement onButtonOkListener");
            }

            try {
                onButtonCheckCompleteListener = (IOButtonCheckCompleteListener) parentFragment;
            } catch (ClassCastException e) {
                throw new ClassCastException(parentFragment.toString() + " must implement onButtonCheckCompleteListener");
            }
            return;
        }

        try {
            onButtonOkListener = (IOnButtonOkListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onButtonOkListener");
        }

        try {
            onButtonCheckCompleteListener = (IOButtonCheckCompleteListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onButtonCheckCompleteListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.d( "onStart" );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtils.d("onCreateView");
        View view;

        // Viewを生成
        view = inflater.inflate(R.layout.fragment_firmware_update_complete, container, false);

        // ナビゲーションタイトルに名前を表示
        TextView deviceName = (TextView) view.findViewById(R.id.text_navi_name_title);
        // The device name is read from Global.getBle() once, when the view is inflated, so the
        // title does not follow later changes.
        deviceName.setText(getString(R.string.setting_firmupdate_title,
                Global.getBle().getConnectingDeviceName()));

        buttonCancel = (PressableImageButton) view.findViewById(R.id.buttonCancel);
        // OKボタン
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                // The clicked view becomes unclickable before the listener runs, so further taps
                // do nothing until setCanselButtonEnabled makes it clickable again.
                view.setClickable(false);
                onButtonOkListener.onButtonClicked();
            }
        });

        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        LogUtils.d("transit:" + transit + ":enter:" + enter);
        Animation animation = null;


        if( transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter ) {
            animation = AnimationUtils.loadAnimation( getActivity(), R.anim.page_fade_in );
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && ! enter) {
            animation = AnimationUtils.loadAnimation( getActivity(), R.anim.page_fade_out );
        } else {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }

        // super may return null for unmatched transitions; OnClickStopper.unlock is only given an
        // actual animation.
        if (animation != null) {
            LogUtils.d("onCreateAnimation" + " : " + animation.hasEnded());
            OnClickStopper.unlock(animation);
        }

        return animation;
    }


    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        LogUtils.d( "onActivityCreated" );

        aq = new AQuery( getActivity() );
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d( "onResume" );
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d( "onPause" );
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.d( "onStop" );
    }

    /**
     * OkButton PushHandler
     */
    public void onButtonOkClicked(View view) {
        LogUtils.d( LogUtils.m() );
        // Forwards to the OK listener resolved in _onAttach.
        onButtonOkListener.onButtonClicked();
    }

    /**
     * CheckCompleteButton PushHandler
     */
    public void onButtonCheckCompleteClicked(View view) {
        LogUtils.d( LogUtils.m() );
        // Forwards to the check-complete listener resolved in _onAttach.
        onButtonCheckCompleteListener.onCheckCompleteButtonClicked();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d( "onDestroy" );
    }


    /**
     * キャンセルボタン有効化
     */
    public void setCanselButtonEnabled() {
        // buttonCancel is null until onCreateView has run; calls made earlier do nothing.
        if (buttonCancel != null) {
            buttonCancel.setClickable(true);
        }
    }

    /**
     * キャンセルボタン無効化
     */
    public void setCanselButtonDisabled() {
        // Calls made before onCreateView are ignored, as in setCanselButtonEnabled.
        if (buttonCancel != null) {
            // キャンセルボタンの無効化
            buttonCancel.setClickable(false);
        }
    }
}
