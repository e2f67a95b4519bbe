/*
 * Tracks pending callback tasks for the meter graph sequences and saves them so they can be
 * rebuilt after a restore. Each task is keyed by an id of the form owner.taskName. send stores a
 * task and calls its onSendRequest, and receive removes it and calls onReceiveResponse; remove and
 * clear drop pending entries without a callback. Every such change ends by writing the task ids,
 * their class names and the shared argument bundle into the global save state. The is...Running
 * queries sort pending ids into sequence kinds by prefix or substring. Last error, shown error and
 * several flags live in the CallbackTaskContext argument store, and all access to the task map is
 * synchronized on the map itself.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

import android.os.Bundle;

import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.mainapp.meter_graph.function_group.IInstanceState;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 各種シーケンスの実行管理
 */
public class CallbackTaskAccessor implements IInstanceState {

    //-------------------------------------------------------------------
    // 定数
    //-------------------------------------------------------------------

    /** 保存用キー名：３つのデータを一貫してマッピングするため CallbackTaskA(#KEY_SAVE_ARGS,#KEY_SAVE_ID,#KEY_SAVE_CLAZZ) を base として作成する */
    private static final String KEY_SAVE_ARGS  = CallbackTaskAccessor.class.getSimpleName() + "args";
    /** 保存用キー名：３つのデータを一貫してマッピングするため CallbackTaskA(#KEY_SAVE_ARGS,#KEY_SAVE_ID,#KEY_SAVE_CLAZZ) を base として作成する */
    private static final String KEY_SAVE_ID    = CallbackTaskAccessor.class.getSimpleName() + "id";
    /** 保存用キー名：３つのデータを一貫してマッピングするため CallbackTaskA(#KEY_SAVE_ARGS,#KEY_SAVE_ID,#KEY_SAVE_CLAZZ) を base として作成する */
    private static final String KEY_SAVE_CLAZZ = CallbackTaskAccessor.class.getSimpleName() + "clszz";

    /** シーケンスタイプの画面遷移 */
    public static final String SEQUENCE_SCREEN_TRANSITION = "sequenceScreenTransition";

    /** シーケンスタイプの周期変更 */
    public static final String SEQUENCE_CHANGE_TERM = "sequenceChangeTerm";

    /** シーケンスタイプ の更新*/
    public static final String SEQUENCE_UPDATE = "sequenceUpdate";

    /** シーケンスタイプ 周期変更前 */
    public static final String SEQUENCE_PRE_CHANGE_TERM = "sequencePreChangeTerm";

    /** シーケンスタイプ 入力復帰 */
    public static final String SEQUENCE_RETURN_INPUT = "returnInput";

    /** パススルー転送判定時のキーワード */
    private static final String SEQUENCE_KEYWORD_UPLOAD_SEQUENCE = ".UploadSequence";

    /** タスク名判定で、画面遷移シーケンスの取得タスク */
    private static final String SEQUENCE_SCREEN_TRANSITION_GET_WORKOUT = "ScreenTransitionTask4S";
    /** タスク名判定で、情報更新の取得タスク */
    private static final String SEQUENCE_UPDATE_TRANSITION_GET_WORKOUT = "UpdateTask7S";

    // Boolean 値の保存用キーのベースになる文字列
    private static final String ARG_IS_RESIDUE_SYNC = "isResidueSync";
    /**
     * Flag read by the two ...UiRunning queries: when it is on, they ignore pending ids that
     * contain ".UploadSequence".
     */
    private static final String ARG_IS_SIMPLE_SUMMARY_MODE = "isSimpleSummaryMode";
    /* 周期変更シーケンス 中断フラグ */
    private static final String ARG_IS_CHANGE_TERM_SEQUENCE_INTERRUPT = "isChangeTermSequenceInterrupt";

    // 文字列の退避用キーのベースになる文字列
    private static final String ARG_RESPONSE_RESULT = "responseResult";
    private static final String ARG_LAST_ERROR = "lastError";
    private static final String ARG_SHOW_ERROR = "showError";
    /**
     * Holds the shown error as it was before the latest setShowError, so revertShowError can put
     * it back; only one earlier value is kept.
     */
    private static final String ARG_SHOW_ERROR_OLD = "oldShowError";

    //-------------------------------------------------------------------
    // メンバ変数
    //-------------------------------------------------------------------

