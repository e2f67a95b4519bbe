/*
 * Runs a pairing wizard. The user picks a device family on a select page, steps through that
 * family's guide pages in a ViewFlipper, and reaches a search page where a BLE scan fills a list
 * of PairingDeviceBar child fragments. Tapping a bar stops the scan, connects to the device and
 * runs activation through BleActivationHelper. On success the device uuid is stored, and the
 * fragment then returns to settings, starts MainActivity or opens a success child fragment.
 * mPageState records which page is showing, and every click handler checks it before acting.
 * onCreate first asks for location settings and scan permissions; onStart re-enters the flow
 * through startDeviceSearch. curDevices is shared between scan callbacks and UI-thread runnables
 * and is only changed inside synchronized(this).
 */
package com.epson.pulsenseview.view.pairing;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.ble.callback.BleConnectCallback;
import com.epson.pulsenseview.ble.callback.BleScanCallback;
import com.epson.pulsenseview.ble.controller.BleBinder;
import com.epson.pulsenseview.ble.entity.ConnectPeripheralResultEntity;
import com.epson.pulsenseview.ble.entity.ScanPeripheralsResultEntity;
import com.epson.pulsenseview.ble.helper.BleActivationHelper;
import com.epson.pulsenseview.constant.CommonDialogType;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.ErrorDetailWebActivity;
import com.epson.pulsenseview.controller.FirmwareUpdateRestartActivity;
import com.epson.pulsenseview.controller.IHardKeyListener;
import com.epson.pulsenseview.controller.LoginSignupActivity;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.MotionEventSplittingHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.helper.RebootConfirmHelper;
import com.epson.pulsenseview.helper.ViewHelper;
import com.epson.pulsenseview.model.helper.UserAccountManager;
import com.epson.pulsenseview.service.notification.AlertNotificationService;
import com.epson.pulsenseview.utility.ClassUtils;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PermanentPreferencesUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.dialog.BleEnablingDialog;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.epson.pulsenseview.view.setting.PairingSettingFragment;
import com.epson.pulsenseview.wellnesscommunication.bluetooth.Peripheral;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

/**
 * Receives BLE results through several interfaces. Scan results come back through onScan,
 * connection results through onConnect, and the Bluetooth enabling dialog through onBleEnabling
 * and onBleEnablingCancel. The ble binder and that dialog call back into this instance, so
 * scanning, connecting and enable-prompt flows all return into this class's page-state logic.
 */
public class PairingDeviceSearchFragmentEx extends BaseFragment implements BleScanCallback, BleConnectCallback, BleEnablingDialog.IBleEnablingListener, IHardKeyListener {

    /**
     * Captured in onCreate so the anonymous location-settings listener can start the resolution
     * intent sender on this fragment; the answer then arrives in this fragment's onActivityResult
     * with RESOLVE_CODE_REQUEST.
     */
    private Activity mActivity;
    private Fragment mFragment;

    /**
     * Taken from Global when the fragment object is built. Pairing checks, scanning, connecting
     * and stopping all go through this one binder.
     */
    private BleBinder ble = Global.getBle();
    /**
     * The device chosen in onPairingButtonClicked. onConnect reconnects to this same object when
     * the result is BLE_NOT_PAIRED.
     */
    private Peripheral peripheral;
    /**
     * Bars currently added as child fragments inside R.id.device_list. Every method that changes
     * this list in bulk does so inside synchronized(this), because onScan adds to it without
     * switching to the UI thread.
     */
    private List<PairingDeviceBar> curDevices = new ArrayList<>();
    /**
     * Staging list for updateDeviceList and updatePairingDeviceBar; the latter moves its contents
     * into curDevices and then empties it.
     */
    private List<PairingDeviceBar> newDevices = new ArrayList<>();
    private AQuery aq;
    /**
     * One-shot timer for the five-second "not found" check. startScan replaces it on each scan,
     * and stopScan cancels it.
     */
    private Timer timer = new Timer();

    public static final String KEY_PAGE_STATE = "page_state";

    public static final String KEY_IS_ACTIVATIONING = "isActivationing";
    /**
     * True from the moment a device bar is tapped until openSuccessFragment, cancel or
     * openFailFragment clears it. It survives recreation through onSaveInstanceState and onCreate.
     * While true, startDeviceSearch returns early and onStop does not stop the scan.
     */
    private boolean isActivationing = false;

    /**
     * When true, onScan drops results so late callbacks cannot add bars. stopScan sets it;
     * startScan and onCreateView clear it.
     */
    private boolean isUpdateStopped = false;
    /**
     * Read from the "FROM_FIRMWARE_UPDATE_RESTART_ACTIVITY" argument and defaults to false. It
     * switches success and skip to startMainActivity and changes what the back button does.
     */
    private boolean fromFirmwareUpdateRestartActivity;
    /**
     * Only matters when fromFirmwareUpdateRestartActivity is also true. In that case the back
     * button reopens the restart fragment on FirmwareUpdateRestartActivity.
     */
    private boolean fromFirmwareUpdateRestartFragment;

    /**
     * Read from the "isSetting" argument. When true, the back button, the back key and success all
     * close this fragment through PairingSettingFragment. The value is also forwarded to the child
     * fragment in openChildFragment.
     */
    private boolean isSetting;
    /**
     * Set once in onCreateView from the AFTER_ACTIVATION_STEP_2 preference, which is then reset.
     * With activation steps other than 1 and 3, it decides whether the step indicator stays
     * visible.
     */
    private boolean isAfterActivationStep2 = false;


    private static final String TAG_PAIRING_DEVICE_LIST_FIRST_ITEM = "TAG_PAIRING_DEVICE_LIST_FIRST_ITEM";
    private static final boolean USE_RSSI_SORT_LIST = false;
    /**
     * Set by showLink after the release-"6.0" dialog is shown. From then on startScan no longer
     * schedules the timer. The dialog's buttons call startScan, so without this flag every empty
     * five-second scan would open the dialog again.
     */
    private boolean showedAndroid6Dialog = false;

    // ---------------------------------------------------------

    public void setUpdateStopped(boolean isUpdateStopped) {
        // Lets other code stop onScan from adding bars. The next startScan sets the flag back to
        // false.
        this.isUpdateStopped = isUpdateStopped;
    }

    /**
     * The wizard page currently showing. Handlers change it only after the flipper has moved, and
     * each handler returns early when the state is not the page it belongs to, so a click on a
     * page that is sliding out does nothing.
     */
    private PageState mPageState = PageState.SelectDevice;

    /**
     * True for the three search pages. Scanning, scan restarts after errors and the BLE enabling
     * dialog are only used while this holds.
     */
    private boolean isPageStateSearch() {
        return PageState.PS100_Search.equals(mPageState)
                || PageState.PS500_Search.equals(mPageState)
                || PageState.PS600_Search.equals(mPageState);
    }

    /**
     * Pages of the wizard. PS100 goes from SelectDevice straight to PS100_Search. PS500 has three
     * guide pages and PS600 four before their search page. Seccess is set when the success child
     * fragment is opened.
     */
    public enum PageState {
        SelectDevice,
        PS100_Search,
        PS500_1of3,
        PS500_2of3,
        PS500_3of3,
        PS500_Search,
        PS600_1of4,
        PS600_2of4,
        PS600_3of4,
        PS600_4of4,
        PS600_Search,
        Seccess,
    }

    /**
     * Holds the page views created once per view creation by createSubView. It is also the object
     * passed to OnClickStopper.lock by every page-navigation handler.
     */
    private ViewHolder mViewHolder = new ViewHolder();

    /**
     * Plain holder of the inflated pages. buildViewFlipper adds these views to and removes them
     * from subViewFlipper, so each view is a child of the flipper at most once.
     */
    class ViewHolder {

        /**
         * The R.id.subViewArea flipper from the fragment layout, set in onCreateView before
         * createSubView runs.
         */
        private ViewFlipper subViewFlipper;

        private View selectDevice;

        private View ps500_1of3;
        private View ps500_2of3;
        private View ps500_3of3;

        private View ps600_1of4;
        private View ps600_2of4;
        private View ps600_3of4;
        private View ps600_4of4;

        /**
         * A single search view shared by PS100_Search, PS500_Search and PS600_Search. getPageView
         * switches its sub-elements according to the state asked for.
         */
        private View search;

        public void setPs500_1of3(View ps500_1of3) {
            this.ps500_1of3 = ps500_1of3;
        }

        public void setPs500_2of3(View ps500_2of3) {
            this.ps500_2of3 = ps500_2of3;
        }

        public void setPs500_3of3(View ps500_3of3) {
            this.ps500_3of3 = ps500_3of3;
        }

        public void setPs600_1of4(View ps600_1of4) {
            this.ps600_1of4 = ps600_1of4;
        }

        public void setPs600_2of4(View ps600_2of4) {
            this.ps600_2of4 = ps600_2of4;
        }

        public void setPs600_3of4(View ps600_3of4) {
            this.ps600_3of4 = ps600_3of4;
        }

        public void setPs600_4of4(View ps600_4of4) {
            this.ps600_4of4 = ps600_4of4;
        }

        public void setSearch(View search) {
            this.search = search;
        }

        public void setSelectDevice(View selectDevice) {
            this.selectDevice = selectDevice;
        }

        public void setSubViewFlipper(ViewFlipper subViewFlipper) {
            this.subViewFlipper = subViewFlipper;
        }

        public ViewFlipper getSubViewFlipper() {
            return subViewFlipper;
        }

        public View getSelectDevice() { return selectDevice;}

        public View getPs500_1of3() { return ps500_1of3;}

        public View getPs500_2of3() { return ps500_2of3;}

        public View getPs500_3of3() { return ps500_3of3;}

        public View getPs600_1of4() { return ps600_1of4;}

        public View getPs600_2of4() { return ps600_2of4;}

        public View getPs600_3of4() { return ps600_3of4;}

        public View getPs600_4of4() { return ps600_4of4;}

        public View getSearch() { return search;}
    }

    /**
     * Start time in milliseconds of the current scan window, set by resetTimeout. At 0 (never
     * reset), isScanTimeout is true at once.
     */
    private long mStartScanTime = 0L;
    protected void resetTimeout() {
        mStartScanTime = new Date().getTime();
    }
    /**
     * True once more than 5000 ms have passed since resetTimeout. For example, with the start at
     * 10000, a check at 15000 gives 5000, which is not over the limit, while a check at 15001
     * returns true.
     */
    protected boolean isScanTimeout() {
        long now = new Date().getTime();
        return (now - mStartScanTime) > 5000L;
    }

