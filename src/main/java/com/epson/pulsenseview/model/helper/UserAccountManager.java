/*
 * Handles account state kept on the device. clear empties the per-user preferences and the saved
 * record tables while carrying a few values across the reset. splashDataShift moves the
 * last-update key and the per-language notice keys from the per-user preferences into the
 * permanent store, and deleteCacheLogin later removes those permanent keys together with the cache
 * tables and the error count. Static checks bound the login ID and password lengths and count
 * character classes in a string.
 */
package com.epson.pulsenseview.model.helper;

import com.epson.pulsenseview.application.firmwareupdate.FirmwareUpdateApp;
import com.epson.pulsenseview.application.meter.MeterGraphApp;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.ErrorCountHelper;
import com.epson.pulsenseview.model.local.FileStorage;
import com.epson.pulsenseview.model.sqlite.CacheAccountRecordModel;
import com.epson.pulsenseview.model.sqlite.CacheBasicInfoRecordModel;
import com.epson.pulsenseview.model.sqlite.CacheBodyWeightRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheEventMarkerRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheGoalRecordModel;
import com.epson.pulsenseview.model.sqlite.CacheHRTrendModel;
import com.epson.pulsenseview.model.sqlite.CacheMealRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheMealsSummaryRecordsModel;
import com.epson.pulsenseview.model.sqlite.CachePhysicalFitnessRecordModel;
import com.epson.pulsenseview.model.sqlite.CachePulsesRecordsModel;
import com.epson.pulsenseview.model.sqlite.CachePulsesSummaryRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheSimpleSummaryRecordModel;
import com.epson.pulsenseview.model.sqlite.CacheSleepRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheSleepsSummaryRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheWorkoutPulseRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheWorkoutRecordsModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.SaveEventMarkerRecordsModel;
import com.epson.pulsenseview.model.sqlite.SaveExerciseSummaryRecordsModel;
import com.epson.pulsenseview.model.sqlite.SaveLocationRecordsModel;
import com.epson.pulsenseview.model.sqlite.SaveMeasureDataRecordsModel;
import com.epson.pulsenseview.model.sqlite.SaveSleepSummaryRecordsModel;
import com.epson.pulsenseview.model.sqlite.SaveWorkoutRecordsModel;
import com.epson.pulsenseview.model.sqlite.TwitterRecordsModel;
import com.epson.pulsenseview.utility.PermanentPreferencesUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;

public class UserAccountManager {

    /**
     * Clears everything, including the paired-device details.
     */
    public static void clear() {
        clear(true);
    }

    /**
     * When clearPaingInfo is false, the paired device UUID, name, serial number and last
     * summary-ready date are kept: they are read before the reset and written back near the end.
     */
    public static void clear(boolean clearPaingInfo) {

        // These values must be read before resetAll erases them; the tutorial flag and the message
        // date are restored on every clear.
        int activationStep = PreferencesUtils.getInt(PreferencesKey.ACTIVATION_STEP);
        boolean tutorialOpend = PreferencesUtils.getBoolean(PreferencesKey.TUTORIAL_OPENED);
        String globalIdMessageShowDate = PreferencesUtils.getString(PreferencesKey.GLOBAL_ID_MESSAGE_SHOW_DATE);

        String pairingDeviceUuid = null;
        String pairingDeviceName = null;
        String deviceSerialNo = null;
        String lastSummaryReadyDate = null;
        if(!clearPaingInfo){
            pairingDeviceUuid = PreferencesUtils.getString(PreferencesKey.PAIRING_DEVICE_UUID);
            pairingDeviceName = PreferencesUtils.getString(PreferencesKey.PAIRING_DEVICE_NAME);
            deviceSerialNo = PreferencesUtils.getString(PreferencesKey.DEVICE_SERIAL_NO);
            lastSummaryReadyDate = PreferencesUtils.getString(PreferencesKey.LAST_SUMMARY_READY_DATE);
        }

        // The current USER_ID is copied to the permanent store as LAST_USER_ID before the reset
        // removes it.
        PermanentPreferencesUtils.setString(PreferencesKey.LAST_USER_ID, PreferencesUtils.getString(PreferencesKey.USER_ID));

        PreferencesUtils.resetAll();

        // Any progress at or past step 1 is set back to 1, e.g. a stored 3 becomes 1; a value
        // below 1 is not written again after the reset.
        if(activationStep >= 1) {
            PreferencesUtils.setInt(PreferencesKey.ACTIVATION_STEP, 1);
        }
        PreferencesUtils.setBoolean(PreferencesKey.AFTER_ACTIVATION_STEP_2, false);
        PreferencesUtils.setBoolean(PreferencesKey.TUTORIAL_OPENED, tutorialOpend);

        PreferencesUtils.setString(PreferencesKey.GLOBAL_ID_MESSAGE_SHOW_DATE, globalIdMessageShowDate);

        // Only the saved measurement, summary, event-marker and workout tables are emptied here;
        // the cache tables are left to deleteCacheLogin.
        Database db = Database.open(false);
        SaveMeasureDataRecordsModel.deleteAll(db);
        SaveExerciseSummaryRecordsModel.deleteAll(db);
        SaveSleepSummaryRecordsModel.deleteAll(db);
        SaveEventMarkerRecordsModel.deleteAll(db);
        SaveWorkoutRecordsModel.deleteAll(db);

        // プロフィール画像の削除
        if(FileStorage.exists("profile-pic")){
            FileStorage.delete("profile-pic");
        }

        // セーブステート もクリア
        Global.getSaveState().clearAll();

        // 共通BLEの保存情報も クリア
        Global.getBle().releasePairingInfo();

        // The kept pairing values are written back after releasePairingInfo, so they are the last
        // writes to these keys in this method.
        if(!clearPaingInfo){
            PreferencesUtils.setString(PreferencesKey.PAIRING_DEVICE_UUID, pairingDeviceUuid);
            PreferencesUtils.setString(PreferencesKey.PAIRING_DEVICE_NAME, pairingDeviceName);
            PreferencesUtils.setString(PreferencesKey.DEVICE_SERIAL_NO, deviceSerialNo);
            PreferencesUtils.setString(PreferencesKey.LAST_SUMMARY_READY_DATE, lastSummaryReadyDate);
        }

        // ファームウェアアップデートサービスのお知らせデータ破棄
        FirmwareUpdateApp.deleteNewIconCheckFactor();

        // メーターサービスのキャッシュ破棄フラグをセット
        MeterGraphApp.setCacheDeleteFlag();
    }

