/*
 * Runs sign-in for the app: the login form fragment passes credentials to onButtonClicked, which
 * requests tokens, and onPostExecuteWebResponse stores the tokens and credentials, reconciles them
 * with the last signed-in user and registers login history. That then triggers an account load,
 * and each web result comes back through onGet keyed by its request code. The chain runs account,
 * profile with privacy agreement, weight, fat, basic info, and ends in a one-time key that opens
 * the web fragment, the Global ID browser page, the re-agreement activity, or the pairing or main
 * activity. Fragment changes and activity starts requested while the activity is paused are parked
 * in the next* fields under lock and replayed in onResume.
 */
package com.epson.pulsenseview.controller;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.CookieManager;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.AuthApp;
import com.epson.pulsenseview.application.WebAppOneTimeKey;
import com.epson.pulsenseview.application.WebAppUsers;
import com.epson.pulsenseview.application.WebAppUsersApp.GetUserProfile;
import com.epson.pulsenseview.application.WebPFBasicInfo;
import com.epson.pulsenseview.application.WebPFFatRecords;
import com.epson.pulsenseview.application.WebPFWeightRecords;
import com.epson.pulsenseview.application.WebPfUsers;
import com.epson.pulsenseview.application.loginHistory.LoginHistoryApp;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.GlobalIdUrl;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.entity.sqlite.WorkAccountRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBodyFatRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBodyWeightRecordEntity;
import com.epson.pulsenseview.entity.web.Oauth2AuthToken;
import com.epson.pulsenseview.entity.webresponse.WebOneTimeKeyEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.AgainSplashHelper;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.ErrorCountHelper;
import com.epson.pulsenseview.helper.WebResponseListener;
import com.epson.pulsenseview.model.helper.UserAccountManager;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkAccountRecordModel;
import com.epson.pulsenseview.model.sqlite.WorkBodyFatRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkBodyWeightRecordsModel;
import com.epson.pulsenseview.utility.ClassUtils;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PermanentPreferencesUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.epson.pulsenseview.view.login.LoginSignupFragment;
import com.epson.pulsenseview.view.login.LoginSignupWebFragment;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This screen accepts the login or signup
 *
 * @see LoginSignupFragment
 * @see LoginSignupWebFragment
 */