    /** コールバックタスク本体 */
    private Map<String, ICallbackTask> tasks = new HashMap<>();
    /** コールバックタスクが利用する共通情報 */
    private CallbackTaskContext context;

    //-------------------------------------------------------------------
    // コンストラクタ
    //-------------------------------------------------------------------

    /**
     * コンストラクタ
     * @param activity アクティビティ
     */
    public CallbackTaskAccessor(MainActivity activity) {
        // The context gets a reference back to this accessor and holds the argument Bundle that
        // the arg getters and setters below read and write and that onCreateInstanceState saves.
        this.context = new CallbackTaskContext(activity, this);
    }

    //-------------------------------------------------------------------
    // public
    //-------------------------------------------------------------------

    /**
     * タスクを送信する
     * @param id   タスク識別子
     * @param task 実行させたい非同期タスク
     */
    public void send(String id, final ICallbackTask task) {
        // The map itself is the lock for every map access in this class; onCreateInstanceState
        // takes it again below, which Java's reentrant monitors allow on the same thread.
        synchronized (tasks) {
            // The key joins owner and task id, e.g. owner "sequenceUpdate" and task id
            // "UpdateTask7S" give "sequenceUpdate.UpdateTask7S"; the prefix queries below classify
            // tasks by this key, so the owner must start with one of the SEQUENCE_ constants for
            // them to see it.
            String optId = this.generateRequestID(id, task.getTaskId());
            LogUtils.f("CallbackTaskAccessor#send :" + optId);
            // A second send with the same owner and task id replaces the earlier entry, so one
            // task at most is pending per key.
            this.tasks.put(optId, task);
            // The task is stored before onSendRequest runs, so isWaiting(optId) is already true
            // inside that call; the call runs while the map lock is held.
            task.onSendRequest(this.context, optId);
            // うっかり呼び出し忘れがない様に保存をここで行う
            onCreateInstanceState();
        }
    }

    /**
     * タスクを受信する
     * @param optId タスク識別子
     */
    public void receive(String optId) {
        synchronized (tasks) {
            LogUtils.f("CallbackTaskAccessor#receive :" + optId);
            // Removing before the callback means the task no longer counts as pending while
            // onReceiveResponse runs; an unknown or already received id is skipped, but state is
            // still saved.
            ICallbackTask task = tasks.remove(optId);
            if (task != null) {
                task.onReceiveResponse(this.context, optId);
            }
            // うっかり呼び出し忘れがない様に保存をここで行う
            onCreateInstanceState();
        }
    }

    /**
     * タスクの監視が必要な場合に利用する
     * @param optId タスク識別コード
     * @return true: 実行中 false: 実行中以外
     */
    public boolean isWaiting(String optId) {
        synchronized (tasks) {
            // True from send until receive, a matching remove, receiveDataUploadCancel or clear
            // takes the entry out.
            return tasks.containsKey(optId);
        }
    }

    /**
     *  アップロードのキャンセルを発行する
     */
    public void sendDataUploadCancel() {
        // Only delegates to the context; the task map is not changed here.
        this.context.sendDataUploadCancel();
    }

    /**
     * グラフ用Webサービスキャンセルを発行する。
     */
    public void sendMerterGraphWebServiceCancel(String id) {
        // Delegates to the context with the caller's id; no entry is removed from the task map
        // here.
        this.context.sendMerterGraphWebServiceCancel(id);
    }

    /**
     * アップロードクリア処理で利用する
     */
    public void receiveDataUploadCancel() {
        synchronized (tasks) {
            LogUtils.f("CallbackTaskAccessor#receiveDataUploadCancel");
            for (Map.Entry<String, ICallbackTask> e : tasks.entrySet()) {
                // Only the first pending key ending in ".UploadSequence1RetryTask1" is handled,
                // e.g. "sequenceUpdate.UploadSequence1RetryTask1"; other entries stay pending.
                if (e.getKey().endsWith("." + "UploadSequence1RetryTask1")) {
                    // The entry is removed during iteration; the break right after keeps the
                    // iterator from advancing over the changed map, which would throw
                    // ConcurrentModificationException.
                    ICallbackTask task = tasks.remove(e.getKey());
                    task.onReceiveResponse(this.context, e.getKey());
                    break;
                }
            }
            // うっかり呼び出し忘れがない様に保存をここで行う
            onCreateInstanceState();
        }
    }

