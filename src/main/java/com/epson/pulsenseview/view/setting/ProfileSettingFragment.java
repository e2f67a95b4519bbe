package com.epson.pulsenseview.view.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.CommonDialogType;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.ErrorDetailWebActivity;
import com.epson.pulsenseview.controller.IHardKeyListener;
import com.epson.pulsenseview.controller.ISettingController;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.MotionEventSplittingHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.helper.SettingAnimationHelper;
import com.epson.pulsenseview.helper.UnitConvertHelper;
import com.epson.pulsenseview.model.local.FileStorage;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.epson.pulsenseview.view.dialog.GenderDialog;
import com.epson.pulsenseview.view.dialog.HeightDialog;
import com.epson.pulsenseview.view.dialog.InputDatePickerDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The host activity reports finished loads and sends through onCompleteSettingPref and forwards
 * the hardware back key through onBackKeyPressed. The class also acts as its own
 * ISettingController, but those request methods are empty here.
 */
public class ProfileSettingFragment extends BaseFragment implements IView, ISettingController, IHardKeyListener {

    private static final int REQUEST_CODE_PERMISSION = 1;

    static final int REQUEST_GALLERY = 0;

    private AQuery aq;

    /**
     * The nickname or picture child fragment currently open, or null. onBackKeyPressed hands the
     * back key to it first, and onChildFragmentClosed clears it.
     */
    private IView child = null;

    private Bundle savedInstanceState;
    private LayoutInflater inflater;
    private ViewGroup container;

    /**
     * Baseline values that checkDarty compares the current preferences against. They are captured
     * in onCreateView and captured again after a successful load while isOpen is set.
     */
    private String nicknameOriginal;
    private String genderOriginal;
    private String heightOriginal;
    private String birthdayOriginal;

    /**
     * Change flag reported by the last child fragment to close. It is kept across recreation
     * through the saved instance state, and checkDarty ORs it with its own field comparison.
     */
    private boolean isDarty = false;

    /**
     * True once leaving has started (a send or close was issued). It is saved with the instance
     * state: when it is true, onCreateView skips the reload, the back button re-opens the screen
     * instead of leaving, and a successful completion closes the fragment.
     */
    private boolean isClose = false;
    private boolean isPicture = false;
    private String nickname;
    private String gender;
    private String height;
    private EnvironmentPreferenceHelper.UnitSystemType unit_system;
    private String birthday;
    private long lower_zone_limit;
    private long upper_zone_limit;
    private long hr_max;

    /**
     * Chooses the retry() branch: true loads the profile through onOpenSettingPref, false sends it
     * through onCloseSettingPref.
     */
    private boolean isOpen = false;
    private SettingPrefType prefType = SettingPrefType.PROFILE;

