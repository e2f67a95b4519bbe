/*
 * Handles app links opened with ACTION_VIEW and routes the user to the next screen. A URL starting
 * with GlobalIdUrl's schema is accepted only with a matching state, then leads to Main or Pairing
 * depending on the activation step and the stored pairing preferences. Any other URL carries a
 * JSON payload inside "({...})": one containing "cooperation" simply opens Main, otherwise it is a
 * sign-in result that, with matching state and result 1 or 2, saves the tokens, adds a login
 * history entry and, after fetching platform and app user info, opens Pairing or shows an error
 * dialog that clears the tokens and returns to login. GlobalIdUrl.removeState runs right after
 * each state comparison, whatever its outcome.
 */
package com.epson.pulsenseview.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.WebAppUsers;
import com.epson.pulsenseview.application.WebPfUsers;
import com.epson.pulsenseview.application.loginHistory.LoginHistoryApp;
import com.epson.pulsenseview.constant.GlobalIdUrl;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.entity.web.ActivationFinished;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.ErrorCountHelper;
import com.epson.pulsenseview.helper.WebResponseListener;
import com.epson.pulsenseview.model.helper.UserAccountManager;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PermanentPreferencesUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.google.gson.Gson;

import java.util.Calendar;

public class SchemeActivity extends BaseActivity {
    static final String PULSENSE_SCHEME_DECRYPT_KEY = "w3X0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scheme);