    /**
     * タスクを全て削除する
     */
    public void clear() {
        synchronized (tasks) {
            LogUtils.f("CallbackTaskAccessor#clear");
            // Dropped tasks get no onReceiveResponse callback.
            this.tasks.clear();
            // Also wipes the shared arguments, including the last error, shown error, response
            // results and mode flags stored in them.
            this.context.getArgs().clear();
            // うっかり呼び出し忘れがない様に保存をここで行う
            onCreateInstanceState();
        }
    }


    /**
     * 指定した先頭を持つキャンセル可能なタスクを削除する
     * @param owner IDの先頭指定
     */
    public void remove(String owner) {
        synchronized (tasks) {
            LogUtils.f("CallbackTaskAccessor#remove : " + owner);
            // 削除対象のIDかつキャンセル可能のものを抽出
            Set<String> ids = new HashSet<>();
            for (Map.Entry<String, ICallbackTask> e : tasks.entrySet()) {
                // Tasks marked INonCancelableCallbackTask are kept by every remove, whatever their
                // key.
                if (e.getValue() instanceof INonCancelableCallbackTask) continue;
                // A plain prefix match on the key, so owner "sequenceUpdate" selects every
                // cancelable task sent with that owner, e.g. "sequenceUpdate.UpdateTask7S".
                if (e.getKey().startsWith(owner)) {
                    ids.add(e.getKey());
                }
            }
            // 削除
            for (Object id : ids) {
                tasks.remove(id);
            }
            // うっかり呼び出し忘れがない様に保存をここで行う
            onCreateInstanceState();
        }
    }

    /**
     * 現在、取得シーケンスの処理中か否か
     *
     * @return true: 処理中, false: 未実行
     * <p>現状、画面遷移と情報更新のみが対象となる</p>
     */
    public boolean isGetWorkoutSequenceRunning() {
        synchronized (tasks) {
            for (String id : tasks.keySet()) {
                // Matches by task name anywhere in the key, not by owner prefix, so only the two
                // named fetch tasks count.
                if (isGetWorkoutSequenceRequest(id)) return true;
            }
            return false;
        }
    }

    /**
     * 現在、画面遷移シーケンスの処理中か否か
     *
     * @return true: 処理中, false: 未実行
     */
    public boolean isScreenTransitionSequenceRunning() {
        synchronized (tasks) {
            for (String id : tasks.keySet()) {
                if (isScreenTransitionSequenceRequest(id)) return true;
            }
            return false;
        }
    }

    /**
     * 現在、画面遷移シーケンスの処理中か否か(サマリーの日付以前のみ判定）
     *
     * @return true: 処理中, false: 未実行
     */
    private boolean isScreenTransitionBeforeDailySummarySequenceRunning() {
        synchronized (tasks) {
            for (String id : tasks.keySet()) {
                if (isScreenTransitionBeforeDailySummarySequenceRequest(id)) return true;
            }
            return false;
        }
    }

    /**
     * 画面表示上、画面遷移シーケンスの処理中か否か
     *
     * シンプルサマリーモードでは、パススルー転送のシーケンスを除いて判定する
     *
     * @return true: 処理中, false: 未実行
     */
    public boolean isScreenTransitionSequenceUiRunning() {
        synchronized (tasks) {
            if (isSimpleSummaryMode()) {
                // With simple summary mode on, pending screen transition ids that contain
                // ".UploadSequence" are ignored, so such a task alone does not make this return
                // true.
                return isScreenTransitionBeforeDailySummarySequenceRunning();
            } else {
                return isScreenTransitionSequenceRunning();
            }
        }
    }

    /**
     * 現在、周期変更シーケンスの処理中か否か
     *
     * @return true: 処理中, false: 未実行
     */
    public boolean isChangeTermSequenceRunning() {
        synchronized (tasks) {
            for (String id : tasks.keySet()) {
                if (isChangeTermSequenceRequest(id)) return true;
            }
            return false;
        }
    }

    /**
     * 現在、更新シーケンスの処理中か否か
     *
     * @return true: 処理中, false: 未実行
     */
    public boolean isUpdateSequenceRunning() {
        synchronized (tasks) {
            for (String id : tasks.keySet()) {
                if (isUpdateSequenceRequest(id)) return true;
            }
            return false;
        }
    }

