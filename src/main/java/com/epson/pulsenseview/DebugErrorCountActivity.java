/*
 * Debug screen that shows error counters, checks one day's cached pulse summary against the cached
 * simple summary, and counts records not yet uploaded from the paired device and the local
 * database. onCreate builds the view, binds three buttons and calls updateView, which reads every
 * value it shows from ErrorCountHelper and from preferences. The unsent-count button runs a
 * Runnable on a worker thread. It asks the device for one index table at a time, counts rows in
 * six local tables, saves the totals to preferences, and then posts a dialog and a view refresh
 * back to the UI thread. The compare button opens a date picker, and the chosen date drives
 * summaryAndCacheSelector on the UI thread. That method saves its result to permanent preferences
 * so that updateView can show it again later. Both buttons take an OnClickStopper lock, and the
 * paths that finish the work or close the picker release it.
 */
package com.epson.pulsenseview;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.epson.pulsenseview.application.HttpModified;
import com.epson.pulsenseview.ble.callback.BleGetIndexTableCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.controller.BleBinder;
import com.epson.pulsenseview.constant.CommonDialogType;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.BaseActivity;
import com.epson.pulsenseview.entity.sqlite.SimpleSummaryParseRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkPulsesSummaryRecordEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.ErrorCountHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.model.sqlite.CachePulsesSummaryRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheSimpleSummaryRecordModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.SaveEventMarkerRecordsModel;
import com.epson.pulsenseview.model.sqlite.SaveExerciseSummaryRecordsModel;
import com.epson.pulsenseview.model.sqlite.SaveLocationRecordsModel;
import com.epson.pulsenseview.model.sqlite.SaveMeasureDataRecordsModel;
import com.epson.pulsenseview.model.sqlite.SaveSleepSummaryRecordsModel;
import com.epson.pulsenseview.model.sqlite.SaveWorkoutRecordsModel;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PermanentPreferencesUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * デバッグ用-エラーカウント
 */
public class DebugErrorCountActivity extends BaseActivity
{
    /**
     * Created in onCreate before updateView runs, because every view lookup and click binding in
     * this class goes through it.
     */
    private AQuery aq = null;
    /**
     * Looked up again on every updateView call; the date-picker callback writes the chosen date
     * here, so updateView must have run first.
     */
    private TextView summaryCachecompaireDate; /* キャッシュ比較日付 */
    /**
     * Also looked up again in updateView; summaryAndCacheSelector writes its verdict here and then
     * reads the text back to save it.
     */
    private TextView compairResult; /* 比較結果 */
    /**
     * Opened afresh by each comparison in summaryAndCacheSelector and replaced on the next one.
     */
    private Database cacheDatabase;

