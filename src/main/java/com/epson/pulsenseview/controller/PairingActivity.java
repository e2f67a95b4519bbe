/*
 * Hosts the device-pairing search fragment, blocks the Back key, and relays web responses for
 * activation data and device info to whatever callback ActivationPrefApp or DeviceInfoApp
 * currently holds. onCreate clears the saved login ID and password before showing the fragment,
 * and hands the saved state to AgainSplashHelper, whose onDestroy counterpart runs when this
 * activity is destroyed. checkAndShowRebootAlert shows the reboot confirmation at most once per
 * instance, tracked by isAlertClosed.
 */
package com.epson.pulsenseview.controller;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.activation.ActivationPrefApp;
import com.epson.pulsenseview.application.activation.IActivationDataGetListener;
import com.epson.pulsenseview.application.deviceInfo.DeviceInfoApp;
import com.epson.pulsenseview.application.deviceInfo.IDeviceInfoListener;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.AgainSplashHelper;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.RebootConfirmHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.pairing.PairingDeviceSearchFragmentEx;

public class PairingActivity extends BaseBCRActivity implements IActivationDataGetListener, IDeviceInfoListener {
    /**
     * Created in onCreate with isSetting set to false and placed in the pairing container.
     */
    PairingDeviceSearchFragmentEx search;
    /**
     * Set true once the reboot dialog has been opened and never reset, which limits the dialog to
     * one showing per instance.
     */
    boolean isAlertClosed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(LogUtils.m());
        super.onCreate(savedInstanceState);
        // Saved login ID and password are removed each time this screen is created.
        PreferencesUtils.remove(PreferencesKey.LOGINID);
        PreferencesUtils.remove(PreferencesKey.PASSWORD);
        setContentView(R.layout.activity_pairing);

        search = new PairingDeviceSearchFragmentEx();
        Bundle param = new Bundle();
        // Argument read by the fragment; false for this screen.
        param.putBoolean("isSetting", false);
        search.setArguments(param);
        openFragment(search);

        // Receives the saved state; AgainSplashHelper.onDestroy in onDestroy is its counterpart.
        AgainSplashHelper.startActivity(this, savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * セキュリティ設定が変わった場合、再起動確認ダイアログを一度だけ表示します。
     */
    public void checkAndShowRebootAlert() {
        if (isAlertClosed) {
            LogUtils.d(LogUtils.m() + "from Security to Non-Security. already closed alert.");
            return;
        }
        // The dialog is shown whenever the security setting changed; the reboot state only chooses
        // between a debug and a warning log.
        if (RebootConfirmHelper.isSecurityChanged()) {
            if (RebootConfirmHelper.isRebooted()) {
                LogUtils.d("from Security to Non-Security. State is rebooted ...ok.");
            } else {
                LogUtils.w("from Security to Non-Security. State is rebooted ...ng.");
            }
            if (!isAlertClosed) {
                DialogHelper.openRebootConfirmDialog(this);
                // Marked after opening so later calls return at the first check.
                isAlertClosed = true;
            }
        }
    }

    @Override
    protected void onDestroy() {
        AgainSplashHelper.onDestroy(this);
        // ダイアログは閉じる（背面に残らないように）
        DialogHelper.closeNetworkProgress();
        super.onDestroy();
    }

    void openFragment(BaseFragment fragment) {
        // replace keeps only one fragment in R.id.pairing.
        getSupportFragmentManager().beginTransaction().replace(R.id.pairing, fragment).commit();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * 戻るキーを無効にする
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the Back key's down event is consumed; its up event and all other keys go to the
        // default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onGetActivationData(WebResponseEntity webResponseEntity) {
        LogUtils.d(LogUtils.m() + ":" + (webResponseEntity != null ? webResponseEntity.getStatusCode() : "null"));
        // With no registered callback the response is dropped.
        if (ActivationPrefApp.getCallback() != null) {
            // レスポンスがnullの場合ネットワークエラーを設定する
            LocalError localError = LocalError.WEB_COMMUNICATION_FAIL;
            if (webResponseEntity != null) {
                // A non-null response supplies its own error, which may be ERROR_NONE on success.
                localError = webResponseEntity.getLocalError();
            }
            ActivationPrefApp.getCallback().onReadComplete(localError, webResponseEntity);
        }
    }

    @Override
    public void onResponseDeviceInfo(WebResponseEntity webResponseEntity) {
        LogUtils.d(LogUtils.m() + ":" + (webResponseEntity != null ? webResponseEntity.getStatusCode() : "null"));
        // With no registered callback the response is dropped; a null response is reported as
        // WEB_COMMUNICATION_FAIL.
        if (DeviceInfoApp.getCallback() != null) {
            // レスポンスがnullの場合ネットワークエラーを設定する
            LocalError localError = LocalError.WEB_COMMUNICATION_FAIL;
            if (webResponseEntity != null) {
                localError = webResponseEntity.getLocalError();
            }
            DeviceInfoApp.getCallback().onReadComplete(localError, webResponseEntity);
        }
    }
}