    /**
     * 現在、更新シーケンスの処理中か否か(サマリーの日付以前のみ判定）
     *
     * @return true: 処理中, false: 未実行
     */
    private boolean isUpdateBeforeDailySummarySequenceRunning() {
        synchronized (tasks) {
            for (String id : tasks.keySet()) {
                if (isUpdateBeforeDailySummarySequenceRequest(id)) return true;
            }
            return false;
        }
    }

    /**
     * 現在、パススルー転送のシーケンスの処理中か否か
     *
     * @return true: 処理中, false: 未実行
     */
    public boolean isPassageUploadSequenceRunning() {
        synchronized (tasks) {
            for (String id : tasks.keySet()) {
                if (isPassageUploadSequence(id)) return true;
            }
            return false;
        }
    }

    /**
     * 画面表示上、更新シーケンスの処理中か否か
     * シンプルサマリーモードでは、パススルー転送のシーケンスを除いて判定する
     *
     * @return true: 処理中, false: 未実行
     */
    public boolean isUpdateSequenceUiRunning() {
        synchronized (tasks) {
            if (isSimpleSummaryMode()) {
                // Same split as the screen transition variant: in simple summary mode, update ids
                // containing ".UploadSequence" are left out of the check.
                return isUpdateBeforeDailySummarySequenceRunning();
            } else {
                return isUpdateSequenceRunning();
            }
        }
    }

    /**
     * 入力復帰シーケンスの処理中か否か
     *
     * @return true: 処理中, false: 未実行
     */
    public boolean isReturnInputSequence() {
        synchronized (tasks) {
            for (String id : tasks.keySet()) {
                // Uses the same "sequenceUpdate" prefix as isUpdateSequenceRequest, so this gives
                // true exactly when isUpdateSequenceRunning does.
                if (isReturnInputSequence(id)) return true;
            }
            return false;
        }
    }



    //-------------------------------------------------------------------
    // 判定
    //-------------------------------------------------------------------

    /**
     * サマリーの日付以前に表示するシーケンスか否か
     *
     * @param id 識別 ID
     * @return true:該当 false:該当なし
     */
    public final boolean isScreenTransitionBeforeDailySummarySequenceRequest(String id) {

        // Example: "sequenceScreenTransition.ScreenTransitionTask4S" gives true, while
        // "sequenceScreenTransition.UploadSequence1RetryTask1" gives false because it contains
        // ".UploadSequence".
        if (!isScreenTransitionSequenceRequest(id)) return false;

        return !isPassageUploadSequence(id);
    }

    /**
     * 取得シーケンスか否か
     *
     * @param id 識別 ID
     * @return true:該当 false:該当なし
     */
    private boolean isGetWorkoutSequenceRequest(String id) {
        // Substring checks, so the owner part is not considered; "sequenceUpdate.UpdateTask7S"
        // matches through "UpdateTask7S".
        return id.contains(SEQUENCE_SCREEN_TRANSITION_GET_WORKOUT)
            || id.contains(SEQUENCE_UPDATE_TRANSITION_GET_WORKOUT);
    }


    /**
     * 画面遷移シーケンスか否か
     *
     * @param id 識別 ID
     * @return true:該当 false:該当なし
     */
    public final boolean isScreenTransitionSequenceRequest(String id) {
        // Prefix test on the owner part of the key; "sequencePreChangeTerm" does not start with
        // "sequenceChangeTerm" or either other checked prefix, so such ids match none of these
        // tests.
        return id.startsWith(SEQUENCE_SCREEN_TRANSITION);
    }

    /**
     * 周期変更シーケンスか否か
     *
     * @param id 識別 ID
     * @return true:該当 false:該当なし
     */
    public final boolean isChangeTermSequenceRequest(String id) {
        return id.startsWith(SEQUENCE_CHANGE_TERM);
    }

    /**
     * 更新シーケンスか否か
     *
     * @param id 識別 ID
     * @return true:該当 false:該当なし
     */
    public final boolean isUpdateSequenceRequest(String id) {
        return id.startsWith(SEQUENCE_UPDATE);
    }