    /**
     * The layout must be set and aq created before updateView, because updateView finds every view
     * by id. The handlers are given to AQuery as method-name strings, so renaming
     * onClickCompaireStart, onClickUnsentDataCount or onClickCountReset without changing the
     * string leaves that button without a handler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LogUtils.d(LogUtils.m());

        setContentView(R.layout.activity_debug_error_count);

        aq = new AQuery(this);

        updateView();

        //キャッシュ比較
        aq.id(R.id.button_debug_summery_compare).clicked(this, "onClickCompaireStart").enabled(true);

        // 未送信データ確認
        aq.id(R.id.buttonUnsentDataCount).clicked(this, "onClickUnsentDataCount");

        // エラーカウントリセット
        aq.id(R.id.button_count_reset).clicked(this,"onClickCountReset").enabled(true);
    }

    /**
     * 表示の更新
     */
    public void updateView()
    {
        // Each counter is an int from ErrorCountHelper, shown as its decimal text through
        // conversionErrorCount.
        aq.id(R.id.textViewValidationErrorCount).getTextView().setText(conversionErrorCount(ErrorCountHelper.getCount(LocalError.WEB_VALIDATION_ERROR)));
        aq.id(R.id.textViewParseErrorCount).getTextView().setText(conversionErrorCount(ErrorCountHelper.getCount(LocalError.WEB_PARSE_ERROR)));

        aq.id(R.id.textViewInvalidStartDateCount).getTextView().setText(conversionErrorCount(ErrorCountHelper.getCount(LocalError.WEB_INVALID_START_DATE)));
        aq.id(R.id.textViewInvalidEndCount).getTextView().setText(conversionErrorCount(ErrorCountHelper.getCount(LocalError.WEB_INVALID_END_DATE)));
        aq.id(R.id.textViewInvalidDateCount).getTextView().setText(conversionErrorCount(ErrorCountHelper.getCount(LocalError.WEB_INVALID_DATE)));
        aq.id(R.id.textViewArriveAfterDepartDaytimeCount).getTextView().setText(conversionErrorCount(ErrorCountHelper.getCount(LocalError.WEB_ARRIVE_AFTER_DEPART_DAYTIME)));
        aq.id(R.id.textViewDateAlreadyExistsCount).getTextView().setText(conversionErrorCount(ErrorCountHelper.getCount(LocalError.WEB_DATA_ALREADY_EXISTS)));
        aq.id(R.id.textViewResourceDuplicatedCount).getTextView().setText(conversionErrorCount(ErrorCountHelper.getCount(LocalError.WEB_RESOURCE_DUPLICATED)));
        // Bad-request errors that have no dedicated counter above are shown together in this one
        // field.
        aq.id(R.id.textViewOtherErrorCount).getTextView().setText(conversionErrorCount(ErrorCountHelper.getCountOtherBadRequestrError()));

        aq.id(R.id.textViewInternalServerErrorCount).getTextView().setText(conversionErrorCount(ErrorCountHelper.getCount(LocalError.WEB_INTERNAL_SERVER_ERROR)));

        aq.id(R.id.textViewHRMeasureAndEstrangeCount).getTextView().setText(conversionErrorCount(ErrorCountHelper.getCountMismatchMeasureDuration()));

        // These three rows split access-token refresh failures into internal, network and server
        // causes.
        aq.id(R.id.textViewInternalFailedCount).getTextView().setText(conversionErrorCount(ErrorCountHelper.getCountRefreshAccessTokenInternalFailed()));
        aq.id(R.id.textViewNetworkFailedCount).getTextView().setText(conversionErrorCount(ErrorCountHelper.getCountRefreshAccessTokenNetworkFailed()));
        aq.id(R.id.textViewServerailedCount).getTextView().setText(conversionErrorCount(ErrorCountHelper.getCountRefreshAccessTokenServerailed()));

        // サマリーとキャッシュ比較
        summaryCachecompaireDate = aq.id(R.id.textViewCompaireResultDate).getTextView();
        compairResult = aq.id(R.id.textViewCompaireResult).getTextView();
        // A date and a verdict are shown only when both keys are stored; if either is missing,
        // both views are cleared, so a date never appears without its result.
        if (PermanentPreferencesUtils.getString(PreferencesKey.DEBUG_ERROR_COUNT_COMPARE_CACHE_DATE) != null &&
                PermanentPreferencesUtils.getString(PreferencesKey.DEBUG_ERROR_COUNT_COMPARE_CACHE) != null) {
            summaryCachecompaireDate.setText(
                    PermanentPreferencesUtils.getString(PreferencesKey.DEBUG_ERROR_COUNT_COMPARE_CACHE_DATE));
            compairResult.setText(
                    PermanentPreferencesUtils.getString(PreferencesKey.DEBUG_ERROR_COUNT_COMPARE_CACHE));
        } else {
            summaryCachecompaireDate.setText("");
            compairResult.setText("");
        }

        // 未送信データカウント
        updateViewOfUnsentDataCount();

        // エラーカウント開始日
        aq.id(R.id.textViewCountDate).getTextView().setText(ErrorCountHelper.getCountStartDate());
    }