    /**
     * Created lazily and reused, so the already-paired path in startDeviceSearch and
     * openSuccessFragment open the same instance.
     */
    private PairingSuccessFragment pairingSuccessFragment = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.d(LogUtils.m() + ":@" + ClassUtils.toHashCodeHexString(this));
        super.onCreate(savedInstanceState);

        // Only isActivationing is restored. mPageState always starts again at SelectDevice after
        // recreation.
        if (savedInstanceState != null) {
            isActivationing = savedInstanceState.getBoolean(KEY_IS_ACTIVATIONING);
            LogUtils.d(LogUtils.m() + "Load isActivationing=" + isActivationing);
        }

        mActivity = getActivity();
        mFragment = this;

        // BLE検索パーミッション
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            // From API 23, asks the Play services settings client whether current location
            // settings meet a low-power request. The Long.MAX_VALUE interval means the request
            // serves only this settings check. Below API 23 neither this check nor the permission
            // flow runs.
            ArrayList<LocationRequest> requests = new ArrayList<>();
            final LocationRequest locationRequest = new LocationRequest()
                    .setInterval(Long.MAX_VALUE)
                    .setPriority(LocationRequest.PRIORITY_LOW_POWER);
            requests.add(locationRequest);

            LocationSettingsRequest.Builder builder =
                    new LocationSettingsRequest.Builder()
                            .setAlwaysShow(true)
                            .addAllLocationRequests(requests);

            SettingsClient client = LocationServices.getSettingsClient(mActivity);
            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

