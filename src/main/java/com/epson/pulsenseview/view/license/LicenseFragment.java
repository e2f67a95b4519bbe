/*
 * Shows the licence consent screen with agree and not-agree buttons, plus rows that open the
 * licence text or the privacy statement. On attach it binds both button listeners to the parent
 * fragment, or to the activity when there is no parent, and throws if that host lacks either
 * interface. The two row handlers put a LicenseWebFragment or PrivacyWebFragment into the
 * fragment_license child container. The child's back button calls onChildFragmentClosed, which
 * removes the child and releases the click lock that OnClickStopper took when the child was
 * opened. The privacy row is only opened when an active network connection exists; otherwise an OK
 * error dialog is shown.
 */
package com.epson.pulsenseview.view.license;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.CommonDialogType;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.BaseFragment;

/**
 * 「使用許諾書」 フラグメントクラス.
 */
public class LicenseFragment extends BaseFragment {

    /**
     * 同意するボタン押下時の処理を実行するアテンション用インターフェース.
     */
    public interface IOnButtonAgreeListener {
        /**
         * 同意するボタン押下時の処理を実行するアテンション用メソッド.
         */
        void onButtonAgreeClicked();
    }

    /**
     * 同意しないボタン押下時の処理を実行するアテンション用インターフェース.
     */
    public interface IOnButtonNotAgreeListener {
        /**
         * 同意しないボタン押下時の処理を実行するアテンション用メソッド.
         */
        void onButtonNotAgreeClicked();
    }

    /**
     * コンストラクタ.
     */
    public LicenseFragment() {
    }

    /**
     * アクティビティに紐付け時の処理.
     * Called when a fragment is first attached to its context.
     *
     * @param activity アクティビティ
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below Android M only this overload binds the listeners; from M on the Context overload
        // below does the binding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this._onAttach(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this._onAttach(context);
    }

    /**
     * アクティビティに紐付け時の処理.
     *
     * @param activity アクティビティ
     */
    public void _onAttach(Context activity) {
        LogUtils.d("License onAttach");
        // A parent fragment takes priority over the activity, and one host object must implement
        // both interfaces. Each failed cast is rethrown as a ClassCastException whose message
        // names the missing interface.
        Fragment parentFragment = this.getParentFragment();
        if (parentFragment != null) {
            try {
                // Both listener fields stay null until this binding succeeds, so the button
                // handlers rely on attach having run first.
                onButtonAgreeListener = (IOnButtonAgreeListener) parentFragment;
            } catch (ClassCastException e1) {
                throw new ClassCastException(parentFragment.toString() + " must implement OnButtonAgreeListener");
            }
            try {
                onButtonNotAgreeListener = (IOnButtonNotAgreeListener) parentFragment;
            } catch (ClassCastException e1) {
                throw new ClassCastException(parentFragment.toString() + " must implement OnButtonNotAgreeListener");
            }
            return;
        }
        // This runs only when there is no parent fragment. The activity must then implement both
        // interfaces.
        try {
            onButtonAgreeListener = (IOnButtonAgreeListener) activity;
        } catch (ClassCastException e1) {
            throw new ClassCastException(activity.toString() + " must implement OnButtonAgreeListener");
        }
        try {
            onButtonNotAgreeListener = (IOnButtonNotAgreeListener) activity;
        } catch (ClassCastException e2) {
            throw new ClassCastException(activity.toString() + " must implement OnButtonNotAgreeListener");
        }
    }

    /**
     * インスタンス生成時の処理.
     *
     * @param savedInstanceState 保存してある引数
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Viewの生成時の処理.
     *
     * @param inflater           フラグメントに紐付けるView
     * @param container          インフレート元のViewGroup
     * @param savedInstanceState 保存してある引数
     * @return フラグメントに紐付けるView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_license, container, false);

        aq = new AQuery(this.getActivity(), view);
        // AQuery binds each click to a public method of this fragment by its name string, so
        // renaming a handler means changing the matching string here too.
        aq.id(R.id.buttonAgree).clicked(this, "onButtonAgreeClicked");
        aq.id(R.id.buttonNotAgree).clicked(this, "onButtonNotAgreeClicked");
        aq.id(R.id.tableRowLicense).clicked(this, "onButtonLicenseClicked");
        aq.id(R.id.tableRowPrivacy).clicked(this, "onButtonPrivacyClicked");

        return view;
    }

    /**
     * Start時の処理.
     */
    @Override
    public void onStart() {
        super.onStart();
        LogUtils.d("License onStart");
    }