    /**
     * Minimum settable age, in years, per country, used by isChild when the user leaves the
     * screen. The birthday picker itself always allows ages from 10 to 99, so in countries with a
     * minimum of 13 or 16, a younger age can still be picked and is only caught on leaving.
     */
    private static final HashMap<EnvironmentPreferenceHelper.CountryType,Integer> SETTABLE_AGE_MIN = new HashMap<EnvironmentPreferenceHelper.CountryType,Integer>() {{
        put(EnvironmentPreferenceHelper.CountryType.CANADA,  10);
        put(EnvironmentPreferenceHelper.CountryType.FRANCE,  16);
        put(EnvironmentPreferenceHelper.CountryType.GERMANY, 16);
        put(EnvironmentPreferenceHelper.CountryType.JAPAN,   10);
        put(EnvironmentPreferenceHelper.CountryType.TAIWAN,  10);
        put(EnvironmentPreferenceHelper.CountryType.USA,     13);
        put(EnvironmentPreferenceHelper.CountryType.UK,      16);
    }};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.d(LogUtils.m());
        super.onCreate(savedInstanceState);
        // Only the two flags are restored. Profile values are re-read from preferences in
        // onCreateView.
        if (savedInstanceState != null) {
            this.isDarty = savedInstanceState.getBoolean("isDarty");
            this.isClose = savedInstanceState.getBoolean("isClose");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isDarty", this.isDarty);
        outState.putBoolean("isClose", this.isClose);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 this override also runs _onAttach; onAttach(Context) runs it on every
        // version.
        if (Build.VERSION.SDK_INT < 23) {
            _onAttach(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _onAttach(context);
    }

    /**
     * Only logs the method name.
     */
    public void _onAttach(Context context) {
        LogUtils.d(LogUtils.m());
    }

    @Override
    public void onStart() {
        LogUtils.d(LogUtils.m());
        super.onStart();
        View view = getView();
        // Called on the root view at every start, after super.onStart() has made getView()
        // available.
        MotionEventSplittingHelper.disable(view);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(LogUtils.m());
        this.inflater = inflater;
        this.container = container;
        this.savedInstanceState = savedInstanceState;

        View view = inflater.inflate(R.layout.fragment_setting_profile, container, false);
        // The slide-in and mask removal run only on first creation. After recreation the view is
        // left where it is.
        if (savedInstanceState == null) {
            SettingAnimationHelper.moveLeft(view);
            SettingBaseMaskFragment.removeMask(this);
        }
        // The baseline is read before updateView and before any load, so checkDarty has something
        // to compare against even if the load never completes successfully.
        nicknameOriginal = PreferencesUtils.getString(PreferencesKey.NICKNAME);
        genderOriginal = PreferencesUtils.getString(PreferencesKey.GENDER);
        heightOriginal = PreferencesUtils.getString(PreferencesKey.HEIGHT);
        birthdayOriginal = PreferencesUtils.getString(PreferencesKey.BIRTHDAY);

        aq = new AQuery(getActivity(), view);
        // AQuery binds each click to a public method of this class by its name string, so renaming
        // one of the handlers below silently breaks its binding.
        aq.id(R.id.tableRowNickName).clicked(this, "onButtonNickNameClicked");
        aq.id(R.id.frameLayoutProfilePicture).clicked(this, "onButtonProfilePictureClicked");
        aq.id(R.id.tableRowBirthday).clicked(this, "onButtonBirthdayClicked");
        aq.id(R.id.tableRowGender).clicked(this, "onButtonGenderClicked");
        aq.id(R.id.tableRowHeight).clicked(this, "onButtonHeightClicked");
        aq.id(R.id.back_button).clicked(this, "onBackButtonClicked");
        updateView();

        // A fragment restored with isClose set is already on its way out, so it does not load
        // again.
        if (!isClose) {
            isOpen = true;
            retry();
        }
        return view;
    }

    @Override
    public void onResume() {
        // The mask is resumed before super.onResume().
        SettingBaseMaskFragment.resumeMask(this);
        super.onResume();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        LogUtils.d("transit:" + transit + ":" + "enter:" + enter);

        Animation animation;
        // Entering on an open transition slides in from the right, and exiting on a close
        // transition slides out to the right. Any other case falls back to the superclass
        // animation, which may be null.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter) {
            animation = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_in_from_right);
        }
        else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && !enter) {
            animation = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_out_to_right);
        }
        else {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }
        if (animation != null) {
            // Every non-null animation, including the superclass default, is passed to
            // OnClickStopper.unlock(Animation).
            OnClickStopper.unlock(animation);
        }
        return animation;
    }

    //名前
    public void onButtonNickNameClicked(View v) {
        LogUtils.d("onButtonNickNameClicked");
        LogUtils.d(LogUtils.m());
        NicknameSettingFragment fragment = new NicknameSettingFragment();
        // The transaction runs only when OnClickStopper.lock returns true. The new fragment is
        // remembered in child so the back key reaches it.
        if (OnClickStopper.lock(fragment)) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragment_profile_setting, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
            child = fragment;
        }
    }
    //プロフィール写真
    public void onButtonProfilePictureClicked(View v) {
        ProfileSettingPictureFragment fragment = new ProfileSettingPictureFragment();
        // Same flow as the nickname row, and it also sets isPicture.
        if (OnClickStopper.lock(fragment)) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragment_profile_setting, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
            child = fragment;
            isPicture = true;
        }
    }
    //生年月日
    public void onButtonBirthdayClicked(View v) {
        LogUtils.d("onButtonBirthdayClicked");

        // Expects the stored birthday as three dash-separated numbers, year first. The month is
        // shifted to the zero-based form that Calendar uses, and the parts are only logged. A null
        // or differently shaped birthday throws here.
        String[] tmp = birthday.split("-");

        int year = Integer.parseInt(tmp[0]);
        int monthOfYear = Integer.parseInt(tmp[1]) - 1;
        int dayOfMonth = Integer.parseInt(tmp[2]);

        LogUtils.d("year = " + year);
        LogUtils.d("monthOfYear = " + monthOfYear);
        LogUtils.d("dayOfMonth = " + dayOfMonth);

        InputDatePickerDialog dialog = InputDatePickerDialog.newInstance(0, birthday);
        if (OnClickStopper.lock(dialog)) {
            // On commit, the picked date is written straight to the BIRTHDAY preference and the
            // view is redrawn, so the value is tentative until the user leaves and checkDarty
            // compares it. Both commit and cancel release the click lock.
            dialog.setListener(new InputDatePickerDialog.OnCommitListener() {

                @Override
                public void onCommit(int requestCode, String date) {
                    LogUtils.d("birthday = " + date);
                    PreferencesUtils.setString(PreferencesKey.BIRTHDAY,date);
                    updateView();
                    OnClickStopper.unlock();
                }

                @Override
                public void onCanceled(int requestCode,String date) {
                    OnClickStopper.unlock();
                }
            });

            // The selectable range runs from 99 years ago to 10 years ago, relative to today's
            // date. The variable named maxDate is 99 years back and is passed as the dialog's
            // minimum date, and the one named minDate is passed as its maximum.
            Calendar calendar = Calendar.getInstance();
            int todayYear = calendar.get(Calendar.YEAR);
            int todayMonthOfYear = calendar.get(Calendar.MONTH);
            int todayDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

            GregorianCalendar minDate = new GregorianCalendar();
            minDate.set(todayYear - 10, todayMonthOfYear, todayDayOfMonth);

            GregorianCalendar maxDate = new GregorianCalendar();
            maxDate.set(todayYear - 99, todayMonthOfYear, todayDayOfMonth);

            dialog.setMinDate(maxDate.getTime());
            dialog.setMaxDate(minDate.getTime());

            dialog.show(getChildFragmentManager(), "InputDatePickerDialog");
        }
    }

    //性別
    public void onButtonGenderClicked(View v) {
        LogUtils.d("onButtonGenderClicked");

        GenderDialog dialog = new GenderDialog();
        if (OnClickStopper.lock(dialog)) {
            // Unlike the other dialogs, this one reports back through the target fragment on the
            // outer fragment manager rather than through a listener. Its result path ends in
            // onDialogClosed.
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), "GenderDialog");
        }
    }


    //身長
    public void onButtonHeightClicked(View v) {
        LogUtils.d("onButtonHeightClicked");
        // The value passed is ten times the height string from the last updateView, which has
        // already replaced a null height with "0". A height that is not numeric throws
        // NumberFormatException from new Float.
        HeightDialog dialog = HeightDialog.newInstance(0,new Float(height)*10);  //0=ダイアログ種別
        if (OnClickStopper.lock(dialog)) {
            dialog.setListener(new HeightDialog.OnCommitListener() {

                @Override
                public void onCommit(int requestCode, float value) {
                    LogUtils.d("value = " + value);
                    // The committed float is stored as its Float.toString text under HEIGHT, and
                    // the view is redrawn right away.
                    PreferencesUtils.setString(PreferencesKey.HEIGHT,new Float(value).toString());
                    updateView();
                    OnClickStopper.unlock();
                }

                @Override
                public void onCanceled(int requestCode, float value) {
                    OnClickStopper.unlock();
                }
            });

            // Shown on the activity's support fragment manager rather than this fragment's child
            // manager.
            dialog.show(getActivity().getSupportFragmentManager(), "HeightDialog");
        }
    }

    /**
     * Toggles the enabled state of the nickname, picture and birthday rows together.
     */
    private void enabledButtons(boolean enabled) {
        aq.id(R.id.tableRowNickName).enabled(enabled);            //名前
        aq.id(R.id.frameLayoutProfilePicture).enabled(enabled);   //プロフィール写真
        aq.id(R.id.tableRowBirthday).enabled(enabled);            //生年月日
    }

    //戻る
    public void onBackButtonClicked(View v) {
        // Nothing happens unless the click lock on this fragment can be taken.
        if (OnClickStopper.lock(this)) {
            // When leaving had already started, pressing back reverses it: the view slides back
            // in, the mask is removed, and the profile is loaded again as on first open.
            if(this.isClose) {
                SettingAnimationHelper.moveLeft(getView());
                SettingBaseMaskFragment.removeMask(this);
                this.isClose = false;
                this.isOpen = true;
                retry();
            } else {
                //生年月日が未成年か遡及したJadgeを利用(isChild())
                if (this.isChild() == true) {
                    LocalError localError = LocalError.AGE_ALERT;
                    DialogHelper.openCommonDialog(this.getActivity(), localError, new CommonDialog.CommonDialogListener() {
                        @Override
                        public void onButtonClick(CommonDialog dialog, int button) {
                            LogUtils.d("isChild check : which = " + button);
                            OnClickStopper.unlock();
                            if (button == dialog.getOkButtonId()) {
                                birthday = birthdayOriginal;
                                PreferencesUtils.setString(PreferencesKey.BIRTHDAY, "" + birthday);

                                // A send is needed only if checkDarty sees a change. Otherwise the
                                // fragment closes without any network call.
                                if (checkDarty()) {
                                    //送信処理
                                    isOpen = false;
                                    retry();
                                } else {
                                    close();
                                }
                                // isClose is set after retry() or close() has been issued. close()
                                // is posted, so it runs later, and the completion of a send reads
                                // this flag to decide to close.
                                isClose = true;
                            }
                        }

                        @Override
                        public void onCancel() {
                            OnClickStopper.unlock();
                        }

                        @Override
                        public void onDetailButtonClick(LocalError localError) {
                            OnClickStopper.unlock();
                            ErrorDetailWebActivity.start(getActivity(), HelpUrl.getHelpLocalErrorURL(localError));
                        }
                    }, false);
                } else {
                    // Same decision as the OK branch of the age dialog, used when the age check
                    // passes.
                    if (checkDarty()) {
                        //送信処理
                        isOpen = false;
                        retry();
                    } else {
                        close();
                    }
                    isClose = true;
                }
            }
        }
    }

    @Override
    public void updateView() {
        // Every display field is re-read from preferences on each call, before the view checks
        // below. So checkDarty and the tap handlers see fresh values even when the view is gone.
        nickname = PreferencesUtils.getString(PreferencesKey.NICKNAME);
        gender = PreferencesUtils.getString(PreferencesKey.GENDER);
        height = PreferencesUtils.getString(PreferencesKey.HEIGHT);
        birthday = PreferencesUtils.getString(PreferencesKey.BIRTHDAY);

        lower_zone_limit = PreferencesUtils.getLong(PreferencesKey.LOWER_ZONE_LIMIT);
        upper_zone_limit = PreferencesUtils.getLong(PreferencesKey.UPPER_ZONE_LIMIT);
        hr_max = PreferencesUtils.getLong(PreferencesKey.HR_MAX);

        LogUtils.d("nickname = " + nickname);
        LogUtils.d("gender = " + gender);
        LogUtils.d("height = " + height);
        LogUtils.d("lower_zone_limit = " + lower_zone_limit);
        LogUtils.d("upper_zone_limit = " + upper_zone_limit);
        LogUtils.d("hr_max = " + hr_max);

        // With no view bound yet, or no activity attached, only the fields are refreshed.
        if(aq == null)
            return;
        Activity activity = getActivity();
        if(activity == null)
            return;

        //名前
        if(nickname != null)
            aq.id(R.id.textViewNickName).text(nickname);

        //プロフィール写真
        if(FileStorage.exists("profile-pic")){
            byte[] data = FileStorage.readBytes("profile-pic");

            if(data != null) {
                // Logs the first 16 bytes in hex, so a readable file shorter than 16 bytes throws
                // here.
                LogUtils.d(String.format("%02X %02X %02X %02X %02X %02X %02X %02X", data[0], data[1], data[2], data[3], data[4], data[5], data[6], data[7]));
                LogUtils.d(String.format("%02X %02X %02X %02X %02X %02X %02X %02X", data[8], data[9], data[10], data[11], data[12], data[13], data[14], data[15]));

                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                aq.id(R.id.imageViewProfilePicture).image(bitmap);
            }
        } else {
            aq.id(R.id.imageViewProfilePicture).image(R.drawable.i05_setting_setting_icon_profile_pic_all_2x);
        }
        //生年月日
        if(birthday != null)
            aq.id(R.id.textViewBirthday).text(DateTimeConvertHelper.getDayAndMonthAndYear(activity, birthday));

        //性別
        if(gender != null)
            aq.id(R.id.textViewGender).text(getString(PreferencesUtils.getString(PreferencesKey.GENDER).equals("1")?R.string.setting_prof_male:R.string.setting_prof_female));

        //身長
        if(height == null)
            height = "0";
        unit_system = EnvironmentPreferenceHelper.getUnitSystem();
        if(unit_system.equals(EnvironmentPreferenceHelper.UnitSystemType.METRIC_SYSTEM)) {
            float cm = Float.parseFloat(height);
            // Metric heights are clamped and then formatted with one decimal in a width of 5 using
            // US separators, for example 172.5 becomes "172.5" and 250 becomes "240.0".
            String strKey = String.format(Locale.US, "%5.1f", limitHeight(cm));
            aq.id(R.id.textViewHeight).text(strKey + activity.getString(R.string.common_unit_cm));
        } else {
            // 数値から文字列へ
            float cm = Float.parseFloat(height);
            // Imperial heights are converted from the stored centimetres, clamped in inches and
            // truncated to an int. For example, an inch value of 66.9 is shown as "  66".
            float in = UnitConvertHelper.cm2in(cm);
            String strKey = String.format("%4d", (int)limitHeight(in));
            aq.id(R.id.textViewHeight).text(strKey + activity.getString(R.string.common_unit_in));
        }
        //最大心拍数
        aq.id(R.id.textViewHeartRateMaximum).text(hr_max + activity.getString(R.string.common_unit_bpm));

        //心拍ゾーン
        if(lower_zone_limit > 0 && upper_zone_limit > 0 ) {
            String strKey = lower_zone_limit + activity.getString(R.string.common_unit_bpm) + " - " + upper_zone_limit + activity.getString(R.string.common_unit_bpm);
            aq.id(R.id.textViewFatBurningZone).text(strKey);
        } else {
            aq.id(R.id.textViewFatBurningZone).text("");
        }
    }

    /**
     * Clamps a height to the range of the current unit system, which it reads again itself: 100 to
     * 240 for metric, 40 to 94 otherwise. The caller must pass a value in the matching unit.
     */
    private float limitHeight(float height) {
        float lower, upper;
        float val;

        if(EnvironmentPreferenceHelper.getUnitSystem().equals(EnvironmentPreferenceHelper.UnitSystemType.METRIC_SYSTEM)){
            upper = 240; //上限(cm)
            lower = 100; //下限(cm)
        } else {
            upper = 94;   //上限(Inch)
            lower = 40;   //下限(Inch)
        }

        // For example, 250 cm returns 240, 30 in returns 40, and 170 cm is returned unchanged.
        if(height > upper){
            val = upper;
        } else if(height < lower) {
            val = lower;
        } else
            val = height;

        return val;
    }

    /**
     * Redraws from preferences and releases the click lock. Nothing in this class calls it.
     */
    public void onDialogClosed() {
        updateView();
        //ミューテックスロック解除
        OnClickStopper.unlock();
    }

    /**
     * Called when a child fragment finishes. It removes that child with a close transition, clears
     * child so the back key comes here again, and redraws.
     */
    public void onChildFragmentClosed(Fragment fragment, boolean isDarty) {
        //Fragmentを閉じる
        getChildFragmentManager().beginTransaction()
                .remove(fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .commit();
        child = null;
        // The reported flag replaces the stored one rather than adding to it, so a later child
        // closing with false clears an earlier true.
        this.isDarty = isDarty;
        this.isPicture = false;
        LogUtils.d("isDarty = " + this.isDarty);
        updateView();
    }

    /**
     * Requests either a load or a send from the host activity, which answers later through
     * onCompleteSettingPref.
     */
    private void retry(){
        ISettingController controller;
        controller = (ISettingController) getActivity();
        // The load path: the activity fetches the profile, and a progress dialog stays open until
        // onCompleteSettingPref closes it.
        if(isOpen){
            controller.onOpenSettingPref(SettingPrefType.PROFILE);
            DialogHelper.openNetworkProgress(getActivity());
        }
        else {
            // Before sending, WEB_GENDER is overwritten with the local GENDER value when
            // WEB_GENDER is "1" or "2", or when GENDER is "2". Otherwise it is left as it was.
            String web_gender = PreferencesUtils.getString(PreferencesKey.WEB_GENDER);
            String db_gender = PreferencesUtils.getString(PreferencesKey.GENDER);
            if ("1".equals(web_gender) || "2".equals(web_gender) || "2".equals(db_gender)) {
                PreferencesUtils.setString(PreferencesKey.WEB_GENDER, db_gender);
            }

            // On Android 12 and later, the send waits for the Bluetooth scan and connect
            // permissions. The actual send happens in onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // When the system says a rationale is due for both permissions, the explanation
                // dialog is shown on every attempt.
                if (shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN) && shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT)) {
                    showExplainDialog();
                } else if (!PreferencesUtils.getBoolean(PreferencesKey.IS_ALREADY_EXPLAINED_FOR_NEARBY_DEVICE)) {
                    showExplainDialog();
                    PreferencesUtils.setBoolean(PreferencesKey.IS_ALREADY_EXPLAINED_FOR_NEARBY_DEVICE, true);
                } else {
                    requestPermissions(new String[]{
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT
                    }, REQUEST_CODE_PERMISSION);
                }
            } else {
                // Older platforms need no runtime Bluetooth permission, so the send starts at
                // once.
                controller.onCloseSettingPref(SettingPrefType.PROFILE);
                DialogHelper.openNetworkProgress(getActivity());
            }
        }
    }

    /**
     * OK goes on to the permission request. Cancel gives up the send and closes the fragment, so
     * edits already written to preferences stay local. Dismissing the dialog or using its detail
     * link does nothing.
     */
    private void showExplainDialog() {
        DialogHelper.openCommonDialog(getActivity(), CommonDialogType.CANCEL_OK,
                getResources().getString(R.string.error_nearby_device_permission_denied),
                new CommonDialog.CommonDialogListener() {
            @Override
            public void onButtonClick(CommonDialog dialog, int button) {
                if (button == dialog.getOkButtonId()) {
                    requestPermissions(new String[]{
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT
                    }, REQUEST_CODE_PERMISSION);
                } else if (button == dialog.getCancelButtonId()) {
                    isClose = true;
                    close();
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDetailButtonClick(LocalError localError) {
            }
        }, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case REQUEST_CODE_PERMISSION:
            boolean granted = false;
            // The send proceeds if at least one of the requested permissions was granted. With
            // none granted, or with an empty result array, the fragment closes without sending.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                    break;
                }
            }
            if (granted) {
                ISettingController controller
                        = (ISettingController) getActivity();
                controller.onCloseSettingPref(SettingPrefType.PROFILE);
                DialogHelper.openNetworkProgress(getActivity());
            } else {
                isClose = true;
                close();
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
    }

    private void close() {
        // The close is posted to the main looper, so it runs after the current callback or dialog
        // handler has returned.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {

                Fragment tmp = getParentFragment();
                // Closing requires the parent to be a SettingsFragment. Any other parent throws
                // BadLogicException on the main thread.
                if(!(tmp instanceof SettingsFragment)) {
                    // 必ず SettingsFragment であるはず
                    throw new BadLogicException("SettingsFragment not found.");
                }

                closeThisFragment();
            }
        });
    }

    /**
     * The parent removes this fragment.
     */
    private void closeThisFragment(){
        SettingsFragment fragment = (SettingsFragment) this.getParentFragment();
        fragment.onChildFragmentClosed(this);
    }

    /**
     * Returns true when the person born on the stored birthday reaches the country's minimum age
     * only after today. The stored birthday is re-read into the birthday field on the way.
     */
    private boolean isChild(){
        boolean isChild = false;

        LogUtils.d("isChild : contry = " + EnvironmentPreferenceHelper.getCountry().toString());
        // The minimum comes from SETTABLE_AGE_MIN for the country reported by
        // EnvironmentPreferenceHelper.
        int settableAgeMin = SETTABLE_AGE_MIN.get(EnvironmentPreferenceHelper.getCountry());

        // Today is cut to midnight so that reaching the minimum age today counts as old enough.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        birthday = PreferencesUtils.getString(PreferencesKey.BIRTHDAY);
        LogUtils.d("isChild : birthday = " + birthday);

        Calendar birt = DateTimeConvertHelper.getCalendar(birthday);
        int birth_year = birt.get(Calendar.YEAR);
        int birth_month = birt.get(Calendar.MONTH);
        int birth_day = birt.get(Calendar.DAY_OF_MONTH);

        GregorianCalendar minSettableDay = new GregorianCalendar();
        try {
            minSettableDay.setLenient(false);
            // The minimum age is added to the birth year and the time is zeroed. Because the
            // calendar is non-lenient, an impossible date is not rejected by set but when its
            // fields are computed, at the getTime call in the log line below, which throws
            // IllegalArgumentException inside this try.
            minSettableDay.set(birth_year + (settableAgeMin), birth_month, birth_day);
            minSettableDay.set(Calendar.HOUR_OF_DAY, 0);
            minSettableDay.set(Calendar.MINUTE, 0);
            minSettableDay.set(Calendar.SECOND, 0);
            minSettableDay.set(Calendar.MILLISECOND, 0);

            LogUtils.d("isChild : today = " + DateTimeConvertHelper.getDbDateString(today.getTime()));
            LogUtils.d("isChild : minSettableDay = " + DateTimeConvertHelper.getDbDateString(minSettableDay.getTime()));

            // For example, someone 12 years and 11 months old in a country with minimum 13 reaches
            // 13 about a month from now. That date is after today, so the result is true.
            isChild = minSettableDay.after(today);

        } catch (IllegalArgumentException e) {
            //指定した日が閏年以外で２月２９日だった場合に発生
            //翌年の対象日が無い場合、月末の日付で設定とする
            LogUtils.d("isChild : e = " + e);
            //まず、１日を設定
            minSettableDay.set(birth_year + (settableAgeMin), birth_month, 1);
            //その後、月末を設定
            minSettableDay.set(birth_year + (settableAgeMin), birth_month, minSettableDay.getActualMaximum(Calendar.DAY_OF_MONTH));
            //時刻をゼロにする
            minSettableDay.set(Calendar.HOUR_OF_DAY, 0);
            minSettableDay.set(Calendar.MINUTE, 0);
            minSettableDay.set(Calendar.SECOND, 0);
            minSettableDay.set(Calendar.MILLISECOND, 0);

            // In the fallback the threshold is the last day of the birth month in the target year.
            LogUtils.d("isChild : minSettableDay = " + DateTimeConvertHelper.getDbDateString(minSettableDay.getTime()));

            // For example, a birthday of 29 February falls back to the 28th in a non-leap target
            // year.
            if (minSettableDay.after(today)) {
                isChild = true;
            }
        }

        LogUtils.d("isChild : return = " + isChild);

        return isChild;
    }

    /**
     * Re-reads the four editable values from preferences, overwriting the display fields, and
     * reports whether anything needs sending.
     */
    private boolean checkDarty() {

        nickname = PreferencesUtils.getString(PreferencesKey.NICKNAME);
        gender = PreferencesUtils.getString(PreferencesKey.GENDER);
        height = PreferencesUtils.getString(PreferencesKey.HEIGHT);
        birthday = PreferencesUtils.getString(PreferencesKey.BIRTHDAY);

        LogUtils.d("checkDarty():nickname = " + nickname);
        LogUtils.d("checkDarty():gender = " + gender);
        LogUtils.d("checkDarty():height = " + height);
        LogUtils.d("checkDarty():birthday = " + birthday);

        LogUtils.d("checkDarty():nicknameOriginal = " + nicknameOriginal);
        LogUtils.d("checkDarty():genderOriginal = " + genderOriginal);
        LogUtils.d("checkDarty():heightOriginal = " + heightOriginal);
        LogUtils.d("checkDarty():birthdayOriginal = " + birthdayOriginal);

        /* ユーザー情報が変更されたかを判定 */
        boolean changed = false;
        // A current value that is null never counts as a change, even when the baseline was not
        // null. A non-null value against a null baseline does count.
        if(nickname != null && !nickname.equals(nicknameOriginal)) {    // 名前
            changed = true;
        }
        if(gender != null && !gender.equals(genderOriginal)) {          // 性別
            changed = true;
        }
        if(height != null && !height.equals(heightOriginal)) {          // 身長
            changed = true;
        }
        if(birthday != null && !birthday.equals(birthdayOriginal)) {    // 生年月日
            changed = true;
        }

        // Returns true if the last child fragment reported a change or any field differs from its
        // baseline.
        if(isDarty || changed) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onHttpComplete(LocalError localError, WebResponseEntity webResponseEntity) {

        LogUtils.d(LogUtils.m());
        updateView();
    }

    @Override
    public void onCompleteSettingPref(SettingPrefType type, LocalError localError) {
        LogUtils.d(LogUtils.m() + type + ":" + localError);
        if(type != SettingPrefType.PROFILE && type != SettingPrefType.PROFILE_PIC){
            return;
        }

        updateView();
        // Closes the progress dialog that retry() opened.
        DialogHelper.closeNetworkProgress2();
        if(localError == LocalError.ERROR_NONE) {
            LogUtils.d("onHttpComplete:OK");

            // After a successful send, isClose is already set, so the fragment closes.
            if(this.isClose) {
                LogUtils.d("onHttpComplete:isClose");
                close();
            } else if (isOpen) {
                nicknameOriginal = PreferencesUtils.getString(PreferencesKey.NICKNAME);
                genderOriginal = PreferencesUtils.getString(PreferencesKey.GENDER);
                heightOriginal = PreferencesUtils.getString(PreferencesKey.HEIGHT);
                birthdayOriginal = PreferencesUtils.getString(PreferencesKey.BIRTHDAY);
            }
        } else {
            LogUtils.d("onHttpComplete:NG");
            // On any error, the click lock is taken so that other taps are ignored while the error
            // dialog is up. Every way out of that dialog closes the fragment and marks it closing.
            String errorId = localError.getErrorCoodeString();
            String message = getActivity().getString(localError.getStringId());

            LogUtils.d("onCompleteSettingPref:errorId = " + errorId);
            LogUtils.d("onCompleteSettingPref:message = " + message);

            OnClickStopper.lock(this);
            DialogHelper.openCommonDialog(getActivity(), localError, new CommonDialog.CommonDialogListener() {

                @Override
                public void onButtonClick(CommonDialog dialog, int button) {
                    close();
                    isClose = true;
                }

                @Override
                public void onCancel() {
                    close();
                    isClose = true;
                }

                @Override
                public void onDetailButtonClick(LocalError localError) {
                    close();
                    isClose = true;
                    ErrorDetailWebActivity.start(getActivity(), HelpUrl.getHelpLocalErrorURL(localError));
                }
            },false);
        }
    }

    @Override
    public void onCloseSettingPref(SettingPrefType type) {
    }

    @Override
    public void onOpenSettingPref(SettingPrefType type) {
    }

    @Override
    public void showError(String errorString) {
    }

    @Override
    public boolean onBackKeyPressed() {
        LogUtils.d("onBackKeyPressed isClose=" + isClose);

        // An open nickname or picture fragment handles the key itself.
        if (child instanceof IHardKeyListener) {
            ((IHardKeyListener) child).onBackKeyPressed();
            return false;
        }

        // Once leaving has started, the key is passed up to the parent SettingsFragment.
        if (isClose) {
            LogUtils.d("onBackKeyPressed 設定画面が表示されています。");
            /* 全画面でのバックキーの動作　*/
            SettingsFragment fragment = (SettingsFragment) getParentFragment();
            fragment.onBackKeyPressed();
            return true;
        } else {
            // Otherwise it runs the same age check and send-or-close flow as the back button. The
            // only difference is that an already closing screen defers to the parent here instead
            // of reopening.
            if (OnClickStopper.lock(this)) {
                LogUtils.d("onBackKeyPressed 設定画面は表示されていません。");
                //生年月日が未成年か遡及したJadgeを利用(isChild())
                if (this.isChild() == true) {
                    LocalError localError = LocalError.AGE_ALERT;
                    DialogHelper.openCommonDialog(this.getActivity(), localError, new CommonDialog.CommonDialogListener() {
                        @Override
                        public void onButtonClick(CommonDialog dialog, int button) {
                            OnClickStopper.unlock();
                            if (button == dialog.getOkButtonId()) {
                                birthday = birthdayOriginal;
                                PreferencesUtils.setString(PreferencesKey.BIRTHDAY, "" + birthday);

                                if (checkDarty()) {
                                    //送信処理
                                    isOpen = false;
                                    retry();
                                } else {
                                    close();
                                }
                                isClose = true;
                            }
                        }

                        @Override
                        public void onCancel() {
                            OnClickStopper.unlock();
                        }

                        @Override
                        public void onDetailButtonClick(LocalError localError) {
                            OnClickStopper.unlock();
                            ErrorDetailWebActivity.start(getActivity(), HelpUrl.getHelpLocalErrorURL(localError));
                        }
                    }, false);
                } else {
                    if (checkDarty()) {
                        //送信処理
                        isOpen = false;
                        retry();
                    } else {
                        close();
                    }
                    isClose = true;
                }
            }

            return true;

        }

    }

    public interface IProfileSettingFragmentListener {
        void onNicknameClicked();
    }

}
