/*
 * Builds a debug screen whose controls let a tester view server and host settings, switch the
 * stored country, invalidate tokens, delete the account or local database files, dump cached
 * summary records to external storage, step through LocalError dialogs from a chosen offset, send
 * a BLE reset command and edit the stored notice-information flag and dates. onCreate must run
 * first: it sets the layout and creates the shared aq instance that the display, login and
 * error-alert code later read. Every notice-information handler changes a HttpModified value or
 * preference and then calls drawInfomationModified, so the three text views always show the
 * current state. onClickDebugLogin and webResponseListener share loginCount to chain repeated
 * token requests.
 */
package com.epson.pulsenseview;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.epson.pulsenseview.application.AuthApp;
import com.epson.pulsenseview.application.HttpModified;
import com.epson.pulsenseview.application.WebPfUsers;
import com.epson.pulsenseview.ble.callback.BleCompletionCallback;
import com.epson.pulsenseview.ble.controller.BleBinder;
import com.epson.pulsenseview.constant.CommonDialogType;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.BaseActivity;
import com.epson.pulsenseview.controller.ErrorDetailWebActivity;
import com.epson.pulsenseview.entity.sqlite.SimpleSummaryParseRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper.CountryType;
import com.epson.pulsenseview.helper.SendLogHelper;
import com.epson.pulsenseview.helper.WebResponseListener;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.CacheSimpleSummaryRecordModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PermanentPreferencesUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.dialog.CommonDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * デバッグ用アクティビティ
 *
 * <p>
 *     server表示、country切替え、token削除等
 * </p>
 *
 */
public class DebugMenuActivity extends BaseActivity {

    /**
     * Created in onCreate before any handler can run and reassigned there by chained calls; later
     * code reads the login fields, the error-offset spinner and the notice text views through it.
     */
    private AQuery aq = null; // 非同期ライブラリ

    /**
     * Order here fixes the country spinner positions: onCreate adds each entry's toString() in
     * this order and preselects with indexOf, so a stored country not in this list gives position
     * -1. It is filled by an instance initializer inside an anonymous ArrayList subclass.
     */
    private static final List<CountryType> COUNTRY = new ArrayList<CountryType>() {
        {
            add(CountryType.JAPAN);
            add(CountryType.TAIWAN);
            add(CountryType.USA);
            add(CountryType.CANADA);
            add(CountryType.UK);
            add(CountryType.FRANCE);
            add(CountryType.GERMANY);
        }
    };