    /**
     * 未送信データカウント表示更新
     */
    public void updateViewOfUnsentDataCount()
    {
        // 集計日時
        if (PreferencesUtils.contains(PreferencesKey.DEBUG_ERROR_COUNT_UNSENT_DATA_COUNT_DATE)) {
            // The date key is written by the runnable's store step, so it is blank until the
            // unsent-count button has completed once.
            aq.id(R.id.textUnsentDataCountDate).text(PreferencesUtils.getString(PreferencesKey.DEBUG_ERROR_COUNT_UNSENT_DATA_COUNT_DATE));
        } else {
            aq.id(R.id.textUnsentDataCountDate).text("");
        }

        // 未送信データ数
        // 機器が切断の場合も、ローカルDBの未送信データ数を表示
        StringBuffer unsentText = new StringBuffer();
        unsentText.append("機器:");
        // Any count that was never stored shows as "--". For example, stored totals of 3 and 12
        // give 機器:3件, an ideographic space, then DB:12件.
        if (PreferencesUtils.contains(PreferencesKey.DEBUG_ERROR_COUNT_UNSENT_DEVICE_DATA_COUNT)) {
            unsentText.append(PreferencesUtils.getInt(PreferencesKey.DEBUG_ERROR_COUNT_UNSENT_DEVICE_DATA_COUNT, 0));
        } else {
            unsentText.append("--");
        }
        unsentText.append("件\u3000DB:");
        if (PreferencesUtils.contains(PreferencesKey.DEBUG_ERROR_COUNT_UNSENT_DB_DATA_COUNT)) {
            unsentText.append(PreferencesUtils.getInt(PreferencesKey.DEBUG_ERROR_COUNT_UNSENT_DB_DATA_COUNT, 0));
        } else {
            unsentText.append("--");
        }
        unsentText.append( "件");
        // After this text is set, the update button is enabled only while the BLE binder reports
        // pairing, because the count reads device index tables.
        aq.id(R.id.textUnsentDataCount).text(unsentText.toString());

        // ＜更新＞ボタンは機器と接続中のみ有効
        aq.id(R.id.buttonUnsentDataCount).enabled(Global.getBle().isPairing());
    }


    /**
     * カウント値を文字列へ変換
     *
     * @param count エラーカウント
     * @return 文字列
     */
    public String conversionErrorCount(int count)
    {
        // Gives the same text as Integer.toString(count): 0 becomes "0" and -1 becomes "-1".
        Integer temp = new Integer(count);
        return temp.toString();
    }

    /**
     * 未送信データカウント＜更新＞ボタンが押された
     *
     * @param view
     */
    public void onClickUnsentDataCount(View view)
    {
        // The progress dialog opened here and the click lock are both released inside the
        // runnable's UI-thread block in view().
        LogUtils.d(LogUtils.m());

        // If another guarded click already holds the lock, this returns without starting a second
        // count.
        if (!OnClickStopper.lock(view)) {
            return;
        }

        // Shown before the thread starts so that the user sees progress during the device round
        // trips.
        DialogHelper.openNetworkProgress(this);

        // The same runnable object is reused on every click, which is why its init step resets all
        // of its fields first.
        Thread t = new Thread(unsentDataCountRunnablenew);
        t.start();
    }

    /**
     * エラーカウントリセットボタンが押された
     *
     * @param view
     */
    public void onClickCountReset(View view)
    {
        // The counters are cleared first and the view is then re-read, so the counters and the
        // count start date refresh together.
        LogUtils.d("ErrorReset");
        ErrorCountHelper.clear();
        updateView();
    }