    /**
     * 同意するボタンが押された時の処理.
     *
     * @param view 同意するボタン
     */
    public void onButtonAgreeClicked(View view) {
        // The agree listener is only notified when OnClickStopper.lock accepts this view.
        boolean result = OnClickStopper.lock(view);
        if (result) {
            LogUtils.d("onButtonAgreeClicked");
            onButtonAgreeListener.onButtonAgreeClicked();
        }
    }

    /**
     * 同意しないボタンが押された時の処理
     *
     * @param view 同意しないボタン
     */
    public void onButtonNotAgreeClicked(View view) {
        boolean result = OnClickStopper.lock(view);
        if (result) {
            LogUtils.d("onButtonNotAgreeClicked");
            onButtonNotAgreeListener.onButtonNotAgreeClicked();
        }
    }

    /**
     * 使用許諾書ボタン押下時の処理
     *
     * @param view 使用許諾書ボタン
     */
    public void onButtonLicenseClicked(View view) {
        LicenseWebFragment fragment = new LicenseWebFragment();
        // The lock key here is the new child fragment, not the tapped view. It is released through
        // onChildFragmentClosed or by the child's animation handling.
        boolean result = OnClickStopper.lock(fragment);
        if (result) {
            LogUtils.d("onButtonLicenseClicked");
            // Replaces whatever is in the fragment_license container with the open transition,
            // which the child turns into a slide-in from the right.
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_license, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }
    }

    /**
     * プライバシーステートメント表示ボタン押下時の処理.
     *
     * @param view プライバシーステートメント表示ボタン
     */
    public void onButtonPrivacyClicked(View view) {
        // ネットワーク接続確認
        boolean isConnected;
        // A missing or not connected active network counts as offline. When offline, an OK dialog
        // is shown and no child fragment is opened.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            // ネットワークに接続している
            isConnected = true;
        } else {
            // ネットワークに接続していない
            isConnected = false;
        }

        if (isConnected) {
            PrivacyWebFragment fragment = new PrivacyWebFragment();
            // The lock is only taken on the online path, so the offline dialog branch leaves the
            // click lock as it was.
            boolean result = OnClickStopper.lock(view);
            if (result) {
                LogUtils.d("onButtonPrivacyClicked");
                getChildFragmentManager().beginTransaction().replace(R.id.fragment_license, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
            }
        } else {
            // Only the OK dialog with the communication-failure text is shown, and the screen
            // stays as it is.
            DialogHelper.openCommonDialog(getActivity(), CommonDialogType.OK, getResources().getString(R.string.error_communication_fail), null, true);
        }
    }

    /**
     * LicenseWebLicense,PrivacyWebFragment表示終了後の処理.
     *
     * @param menuFragment 子フラグメント(LicenseWebLicense,PrivacyWebFragment)
     */
    public void onChildFragmentClosed(Fragment menuFragment) {
        // The removal is committed even after the state has been saved, so the lock is released.
        try {
            // unlock runs only if the commit did not throw. When an IllegalStateException is
            // caught and logged, the lock stays held.
            getChildFragmentManager().beginTransaction().remove(menuFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commitAllowingStateLoss();
            OnClickStopper.unlock();
        } catch (IllegalStateException e) {
            LogUtils.d("onChildFragmentClosed:e = " + e.toString());
        }
    }

    /**
     * コンポーネント操作アダプタ.
     */
    private AQuery aq;

    /**
     * 同意するボタンのアテンション.
     */
    private LicenseFragment.IOnButtonAgreeListener onButtonAgreeListener;

    /**
     * 同意しないボタンのアテンション.
     */
    private LicenseFragment.IOnButtonNotAgreeListener onButtonNotAgreeListener;
}