    /**
     * 更新シーケンスかつサマリーの日付以前に表示するシーケンスか否か
     *
     * @param id 識別 ID
     * @return true:該当 false:該当なし
     */
    public final boolean isUpdateBeforeDailySummarySequenceRequest(String id) {
        // Example: "sequenceUpdate.UpdateTask7S" gives true;
        // "sequenceUpdate.UploadSequence1RetryTask1" gives false.
        if (!isUpdateSequenceRequest(id)) return false;

        return !isPassageUploadSequence(id);
    }

    /**
     * 入力復帰シーケンスか否か（更新シーケンスの識別 ID で判定する）
     *
     * @param id 識別 ID
     * @return true:該当 false:該当なし
     */
    public final boolean isReturnInputSequence(String id) {
        return id.startsWith(SEQUENCE_UPDATE);
    }

    /**
     * シーケンス種別取得
     *
     * @param id 識別 ID
     * @return シーケンス種別または null
     */
    public final String getSequenceType(String id) {
        // The checks run in order and the first matching prefix wins; an id such as
        // "sequencePreChangeTerm.X" matches none and yields null.
        if (isScreenTransitionSequenceRequest(id)) return SEQUENCE_SCREEN_TRANSITION;
        if (isChangeTermSequenceRequest(id)) return SEQUENCE_CHANGE_TERM;
        if (isUpdateSequenceRequest(id)) return SEQUENCE_UPDATE;
        if (isReturnInputSequence(id)) return SEQUENCE_UPDATE;
        return null;
    }