    /**
     * Chains token requests: each OK result increments loginCount and, while it is below 5, sends
     * another requestHoleTokens with this listener again. Traced from onClickDebugLogin (count 0):
     * the first request's OK makes count 1 and sends request 2, and so on, until the fifth OK
     * makes count 5 and only shows the toast, giving five requests in all. A null or non-OK result
     * ends the chain at once with its status code, or "null" when there is no result.
     */
    private WebResponseListener webResponseListener = new WebResponseListener() {
        @Override
        public void onPostExecute(WebResponseEntity result) {

            if(result!=null && result.isOk()){
                loginCount++;

                if(loginCount>=5){
                    // 終了
                    Toast.makeText(DebugMenuActivity.this, "Login * 5." + result.getStatusCode(), Toast.LENGTH_SHORT).show();
                }else{
                    // The fields are read again on every round, so text edited while the chain
                    // runs is used by the later requests.
                    CharSequence id = aq.id(R.id.editTextLoginId).getText();
                    CharSequence pass = aq.id(R.id.editTextPassword).getText();

                    new AuthApp(DebugMenuActivity.this).requestHoleTokens(id.toString(), pass.toString(), webResponseListener);

                }

            }else{
                // The conditional avoids calling getStatusCode on a null result.
                Toast.makeText(DebugMenuActivity.this, "Failed." + (result!=null?result.getStatusCode():"null"), Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Shared by the listener above and onClickDebugLogin, which resets it to 0 before the first
     * request of each chain.
     */
    private int loginCount = 0;

    @Override
    public void onCreate(Bundle aSavedInstanceState) {

        super.onCreate(aSavedInstanceState);

        LogUtils.d(LogUtils.m());

        // The layout has to be set before the first aq.id lookup, because AQuery looks the ids up
        // in this activity's view hierarchy.
        setContentView(R.layout.activity_debug_menu);

        // AQuery's clicked and itemSelected bind handlers by method name through reflection. That
        // is why the handlers below are public and take the view arguments, and why renaming one
        // of them silently breaks its button without a compile error.
        aq = new AQuery(this);

        // log表示
        aq.id(R.id.textView_log_display).visibility(View.GONE);
        // The log display button is bound but disabled and hidden together with its label, so
        // onClickLogDisplay cannot be reached from this screen as built.
        aq.id(R.id.button_log_display)
                .clicked(this, "onClickLogDisplay")
                .enabled(false)
                .visibility(View.GONE);

        // Only the mail button of the log section stays visible and active.
        aq.id(R.id.button_log_send_mail).clicked(this, "onClickSendMail");


        // server
        aq = aq.id(R.id.fragment_debug_pfapi_server).text(getSelectedServer(2));
        // Both server labels pass 2 to getSelectedServer, so both always read "SERVER_PRODUCTION".
        aq = aq.id(R.id.fragment_debug_help_server).text(getSelectedServer(2));


        // webpf
        aq = aq.id(R.id.fragment_debug_webpf_url).text(AppConfig.getWebPfHostName());

        // webapi
        aq = aq.id(R.id.fragment_debug_webapi_url).text(AppConfig.getWebApiHostName());


        // help url
        aq = aq.id(R.id.fragment_debug_help_url).text(HelpUrl.getHelpSiteDomain());


        // last update date
        aq = aq.id(R.id.textView_debug_lastupdate).text(PermanentPreferencesUtils.getString(PreferencesKey.LAST_UPDATE));

        // country
        // country_spinner
        ArrayAdapter<String> adapString = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        // The adapter labels come from CountryType.toString(), and onItemSelectedCountry matches
        // the selected label back to a type by that same string.
        adapString.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (CountryType type : COUNTRY) {
            adapString.add(type.toString());
        }

        // The spinner starts on the stored country; later selections go to onItemSelectedCountry.
        aq.id(R.id.spinner_country).adapter(adapString).itemSelected(this, "onItemSelectedCountry")
                .setSelection(COUNTRY.indexOf(EnvironmentPreferenceHelper.getCountry()));

        // アクティビティセレクタは非表示
        aq.id(R.id.textView_activity_selecter).visibility(View.GONE);
        // Same pattern as the log display button: bound, disabled and hidden, so
        // onClickActivitySelect is not reachable from this layout.
        aq.id(R.id.button_activity_select)
                .clicked(this, "onClickActivitySelect")
                .enabled(false)
                .visibility(View.GONE);

        //エラーのデバッグ用
        // デバッグ表示エラー追加
        aq.id(R.id.button_debug_show_error_alert).clicked(this, "onClickDebugShowErrorAlert");

        // Lists LocalError names in declaration order, so a spinner position equals the number of
        // leading errors that onClickDebugShowErrorAlert skips.
        ArrayAdapter<String> adapString2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adapString2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        LocalError[] localerror = LocalError.values();
        for(LocalError error : localerror){
            adapString2.add(error.name());
        }

        aq.id(R.id.spinner_debug_show_error_offset).adapter(adapString2);

        aq.id(R.id.button_debug_error_count).clicked(this, "onClickDebugErrorCount");

        // DBキャッシュ・token・アカウント削除
        aq.id(R.id.button_debug_delete_db_cache).clicked(this, "onClickDebugDaleteDBCache");
        // Writes the cached summary records to a text file, unlike the button above, which deletes
        // the database files.
        aq.id(R.id.button_debug_db_cache_log_output).clicked(this, "onClickCacheLogOutput");

        // The two token buttons overwrite the stored tokens with a placeholder; the account button
        // asks for confirmation first.
        aq.id(R.id.button_debug_delete_refresh_token).clicked(this, "onClickDebugDaleteRefreshToken");
        aq.id(R.id.button_debug_delete_access_token).clicked(this, "onClickDebugDaleteAccessToken");
        aq.id(R.id.button_debug_delete_account).clicked(this, "onClickDebugDeleteAccount");

        // ログイン
        aq.id(R.id.button_debug_login).clicked(this, "onClickDebugLogin");

        // リセット
        aq.id(R.id.button_debug_send_reset_command).clicked(this, "onClickDebugSendResetCommand");


        // お知らせ情報[閲覧フラグ]切替
        aq.id(R.id.button_debug_edit_httpmpdified_infomation_del_isbrowsed_not)
                .clicked(this, "onClickDebugEditInfomationDeleteIsBrowseNot");

        // お知らせ情報削除[閲覧フラグ]
        aq.id(R.id.button_debug_edit_httpmpdified_infomation_del_isbrowsed)
                .clicked(this, "onClickDebugEditInfomationDeleteIsBrowse");

        // お知らせ情報削除[更新日時]
        aq.id(R.id.button_debug_edit_httpmpdified_infomation_del_update)
                .clicked(this, "onClickDebugEditInfomationDeleteUpdate");

        // お知らせ情報削除[アラート確認日]
        aq.id(R.id.button_debug_edit_httpmpdified_infomation_del_checked)
                .clicked(this, "onClickDebugEditInfomationDeleteChecked");


        // お知らせ情報に出力する日付を変更[更新日時]
        aq.id(R.id.button_debug_edit_httpmpdified_infomation_lastupdate)
                .clicked(this, "onClickDebugEditInfomationLastupdate");

        // お知らせ情報に出力する日付を変更[アラート確認日]
        aq.id(R.id.button_debug_edit_httpmpdified_infomation_lastchecked)
                .clicked(this, "onClickDebugEditInfomationLastchecked");


        // お知らせ情報出力
        drawInfomationModified();
    }

    @Override
    protected void onDestroy() {

        LogUtils.d(LogUtils.m());

        super.onDestroy();
    }

    // お知らせ情報表示
    private void drawInfomationModified(){
        // Each label joins a fixed prefix with the value from HttpModified; string concatenation
        // shows a null value as "null". Handlers that change these values call this again
        // afterwards so the labels keep up.
        String info1 = "閲覧済みフラグ : " + HttpModified.getLastUpdateInfomationBrowsed();
        aq = aq.id(R.id.textView_debug_edit_httpmpdified_infomation_1).text(info1);

        String info2 = "お知らせ更新日 : " + HttpModified.getLastUpdateInfomationLastupdate();
        aq = aq.id(R.id.textView_debug_edit_httpmpdified_infomation_2).text(info2);

        String info3 = "アラート確認日 : " + HttpModified.getLastUpdateInfomationConfirmed();
        aq = aq.id(R.id.textView_debug_edit_httpmpdified_infomation_3).text(info3);
    }


    // log表示ボタン押下
    public void onClickLogDisplay(final View aView) {
        LogUtils.d(LogUtils.m());
        startActivity(new Intent(this, LogViewActivity.class));
    }

    // log送信ボタン押下
    public void onClickSendMail(final View aView) {

        LogUtils.d(LogUtils.m());

        // Log sending is handed to SendLogHelper with this activity as its context.
        SendLogHelper helper = new SendLogHelper();
        helper.sendLog(this);

    }


    /***
     *  country spinner
     * @param spinner
     * @param view
     * @param position
     * @param id
     */
    public void onItemSelectedCountry(AdapterView<?> spinner, View view, int position, long id) {
        LogUtils.d(LogUtils.m());
        // Finds the CountryType whose toString() equals the selected label; the loop stops at the
        // first match, and if no entry matches nothing is stored or sent.
        String select = (String) ((Spinner) spinner).getSelectedItem();
        for (CountryType type : COUNTRY) {
            if (type.toString().equals(select)) {

                // The country is saved locally first, then pushed to the web platform user record
                // below.
                EnvironmentPreferenceHelper.setCountry(type);

                // update web pf
                String code = EnvironmentPreferenceHelper.getRowValue(type);
                // Sends the raw value of the chosen country as the only non-null data argument of
                // updateData; every other data slot is passed as null.
                WebPfUsers webpf = new WebPfUsers(this);
                webpf.updateData(true, true, null, null, null, code, null, null, null, null);

                break;
            }
        }
    }


    // アクティビティセレクタアクティビティ起動ボタン押下
    public void onClickActivitySelect(final View aView) {
        LogUtils.d(LogUtils.m());
        startActivity(new Intent(this, ActivitySelectActivity.class));
    }


    /**
     * DBキャッシュ削除ボタン押下
     */
    public void onClickDebugDaleteDBCache(final View aView) {
        LogUtils.d(LogUtils.m());

        // The databases directory is resolved as a sibling of the files directory under the app's
        // data directory. Each file in it is deleted and the result logged per file, and no
        // database handle is closed first.
        File destDir = new File(getFilesDir().getParentFile(), "databases");
        if(destDir.exists()){

            File[] files = destDir.listFiles();
            for(File file : files){
                if(file.delete()){
                    // delete success
                    LogUtils.d(LogUtils.m() + ": file deleted success. " + file.getName());
                }else{
                    // delete fail
                    LogUtils.d(LogUtils.m() + ": file deleted failed. " + file.getName());
                }
            }


            // Lists the directory again after deleting, so any file that could not be removed
            // shows up in the log.
            File[] filesList = destDir.listFiles();
            for(File file : filesList){
                LogUtils.d(LogUtils.m() + ":listFiles " + file.getName());
            }


        }

        LogUtils.d(LogUtils.m() + ":finish.");
    }


    /**
     * DBキャッシュログ出力ボタン押下
     */
    public void onClickCacheLogOutput(final View aView) {
        LogUtils.d(LogUtils.m());

        // DBオープン、SimpleSummaryParseRecordEntityをselect
        List<SimpleSummaryParseRecordEntity> simpleSummaryList = CacheSimpleSummaryRecordModel.selectAll(Database.open(false));

        // selectAll above opens the database with Database.open(false) and loads every cached
        // SimpleSummaryParseRecordEntity before the file is written.
        LogUtils.d(LogUtils.m() + " selectAll");
        //トースト出力
        Toast.makeText(this, "Cache Log Output", Toast.LENGTH_LONG).show();

            // Declared outside the try so the finally block can close it; it stays null if opening
            // the file fails, and the close is then skipped.
            BufferedWriter bufferedWriter = null;
            try {
                // 出力先でファイルを作成
                String strSDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();

                // ファイルインスタンス生成
                File file = new File(strSDCardPath + "/pulsense_cachelogoutput.txt");
                //既存のファイル削除
                file.delete();

                //Write出力設定
                FileOutputStream fileOutputStream = new FileOutputStream(strSDCardPath + "/pulsense_cachelogoutput.txt", true);
                // The text is written as UTF-8 whatever the platform default charset.
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                bufferedWriter = new BufferedWriter(outputStreamWriter);

                LogUtils.d("onClickCacheLogOutput_direction= " + strSDCardPath);

                //取得したSimpleSummaryParseRecordEntity分繰り返す

                for (int i = 0; i < simpleSummaryList.size(); i++) {
                    // Each record is written as a header with id, date and format version, then
                    // every cell of the pulses and activity-trend 2D arrays on its own line with a
                    // blank line after each row, then the four 1D arrays each followed by a blank
                    // line, then the scalar totals and zone durations, and a dashed separator. A
                    // pulses array of 2 rows by 3 gives six "pulses [j][k]" lines in two groups of
                    // three.
                    SimpleSummaryParseRecordEntity simpleSummaryParseRecordEntity = simpleSummaryList.get(i);
                    bufferedWriter.write("id : " + simpleSummaryParseRecordEntity.get_id() + " date : " + simpleSummaryParseRecordEntity.getDate() + " formatVarsion : " + simpleSummaryParseRecordEntity.getFormatVersion());
                    bufferedWriter.newLine();
                    bufferedWriter.newLine();

                    for (int j = 0; j < simpleSummaryParseRecordEntity.getPulses().length; j++) {
                        for (int k = 0; k < simpleSummaryParseRecordEntity.getPulses()[j].length; k++) {
                            bufferedWriter.write("pulses [" + j + "][" + k + "] : " + simpleSummaryParseRecordEntity.getPulses()[j][k]);
                            bufferedWriter.newLine();
                        }
                        bufferedWriter.newLine();
                    }

                    for (int j = 0; j < simpleSummaryParseRecordEntity.getActivityTrends().length; j++) {
                        for (int k = 0; k < simpleSummaryParseRecordEntity.getActivityTrends()[j].length; k++) {
                            bufferedWriter.write("activity trends [" + j + "][" + k + "] : " + simpleSummaryParseRecordEntity.getActivityTrends()[j][k]);
                            bufferedWriter.newLine();
                        }
                        bufferedWriter.newLine();
                    }

                    for (int j = 0; j < simpleSummaryParseRecordEntity.getExerciseCalorieOuts().length; j++) {
                        bufferedWriter.write("exercise calorieouts " + j + " : " + simpleSummaryParseRecordEntity.getExerciseCalorieOuts()[j]);
                        bufferedWriter.newLine();
                    }
                    bufferedWriter.newLine();

                    for (int j = 0; j < simpleSummaryParseRecordEntity.getStaticCalorieOuts().length; j++) {
                        bufferedWriter.write("static calorieouts " + j + " : " + simpleSummaryParseRecordEntity.getStaticCalorieOuts()[j]);
                        bufferedWriter.newLine();
                    }
                    bufferedWriter.newLine();

                    for (int j = 0; j < simpleSummaryParseRecordEntity.getSteps().length; j++) {
                        bufferedWriter.write("steps " + j + " : " + simpleSummaryParseRecordEntity.getSteps()[j]);
                        bufferedWriter.newLine();
                    }
                    bufferedWriter.newLine();

                    for (int j = 0; j < simpleSummaryParseRecordEntity.getMeasureDurations().length; j++) {
                        bufferedWriter.write("measure durations " + j + " : " + simpleSummaryParseRecordEntity.getMeasureDurations()[j]);
                        bufferedWriter.newLine();
                    }
                    bufferedWriter.newLine();

                    //その他項目出力

                    bufferedWriter.write("distance : " + simpleSummaryParseRecordEntity.getDistance()  +
                            "\nupper zone limit : " + simpleSummaryParseRecordEntity.getUpperZoneLimit() + " lower zone limit : " + simpleSummaryParseRecordEntity.getLowerZoneLimit() +
                            "\nbelow zone duration : " + simpleSummaryParseRecordEntity.getBelowZoneDuration() + " fat burn zone duration : " + simpleSummaryParseRecordEntity.getFatBurnZoneDuration() + " aerobic zone duration : " + simpleSummaryParseRecordEntity.getAerobicZoneDuration() +
                            "\nanaaerobic zone duration : " + simpleSummaryParseRecordEntity.getAnaaerobicZoneDuration() + " maximum zone duration : " + simpleSummaryParseRecordEntity.getMaximumZoneDuration() +
                            "\nmental high stress duration : " + simpleSummaryParseRecordEntity.getMentalHighStressDuration() + " mental low stress duration : " + simpleSummaryParseRecordEntity.getMentalLowStressDuration() +
                            "\ntotal exercise calorieout : " + simpleSummaryParseRecordEntity.getTotalExerciseCalorieOut() + " total static calorieout : " + simpleSummaryParseRecordEntity.getTotalStaticCalorieOut() +
                            "\ntotal steps : " + simpleSummaryParseRecordEntity.getTotalStep() + " total measure duration : " + simpleSummaryParseRecordEntity.getTotalMeasureDuration() +
                            "\ncreated at : " + simpleSummaryParseRecordEntity.getCreatedAt() + " updated at : " + simpleSummaryParseRecordEntity.getUpdatedAt());
                    bufferedWriter.newLine();
                    bufferedWriter.write("---------------------------------------");
                    bufferedWriter.newLine();
                    // Flushing after each record keeps the records already done in the file if a
                    // later write throws. An IOException leaves the loop, is only printed, and
                    // then the finally block closes the writer.
                    bufferedWriter.flush();
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedWriter != null) {
                    try {
                        bufferedWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            LogUtils.f("onClickCacheLogOutput_l");

    }


    /**
     * refreshtoken削除ボタン押下
     */
    public void onClickDebugDaleteRefreshToken(final View aView) {
        // Replaces the stored refresh token with a fixed placeholder string rather than removing
        // it, then confirms with a toast.
        LogUtils.d(LogUtils.m());

        // 無効な値にする
        UserDefault.setRefreshToken("invalidate");

        Toast.makeText(this, "Refresh token invalidate.", Toast.LENGTH_SHORT).show();

    }

    /**
     * accesstoken削除ボタン押下
     */
    public void onClickDebugDaleteAccessToken(final View aView) {
        // Stores the placeholder string as the access token together with the current Calendar and
        // the value 3600, rather than clearing it.
        LogUtils.d(LogUtils.m());

        // 無効な値にする
        UserDefault.setAccessToken("invalidate", Calendar.getInstance(), 3600);	// 1時間

        Toast.makeText(this, "Access token invalidate.", Toast.LENGTH_SHORT).show();

    }



    /**
     * ユーザ削除ボタン押下
     */
    public void onClickDebugDeleteAccount(final View aView) {
        LogUtils.d(LogUtils.m());

        // Nickname and login id are each added to the prompt only when non-null. For example,
        // nickname "abc" and id "id1" give 本当にabc<id1>を削除してよろしいですか?, and with both null the prompt
        // is just 本当にを削除してよろしいですか?.
        String nickname = PreferencesUtils.getString(PreferencesKey.NICKNAME);
        String loginid = PreferencesUtils.getString(PreferencesKey.LOGIN_ID);

        // メッセージを作成
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("本当に");
        if(nickname!=null){
            sbuf.append(nickname);
        }
        if(loginid!=null){
            sbuf.append("<" + loginid + ">");
        }
        sbuf.append("を削除してよろしいですか?");


        // Only the OK button deletes the account on the web platform and shows the toast. The
        // other buttons, detail and cancel all do nothing.
        DialogHelper.openCommonDialog(this, CommonDialogType.CANCEL_OK, sbuf.toString(),
                new CommonDialog.CommonDialogListener(){

                    @Override
                    public void onButtonClick(CommonDialog aCommonDialog, int aButtonId) {
                        if(aButtonId==aCommonDialog.getOkButtonId()){

                            WebPfUsers webpf = new WebPfUsers(DebugMenuActivity.this);

                            // webpfから削除
                            webpf.deleteData(true);

                            Toast.makeText(DebugMenuActivity.this, "Delete user account.", Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onDetailButtonClick(LocalError aLocalError) {}

                    @Override
                    public void onCancel() {}},

                false
        );
    }


    /**
     * ログインボタン押下
     */
    public void onClickDebugLogin(final View aView) {
        LogUtils.d(LogUtils.m());

        // Resetting before the first request lets the listener count five OK results for this
        // press. A press while a chain is still running resets the counter that the running chain
        // also uses.
        loginCount = 0;

        CharSequence id = aq.id(R.id.editTextLoginId).getText();
        CharSequence pass = aq.id(R.id.editTextPassword).getText();

        new AuthApp(this).requestHoleTokens(id.toString(), pass.toString(), webResponseListener);

    }

    /**
     * デバッグ用エラー表示ボタン
     * @param aView
     */
    public void onClickDebugShowErrorAlert(final View aView) {
        LogUtils.d(LogUtils.m());

        // リスト取得
        final List<LocalError> errorlist = new ArrayList<LocalError>(Arrays.asList(LocalError.values()));

        // The total is captured before any removal so the toast numbering is counted against the
        // full set of errors.
        final int max = errorlist.size();

        // スピナー値確認
        int spinner = aq.id(R.id.spinner_debug_show_error_offset).getSelectedItemPosition();

        // Drops one entry from the front for each step of the spinner position. Position 3 removes
        // the first three errors, so the first dialog shows the error with ordinal 3; the isEmpty
        // check keeps remove from running on an empty list.
        while (spinner > 0){
            if( !errorlist.isEmpty() ){
				/* 先頭削除 */
                errorlist.remove(0);
            }
            spinner--;
        }

        // エラー表示
        if( !errorlist.isEmpty() ){
            // The shown error is taken off the list. The listener then passes itself to each
            // following dialog, so any button press advances to the next remaining error until the
            // list is empty.
            LocalError error = errorlist.remove(0);

            // 表示
            DialogHelper.openCommonDialog(this, error, new CommonDialog.CommonDialogListener() {
                @Override
                public void onButtonClick(CommonDialog aCommonDialog, int aButtonId) {
					/* 次のエラーがあれば表示 */
                    showNext();
                }

                @Override
                public void onDetailButtonClick(LocalError aLocalError) {
                    // The detail button opens the help page for the given error and does not
                    // advance the sequence.
                    ErrorDetailWebActivity.start(DebugMenuActivity.this,
                            HelpUrl.getHelpLocalErrorURL(aLocalError));
                }


                private void showNext() {

                    if( !errorlist.isEmpty() ){
						/* 先頭削除 */
                        LocalError nextError = errorlist.remove(0);

                        // 表示
                        DialogHelper.openCommonDialog(DebugMenuActivity.this, nextError, this);

                        // Same 1-based position formula as for the first dialog below.
                        int index = max - errorlist.size();
                        String debug = String.format("(%d/%d)%s", index, max, nextError.name());
                        Toast.makeText(Global.getContext(), debug, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCancel() {

                }
            });

            // Position of the shown error among all errors. With 10 errors and offset 3, 7 remain
            // after skipping and 6 after this removal, so index = 10 - 6 = 4 and the toast reads
            // "(4/10)" followed by the error name.
            int index = max - errorlist.size();
            String debug = String.format("(%d/%d)%s", index, max, error.name());
            Toast.makeText(Global.getContext(), debug, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * デバッグ用エラーカウント画面起動ボタン
     * @param aView
     */
    public void onClickDebugErrorCount(final View aView) {
        LogUtils.d(LogUtils.m());

        Intent intent = new Intent(this, DebugErrorCountActivity.class);
        startActivity(intent);

    }

    /**
     * デバッグ用リセットコマンド送信ボタン
     * @param aView
     */
    public void onClickDebugSendResetCommand(final View aView) {
        LogUtils.d(LogUtils.m());

        // Returns without feedback when there is no BLE service, Bluetooth is off or no device is
        // paired; only when all three checks pass is the reset command requested.
        BleBinder ble = Global.getBle();

        if(ble.getBleService()==null){
            return;
        }

        if(!ble.isBleEnabled()){
            return;
        }

        if(!ble.isPairing()){
            return;
        }

        ble.requestResetCommand(new BleCompletionCallback(){
            @Override
            public void onComplete(final LocalError aLocalError) {
                // The result toast is posted through runOnUiThread so it is shown on the UI
                // thread, whatever thread delivers the completion callback.
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        Toast.makeText(DebugMenuActivity.this, aLocalError.name(), Toast.LENGTH_SHORT).show();
                    }});
            }
        } );


    }

    /**
     * [debug]お知らせ情報[閲覧済みフラグ]を反転
     *
     */
    public void onClickDebugEditInfomationDeleteIsBrowseNot(final View aView){
        LogUtils.d(LogUtils.m());

        // Reads the current flag and stores its negation, so each press toggles the browsed state.
        boolean browsed = HttpModified.getLastUpdateInfomationBrowsed();

        HttpModified.setLastUpdateInfomationBrowsed(!browsed);

        drawInfomationModified();
    }


    /**
     * [debug]お知らせ情報削除[閲覧済み]
     *
     */
    public void onClickDebugEditInfomationDeleteIsBrowse(final View aView){
        LogUtils.d(LogUtils.m());

        // Removes the permanent preference under the key HttpModified reports, so the getter
        // returns whatever it yields for a missing value, then redraws the labels.
        String key = HttpModified.getPreferenceKeyBrowsed();

        PermanentPreferencesUtils.remove(key);

        drawInfomationModified();
    }

    /**
     * [debug]お知らせ情報削除[更新日時]
     *
     */
    public void onClickDebugEditInfomationDeleteUpdate(final View aView){

        LogUtils.d(LogUtils.m());

        // Same removal pattern as the browsed flag, applied to the update-date key.
        String key = HttpModified.getPreferenceKeyLastupdate();

        PermanentPreferencesUtils.remove(key);

        drawInfomationModified();
    }



    /**
     * [debug]お知らせ情報削除[アラート確認日]
     *
     */
    public void onClickDebugEditInfomationDeleteChecked(final View aView){

        LogUtils.d(LogUtils.m());

        // Same removal pattern, applied to the alert-confirmed-date key.
        String key = HttpModified.getPreferenceKeyConfirmed();

        PermanentPreferencesUtils.remove(key);

        drawInfomationModified();
    }

    /**
     * [debug]お知らせ情報に出力する日付を変更[更新日時]
     *
     */
    public void onClickDebugEditInfomationLastupdate(final View aView){
        LogUtils.d(LogUtils.m());

        // The stored string is parsed with the pattern yyyy-MM-dd HH:mm:ss in the default locale
        // and seeds a calendar in the default time zone, whose year, month and day open the
        // picker.
        String date = HttpModified.getLastUpdateInfomationLastupdate();
        LogUtils.d(date);

        Date datetime = DateTimeConvertHelper.parseDate(date, "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.setTime(datetime);

        DatePickerDialog dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener(){

                    @Override
                    public void onDateSet(DatePicker aView, int aYear, int aMonth, int aDay){

                        // DatePicker months start at 0 like Calendar months, so the picked values
                        // go straight into set. The time of day parsed from the stored value is
                        // kept.
                        calendar.set(aYear, aMonth, aDay);

                        // The edited date is converted by
                        // makeDateObjectIgnoreTimeZoneForInfomationModified before being stored,
                        // and the labels are then redrawn.
                        HttpModified.setLastUpdateInfomationLastupdate(DateTimeConvertHelper.makeDateObjectIgnoreTimeZoneForInfomationModified(calendar.getTime()));


                        drawInfomationModified();
                    }},

                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        dialog.show();
    }


    /**
     * [debug]お知らせ情報に出力する日付を変更[アラート確認日]
     *
     */
    public void onClickDebugEditInfomationLastchecked(final View aView){
        LogUtils.d(LogUtils.m());

        String date = HttpModified.getLastUpdateInfomationConfirmed();
        LogUtils.d(date);

        // Unlike the update-date handler, parsing uses a Locale built from
        // HttpModified.getLanguage() alone, and the calendar's time zone is looked up by that
        // locale's country.
        String language = HttpModified.getLanguage();
        Locale locale = new Locale(language);
        Date datetime = DateTimeConvertHelper.parseDate(date, "yyyy-MM-dd HH:mm:ss", locale);

        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone(locale.getCountry()));
        calendar.setTime(datetime);

        DatePickerDialog dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener(){

                    @Override
                    public void onDateSet(DatePicker aView, int aYear, int aMonth, int aDay){

                        // Only year, month and day are replaced; the parsed time of day stays as
                        // it was.
                        calendar.set(aYear, aMonth, aDay);

                        HttpModified.setLastUpdateInfomationConfirmed(DateTimeConvertHelper.makeDateObjectIgnoreTimeZoneForInfomationModified(calendar.getTime()));


                        drawInfomationModified();
                    }},

                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        dialog.show();
    }



    /**
     * Maps 0, 1 and 2 to server label strings; any other value leaves the default "NULL". onCreate
     * only ever passes 2.
     */
    private String getSelectedServer(int value){
        String text = "NULL";
        switch(value){
            case 0:
                text = "SERVER_PERFORMANCE";
                break;
            case 1:
                text = "SERVER_DEV";
                break;
            case 2:
                text = "SERVER_PRODUCTION";
                break;
            default:
                break;
        }

        return text;
    }


}
