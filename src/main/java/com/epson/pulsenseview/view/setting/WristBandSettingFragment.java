/*
 * Shows the wristband settings screen and lets the user edit it: it reads device values cached in
 * preferences, draws them into rows through AQuery, and writes each change from a switch or dialog
 * straight back into preferences. On creation it asks the hosting activity, as an
 * ISettingController, to fetch the device settings. On leaving with changes it asks the activity
 * to send them, and then hands itself to the parent SettingsFragment to be closed. The isOpen and
 * isClose flags decide which request retry() makes and what onCompleteSettingPref does with the
 * reply. While a firmware, alarm or sleep child screen is open, view updates, replies and back
 * presses are forwarded to it when it implements the matching interface. When the connected device
 * is named PS-600, vibration is kept as bit flags with a notice-timing row, and the LED row is
 * hidden.
 */
package com.epson.pulsenseview.view.setting;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.ble.constant.Vibration;
import com.epson.pulsenseview.constant.CommonDialogType;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.ErrorDetailWebActivity;
import com.epson.pulsenseview.controller.IHardKeyListener;
import com.epson.pulsenseview.controller.ISettingController;
import com.epson.pulsenseview.entity.sqlite.WorkAlarmSettingRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.MotionEventSplittingHelper;
import com.epson.pulsenseview.helper.NewBadgeHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkAlarmSettingRecordsModel;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PermanentPreferencesUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.epson.pulsenseview.view.dialog.InformationZoneDialog;
import com.epson.pulsenseview.view.dialog.LedDialog;
import com.epson.pulsenseview.view.dialog.NoticeTimingDialog;

import java.util.EnumSet;
import java.util.List;

/**
 * ウェアラブル機器設定画面
 */
public class WristBandSettingFragment extends BaseFragment implements IView, ISettingController, IHardKeyListener {

    /**
     * Shown as the firmware version only while deviceFirmwareVersionUndetermined is true and no
     * version was supplied through setDeviceFirmwareVersion.
     */
    private static final String DEVICE_FIRMWARE_VERSION_UNDETERMINED = "--.--"; //ファームウェア未設定を示す
    
    /**
     * Built in onCreateView on the inflated view; updateView returns before touching any row while
     * it is still null.
     */
    private AQuery aq; //!< view aq

    /**
     * Only ever assigned true in this class. When true, the notification-link row gets its click
     * handler, and updateView hides the row only if getNotificationAction finds no settings
     * action.
     */
    private boolean isNotificationLinkEnable = true;
    
    private final static int NOTIFICATION = 123;
    /**
     * Static cache filled by getNotificationAction and shared by every instance of this fragment;
     * it stays null when the lookup fails, so the next call tries the lookup again.
     */
    private static String notificationAction;
    
    /**
     * Set when the firmware, alarm or sleep row adds a child screen and reset to null in
     * onChildFragmentClosed. While it is non-null, updateView, onHttpComplete,
     * onCompleteSettingPref and onBackKeyPressed forward to it when it implements IView,
     * ISettingController or IHardKeyListener.
     */
    private Fragment child = null; //!< 子Fragment

    /**
     * Saved and restored under the key "isClose", so a recreated fragment skips the initial fetch
     * in onCreateView; onCompleteSettingPref closes the screen after a successful reply while this
     * is true.
     */
    private boolean isClose = false; //!< 戻る多重呼び出し監視 (不正なFragment操作を防ぐ)
    
    private final static boolean FIRMUPDATE_RELEASE = true;

    /**
     * Picks the request retry() makes: true fetches the device settings and false sends them. It
     * is set true before each fetch and cleared after a successful fetch reply or before a send.
     */
    private boolean isOpen = false;
    
    /**
     * Refreshed from Global.getBle().isPairing() on every updateView run and used there to enable
     * the firmware row and, together with the battery level, the notification rows.
     */
    private boolean isPairing = false; //ペアリングの有無
    
    //以下の項目のオリジナルを保持し、現在値と比較してDarty設定を判定する。
    // オリジナル
    private String  deviceLedOriginal;
    /**
     * Baselines for checkDarty: first copied from preferences in onCreateView, then replaced with
     * fetched values after each successful fetch in onCompleteSettingPref.
     */
    private String  deviceVibrationOriginal;
    private long informationZoneOriginal;
    private boolean deviceMailOriginal;
    private boolean devicePhoneOriginal;
    private boolean deviceScheduleOriginal;
    /**
     * Snapshotted together with the other baselines after a successful fetch.
     */
    private long vibrationFlagDetailOriginal;
    /**
     * Current vibration bit flags read from VIBRATION_FLAG_DETAIL in updateView. For PS-600, zero
     * means vibration off, and the ZONE_UPPER and ZONE_LOWER bits pick the notice-timing label.
     */
    private long vibrationFlagDetail;
    // カレント
    private boolean device_mail;
    private boolean device_phone;
    private boolean device_schedule;
    /**
     * Current values, refreshed from preferences by both updateView and checkDarty and compared
     * against the baselines above.
     */
    private String  device_led;
    private String  device_vibration;
    private long information_zone;
    /**
     * Sleep values kept as stored strings; updateView turns null into an empty string before
     * comparing them.
     */
    private String  sleep_setting_enable;
    private String  sleep_start_time;
    private String  sleep_end_time;

    private Bundle savedInstanceState;
    /**
     * Bound in onCreateView. Their listeners write every change straight into preferences,
     * including changes made from code through setChecked, which fire the listener only when the
     * checked state actually changes.
     */
    private Switch switchVibration;
    private Switch switchPhone;
    private Switch switchMail;
    private Switch switchSchedule;

    //バッテリー残量
    private int battery_level;

    /**
     * Opened in onCreateView and read on each updateView run to count the enabled alarms through
     * WorkAlarmSettingRecordsModel.selectAll.
     */
    private Database database;

    @SuppressWarnings("unused")
    private static final int NOTIFICATION2 = 234;

    //ファームウェアバージョンが未取得の場合
    private boolean deviceFirmwareVersionUndetermined = false;
    /**
     * True while the firmware version is not yet known. updateView then shows the value from
     * setDeviceFirmwareVersion, or DEVICE_FIRMWARE_VERSION_UNDETERMINED when that value is null,
     * instead of the stored DEVICE_FIRMWARE_VERSION. A successful reply to any of the four handled
     * types in onCompleteSettingPref sets it back to false.
     */
    public void setDeviceFirmwareVersionUndetermined(boolean deviceFirmwareVersionUndetermined) {
        this.deviceFirmwareVersionUndetermined = deviceFirmwareVersionUndetermined;
    }
    //ファームウェアバージョン
    private String deviceFirmwareVersion = null;
    /**
     * Used only while deviceFirmwareVersionUndetermined is true, and shown at the next updateView
     * run.
     */
    public void setDeviceFirmwareVersion(String deviceFirmwareVersion) {
        this.deviceFirmwareVersion = deviceFirmwareVersion;
    }

    // 通知連携設定画面への遷移中にかけたクリックロック
    private boolean mLockByNotificationChange;