    /**
     * Accepts 1 to 256 characters inclusive, counted as UTF-16 chars; a null loginID throws
     * NullPointerException.
     */
    public static LocalError validateLoginID(String loginID) {
        // ログインID文字チェック
        if (loginID.length() < 1 || loginID.length() > 256) {
            return LocalError.LOGIN_ID_INPUT;
        }
        return LocalError.ERROR_NONE;
    }

    /**
     * Accepts 8 to 60 characters inclusive; only the length is checked here, not the variety of
     * characters, and a null password throws.
     */
    public static LocalError validatePassword(String loginPassword){
        // パスワード文字チェック
        if (loginPassword.length() < 8 || loginPassword.length() > 60) {
            return LocalError.LOGIN_PW_INPUT;
        }
        return LocalError.ERROR_NONE;
    }

    // パスワードの判定
    static boolean checkStringVariation(String baseVal) {
        // Counts how many of four classes appear: upper case, lower case, digits and the twelve
        // listed symbols. Two or more classes pass. For example, abc12345 has lower case and
        // digits and passes, while abcdefgh has one class and fails. Other characters, such as a
        // space or ^, add nothing.
        int count = 0;

        // 英大文字の存在チェック
        if (checkIncludeCharacter(baseVal, "ABCDEFGHIJKLMNOPQRSTUVWXYZ") == true) {
            count++;
        }

        // 英小文字の存在チェック
        if (checkIncludeCharacter(baseVal, "abcdefghijklmnopqrstuvwxyz") == true) {
            count++;
        }

        // 数値の存在チェック
        if (checkIncludeCharacter(baseVal, "0123456789") == true) {
            count++;
        }
        //特殊文字の存在チェック
        if (checkIncludeCharacter(baseVal, "!#$%&*+-=?@_") == true) {
            count++;
        }

        return count >= 2;
    }

    // 強度計算サブルーチン
    static boolean checkIncludeCharacter(String str, String chactype) {
        // Returns true as soon as any character of str is found in chactype, and false for a null
        // argument or an empty str.
        boolean ret = false;
        if ((str == null) || (chactype == null)) {
            return false;
        }
        // 入力されたパスワードの一文字を取り出す
        for (int ii = 0; ii < str.length(); ii++) {
            // 各文字タイプに含まれているかチェックする。
            for (int jj = 0; jj < chactype.length(); jj++) {
                if (str.charAt(ii) == chactype.charAt(jj)) {
                    ret = true;
                    break;
                }
            }
            // The inner break only leaves the chactype loop, so this check is what stops the outer
            // loop as well.
            if (ret == true) {
                break;
            }
        }
        return ret;
    }

