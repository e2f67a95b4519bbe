/*
 * Shows the license agreement fragment and, once the user agrees, moves on to LoginSignupActivity,
 * sometimes by way of a location-settings dialog and a help page. Every transition goes through
 * the private startActivity(Class), which shares lock, postponeTransition and nextActivityclass
 * with onPause and onResume. While the activity is paused, the target class is only stored, and
 * onResume then starts it and finishes this activity. onGet copies fetched physical fitness
 * records from the work database into the cache database.
 */
package com.epson.pulsenseview.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.entity.sqlite.WorkPhysicalFitnessRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.AgainSplashHelper;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.model.helper.OsSetting;
import com.epson.pulsenseview.model.sqlite.CachePhysicalFitnessRecordModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkPhysicalFitnessRecordModel;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.epson.pulsenseview.view.license.LicenseFragment;

import java.util.List;

/**
 * 使用許諾画面のActivity
 */
public class LicenseActivity extends BaseBCRActivity implements LicenseFragment.IOnButtonAgreeListener,
        LicenseFragment.IOnButtonNotAgreeListener {

    private LicenseActivity     selfActivity            = this;
    private LicenseFragment     licenseFragment         = null;
    /**
     * True from onPause until the end of onResume; while it is true, startActivity(Class) records
     * the target instead of launching it.
     */
    private boolean             postponeTransition      = false;
    private Object              lock                    = new Object();

    /**
     * Target saved by startActivity(Class) during a pause; onResume launches it whenever it is not
     * null.
     */
    private Class<?>            nextActivityclass       = null;

    /**
     * 画面を開く
     *
     * @param fragment
     */
    void openFragment(BaseFragment fragment) {
        // 4097: TRANSIT_FRAGMENT_OPEN
        getSupportFragmentManager().beginTransaction().add(R.id.activity_license, fragment)
                .setTransition(4097).commit();
    }

    /**
     * 画面を閉じる
     *
     * @param fragment
     */
    void closeFragment(BaseFragment fragment) {
        // 8194: TRANSIT_FRAGMENT_CLOSE
        getSupportFragmentManager().beginTransaction().remove(fragment)
                .setTransition(8194).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.d("LicenseActivity#onCreate");

        setContentView(R.layout.activity_license);

        // Only a fresh start adds a new fragment; after recreation the fragment manager has
        // already restored the old one, so it is looked up by container id rather than adding a
        // second copy.
        if (savedInstanceState == null) {
            licenseFragment = new LicenseFragment();
            openFragment(licenseFragment);
        }
        else {
            licenseFragment = (LicenseFragment) getSupportFragmentManager().findFragmentById(R.id.activity_license);
        }

        // 画面再生成の処理
        AgainSplashHelper.startActivity(this, savedInstanceState);
    }

    @Override
    protected void onPause() {
        // The flag is set under the same lock as startActivity(Class), so a transition requested
        // at the same moment is either launched before the pause or stored for onResume, and never
        // lost.
        synchronized(lock) {
            postponeTransition = true;
            super.onPause();
        }
    }

    @Override
    protected void onResume() {
        synchronized(lock) {
            super.onResume();
            LogUtils.d(LogUtils.m() + ":" + (nextActivityclass != null ? nextActivityclass.toString() : "null"));

            // Example: the help page opened from the location dialog returns, and onActivityResult
            // runs before onResume while the flag is still true, so LoginSignupActivity is stored
            // and then launched here.
            if(nextActivityclass != null) {
                startActivity(new Intent(this, nextActivityclass));
                finish();
            }

            // Cleared last, still inside the lock, so requests made after resuming launch
            // directly.
            postponeTransition = false;

        }
    }

    @Override
    protected void onDestroy() {
        LogUtils.d(LogUtils.m());

        // 画面再生成の処理
        AgainSplashHelper.onDestroy(this);

        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // BACKキーが押されとしたら
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only the back-key press is consumed, so back cannot leave the agreement screen; the
            // matching key-up and all other keys get the default handling.
            return true;
        }
        else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.license, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(LogUtils.m() + ":" + requestCode);

        // Request code 1 is the one passed to ErrorDetailWebActivity.start from the location
        // dialog, so returning from that help page goes on to login whatever the result code.
        if(requestCode == 1) {
            startActivity(LoginSignupActivity.class);
        }
    }

    // region Listener
    @Override
    public void onButtonAgreeClicked() {
        LogUtils.d(LogUtils.m());

        final int activationStep = PreferencesUtils.getInt("activation_step");
        // Agreeing is allowed only while activation_step is 0 or below; a larger stored step
        // throws BadLogicException before anything is changed.
        if (activationStep > 0) {
            throw new BadLogicException("アクティベーションステップがおかしい: " + activationStep);
        }

        // Step 1 is stored before any dialog opens, so it is set even if the user stays on this
        // screen.
        PreferencesUtils.setInt("activation_step", 1);

        // The location dialog appears only when the country is neither USA nor Canada and GPS and
        // Wi-Fi are both off; otherwise the else branch goes straight to login.
        if (EnvironmentPreferenceHelper.getCountry() != EnvironmentPreferenceHelper.CountryType.USA
                && EnvironmentPreferenceHelper.getCountry() != EnvironmentPreferenceHelper.CountryType.CANADA
                && (!OsSetting.isGpsEnabled(this) && !OsSetting.isWifiEnabled(this))) {

            DialogHelper.openCommonDialog(this, LocalError.LOCATION, new CommonDialog.CommonDialogListener() {
                @Override
                public void onButtonClick(CommonDialog dialog, int button) {
                    // Only the negative button goes on to login; any other button just unlocks and
                    // leaves the user on this screen.
                    if (button == DialogInterface.BUTTON_NEGATIVE) {
                        startActivity(LoginSignupActivity.class);
                    }
                    OnClickStopper.unlock();
                }

                @Override
                public void onDetailButtonClick(LocalError localError) {
                    OnClickStopper.unlock();
                    // Uses request code 1, which onActivityResult maps to the login transition.
                    ErrorDetailWebActivity.start(
                            selfActivity,
                            HelpUrl.getHelpLocalErrorURL(localError),
                            1);
                }

                @Override
                public void onCancel() {
                    startActivity(LoginSignupActivity.class);
                    OnClickStopper.unlock();
                }
            });
        } else {
            startActivity(LoginSignupActivity.class);
            OnClickStopper.unlock();
        }
    }

    @Override
    public void onButtonNotAgreeClicked() {
        LogUtils.d("onButtonNotAgreeClicked");

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.information_alert);
        // Declining only shows an information message; both OK and cancel unlock clicks and keep
        // this screen, so the user cannot go on without agreeing.
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtils.d("onOKClicked");
                OnClickStopper.unlock();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogUtils.d("onCancel");
                OnClickStopper.unlock();
            }
        });

        builder.create().show();

    }
    // endregion

    private void startActivity(Class<?> activityClass) {
        synchronized(lock) {
            // A launch during a pause is deferred; otherwise finish() closes this screen right
            // after the next activity is started.
            if(!postponeTransition) {
                startActivity(new Intent(this, activityClass));
                finish();
            } else {
                nextActivityclass = activityClass;
            }
        }
    }

    @Override
    public void onGet(LocalError localError, WebResponseEntity webResponseEntity) {
        LogUtils.d(LogUtils.m() + ":" +
                "localError:" + localError + ":" + webResponseEntity.getEpsonWebRequestCode());

        // Failed requests and other request codes are ignored.
        if(localError == LocalError.ERROR_NONE && webResponseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_PHYSICAL_FITNESS) {
            final Database work = Database.open(true);
            final List<WorkPhysicalFitnessRecordEntity> workPhysicalFitnessEntities = WorkPhysicalFitnessRecordModel.selectAll(work);
            // The cache database is opened only when the work query returned rows; each of those
            // rows is inserted into or updated in the cache.
            if (!workPhysicalFitnessEntities.isEmpty()) {
                final Database cache = Database.open(false);
                CachePhysicalFitnessRecordModel.insertOrUpdateAll(cache, workPhysicalFitnessEntities);
            }
        }
    }
}