public class LoginSignupActivity extends BaseBCRActivity
        implements LoginSignupFragment.OnButtonLoginListener,
            LoginSignupFragment.OnButtonRegisterListener {

    /**
     * The native login form. It is set to null once the web fragment replaces it, so every
     * error-dialog callback that checks it does nothing after that point; closeSignupWeb recreates
     * it.
     */
    private LoginSignupFragment loginSignupFragment = null;
    /**
     * Web fragment that shows a page opened with a one-time key; created on the first
     * onButtonClicked(String) and reused with a new key afterwards.
     */
    private LoginSignupWebFragment loginSignupWebFragment = null;
    private AuthApp authApp = null;

    /**
     * Cleared when the web fragment is shown; onKeyDown then returns false for the back key
     * instead of passing it to super.
     */
    private boolean enableBackButton = true;
    /**
     * When non-null, onGet reports only to this listener and skips the whole login load chain.
     */
    private OnAfterCreateAccountListener onAfterCreateAccountListner;
    /**
     * Set when the account's sensing id is 1. It makes the one-time key response go straight to
     * startNextActivity and makes showGlobalIdPage() open the browser after the activity switch;
     * it is reset once the page is opened.
     */
    private boolean showGlobalIdPage = false;
    /**
     * Parsed from the one-time key response and read by showGlobalIdPage() to build the browser
     * URL; cleared after use.
     */
    private WebOneTimeKeyEntity webOneTimeKeyEntity;
    /**
     * Request code for PSReAgreementActivity, matched in onActivityResult.
     */
    private static final int REQUEST_REAGREEMENT_ACTIVITY = 0;

    /**
     * True from onPause until the end of onResume. While it is true, openFragment, reopenFragment,
     * closeFragment and startActivity(Class) only record their target, so no transaction or
     * activity start happens while the activity is in the background.
     */
    private boolean postponeTransition = false;
    /**
     * Guards postponeTransition and nextActivityclass between the lifecycle callbacks and
     * startActivity(Class).
     */
    private Object lock = new Object();

    /**
     * One pending slot per kind of change; a second request of the same kind while paused
     * overwrites the first.
     */
    private BaseFragment nextOpenFragment = null;
    private BaseFragment nextReopenFragment = null;
    private BaseFragment nextCloseFragment = null;
    /**
     * Pending activity to start. When set, onResume starts it instead of replaying the fragment
     * slots, and those slots are left untouched.
     */
    private Class<?> nextActivityclass = null;

    private String loginId;
    private String password;

    /**
     * Receives true only when a GET_PROFILE response without error is OK and has been processed,
     * and false for any error.
     */
    public interface OnAfterCreateAccountListener {
        void onAfterCreateAccount(boolean result);
    }

    public void setOnAfterCreateAccountListner(OnAfterCreateAccountListener listener) {
        this.onAfterCreateAccountListner = listener;
    }

    /**
     * Adds the fragment on top of whatever is in the container rather than replacing it; parked in
     * nextOpenFragment while paused.
     */
    void openFragment(BaseFragment fragment) {
        if (postponeTransition) {
            nextOpenFragment = fragment;
        } else {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_login_signup, fragment)
                    .setTransition(4097)
                    .commit();
        }
    }

    /**
     * Replaces the container's content; used when the web fragment already exists and only its
     * one-time key changes.
     */
    void reopenFragment(BaseFragment fragment) {
        if (postponeTransition) {
            nextReopenFragment = fragment;
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_login_signup, fragment)
                    .setTransition(4097)
                    .commit();
        }
    }

    /**
     * Removes the fragment, or parks it in nextCloseFragment while paused.
     */
    void closeFragment(BaseFragment fragment) {
        if (postponeTransition) {
            nextCloseFragment = fragment;
        } else {
            getSupportFragmentManager().beginTransaction()
                    .remove(fragment)
                    .setTransition(8194)
                    .commit();
        }
    }

    // LoginSignupFragment を先に openFragment してから LoginSignupWebFragment を削除する
    public void closeSignupWeb(){
        // Recreated here because onButtonClicked(String) sets this field to null when it switches
        // to the web fragment. The removal below is committed directly and does not go through the
        // postpone slots.
        if (loginSignupFragment == null){
            loginSignupFragment = new LoginSignupFragment();
        }
        openFragment(loginSignupFragment);
        getSupportFragmentManager().beginTransaction()
                .remove(loginSignupWebFragment)
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Logs the method and instance hash so that separate instances can be told apart.
        LogUtils.d(LogUtils.m() + ":@" + ClassUtils.toHashCodeHexString(this));

        // Registered with Global before super.onCreate and removed again in onDestroy.
        Global.addLoginSignupActivity(this);

        super.onCreate(savedInstanceState);

        //言語切替対応
        Locale locale = Resources.getSystem().getConfiguration().locale;
        // The system locale becomes the JVM default and is written into the resources
        // configuration before setContentView, so the layout is inflated in the device language.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, null);
        setContentView(R.layout.activity_login_signup);

        // Saved state held in Global is emptied whenever this screen is created.
        Global.getSaveState().clearAll();

        CookieManager cookieManager = CookieManager.getInstance();
        // On API level 21 and below only session cookies are removed, above it all cookies; the
        // null callback means the result is not awaited.
        if (Build.VERSION.SDK_INT <= 21) {
            cookieManager.removeSessionCookies(null);
        } else{
            cookieManager.removeAllCookies(null);
        }

        // On a fresh start the login form is added. After recreation the fragment manager has
        // already restored the fragments, so the field is just relinked to whichever of the two
        // types sits in the container.
        if (savedInstanceState == null) {

            loginSignupFragment = new LoginSignupFragment();

            openFragment(loginSignupFragment);

        } else {

            BaseFragment fragment = (BaseFragment)getSupportFragmentManager().findFragmentById(R.id.activity_login_signup);

            if (fragment instanceof LoginSignupFragment) {
                loginSignupFragment = (LoginSignupFragment)fragment;
            } else if (fragment instanceof LoginSignupWebFragment) {
                loginSignupWebFragment = (LoginSignupWebFragment)fragment;
            }
        }

        // Receives savedInstanceState and is paired with AgainSplashHelper.onDestroy below.
        AgainSplashHelper.startActivity(this, savedInstanceState);
    }

    @Override
    protected void onPause() {
        // The flag is raised under the lock before super.onPause, so a web callback calling
        // startActivity(Class) either finishes first or sees the flag and parks its target.
        synchronized (lock) {
            LogUtils.d(LogUtils.m() + ":@" + ClassUtils.toHashCodeHexString(this));
            postponeTransition = true;
            super.onPause();
        }
    }

    @Override
    protected void onResume() {
        synchronized (lock){
            LogUtils.d(LogUtils.m() + ":@" + ClassUtils.toHashCodeHexString(this));
            super.onResume();
            // A pending activity wins. The re-agreement screen is started for a result and this
            // activity stays; any other target is started and this activity finishes.
            // showGlobalIdPage() then opens the browser if the flag is set.
            if (nextActivityclass != null) {
                Intent intent = new Intent(this, nextActivityclass);
                if (nextActivityclass.equals(PSReAgreementActivity.class)) {
                    startActivityForResult(intent, REQUEST_REAGREEMENT_ACTIVITY);
                } else {
                    startActivity(intent);
                    finish();
                }
                nextActivityclass = null;
                // ログインが完了したらGlobal ID引越し案内ページをWebブラウザで表示する
                showGlobalIdPage();
            } else {
                // At most one of add and replace is replayed, and add wins if both slots are set;
                // a pending removal is applied afterwards.
                if (nextOpenFragment != null) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.activity_login_signup, nextOpenFragment)
                            .setTransition(4097)
                            .commit();
                } else if (nextReopenFragment != null) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.activity_login_signup, nextReopenFragment)
                            .setTransition(4097)
                            .commit();
                }
                if (nextCloseFragment != null) {
                    getSupportFragmentManager().beginTransaction()
                            .remove(nextCloseFragment)
                            .setTransition(8194)
                            .commit();
                }
                // Slots are emptied so the same transaction is not committed again on the next
                // resume.
                nextOpenFragment = null;
                nextReopenFragment = null;
                nextCloseFragment = null;
            }
            // Lowered only after the replay, still inside the lock, so no new request can slip in
            // between.
            postponeTransition = false;
        }
    }

    @Override
    protected void onDestroy() {
        LogUtils.d(LogUtils.m() + ":@" + ClassUtils.toHashCodeHexString(this));
        Global.removeLoginSignupActivity(this);
        AgainSplashHelper.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Back-key down events are consumed here and never dispatched further; every other key
        // event goes to the normal dispatch.
        if ( event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
            return true;
        }
        return super.dispatchKeyEvent( event ) ;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login_signup, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With back disabled, the back key returns false without calling super; other keys, and
        // all keys while back is enabled, go to super.
        if (!enableBackButton) {
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public void onButtonClicked(final String loginId, final String password) {

        // Each login attempt starts from empty saved state and drops session cookies before
        // requesting tokens.
        Global.getSaveState().clearAll();

        //Cookieに残るセッションを削除
        CookieManager.getInstance().removeSessionCookies(null);

        // Kept on the instance because they are written to preferences only after the token
        // response succeeds.
        this.loginId = loginId;
        this.password = password;

        //AuthAppで認証トークンを取得
        authApp = new AuthApp(this);
        // A new AuthApp is created per click; its response is routed to onPostExecuteWebResponse.
        authApp.requestHoleTokens(loginId, password, new WebResponseListener() {
            @Override
            public void onPostExecute(WebResponseEntity webResponseEntity) {
                onPostExecuteWebResponse(webResponseEntity);
            }
        });
    }

    // ワンタイムキーでWeb画面を表示する
    @Override
    public void onButtonClicked(String oneTimeKey) {
        LogUtils.d(LogUtils.m());

        // On the first call the web fragment is added and the login form removed and nulled. Later
        // calls only swap the key and replace the fragment so that the page reloads.
        if (loginSignupWebFragment == null) {
            loginSignupWebFragment = new LoginSignupWebFragment();
            loginSignupWebFragment.setOneTimeKey(oneTimeKey);
            openFragment(loginSignupWebFragment);
            closeFragment(loginSignupFragment);
            loginSignupFragment = null;
        } else {
            loginSignupWebFragment.setOneTimeKey(oneTimeKey);
            reopenFragment(loginSignupWebFragment);
        }

        // Back is disabled for as long as this activity shows web content.
        enableBackButton = false;
    }

    public void onPostExecuteWebResponse(final WebResponseEntity webResponseEntity) {

        LogUtils.d(LogUtils.m() + ":" + (webResponseEntity != null ? webResponseEntity.getEpsonWebRequestCode() : "null"));

        Gson gson = new Gson();
        // A null response or status code 0 counts as a communication failure. Both the dialog
        // button and cancel hand the response back to the login form with true, and the detail
        // button opens the help page for the error.
        if (webResponseEntity == null || webResponseEntity.getStatusCode() == 0) {

            DialogHelper.openCommonDialog(this, LocalError.WEB_COMMUNICATION_FAIL, new CommonDialog.CommonDialogListener() {
                @Override
                public void onButtonClick(CommonDialog dialog, int which) {
                    LogUtils.d(LogUtils.m() + ":which:" + which);
                    if (loginSignupFragment != null) {
                        loginSignupFragment.onPostExecuteWebResponse(webResponseEntity, true);
                    }
                }

                @Override
                public void onCancel() {
                    if (loginSignupFragment != null) {
                        loginSignupFragment.onPostExecuteWebResponse(webResponseEntity, true);
                    }
                }

                @Override
                public void onDetailButtonClick(LocalError localError) {
                    ErrorDetailWebActivity.start(LoginSignupActivity.this, HelpUrl.getHelpLocalErrorURL(localError));
                }
            });

        } else if (webResponseEntity.isApiError()) {

            LocalError localError = webResponseEntity.getLocalError();
            // For a refresh-token request the error shown is taken from getLocalError2 instead of
            // getLocalError.
            if (webResponseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_REFRESH_TOKEN) {
                localError = webResponseEntity.getLocalError2();
            }

            LogUtils.d(LogUtils.m() + ":" + localError);
            DialogHelper.openCommonDialog(this, localError, new CommonDialog.CommonDialogListener() {
                @Override
                public void onButtonClick(CommonDialog dialog, int which) {
                    LogUtils.d(LogUtils.m() + ":which:" + which);
                    if (loginSignupFragment != null) {
                        loginSignupFragment.onPostExecuteWebResponse(webResponseEntity, true);
                    }
                }

                @Override
                public void onCancel() {
                    if (loginSignupFragment != null) {
                        loginSignupFragment.onPostExecuteWebResponse(webResponseEntity, true);
                    }
                }

                @Override
                public void onDetailButtonClick(LocalError localError) {
                    ErrorDetailWebActivity.start(LoginSignupActivity.this, HelpUrl.getHelpLocalErrorURL(localError));
                }

            });

        } else {

            //認証情報保存
            Oauth2AuthToken subject = null;
            try {
                // The body is decoded as UTF-8 JSON into the token entity.
                subject = gson.fromJson(new String(webResponseEntity.getBody(), "UTF-8"), Oauth2AuthToken.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            UserDefault.setUserId(subject.getSubject_id());
            // The access token is stored with the current time and expires_in, so its expiry can
            // be computed from when it was received.
            UserDefault.setAccessToken(subject.getAccess_token(), Calendar.getInstance(), subject.getExpires_in());
            UserDefault.setRefreshToken(subject.getRefresh_token());

            //ログインIDとパスワードを保持しておく
            PreferencesUtils.setString(PreferencesKey.LOGINID, loginId);
            PreferencesUtils.setString(PreferencesKey.PASSWORD, password);

            // Three cases. No stored last user (null): neither branch runs and LAST_USER_ID is not
            // written here. A different id, for example last "A" and new "B": caches are deleted,
            // "B" is stored, BLE pairing is released and the Global ID message date is removed.
            // The same id: the activation step is set to 3.
            String lastUserId = PermanentPreferencesUtils.getString(PreferencesKey.LAST_USER_ID);
            if (lastUserId != null && !subject.getSubject_id().equals(lastUserId)) {
                UserAccountManager.deleteCacheLogin();
                // ID に変更があればキャッシュを削除し、最終ユーザーIDを更新
                PermanentPreferencesUtils.setString(PreferencesKey.LAST_USER_ID, subject.getSubject_id());
                // Bluetooth情報を破棄
                Global.getBle().releasePairingInfo();
                // Global ID案内の表示日時をクリア
                PreferencesUtils.remove(PreferencesKey.GLOBAL_ID_MESSAGE_SHOW_DATE);

            } else if (subject.getSubject_id().equals(lastUserId)) {
                // Step 3 makes startNextActivity go straight to MainActivity without checking the
                // pairing values.
                PreferencesUtils.setInt(PreferencesKey.ACTIVATION_STEP, 3);
            }

            // エラーカウント日付の初期化
            ErrorCountHelper.initDate();

            // ログイン履歴情報登録
            addLoginHistory();
        }
    }

    //データ取得後
    public void startAfterProc() {

        // Starts a WebAppUsers load; in onGet, GET_PROFILE results are acted on only while
        // onAfterCreateAccountListner is set.
        LogUtils.d(LogUtils.m() + ":" + "UserID=" + UserDefault.getUserId() + ":");

        new WebAppUsers(this).loadData(true);
    }

    //Webからのレスポンス処理

    @Override
    public void onGet(LocalError localError, WebResponseEntity webResponseEntity) {

        // webResponseEntity must be non-null here, since it is read for logging and for every
        // branch.
        LogUtils.d(LogUtils.m() + ":localError:" + localError + ":" + webResponseEntity.getEpsonWebRequestCode());

        //onAfterCreateAccountListenerがnot nullの場合、呼び出し元のonAfterCreateAccount(boolean)で処理する。
        if (onAfterCreateAccountListner != null) {
            LogUtils.d(LogUtils.m() + ":After create account.");
            // With no error, only GET_PROFILE reaches the listener, as true when OK and false
            // otherwise; other request codes without error leave the listener uncalled.
            if (localError == LocalError.ERROR_NONE) {
                if (webResponseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_PROFILE) {
                    if (webResponseEntity.isOk()) {

                        new GetUserProfile().responseProcessing(webResponseEntity);
                        onAfterCreateAccountListner.onAfterCreateAccount(true);
                    } else {
                        onAfterCreateAccountListner.onAfterCreateAccount(false);
                    }
                }
            } else {
                onAfterCreateAccountListner.onAfterCreateAccount(false);
            }
        } else {
            // 登録が完了していないアカウントはメール未確認エラーとする
            if (webResponseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_ACCOUNT) {
                if (localError == LocalError.ERROR_NONE) {
                    List<WorkAccountRecordEntity> list = WorkAccountRecordModel.selectAll(Database.open(true));
                    if (list.size() > 0) {
                        if (list.get(0).getRegistrationCompleted() == 0) {
                            localError = LocalError.WEB_INVALID_GRANT_UNCONFIRM_EMAIL;
                        }
                    }
                }
            }

            if (localError == LocalError.ERROR_NONE) {

                // The key is parsed and kept. With showGlobalIdPage set the login completes
                // through startNextActivity and the key later builds the browser URL. Otherwise
                // the web fragment is opened with the key, but only if an account row exists with
                // registration completed; if not, the method returns silently.
                if (webResponseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_ONE_TIME_KEY) {
                    Gson gson = new Gson();
                    try {
                        webOneTimeKeyEntity = gson.fromJson(new String(webResponseEntity.getBody(), "UTF-8"), WebOneTimeKeyEntity.class);
                        if (showGlobalIdPage) {

                            // ログイン処理
                            startNextActivity();

                        } else {
                            List<WorkAccountRecordEntity> list = WorkAccountRecordModel.selectAll(Database.open(true));
                            if (list.size() == 0) {
                                return;
                            }
                            if (list.get(0).getRegistrationCompleted() == 0) {
                                return;
                            }
                            onButtonClicked(webOneTimeKeyEntity.getLogin_onetime_key());
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                } else if (webResponseEntity.getEpsonWebRequestCode()==EpsonWebRequestCode.GET_ACCOUNT){
                    // Account loaded: the profile is requested next, together with the
                    // privacy-agreement state.
                    new WebAppUsers(this).loadDataWithPSAgreement( true);
                } else if(webResponseEntity.getEpsonWebRequestCode()==EpsonWebRequestCode.GET_PROFILE_WITH_PS_AGREEMENT){
                    // The time of the agreement fetch is stored as an RFC date string, then the
                    // weight records are requested.
                    PreferencesUtils.setString(PreferencesKey.WEB_PS_AGREEMENT_GET_DATE, DateTimeConvertHelper.getDbDateTimeRCFString(new Date()));

                    new WebPFWeightRecords(this).loadData(true,null,null,100,0,"asc");
                } else if(webResponseEntity.getEpsonWebRequestCode()==EpsonWebRequestCode.GET_WEIGHT) {

                    List<WorkBodyWeightRecordEntity> weightRecordEntities = WorkBodyWeightRecordsModel.selectRecent(Database.open(true));

                    // The newest weight is cached as CURRENT_WEIGHT, or null when there are no
                    // rows, so a value from an earlier load is overwritten either way.
                    if (weightRecordEntities.size() > 0) {
                        PreferencesUtils.setString(PreferencesKey.CURRENT_WEIGHT, weightRecordEntities.get(0).getValue());
                    } else {
                        PreferencesUtils.setString(PreferencesKey.CURRENT_WEIGHT, null);
                    }

                    new WebPFFatRecords(this).loadData(true,null,null,100,0,"asc");
                }else if(webResponseEntity.getEpsonWebRequestCode()==EpsonWebRequestCode.GET_FAT){

                    List<WorkBodyFatRecordEntity>fatRecordEntities=WorkBodyFatRecordsModel.selectRecent(Database.open(true));

                    if (fatRecordEntities.size() > 0) {
                        // Same for body fat: the newest value, or null when the table is empty.
                        // Basic info is loaded next.
                        PreferencesUtils.setString(PreferencesKey.CURRENT_FAT, fatRecordEntities.get(0).getValue());
                    } else {
                        PreferencesUtils.setString(PreferencesKey.CURRENT_FAT, null);
                    }

                    new WebPFBasicInfo(this).loadData(true,true);

                }else if (webResponseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_BASIC_INFO){

                    // Final decision. With no account row nothing starts. With a date of birth:
                    // sensing id 1 sets showGlobalIdPage and fetches a one-time key, otherwise
                    // NEED_PS_AGREEMENT opens the re-agreement screen for a result, or else
                    // startNextActivity runs. Without a date of birth a one-time key is fetched
                    // with the flag unset, which leads to the web fragment.
                    List<WorkAccountRecordEntity> accountRecordEntities = WorkAccountRecordModel.selectAll(Database.open(true));
                    if(accountRecordEntities.size() > 0){
                        if(accountRecordEntities.get(0).getDateOfBirth()!=null){

                            Global.getSaveState().clearAll();
                            //SensingIdが1の場合はGlobal ID案内ページを表示する
                            if (accountRecordEntities.get(0).getSensingId() == 1) {
                                showGlobalIdPage = true;

                                //一時的なワンタイムキーを取得
                                new WebAppOneTimeKey(this).loadData(true);

                            } else {
                                if(PreferencesUtils.getBoolean(PreferencesKey.NEED_PS_AGREEMENT)){
                                    // 個人情報の再同意が必要な場合
                                    startActivity(PSReAgreementActivity.class);
                                } else {
                                    // ログイン処理
                                    startNextActivity();
                                }
                            }
                        }else{
                            //一時的なワンタイムキーを取得
                            new WebAppOneTimeKey(this).loadData(true);
                        }
                    }
                    // Among the success branches, only basic info closes the network progress
                    // here.
                    DialogHelper.closeNetworkProgress();
                }
            } else {
                // A retry fetches a one-time key instead of repeating the failed call. It covers a
                // profile-with-agreement load that fails with profile-not-found or an HTTP 4xx
                // whose status is 404, and a basic-info load that fails with user-not-found. Both
                // checks read the response's own error, not the possibly converted localError.
                boolean retry = false;

                //プロフィールまたはユーザーが見つからない場合は再実行
                if(webResponseEntity.getEpsonWebRequestCode()==EpsonWebRequestCode.GET_PROFILE_WITH_PS_AGREEMENT) {
                    if(webResponseEntity.getLocalError()==LocalError.WEB_PROFILE_NOT_FOUND){
                        retry=true;
                    }else if(webResponseEntity.getLocalError()==LocalError.WEB_COMMUNICATION_HTTP_4XX){
                       if (webResponseEntity.getLocalError().getStatsFor4XX()==404){
                           retry=true;
                       }
                    }
                 }else if(webResponseEntity.getEpsonWebRequestCode()==EpsonWebRequestCode.GET_BASIC_INFO) {
                    if (webResponseEntity.getLocalError() == LocalError.WEB_USER_NOT_FOUND) {
                        retry = true;
                    }
                }

                if (retry) {
                    //再度OneTimeKey取得
                    new WebAppOneTimeKey(this).loadData(true);
                }else {
                    // Uses localError, which may be the unconfirmed-email error set above; both
                    // the button and cancel hand the response back to the login form when it still
                    // exists.
                    DialogHelper.openCommonDialog(this, localError, new CommonDialog.CommonDialogListener() {
                        @Override
                        public void onButtonClick(CommonDialog dialog, int which) {
                            LogUtils.d(LogUtils.m() + ":which:" + which);
                            if (loginSignupFragment != null) {
                                loginSignupFragment.onPostExecuteWebResponse(webResponseEntity, true);
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (loginSignupFragment != null) {
                                loginSignupFragment.onPostExecuteWebResponse(webResponseEntity, true);
                            }
                        }

                        @Override
                        public void onDetailButtonClick(LocalError localError) {
                            ErrorDetailWebActivity.start(LoginSignupActivity.this, HelpUrl.getHelpLocalErrorURL(localError));
                        }
                    });
                }
                DialogHelper.closeNetworkProgress();
            }
        }
    }

    private void startNextActivity() {
        // Step 3 always goes to MainActivity. Otherwise a null device UUID, device name, serial
        // number or last summary date each sends the user to PairingActivity. For example, step 2
        // with UUID and name set but no serial number leads to pairing, and all four present leads
        // to main.
        if (PreferencesUtils.getInt(PreferencesKey.ACTIVATION_STEP) == 3) {
            startActivity(MainActivity.class);
        } else {
            if (PreferencesUtils.getString(PreferencesKey.PAIRING_DEVICE_UUID) == null) {
                startActivity(PairingActivity.class);
            } else if (PreferencesUtils.getString(PreferencesKey.PAIRING_DEVICE_NAME) == null) {
                startActivity(PairingActivity.class);
            } else if (PreferencesUtils.getString(PreferencesKey.DEVICE_SERIAL_NO) == null) {
                startActivity(PairingActivity.class);
            } else if (PreferencesUtils.getString(PreferencesKey.LAST_SUMMARY_READY_DATE) == null) {
                startActivity(PairingActivity.class);
            } else {
                startActivity(MainActivity.class);
            }
        }
    }

    /**
     * Unlike Activity.startActivity(Intent), this helper takes a class and respects the pause
     * state: while paused it only records the class for onResume; otherwise it starts the target
     * right away and then runs showGlobalIdPage().
     */
    private void startActivity(Class<?> cls) {
        synchronized (lock) {
            if (!postponeTransition) {
                Intent intent = new Intent(LoginSignupActivity.this, cls);
                if (cls.equals(PSReAgreementActivity.class)) {
                    // The re-agreement result returns through onActivityResult, so this activity
                    // must not finish here.
                    startActivityForResult(intent, REQUEST_REAGREEMENT_ACTIVITY);
                } else {
                    startActivity(intent);
                    finish();
                }
                nextActivityclass = null;
                showGlobalIdPage();
            } else {
                nextActivityclass = cls;
            }
        }
    }

    private void showGlobalIdPage() {
        // Runs only with the flag set, which requires webOneTimeKeyEntity to have been set by the
        // one-time key response. The show date is recorded, a VIEW intent opens the migration URL
        // built from the key, and the flag and key are cleared so the page opens once.
        if(showGlobalIdPage) {
            PreferencesUtils.setString(PreferencesKey.GLOBAL_ID_MESSAGE_SHOW_DATE, DateTimeConvertHelper.getDbDateTimeRCFString(new Date()));
            final Intent viewIntent =
                    new Intent("android.intent.action.VIEW",
                            Uri.parse(GlobalIdUrl.getMigrationGlobalIdURL(webOneTimeKeyEntity.getLogin_onetime_key())));
            startActivity(viewIntent);
            showGlobalIdPage = false;
            webOneTimeKeyEntity = null;
        }
    }

    private void addLoginHistory() {
        //LoginHistoryAppの結果に関わらずアカウント情報を取得する
        LoginHistoryApp loginHistoryApp = new LoginHistoryApp(this);
        // The entity passed to this callback is ignored.
        loginHistoryApp.addData(new WebResponseListener(){
            @Override
            public void onPostExecute(WebResponseEntity webResponseEntity) {
                loadAccountInfo();
            }});
    }

    private void loadAccountInfo() {
        WebPfUsers webPfUsers = new WebPfUsers(this);
        // Its account response reaches onGet as GET_ACCOUNT and continues the load chain.
        webPfUsers.loadData(true, true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the re-agreement request with RESULT_OK is handled, and data must then be non-null;
        // other result codes fall through to super alone.
        if (requestCode == REQUEST_REAGREEMENT_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                // A missing extra counts as agreement because the default is true.
                boolean isAgreed = data.getBooleanExtra(PSReAgreementActivity.KEY_PS_AGREEMENT_RESULT, true);
                if (isAgreed) {
                    // プライバシーポリシーに同意
                    PreferencesUtils.remove(PreferencesKey.WEB_PS_AGREEMENT_GET_DATE);
                    PreferencesUtils.remove(PreferencesKey.NEED_PS_AGREEMENT);
                    List<WorkAccountRecordEntity> accountRecordEntities = WorkAccountRecordModel.selectAll(Database.open(true));
                    if(accountRecordEntities.size() > 0) {
                        if (accountRecordEntities.get(0).getDateOfBirth() != null) {
                            Global.getSaveState().clearAll();
                            //SensingIdが1の場合はGlobal ID案内ページを表示する
                            if (accountRecordEntities.get(0).getSensingId() == 1) {
                                showGlobalIdPage = true;

                                //一時的なワンタイムキーを取得
                                new WebAppOneTimeKey(this).loadData(true);
                            } else {
                                // ログイン処理
                                startNextActivity();
                            }
                        } else {
                            //一時的なワンタイムキーを取得
                            new WebAppOneTimeKey(this).loadData(true);
                        }
                    }
                } else {
                    // プライバシーポリシーに非同意
                    UserAccountManager.clear(false);
                    if (loginSignupFragment != null) {
                        loginSignupFragment.onPSAgreementResult(false);
                    }
                }
            }
        }
        // super is called for every request code, after any handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