    /**
     * Opens a date picker that starts on today and cannot go past today. The chosen day is
     * compared on the UI thread, and the click lock is released whether the picker is confirmed,
     * cancelled or dismissed.
     */
    public void onClickCompaireStart(View view)
    {
        // Writes the last confirmed update info from HttpModified to the debug log before the
        // picker opens.
        LogUtils.d(HttpModified.getLastUpdateInfomationConfirmed());
        final Date now = new Date();
        // The Calendar starts at the current moment and is captured by the callback, which changes
        // only its year, month and day.
        final Calendar c = Calendar.getInstance();
        c.setTime(now);
        DatePickerDialog dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int day)
                    {
                        // The month from the picker is zero-based, the same as Calendar's, so it
                        // passes straight through; the time of day stays as it was when the button
                        // was pressed.
                        c.set(year,month,day);
                        DialogHelper.openNetworkProgress(DebugErrorCountActivity.this);
                        // The view shows the day in the same DB date format used for the queries
                        // below.
                        summaryCachecompaireDate.setText(DateTimeConvertHelper.getDbDateString(c.getTime()));
                        new Date();
                        // The same string is used as both the start and the end date, so the
                        // lookup covers only that one day.
                        String dbDate = DateTimeConvertHelper.getDbDateString(c.getTime());
                        // Runs synchronously on the UI thread, and the progress dialog opened
                        // above is closed at the end of summaryAndCacheSelector.
                        summaryAndCacheSelector(dbDate, dbDate);
                        // Unlocking again when the dialog later dismisses is also allowed, because
                        // all three paths call the same unlock.
                        OnClickStopper.unlock();
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        // 本日以降を選択させない
        dialog.getDatePicker().setMaxDate(now.getTime());
        // Cancelling with back or an outside tap releases the lock without running a comparison.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                OnClickStopper.unlock();
            }
        });
        // Dismissal follows both a date being set and a cancel, so this listener catches any way
        // the picker closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                OnClickStopper.unlock();
            }
        });
        // The listeners are set up before this check, and the picker is shown only if the lock is
        // free; otherwise the click is dropped.
        if (OnClickStopper.lock(view)) {
            dialog.show();
        }
    }

    /**
     * 未送信データカウントを取得するための処理
     * <p>
     * 機器とローカルデータベースからデータを取得して
     * 未送信データ件数をPreferencesに保存
     */

    private Runnable unsentDataCountRunnablenew = new Runnable() {
        // Array slots 0 to 4 hold device data classes and slots 5 to 10 hold local DB tables;
        // DATA_MAX is 11 and sizes the count array.
        private static final int DATA_MEASUREMENT_LOG       =  0;
        private static final int DATA_EXERCISE_SUMMARY      =  1;
        private static final int DATA_SLEEP_SUMMARY         =  2;
        private static final int DATA_EVENT_MARKER          =  3;
        private static final int DATA_WORKOUT               =  4;
        private static final int DATA_DB_MEASUREMENT_LOG    =  5;
        private static final int DATA_DB_EXERCISE_SUMMARY   =  6;
        private static final int DATA_DB_SLEEP_SUMMARY      =  7;
        private static final int DATA_DB_EVENT_MARKER       =  8;
        private static final int DATA_DB_LOCATION           =  9;
        private static final int DATA_DB_WORKOUT            = 10;
        private static final int DATA_MAX = DATA_DB_WORKOUT + 1; // データ種別MAX

        // Stored as strings so that any slot whose query fails or never runs still shows "--" in
        // the dialog.
        private String[]    count = new String[DATA_MAX];
        // These totals add up only the successful reads: totalDevice from the index-table
        // callbacks and totalDB from the table queries.
        private int         totalDevice = 0;
        private int         totalDB = 0;
        // Shared between the worker thread and the BLE callback, so it is volatile. It is set true
        // when a callback is constructed and false in onComplete.
        private volatile boolean sync = false;

        @Override
        public void run()
        {
            // The steps must run in this order: init resets the reused state, get fills the counts
            // and waits for each device reply, store saves the totals and the time, and view
            // builds the dialog, whose time line is read back from the preference that store just
            // wrote.
            init();
            get();
            store();
            view();
        }

        private void init()
        {
            // This reset is needed because the runnable instance survives across clicks; without
            // it, totals would add up over repeated runs.
            totalDevice = 0;
            totalDB = 0;
            sync = false;
            for (int i = 0 ; i < DATA_MAX ; i++) {
                count[i] = "--";
            }
        }

        private void get()
        {
            // All five device requests below go through this one BLE binder.
            BleBinder ble = Global.getBle();

            // 機器のデータを取得
            ble.requestGetIndexTable(DataClassId.EventMarker, new IndexTableCallback(DATA_EVENT_MARKER)); // イベントマーカー
            // Java evaluates the callback argument before the call, so its constructor sets sync
            // to true before the request is sent. This wait then returns only after onComplete
            // clears the flag, so only one device request is in flight at a time.
            sync();

            // The order of the requests only decides which slot is filled first; each callback
            // writes only its own slot.
            ble.requestGetIndexTable(DataClassId.MeasurementLog, new IndexTableCallback(DATA_MEASUREMENT_LOG)); // 計測サマリー
            sync();

            ble.requestGetIndexTable(DataClassId.ExerciseSummary, new IndexTableCallback(DATA_EXERCISE_SUMMARY)); // 運動サマリー
            sync();

            ble.requestGetIndexTable(DataClassId.SleepSummary, new IndexTableCallback(DATA_SLEEP_SUMMARY)); // 睡眠サマリー
            sync();

            ble.requestGetIndexTable(DataClassId.WorkoutPS600, new IndexTableCallback(DATA_WORKOUT)); // ワークアウト
            sync();

            // アプリDB
            Database dbManager = Database.open(false);

            // 計測ログ
            dbManager.beginTransaction();
            // Each table is counted in its own transaction. A constraint exception from either the
            // Android or the SQLCipher driver is printed, the slot stays "--", and nothing is
            // added to totalDB for that table.
            try {
                // A null second argument is passed here, and the whole returned list is counted as
                // unsent measurement data.
                List entityList = SaveMeasureDataRecordsModel.select(dbManager, null);
                // For example, a list of 7 rows stores "7" in slot 5 and adds 7 to totalDB.
                count[DATA_DB_MEASUREMENT_LOG] = "" + entityList.size();
                totalDB += entityList.size();

                // The transaction is marked successful only after the count and the total have
                // both been updated.
                dbManager.setTransactionSuccessful();
            } catch(SQLiteConstraintException e) {
                e.printStackTrace();
            } catch(net.sqlcipher.database.SQLiteConstraintException e) {
                e.printStackTrace();
            } finally {
                dbManager.endTransaction();
            }

            // 運動サマリー
            dbManager.beginTransaction();
            try {
                // Uses the same pattern for exercise summaries, filling slot 6.
                List entityList = SaveExerciseSummaryRecordsModel.select(dbManager, null);
                count[DATA_DB_EXERCISE_SUMMARY] = "" + entityList.size();
                totalDB += entityList.size();

                dbManager.setTransactionSuccessful();
            } catch(SQLiteConstraintException e) {
                e.printStackTrace();
            } catch(net.sqlcipher.database.SQLiteConstraintException e) {
                e.printStackTrace();
            } finally {
                dbManager.endTransaction();
            }

            // 睡眠サマリー
            dbManager.beginTransaction();
            try {
                // Uses the same pattern for sleep summaries, filling slot 7.
                List entityList = SaveSleepSummaryRecordsModel.select(dbManager, null);
                count[DATA_DB_SLEEP_SUMMARY] = "" + entityList.size();
                totalDB += entityList.size();

                dbManager.setTransactionSuccessful();
            } catch(SQLiteConstraintException e) {
                e.printStackTrace();
            } catch(net.sqlcipher.database.SQLiteConstraintException e) {
                e.printStackTrace();
            } finally {
                dbManager.endTransaction();
            }

            // イベントマーカー
            dbManager.beginTransaction();
            try {
                // Event markers use selectAll, not select, and fill slot 8.
                List entityList = SaveEventMarkerRecordsModel.selectAll(dbManager, null);
                count[DATA_DB_EVENT_MARKER] = "" + entityList.size();
                totalDB += entityList.size();

                dbManager.setTransactionSuccessful();
            } catch(SQLiteConstraintException e) {
                e.printStackTrace();
            } catch(net.sqlcipher.database.SQLiteConstraintException e) {
                e.printStackTrace();
            } finally {
                dbManager.endTransaction();
            }

            // 位置情報
            dbManager.beginTransaction();
            try {
                // Location records use a selectAll that takes only the database, and fill slot 9.
                List entityList = SaveLocationRecordsModel.selectAll(dbManager);
                count[DATA_DB_LOCATION] = "" + entityList.size();
                totalDB += entityList.size();

                dbManager.setTransactionSuccessful();
            } catch(SQLiteConstraintException e) {
                e.printStackTrace();
            } catch(net.sqlcipher.database.SQLiteConstraintException e) {
                e.printStackTrace();
            } finally {
                dbManager.endTransaction();
            }

            // ワークアウト
            dbManager.beginTransaction();
            try {
                // Workouts use selectAll with a null second argument and fill slot 10.
                List entityList = SaveWorkoutRecordsModel.selectAll(dbManager, null);
                count[DATA_DB_WORKOUT] = "" + entityList.size();
                totalDB += entityList.size();

                dbManager.setTransactionSuccessful();
            } catch(SQLiteConstraintException e) {
                e.printStackTrace();
            } catch(net.sqlcipher.database.SQLiteConstraintException e) {
                e.printStackTrace();
            } finally {
                dbManager.endTransaction();
            }
        }

        // 機器からの応答を待つ
        private void sync()
        {
            // Polls the flag every millisecond; an interrupt is printed and the loop keeps
            // waiting, so it ends only when onComplete clears the flag.
            while (sync) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        private void view()
        {
            // Once the activity is finishing or destroyed, nothing is posted to the UI thread,
            // because the dialog and the views would belong to a dead window.
            if(isFinishing() || isDestroyed()) { return; }

            final StringBuffer sb = new StringBuffer();
            // The time comes from the preference that store wrote just before. Device and DB
            // sections list the per-class counts, each followed by its total.
            sb.append("時刻：" + PreferencesUtils.getString(PreferencesKey.DEBUG_ERROR_COUNT_UNSENT_DATA_COUNT_DATE) + "\n\n")
                    .append("<機器>\n")
                    .append("------------------------------\n")
                    .append("イベントマーカー：" + count[DATA_EVENT_MARKER] + "件\n")
                    .append("計測サマリー：" + count[DATA_MEASUREMENT_LOG] + "件\n")
                    .append("運動サマリー：" + count[DATA_EXERCISE_SUMMARY] + "件\n")
                    .append("睡眠サマリー：" + count[DATA_SLEEP_SUMMARY] + "件\n")
                    .append("ワークアウト：" + count[DATA_WORKOUT] + "件\n" )
                    .append("------------------------------\n")
                    .append("合計：" + totalDevice + "件\n\n")
                    .append("<アプリDB> \n")
                    .append("------------------------------\n")
                    .append("イベントマーカー：" + count[DATA_DB_EVENT_MARKER] + "件\n")
                    .append("計測サマリー：" + count[DATA_DB_MEASUREMENT_LOG] + "件\n")
                    .append("運動サマリー：" + count[DATA_DB_EXERCISE_SUMMARY] + "件\n")
                    .append("睡眠サマリー：" + count[DATA_DB_SLEEP_SUMMARY] + "件\n")
                    .append("ワークアウト：" + count[DATA_DB_WORKOUT] + "件\n" )
                    .append("位置情報：" + count[DATA_DB_LOCATION] + "件\n")
                    .append("------------------------------\n")
                    .append("合計：" + totalDB + "件\n");

            // The dialog, the view refresh and the progress and lock release all touch the UI, so
            // they are posted together to the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    DialogHelper.openCommonDialog(
                            DebugErrorCountActivity.this,
                            CommonDialogType.OK,
                            sb.toString(),
                            "未アップロード件数",
                            null,
                            true);

                    // Re-reads preferences so that the summary line under the button shows the
                    // totals that were just saved.
                    updateView();

                    DialogHelper.closeNetworkProgress2();
                    // Releases the lock taken in onClickUnsentDataCount so that the button can
                    // start another count.
                    OnClickStopper.unlock();
                }
            });
        }

        // Saves the totals under keys that updateViewOfUnsentDataCount reads; the timestamp is
        // taken when the totals are saved, not when counting starts.
        private void store()
        {
            // 集計日時
            PreferencesUtils.setString(PreferencesKey.DEBUG_ERROR_COUNT_UNSENT_DATA_COUNT_DATE,
                    DateTimeConvertHelper.getDbDateTimeString(new Date()));

            // 未送信データ数
            PreferencesUtils.setInt(PreferencesKey.DEBUG_ERROR_COUNT_UNSENT_DEVICE_DATA_COUNT, totalDevice);
            PreferencesUtils.setInt(PreferencesKey.DEBUG_ERROR_COUNT_UNSENT_DB_DATA_COUNT, totalDB);
        }

        // Fills one slot of count when its device index table arrives. The constructor raises the
        // sync flag that get waits on, and onComplete lowers it.
        class IndexTableCallback implements BleGetIndexTableCallback
        {
            /**
             * The index into count that this reply fills, one of the DATA_ constants from 0 to 4.
             */
            private int     type;

            public IndexTableCallback(int type)
            {
                // Raised here, not in get, so the flag is already set before requestGetIndexTable
                // can call back.
                sync = true;
                this.type = type;
            }

            @Override
            public void onComplete(LocalError error, DataClassId dataClassId, List<Integer> list)
            {
                // Only an ERROR_NONE reply is counted; for example, a list of 4 indexes stores "4"
                // and adds 4 to totalDevice.
                if (error == LocalError.ERROR_NONE)
                {
                    // 成功
                    count[type] = "" + list.size();
                    int num = list.size();
                    totalDevice += num;
                }
                else
                {
                    // On any other error the slot keeps "--", nothing is added, and the data class
                    // and the error are logged.
                    LogUtils.d("[DEBUG_ERROR_COUNT] get DataClass " + dataClassId.name() + " error = " + error);
                }
                // Cleared on both success and error, so the waiting worker thread moves on to the
                // next request.
                sync = false;
            }
        }
    };

    /**
     * 比較処理
     * サマリー（DB）取得
     * キャッシュ取得
     *
     * @param syncSetDate
     * @param translationSetDate
     */
    private void summaryAndCacheSelector(String syncSetDate, String translationSetDate) {
        // The compare path opens the database and stores it in cacheDatabase; each comparison
        // replaces the previous handle.
        cacheDatabase = Database.open(false);
        WorkPulsesSummaryRecordEntity summaryEntity = null;
        SimpleSummaryParseRecordEntity simpleSummaryEntity = null;

        List<WorkPulsesSummaryRecordEntity> query = null;
        // Only the first pulse-summary row for the day is used; an empty result leaves
        // summaryEntity null.
        query = CachePulsesSummaryRecordsModel.select(cacheDatabase, syncSetDate, translationSetDate);
        if (!query.isEmpty()) {
            summaryEntity = query.get(0);
        }

        List<SimpleSummaryParseRecordEntity> list = null;
        SimpleSummaryMap smap1;
        // Simple summaries are put into a map keyed by date, and the entry for the chosen day is
        // picked out; it is null when the day has no entry.
        list = CacheSimpleSummaryRecordModel.select(this.cacheDatabase, syncSetDate, translationSetDate);
        smap1=new SimpleSummaryMap(list);
        simpleSummaryEntity = smap1.get(syncSetDate);

        // Both records are logged before the verdict, and nothing is logged when neither exists.
        summaryAndCacheCompaireOutput(summaryEntity, simpleSummaryEntity, syncSetDate);

        // Four outcomes: neither cached gives キャッシュなし (no cache); both cached and equal gives 差異なし
        // (no difference); both cached but unequal, or only one of the two cached, gives 差異あり
        // (difference).
        if (summaryEntity == null && simpleSummaryEntity == null)
        {
            compairResult.setText("キャッシュなし");
        } else if (summaryEntity != null && simpleSummaryEntity != null)
        {
            if(summaryAndCacheCompaire(summaryEntity, simpleSummaryEntity))
            {
                compairResult.setText("差異なし");
            }
            else
            {
                compairResult.setText("差異あり");
            }
        } else {
            compairResult.setText("差異あり");
        }

        // The date and the verdict are saved to permanent preferences, so updateView can show them
        // after the screen is reopened.
        PermanentPreferencesUtils.remove(PreferencesKey.DEBUG_ERROR_COUNT_COMPARE_CACHE_DATE);
        PermanentPreferencesUtils.setString(PreferencesKey.DEBUG_ERROR_COUNT_COMPARE_CACHE_DATE, syncSetDate);

        PermanentPreferencesUtils.remove(PreferencesKey.DEBUG_ERROR_COUNT_COMPARE_CACHE);
        // Saves the exact label just shown, read back from the view.
        PermanentPreferencesUtils.setString(PreferencesKey.DEBUG_ERROR_COUNT_COMPARE_CACHE, compairResult.getText().toString());

        // Closes the progress dialog opened in the date-set callback.
        DialogHelper.closeNetworkProgress2();
    }

    /**
     * 脈拍情報サマリーと簡易サマリーの比較
     *
     * @param record
     * @param simpleRecord
     * @return 一致すればtrue
     */
    private boolean summaryAndCacheCompaire(WorkPulsesSummaryRecordEntity record, SimpleSummaryParseRecordEntity simpleRecord)
    {
        // Compares eleven values in order. The pulse summary has no static-calorie field, so that
        // value is worked out as total minus exercise calories; for example, a total of 2000 and
        // exercise of 300 must match a simple-summary static value of 1700.
        if(record.getMentalHighStressDuration() == simpleRecord.getMentalHighStressDuration() &&
                record.getMentalLowStressDuration() ==  simpleRecord.getMentalLowStressDuration() &&
                record.getMaximumZoneDuration() == simpleRecord.getMaximumZoneDuration() &&
                record.getAnaerobicZoneDuration() == simpleRecord.getAnaaerobicZoneDuration() &&
                record.getAerobicZoneDuration() == simpleRecord.getAerobicZoneDuration() &&
                record.getFatBurnZoneDuration() == simpleRecord.getFatBurnZoneDuration() &&
                record.getBelowZoneDuration() == simpleRecord.getBelowZoneDuration() &&
                record.getExerciseCalorieOut() == simpleRecord.getTotalExerciseCalorieOut() &&
                (record.getTotalCalorieOut().longValue() - record.getExerciseCalorieOut().longValue()) == simpleRecord.getTotalStaticCalorieOut().longValue() &&
                record.getStep() == simpleRecord.getTotalStep() &&
                record.getDistance() == simpleRecord.getDistance())
        {
            // Returned only when every one of the eleven conditions holds; any single mismatch
            // falls through to false.
            return true;
        }

        return false;
    }

    /**
     * ログ出力
     * 脈拍情報サマリーと簡易サマリーのログ出力
     *
     * @param summaryEntity
     * @param simpleEntity
     * @param onDate
     */
    private void summaryAndCacheCompaireOutput(WorkPulsesSummaryRecordEntity summaryEntity,
                                      SimpleSummaryParseRecordEntity simpleEntity, String onDate)
    {
        // Nothing is logged when neither record exists, which matches the no-cache verdict.
        if (summaryEntity == null && simpleEntity == null) {
            return;
        }

        // The date line comes first so that the two blocks below can be tied to the day that was
        // compared.
        LogUtils.d("[DEBUG_ERROR_COUNT] " + onDate);

        if (simpleEntity != null) {
            // Initial capacity of 512 characters, with \r\n before each field. The field order
            // matches the comparison, so the two log blocks can be checked line by line.
            LogUtils.d(new StringBuffer(512)
                            .append("[DEBUG_ERROR_COUNT] 簡易サマリー {")
                            .append("\r\n    date = ").append(simpleEntity.getDate())
                            .append("\r\n    mental_high_stress_duration = ").append(simpleEntity.getMentalHighStressDuration())
                            .append("\r\n    mental_low_stress_duration = ").append(simpleEntity.getMentalLowStressDuration())
                            .append("\r\n    maximum_zone_duration = ").append(simpleEntity.getMaximumZoneDuration())
                            .append("\r\n    anaerobic_zone_duration = ").append(simpleEntity.getAnaaerobicZoneDuration())
                            .append("\r\n    aerobic_zone_duration = ").append(simpleEntity.getAerobicZoneDuration())
                            .append("\r\n    fat_burn_zone_duration = ").append(simpleEntity.getFatBurnZoneDuration())
                            .append("\r\n    below_zone_duration = ").append(simpleEntity.getBelowZoneDuration())
                            .append("\r\n    exercise_calorie_out = ").append(simpleEntity.getTotalExerciseCalorieOut())
                            .append("\r\n    static_calorie_out = ").append(simpleEntity.getTotalStaticCalorieOut())
                            .append("\r\n    step = ").append(simpleEntity.getTotalStep())
                            .append("\r\n    distance = ").append(simpleEntity.getDistance())
                            .append("\r\n}")
                            .toString()
            );
        }
        if (summaryEntity != null) {
            // Logs the same fields in the same order as the simple-summary block, deriving static
            // calories as total minus exercise, just as the comparison does.
            LogUtils.d(new StringBuffer(512)
                            .append("[DEBUG_ERROR_COUNT] 脈拍情報サマリー {")
                            .append("\r\n    date = ").append(summaryEntity.getDate())
                            .append("\r\n    mental_high_stress_duration = ").append(summaryEntity.getMentalHighStressDuration())
                            .append("\r\n    mental_low_stress_duration = ").append(summaryEntity.getMentalLowStressDuration())
                            .append("\r\n    maximum_zone_duration = ").append(summaryEntity.getMaximumZoneDuration())
                            .append("\r\n    anaerobic_zone_duration = ").append(summaryEntity.getAnaerobicZoneDuration())
                            .append("\r\n    aerobic_zone_duration = ").append(summaryEntity.getAerobicZoneDuration())
                            .append("\r\n    fat_burn_zone_duration = ").append(summaryEntity.getFatBurnZoneDuration())
                            .append("\r\n    below_zone_duration = ").append(summaryEntity.getBelowZoneDuration())
                            .append("\r\n    exercise_calorie_out = ").append(summaryEntity.getExerciseCalorieOut())
                            .append("\r\n    static_calorie_out = ").append(summaryEntity.getTotalCalorieOut().longValue() - summaryEntity.getExerciseCalorieOut().longValue())
                            .append("\r\n    step = ").append(summaryEntity.getStep())
                            .append("\r\n    distance = ").append(summaryEntity.getDistance())
                            .append("\r\n}")
                            .toString()
            );
        }
    }

    /**
     * 簡易サマリーList型からMap型へ変換
     */
    private static class SimpleSummaryMap extends HashMap<String, SimpleSummaryParseRecordEntity>
    {
        /**
         * Each entity is stored under its date; if two share a date, HashMap put keeps the later
         * one.
         */
        public SimpleSummaryMap(List<SimpleSummaryParseRecordEntity> list)
        {
            for (SimpleSummaryParseRecordEntity entity : list) {
                put(entity.getDate(), entity);
            }
        }
        /**
         * Passes straight to HashMap.get, returning null for a date that has no simple summary.
         */
        public SimpleSummaryParseRecordEntity get(String date) {
            return super.get(date);
        }
    }
}