    /**
     * アップロードクリア実行し終わるの待ちか？
     */
    public boolean isDataUploadCancelWaiting() {
        synchronized (this.tasks) {
            for (Map.Entry<String, ICallbackTask> e : tasks.entrySet()) {
                // Same suffix test as receiveDataUploadCancel, so this is true exactly while that
                // method would find a task to answer.
                if (e.getKey().endsWith("." + "UploadSequence1RetryTask1")) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * タスク識別子を生成する
     *
     * @param owner    識別子所有者
     * @param taskName タスク名
     * @return 識別子
     */
    public String generateRequestID(String owner, String taskName) {
        // String.format renders a null owner or task name as the text "null" instead of failing.
        return String.format("%s.%s", owner, taskName);
    }

    //-------------------------------------------------------------------
    // public-1
    //-------------------------------------------------------------------

    /**
     * 非Uiシーケンスでエラー表示するか否かの設定状況を取得する。
     * @param error
     * @return true:エラー表示
     */
    public boolean isShowErrorWithNonUiSequence(LocalError error){
        return this.context.isShowErrorWithNonUiSequence(error);
    }

    public void setResponseResult(String id, String data) {
        // Stored in the context argument store under this id and key, so it is saved and restored
        // with the other arguments.
        putArgString(id, ARG_RESPONSE_RESULT, data);
    }

    public String getResponseResult(String id) {
        return getArgString(id, ARG_RESPONSE_RESULT);
    }

    public void setLastError(LocalError data, String id) {
        if (id != null) {
            // Only the part before the first dot is used, so the error is kept per owner:
            // "sequenceUpdate.UpdateTask7S" stores it under "sequenceUpdate".
            String[] ids = id.split("\\.");
            // split drops trailing empty strings, so an id made only of dots, such as ".", yields
            // an empty array and only the class-wide entry below is written.
            if (ids.length > 0) {
                putArgString(ids[0], ARG_LAST_ERROR, data != null ? data.name() : null);
            }
        }
        // Every call also writes a class-wide last error under this class's simple name, which
        // getLastError(null) reads; a null error is written as null.
        putArgString(CallbackTaskAccessor.class.getSimpleName(), ARG_LAST_ERROR, data != null ? data.name() : null);
    }

    public LocalError getLastError(String id) {
        String res;
        // A null id reads the class-wide entry written by every setLastError; any other id reads
        // the entry of its owner part, matching how setLastError stores it.
        if (id == null) {
            res = getArgString(CallbackTaskAccessor.class.getSimpleName(), ARG_LAST_ERROR);
        } else {
            String[] ids = id.split("\\.");
            if (ids.length > 0) {
                res = getArgString(ids[0], ARG_LAST_ERROR);
            } else {
                res = getArgString(CallbackTaskAccessor.class.getSimpleName(), ARG_LAST_ERROR);
            }
        }
        // An empty stored string means no error; otherwise the stored enum name is turned back
        // into a LocalError with valueOf.
        return !res.isEmpty() ? LocalError.valueOf(res) : null;
    }

    public void setShowError(LocalError data) {
        // The current value is copied to the old slot first, so revertShowError can undo this
        // call.
        LocalError old = getShowError();
        putArgString(CallbackTaskAccessor.class.getSimpleName(), ARG_SHOW_ERROR_OLD, old != null ? old.name() : null);
        putArgString(CallbackTaskAccessor.class.getSimpleName(), ARG_SHOW_ERROR, data != null ? data.name() : null);
    }

    public LocalError getShowError() {
        String res = getArgString(CallbackTaskAccessor.class.getSimpleName(), ARG_SHOW_ERROR);
        return !res.isEmpty() ? LocalError.valueOf(res) : null;
    }

    public void revertShowError() {
        String res = getArgString(CallbackTaskAccessor.class.getSimpleName(), ARG_SHOW_ERROR_OLD);
        // Copies the old value back but leaves the old slot unchanged, so a second revert gives
        // the same result; an empty old value writes null.
        putArgString(CallbackTaskAccessor.class.getSimpleName(), ARG_SHOW_ERROR, res.isEmpty() ? null : res);
    }

    public void setResidueSync(boolean data) {
        putArgBoolean(CallbackTaskAccessor.class.getSimpleName(), ARG_IS_RESIDUE_SYNC, data);
    }

    public Boolean isResidueSync() {
        return getArgBoolean(this.getClass().getSimpleName(), ARG_IS_RESIDUE_SYNC);
    }

    public void setSimpleSummaryMode(boolean data) {
        putArgBoolean(this.getClass().getSimpleName(), ARG_IS_SIMPLE_SUMMARY_MODE, data);
    }

    public Boolean isSimpleSummaryMode() {
        return getArgBoolean(this.getClass().getSimpleName(), ARG_IS_SIMPLE_SUMMARY_MODE);
    }

    /**
     * 中断フラグの設定
     *
     * @param data true:中断 false:未設定
     */
    public void setChangeTermSequenceInterruptFlag(boolean data) {
        // Stored in the shared arguments, so the flag is saved and restored with them and wiped by
        // clear.
        putArgBoolean(this.getClass().getSimpleName(), ARG_IS_CHANGE_TERM_SEQUENCE_INTERRUPT, data);
    }

    /**
     * 中断フラグの取得
     *
     * @return true:中断
     */
    public Boolean isChangeTermSequenceInterruptFlag() {
        return getArgBoolean(this.getClass().getSimpleName(), ARG_IS_CHANGE_TERM_SEQUENCE_INTERRUPT);
    }

    /**
     * 同期受信データ管理項目を設定する
     * @param id id
     * @param key key
     * @param data データ
     */
    public void putArgLong(String id, String key, Long data) {
        // All the put and get helpers only forward to the context; the id and key pair selects the
        // entry.
        this.context.putArgLong(id, key, data);
    }

    /**
     * 同期受信データ管理項目を取得する
     * @param id id
     * @param key key
     * @return データ
     */
    public Long getArgLong(String id, String key) {
        return this.context.getArgLong(id, key);
    }

    /**
     * 同期受信データ管理項目を設定する
     * @param id id
     * @param key key
     * @param data データ
     */
    public void putArgDate(String id, String key, Date data) {
        this.context.putArgDate(id, key, data);
    }

    /**
     * 同期受信データ管理項目を取得する
     * @param id id
     * @param key key
     * @return データ
     */
    public Date getArgDate(String id, String key) {
        return this.context.getArgDate(id, key);
    }

    /**
     * 同期受信データ管理項目を設定する
     * @param id id
     * @param key key
     * @param data データ
     */
    public void putArgBoolean(String id, String key, Boolean data) {
        this.context.putArgBoolean(id, key, data);
    }

    /**
     * 同期受信データ管理項目を取得する
     * @param id id
     * @param key key
     * @return データ
     */
    public Boolean getArgBoolean(String id, String key) {
        return this.context.getArgBoolean(id, key);

    }

    /**
     * 同期受信データ管理項目を設定する
     * @param id id
     * @param key key
     * @param data データ
     */
    public void putArgString(String id, String key, String data) {
        this.context.putArgString(id, key, data);
    }

    /**
     * 同期受信データ管理項目を取得する
     * @param id id
     * @param key key
     * @return データ
     */
    public String getArgString(String id, String key) {
        return this.context.getArgString(id, key);
    }

    //-------------------------------------------------------------------
    // implements IInstanceState
    //-------------------------------------------------------------------

    /** {@inheritDoc} */
    @Override
    public Bundle onCreateInstanceState() {
        // State goes into a bundle that Global keeps under this class's full name, not into the
        // returned Bundle.
        Bundle bundle = Global.getSaveState().getBundle(CallbackTaskAccessor.class.getName());

        // 箱の作成
        ArrayList<String> id = new ArrayList<>();
        ArrayList<String> clazz = new ArrayList<>();

        synchronized (this.tasks) {
            // データを挿入
            for (Map.Entry<String, ICallbackTask> en : this.tasks.entrySet()) {
                // Ids and class names form two parallel lists: index i of each describes the same
                // task, which onRestoreInstanceState relies on.
                id.add(en.getKey());
                clazz.add(en.getValue().getClass().getName());
            }

            // 本体保存
            bundle.putStringArrayList(KEY_SAVE_ID, id);
            bundle.putStringArrayList(KEY_SAVE_CLAZZ, clazz);
            // The whole argument store is saved with the tasks, so errors, responses and flags
            // come back together with them.
            bundle.putBundle(KEY_SAVE_ARGS, this.context.getArgs());
        }

        // A fresh empty Bundle is returned; it carries none of the data saved above.
        return new Bundle();
    }

    /** {@inheritDoc} */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtils.d("CallbackTaskAccessor#onRestoreInstanceState");
        // The savedInstanceState argument is not read; everything comes from the global save state
        // written by onCreateInstanceState.
        Bundle bundle = Global.getSaveState().getBundle(CallbackTaskAccessor.class.getName());
        if (bundle != null) {
            // The argument store is replaced as a whole by the saved bundle.
            this.context.setArgs(bundle.getBundle(KEY_SAVE_ARGS));
            ArrayList<String> id = bundle.getStringArrayList(KEY_SAVE_ID);
            ArrayList<String> clazz = bundle.getStringArrayList(KEY_SAVE_CLAZZ);
            synchronized (this.tasks) {
                // Relies on the two lists having the same length and order as
                // onCreateInstanceState wrote them.
                for (int i = 0; i < id.size(); i++) {
                    String ID = id.get(i);
                    String CLAZZ = clazz.get(i);
                    Class<?> c;
                    try {
                        c = Class.forName(CLAZZ);
                        // Each task is rebuilt through an accessible no-argument constructor;
                        // field values from before the save are not carried over, and
                        // onSendRequest is not called again.
                        ICallbackTask task = (ICallbackTask) c.newInstance();
                        // Entries are added to the existing map without clearing it first,
                        // replacing any entry with the same id.
                        this.tasks.put(ID, task);
                    } catch (InstantiationException e) {
                        // Any reflection failure stops the restore with BadLogicException; tasks
                        // already put in the map stay there.
                        throw new BadLogicException(e.getMessage());
                    } catch (IllegalAccessException e) {
                        throw new BadLogicException(e.getMessage());
                    } catch (ClassNotFoundException e) {
                        throw new BadLogicException(e.getMessage());
                    }
                    LogUtils.d("CallbackTaskAccessor#onRestoreInstanceState " + ID);
                }
            }
            // 復帰するときのダイアログを登録する
            this.context.restoreBLEMutexAlert();
            this.context.restoreBLELostPairingAlert();
            this.context.restoreWebInvalidGrantAlert();
        } else {
            LogUtils.d("CallbackTaskAccessor#onRestoreInstanceState savedInstanceState = null");
        }
    }

    /**
     * 識別IDからパススルー転送か否か判定する
     *
     * @param optId 識別ID
     */
    private boolean isPassageUploadSequence(String optId) {
        // A substring test, so ".UploadSequence" anywhere in the id counts, e.g.
        // "sequenceUpdate.UploadSequence1RetryTask1".
        return optId.indexOf(SEQUENCE_KEYWORD_UPLOAD_SEQUENCE) >= 0;
    }

}