        Intent intent = getIntent();
        String action = intent.getAction();
        LogUtils.d("SchemeActivity url 起動 " + action);
        // For any other action nothing is routed and the activity stays on its layout.
        if (Intent.ACTION_VIEW.equals(action)) {

            Uri UrlScheme = this.getIntent().getData();
            if (UrlScheme != null) {
                // トークンを含むためURL全体はログに出さない
                LogUtils.d("SchemeActivity url = " + UrlScheme.getScheme() + "://" + UrlScheme.getHost());
                // Decoding first lets the JSON braces and quotes in the payload be found as plain
                // text.
                String baseUrl = Uri.decode(UrlScheme.toString()).toString();

                if (baseUrl.startsWith(GlobalIdUrl.getSchema())) {
                    String state = UrlScheme.getQueryParameter("state");
                    // A missing or different state sends the user back to login without routing
                    // further.
                    boolean isStateMatched = state != null && state.equals(GlobalIdUrl.getState());
                    GlobalIdUrl.removeState();
                    if (!isStateMatched) {
                        // ログイン画面に戻る
                        startActivity(new Intent(this, LoginSignupActivity.class));
                        finish();
                        return;
                    }
                    Intent nextIntent;

                    // Step 3 goes to Main; otherwise a missing pairing UUID, device name, serial
                    // number or last summary date goes to Pairing; otherwise Main. Example: step 2
                    // with all four values stored opens Main.
                    int lastActivationStep = PreferencesUtils.getInt(PreferencesKey.ACTIVATION_STEP);
                    if (lastActivationStep == 3) { // アカウントアクティベート完了
                        nextIntent = new Intent(SchemeActivity.this, MainActivity.class);
                    } else if (PreferencesUtils.getString(PreferencesKey.PAIRING_DEVICE_UUID) == null
                            || PreferencesUtils.getString(PreferencesKey.PAIRING_DEVICE_NAME) == null
                            || PreferencesUtils.getString(PreferencesKey.DEVICE_SERIAL_NO) == null
                            || PreferencesUtils.getString(PreferencesKey.LAST_SUMMARY_READY_DATE) == null) {
                        // ペアリング画面へ
                        nextIntent = new Intent(SchemeActivity.this, PairingActivity.class);
                    } else {
                        // メイン画面へ
                        nextIntent = new Intent(SchemeActivity.this, MainActivity.class);
                    }

                    startActivity(nextIntent);
                    finish();

                } else {
                    // 認証結果のJSONをパース
                    int start = baseUrl.indexOf("({") + 1;
                    int end = baseUrl.lastIndexOf("})") + 1;
                    String json = baseUrl.substring(start, end);

                    Gson gson = new Gson();

                    // 外部からの起動は、アプリをそのまま起動する
                    if (baseUrl.indexOf("cooperation") > 0) {
                        LogUtils.d("SchemeActivity 外部起動");

                        Intent gotoMainActivity = new Intent(SchemeActivity.this, MainActivity.class);
                        startActivity(gotoMainActivity);
                        finish();
                        return;
                    }

                    // サインアップ画面を開いたときの state を持たない結果は受け付けない
                    String state = UrlScheme.getQueryParameter("state");
                    boolean isStateMatched = state != null && state.equals(GlobalIdUrl.getState());
                    GlobalIdUrl.removeState();
                    if (!isStateMatched) {
                        // ログイン画面に戻る
                        startActivity(new Intent(this, LoginSignupActivity.class));
                        finish();
                        return;
                    }

                    // ""（空文字）を null に変換する
                    json = json.replace("\"\"", "null");
                    ActivationFinished entity = gson.fromJson(json, ActivationFinished.class);


                    // 0 clears the refresh token and goes to login; 1 and 2 store the account; 3
                    // and any other unlisted value go to login; 9 leaves this screen open.
                    int result = entity.getResult();
                    switch (result) {
                        case 0:  // 失敗
                            // ログイン画面に戻る
                            UserDefault.removeRefreshToken();
                            startActivity(new Intent(this, LoginSignupActivity.class));
                            finish();
                            break;
                        case 1:  // アカウントアクティベート成功
                            onPostExecuteWebResponse(entity);
                            break;
                        case 2: // 他アカウントログイン済み
                            onPostExecuteWebResponse(entity);
                            break;
                        case 3: // OpenID Connectエラー
                            // ログイン画面
                            startActivity(new Intent(this, LoginSignupActivity.class));
                            finish();
                            break;

                        case 9:  // その他エラー
                            break;

                        default:
                            startActivity(new Intent(this, LoginSignupActivity.class));
                            finish();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Stores the user ID, the access token with the current time and expires_in, and the refresh
     * token, then compares the ID with the last user. A different user clears the cached login,
     * records the new ID, releases pairing and clears the message date; the same user sets the
     * activation step to 3. When no last user is stored neither branch runs, so LAST_USER_ID is
     * not written here.
     */
    private void onPostExecuteWebResponse(ActivationFinished entity) {

        // ユーザーID・トークンを保存
        UserDefault.setUserId(entity.getId());
        UserDefault.setAccessToken(entity.getAccess_token(), Calendar.getInstance(), entity.getExpires_in());
        UserDefault.setRefreshToken(entity.getRefresh_token());

        String lastUserId = PermanentPreferencesUtils.getString(PreferencesKey.LAST_USER_ID);
        // Requires a non-null ID in the result; a null one makes getId().equals throw.
        if (lastUserId != null && !entity.getId().equals(lastUserId)) {
            UserAccountManager.deleteCacheLogin();
            PermanentPreferencesUtils.setString(PreferencesKey.LAST_USER_ID, entity.getId());
            Global.getBle().releasePairingInfo();
            PreferencesUtils.remove(PreferencesKey.GLOBAL_ID_MESSAGE_SHOW_DATE);
        } else if (entity.getId().equals(lastUserId)) {
            // 前回と同じユーザーの場合はアクティベート完了とする
            PreferencesUtils.setInt(PreferencesKey.ACTIVATION_STEP,3);
        }


        // エラーカウントリセット日時を更新
        ErrorCountHelper.initDate();
        // ログイン履歴の追加
        addLoginHistory();
    }

    /**
     * Posts a login history entry; when it completes, the listener fetches account and profile
     * info and opens Pairing on success or an error dialog on failure.
     */
    private void addLoginHistory() {

        // ログイン履歴を追加
        LoginHistoryApp loginHistoryApp = new LoginHistoryApp(SchemeActivity.this);
        loginHistoryApp.addData(new WebResponseListener() {
            @Override
            public void onPostExecute(WebResponseEntity webResponseEntity) {


                // Runs even when the history post itself failed; its response is not inspected.
                WebResponseEntity entity = loadAccountAndProfileInfo();
                if (entity != null && entity.isOk()) {
                    // 成功
                    PreferencesUtils.setInt(PreferencesKey.ACTIVATION_STEP,2);
                    // ペアリング画面へ
                    Intent intent = new Intent(SchemeActivity.this, PairingActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // エラーダイアログ表示
                    LocalError localError = LocalError.WEB_COMMUNICATION_FAIL;
                    if (entity != null) {
                        localError = entity.getLocalError();
                    }
                    openErrorDialog(localError);
                    // User ID and tokens are cleared right after the dialog is opened; every
                    // dialog outcome then leads to login.
                    UserDefault.removeUserId();
                    UserDefault.removeAccessToken();
                    UserDefault.removeRefreshToken();
                }
            }
        });
    }


    /**
     * Fetches platform user info, then app user info only if the first is OK, and returns the last
     * response so the caller sees the first failure. Example: a failed platform response is
     * returned as is and the app users request is never made.
     */
    private WebResponseEntity loadAccountAndProfileInfo() {

        WebResponseEntity ret;
        // PFユーザー 情報取得 WebPfUsers を同期実行
        WebPfUsers webPfUsers = new WebPfUsers(SchemeActivity.this);
        ret = webPfUsers.loadData(false, true);
        if (ret != null && ret.isOk()) {

            // アプリユーザー 情報取得 WebAppUsers を同期実行
            WebAppUsers webAppUsers = new WebAppUsers(SchemeActivity.this);
            ret = webAppUsers.loadData(false);
            if (ret != null) {
                ret.isOk();
            }
        }
        return ret;
    }

    /**
     * Every outcome leads to login; the detail button first opens the help page for the error.
     */
    private void openErrorDialog(final LocalError localError) {

        DialogHelper.openCommonDialog(SchemeActivity.this, localError, new CommonDialog.CommonDialogListener() {
            @Override
            public void onButtonClick(CommonDialog dialog, int buttonNo) {
                showLoginSignUpActivity();
            }

            @Override
            public void onCancel() {
                showLoginSignUpActivity();
            }

            @Override
            public void onDetailButtonClick(LocalError localError) {

                // エラー詳細画面起動
                ErrorDetailWebActivity.start(SchemeActivity.this, HelpUrl.getHelpLocalErrorURL(localError));

                showLoginSignUpActivity();
            }
        }, false);
    }

    private void showLoginSignUpActivity() {
        // finish keeps this activity out of the back stack once login is shown.
        startActivity(new Intent(this, LoginSignupActivity.class));
        finish();
    }
}