    /**
     * Registered as a field initializer, so it exists before the fragment is created, as AndroidX
     * requires. The callback ignores isGranted: granted or denied, the READ_PHONE_STATE request
     * always leads to the notification settings screen.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
        gotoAndroidNotificationSettings();
    });
    /*------------------------------------------------------------------------------------------------------------------------------------------*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored true value makes onCreateView skip the initial fetch and leaves the next back
        // press to refetch.
        if(savedInstanceState != null){
            isClose = savedInstanceState.getBoolean("isClose");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        outState.putBoolean("isClose", isClose);
    }
    /*------------------------------------------------------------------------------------------------------------------------------------------*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(LogUtils.m());

        this.savedInstanceState = savedInstanceState;

        // view
        View view = inflater.inflate(R.layout.fragment_setting_wrist_band, container, false);

        // aq
        aq = new AQuery(getActivity(),view);

        // 戻るボタン
        aq.id(R.id.back_button).clicked(this, "onBackButtonClicked");

        // 設定
        aq.id(R.id.tableRowLastUpdate    ).clicked(this, "onButtonLastUpdateClicked");
        // AQuery's clicked(handler, name) finds the handler method by this name string, so each
        // on...Clicked method must stay public, take a single View and keep exactly the name given
        // here; a renamed method is no longer called.
        aq.id(R.id.tableRowLed           ).clicked(this, "onButtonLedClicked");
        aq.id(R.id.tableRowVibration     ).clicked(this, "onButtonVibrationClicked");
        aq.id(R.id.tableRowInformationZone).clicked(this, "onButtonInformationZoneClicked");
        aq.id(R.id.tableRowNoticeTiming     ).clicked(this, "onButtonNoticeTimingClicked");
        aq.id(R.id.tableRowMail          ).clicked(this, "onButtonMailClicked");
        aq.id(R.id.tableRowPhone         ).clicked(this, "onButtonPhoneClicked");
        aq.id(R.id.tableRowSchedule      ).clicked(this, "onButtonScheduleClicked");

        //通知連携設定ボタン
        if( isNotificationLinkEnable ) {
            // Bound only when the link is enabled; otherwise the row has no click handler, and
            // updateView hides it.
            aq.id(R.id.textViewNotificationLink).clicked(this,"onButtonNotificationLinkClicked");
        }

        aq.id(R.id.tableRowAlarm           ).clicked(this,"onButtonAlarmClicked");
        aq.id(R.id.tableRowSleep           ).clicked(this,"onButtonSleepClicked");
        aq.id(R.id.tableRowErrorLowTemparature).clicked(this,"onButtonErrorLowTemparatureClicked");
        aq.id(R.id.tableRowErrorOtherError).clicked(this,"onButtonErrorOtherErrorClicked");

        // updateView also makes this row unclickable and grey while no device is paired.
        aq.id(R.id.tableRowFirmware       ).clicked(this,"onButtonFirmwareClicked");

        // Both the vibration row, through onButtonVibrationClicked, and updateView, through
        // setChecked, reach this listener whenever the switch state really changes.
        switchVibration = view.findViewById(R.id.switchVibration);
        switchVibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if( isChecked ) {
                    // DEVICE_VIBRATION is stored as "1" or "0" for every device; for PS-600,
                    // updateView reads the flag bits instead of this value.
                    PreferencesUtils.setString(PreferencesKey.DEVICE_VIBRATION, "1");
                } else {
                    PreferencesUtils.setString(PreferencesKey.DEVICE_VIBRATION, "0");
                }

                // The PS-600 branch depends on the device name reported at the moment of the
                // change.
                if( "PS-600".equals( Global.getBle().getConnectingDeviceName() ) ) {
                    // Turning on with no stored flags builds them from 0: NOTIFICATION, ALARM and
                    // WARN_AND_ERROR plus both zones (timing 0). Flags already stored are kept.
                    if(isChecked){
                        if( PreferencesUtils.getLong(PreferencesKey.VIBRATION_FLAG_DETAIL) == 0L ) {
                            EnumSet<Vibration> vibEnum = Vibration.makeEnumSet( 0L );
                            vibEnum.add(Vibration.NOTIFICATION);
                            vibEnum.add(Vibration.ALARM);
                            vibEnum.add(Vibration.WARN_AND_ERROR);
                            changeVibrationFragDetailNoticeTiming( vibEnum, 0);
                        }
                    } else {
                        // Turning off clears every flag bit; updateView reads zero as off and
                        // hides the notice-timing row.
                        PreferencesUtils.setLong(PreferencesKey.VIBRATION_FLAG_DETAIL, 0L);
                    }
                    // updateView posts its work, so the redraw runs after this listener returns.
                    // The switch state it then sets matches the flags just written, so it causes
                    // no further change.
                    updateView();
                }
            }
        });

        // The mail, phone and schedule listeners store the new state as a plain boolean;
        // setNotificationFalse and updateView also reach them through setChecked.
        switchMail = view.findViewById(R.id.switchMail);
        switchMail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtils.d("switchMailonCheckedChanged");

                PreferencesUtils.setBoolean(PreferencesKey.DEVICE_MAIL, isChecked);
            }
        });

        switchPhone = view.findViewById(R.id.switchPhone);
        switchPhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtils.d("switchPhone:onCheckedChanged");

                PreferencesUtils.setBoolean(PreferencesKey.DEVICE_PHONE, isChecked);
            }
        });

        switchSchedule = view.findViewById(R.id.switchSchedule);
        switchSchedule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtils.d("switchSchedule:onCheckedChanged");

                PreferencesUtils.setBoolean(PreferencesKey.DEVICE_SCHEDULE, isChecked);
            }
        });

        //sqlite
        database = Database.open(true);

        // キャッシュからデータを取得
        deviceLedOriginal        = PreferencesUtils.getString(PreferencesKey.DEVICE_LED);
        // This baseline comes from cached preferences before the fetch below has returned;
        // onCompleteSettingPref replaces it with the fetched values on success.
        deviceVibrationOriginal  = PreferencesUtils.getString(PreferencesKey.DEVICE_VIBRATION);
        informationZoneOriginal  = PreferencesUtils.getLong(PreferencesKey.INFORMATION_ZONE);
        deviceMailOriginal       = PreferencesUtils.getBoolean(PreferencesKey.DEVICE_MAIL);
        devicePhoneOriginal      = PreferencesUtils.getBoolean(PreferencesKey.DEVICE_PHONE);
        deviceScheduleOriginal   = PreferencesUtils.getBoolean(PreferencesKey.DEVICE_SCHEDULE);

        LogUtils.d("checkDarty(): deviceLedOriginal = "       + deviceLedOriginal      );
        LogUtils.d("checkDarty(): deviceVibrationOriginal = " + deviceVibrationOriginal);
        LogUtils.d("checkDarty(): informationZoneOriginal = " + informationZoneOriginal);
        LogUtils.d("checkDarty(): deviceMailOriginal = "      + deviceMailOriginal     );
        LogUtils.d("checkDarty(): devicePhoneOriginal = "     + devicePhoneOriginal    );
        LogUtils.d("checkDarty(): deviceScheduleOriginal = "  + deviceScheduleOriginal );

        // 表示更新
        updateView();

        // 閉じる処理中でなければ設定を取得する
        if(!isClose){
            // isOpen makes retry fetch rather than send; when a restored isClose is true, no
            // request is made here.
            isOpen = true;
            retry();
        }

        return view;
    }
    /*------------------------------------------------------------------------------------------------------------------------------------------*/
    /**
     * ライフサイクルOnStart
     */
    @Override
    public void onStart() {
        LogUtils.d(LogUtils.m());
        
        super.onStart();

        // タッチイベントの分割を無効化
        MotionEventSplittingHelper.disable(getView());
    }
    
    @Override
    public void onResume() {
        LogUtils.d("onResume");

        //マスク再開支援
        SettingBaseMaskFragment.resumeMask(this);

        // Set by gotoAndroidNotificationSettings when it took the click lock; coming back from the
        // system settings screen releases that lock here.
        if (mLockByNotificationChange ) {
            OnClickStopper.unlock();
            mLockByNotificationChange = false;
        }
        super.onResume();
    }
    
