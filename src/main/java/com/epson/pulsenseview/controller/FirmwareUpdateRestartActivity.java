/*
 * Hosts the restart step after a firmware update, switching one container between a
 * FirmwareUpdateRestartFragment and a PairingDeviceSearchFragmentEx through openSearchFragment and
 * openFirmwareUpdateRestartFragment. start launches it in place of the caller, which finishes
 * right after. A from-splash flag arrives in the intent, is passed to the restart fragment in its
 * arguments, and survives recreation through onSaveInstanceState. As an IActivationDataGetListener
 * it forwards activation and device-info web responses to the callbacks held by ActivationPrefApp
 * and DeviceInfoApp.
 */
package com.epson.pulsenseview.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.activation.ActivationPrefApp;
import com.epson.pulsenseview.application.activation.IActivationDataGetListener;
import com.epson.pulsenseview.application.deviceInfo.DeviceInfoApp;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.AgainSplashHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.FirmwareUpdateRestartFragment;
import com.epson.pulsenseview.view.pairing.PairingDeviceSearchFragmentEx;

/**
 * ファームアップ完了からの再起動以上のなどのハンドリング.
 */
public class FirmwareUpdateRestartActivity extends BaseBCRActivity implements IActivationDataGetListener {

    /**
     * このアクティビティに対し操作する(Fragment)インストンス
     */
    private FirmwareUpdateRestartFragment firmwareUpdateRestartFragment = null;

    /**
     * 「つなぐ」画面
     */
    private PairingDeviceSearchFragmentEx searchFragment = null;

    /**
     * Splashから開始かどうかの予備フラグ
     */
    private boolean fromSplash = false;

    /**
     * Bundle用KEY 「Splashから開始か」
     */
    public final static String KEY_FROM_SPLASH = "fromSplash";

    /**
     * フラグメントのオーブン.
     *
     * @param fragment フラグメント
     */
    void openFragment(BaseFragment fragment) {
        // Adds only on a fresh start, when the container is still empty; later switches go through
        // replaceFragment.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.activity_error_detail_web, fragment)
                .setTransition(4097)
                .commit();
    }

    /**
     * フラグメント置き換え
     *
     * @param fragment
     * @param forward
     */
    protected void replaceFragment(BaseFragment fragment, boolean forward) {
        // Replace keeps a single fragment in the container; forward uses the same transition value
        // as openFragment, and backward uses the closing one.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_error_detail_web, fragment)
                .setTransition(forward ? 4097 : 8194)
                .commit();
    }

    /**
     * ファームアップ完了からの再起動以上時のリスナ.
     */
    public interface IFirmwareUpdateRestartActivityListener {
        /**
         * 準備完了
         */
        void onResult();
    }

    /**
     * リザルトリスナのレシーバ.
     */
    public interface IFirmwareUpdateRestartActivityResultReceiver {
        /**
         * Called by start before launching, so the caller holds the listener for the result.
         */
        void addFirmwareUpdateRestartActivityListener(IFirmwareUpdateRestartActivityListener listener);

        /**
         * The value start passes as the request code to startActivityForResult.
         */
        int getFirmwareUpdateRestartRequestCode();
    }

    /**
     * このアクティビティのオンクリエイト.
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(LogUtils.m() + ":");

        // Right after super.onCreate the global save state is cleared, on every creation,
        // recreation included.
        super.onCreate(savedInstanceState);

        // 保存状態をクリアする
        Global.getSaveState().clearAll();
        LogUtils.d(LogUtils.m() + ":Global.SaveState:clearAll");

        setContentView(R.layout.activity_error_detail_web);

        if (savedInstanceState == null) {
            //　スプラッシュからの可能性あり
            fromSplash = getIntent().getExtras().getBoolean("FROM_SPLASH");
            firmwareUpdateRestartFragment = new FirmwareUpdateRestartFragment();
            //　Splashからかどうかをフラグメントへ渡す
            Bundle args = new Bundle();
            args.putBoolean(KEY_FROM_SPLASH, fromSplash);
            firmwareUpdateRestartFragment.setArguments(args);
            openFragment(firmwareUpdateRestartFragment);
        } else {
            // After recreation the flag comes from the bundle written by onSaveInstanceState, not
            // from the intent.
            fromSplash = savedInstanceState.getBoolean(KEY_FROM_SPLASH);
            LogUtils.d("Load " + KEY_FROM_SPLASH + ":" + fromSplash);
            BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.activity_error_detail_web);
            // The reference is recovered for whichever fragment the manager restored, and the
            // restart fragment is given the flag again through setFromSplash.
            if (fragment instanceof PairingDeviceSearchFragmentEx) {
                searchFragment = (PairingDeviceSearchFragmentEx) fragment;
            } else if (fragment instanceof FirmwareUpdateRestartFragment) {
                firmwareUpdateRestartFragment = (FirmwareUpdateRestartFragment) fragment;
                firmwareUpdateRestartFragment.setFromSplash(fromSplash);
            }
        }

        // Splashからの再表示の為
        AgainSplashHelper.startActivity(this, savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.d("Save " + KEY_FROM_SPLASH + ":" + fromSplash);
        // Saved under KEY_FROM_SPLASH so that onCreate can restore it.
        outState.putBoolean(KEY_FROM_SPLASH, fromSplash);
    }

    /**
     * BTスキャン画面を開く
     */
    public void openSearchFragment(boolean isNext) {
        //searchFragment
        searchFragment = new PairingDeviceSearchFragmentEx();

        //SearchFragmentに引数を渡す
        Bundle dataBundle = new Bundle();
        // Both flags go to the search fragment in its arguments, marking that it was opened from
        // this activity and this fragment.
        dataBundle.putBoolean("FROM_FIRMWARE_UPDATE_RESTART_ACTIVITY", true);
        dataBundle.putBoolean("FROM_FIRMWARE_UPDATE_RESTART_FRAGMENT", true);
        searchFragment.setArguments(dataBundle);
        // isNext chooses the forward or the backward transition.
        replaceFragment(searchFragment, isNext);
    }