    /**
     * Each value is copied to the permanent store and the original is then removed, so a second
     * call finds nothing to move. Every language key is the prefix plus getRowValue of that
     * language.
     */
    public static void splashDataShift() {
        /////////////////////////////////////////////////
        //  SharedPreferenceのデータを個人の情報から共通の情報に変更
        /////////////////////////////////////////////////
        if(PreferencesUtils.getString(PreferencesKey.LAST_UPDATE) != null) {
            PermanentPreferencesUtils.setString(PreferencesKey.LAST_UPDATE, PreferencesUtils.getString(PreferencesKey.LAST_UPDATE));
            PreferencesUtils.remove(PreferencesKey.LAST_UPDATE);
        }
        for (EnvironmentPreferenceHelper.LanguageType languageType : EnvironmentPreferenceHelper.LanguageType.values()) {
            // The browsed flag is a Boolean, so its presence is tested with contains; the string
            // keys below are tested against null instead.
            if(PreferencesUtils.contains("http_modified_infomation_browsed_" + EnvironmentPreferenceHelper.getRowValue(languageType))) {
                Boolean value = PreferencesUtils.getBoolean("http_modified_infomation_browsed_" + EnvironmentPreferenceHelper.getRowValue(languageType));
                PermanentPreferencesUtils.setBoolean("http_modified_infomation_browsed_" + EnvironmentPreferenceHelper.getRowValue(languageType), value);
                PreferencesUtils.remove("http_modified_infomation_browsed_" + EnvironmentPreferenceHelper.getRowValue(languageType));
            }
            if(PreferencesUtils.getString("http_modified_infomation_date_confirmed_" + EnvironmentPreferenceHelper.getRowValue(languageType)) != null) {
                String value = PreferencesUtils.getString("http_modified_infomation_date_confirmed_" + EnvironmentPreferenceHelper.getRowValue(languageType));
                PermanentPreferencesUtils.setString("http_modified_infomation_date_confirmed_" + EnvironmentPreferenceHelper.getRowValue(languageType), value);
                PreferencesUtils.remove("http_modified_infomation_date_confirmed_" + EnvironmentPreferenceHelper.getRowValue(languageType));
            }
            if(PreferencesUtils.getString("http_modified_infomation_lastupdate_" + EnvironmentPreferenceHelper.getRowValue(languageType)) != null) {
                String value = PreferencesUtils.getString("http_modified_infomation_lastupdate_" + EnvironmentPreferenceHelper.getRowValue(languageType));
                PermanentPreferencesUtils.setString("http_modified_infomation_lastupdate_" + EnvironmentPreferenceHelper.getRowValue(languageType), value);
                PreferencesUtils.remove("http_modified_infomation_lastupdate_" + EnvironmentPreferenceHelper.getRowValue(languageType));
            }
        }
    }

    /**
     * Removes the permanent keys that splashDataShift moved, plus the last target-reach values and
     * the sleep edit date, then empties the cache tables and resets the error count.
     */
    public static void deleteCacheLogin() {
        PermanentPreferencesUtils.remove(PreferencesKey.LAST_UPDATE);
        for (EnvironmentPreferenceHelper.LanguageType languageType : EnvironmentPreferenceHelper.LanguageType.values()) {
            PermanentPreferencesUtils.remove("http_modified_infomation_browsed_" + EnvironmentPreferenceHelper.getRowValue(languageType));
            PermanentPreferencesUtils.remove("http_modified_infomation_date_confirmed_" + EnvironmentPreferenceHelper.getRowValue(languageType));
            PermanentPreferencesUtils.remove("http_modified_infomation_lastupdate_" + EnvironmentPreferenceHelper.getRowValue(languageType));
        }
        PermanentPreferencesUtils.remove(PreferencesKey.LAST_TARGET_REACH_CALORIE);
        PermanentPreferencesUtils.remove(PreferencesKey.LAST_TARGET_REACH_EXERCISE);
        PermanentPreferencesUtils.remove(PreferencesKey.LAST_TARGET_REACH_STEP);
        PermanentPreferencesUtils.remove(PreferencesKey.TODAY_SLEEP_EDIT_DATE);


        /////////////////////////////////////////////////
        //  Databaseのログインアカウントに紐付くデータを削除
        /////////////////////////////////////////////////
        Database db = Database.open(false);

        // 脈拍キャッシュ のクリア
        CachePulsesSummaryRecordsModel.deleteAll(db);
        CachePulsesRecordsModel.deleteAll(db);
        // 基本情報キャッシュ のクリア
        CacheBasicInfoRecordModel.deleteAll(db);
        // ゴールキャッシュ のクリア
        CacheGoalRecordModel.deleteAll(db);
        // フィットネスキャッシュ のクリア
        CachePhysicalFitnessRecordModel.deleteAll(db);
        // 睡眠キャッシュ のクリア
        CacheSleepRecordsModel.deleteAll(db);
        CacheSleepsSummaryRecordsModel.deleteAll(db);
        // 栄養キャッシュ のクリア
        CacheMealRecordsModel.deleteAll(db);
        CacheAccountRecordModel.deleteAll(db);
        CacheBodyWeightRecordsModel.deleteAll(db);
        CacheMealsSummaryRecordsModel.deleteAll(db);
        // イベントマーカー・サマリーキャッシュ のクリア
        CacheEventMarkerRecordsModel.deleteAll(db);
        CacheSimpleSummaryRecordModel.deleteAll(db);
        // 運動キャッシュ データのクリア
        CacheWorkoutRecordsModel.deleteAll(db);
        CacheWorkoutPulseRecordsModel.deleteAll(db);
        // HRトレンドの削除
        CacheHRTrendModel.deleteAll(db);
        // twitterデータ のクリア
        TwitterRecordsModel.deleteAll(db);
        // Location records are deleted here and not in clear.
        SaveLocationRecordsModel.deleteAll(db);

        // エラーカウント のクリア
        ErrorCountHelper.clear();
    }
}