    @Override
    public void updateView() {
        // All work is posted to the main looper, so updateView can be called from switch
        // listeners, HTTP callbacks or completion callbacks on any thread, and the redraw runs
        // after the caller returns. Each run reads preferences again, so calling it twice just
        // draws the same state twice.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            // Per-run values used only inside this runnable; the other settings go into fields
            // shared with checkDarty.
            String last_update;                  //最終更新日時
            String ble_general_measure_error;    //Bluetooth Smart 汎用計測エラー
            String ble_skin_temperature_error;   //Bluetooth Smart 皮膚温度計測エラー
            String device_serial_no;             //Bluetooth Smart ファームウェアシリアル
            String device_firmware_version;      //Bluetooth Smart ファームウェアバージョン

            @Override
            public void run() {
                LogUtils.d(LogUtils.m());

                // The child is refreshed first, even when this fragment's own views are not ready.
                if (child instanceof IView) {
                    ((IView) child).updateView();
                }
                
                // Returns before touching views when onCreateView has not run yet or the fragment
                // is detached from its activity.
                if (aq == null) {
                    return;
                }
                
                if (getActivity() == null) {
                    return;
                }

                // キャッシュからデータを取得
                last_update               = PermanentPreferencesUtils.getString (PreferencesKey.LAST_UPDATE);
                battery_level             = PreferencesUtils.getInt    (PreferencesKey.BATTERY_LEVEL);
                device_led                = PreferencesUtils.getString (PreferencesKey.DEVICE_LED);
                device_vibration          = PreferencesUtils.getString (PreferencesKey.DEVICE_VIBRATION);
                information_zone          = PreferencesUtils.getLong(PreferencesKey.INFORMATION_ZONE);
                vibrationFlagDetail       = PreferencesUtils.getLong(PreferencesKey.VIBRATION_FLAG_DETAIL);
                device_mail               = PreferencesUtils.getBoolean(PreferencesKey.DEVICE_MAIL);
                device_phone              = PreferencesUtils.getBoolean(PreferencesKey.DEVICE_PHONE);
                device_schedule           = PreferencesUtils.getBoolean(PreferencesKey.DEVICE_SCHEDULE);
                sleep_setting_enable      = PreferencesUtils.getString (PreferencesKey.SLEEP_SETTING_ENABLE);
                sleep_start_time          = PreferencesUtils.getString (PreferencesKey.SLEEP_START_TIME);
                sleep_end_time            = PreferencesUtils.getString (PreferencesKey.SLEEP_END_TIME);
                ble_general_measure_error = PreferencesUtils.getString(PreferencesKey.BLE_GENERAL_MEASURE_ERROR);
                ble_skin_temperature_error = PreferencesUtils.getString(PreferencesKey.BLE_SKIN_TEMPERATURE_ERROR);
                device_serial_no          = PreferencesUtils.getString (PreferencesKey.DEVICE_SERIAL_NO);
                device_firmware_version   = PreferencesUtils.getString (PreferencesKey.DEVICE_FIRMWARE_VERSION);

                // While the version is undetermined, the stored version is replaced: the supplied
                // version wins, else the placeholder constant.
                if(deviceFirmwareVersionUndetermined){
                    if(deviceFirmwareVersion != null ) {
                        device_firmware_version = deviceFirmwareVersion;
                    } else {
                        device_firmware_version = DEVICE_FIRMWARE_VERSION_UNDETERMINED;
                    }
                }

                LogUtils.d("last_update = " + last_update);
                LogUtils.d("battery_level = " + battery_level);
                LogUtils.d("device_led = " + device_led);
                LogUtils.d("device_vibration = " + device_vibration);
                LogUtils.d("information_zone = " + information_zone);
                LogUtils.d("vibrationFlagDetail = " + vibrationFlagDetail);
                LogUtils.d("device_mail = " + device_mail);
                LogUtils.d("device_phone = " + device_phone);
                LogUtils.d("device_schedule = " + device_schedule);
                LogUtils.d("sleep_setting_enable = " + sleep_setting_enable);
                LogUtils.d("sleep_start_time = " + sleep_start_time);
                LogUtils.d("sleep_end_time = " + sleep_end_time);
                LogUtils.d("ble_general_measure_error = " + ble_general_measure_error);
                LogUtils.d("ble_skin_temperature_error = " + ble_skin_temperature_error);
                LogUtils.d("device_serial_no = " + device_serial_no);
                LogUtils.d("device_firmware_version = " + device_firmware_version);

                //ペアリング中かつバッテリー残量が取得済みの場合のみ残量を表示する。
                isPairing = Global.getBle().isPairing();
                // A negative battery level counts as not yet read. With pairing and level 40, the
                // ring is set to 40. With level -1, the device icon and ring are hidden, the
                // unconnected icon is shown, and the value text is cleared.
                if( isPairing && battery_level >= 0) {
                    int progressBarLevel = battery_level;

                    // バッテリー残量のセット
                    aq.id(R.id.imageViewBattery).visibility(View.VISIBLE);         //デバイスアイコン
                    aq.id(R.id.progressBarBattery).visibility(View.VISIBLE);
                    aq.id(R.id.progressBarBattery).getProgressBar().setProgress(progressBarLevel); //進捗リング（％表示）
                    aq.id(R.id.textViewBattery).visibility(View.GONE);         //未接続デバイスアイコン
                } else {
                    aq.id(R.id.imageViewBattery).visibility(View.GONE);        //デバイスアイコン
                    aq.id(R.id.progressBarBattery).visibility(View.GONE);      //進捗リング（％表示）
                    aq.id(R.id.textViewBattery).visibility(View.VISIBLE);      //未接続デバイスアイコン
                    aq.id(R.id.textViewBatteryValue).text("");                 //未接続デバイス--%額面
                }
                
                // Null strings become empty so that the equals calls below cannot throw. An empty
                // LED or vibration value matches none of the codes and leaves that row as it was.
                if (last_update == null) {
                    last_update = "";
                }
                if (device_led == null) {
                    device_led = "";
                }
                if (device_vibration == null) {
                    device_vibration = "";
                }
                if (sleep_setting_enable == null) {
                    sleep_setting_enable = "";
                }
                if (sleep_start_time == null) {
                    sleep_start_time = "";
                }
                if (sleep_end_time == null) {
                    sleep_end_time = "";
                }

                if (ble_general_measure_error == null) {
                    ble_general_measure_error = "";
                }
                if (ble_skin_temperature_error == null) {
                    ble_skin_temperature_error = "";
                }

                // PS-600 であれば LED項目を非表示にする
                if( "PS-600".equals( Global.getBle().getConnectingDeviceName() ) ) {
                    // LED項目の非表示
                    aq.id(R.id.tableRowLed).visibility(View.GONE);
                }else {
                    // ＬＥＤ表示設定反映
                    if( device_led.equals("0") ) {
                        // LED codes "0" to "3" select the off, tap, flash and on labels; any other
                        // value keeps the previous text.
                        aq.id(R.id.textViewLed).text( getActivity().getString(R.string.setting_led_off) );
                    } else if( device_led.equals("1") ) {
                        aq.id(R.id.textViewLed).text( getActivity().getString(R.string.setting_led_tap) );
                    } else if( device_led.equals("2") ) {
                        aq.id(R.id.textViewLed).text( getActivity().getString(R.string.setting_led_flash) );
                    } else if( device_led.equals("3") ) {
                        aq.id(R.id.textViewLed).text( getActivity().getString(R.string.setting_led_on) );
                    }
                }
                
                // 情報ゾーン表示設定反映
                if( information_zone == 0 ) {
                    // Zone codes 0 to 3 select the nothing, fat burn, aerobic and anaerobic
                    // labels; any other value leaves the text unchanged.
                    aq.id(R.id.textViewInformationZone).text( getActivity().getString(R.string.setting_information_zone_nothing  ) );
                } else if( information_zone == 1 ) {
                    aq.id(R.id.textViewInformationZone).text( getActivity().getString(R.string.setting_information_zone_fat_burn  ) );
                } else if( information_zone == 2 ) {
                    aq.id(R.id.textViewInformationZone).text( getActivity().getString(R.string.setting_information_zone_aerobic   ) );
                } else if( information_zone == 3 ) {
                    aq.id(R.id.textViewInformationZone).text( getActivity().getString(R.string.setting_information_zone_anaerobic) );
                }

                //振動設定反映
                if( "PS-600".equals( Global.getBle().getConnectingDeviceName() ) ) {
                    //PS-600の場合は通知タイミング項目を表示する。

                    if( ( vibrationFlagDetail & ( 1 << Vibration.ZONE_UPPER.ordinal() ) ) ==    ( 1 << Vibration.ZONE_UPPER.ordinal() )
                            && ( vibrationFlagDetail & ( 1 << Vibration.ZONE_LOWER.ordinal() ) ) ==    ( 1 << Vibration.ZONE_LOWER.ordinal() ) ) {

                        //両方の場合
                        aq.id(R.id.textViewNoticeTiming).text( getActivity().getString(R.string.setting_notice_timing_both ) );

                    } else if( ( vibrationFlagDetail & ( 1 << Vibration.ZONE_UPPER.ordinal() ) ) ==    ( 1 << Vibration.ZONE_UPPER.ordinal() ) ) {

                        //上回った場合
                        aq.id(R.id.textViewNoticeTiming).text( getActivity().getString(R.string.setting_notice_timing_over ) );

                    } else if( ( vibrationFlagDetail & ( 1 << Vibration.ZONE_LOWER.ordinal() ) ) ==    ( 1 << Vibration.ZONE_LOWER.ordinal() ) ) {

                        //下回った場合
                        aq.id(R.id.textViewNoticeTiming).text( getActivity().getString(R.string.setting_notice_timing_under ) );
                    }

                    // The label above tests each zone bit with the mask 1 << ordinal. Both
                    // ZONE_UPPER and ZONE_LOWER set gives the both label, only one set gives the
                    // over or under label, and with neither set the text stays as it was. Any
                    // nonzero flag value turns the switch on and shows the timing row.
                    if( vibrationFlagDetail == 0 ) {
                        //OFF
                        switchVibration.setChecked( false );
                        aq.id(R.id.tableRowNoticeTiming).visibility(View.GONE);
                    } else {
                        //ON
                        switchVibration.setChecked( true  );
                        aq.id(R.id.tableRowNoticeTiming).visibility(View.VISIBLE);
                    }
                } else {
                    // 振動表示設定反映
                    if( device_vibration.equals("0") ) {
                        // Devices other than PS-600 use only DEVICE_VIBRATION; a value other than
                        // "0" or "1" leaves the switch as it is, and the timing row stays hidden.
                        switchVibration.setChecked( false );
                    } else if( device_vibration.equals("1") ) {
                        switchVibration.setChecked( true  );
                    }
                    aq.id(R.id.tableRowNoticeTiming).visibility(View.GONE);
                }

                // business_service_idが有効な場合は通知設定を非表示にする
                boolean business_service_id = PreferencesUtils.getBoolean(PreferencesKey.BUSINESS_SERVICE_ID);
                // The notification block is only ever hidden here; a later false value does not
                // make it visible again.
                if( business_service_id == true ) {
                    aq.id(R.id.linearLayoutNotifications).visibility(View.GONE);
                }

                // 通知設定反映
                if( isPairing && battery_level >= 0) {

                    // Notification rows are usable only under the same pairing and battery test as
                    // the battery ring.
                    switchMail.setEnabled( true );
                    switchPhone.setEnabled( true );
                    switchSchedule.setEnabled( true );

                    aq.id(R.id.tableRowMail    ).enabled(true);
                    aq.id(R.id.tableRowPhone   ).enabled(true);
                    aq.id(R.id.tableRowSchedule).enabled(true);

                    // setChecked fires the listeners only on a state change, and they write the
                    // same value back to preferences.
                    switchMail.setChecked( device_mail );
                    switchPhone.setChecked( device_phone );
                    switchSchedule.setChecked( device_schedule );

                } else {

                    // While unpaired, the switches keep their last checked state and are only
                    // disabled.
                    aq.id(R.id.tableRowMail    ).enabled(false);
                    aq.id(R.id.tableRowPhone   ).enabled(false);
                    aq.id(R.id.tableRowSchedule).enabled(false);

                    switchMail.setEnabled( false );
                    switchPhone.setEnabled( false );
                    switchSchedule.setEnabled( false );
                }

                //アラーム設定からDBの内容を取得
                List<WorkAlarmSettingRecordEntity> settingRecords = WorkAlarmSettingRecordsModel.selectAll(database);
                // count is only logged; the ON/OFF label depends on enable_count alone.
                int count = settingRecords.size();
                LogUtils.d("count = " + count);

                // 0件ならＯＮのアラームは存在しない 1件以上あれば存在
                int enable_count = 0;

                for(int i = 0; i < settingRecords.size(); i++ ) {

                    String deleteFlag        = settingRecords.get(i).getDeleteFlag();       //削除フラグ
                    String enableFlag        = settingRecords.get(i).getEnableFlag();       //有効フラグ
                    LogUtils.d("alarmNo[" + i + "] = "       + settingRecords.get(i).getAlarmNo() );
                    LogUtils.d("enableFlag[" + i + "] = "    + settingRecords.get(i).getEnableFlag() );
                    LogUtils.d("alarmTime[" + i + "] = "     + settingRecords.get(i).getAlarmTime() );
                    LogUtils.d("moveDay[" + i + "] = "       + settingRecords.get(i).getMoveDay() );
                    LogUtils.d("checkWindow[" + i + "] = "   + settingRecords.get(i).getCheckWindow() );
                    LogUtils.d("deleteFlag[" + i + "] = "    + settingRecords.get(i).getDeleteFlag() );
                    LogUtils.d("createdAt[" + i + "] = "     + settingRecords.get(i).getCreatedAt() );
                    LogUtils.d("updatedAt[" + i + "] = "     + settingRecords.get(i).getUpdatedAt() );

                    //未削除かつ有効なアラームのみ数える。
                    if( deleteFlag.equals("0") && enableFlag.equals("1")) {

                        // A record counts only with deleteFlag "0" and enableFlag "1". For three
                        // records with (delete, enable) of (0,1), (1,1) and (0,0), enable_count is
                        // 1 and the label reads ON.
                        enable_count += 1;
                    }
                }

                // ON OFF 設定
                if( enable_count > 0 ) {
                    aq.id(R.id.textViewAlarm).text( getActivity().getString(R.string.common_on) );
                } else {
                    aq.id(R.id.textViewAlarm).text( getActivity().getString(R.string.common_off) );
                }

                // スリープ設定反映
                if( sleep_setting_enable.equals("1") ) {

                    // 開始 終了 時間が同一の場合は設定無効とする
                    if( sleep_start_time.equals(sleep_end_time) ) {
                        // OFF
                        aq.id(R.id.textViewSleep).text( getActivity().getString(R.string.common_off) );
                    }
                    else {
                        // ON

                        String start_time = "";
                        String end_time   = "";

                        // A start time equal to the end time, such as 22:00 and 22:00, has already
                        // shown OFF. In 24-hour style the stored HH:mm strings are shown as they
                        // are. In 12-hour style each gains ":00" seconds before conversion, so
                        // "18:00" is passed as "18:00:00".
                        if( EnvironmentPreferenceHelper.getTimeStyle() == EnvironmentPreferenceHelper.TimeStyleType.TIME_STYLE_24 ) {
                            //24Hour Clock
                            start_time  = sleep_start_time;
                            end_time    = sleep_end_time;
                        } else {
                            //12Hour Clock
                            start_time = DateTimeConvertHelper.getTimeStringUTC(sleep_start_time + ":00", false);
                            end_time   = DateTimeConvertHelper.getTimeStringUTC(sleep_end_time   + ":00", false);
                        }

                        // "00:00:00 --> 環境説定Locale-24Hour Clock 例）00:00, 12Hour Clock 例）AM12:00"
                        // "18:00:00 --> 環境説定Locale-24Hour Clock 例）18:00, 12Hour Clock 例）PM 6:00"
                        String sleep_time    = start_time + " - " + end_time;

                        // The label joins start and end with a spaced dash, for example "22:00 -
                        // 06:00" in 24-hour style.
                        aq.id(R.id.textViewSleep).text(sleep_time);
                    }

                } else {
                    // OFF
                    aq.id(R.id.textViewSleep).text( getActivity().getString(R.string.common_off) );
                }

                //エラー情報
                last_update                = DateTimeConvertHelper.getDateTimeString(last_update);
                // These conversions run after the null-to-empty step above, so none of the three
                // values reaches the helper as null.
                ble_skin_temperature_error = DateTimeConvertHelper.getDateTimeString(ble_skin_temperature_error);
                ble_general_measure_error  = DateTimeConvertHelper.getDateTimeString(ble_general_measure_error);

                LogUtils.d("error check :last_update = " + last_update);
                LogUtils.d("error check :ble_skin_temperature_error = " + ble_skin_temperature_error);
                LogUtils.d("error check :ble_general_measure_error = " + ble_general_measure_error);

                aq.id(R.id.textViewLastUpdate).text( last_update );

                aq.id(R.id.textViewErrorLowTemparature).text(ble_skin_temperature_error);

                aq.id(R.id.textViewErrorOtherError).text(ble_general_measure_error);

                //ペアリングしていない場合、シリアル、バージョンは空欄で表示
                if( isPairing && battery_level >= 0) {
                    // Serial and version appear only with pairing and a read battery level;
                    // otherwise both are blanked.
                    aq.id(R.id.textViewFirmwareSerial ).text(device_serial_no);

                    if (device_firmware_version != null) {
                        aq.id(R.id.textViewFirmwareVersion).text(device_firmware_version);

                    } else {
                        aq.id(R.id.textViewFirmwareVersion).text("");
                    }

                } else {
                    aq.id(R.id.textViewFirmwareSerial ).text("");
                    aq.id(R.id.textViewFirmwareVersion).text("");
                }

                //通知連携有効の場合
                if( isNotificationLinkEnable ) {

                    //通知連携設定画面のアクションが取得できるか確認する。
                    if(getNotificationAction() != null) {
                        //何もしない

                    }else {
                        //非表示にする。
                        aq.id(R.id.textViewNotificationLink).getTextView().setVisibility(View.GONE);
                        // Without a settings action, the link is hidden and the switches are
                        // disabled; after a fetch, onCompleteSettingPref also unchecks them.
                        setNotificationDisable();
                    }

                } else {
                    //通知連携を無効とする。
                    aq.id(R.id.textViewNotificationLink).getTextView().setVisibility(View.GONE);
                }

                //ペアリングしていない場合ファームウェア項目とアローを薄く表示させ、
                // クリックリスナを無効化する
                if( isPairing ) {
                    //テキストの色を通常にする。
                    aq.id(R.id.textFirmwareLabel).textColor(getResources().getColor(R.color.text1));
                    //アローの表示
                    aq.id(R.id.textFirmwareArrow).visibility(View.VISIBLE);
                    //クリックリスナを有効化する。
                    aq.id(R.id.tableRowFirmware).clickable(true);
                } else {
                    //テキストの色を薄くする。
                    aq.id(R.id.textFirmwareLabel).textColor(getResources().getColor(R.color.ui_light_gray));
                    //アローの非表示
                    aq.id(R.id.textFirmwareArrow).visibility(View.INVISIBLE);
                    //クリックリスナを無効化する。
                    aq.id(R.id.tableRowFirmware).clickable(false);
                }
                //ファームアップNewBadgeの表示を処理する。
                if( NewBadgeHelper.getNewBadgeStateWristBand() ) {
                    // The badge is read from NewBadgeHelper on every run, whether or not a device
                    // is paired.
                    aq.id(R.id.image_firmupdate_new).visibility(View.VISIBLE);
                }else{
                    aq.id(R.id.image_firmupdate_new).visibility(View.GONE);
                }
            }
            
        });
    }
    /*------------------------------------------------------------------------------------------------------------------------------------------*/
    /**
     * B.ファームアップボタンのクリックイベント
     *
     * @param v クリックされたview
     */
    public void onButtonFirmwareClicked(View v) {
        // The lock keyed on the new fragment stops repeated taps from adding several children;
        // onChildFragmentClosed releases it. Commits run asynchronously, so child is set before
        // the fragment is actually attached.
        LogUtils.d("OnClickStopperTest :start");

        FirmwareSettingFragment fragment = new FirmwareSettingFragment();

        if (OnClickStopper.lock(fragment)) {
            getChildFragmentManager().beginTransaction().add(R.id.fragment_wrist_band_setting, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
            child = fragment;
        }
    }

    /**
     * E.表示LEDボタンのクリックイベント
     *
     * @param v クリックされたview
     */
    public void onButtonLedClicked(View v) {
        LogUtils.d("OnClickStopperTest :start");
        // The dialog targets this fragment; the lock is released in onDialogClosed, which also
        // redraws the LED label.
        LedDialog dialog = new LedDialog();
        if (OnClickStopper.lock(dialog)) {

            LogUtils.d("OnClickStopperTest :locked");

            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), "LedDialog");
        }
    }

    /**
     * F.バイブレーションボタンのクリックイベント
     *
     * @param v クリックされたview
     */
    public void onButtonVibrationClicked(View v) {
        // Toggling fires the switch listener, which stores the value and, for PS-600, builds or
        // clears the flag bits.
        LogUtils.d("onButtonVibrationClicked");

        //テーブルにスイッチを連動させる。
        switchVibration.setChecked( !switchVibration.isChecked() );
    }

    /**
     * G.情報ゾーンボタンのクリックイベント
     *
     * @param v クリックされたview
     */
    public void onButtonInformationZoneClicked(View v) {
        LogUtils.d("onButtonInformationZoneClicked");

        // Uses the same lock and target pattern as the LED dialog; the chosen zone appears at the
        // next updateView run.
        InformationZoneDialog dialog = new InformationZoneDialog();
        if (OnClickStopper.lock(dialog)) {
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), "InformationZoneDialog");
        }
    }

    /**
     * G.通知タイミングボタンのクリックイベント
     *
     * @param v クリックされたview
     */
    public void onButtonNoticeTimingClicked(View v) {
        LogUtils.d("onButtonNoticeTimingClicked");

        NoticeTimingDialog dialog = new NoticeTimingDialog();
        if (OnClickStopper.lock(dialog)) {
            dialog.setTargetFragment(this, 0);
            //ダイアログ選択リスナ登録
            dialog.setOnNoticeTimingListener(new NoticeTimingDialog.OnSelectNoticeTimingListener(){
                @Override
                public void onSelectNoticeTiming(int timing) {

                    // The flags are read again when the choice is made, so the other bits survive
                    // and only the zone bits change.
                    EnumSet<Vibration> vibEnum = Vibration.makeEnumSet( PreferencesUtils.getLong(PreferencesKey.VIBRATION_FLAG_DETAIL) );
                    changeVibrationFragDetailNoticeTiming(vibEnum, timing);
                }
            });
            dialog.show(getFragmentManager(), "NoticeTimingDialog");
        }
    }
    //通知タイミングを変更
    public void changeVibrationFragDetailNoticeTiming(EnumSet<Vibration> vibEnum, int timing){
        //通知タイミングに応じてZONE_UPPER/ZONE_LOWERを設定し、ビットフラグにして保持する。
        //0:通知タイミング　両方
        if( timing == 0 ) {
            //UPPERとLOWをSetし、保持する。
            vibEnum.add(Vibration.ZONE_UPPER);
            // Timing 0 sets both zone bits, 1 keeps only ZONE_UPPER, and 2 keeps only ZONE_LOWER.
            // Any other value leaves the zone bits as given but still stores the set. Example: a
            // set of NOTIFICATION and ZONE_LOWER with timing 1 becomes NOTIFICATION and
            // ZONE_UPPER.
            vibEnum.add(Vibration.ZONE_LOWER);

        }
        //1:上回った場合のみ
        else if( timing == 1 ) {
            //LOWERをResetし、 UPPERがSetされていることを保持する。
            vibEnum.add(Vibration.ZONE_UPPER);
            vibEnum.remove(Vibration.ZONE_LOWER);
        }
        //2:下回った場合のみ
        else if( timing == 2 ) {
            //UPPERをResetし、 LOWERがSetされていることを保持する。
            vibEnum.add(Vibration.ZONE_LOWER);
            vibEnum.remove(Vibration.ZONE_UPPER);
        }

        // Only preferences are written here; the new label appears at the next updateView run,
        // such as the one the switch listener posts.
        PreferencesUtils.setLong(PreferencesKey.VIBRATION_FLAG_DETAIL, Vibration.makeBitFlags(vibEnum) );

        LogUtils.d( "VIBRATION_FLAG_DETAIL = " + Vibration.makeBitFlags(vibEnum) );
    }

    /**
     * メール通知のクリックイベント
     *
     * @param v クリックされたview
     */
    public void onButtonMailClicked(View v) {
        LogUtils.d("onButtonMailClicked");

        //テーブルにスイッチを連動させる。
        switchMail.setChecked( !switchMail.isChecked() );
    }

    /**
     * 着信通知のクリックイベント
     *
     * @param v クリックされたview
     */
    public void onButtonPhoneClicked(View v) {
        LogUtils.d("onButtonPhoneClicked");

        //テーブルにスイッチを連動させる。
        switchPhone.setChecked( !switchPhone.isChecked() );
    }

    /**
     * スケジュール通知のクリックイベント
     *
     * @param v クリックされたview
     */
    public void onButtonScheduleClicked(View v) {
        LogUtils.d("onButtonScheduleClicked");

        //テーブルにスイッチを連動させる。
        switchSchedule.setChecked( !switchSchedule.isChecked() );
    }

    /**
     * H.通知連携設定画面のクリックイベント
     *
     * @param v クリックされたview
     */
    public void onButtonNotificationLinkClicked(View v) {
        LogUtils.d("onButtonNotificationLinkClicked");

        // The activity is checked for being present and still alive before any permission check or
        // dialog.
        FragmentActivity activity = getActivity();

        if( activity != null && !activity.isDestroyed() && !activity.isFinishing() ) {

            //パーミッション状態取得
            int status = ContextCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE");
            // Without READ_PHONE_STATE, the request is launched directly only when the system
            // would show no rationale and the explanation was already given once. Otherwise the
            // explanation dialog comes first and the flag is set, so a later tap with no rationale
            // requests directly.
            if (status != PackageManager.PERMISSION_GRANTED) {

                //パーミッション許可されていない。
                if( !shouldShowRequestPermissionRationale (Manifest.permission.READ_PHONE_STATE) && PreferencesUtils.getBoolean(PreferencesKey.IS_ALREADY_EXPLAINED_FOR_PHONE)) {

                    //説明済みの場合はそのまま権限をリクエストする。
                    requestPermissionLauncher.launch(Manifest.permission.READ_PHONE_STATE);

                } else {
                    //権限の説明をする。
                    showDescAndGotoOSSettings();

                    //説明済みのフラグを立てる。
                    PreferencesUtils.setBoolean( PreferencesKey.IS_ALREADY_EXPLAINED_FOR_PHONE, true );
                }

            }else {
                //パーミッション許可されている。

                //Android設定画面へ遷移する。
                gotoAndroidNotificationSettings();
            }
        }
    }



    /**
     *　　アプリ権限の説明ダイアログを表示し、OK後に権限をリクエストする
     */
    private void showDescAndGotoOSSettings() {

        // OK in the explanation dialog launches the permission request; cancel and detail do
        // nothing, so no request follows them.
        FragmentActivity activity = getActivity();
        if( activity != null && !activity.isDestroyed() && !activity.isFinishing() ) {

            //OK selected
            CommonDialog.CommonDialogListener listener = new CommonDialog.CommonDialogListener() {
                @Override
                public void onButtonClick(CommonDialog dialog, int which) {

                    //説明ができたので権限をリクエストする。
                    requestPermissionLauncher.launch(Manifest.permission.READ_PHONE_STATE);
                }
                @Override
                public void onCancel() {
                }

                @Override
                public void onDetailButtonClick(LocalError error) {
                }
            };

            DialogHelper.openCommonDialog(activity, CommonDialogType.OK, getResources().getString(R.string.setting_wristband_notification_detail), listener, true);

        }
    }
    /*------------------------------------------------------------------------------------------------------------------------------------------*/
    /**
     *　　通知連携設定ＯＳ設定画面遷移処理
     */
    private void gotoAndroidNotificationSettings() {

        // Reached from the link tap or the permission callback. The lock taken here is kept while
        // the system settings screen is open, and is released by onResume through
        // mLockByNotificationChange or by the error dialog.
        FragmentActivity activity = getActivity();
        if( activity != null && !activity.isDestroyed() && !activity.isFinishing() ) {

            //OnClickStopper でロックする
            if (OnClickStopper.lock(this)) {
                // When the lock is already held, for example by a second tap, nothing is started.
                mLockByNotificationChange = true;
            }else {
                return;//ロックできなければ処理を終了させる。
            }

            //通知連携設定の画面に遷移する。
            String action = getNotificationAction();
            if (action != null) {
                try {
                    // The system screen is opened by its action name alone, with no extras.
                    activity.startActivity(new Intent(action));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    try {
                        // The fallback name puts ACTION_ in front of the last dot-separated
                        // segment, so an action a.b.NAME becomes a.b.ACTION_NAME.
                        String temp = action.replaceAll("\\.([^\\.]+)$", "\\.ACTION_$1");
                        activity.startActivity(new Intent(temp));
                    } catch (ActivityNotFoundException e1) {
                        e1.printStackTrace();
                        // Both names failed; the error dialog releases the lock when it is
                        // dismissed.
                        showNotificationError();
                    }
                }
            } else {
                showNotificationError();
            }
        }
    }

    /**
     * The message names the system setting, with one string before SDK 20 and another from SDK 20
     * on, and is shown in an OK dialog. Every outcome of that dialog releases the click lock.
     */
    private void showNotificationError() {
        //エラー内容を表示させる。
        String action_name = "";
        if (Build.VERSION.SDK_INT < 20) {
            action_name = getActivity().getString(R.string.common_setting_notification_access);
        } else {
            action_name = getActivity().getString(R.string.common_setting_notification_access_lollipop);
        }
        action_name = getActivity().getString(R.string.setting_wristband_label_notification_link_not_found, action_name);

        CommonDialog.CommonDialogListener my_listener = new CommonDialog.CommonDialogListener() {
            @Override
            public void onButtonClick(CommonDialog dialog, int which) {
                //解除
                OnClickStopper.unlock();
            }

            @Override
            public void onCancel() {
                //解除
                OnClickStopper.unlock();
            }

            @Override
            public void onDetailButtonClick(LocalError error) {
                //解除
                OnClickStopper.unlock();
            }
        };

        DialogHelper.openCommonDialog(getActivity(), CommonDialogType.OK, action_name, my_listener, false);

    }
    // 通知リスナー設定画面のアクション名を取得する。取得できない場合はnullを返す。
    private String getNotificationAction() {

        // Reflection reads the static Settings field by name, so get(null) needs no instance. If
        // the field is missing or unreadable, the cache stays null and the next call tries again.
        if (notificationAction == null) {
            try {
                notificationAction = Settings.class.getField("ACTION_NOTIFICATION_LISTENER_SETTINGS").get(null).toString();
            } catch (NoSuchFieldException e) {
                LogUtils.w("ACTION_NOTIFICATION_LISTENER_SETTINGS is not defined.");
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                LogUtils.w("ACTION_NOTIFICATION_LISTENER_SETTINGS is not defined.");
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                LogUtils.w("ACTION_NOTIFICATION_LISTENER_SETTINGS is not defined.");
                e.printStackTrace();
            }
        }
        return notificationAction;
    }

    protected void setNotificationDisable() {
        // Only disables the switches; their checked states are left as they are.
        switchMail.setEnabled( false );
        switchPhone.setEnabled( false );
        switchSchedule.setEnabled( false );
    }

    protected void setNotificationFalse() {
        // Unchecking fires the listeners, which store false for mail, phone and schedule.
        switchMail.setChecked( false );
        switchPhone.setChecked( false );
        switchSchedule.setChecked( false );
    }

    /**
     * アラームボタンのクリックイベント
     *
     * @param v クリックされたview
     */
    public void onButtonAlarmClicked(View v) {
        LogUtils.d("onButtonAlarmClicked");

        // Same pattern as the firmware row: one child at a time, with the lock released in
        // onChildFragmentClosed.
        AlarmSettingFragment fragment = new AlarmSettingFragment();

        if (OnClickStopper.lock(fragment)) {
            getChildFragmentManager().beginTransaction().add(R.id.fragment_wrist_band_setting, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
            child = fragment;
        }

    }

    /**
     * スリープボタンのクリックイベント
     *
     * @param v クリックされたview
     */
    public void onButtonSleepClicked(View v) {
        LogUtils.d("onButtonSleepClicked");

        // （注意）右から左の「スライドイン」アニメーションが表示されます。

        SleepSettingFragment fragment = new SleepSettingFragment();

        if (OnClickStopper.lock(fragment)) {
            getChildFragmentManager().beginTransaction().add(R.id.fragment_wrist_band_setting, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
            child = fragment;
        }

    }

    /**
     * 最終更新日時ボタンのクリックイベント
     *
     * @param v クリックされたview
     */
    public void onButtonLastUpdateClicked(View v) {
        LogUtils.d("onButtonLastUpdateClicked");

        // The lock keyed on the tapped row stops a double tap from opening the help page twice.
        if (OnClickStopper.lock(v)) {
            ErrorDetailWebActivity.start(getActivity(), HelpUrl.getHelpLastUpdateURL());
        }
    }

    /**
     * 皮膚温度計測エラーボタンのクリックイベント
     *
     * @param v クリックされたview
     */
    public void onButtonErrorLowTemparatureClicked(View v) {
        LogUtils.d("onButtonErrorLowTemparatureClicked");

        if (OnClickStopper.lock(v)) {
            ErrorDetailWebActivity.start(getActivity(), HelpUrl.getHelpLowTemperatureErrorURL());
        }
    }

    /**
     * エラーボタンのクリックイベント
     *
     * @param v クリックされたview
     */
    public void onButtonErrorOtherErrorClicked(View v) {
        LogUtils.d("onButtonErrorOtherErrorClicked");

        if (OnClickStopper.lock(v)) {
            ErrorDetailWebActivity.start(getActivity(), HelpUrl.getHelpLowTemperatureErrorURL());
        }
    }

    /**
     * 戻るボタンのクリックイベント
     *
     * @param v クリックされたview
     */
    public void onBackButtonClicked(View v) {

        // Back is ignored while another locked action runs. There are three paths: a back press
        // after an earlier close attempt refetches, a changed screen sends its settings first, and
        // an unchanged one closes at once.
        if (OnClickStopper.lock(this)) {
            LogUtils.d("onBackButtonClicked : isClose = " + isClose);
            // 閉じる処理中だった場合は設定の取得からやり直す。
            if(isClose){

                // isClose becomes true again at the end of this method, so a successful reply to
                // this refetch reaches the closing branch of onCompleteSettingPref and the screen
                // closes.
                isClose = false;
                isOpen = true;
                retry();

            } else if( checkDarty() ) {
                LogUtils.d("onBackButtonClicked:isDarty");

                // 変更があれば設定を送信してから閉じる
                isOpen = false;
                // The reply to this send arrives in onCompleteSettingPref, which closes on success
                // because isClose is set true below.
                retry();
            } else {
                close();
            }
        }
        // Marks that a close was asked for; onSaveInstanceState keeps it, and
        // onCompleteSettingPref reads it.
        isClose = true;
    }
    // 設定項目をDiffし、更新があるかを判定する。
    // Darty return true
    private boolean checkDarty() {
        LogUtils.d("checkDarty()");
        // The default of true stands for PS-600, whose values are never compared.
        boolean isDarty = true;

        // Reads the current values into the fields that updateView also fills.
        device_led          = PreferencesUtils.getString (PreferencesKey.DEVICE_LED          );
        device_vibration    = PreferencesUtils.getString (PreferencesKey.DEVICE_VIBRATION    );
        information_zone    = PreferencesUtils.getLong(PreferencesKey.INFORMATION_ZONE    );
        device_mail         = PreferencesUtils.getBoolean(PreferencesKey.DEVICE_MAIL         );
        device_phone        = PreferencesUtils.getBoolean(PreferencesKey.DEVICE_PHONE        );
        device_schedule     = PreferencesUtils.getBoolean(PreferencesKey.DEVICE_SCHEDULE     );

        LogUtils.d("checkDarty(): deviceLedOriginal = "       + deviceLedOriginal      );
        LogUtils.d("checkDarty(): device_led = "              + device_led             );
        LogUtils.d("checkDarty(): deviceVibrationOriginal = " + deviceVibrationOriginal);
        LogUtils.d("checkDarty(): device_vibration = "        + device_vibration       );
        LogUtils.d("checkDarty(): informationZoneOriginal = " + informationZoneOriginal);
        LogUtils.d("checkDarty(): information_zone = "        + information_zone       );
        LogUtils.d("checkDarty(): deviceMailOriginal = "      + deviceMailOriginal     );
        LogUtils.d("checkDarty(): device_mail = "             + device_mail            );
        LogUtils.d("checkDarty(): devicePhoneOriginal = "     + devicePhoneOriginal    );
        LogUtils.d("checkDarty(): device_phone = "            + device_phone           );
        LogUtils.d("checkDarty(): deviceScheduleOriginal = "  + deviceScheduleOriginal );
        LogUtils.d("checkDarty(): device_schedule = "         + device_schedule        );

        // PS-600以外のみ各設定をチェック (PS-600は常に更新ありとする)
        if( !"PS-600".equals( Global.getBle().getConnectingDeviceName() ) ) {
            isDarty = false;

            // Any one difference makes the result true: an original LED "1" and a current "2" give
            // true even when every other value is equal.
            if( ! deviceLedOriginal.equals(device_led) ) {
                isDarty = true;
            }
            if( ! deviceVibrationOriginal.equals(device_vibration) ) {
                isDarty = true;
            }
            if( informationZoneOriginal != information_zone ) {
                isDarty = true;
            }
            if( deviceMailOriginal != device_mail ) {
                isDarty = true;
            }
            if( devicePhoneOriginal != device_phone ) {
                isDarty = true;
            }
            if( deviceScheduleOriginal != device_schedule ) {
                isDarty = true;
            }
            LogUtils.d("checkDarty(): is darty = " + isDarty);
        }

        return isDarty;
    }
    /**
     * ダイアログ終了イベント
     */
    public void onDialogClosed() {
        // Releases the lock the dialog-opening handlers took and redraws the labels the dialog may
        // have changed.
        LogUtils.d("led test :onDialogClosed");

        // 表示更新
        updateView();
        
        // ダイアログを閉じたらロックは解除
        OnClickStopper.unlock();
    }

    /**
     * 設定の再取得または送信(DEVICE)
     */
    private void retry() {

        // The hosting activity must implement ISettingController. Its DEVICE reply comes back
        // through onCompleteSettingPref, which closes the progress dialog opened here.
        ISettingController controller = (ISettingController) getActivity();

        // 通信中表示
        DialogHelper.openNetworkProgress(getActivity());

        // The same method serves both directions, so isOpen must be set before each call.
        if(isOpen) {
            // 再取得
            controller.onOpenSettingPref(SettingPrefType.DEVICE);
        } else {
            // 閉じる時の処理
            controller.onCloseSettingPref(SettingPrefType.DEVICE);
        }
    }

    /**
     * 画面を閉じる
     */
    private void close() {

        // メインスレッドから呼ぶ
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                
                // Runs later on the main thread. The parent must be a SettingsFragment; otherwise
                // the posted task throws BadLogicException.
                if (getParentFragment() instanceof SettingsFragment) {
                    
                    // 画面を閉じる
                    closeThisFragment();
                    
                } else {
                    throw new BadLogicException("SettingsFragment not found.");
                }
            }
        });
    }

    /**
     * 画面を閉じる
     */
    private void closeThisFragment() {
        
        // 親Fragmentに閉じる処理を依頼する
        ((SettingsFragment)getParentFragment()).onChildFragmentClosed(this);
    }

    /**
     * ライフサイクル(アニメーションをつけるフック)
     *
     * @param transit 種類
     * @param enter   開く
     * @param nextAnim 次のアニメーションリソース
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        
        Animation animation;
        // Slides in from the right on open and out to the right on close; every other transition
        // uses the default animation.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter) {
            // 右から左の「スライドイン」アニメーションを表示します。
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_right);
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && !enter) {
            // 表示している画面を右にスライドさせて閉じる
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_right);

        } else {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }
        // Only a non-null animation is handed to OnClickStopper; without one, the lock is left to
        // the other release paths.
        if (animation != null) {
            // アニメーションが終了したことを監視
            OnClickStopper.unlock(animation);
        }
        return animation;
    }

    /*------------------------------------------------------------------------------------------------------------------------------------------*/
    /**
     * HTTPコールバック
     *
     * @param error    エラー
     * @param response 電文
     */
    @Override
    public void onHttpComplete(LocalError error, WebResponseEntity response) {
        // Passes the reply to the child when it is an IView, then redraws this screen.
        LogUtils.d(LogUtils.m());

        if (child instanceof IView) {
            ((IView) child).onHttpComplete(error, response);
        }

        updateView();

    }

    public void onChildFragmentClosed(Fragment fragment) {

        // The removal is committed even after the state has been saved, so child is cleared and
        // the lock is released.
        try{
            getChildFragmentManager().beginTransaction().remove(fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commitAllowingStateLoss();
            updateView();

            OnClickStopper.unlock();

            child = null;
        }catch(java.lang.IllegalStateException e){
            // If the transaction throws IllegalStateException, child stays set and the lock stays
            // held.
            LogUtils.d("onChildFragmentClosed:e = " + e.toString());
            //何もしない
        }
    }

    /*========================================*/
    /* 親Fragmentから画面の制御
    /*========================================*/
    @Override
    public void onOpenSettingPref(SettingPrefType prefType) {
    }

    /**
     * Requests go to the hosting activity, so these ISettingController calls do nothing on this
     * fragment.
     */
    @Override
    public void onCloseSettingPref(SettingPrefType prefType) {
    }

    // 要求が完了
    @Override
    public void onCompleteSettingPref(SettingPrefType prefType, LocalError error) {
        LogUtils.d(LogUtils.m());

        // While a child is open, the reply belongs to it. A child that is not an
        // ISettingController leaves the reply only logged, so the progress dialog is not closed
        // here.
        if (child instanceof ISettingController) {
            // 子画面ならそちらに転送
            LogUtils.d(LogUtils.m() + ":child");
            ((ISettingController) child).onCompleteSettingPref(prefType, error);

        } else if (child != null) {
            // 子画面がISettingControllerを実装していない
            LogUtils.d(LogUtils.m() + ":child is not implementation ISettingController");

        } else {

            LogUtils.d(LogUtils.m() + ":child is null");
            // DEVICE, SLEEP, ALARM and FIRMUPDATE replies are handled here when no child is open;
            // other types are ignored.
            if(prefType == SettingPrefType.DEVICE
                    || prefType == SettingPrefType.SLEEP
                    || prefType == SettingPrefType.ALARM
                    || prefType == SettingPrefType.FIRMUPDATE ) {

                if( LocalError.ERROR_NONE == error )  {
                    // 成功時は取得したファームウェアバージョンを表示に使う
                    deviceFirmwareVersionUndetermined = false;
                }
                // The redraw comes first, so fetched values are shown even when the screen is
                // about to close.
                updateView();

                // Closes the progress dialog that retry opened.
                DialogHelper.closeNetworkProgress2();
                LogUtils.d("OnClickStopperTest :onCompleteSettingPref");

                if (error == LocalError.ERROR_NONE) {
                    LogUtils.d("onCompleteSettingPref:OK");
                    //閉じる場合
                    if (isClose) {
                        LogUtils.d("onCompleteSettingPref:isClose");
                        // isClose takes priority over isOpen, so a back press during a fetch
                        // closes the screen once that fetch succeeds.
                        close();
                    } else if (isOpen) {
                        //　取得した各設定を初期値として保持する。
                        deviceLedOriginal = PreferencesUtils.getString(PreferencesKey.DEVICE_LED);
                        // The fetched device values become the new baseline, so checkDarty reports
                        // only edits made after this point.
                        deviceVibrationOriginal = PreferencesUtils.getString(PreferencesKey.DEVICE_VIBRATION);
                        informationZoneOriginal = PreferencesUtils.getLong(PreferencesKey.INFORMATION_ZONE);
                        vibrationFlagDetailOriginal = PreferencesUtils.getLong(PreferencesKey.VIBRATION_FLAG_DETAIL);
                        deviceMailOriginal = PreferencesUtils.getBoolean(PreferencesKey.DEVICE_MAIL);
                        devicePhoneOriginal = PreferencesUtils.getBoolean(PreferencesKey.DEVICE_PHONE);
                        deviceScheduleOriginal = PreferencesUtils.getBoolean(PreferencesKey.DEVICE_SCHEDULE);

                        LogUtils.d("checkDarty(): deviceLedOriginal = " + deviceLedOriginal);
                        LogUtils.d("checkDarty(): deviceVibrationOriginal = " + deviceVibrationOriginal);
                        LogUtils.d("checkDarty(): informationZoneOriginal = " + informationZoneOriginal);
                        LogUtils.d("checkDarty(): vibrationFlagDetailOriginal = " + vibrationFlagDetailOriginal);
                        LogUtils.d("checkDarty(): deviceMailOriginal = " + deviceMailOriginal);
                        LogUtils.d("checkDarty(): devicePhoneOriginal = " + devicePhoneOriginal);
                        LogUtils.d("checkDarty(): deviceScheduleOriginal = " + deviceScheduleOriginal);

                        // Clearing isOpen makes the next retry a send.
                        isOpen = false;

                        if (isNotificationLinkEnable) {
                            //通知連携設定画面のアクションが取得できない場合は通知をOFFにする。
                            if (getNotificationAction() == null) {
                                // Without a settings action, the switches are unchecked, and their
                                // listeners store false as well.
                                setNotificationFalse();
                            }
                        }
                    }
                    //どちらでもない場合は何もしない。
                } else {
                    // Any failure shows an error dialog, and every outcome of that dialog closes
                    // the screen.
                    LogUtils.d("onCompleteSettingPref:NG");

                    if(getActivity() == null){
                        return;
                    }
                    // The dialog is opened on the UI thread; the activity is checked again inside
                    // because the runnable runs later.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Activity activity = getActivity();
                            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {

                                //ダイアログ表示中はロックする
                                OnClickStopper.lock(WristBandSettingFragment.this);

                                //OK
                                CommonDialog.CommonDialogListener listener = new CommonDialog.CommonDialogListener() {
                                    @Override
                                    public void onButtonClick(CommonDialog dialog, int which) {

                                        // close only posts the removal, so isClose is set before
                                        // the posted task runs.
                                        close();

                                        isClose = true;
                                    }

                                    @Override
                                    public void onDetailButtonClick(LocalError error) {

                                        close();

                                        isClose = true;

                                        // Besides closing, opens the help page for the reported
                                        // error.
                                        ErrorDetailWebActivity.start(getActivity(), HelpUrl.getHelpLocalErrorURL(error));
                                    }

                                    @Override
                                    public void onCancel() {

                                        close();

                                        isClose = true;
                                    }
                                };
                                DialogHelper.openCommonDialog(getActivity(), error, listener, false);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * This hook does nothing here.
     */
    @Override
    public void showError(final String message) {
    }

    /**
     * バックキー
     */
    @Override
    public boolean onBackKeyPressed() {
        // Works like onBackButtonClicked but has no refetch path.
        LogUtils.d("onBackKeyPressed isClose = " + isClose);
        // After forwarding to the child, false is returned; every other path returns true.
        if (child instanceof IHardKeyListener) {
            // 子画面ならそちらに転送
            ((IHardKeyListener) child).onBackKeyPressed();
            return false;
        }
        
        // When the lock is held, nothing happens, but the press is still reported as handled.
        if (OnClickStopper.lock(this)) {
            if( checkDarty() ) {
                LogUtils.d("onBackButtonClicked:isDarty");

                // 変更があれば設定を送信してから閉じる
                isOpen = false;
                retry();
            } else {
                close();
            }
            // Set only when the lock was taken.
            isClose = true;
        }
        // 上位に渡さない
        return true;
    }
}