    /**
     * 再びＦｉｒｍｗａｒｅ　Ｕｐｄａｔｅ　Ｒｅｓｔａｒｔ　Ｆｒａｇｍｅｎｔを立ち上げる
     *
     * @param isNext
     */
    public void openFirmwareUpdateRestartFragment(boolean isNext) {
        // Reuses the existing restart fragment when there is one, and replaces its arguments
        // below.
        if (firmwareUpdateRestartFragment == null) {
            firmwareUpdateRestartFragment = new FirmwareUpdateRestartFragment();
        }

        Bundle args = new Bundle();
        args.putBoolean(KEY_FROM_SPLASH, fromSplash);

        //Page2になるように引数をフラグメントに渡す
        args.putString("PageState", FirmwareUpdateRestartFragment.PageState.Page2.name());
        firmwareUpdateRestartFragment.setArguments(args);

        replaceFragment(firmwareUpdateRestartFragment, isNext);
    }

    /**
     * スタート.
     *
     * @param parent リザルトリスナのレシーバーをimplementsした呼び出し元activity
     * @param listener リザルトリスナ
     */
    public static void start(Activity parent, IFirmwareUpdateRestartActivityListener listener, boolean needSplash) {
        Intent intent = new Intent(parent, FirmwareUpdateRestartActivity.class);
        if (parent instanceof IFirmwareUpdateRestartActivityResultReceiver) {
            IFirmwareUpdateRestartActivityResultReceiver receiver =
                    (IFirmwareUpdateRestartActivityResultReceiver) parent;

            // リスナをActivityに登録し、startActivityForResultにてActivity開始
            receiver.addFirmwareUpdateRestartActivityListener(listener);
            // needSplash becomes the "FROM_SPLASH" extra that onCreate reads on a fresh start.
            intent.putExtra("FROM_SPLASH", needSplash);
            parent.startActivityForResult(intent, receiver.getFirmwareUpdateRestartRequestCode());
            parent.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.wait_300ms);
            // The calling activity finishes straight after launching this one.
            parent.finish();
        } else {
            //ここに来る時は実装が悪い
            throw new BadLogicException(parent.getClass().getSimpleName() + " is not implementation "
                    + IFirmwareUpdateRestartActivityListener.class.getSimpleName());
        }
    }



    /**
     * ハードキーを傍受
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed and does nothing here.
            case KeyEvent.KEYCODE_BACK:
                // 戻るボタンは無効
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 同期データ取得イベント
     */
    @Override
    public void onGetActivationData(WebResponseEntity entity) {
        LogUtils.d(LogUtils.m() + ":" + (entity != null ? entity.getStatusCode() : "null"));
        //登録されているコールバック先に通知
        if (ActivationPrefApp.getCallback() != null) {
            // A null entity is reported as WEB_COMMUNICATION_FAIL, otherwise the entity's own
            // error; with no registered callback nothing happens.
            ActivationPrefApp.getCallback().onReadComplete(entity != null ? entity.getLocalError() : LocalError.WEB_COMMUNICATION_FAIL, entity);
        }
    }

    /**
     * デバイス情報取得イベント
     */
    @Override
    public void onResponseDeviceInfo(WebResponseEntity entity) {
        LogUtils.d(LogUtils.m() + ":" + (entity != null ? entity.getStatusCode() : "null"));
        //登録されているコールバック先に通知
        if (DeviceInfoApp.getCallback() != null) {
            // Same forwarding as onGetActivationData, for the callback held by DeviceInfoApp.
            DeviceInfoApp.getCallback().onReadComplete(entity != null ? entity.getLocalError() : LocalError.WEB_COMMUNICATION_FAIL, entity);
        }
    }

}