            // On success, continues to checkMyLocationPermission. RESOLUTION_REQUIRED launches the
            // system resolution through this fragment with RESOLVE_CODE_REQUEST; if that launch
            // fails it is silently ignored and the page stays as it is. Any other status calls
            // onBackKeyPressed, which leaves only in setting mode.
            task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                @Override
                public void onComplete(Task<LocationSettingsResponse> task) {
                    try {
                        task.getResult(ApiException.class);
                        checkMyLocationPermission();
                    } catch (ApiException ex) {
                        switch (ex.getStatusCode()) {
                            case CommonStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    ResolvableApiException resolvableApiException = (ResolvableApiException) ex;
                                    mFragment.startIntentSenderForResult(resolvableApiException.getResolution().getIntentSender(), RESOLVE_CODE_REQUEST, null, 0, 0, 0, null);
                                } catch (IntentSender.SendIntentException e) {
                                } catch (ClassCastException e) {
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                onBackKeyPressed();
                                break;
                            default:
                                onBackKeyPressed();
                                break;
                        }
                    }
                }
            });
        }

    }

    /**
     * Static and computed once when the class loads. It must stay declared before
     * permissionDialogResId, whose static initializer reads it.
     */
    static final private boolean lessSdk31 = Build.VERSION.SDK_INT < Build.VERSION_CODES.S;
    /**
     * Below API 31, permission is missing only when both fine and coarse location are denied, so
     * either one is enough. From API 31, it is missing if either BLUETOOTH_SCAN or
     * BLUETOOTH_CONNECT is not granted. Calls getContext, so the fragment must be attached.
     */
    private boolean needScanPermission() {
        Context context = getContext();
        if(lessSdk31) {
            return (context.checkSelfPermission(ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (context.checkSelfPermission(ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED);
        } else {
            //BT 12以上
            return (context.checkSelfPermission(BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)
                    || (context.checkSelfPermission(BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * Tags the runtime permission request; onRequestPermissionsResult handles only this code
     * itself and passes all others to super.
     */
    private static final int REQUEST_CODE_PERMISSION = 0x1;
    /**
     * Tags the location-settings resolution started in onCreate; onActivityResult acts only on
     * this code.
     */
    private static final int RESOLVE_CODE_REQUEST = 0x2;

    /**
     * Does nothing when permissions are already held. Below API 31: a rationale for either
     * location permission shows the explanation; otherwise the first time (flag unset) shows it
     * and sets IS_ALREADY_EXPLAINED; after that the system request is made directly. From API 31,
     * the rationale counts only when both Bluetooth permissions want one. Example: on API 31 with
     * the nearby-device flag unset, the explanation is shown and the flag is set; on a later visit
     * with a rationale for only one permission, the request goes out directly.
     */
    private void checkMyLocationPermission() {
        if (needScanPermission()) {
            if(lessSdk31) {
                if (shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION) || shouldShowRequestPermissionRationale(ACCESS_COARSE_LOCATION)) {
                    showExplainDialog();
                } else if (!PreferencesUtils.getBoolean(PreferencesKey.IS_ALREADY_EXPLAINED)) {
                    showExplainDialog();
                    PreferencesUtils.setBoolean(PreferencesKey.IS_ALREADY_EXPLAINED, true);
                } else {
                    requestPermissions(new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, REQUEST_CODE_PERMISSION);
                }
            } else {
                boolean intro = shouldShowRequestPermissionRationale(BLUETOOTH_SCAN) && shouldShowRequestPermissionRationale(BLUETOOTH_CONNECT);
                if(( intro ) || !PreferencesUtils.getBoolean(PreferencesKey.IS_ALREADY_EXPLAINED_FOR_NEARBY_DEVICE)) {
                    showExplainDialog();
                    PreferencesUtils.setBoolean(PreferencesKey.IS_ALREADY_EXPLAINED_FOR_NEARBY_DEVICE, true);
                } else {
                    requestPermissions(new String[]{BLUETOOTH_SCAN, BLUETOOTH_CONNECT}, REQUEST_CODE_PERMISSION);
                }
            }
        }
    }

    /**
     * RESULT_OK means location settings were fixed, so the permission check comes next. Any other
     * result goes to the back-key path, which leaves only in setting mode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if( RESOLVE_CODE_REQUEST == requestCode ) {
            switch( resultCode ) {
                case Activity.RESULT_OK:
                    checkMyLocationPermission();
                    break;
                case Activity.RESULT_CANCELED:
                default:
                    onBackKeyPressed();
                    break;
            }
        }
    }

    /**
     * OK requests the permission pair that matches the SDK level. Cancel goes to the back-key
     * path. onCancel does nothing, so dismissing the dialog any other way requests nothing and
     * leaves the page as it is.
     */
    private void showExplainDialog() {
        DialogHelper.openCommonDialog(getActivity(), CommonDialogType.CANCEL_OK, getResources().getString(permissionDialogResId), new CommonDialog.CommonDialogListener() {

            @Override
            public void onButtonClick(CommonDialog dialog, int which) {
                if (which == dialog.getOkButtonId()) {
                    //-- Request Permission
                    if(lessSdk31) {
                        requestPermissions(new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, REQUEST_CODE_PERMISSION);
                    } else {
                        requestPermissions(new String[]{BLUETOOTH_SCAN, BLUETOOTH_CONNECT}, REQUEST_CODE_PERMISSION);
                    }
                } else if (which == dialog.getCancelButtonId()) {
                    //-- Cancel and Close Fragment
                    onBackKeyPressed();
                }
            }

            @Override
            public void onDetailButtonClick(LocalError localError) {}

            @Override
            public void onCancel() {}
        }, true);
    }

    /**
     * Picks the explanation text by SDK level, location wording below 31 and nearby-device wording
     * from 31.
     */
    static final private int permissionDialogResId = lessSdk31 ? R.string.error_location_permission_denied : R.string.error_nearby_device_permission_denied;

    /**
     * Counts the request as allowed if any single result is granted. For example, fine denied with
     * coarse granted is allowed. An empty result array counts as denied and goes to the back-key
     * path, as does a full denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if( requestCode == REQUEST_CODE_PERMISSION ) {
            //--パーミッションが許可されたかチェック
            boolean isPermissionAllowed = false;
            // The loop stops at the first granted entry; the order of results does not matter.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    isPermissionAllowed = true;
                    break;
                }
            }
            if (!isPermissionAllowed) {
                onBackKeyPressed();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Saves only isActivationing; the page position is not written here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.d(LogUtils.m() + ":@" + ClassUtils.toHashCodeHexString(this));
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_IS_ACTIVATIONING, isActivationing);
        LogUtils.d(LogUtils.m() + "Save isActivationing=" + isActivationing);
    }

    /**
     * Inflates every page without a parent (null, false) so buildViewFlipper can attach and detach
     * them freely. It runs on every onCreateView, so a recreated view gets a fresh set of page
     * views in mViewHolder.
     */
    private void createSubView(LayoutInflater inflater) {
        // Select Device
        {
            View selectDevice = inflater.inflate(R.layout.fragment_pairing_guide_1st_view, null, false);
            mViewHolder.setSelectDevice(selectDevice);
        }
        // PS500 1of3
        {
            View ps500View = inflater.inflate(R.layout.fragment_pairing_guide_2nd_ps500_1of3_view, null, false);
            mViewHolder.setPs500_1of3(ps500View);
        }
        // PS500 2of3
        {
            View ps500View = inflater.inflate(R.layout.fragment_pairing_guide_2nd_ps500_2of3_view, null, false);
            mViewHolder.setPs500_2of3(ps500View);
        }
        // PS500 3of3
        {
            View ps500View = inflater.inflate(R.layout.fragment_pairing_guide_2nd_ps500_3of3_view, null, false);
            mViewHolder.setPs500_3of3(ps500View);
        }
        // PS600 1of4
        {
            View ps600View = inflater.inflate(R.layout.fragment_pairing_guide_2nd_ps600_1of4_view, null, false);
            mViewHolder.setPs600_1of4(ps600View);

            // Builds a blue underlined label; initListenerForPs600x1of4 makes it open the PS600
            // help page.
            String ps600Guidance = "<font color=\"blue\"><u>" + getString(R.string.activation_information_ps600_first2) + "</u></font>";
            TextView ps600GuidanceLabel = (TextView) ps600View.findViewById(R.id.guidance);
            ps600GuidanceLabel.setText(Html.fromHtml(ps600Guidance));
            mViewHolder.setPs600_1of4(ps600View);
        }
        // PS600 2of4
        {
            View ps600View = inflater.inflate(R.layout.fragment_pairing_guide_2nd_ps600_2of4_view, null, false);
            mViewHolder.setPs600_2of4(ps600View);
        }
        // PS600 3of4
        {
            View ps600View = inflater.inflate(R.layout.fragment_pairing_guide_2nd_ps600_3of4_view, null, false);
            mViewHolder.setPs600_3of4(ps600View);
        }
        // PS600 4of4
        {
            View ps600View = inflater.inflate(R.layout.fragment_pairing_guide_2nd_ps600_4of4_view, null, false);
            mViewHolder.setPs600_4of4(ps600View);
        }
        // Search
        {
            View searchView = inflater.inflate(R.layout.fragment_pairing_guide_search, null, false);
            // Builds a red underlined link on the shared search page. The search-page initializers
            // bind its clicks to onClickLink.
            String link = "<font color=\"red\"><u>" + getString(R.string.pairing_activation_device_not_found) + "</u></font>";
            TextView linkLabel = (TextView) searchView.findViewById(R.id.link);
            linkLabel.setText(Html.fromHtml(link));
            mViewHolder.setSearch(searchView);
        }
    }

    /**
     * Builds the root layout, sets which buttons, bars and step markers are visible for the way
     * the wizard was entered, then sets up the flipper and the page views. Must run before
     * onStart, which needs aq and mViewHolder.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(LogUtils.m() + ":@" + ClassUtils.toHashCodeHexString(this));

        View view = inflater.inflate(R.layout.fragment_pairing_device_search_ex, container, false);

        // AQuery binds clicks by method name, so renaming onBackButtonClicked or
        // onSkipButtonClicked also requires changing these strings.
        aq = new AQuery(getActivity(), view);
        aq.id(R.id.back_button).clicked(this, "onBackButtonClicked");
        aq.id(R.id.skip).clicked(this, "onSkipButtonClicked");

        // Reads the one-shot flag and resets it, so only the first view creation after it was set
        // sees true.
        if( PreferencesUtils.getBoolean(AFTER_ACTIVATION_STEP_2) ) {
            isAfterActivationStep2 = true;
            PreferencesUtils.setBoolean(AFTER_ACTIVATION_STEP_2, false);
        }

        // The arguments bundle must be present. A missing "isSetting" key reads as false.
        Bundle bundle = getArguments();
        isSetting = bundle.getBoolean("isSetting");
        fromFirmwareUpdateRestartActivity = bundle.getBoolean("FROM_FIRMWARE_UPDATE_RESTART_ACTIVITY", false);
        fromFirmwareUpdateRestartFragment = bundle.getBoolean("FROM_FIRMWARE_UPDATE_RESTART_FRAGMENT", false);

        // Setting mode and firmware-update restart hide skip and the failure detail. A security
        // change also hides the navbar. A plain activation keeps skip and detail visible and hides
        // only the navbar.
        if (isSetting) {
            aq.id(R.id.skip).invisible();
            aq.id(R.id.pairing_fail_detail).invisible();
        } else if (fromFirmwareUpdateRestartActivity) {
            aq.id(R.id.skip).invisible();
            aq.id(R.id.pairing_fail_detail).invisible();
        } else if (RebootConfirmHelper.isSecurityChanged()) {
            aq.id(R.id.skip).invisible();
            aq.id(R.id.pairing_fail_detail).invisible();
            aq.id(R.id.navbar).invisible();
        } else {
            aq.id(R.id.navbar).invisible();
        }

        // The step indicator is hidden for firmware-update restart, security change, activation
        // steps 1 and 3, and any other step unless isAfterActivationStep2. Example:
        // ACTIVATION_STEP 2 with the flag set leaves it visible.
        if (fromFirmwareUpdateRestartActivity) {
            LogUtils.d(LogUtils.m() + ": Step is not displayed.");
            aq.id(R.id.step).invisible();
        } else if (RebootConfirmHelper.isSecurityChanged()) {
            LogUtils.d(LogUtils.m() + ": Step is not displayed.");
            aq.id(R.id.step).invisible();
        } else {
            int activationStep = PreferencesUtils.getInt(PreferencesKey.ACTIVATION_STEP);
            LogUtils.d("Pairing test: activationStep = " + activationStep);
            switch (activationStep){
                case 1:
                case 3:
                    LogUtils.d(LogUtils.m() + ": Step is not displayed.");
                    aq.id(R.id.step).invisible();
                    break;
                default:
                    // Check if it's activation step 2
                    if( !isAfterActivationStep2 ) {
                        LogUtils.d(LogUtils.m() + ": Step is not displayed.");
                        aq.id(R.id.step).invisible();
                    }
                    break;
            }
        }

        ViewFlipper viewFlipper = (ViewFlipper) aq.id(R.id.subViewArea).getView();
        mViewHolder.setSubViewFlipper(viewFlipper);

        // Page views must exist before onStart calls startDeviceSearch, because getPageView and
        // buildViewFlipper read them from mViewHolder.
        createSubView(inflater);

        // A new view starts with scan updates allowed, even if a previous stopScan had set the
        // flag.
        isUpdateStopped = false;

        return view;
    }

    /**
     * Disables motion-event splitting on the root view. Each start re-runs startDeviceSearch, so
     * coming back from another screen resumes scanning or returns to the select page, depending on
     * state.
     */
    @Override
    public void onStart() {
        LogUtils.d(LogUtils.m() + ":@" + ClassUtils.toHashCodeHexString(this) + ",PageState=" + mPageState);
        super.onStart();

        MotionEventSplittingHelper.disable(getView());

        startDeviceSearch();
    }

    /**
     * Central dispatcher. If a device is already paired, it finishes the flow: back in setting
     * mode, MainActivity after a firmware restart, otherwise the success fragment. With the BLE
     * service present and enabled, it returns during activation, scans on a search page and
     * rebuilds the select page when on SelectDevice; guide pages are left as they are. With the
     * service present but disabled, a search page gets the enabling dialog and any other page is
     * reset to the select page. Without a service it only hides the progress bar.
     */
    private void startDeviceSearch() {
        // Hidden first on every path; only startScan shows it again.
        aq.id(R.id.progressBar1).invisible();

        if (ble.isPairing()) {
            DialogHelper.closeNetworkProgress();
            if (isSetting) {
                onBackButtonClicked(null);
            } else if (fromFirmwareUpdateRestartActivity) {
                LogUtils.w("Pairing info exists for f/w updating from Security to Non-Security. from FromFirmwareUpdateRestartActivity screen.");
                RebootConfirmHelper.disConfirmNecessities();
                startMainActivity();
            } else {
                // Reuses the cached success fragment, so this path and openSuccessFragment never
                // create two instances.
                if (pairingSuccessFragment == null) {
                    LogUtils.d(LogUtils.m() + ":create new instance of PairingSuccessFragment.");
                    pairingSuccessFragment = new PairingSuccessFragment();
                }
                RebootConfirmHelper.disConfirmNecessities();
                mPageState = PageState.Seccess;
                openChildFragment(pairingSuccessFragment);
            }
        } else if (Global.getBle().getBleService() != null && ble.isBleEnabled()) {
            LogUtils.d(LogUtils.m() + ":ble.isBleEnabled=true");

            // A connection or activation is running; scanning or rebuilding pages now would
            // disturb it.
            if (isActivationing) {
                return;
            }

            if(isPageStateSearch()) {
                LogUtils.d(LogUtils.m() + ":call startScan()");
                startScan();
            } else {
                // 検索以外は選択機器表示
                LogUtils.d(LogUtils.m() + ":PageState=" + mPageState);

                if( PageState.SelectDevice.equals(mPageState) ) {
                    onSelectDeviceClicked(null);
                }
            }

        } else if (Global.getBle().getBleService() != null) {
            // BLE無効時
            LogUtils.d(LogUtils.m() + ":PageState=" + mPageState);

            // Asks the user to turn Bluetooth on. The answer comes back through onBleEnabling or
            // onBleEnablingCancel on this fragment.
            if(PageState.PS100_Search.equals(mPageState) || PageState.PS500_Search.equals(mPageState) || PageState.PS600_Search.equals(mPageState)) {
                // ダイアログ表示
                BleEnablingDialog bleEnablingDialog = BleEnablingDialog.newInstance();
                bleEnablingDialog.addListener(this);
                bleEnablingDialog.show(getActivity().getSupportFragmentManager(), "BleEnablingDialog");
            } else {

                onSelectDeviceClicked(null);
            }

        }
    }

    /**
     * Maps a state to its page view. The three search states return the same view, reconfigured:
     * PS100 shows the spacer and hides both page controls and the select-first text; PS500 shows
     * the text and pageControl2; PS600 shows the text and pageControl1. Because each call changes
     * the shared view, the last search state requested decides what the search page shows. Seccess
     * returns null.
     */
    public View getPageView(PageState pageState) {
        View view = null;
        if( PageState.SelectDevice.equals(pageState) ) {
            view = mViewHolder.getSelectDevice();

        } else if( PageState.PS100_Search.equals(pageState) ) {
            view = mViewHolder.getSearch();
            view.findViewById(R.id.pairing_activation_check_number).setVisibility(View.VISIBLE);
            view.findViewById(R.id.text_pairing_activation_select_firse_device).setVisibility(View.GONE);
            view.findViewById(R.id.text_space).setVisibility(View.VISIBLE);
            view.findViewById(R.id.pageControl1).setVisibility(View.GONE);
            view.findViewById(R.id.pageControl2).setVisibility(View.GONE);

        } else if( PageState.PS500_1of3.equals(pageState) ) {
            view = mViewHolder.getPs500_1of3();

        } else if( PageState.PS500_2of3.equals(pageState) ) {
            view = mViewHolder.getPs500_2of3();

        } else if( PageState.PS500_3of3.equals(pageState) ) {
            view = mViewHolder.getPs500_3of3();

        } else if( PageState.PS500_Search.equals(pageState) ) {
            view = mViewHolder.getSearch();
            view.findViewById(R.id.pairing_activation_check_number).setVisibility(View.VISIBLE);
            view.findViewById(R.id.text_pairing_activation_select_firse_device).setVisibility(View.VISIBLE);
            view.findViewById(R.id.text_space).setVisibility(View.GONE);
            view.findViewById(R.id.pageControl1).setVisibility(View.GONE);
            view.findViewById(R.id.pageControl2).setVisibility(View.VISIBLE);

        } else if( PageState.PS600_1of4.equals(pageState) ) {
            view = mViewHolder.getPs600_1of4();

        } else if( PageState.PS600_2of4.equals(pageState) ) {
            view = mViewHolder.getPs600_2of4();

        } else if( PageState.PS600_3of4.equals(pageState) ) {
            view = mViewHolder.getPs600_3of4();

        } else if( PageState.PS600_4of4.equals(pageState) ) {
            view = mViewHolder.getPs600_4of4();

        } else if( PageState.PS600_Search.equals(pageState) ) {
            view = mViewHolder.getSearch();
            view.findViewById(R.id.pairing_activation_check_number).setVisibility(View.VISIBLE);
            view.findViewById(R.id.text_pairing_activation_select_firse_device).setVisibility(View.VISIBLE);
            view.findViewById(R.id.text_space).setVisibility(View.GONE);
            view.findViewById(R.id.pageControl1).setVisibility(View.VISIBLE);
            view.findViewById(R.id.pageControl2).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Shrinks the flipper to just the select page and rebinds its three buttons. Internal callers
     * pass null; only a call with a real view releases OnClickStopper here.
     */
    public void onSelectDeviceClicked(View v) {
        LogUtils.d(LogUtils.m() + ":PageState=" + mPageState);

        buildViewFlipper(PageState.SelectDevice);

        initListenerForSelectDevice();

        mPageState = PageState.SelectDevice;

        boolean isLocked = (v != null) ? true : false;
        if( isLocked ) {
            OnClickStopper.unlock(null);
        }
    }

     /**
      * The state check and the lock drop stray or repeated taps. The flipper is built as select
      * then search, and showNextPage slides to the search page. mPageState must be PS100_Search
      * before startDeviceSearch, otherwise that method would see a non-search page and start no
      * scan.
      */
     public void onSelectPs100sClicked(View v) {
        LogUtils.d(LogUtils.m() + ":PageState=" + mPageState);

        if( mPageState != PageState.SelectDevice ) {
            LogUtils.w(LogUtils.m() + ":Skipped. Different Screen:" + mPageState);
            return;
        }

        if( !OnClickStopper.lock(mViewHolder) ) {
            return;
        }


        buildViewFlipper(PageState.PS100_Search);

        initListenerForPs100xSearch();

        showNextPage();

        mPageState = PageState.PS100_Search;

        OnClickStopper.unlock();

        startDeviceSearch();
    }

    /**
     * Builds the flipper as select, 1of3, 2of3, 3of3, search (children 0 to 4) and binds every
     * page's buttons up front, so later handlers only flip and update state. Only a call with a
     * real view moves to child 1.
     */
    public void onSelectPs500sClicked(View v) {
        LogUtils.d(LogUtils.m() + ":PageState=" + mPageState);

        if( mPageState != PageState.SelectDevice ) {
            LogUtils.w(LogUtils.m() + ":Skipped. Different Screen:" + mPageState);
            return;
        }

        if( !OnClickStopper.lock(mViewHolder) ) {
            return;
        }


        ViewFlipper viewFlipper = mViewHolder.getSubViewFlipper();

        buildViewFlipper(PageState.PS500_1of3);

        initListenerForPs500x1of3();
        initListenerForPs500x2of3();
        initListenerForPs500x3of3();
        initListenerForPs500xSearch();

        viewFlipper.clearAnimation();
        viewFlipper.setInAnimation(getActivity(), R.anim.slide_in_from_right);
        viewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_to_left);

        mPageState = PageState.PS500_1of3;

        boolean isLocked = (v != null) ? true : false;
        if( isLocked ) {
            viewFlipper.showNext();
        }

        OnClickStopper.unlock();
    }


    /**
     * Flips from child 1 back to child 0, the select page.
     */
    public void onPs500s1of3BackClicked(View v) {
        LogUtils.d(LogUtils.m() + ":PageState=" + mPageState);

        if( mPageState != PageState.PS500_1of3 ) {
            LogUtils.w(LogUtils.m() + ":Skipped. Different Screen:" + mPageState);
            return;
        }

        if( !OnClickStopper.lock(mViewHolder) ) {
            return;
        }


        showPreviousPage();

        mPageState = PageState.SelectDevice;

        OnClickStopper.unlock();
    }

    /**
     * Flips from child 1 to child 2, the second PS500 guide.
     */
    public void onPs500s1of3NextClicked(View v) {
        LogUtils.d(LogUtils.m() + ":PageState=" + mPageState);

        if( mPageState != PageState.PS500_1of3 ) {
            LogUtils.w(LogUtils.m() + ":Skipped. Different Screen:" + mPageState);
            return;
        }

        if( !OnClickStopper.lock(mViewHolder) ) {
            return;
        }


        showNextPage();

        mPageState = PageState.PS500_2of3;

        OnClickStopper.unlock();
    }


    /**
     * Flips from child 2 back to child 1.
     */
    public void onPs500s2of3BackClicked(View v) {
        LogUtils.d(LogUtils.m() + ":PageState=" + mPageState);

        if( mPageState != PageState.PS500_2of3 ) {
            LogUtils.w(LogUtils.m() + ":Skipped. Different Screen:" + mPageState);
            return;
        }

        if( !OnClickStopper.lock(mViewHolder) ) {
            return;
        }


        showPreviousPage();

        mPageState = PageState.PS500_1of3;

        OnClickStopper.unlock();
    }

    /**
     * Flips from child 2 to child 3, the last PS500 guide.
     */
    public void onPs500s2of3NextClicked(View v) {
        LogUtils.d(LogUtils.m() + ":PageState=" + mPageState);

        if( mPageState != PageState.PS500_2of3 ) {
            LogUtils.w(LogUtils.m() + ":Skipped. Different Screen:" + mPageState);
            return;
        }

        if( !OnClickStopper.lock(mViewHolder) ) {
            return;
        }


        showNextPage();

        mPageState = PageState.PS500_3of3;

        OnClickStopper.unlock();
    }

    /**
     * Flips from child 3 back to child 2.
     */
    public void onPs500s3of3BackClicked(View v) {
        LogUtils.d(LogUtils.m() + ":PageState=" + mPageState);

        if( mPageState != PageState.PS500_3of3 ) {
            LogUtils.w(LogUtils.m() + ":Skipped. Different Screen:" + mPageState);
            return;
        }

        if( !OnClickStopper.lock(mViewHolder) ) {
            return;
        }


        showPreviousPage();

        mPageState = PageState.PS500_2of3;

        OnClickStopper.unlock();
    }

    /**
     * Flips from child 3 to the search page at child 4. startDeviceSearch then scans, or shows the
     * enabling dialog if Bluetooth is off.
     */
    public void onPs500s3of3NextClicked(View v) {
        LogUtils.d(LogUtils.m() + ":PageState=" + mPageState);

        if( mPageState != PageState.PS500_3of3 ) {
            LogUtils.w(LogUtils.m() + ":Skipped. Different Screen:" + mPageState);
            return;
        }

        if( !OnClickStopper.lock(mViewHolder) ) {
            return;
        }


        showNextPage();

        mPageState = PageState.PS500_Search;

        OnClickStopper.unlock();

        startDeviceSearch();
    }

    /**
     * Builds the flipper as select, 1of4 to 4of4, search (children 0 to 5) and binds every page,
     * including the guidance link on the first page. Only a call with a real view moves to child
     * 1.
     */
    public void onSelectPs600sClicked(View v) {
        LogUtils.d(LogUtils.m() + ":PageState=" + mPageState);

        if( mPageState != PageState.SelectDevice ) {
            LogUtils.w(LogUtils.m() + ":Skipped. Different Screen:" + mPageState);
            return;
        }

        if( !OnClickStopper.lock(mViewHolder) ) {
            return;
        }


        ViewFlipper viewFlipper = mViewHolder.getSubViewFlipper();

        buildViewFlipper(PageState.PS600_1of4);

        initListenerForPs600x1of4();
        initListenerForPs600x2of4();
        initListenerForPs600x3of4();
        initListenerForPs600x4of4();
        initListenerForPs600xSearch();

        viewFlipper.clearAnimation();
        viewFlipper.setInAnimation(getActivity(), R.anim.slide_in_from_right);
        viewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_to_left);

        mPageState = PageState.PS600_1of4;

        boolean isLocked = (v != null) ? true : false;
        if( isLocked ) {
            viewFlipper.showNext();
        }

        OnClickStopper.unlock();
    }


    /**
     * Flips from child 1 back to child 0, the select page.
     */
    public void onPs600s1of4BackClicked(View v) {
        LogUtils.d(LogUtils.m() + ":PageState=" + mPageState);

        if( mPageState != PageState.PS600_1of4 ) {
            LogUtils.w(LogUtils.m() + ":Skipped. Different Screen:" + mPageState);
            return;
        }

        if( !OnClickStopper.lock(mViewHolder) ) {
            return;
        }


        showPreviousPage();

        mPageState = PageState.SelectDevice;

        OnClickStopper.unlock();
    }

    /**
     * Flips from child 1 to child 2.
     */
    public void onPs600s1of4NextClicked(View v) {
        LogUtils.d(LogUtils.m() + ":PageState=" + mPageState);

        if( mPageState != PageState.PS600_1of4 ) {
            LogUtils.w(LogUtils.m() + ":Skipped. Different Screen:" + mPageState);
            return;
        }

        if( !OnClickStopper.lock(mViewHolder) ) {
            return;
        }


        showNextPage();

        mPageState = PageState.PS600_2of4;

        OnClickStopper.unlock();
    }


    /**
     * Flips from child 2 back to child 1.
     */
    public void onPs600s2of4BackClicked(View v) {
        LogUtils.d(LogUtils.m() + ":PageState=" + mPageState);

        if( mPageState != PageState.PS600_2of4 ) {
            LogUtils.w(LogUtils.m() + ":Skipped. Different Screen:" + mPageState);
            return;
        }

        if( !OnClickStopper.lock(mViewHolder) ) {
            return;
        }


        showPreviousPage();

        mPageState = PageState.PS600_1of4;

        OnClickStopper.unlock();
    }

    /**
     * Flips from child 2 to child 3.
     */
    public void onPs600s2of4NextClicked(View v) {
        LogUtils.d(LogUtils.m() + ":PageState=" + mPageState);

        if( mPageState != PageState.PS600_2of4 ) {
            LogUtils.w(LogUtils.m() + ":Skipped. Different Screen:" + mPageState);
            return;
        }

        if( !OnClickStopper.lock(mViewHolder) ) {
            return;
        }


        showNextPage();

        mPageState = PageState.PS600_3of4;

        OnClickStopper.unlock();
    }

    /**
     * Flips from child 3 back to child 2.
     */
    public void onPs600s3of4BackClicked(View v) {
        LogUtils.d(LogUtils.m() + ":PageState=" + mPageState);

        if( mPageState != PageState.PS600_3of4 ) {
            LogUtils.w(LogUtils.m() + ":Skipped. Different Screen:" + mPageState);
            return;
        }

        if( !OnClickStopper.lock(mViewHolder) ) {
            return;
        }


        showPreviousPage();

        mPageState = PageState.PS600_2of4;

        OnClickStopper.unlock();
    }

    /**
     * Flips from child 3 to child 4, the last PS600 guide.
     */
    public void onPs600s3of4NextClicked(View v) {
        LogUtils.d(LogUtils.m() + ":PageState=" + mPageState);

        if( mPageState != PageState.PS600_3of4 ) {
            LogUtils.w(LogUtils.m() + ":Skipped. Different Screen:" + mPageState);
            return;
        }

        if( !OnClickStopper.lock(mViewHolder) ) {
            return;
        }


        showNextPage();

        mPageState = PageState.PS600_4of4;

        OnClickStopper.unlock();
    }

    /**
     * Flips from child 4 back to child 3.
     */
    public void onPs600s4of4BackClicked(View v) {
        LogUtils.d(LogUtils.m() + ":PageState=" + mPageState);

        if( mPageState != PageState.PS600_4of4 ) {
            LogUtils.w(LogUtils.m() + ":Skipped. Different Screen:" + mPageState);
            return;
        }

        if( !OnClickStopper.lock(mViewHolder) ) {
            return;
        }


        showPreviousPage();

        mPageState = PageState.PS600_3of4;

        OnClickStopper.unlock();
    }

    /**
     * Flips from child 4 to the search page at child 5, then lets startDeviceSearch scan or ask
     * for Bluetooth.
     */
    public void onPs600s4of4NextClicked(View v) {
        LogUtils.d(LogUtils.m() + ":PageState=" + mPageState);

        if( mPageState != PageState.PS600_4of4 ) {
            LogUtils.w(LogUtils.m() + ":Skipped. Different Screen:" + mPageState);
            return;
        }

        if( !OnClickStopper.lock(mViewHolder) ) {
            return;
        }


        showNextPage();

        mPageState = PageState.PS600_Search;

        OnClickStopper.unlock();

        startDeviceSearch();
    }

    @Override
    public void onResume() {
        LogUtils.d(LogUtils.m() + ":@" + ClassUtils.toHashCodeHexString(this) + ",PageState=" + mPageState);
        super.onResume();
    }

    @Override
    public void onPause() {
        LogUtils.d(LogUtils.m() + ":@" + ClassUtils.toHashCodeHexString(this) + ",PageState=" + mPageState);
        super.onPause();
    }

    /**
     * Opens the device-not-found help page in ErrorDetailWebActivity.
     */
    public void onClickLink(View view) {
        LogUtils.e(LogUtils.m());

        ErrorDetailWebActivity.start(getActivity(), HelpUrl.getHelpDeviceNotFoundURL(), 1);
    }

    public void closeLink(Fragment view) {
        LogUtils.e(LogUtils.m());

    }

    /**
     * Hands the PS600 activation help URL to whatever activity handles ACTION_VIEW.
     */
    public void onClickGuidance(View view) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HelpUrl.getHelpActivationPS600URL()));
        startActivity(intent);
    }

    public void closeguidance(Fragment view) {
        LogUtils.e(LogUtils.m());

    }

    // IBleEnablingListener
    @Override
    public void onBleEnabling(String bleAddress) {
        // Scanning is posted to the UI thread, and the page state is checked when the runnable
        // runs; a page left while the dialog was open gets no scan.
        LogUtils.d(LogUtils.m() + ":PageState=" + mPageState);

        Activity activity = getActivity();
        if( activity != null ) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(isPageStateSearch()) {
                        startScan();
                    }
                }
            });
        }
    }

    // IBleEnablingListener
    @Override
    public void onBleEnablingCancel(String bleAddress) {
        // Steps one page back from a search page: PS100 to select, PS500 to 3of3, PS600 to 4of4.
        // The checks are separate ifs, but the first match sets a non-search state, so at most one
        // runs. For example, PS100_Search becomes SelectDevice, and the PS500 and PS600 checks
        // then fail.
        LogUtils.d(LogUtils.m() + ":PageState=" + mPageState);

        Activity activity = getActivity();
        if( activity != null ) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(PageState.PS100_Search.equals(mPageState)) {
                        mPageState = PageState.SelectDevice;
                        showPreviousPage();
                    }
                    if(PageState.PS500_Search.equals(mPageState)) {
                        mPageState = PageState.PS500_3of3;
                        showPreviousPage();
                    }
                    if(PageState.PS600_Search.equals(mPageState)) {
                        mPageState = PageState.PS600_4of4;
                        showPreviousPage();
                    }
                }
            });
        }
    }

    @Override
    public void onStop() {
        LogUtils.d(LogUtils.m() + ":@" + ClassUtils.toHashCodeHexString(this));
        super.onStop();

        // The scan is stopped (and its timer cancelled) only when no activation is running, so
        // leaving the screen during activation does not call stopScan.
        if (!isActivationing) {
            stopScan();
        }
    }

    /**
     * Open transitions that enter slide in from the right, and close transitions that leave slide
     * out to the right. Other cases use the base class, and a non-null result is handed to
     * OnClickStopper.unlock.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = null;

        if ((transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) && enter) {

            animation = AnimationUtils.loadAnimation(Global.getContext(), R.anim.slide_in_from_right);

        } else if ((transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) && !enter) {
            animation = AnimationUtils.loadAnimation(Global.getContext(), R.anim.slide_out_to_right);

        } else {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }

        if (animation != null) {
            OnClickStopper.unlock(animation);
        }

        return animation;
    }

    /**
     * Internal callers pass null as the lock key. Normally this fragment is closed through
     * PairingSettingFragment, found as the parent or, when nested in another
     * PairingDeviceSearchFragmentEx, as the grandparent; otherwise BadLogicException is thrown.
     * After a firmware-update restart it acts only when started from the restart fragment inside
     * FirmwareUpdateRestartActivity: it stops the scan and reopens that fragment with false.
     */
    public void onBackButtonClicked(View v) {
        if (OnClickStopper.lock(v)) {
            if (fromFirmwareUpdateRestartActivity == false) {
                Fragment parentFragment = getParentFragment();

                if( parentFragment instanceof PairingSettingFragment ) {
                    PairingSettingFragment fragment = (PairingSettingFragment) parentFragment;
                    fragment.closeChildFragment(this);

                } else if (parentFragment instanceof PairingDeviceSearchFragmentEx) {
                    Fragment parentParentFragment = parentFragment.getParentFragment();
                    if( parentParentFragment instanceof PairingSettingFragment) {
                        PairingSettingFragment fragment = (PairingSettingFragment) parentParentFragment;
                        fragment.closeChildFragment(this);

                    } else {
                        throw new BadLogicException("PairingSettingFragment not found.");
                    }
                } else {
                    throw new BadLogicException("PairingSettingFragment not found.");
                }
            } else {
                if (fromFirmwareUpdateRestartFragment) {
                    Activity activity = getActivity();
                    if (activity instanceof FirmwareUpdateRestartActivity) {
                        stopScan();
                        ((FirmwareUpdateRestartActivity) activity).openFirmwareUpdateRestartFragment(false);
                    }
                }
            }
        }
    }

    /**
     * Removes the given child from this fragment's child manager using the close transition.
     */
    public void closeChildFragment(Fragment fragment) {
        LogUtils.d(LogUtils.m());

        getChildFragmentManager().beginTransaction().remove(fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
    }

    /**
     * Skips pairing. It stops the scan and records activation step 3, the value a successful
     * pairing also writes. It then starts MainActivity after a firmware restart, or otherwise
     * opens a new PairingSuccessFragment instead of the cached one. pairingSuccess is not set
     * here, so that child receives isSuccess as it stands, false unless an earlier pairing
     * succeeded.
     */
    public void onSkipButtonClicked(View v) {
        LogUtils.d(LogUtils.m());

        if( !OnClickStopper.lock(v) ) {
            return;
        }


        stopScan();

        PreferencesUtils.setInt(PreferencesKey.ACTIVATION_STEP, 3);

        if( fromFirmwareUpdateRestartActivity ) {
            RebootConfirmHelper.disConfirmNecessities();
            startMainActivity();

        } else {

            RebootConfirmHelper.disConfirmNecessities();
            mPageState = PageState.Seccess;
            openChildFragment(new PairingSuccessFragment());
        }
    }

    /**
     * Clears old bars, shows progress, adds already-connected peripherals first, then starts the
     * scan with this as callback. The previous Timer is cancelled and a new one created, because a
     * cancelled java.util.Timer cannot schedule again. Five seconds later updatePairingDeviceBar2
     * runs on the UI thread to show the not-found link if no bar exists. Once showedAndroid6Dialog
     * is set, neither the timer nor resetTimeout runs again.
     */
    private void startScan() {
        LogUtils.d("" + LogUtils.m());
        isUpdateStopped = false;

        clearDeviceList();

        try {
            aq.id(R.id.progressBar1).visible();

            retrieveConnectedPeripherals();
            ble.scanPeripherals(this);

            if(!showedAndroid6Dialog) {
                if (timer != null) {
                    timer.cancel();
                }

                resetTimeout();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updatePairingDeviceBar2();
                                }
                            });
                        }
                    }
                }, 5000);
            }

        } catch (IllegalStateException ise) {
            // An IllegalStateException from this block is only logged.
            LogUtils.d(ise.toString());
        }


    }

    /**
     * Marks updates stopped before stopping the BLE scan, so results arriving in between are
     * dropped by onScan. Cancelling an already cancelled Timer has no effect.
     */
    private void stopScan() {
        LogUtils.d(LogUtils.m() + ":PageState=" + mPageState);

        aq.id(R.id.progressBar1).invisible();

        isUpdateStopped = true;
        ble.stopScan();
        timer.cancel();
    }

    /**
     * Peripherals already connected go through the same filter and list update as scan results. A
     * null set adds nothing.
     */
    private void retrieveConnectedPeripherals() {
        LogUtils.d(LogUtils.m() + ":PageState=" + mPageState);

        Set<Peripheral> bleDevices = ble.retrieveConnectedPeripherals();
        if (bleDevices == null) {
            return;
        }

        for (Peripheral peripheral : bleDevices) {

            PairingDeviceBar pairingDeviceBar = createPairingDeviceBar(peripheral);
            if (pairingDeviceBar != null) {
                LogUtils.d("find device: " + pairingDeviceBar.getPeripheral().getName() + " / " + pairingDeviceBar.getPeripheral().getUuid());
                updateDeviceList2(pairingDeviceBar);
            }
        }
    }

    /**
     * Removes all bars in one transaction, then empties the list. If commit throws
     * IllegalStateException, the exception is printed and curDevices keeps its entries, because
     * clear comes after commit.
     */
    public void clearDeviceList() {
        LogUtils.d(LogUtils.m() + ":PageState=" + mPageState);

        synchronized (this) {
            try {
                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction tr = fragmentManager.beginTransaction();
                for (PairingDeviceBar child : curDevices) {
                    tr.remove(child);
                }
                tr.commit();
                curDevices.clear();
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }
        }
    }

    /**
     * Keeps one bar per uuid. A known uuid only swaps in the new Peripheral, and the incoming bar
     * is dropped. A new uuid is added to device_list and to curDevices if that container exists.
     * The first bar added hides the not-found link through updatePairingDeviceBar2. When the uuid
     * equals the stored last-paired uuid, a UI runnable moves that device to the top.
     */
    public void updateDeviceList2(PairingDeviceBar pairingDeviceBar){
        synchronized (this) {
            String uuid = pairingDeviceBar.getPeripheral().getUuid();
            String uuid_bindTag = loadStoredUuid();
            boolean isSavedUuid = false;
            // With nothing stored, no device counts as the saved one and no reordering happens.
            if (uuid_bindTag != null) {
                isSavedUuid = uuid_bindTag.equals(uuid);
            }

            //BAR LIST
            PairingDeviceBar cur_bar = null;
            for (PairingDeviceBar child : curDevices) {
                if (uuid.equals(child.getPeripheral().getUuid())) {
                    cur_bar = child;
                    break;
                }
            }

            if (cur_bar != null) {
                cur_bar.setPeripheral(pairingDeviceBar.getPeripheral());
            } else {
                try {
                    // The search page may not be in the view tree; without device_list the bar is
                    // neither added nor recorded.
                    if (!aq.find(R.id.device_list).isExist()) {
                        LogUtils.d(LogUtils.m() + ":device_list is not found.");
                        return;
                    }

                    FragmentManager fragmentManager = getChildFragmentManager();
                    FragmentTransaction tran = fragmentManager.beginTransaction();
                    tran.add(R.id.device_list, pairingDeviceBar);
                    tran.commit();

                    curDevices.add(pairingDeviceBar);

                    final PairingDeviceBar finalBar = pairingDeviceBar;
                    // Only the first addition triggers this; curDevices then has size 1, so the
                    // link is hidden.
                    if(curDevices.size() == 1) {
                        updatePairingDeviceBar2();
                    }
                    if(isSavedUuid) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Reorders the peripherals, not the bar fragments. Bars keep
                                    // their places and receive shifted data. Example: bars A, B, C
                                    // with C saved give peripherals C, A, B; bar 0 shows C in
                                    // bold, bar 1 A and bar 2 B. remove works because the list
                                    // holds the same Peripheral object that finalBar has.
                                    synchronized (PairingDeviceSearchFragmentEx.this) {
                                        if(curDevices != null && !curDevices.isEmpty()) {
                                            List<Peripheral> sortList = new ArrayList<>();
                                            for (PairingDeviceBar child : curDevices) {
                                                sortList.add(child.getPeripheral());
                                            }
                                            sortList.remove(finalBar.getPeripheral());
                                            sortList.add(0, finalBar.getPeripheral());
                                            for (int i = 0; i < curDevices.size(); i++) {
                                                curDevices.get(i).updatePeripheral(sortList.get(i));
                                            }
                                            if (!curDevices.isEmpty()) {
                                              curDevices.get(0).setBold();//先頭のデバイスを強調表示
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                } catch (IllegalStateException ise) {
                    LogUtils.d(ise.toString());
                }
            }
        }
    }

    /**
     * Stages a bar in newDevices for updatePairingDeviceBar. A duplicate uuid is ignored rather
     * than updated, unlike updateDeviceList2. The first bonded peripheral in the list is then
     * moved to index 0. Example: [A, B bonded, C] becomes [B, A, C], and a second bonded device
     * keeps its place.
     */
    public void updateDeviceList(PairingDeviceBar pairingDeviceBar) {
        synchronized (this) {
            String uuid = pairingDeviceBar.getPeripheral().getUuid();

            PairingDeviceBar cur_bar = null;
            for (PairingDeviceBar child : newDevices) {
                LogUtils.d("device list uuid = " + uuid);
                if (uuid.equals(child.getPeripheral().getUuid())) {
                    cur_bar = child;
                    break;
                }
            }

            if (cur_bar == null) {
                newDevices.add(pairingDeviceBar);
            }

            // 取り敢えずログ出し
            for (PairingDeviceBar newDevice : newDevices) {
                LogUtils.d("newDevices : name = " + newDevice.getPeripheral().getName() + ", uuid = " + newDevice.getPeripheral().getUuid());
            }

            // 「過去にペアリングしていたデバイス」を見つける
            PairingDeviceBar reservedPairingDeviceBar = null;
            for (PairingDeviceBar newDevice : newDevices) {
                if (newDevice.getPeripheral().isBonded()) {
                    // 見つけました！！
                    reservedPairingDeviceBar = newDevice;
                    break;
                }
            }
            if (reservedPairingDeviceBar != null) {
                LogUtils.d("Bonded Peripheral : uuid = " + reservedPairingDeviceBar.getPeripheral().getUuid());
                int index = newDevices.indexOf(reservedPairingDeviceBar);
                if (index > 0) {
                    newDevices.remove(reservedPairingDeviceBar);
                    newDevices.add(0, reservedPairingDeviceBar);
                    LogUtils.d("Bonded Peripheral : move index of list from " + index + " to 0");
                }
            } else {
                LogUtils.d("Bonded Peripheral : None.");
            }
        }
    }

    /**
     * Runs on the UI thread and shows or hides link_bar. When Build.VERSION.RELEASE is exactly
     * "6.0", each show also opens the ACTIVATION_ANDROID6 dialog and sets showedAndroid6Dialog,
     * which ends further timer checks in startScan.
     */
    private void showLink(boolean isShow) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(LogUtils.m() + " isShow = " + isShow + ":" + "mPageState=" + mPageState);

                    if (isShow) {
                        aq.id(R.id.link_bar).visible();
                        if( Build.VERSION.RELEASE.equals("6.0") ) {
                            showErrorDialogForDefault(LocalError.ACTIVATION_ANDROID6);
                            showedAndroid6Dialog = true;
                        }
                    } else {
                        aq.id(R.id.link_bar).invisible();
                    }
                }
            });
        }
    }

    /**
     * Adds one bar without recording it in curDevices; callers keep the lists in step.
     */
    public void addPairingDeviceBar(PairingDeviceBar pairingDeviceBar) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction tran = fragmentManager.beginTransaction();
        tran.add(R.id.device_list, pairingDeviceBar);
        tran.commit();
    }

    /**
     * Removes one bar without touching curDevices.
     */
    public void removePairingDeviceBar(PairingDeviceBar pairingDeviceBar) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction tran = fragmentManager.beginTransaction();
        tran.remove(pairingDeviceBar);
        tran.commit();
    }

    /**
     * Swaps the whole list in one transaction: every current bar is removed, every staged bar
     * added, curDevices takes newDevices' entries and newDevices is emptied. The link appears only
     * when the scan has timed out and both old and new counts are 0. For example, 2 old bars and 0
     * new leave an empty list with the link hidden.
     */
    public void updatePairingDeviceBar() {
        LogUtils.d("device count: " + newDevices.size());
        int curDeviceSize = curDevices.size();

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction tran = fragmentManager.beginTransaction();
        for (PairingDeviceBar child : curDevices) {
            LogUtils.d(LogUtils.m() + ": remove : @" + child.getClass().hashCode());
            tran.remove(child);
        }
        for (PairingDeviceBar child : newDevices) {
            LogUtils.d(LogUtils.m() + ": add : @" + child.getClass().hashCode());
            tran.add(R.id.device_list, child);
        }
        tran.commit();

        // removeAll on the list itself empties it.
        curDevices.removeAll(curDevices);
        curDevices.addAll(newDevices);
        int newDeviceSize = newDevices.size();

        showLink(isScanTimeout() && curDeviceSize == 0 && newDeviceSize == 0);
        newDevices.removeAll(newDevices);
    }

    /**
     * Shows the link once the scan window is over and no bar exists. The timer calls it, and so
     * does the first bar added, which hides the link again.
     */
    public void updatePairingDeviceBar2() {
        int curDeviceSize = curDevices.size();
        showLink(isScanTimeout() && curDeviceSize == 0);
    }

    /**
     * A null peripheral or an empty name gives null, and callers skip it. The peripheral is set
     * directly for immediate use and also put in the arguments, which the framework keeps when it
     * recreates the fragment.
     */
    public PairingDeviceBar createPairingDeviceBar(Peripheral peripheral) {
        if( peripheral == null || StringUtils.isEmpty(peripheral.getName()) ) {
            // null または peripheral.getName()(機器名)がnullか空文字の場合、ゴミデータ
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("peripheral", peripheral);
        PairingDeviceBar pairingDeviceBar = new PairingDeviceBar();
        pairingDeviceBar.setPeripheral(peripheral);
        pairingDeviceBar.setArguments(bundle);
        return pairingDeviceBar;
    }

    /**
     * Successful results are turned into bars on the calling thread, unless updates are stopped.
     * An error is handled on the UI thread: if a search page is still showing, the scan is stopped
     * and startDeviceSearch runs again, which rescans or, if Bluetooth went off, shows the
     * enabling dialog.
     */
    @Override
    public void onScan(ScanPeripheralsResultEntity entity) {

        LocalError error = entity.getLocalError();

        if (error == LocalError.ERROR_NONE) {
            if (!isUpdateStopped) {
                PairingDeviceBar pairingDeviceBar = createPairingDeviceBar(entity.getPeripheral());
                if (pairingDeviceBar != null) {
                    updateDeviceList2(pairingDeviceBar);
                } else {
                    LogUtils.e(LogUtils.m() + "Empty");
                }
            } else {
                LogUtils.e(LogUtils.m() + "isUpdateStopped=" + isUpdateStopped);
            }
        } else {
            Activity activity = getActivity();
            if( activity != null ) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if( isPageStateSearch() ) {
                            stopScan();
                            startDeviceSearch();
                        }
                    }
                });
            }
        }
    }

    /**
     * Acts only on a search page and locks on the tapped bar. stopScan first marks updates stopped
     * so no bar is added during connection. The chosen peripheral is kept for BLE_NOT_PAIRED
     * retries, and isActivationing is set so onStart and onStop leave the connection alone. The
     * lock is released in onConnect or in the activation callback.
     */
    public void onPairingButtonClicked(PairingDeviceBar pairingDeviceBar) {
        LogUtils.d(LogUtils.m() + ":mPageState=" + mPageState);
        if( !(PageState.PS100_Search.equals(mPageState) || PageState.PS500_Search.equals(mPageState) || PageState.PS600_Search.equals(mPageState)) ) {
            LogUtils.w(LogUtils.m() + ":Skipped. Different Screen:" + mPageState);
            return;
        }

        if( !OnClickStopper.lock(pairingDeviceBar) ) {
            return;
        }


        stopScan();

        DialogHelper.openNetworkProgress(getActivity());

        peripheral = pairingDeviceBar.getPeripheral();
        ble.connectPeripheral(peripheral, this);
        isActivationing = true;
    }

    /**
     * Success stops the scan again and runs BleActivationHelper. Its result unlocks clicks and
     * then stores the uuid and opens success, restarts the scan after a cancel, or shows the error
     * dialog. BLE_NOT_PAIRED reconnects to the same peripheral, keeping progress and lock in
     * place. Any other error unlocks and shows the error dialog.
     */
    @Override
    public void onConnect(ConnectPeripheralResultEntity entity) {
        LocalError error = entity.getLocalError();

        // 即成功？
        if (error == LocalError.ERROR_NONE) {
            LogUtils.d("connect success uuid=" + entity.getPeripheral().getUuid());

            stopScan();

            // Taken from the result entity and captured for the activation callback; stored only
            // when activation ends with ERROR_NONE.
            final String uuid = entity.getPeripheral().getUuid();
            BleActivationHelper helper = new BleActivationHelper(getActivity());
            helper.activate(new BleActivationHelper.Callback() {
                @Override
                public void onActivationComplete(LocalError error) {
                    OnClickStopper.unlock();

                    if (error == LocalError.ERROR_NONE) {
                        saveStoredUuid(uuid);
                        openSuccessFragment();

                    } else if (error == LocalError.ACTIVATION_CANCELED) {
                        cancel(error);

                    } else {
                        openFailFragment(error);
                    }
                }
            });

        } else if (error == LocalError.BLE_NOT_PAIRED) {
            // 未アクティベート(リトライする)
            LogUtils.d("BLE_NOT_PAIRED retry");
            ble.connectPeripheral(peripheral, this);

        } else {

            OnClickStopper.unlock();

            openFailFragment(error);
        }
    }

    /**
     * Clears isActivationing before the activity check, so a detached fragment still leaves that
     * state. pairingSuccess is set before the UI runnable, so openChildFragment passes isSuccess
     * true. The firmware-version notification is posted on the current thread just after the
     * runnable is queued, so it can run before it.
     */
    private void openSuccessFragment() {
        isActivationing = false;

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        pairingSuccess = true;

        PreferencesUtils.setInt(PreferencesKey.ACTIVATION_STEP, 3);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.closeNetworkProgress();

                if (isSetting) {
                    onBackButtonClicked(null);
                } else if (fromFirmwareUpdateRestartActivity) {
                    LogUtils.d("from Security to Non-Security. Goto Main Activity.");
                    RebootConfirmHelper.disConfirmNecessities();
                    startMainActivity();
                } else {
                    if (pairingSuccessFragment == null) {
                        LogUtils.d(LogUtils.m() + ":create new instance of PairingSuccessFragment.");
                        pairingSuccessFragment = new PairingSuccessFragment();
                    }
                    RebootConfirmHelper.disConfirmNecessities();
                    mPageState = PageState.Seccess;
                    openChildFragment(pairingSuccessFragment);
                }
            }
        });

        AlertNotificationService.postFirmwareVersionChanged(activity);
    }

    /**
     * Clears the activation flag, then on the UI thread closes the progress dialog and starts a
     * new scan on the same page.
     */
    private void cancel(LocalError error) {
        LogUtils.d(LogUtils.m() + ":" + error);

        isActivationing = false;

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("pairing canceled");

                DialogHelper.closeNetworkProgress();

                startScan();
            }
        });
    }

    /**
     * Clears the activation flag and shows a dialog on the UI thread instead of opening a
     * fragment. With a security change, BLE errors get the OK-and-detail dialog and other errors
     * the default one; without it, the default dialog is always used. Every button in both dialogs
     * leads back to startScan, except the logout case.
     */
    private void openFailFragment(LocalError error) {
        LogUtils.d(LogUtils.m() + ":" + error);

        isActivationing = false;

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("pairing failure");

                DialogHelper.closeNetworkProgress();

                if (RebootConfirmHelper.isSecurityChanged()) {
                    if (error.isBleError()) {
                        // isSecurityChanged = true, isBle = true;
                        LogUtils.d("isSecurityChanged=true," + "LocalError=" + error.name() + ",isBleError=true");
                        showErrorDialogForOkAndDetail(error);

                    } else {
                        LogUtils.d("isSecurityChanged=true," + "LocalError=" + error.name() + ",isBleError=false");
                        showErrorDialogForDefault(error);
                    }
                } else {
                    showErrorDialogForDefault(error);
                }
            }
        });
    }

    /**
     * A button press and a cancel share one rule: with a security change and WEB_INVALID_GRANT_1
     * or _2 the user is logged out; in every other case the scan restarts. The detail button opens
     * the help page for the error passed to that callback.
     */
    public void showErrorDialogForDefault(final LocalError error) {
        DialogHelper.openCommonDialog(getActivity(), error, new CommonDialog.CommonDialogListener() {
            @Override
            public void onButtonClick(CommonDialog dialog, int which) {
                LogUtils.d(LogUtils.m() + ":which:" + which);
                if (RebootConfirmHelper.isSecurityChanged()) {
                    if (error == LocalError.WEB_INVALID_GRANT_1 || error == LocalError.WEB_INVALID_GRANT_2) {
                        LogUtils.d("logout check : logout");
                        logout();
                    } else {
                        startScan();
                    }
                } else {
                    startScan();
                }
            }

            @Override
            public void onDetailButtonClick(LocalError error) {
                ErrorDetailWebActivity.start(getActivity(), HelpUrl.getHelpLocalErrorURL(error), 1);
            }

            @Override
            public void onCancel() {
                if (RebootConfirmHelper.isSecurityChanged()) {
                    if (error == LocalError.WEB_INVALID_GRANT_1 || error == LocalError.WEB_INVALID_GRANT_2) {
                        LogUtils.d("logout check : logout");
                        logout();
                    } else {
                        startScan();
                    }
                } else {
                    startScan();
                }
            }
        });
    }

    /**
     * Clears the account, opens LoginSignupActivity and finishes the current activity. getActivity
     * must not be null here.
     */
    private void logout() {
        LogUtils.d(LogUtils.m());

        UserAccountManager.clear(false);
        Activity activity = getActivity();
        activity.startActivity(new Intent(activity, LoginSignupActivity.class));
        activity.finish();
        OnClickStopper.unlock();

        LogUtils.f("user logout");
    }

    /**
     * Both the OK button and a cancel restart the scan. Detail always opens the firmware-update
     * reboot help page, whatever the error.
     */
    public void showErrorDialogForOkAndDetail(final LocalError error) {
        DialogHelper.openCommonDialogForOkAndDetail(getActivity(), error, new CommonDialog.CommonDialogListener() {
            @Override
            public void onButtonClick(CommonDialog dialog, int which) {
                LogUtils.d(LogUtils.m() + ":which:" + which);
                startScan();
            }

            @Override
            public void onDetailButtonClick(LocalError error) {
                ErrorDetailWebActivity.start(getActivity(), HelpUrl.getFirmUpdateRebootDetailURL(), 1);
            }

            @Override
            public void onCancel() {
                startScan();
            }
        });
    }

    // ---------------------------------------------------------

    private boolean pairingSuccess = false;

    /**
     * Replaces the child's arguments with isSetting and the current pairingSuccess, then adds it
     * over R.id.mainform with the open transition. An IllegalStateException from this is only
     * logged and the child is not shown.
     */
    private void openChildFragment(Fragment childFragment) {
        LogUtils.d(LogUtils.m() + ":PageState=" + mPageState);

        try {
            LogUtils.d(LogUtils.m() + "fragment = " + childFragment);

            Bundle bundle = new Bundle();
            bundle.putBoolean("isSetting", isSetting); // 設定から遷移
            bundle.putBoolean("isSuccess", pairingSuccess);// 遷移先fragmentで利用.
            childFragment.setArguments(bundle);

            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.mainform, childFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        } catch (IllegalStateException ise) {
            LogUtils.d(ise.toString());
        }
    }

    /**
     * Handles the key only in setting mode, by closing through onBackButtonClicked, and returns
     * true. Otherwise it returns false. The permission and location paths call it too, so outside
     * setting mode a denial leaves the page open.
     */
    @Override
    public boolean onBackKeyPressed() {
        LogUtils.d(LogUtils.m());

        if (isSetting) {
            onBackButtonClicked(null);
            return true;
        }
        return false;
    }

    /**
     * Finishes the current activity, then starts MainActivity with FLAG_ACTIVITY_NEW_TASK. Callers
     * that already called disConfirmNecessities run it a second time here.
     */
    protected void startMainActivity() {
        RebootConfirmHelper.disConfirmNecessities();
        Activity activity = getActivity();
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.finish();
        activity.startActivity(intent);
    }




    /**
     * True only when the flipper is currently showing the select-device view; false for null or
     * any other page.
     */
    protected boolean isCurrentPageStateSearch(){
        View currentView = mViewHolder.getSubViewFlipper().getCurrentView();
        return (currentView != null) && currentView.equals(mViewHolder.selectDevice);
    }

    /**
     * Resets both animations on each call because showPreviousPage sets the opposite direction;
     * clearAnimation comes first so a running slide does not carry over.
     */
    protected void showNextPage() {
        ViewFlipper viewFlipper = mViewHolder.getSubViewFlipper();

        viewFlipper.clearAnimation();
        viewFlipper.setInAnimation(getActivity(), R.anim.slide_in_from_right);
        viewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_to_left);

        viewFlipper.showNext();
    }

    /**
     * Mirror of showNextPage, sliding in from the left and out to the right before showing the
     * previous child.
     */
    protected void showPreviousPage() {
        ViewFlipper viewFlipper = mViewHolder.getSubViewFlipper();

        viewFlipper.clearAnimation();
        viewFlipper.setInAnimation(getActivity(), R.anim.slide_in_from_left);
        viewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_to_right);

        viewFlipper.showPrevious();
    }

    /**
     * Binds the buttons of one page. Seccess matches no branch and binds nothing.
     */
    protected void initListeners(PageState pageState) {
        if( PageState.SelectDevice.equals(pageState) ) {
            initListenerForSelectDevice();

        } else if( PageState.PS100_Search.equals(pageState) ) {
            initListenerForPs100xSearch();

        } else if( PageState.PS500_1of3.equals(pageState) ) {
            initListenerForPs500x1of3();

        } else if( PageState.PS500_2of3.equals(pageState) ) {
            initListenerForPs500x2of3();

        } else if( PageState.PS500_3of3.equals(pageState) ) {
            initListenerForPs500x3of3();

        } else if( PageState.PS500_Search.equals(pageState) ) {
            initListenerForPs500xSearch();

        } else if( PageState.PS600_1of4.equals(pageState) ) {
            initListenerForPs600x1of4();

        } else if( PageState.PS600_2of4.equals(pageState) ) {
            initListenerForPs600x2of4();

        } else if( PageState.PS600_3of4.equals(pageState) ) {
            initListenerForPs600x3of4();

        } else if( PageState.PS600_4of4.equals(pageState) ) {
            initListenerForPs600x4of4();

        } else if( PageState.PS600_Search.equals(pageState) ) {
            initListenerForPs600xSearch();

        }
    }

    /**
     * The AQuery is scoped to the page view, so ids resolve inside that page, not the fragment
     * root. Handlers are bound by method name.
     */
    protected void initListenerForSelectDevice() {

        AQuery aq = new AQuery(getActivity(), getPageView(PageState.SelectDevice));

        aq.id(R.id.select_ps100).clicked(this, "onSelectPs100sClicked");
        aq.id(R.id.select_ps500).clicked(this, "onSelectPs500sClicked");
        aq.id(R.id.select_ps600).clicked(this, "onSelectPs600sClicked");
    }

    /**
     * Calling getPageView here also switches the shared search view to its PS100 layout.
     */
    protected void initListenerForPs100xSearch() {

        AQuery aq = new AQuery(getActivity(), getPageView(PageState.PS100_Search));

        aq.id(R.id.link).clicked(this, "onClickLink");
    }

    /**
     * Back and next on the first PS500 guide.
     */
    protected void initListenerForPs500x1of3() {

        AQuery aq = new AQuery(getActivity(), getPageView(PageState.PS500_1of3));

        aq.id(R.id.ps500_1of3_back_button).clicked(this, "onPs500s1of3BackClicked");
        aq.id(R.id.ps500_1of3_next_button).clicked(this, "onPs500s1of3NextClicked");
    }

    protected void initListenerForPs500x2of3() {

        AQuery aq = new AQuery(getActivity(), getPageView(PageState.PS500_2of3));

        aq.id(R.id.ps500_2of3_back_button).clicked(this, "onPs500s2of3BackClicked");
        aq.id(R.id.ps500_2of3_next_button).clicked(this, "onPs500s2of3NextClicked");
    }

    protected void initListenerForPs500x3of3() {

        AQuery aq = new AQuery(getActivity(), getPageView(PageState.PS500_3of3));

        aq.id(R.id.ps500_3of3_back_button).clicked(this, "onPs500s3of3BackClicked");
        aq.id(R.id.ps500_3of3_next_button).clicked(this, "onPs500s3of3NextClicked");
    }

    /**
     * Also switches the shared search view to its PS500 layout.
     */
    protected void initListenerForPs500xSearch() {

        AQuery aq = new AQuery(getActivity(), getPageView(PageState.PS500_Search));

        aq.id(R.id.link).clicked(this, "onClickLink");
    }

    /**
     * Besides back and next, binds the blue guidance label built in createSubView.
     */
    protected void initListenerForPs600x1of4() {

        AQuery aq = new AQuery(getActivity(), getPageView(PageState.PS600_1of4));

        aq.id(R.id.ps600_1of4_back_button).clicked(this, "onPs600s1of4BackClicked");
        aq.id(R.id.ps600_1of4_next_button).clicked(this, "onPs600s1of4NextClicked");
        aq.id(R.id.guidance).clicked(this, "onClickGuidance");
    }

    protected void initListenerForPs600x2of4() {

        AQuery aq = new AQuery(getActivity(), getPageView(PageState.PS600_2of4));

        aq.id(R.id.ps600_2of4_back_button).clicked(this, "onPs600s2of4BackClicked");
        aq.id(R.id.ps600_2of4_next_button).clicked(this, "onPs600s2of4NextClicked");
    }

    protected void initListenerForPs600x3of4() {

        AQuery aq = new AQuery(getActivity(), getPageView(PageState.PS600_3of4));

        aq.id(R.id.ps600_3of4_back_button).clicked(this, "onPs600s3of4BackClicked");
        aq.id(R.id.ps600_3of4_next_button).clicked(this, "onPs600s3of4NextClicked");
    }

    protected void initListenerForPs600x4of4() {

        AQuery aq = new AQuery(getActivity(), getPageView(PageState.PS600_4of4));

        aq.id(R.id.ps600_4of4_back_button).clicked(this, "onPs600s4of4BackClicked");
        aq.id(R.id.ps600_4of4_next_button).clicked(this, "onPs600s4of4NextClicked");
    }

    /**
     * Also switches the shared search view to its PS600 layout.
     */
    protected void initListenerForPs600xSearch() {

        AQuery aq = new AQuery(getActivity(), getPageView(PageState.PS600_Search));

        aq.id(R.id.link).clicked(this, "onClickLink");
    }

    /**
     * Keeps only the pages of the chosen flow in the flipper, in order. Other flows' pages are
     * removed, and missing pages are appended, so pages already present keep their index. Example:
     * from a select-only flipper, choosing PS500 appends 1of3, 2of3, 3of3 and search at children 1
     * to 4. The search image is set only when the search view is newly added.
     */
    protected void buildViewFlipper(PageState pageState) {
        ViewFlipper viewFlipper = mViewHolder.getSubViewFlipper();

        if( PageState.SelectDevice.equals(pageState) ) {
            // Each getPageView call for a search state reconfigures the shared search view. Every
            // branch asks for its own search state last, which leaves the right layout in place;
            // reordering these calls changes what the search page shows.
            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS100_Search));
            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS500_1of3));
            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS500_2of3));
            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS500_3of3));
            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS500_Search));
            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS600_1of4));
            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS600_2of4));
            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS600_3of4));
            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS600_4of4));
            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS600_Search));

            View view = getPageView(PageState.SelectDevice);
            if( !ViewHelper.hasViewInGroup(viewFlipper, view) ) {
                viewFlipper.addView(view);
            }

        } else if( PageState.PS100_Search.equals(pageState) ) {
            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS500_1of3));
            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS500_2of3));
            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS500_3of3));
            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS500_Search));
            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS600_1of4));
            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS600_2of4));
            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS600_3of4));
            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS600_4of4));
            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS600_Search));

            View view1 = getPageView(PageState.SelectDevice);
            if( !ViewHelper.hasViewInGroup(viewFlipper, view1) ) {
                viewFlipper.addView(view1);
            }

            View view2 = getPageView(PageState.PS100_Search);
            if( !ViewHelper.hasViewInGroup(viewFlipper, view2) ) {
                // PS100 search image; applied only when the view is newly added, and skipped if
                // the layout has no ps_image.
                ImageView imageView = (ImageView) view2.findViewById(R.id.ps_image);
                if( imageView != null ) {
                    imageView.setImageResource(R.drawable.i06_activation_activation_100_1);
                }

                viewFlipper.addView(view2);
            }

        } else if( PageState.PS500_1of3.equals(pageState) ) {

            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS100_Search));
            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS600_1of4));
            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS600_2of4));
            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS600_3of4));
            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS600_4of4));
            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS600_Search));

            View view1 = getPageView(PageState.SelectDevice);
            if( !ViewHelper.hasViewInGroup(viewFlipper, view1) ) {
                viewFlipper.addView(view1);
            }

            View view2 = getPageView(PageState.PS500_1of3);
            if( !ViewHelper.hasViewInGroup(viewFlipper, view2) ) {
                viewFlipper.addView(view2);
            }

            View view3 = getPageView(PageState.PS500_2of3);
            if( !ViewHelper.hasViewInGroup(viewFlipper, view3) ) {
                viewFlipper.addView(view3);
            }

            View view4 = getPageView(PageState.PS500_3of3);
            if( !ViewHelper.hasViewInGroup(viewFlipper, view4) ) {
                viewFlipper.addView(view4);
            }

            View view5 = getPageView(PageState.PS500_Search);
            if( !ViewHelper.hasViewInGroup(viewFlipper, view5) ) {
                // PS500 search image, applied when the search view joins this flow.
                ImageView imageView = (ImageView) view5.findViewById(R.id.ps_image);
                if( imageView != null ) {
                    imageView.setImageResource(R.drawable.i06_activation_activation_500_4);
                }

                viewFlipper.addView(view5);
            }

        } else if( PageState.PS600_1of4.equals(pageState) ) {

            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS100_Search));
            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS500_1of3));
            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS500_2of3));
            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS500_3of3));
            ViewHelper.removeViewInGroup(viewFlipper, getPageView(PageState.PS500_Search));

            View view1 = getPageView(PageState.SelectDevice);
            if( !ViewHelper.hasViewInGroup(viewFlipper, view1) ) {
                viewFlipper.addView(view1);
            }

            View view2 = getPageView(PageState.PS600_1of4);
            if( !ViewHelper.hasViewInGroup(viewFlipper, view2) ) {
                viewFlipper.addView(view2);
            }

            View view3 = getPageView(PageState.PS600_2of4);
            if( !ViewHelper.hasViewInGroup(viewFlipper, view3) ) {
                viewFlipper.addView(view3);
            }

            View view4 = getPageView(PageState.PS600_3of4);
            if( !ViewHelper.hasViewInGroup(viewFlipper, view4) ) {
                viewFlipper.addView(view4);
            }

            View view5 = getPageView(PageState.PS600_4of4);
            if( !ViewHelper.hasViewInGroup(viewFlipper, view5) ) {
                viewFlipper.addView(view5);
            }

            View view6 = getPageView(PageState.PS600_Search);
            if( !ViewHelper.hasViewInGroup(viewFlipper, view6) ) {
                // PS600 search image, applied when the search view joins this flow.
                ImageView imageView = (ImageView) view6.findViewById(R.id.ps_image);
                if( imageView != null ) {
                    imageView.setImageResource(R.drawable.i06_activation_activation_600_5);
                }

                viewFlipper.addView(view6);
            }
        }
    }

    /**
     * Preference key read and reset in onCreateView to set isAfterActivationStep2.
     */
    private static final String AFTER_ACTIVATION_STEP_2 = "after_activation_step_2";

    /**
     * Kept in PermanentPreferencesUtils, apart from the PreferencesUtils keys. It is written after
     * a successful activation and read by updateDeviceList2 to move that device to the top.
     */
    private static final String PREF_LAST_PAIRED_UUID = "LAST_PAIRED_UUID";

    /**
     * A null uuid writes nothing, so the previously stored value stays.
     */
    private void saveStoredUuid(String uuid) {
        if(uuid != null) {
            PermanentPreferencesUtils.setString(PREF_LAST_PAIRED_UUID, uuid);
        }
    }

    /**
     * Returns whatever PermanentPreferencesUtils holds; updateDeviceList2 treats null as no saved
     * device.
     */
    private String loadStoredUuid() {
        return PermanentPreferencesUtils.getString(PREF_LAST_PAIRED_UUID);
    }

    // --------------------------------------------------
    private void requestScanPermission() {
    }

}
